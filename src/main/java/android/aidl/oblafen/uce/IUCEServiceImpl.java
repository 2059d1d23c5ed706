/*
 * Wraps a remote IUCEService proxy as a local UCEService, so in-process code can use it like the
 * real service. Queries go over the binder. A RemoteException is logged and rethrown unchecked,
 * except for discovery requests, where it is only logged. In the other direction, the constructor
 * installs one binder callback on the remote side. Each event it receives is delivered to a
 * snapshot of the local listener list, which addListener, removeListener and release change under
 * this object's lock. The lifecycle calls do nothing on this side.
 */
package android.aidl.oblafen.uce;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.uce.UCEListener;
import oblafen.uce.UCEService;

/**
 * Client-side adapter for a remote IUCEService. It fans each remote capability event out to every
 * local listener.
 */
public class IUCEServiceImpl implements UCEService {

    private static final String TAG = "IUCEServiceImpl";

    /**
     * Every call goes through this remote end, and it stays fixed for the adapter's lifetime.
     */
    private final IUCEService iService;

    /**
     * Local listeners, guarded by this object's monitor. The capacity of 4 only sizes the first
     * backing array.
     */
    private final ArrayList<UCEListener> listeners = new ArrayList<>(4);

    public IUCEServiceImpl(IUCEService service) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + service);
        this.iService = service;
        // Registers one binder callback with the remote side. A RemoteException here makes the
        // constructor fail.
        this.iService.setListener(new UCEListenerImpl());
    }

    /**
     * Returns a copy so events can be delivered without holding the lock. A listener added or
     * removed during delivery affects only later events.
     */
    private synchronized UCEListener[] getListeners() {
        return listeners.toArray(new UCEListener[0]);
    }

    @Override
    public String getName() {
        // Answered locally from the constant, with no binder call.
        return SERVICE_NAME;
    }

    @Override
    public UriCaps getMyselfUriCaps() {
        try {
            return iService.getMyselfUriCaps();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // An override without a throws clause cannot let RemoteException escape, so it is
            // wrapped. Callers get a RuntimeException whose cause is the remote failure.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String[] getUidsWithCaps(int typeMask) {
        try {
            return iService.getUidsWithCaps(typeMask);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Uri[] getCapableUris(long capabilityMask) {
        try {
            return iService.getCapableUris(capabilityMask);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public UriCaps getCachedCapabilities(Uri uri) {
        try {
            return iService.getCachedCapabilities(uri);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public UriCaps[] getCachedCapabilitiesList(Uri[] uris) {
        try {
            return iService.getCachedCapabilitiesList(uris);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void discoverServiceCaps(Uri uri) {
        // The one-argument form always asks for full discovery, not presence only.
        discoverServiceCaps(uri, false);
    }

    @Override
    public void discoverServiceCaps(Uri uri, boolean presenceOnly) {
        try {
            iService.discoverServiceCaps(uri, presenceOnly);
        } catch (RemoteException e) {
            // Unlike the query methods, a failed request is only logged, so the caller gets no
            // sign that it failed.
            Log.printStackTrace(e);
        }
    }

    @Override
    public synchronized void addListener(UCEListener listener) {
        // Removing first keeps each listener in the list at most once.
        listeners.remove(listener);
        // Adding a listener that is already present moves it to the end. For example, with
        // listeners A then B, adding A again gives B then A, so B is notified first.
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(UCEListener listener) {
        // Removing a listener that is not in the list changes nothing.
        listeners.remove(listener);
    }

    @Override
    public int getRemainingContactToPollDiscovery() {
        try {
            return iService.getRemainingContactToPollDiscovery();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isPollingDiscovery() {
        try {
            return iService.isPollingDiscovery();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getVideoCallingServiceState(Uri uri) {
        try {
            return iService.getVideoCallingServiceState(uri);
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

    // The lifecycle calls belong to the service side; the client adapter has nothing to do.
    @Override
    public void onSignIn() { }

    @Override
    public void onSignOut() { }

    @Override
    public void onProvisioned() { }

    @Override
    public void onInit(OblafenClient client) { }

    @Override
    public void onClientStateChanged(ClientState state) { }

    @Override
    public void release() {
        Log.add(TAG, ": release");
        synchronized (this) {
            // Only the local list is cleared. The callback registered on the remote side in the
            // constructor stays, so later events reach an empty list.
            listeners.clear();
        }
    }

    private class UCEListenerImpl extends IUCEListener.Stub {

        @Override
        public void onServiceCapsReceived(boolean result, UriCaps caps, long errors) {
            // Iterates the snapshot. A listener that throws is logged and does not stop delivery
            // to the rest.
            for (UCEListener l : getListeners()) {
                try {
                    l.onServiceCapsReceived(result, caps, errors);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask) {
            // Uses the same snapshot delivery and per-listener error isolation as received events.
            for (UCEListener l : getListeners()) {
                try {
                    l.onServiceCapsChanged(result, uriCaps, errors, mask);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
