/*
 * Contract for a named service that runs shared sketch sessions. It extends the client listener,
 * accepts SharedSessionListener callbacks and receives client lifecycle hooks from init through
 * sign-out and release. It also offers session lookups, session creation, acceptance, rejection,
 * leaving and directive sending, plus reading a session's directive list and whether a directive
 * can be undone.
 */
package oblafen.session;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;

public interface SharedSessionService extends OblafenClientListener {
    public static final String SERVICE_NAME = "SharedSessionService";

    public String getName();
    public int getState();

    public void addListener(SharedSessionListener l);
    public void removeListener(SharedSessionListener l);

    public void onInit(OblafenClient client);
    public void onSignIn();
    public void onProvisioned();
    public void onClientStateChanged(ClientState state);
    public void onSignOut();
    public void release();

    public SessionInfo getActiveSession();
    public SessionInfo getSessionWithId(String sessionId);
    public SessionInfo getIncomingSession();

    public String createSession(String phoneNumber, SharedSessionType type);
    public boolean acceptSession(String sessionId);
    public void rejectSession(String sessionId);
    public void leaveSession(String sessionId);
    public void leaveAllSessions();
    /**
     * sendDirective and acceptSession report success as a boolean, while rejectSession and both
     * leave methods return nothing.
     */
    public boolean sendDirective(String sessionId, SketchDirective directive);

    public List<SketchDirective> getDirectives(String sessionID);
    public boolean canUndoDirective(String sessionID);
}
