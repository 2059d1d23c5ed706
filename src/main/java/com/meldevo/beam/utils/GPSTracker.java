/*
 * Tracks the device's position for one Activity by registering itself as a LocationListener with
 * the system LocationManager. The constructor hooks into the application's activity lifecycle
 * callbacks and starts updates at once if location permission is already granted; otherwise
 * initGetGpsLocation has to be called after the grant. The newest known Location is kept in one
 * field, which initGetGpsLocation seeds from the providers' last fixes and onLocationChanged
 * overwrites. When the tracked activity is destroyed, the updates are removed and the callbacks
 * unregistered, so the tracker stops on its own.
 */
package com.meldevo.beam.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.utils.Log;

/**
 * Gives the device's last known position from the GPS or the network provider, and keeps it up to
 * date once initGetGpsLocation has asked for updates (which needs the location permission).
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";
    /**
     * Updates are asked for at most once a minute (60,000 ms) and only after a move of at least
     * MIN_UPDATE_DISTANCE, 10 meters.
     */
    private static final long MIN_UPDATE_TIME = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE = 10;

    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Written by initGetGpsLocation and by onLocationChanged, both on the main looper; null until
     * a first fix is known.
     */
    private Location location;

    /**
     * Only onActivityDestroyed does anything; it is registered with the Application, which reports
     * every activity of the app.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // Only the activity this tracker was built with ends the tracking; other activities
            // being destroyed are ignored.
            if (a == activity) {
                if (locationManager != null) {
                    locationManager.removeUpdates(GPSTracker.this);
                }
                // Unregistering lets the Application drop its reference to this callback and,
                // through it, to the tracker and the destroyed activity.
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    public GPSTracker(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Registered before any updates start, so removal on destroy is in place even if
        // initGetGpsLocation is called later.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Without permission no updates are asked for, and the tracker stays without a position
        // until initGetGpsLocation is called after the grant.
        if (hasLocationPermission()) {
            initGetGpsLocation();
        }
    }

    /**
     * Either fine or coarse permission is enough to pass; with coarse only, asking the GPS
     * provider can throw, and initGetGpsLocation catches that.
     */
    public boolean hasLocationPermission() {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the last known position and asks the enabled providers for updates.
     */
    @SuppressLint("MissingPermission")
    public void initGetGpsLocation() {
        // Checked again because the method is public and can be called before permission is
        // granted; @SuppressLint only silences the lint check.
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        try {
            // GPS first, then network: both can be registered at the same time, each delivering to
            // this listener on the activity's main looper.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this, activity.getMainLooper());
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    // Keeps whichever last fix is newest by its time; for example a network fix
                    // with time 5000 ms replaces a GPS fix with time 3000 ms.
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                }
            }
        } catch (RuntimeException e) {
            // A provider refusing the request, for example with a SecurityException, ends the
            // loop; any fix found before that stays in location.
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": initGetGpsLocation: location=" + location);
    }

    /**
     * True when a provider is enabled and a position is known.
     */
    public boolean canGetLocation() {
        if (locationManager == null) {
            return false;
        }
        // Needs a provider that is enabled now and a fix from any earlier time, so an old position
        // still counts.
        boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return providerEnabled && location != null;
    }

    public double getLatitude() {
        // Returns 0 without a fix, which is also a real coordinate, so check canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Shows the dialog that sends the user to the system location settings.
     */
    public void showSettingsAlert() {
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getGpsSettingBundle(false));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update replaces the position whatever its provider or accuracy, so a coarse
        // network fix can replace a finer GPS fix.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
