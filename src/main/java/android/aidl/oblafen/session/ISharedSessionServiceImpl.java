/*
 * Client-side SharedSessionService that drives a remote ISharedSessionService. Each session call
 * goes through the binder proxy, and a RemoteException is logged and rethrown as RuntimeException,
 * so callers only see unchecked failures. The constructor hands a binder listener stub to the
 * remote service. When the remote side raises an event, the stub delivers it to every local
 * SharedSessionListener held in a shared Vector, turning the int state code back into
 * SessionState. Delivery iterates over an array snapshot of that Vector. The lifecycle hooks do
 * nothing, and release clears the local listeners.
 */
package android.aidl.oblafen.session;

import android.os.RemoteException;
import android.text.TextUtils;

import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.session.SharedSessionListener;
import oblafen.session.SharedSessionService;

public class ISharedSessionServiceImpl implements SharedSessionService {

    private static final String TAG = ISharedSessionServiceImpl.class.getSimpleName();

    /**
     * Remote service proxy that every session call goes through; fixed for the object's lifetime.
     */
    private final ISharedSessionService iService;

    /**
     * Vector synchronizes add, remove and toArray. The capacity of 5 is only an initial size, not
     * a limit.
     */
    private final Vector<SharedSessionListener> sharedSessionListeners = new Vector<>(5);

    /**
     * The constructor declares RemoteException because setListener is itself a binder call. If it
     * fails, no instance is created.
     */
    public ISharedSessionServiceImpl(final ISharedSessionService service) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + service);
        iService = service;
        // Events can arrive as soon as this returns, even before any local listener is added. Such
        // events reach an empty list and are lost.
        service.setListener(new SharedSessionListenerImpl());
    }

    /**
     * Copies the listeners into an array, so a callback that adds or removes a listener during
     * delivery does not disturb the loop in progress.
     */
    private SharedSessionListener[] getListeners() {
        return sharedSessionListeners.toArray(new SharedSessionListener[0]);
    }

    @Override
    public boolean acceptSession(String sessionId) {
        boolean result;
        try {
            result = iService.acceptSession(sessionId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public void addListener(SharedSessionListener listener) {
        // Removing first keeps each listener in the list at most once. A listener that is added
        // again moves to the end of the delivery order.
        sharedSessionListeners.remove(listener);
        sharedSessionListeners.add(listener);
    }

    @Override
    public boolean canUndoDirective(String sessionId) {
        try {
            return iService.canUndoDirective(sessionId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public String createSession(String remotingUri, SharedSessionType type) {
        try {
            return iService.createSession(remotingUri, type.code);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public SessionInfo getActiveSession() {
        try {
            return iService.getActiveSession();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<SketchDirective> getDirectives(String sessionId) {
        try {
            // A null or empty sessionId returns a new empty list without a remote call, because
            // TextUtils.isEmpty treats null as empty.
            return TextUtils.isEmpty(sessionId) ? new ArrayList<>()
                    : iService.getDirectives(sessionId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public SessionInfo getIncomingSession() {
        try {
            return iService.getIncomingSession();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        return "SharedSessionService";
    }

    @Override
    public SessionInfo getSessionWithId(String sessionId) {
        try {
            return iService.getSessionWithId(sessionId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public void leaveAllSessions() {
        try {
            iService.leaveAllSessions();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveSession(String sessionId) {
        try {
            iService.leaveSession(sessionId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClientStateChanged(ClientState clientState) {
        // not implemented
    }

    @Override
    public void onInit(OblafenClient oblafenClient) {
        // not implemented
    }

    @Override
    public void onProvisioned() {
        // not implemented
    }

    @Override
    public void onSignIn() {
        // not implemented
    }

    @Override
    public void onSignOut() {
        // not implemented
    }

    @Override
    public void rejectSession(String sessionId) {
        try {
            iService.rejectSession(sessionId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    @Override
    public void release() {
        Log.add(TAG, ": release");
        // Remote events that arrive after this point still reach the stub, but no local listener
        // receives them.
        sharedSessionListeners.clear();
    }

    @Override
    public void removeListener(SharedSessionListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        sharedSessionListeners.remove(listener);
    }

    @Override
    public boolean sendDirective(String sessionId, SketchDirective directive) {
        try {
            return iService.sendDirective(sessionId, directive);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // wrap remote exception into runtime exception
            throw new RuntimeException(e);
        }
    }

    /**
     * Binder stub given to the remote service. Each event is delivered to every registered
     * listener in order. A Throwable from one listener is logged, and the loop moves on to the
     * next listener.
     */
    private class SharedSessionListenerImpl extends ISharedSessionListener.Stub {
        @Override
        public void onIncomingDirective(String sessionId, SketchDirective sketchDirective) {
            for (SharedSessionListener listener : getListeners()) {
                try {
                    listener.onIncomingDirective(sessionId, sketchDirective);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onSharedSessionGeoLocRequired(String sessionId) {
            for (SharedSessionListener listener : getListeners()) {
                try {
                    listener.onSharedSessionGeoLocRequired(sessionId);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onSharedSessionStateChange(String sessionId, int sessionState) {
            for (SharedSessionListener listener : getListeners()) {
                try {
                    listener.onSharedSessionStateChange(sessionId,
                            SessionState.valueOf(sessionState));
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
