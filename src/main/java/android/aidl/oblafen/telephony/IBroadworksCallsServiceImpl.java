/*
 * Adapts a remote calls service to the local BroadworksCallsService interface. Queries go straight
 * to the binder. Events from the remote side arrive at one binder listener, registered in the
 * constructor, which copies them to every local listener. The listener list is the only shared
 * state and is guarded by this object's lock. release empties it but leaves the remote
 * registration in place, so later events still arrive and reach no one.
 */
package android.aidl.oblafen.telephony;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.BroadworksCallsService;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.XsiErrorCode;

/**
 * Client-side adapter for a remote IBroadworksCallsService. It fans each remote event out to every
 * local listener.
 */
public class IBroadworksCallsServiceImpl implements BroadworksCallsService {

    private static final String TAG = "IBroadworksCallsServiceImpl";

    private final IBroadworksCallsService iService;

    private final ArrayList<BroadworksCallsListener> listeners = new ArrayList<>(4);

    public IBroadworksCallsServiceImpl(IBroadworksCallsService service) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + service);
        this.iService = service;
        // Registration is a binder call made before the constructor returns; if it throws
        // RemoteException, no adapter is created.
        this.iService.setListener(new BroadworksCallsListenerImpl());
    }

    /**
     * Returns a copy taken under the lock, so a callback can add or remove listeners while the
     * loop runs, and the lock is not held during calls out.
     */
    private synchronized BroadworksCallsListener[] getListeners() {
        return listeners.toArray(new BroadworksCallsListener[0]);
    }

    @Override
    public synchronized void addListener(BroadworksCallsListener listener) {
        // Removing first keeps each listener in the list once and moves a re-added one to the end,
        // so with [A, B], adding A gives [B, A].
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(BroadworksCallsListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean requestRoutingNumber(String number) {
        try {
            return iService.requestRoutingNumber(number);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // A dead or failing remote side reaches callers as an unchecked exception rather than
            // a default answer.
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
            listeners.clear();
        }
    }

    private class BroadworksCallsListenerImpl extends IBroadworksCallsListener.Stub {

        @Override
        public void onRoutingNumberAllocated(String number) {
            // A Throwable from one listener is logged and the loop goes on, so the rest are still
            // called and nothing is thrown back to the remote caller.
            for (BroadworksCallsListener l : getListeners()) {
                try {
                    l.onRoutingNumberAllocated(number);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onRoutingNumberFailed(int reason, ErrorInfo info) {
            for (BroadworksCallsListener l : getListeners()) {
                try {
                    l.onRoutingNumberFailed(XsiErrorCode.valueOf(reason), info);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
