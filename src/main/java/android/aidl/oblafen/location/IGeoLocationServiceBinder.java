/*
 * Serves the receiving side of the geolocation contract by passing each incoming call, unchanged,
 * to the GeoLocationService given at construction; results and thrown exceptions travel back
 * through Stub.onTransact.
 */
package android.aidl.oblafen.location;

import android.location.Location;

import com.meldevo.utils.Log;

import oblafen.location.GeoLocationService;

/**
 * Service-side adapter of the geolocation service.
 */
public class IGeoLocationServiceBinder extends IGeoLocationService.Stub {

    private static final String TAG = "IGeoLocationServiceBinder";

    private final GeoLocationService service;

    public IGeoLocationServiceBinder(GeoLocationService service) {
        Log.add(TAG, ": <INIT> service=" + service);
        this.service = service;
    }

    @Override
    public void refreshLocationManually() {
        service.refreshLocationManually();
    }

    @Override
    public int getState() {
        // For a caller in another process this runs on a binder thread, not the caller's thread.
        return service.getState();
    }

    @Override
    public Location getLastLocation() {
        return service.getLastLocation();
    }
}
