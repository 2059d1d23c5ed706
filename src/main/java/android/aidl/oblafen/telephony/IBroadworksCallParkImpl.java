/*
 * Makes a remote IBroadworksCallPark look like a local BroadworksCallPark. The constructor
 * registers one Binder callback with the remote side, which replaces any listener set there
 * before. That callback fans each event out to the local listeners kept in a lock-guarded list.
 * getCurrentAppearance turns a RemoteException into an unchecked RuntimeException so that it fits
 * the local interface.
 */
package android.aidl.oblafen.telephony;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.ICallParkAppearance;

/**
 * Client-side adapter for a remote IBroadworksCallPark. It fans each remote call park event out to
 * every local listener.
 */
public class IBroadworksCallParkImpl implements BroadworksCallPark {

    private static final String TAG = "IBroadworksCallParkImpl";

    private final IBroadworksCallPark iService;

    private final ArrayList<BroadworksCallParkListener> listeners = new ArrayList<>(4);

    public IBroadworksCallParkImpl(IBroadworksCallPark callPark) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + callPark);
        this.iService = callPark;
        // A RemoteException here propagates out of the constructor, so no instance exists without
        // its callback registered.
        this.iService.setListener(new BroadworksCallParkListenerImpl());
    }

    private synchronized BroadworksCallParkListener[] getListenersArray() {
        // Copies the list under the lock, so a listener can add or remove listeners during a
        // notification without a ConcurrentModificationException.
        return listeners.toArray(new BroadworksCallParkListener[0]);
    }

    @Override
    public synchronized void addListener(BroadworksCallParkListener listener) {
        // Removing first keeps each listener in the list at most once.
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(BroadworksCallParkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public ICallParkAppearance getCurrentAppearance() {
        try {
            return iService.getCurrentAppearance();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // Callers of this local interface see a lost remote service as a RuntimeException
            // wrapping the original cause.
            throw new RuntimeException(e);
        }
    }

    private class BroadworksCallParkListenerImpl extends IBroadworksCallParkListener.Stub {

        @Override
        public void onCallParkNotify(ICallParkAppearance appearance) {
            for (BroadworksCallParkListener l : getListenersArray()) {
                try {
                    l.onCallParkNotify(appearance);
                } catch (Throwable t) {
                    // A failing listener is logged and does not stop the later listeners from
                    // being notified.
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
