/*
 * Lets local code use a remote service through the same local service interface as the in-process
 * one. Each call is forwarded through the binder, and a RemoteException is logged and rethrown
 * unchecked. The constructor registers one binder listener with the remote side. That listener
 * walks a snapshot of the local listener list for each incoming event. The client's lifecycle
 * callbacks do nothing here, and release only empties the local list.
 */
package android.aidl.oblafen.telephony;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.XsiErrorCode;

/**
 * Client-side adapter for a remote IBroadworksAnywhereService. It turns the int codes back into
 * enums and fans each remote event out to every local listener.
 */
public class IBroadworksAnywhereServiceImpl implements BroadworksAnywhereService {

    private static final String TAG = "IBroadworksAnywhereServiceImpl";

    /**
     * The remote or same-process interface that every call is sent through.
     */
    private final IBroadworksAnywhereService iService;

    /**
     * Local listeners in order of registration; guarded by this object's lock, which every access
     * takes.
     */
    private final ArrayList<BroadworksAnywhereListener> listeners = new ArrayList<>(4);

    /**
     * A failure to register the callback leaves the constructor with RemoteException, so no
     * instance exists unless registration succeeded.
     */
    public IBroadworksAnywhereServiceImpl(IBroadworksAnywhereService service) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + service);
        this.iService = service;
        // Replaces any listener the remote side held before, since the serving side keeps only
        // one.
        this.iService.setListener(new BroadworksAnywhereListenerImpl());
    }

    private synchronized BroadworksAnywhereListener[] getListeners() {
        // Returns a copy taken under the lock, so events are delivered outside the lock, and a
        // listener that adds or removes listeners during a callback does not disturb the loop.
        return listeners.toArray(new BroadworksAnywhereListener[0]);
    }

    @Override
    public boolean enable(String number) {
        try {
            return iService.enable(number);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // This method declares no checked exception, so the remote failure is wrapped; callers
            // see a RuntimeException whose cause is the RemoteException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean delete() {
        try {
            return iService.delete();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean activate() {
        try {
            return iService.activate();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean deactivate() {
        try {
            return iService.deactivate();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean sync() {
        try {
            return iService.sync();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public BroadworksAnywhereState getBroadworksAnywhereState() {
        try {
            // The int from the serving side, which is -1 when its state was null, is turned back
            // into an enum by the state type's own valueOf.
            return BroadworksAnywhereState.valueOf(iService.getBroadworksAnywhereState());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getNumber() {
        try {
            return iService.getNumber();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getState() {
        try {
            return iService.getState();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void addListener(BroadworksAnywhereListener listener) {
        // Removing first keeps each listener in the list only once and moves a re-added one to the
        // end; for example [a, b] followed by addListener(a) gives [b, a].
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(BroadworksAnywhereListener listener) {
        // A listener that is not in the list is ignored.
        listeners.remove(listener);
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    // The lifecycle calls belong to the service side; the client adapter has nothing to do.
    @Override
    public void onProvisioned() { }

    @Override
    public void onSignIn() { }

    @Override
    public void onSignOut() { }

    @Override
    public void onClientStateChanged(ClientState state) { }

    @Override
    public void onInit(OblafenClient client) { }

    @Override
    public void release() {
        Log.add(TAG, ": release");
        synchronized (this) {
            // Later remote events still arrive but are delivered to no local listener.
            listeners.clear();
        }
    }

    /**
     * Binder object handed to the remote side; its methods run when the serving process calls
     * back.
     */
    private class BroadworksAnywhereListenerImpl extends IBroadworksAnywhereListener.Stub {

        @Override
        public void onBroadworksAnywhereStateChanged(String networkAddress, int state) {
            for (BroadworksAnywhereListener l : getListeners()) {
                try {
                    // Each listener gets its own try block, so one that throws is logged and the
                    // rest are still called.
                    l.onBroadworksAnywhereStateChanged(networkAddress, BroadworksAnywhereState.valueOf(state));
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onBroadworksAnywhereFailure(String networkAddress, int action, int endpointId, ErrorInfo errorInfo) {
            for (BroadworksAnywhereListener l : getListeners()) {
                try {
                    // Mirrors the order used by the serving side: the action int becomes the
                    // state, and the endpoint int becomes the error code.
                    l.onBroadworksAnywhereFailure(networkAddress, BroadworksAnywhereState.valueOf(action),
                            XsiErrorCode.valueOf(endpointId), errorInfo);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
