/*
 * Lets client code use a remote IGeoLocationService through the GeoLocationService type by passing
 * each call on to the binder interface. A RemoteException is handled differently per method: it is
 * logged and dropped for refresh, rethrown unchecked for getState, and turned into null for
 * getLastLocation.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.location.GeoLocationService;

/**
 * Client-side adapter for a remote IGeoLocationService.
 */
public class IGeoLocationServiceImpl implements GeoLocationService {

    private static final String TAG = "IGeoLocationServiceImpl";

    private final IGeoLocationService iService;

    public IGeoLocationServiceImpl(IGeoLocationService service) {
        Log.add(TAG, ": <INIT>: iService=" + service);
        this.iService = service;
    }

    @Override
    public void refreshLocationManually() {
        try {
            iService.refreshLocationManually();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public String getName() {
        // Answered locally from SERVICE_NAME without any binder call.
        return SERVICE_NAME;
    }

    @Override
    public int getState() {
        try {
            return iService.getState();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // Unlike the other calls, a failed getState reaches the caller as an unchecked
            // RuntimeException wrapping the RemoteException, after being logged.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Location getLastLocation() {
        try {
            return iService.getLastLocation();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // A null here means either that the service had no location or that the call failed;
            // callers cannot tell the two apart.
            return null;
        }
    }

    // The lifecycle calls belong to the service side; the client adapter has nothing to do.
    @Override
    public void release() { }

    @Override
    public void onClientStateChanged(ClientState clientState) { }

    @Override
    public void onInit(OblafenClient oblafenClient) { }

    @Override
    public void onProvisioned() { }

    @Override
    public void onSignIn() { }

    @Override
    public void onSignOut() { }
}
