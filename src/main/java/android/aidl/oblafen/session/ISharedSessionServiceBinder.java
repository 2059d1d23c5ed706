/*
 * Exposes a local SharedSessionService to other processes through the ISharedSessionService binder
 * interface, forwarding each incoming call to the wrapped service. The int session type that
 * crosses the binder is turned back into SharedSessionType before the call. In the other
 * direction, a SharedSessionListenerImpl registered in the constructor relays service events to
 * the single remote ISharedSessionListener set through setListener, sending SessionState as its
 * int code. That listener field is shared by the binder methods and the relay. It is null until
 * setListener is called, and events that arrive while it is null are dropped.
 */
package android.aidl.oblafen.session;

import android.os.DeadObjectException;

import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.session.SharedSessionListener;
import oblafen.session.SharedSessionService;

public class ISharedSessionServiceBinder extends ISharedSessionService.Stub {

    private static final String TAG = ISharedSessionServiceBinder.class.getSimpleName();
    /**
     * Wrapped service that every binder method forwards to; assigned once in the constructor.
     */
    private SharedSessionService service;
    /**
     * The one remote callback target. Null means service events are silently discarded.
     */
    private ISharedSessionListener sharedSessionListener = null;

    public ISharedSessionServiceBinder(SharedSessionService sharedSessionService) {
        Log.add(TAG, ": <INIT>: sharedSessionService=" + sharedSessionService);
        service = sharedSessionService;
        // forward service events to the remote listener
        sharedSessionService.addListener(new SharedSessionListenerImpl());
    }

    @Override
    public boolean acceptSession(String sessionId) {
        return service.acceptSession(sessionId);
    }

    @Override
    public boolean canUndoDirective(String sessionId) {
        return service.canUndoDirective(sessionId);
    }

    @Override
    public String createSession(String remotingUri, int type) {
        Log.add(TAG, ": createSession: remoteUri=" + remotingUri + ", type=" + type);
        // The client side sends type.code, and SharedSessionType.valueOf maps that int back to the
        // enum here.
        return service.createSession(remotingUri, SharedSessionType.valueOf(type));
    }

    @Override
    public SessionInfo getActiveSession() {
        return service.getActiveSession();
    }

    @Override
    public List<SketchDirective> getDirectives(String sessionId) {
        return service.getDirectives(sessionId);
    }

    @Override
    public SessionInfo getIncomingSession() {
        return service.getIncomingSession();
    }

    @Override
    public SessionInfo getSessionWithId(String sessionId) {
        return service.getSessionWithId(sessionId);
    }

    @Override
    public void leaveAllSessions() {
        service.leaveAllSessions();
    }

    @Override
    public void leaveSession(String sessionId) {
        service.leaveSession(sessionId);
    }

    @Override
    public void rejectSession(String sessionId) {
        Log.add(TAG + ": rejectSession: sessionId=", sessionId);
        service.rejectSession(sessionId);
    }

    @Override
    public boolean sendDirective(String sessionId, SketchDirective directive) {
        return service.sendDirective(sessionId, directive);
    }

    @Override
    public void setListener(ISharedSessionListener sharedSessionListener) {
        // Only one listener is kept, so a second call replaces the first instead of adding to it.
        // Passing null stops event delivery.
        this.sharedSessionListener = sharedSessionListener;
    }

    /**
     * Registered on the wrapped service. Each callback reads the current remote listener, calls it
     * only if it is set, and catches every failure so no exception reaches the service that raised
     * the event.
     */
    private class SharedSessionListenerImpl implements SharedSessionListener {
        @Override
        public void onIncomingDirective(String sessionId, SketchDirective directive) {
            if (sharedSessionListener != null) {
                try {
                    sharedSessionListener.onIncomingDirective(sessionId, directive);
                } catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setListener(null);
                } catch (Throwable t) {
                    // Any other failure is only logged, and the listener stays registered for
                    // later events.
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onSharedSessionGeoLocRequired(String sessionId) {
            if (sharedSessionListener != null) {
                try {
                    sharedSessionListener.onSharedSessionGeoLocRequired(sessionId);
                } catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onSharedSessionStateChange(String sessionId, SessionState sessionState) {
            if (sharedSessionListener != null) {
                try {
                    // The enum is sent as its int code; the receiving side rebuilds it with
                    // SessionState.valueOf.
                    sharedSessionListener.onSharedSessionStateChange(sessionId, sessionState.code);
                } catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
