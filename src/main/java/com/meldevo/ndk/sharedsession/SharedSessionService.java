/*
 * Session ids tie the calls together: createSession returns one (or null), and an incoming session
 * reaches listeners by its id, after which accept, reject, leave and the send methods all take
 * that id. Sketch directives and undo, map markers, user position and bounds are sent per session,
 * and the SessionInfo getters find the active session, the incoming one or a named one.
 */
package com.meldevo.ndk.sharedsession;

import com.meldevo.ndk.sip.SipUri;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.List;

/**
 * Shared sketch and map sessions with a remote, over the native stack.
 */
public interface SharedSessionService
{
     void quit();

     void addListener(SharedSessionListener listener);

     void removeListener(SharedSessionListener listener);

     /**
      * @return the id of the new session, or null if it could not be created
      */
     String createSession(SipUri remote, SharedSessionType sessionType);

     /**
      * Accepting reports success as a boolean, while rejecting and leaving return nothing.
      */
     boolean acceptSession(String sessionId);

     void rejectSession(String sessionId);

     void leaveSession(String sessionId);

     void leaveAllSessions();

     SharedSessionType getType(String sessionId);

     List<SketchDirective> getSketchDirectives(String sessionId);

     boolean canSketchUndo(String sessionId);

     boolean sendDirective(String sessionId, SketchDirective directive);

     String sendMarker(String sessionId, double latitude, double longitude, String name, String description);

     boolean removeMarker(String sessionId, String sketchId);

     boolean sendUser(String sessionId, double latitude, double longitude);

     boolean sendBounds(String sessionId, double[] coords);

     SessionInfo getActiveSession();

     SessionInfo getIncomingSession();

     SessionInfo getSessionWithId(String id);
}
