/*
 * Declares a named client service for device location. It follows the client lifecycle callbacks
 * it inherits, offers a manual refresh trigger, and returns an android Location from
 * getLastLocation.
 */
package oblafen.location;

import android.location.Location;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;

/**
 * Provides access to the device location.
 */
public interface GeoLocationService extends OblafenClientListener {
    String SERVICE_NAME = "geolocation";

    void refreshLocationManually();

    @Override
    String getName();

    int getState();

    @Override
    void release();

    @Override
    void onClientStateChanged(ClientState clientState);

    @Override
    void onInit(OblafenClient oblafenClient);

    @Override
    void onProvisioned();

    @Override
    void onSignIn();

    @Override
    void onSignOut();

    Location getLastLocation();
}
