/*
 * Drops map markers for a chosen point or for the device's GPS position, and hands the selected
 * location to the messaging screen as an attachment. Each point gets a loader id from the id tool
 * borrowed from the messaging bottom bar's controller. The activity's LoaderManager then runs a
 * geocoder loader for that point, and onLoadFinished adds a marker labelled with the address it
 * found or, failing that, with the coordinates. The fragment reports the selected address,
 * coordinates and map URL through the setters, which sendLocation reads to build the attachment
 * before hiding the location share view.
 */
package com.meldevo.beam.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.messaging.LoaderIdTool;
import com.meldevo.beam.model.LocationShareAttachmentItem;
import com.meldevo.beam.task.location.FindAddressGeocoderTaskLoader;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.GPSTracker;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.LocationShareFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.utils.GoogleMapsUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.lang.ref.WeakReference;

public class LocationShareController implements LoaderManager.LoaderCallbacks<Object> {
    private static final String TAG = LocationShareController.class.getName();

    /**
     * Activity and fragment are held weakly, so get() returns null once they are collected;
     * addMarkerFromLatLng and sendLocation check the activity for that.
     */
    private final WeakReference<Activity> activity;
    private final WeakReference<LocationShareFragment> frag;
    /**
     * Stays null when no messaging fragment exists at construction; addMarkerFromLatLng then
     * returns early, onCreateLoader returns null and onLoadFinished does nothing.
     */
    private LoaderIdTool loaderIdTool;
    /**
     * Selection state filled by the setters and read only by sendLocation.
     */
    private CharSequence currentAddress;
    private LatLng currentLatLng;
    private String currentUrl;
    private GPSTracker gpsTracker;

    public LocationShareController(Activity activity, LocationShareFragment frag) {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(frag);

        gpsTracker = new GPSTracker(activity);

        Fragment fragmentToAdd = HomeFragmentsController.getInstance().getFragmentFromTag(
                FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

        if(fragmentToAdd != null) {
            Log.add(TAG, ": <CREATE>: CONTACT_PICKER");

            // Loader ids are shared with the messaging bottom bar
            MessagingFragment messagingFragment = (MessagingFragment) fragmentToAdd;
            // Using the bottom bar's tool keeps these ids from clashing with its own loaders on
            // the same activity LoaderManager.
            loaderIdTool = messagingFragment.getMessagingBottomBarView().getController().getLoaderIdTool();
        }
    }

    public void addMarkerFromLatLng(LatLng latLng) {
        if(activity.get() == null || loaderIdTool == null) {
            return;
        }

        // Type 0 marks an address lookup keyed by the point; a negative id means the tool gave
        // none, so no loader is started.
        int loaderId = loaderIdTool.getId(0, latLng);
        if(loaderId > -1) {
            activity.get().getLoaderManager().initLoader(loaderId, null, this);
        }
    }

    public void addMarkerToMyLocation() {

        // Without permission, the callback re-checks it; on grant it starts GPS and calls this
        // method again, which reaches the settings alert or the marker branch. On denial it shows
        // a dialog built from the denied permissions.
        if(!gpsTracker.hasLocationPermission()) {
            String[] permissions = {Manifest.permission_group.LOCATION};
            PermissionHelper.requestPermissions(activity.get(), (granted, grantedPermissions, deniedPermissions) -> {
                if(gpsTracker.hasLocationPermission()) {
                    gpsTracker.initGetGpsLocation();
                    addMarkerToMyLocation();
                } else {
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.
                            getDeniedRationalPermissions(frag.get().getActivity(), deniedPermissions)));
                }
            }, permissions);
        } else if (!gpsTracker.canGetLocation()) {
            // Location services are off, so the settings alert is shown and no marker is added.
            gpsTracker.showSettingsAlert();
        } else {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            addMarkerFromLatLng(new LatLng(latitude, longitude));
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;
        if(loaderIdTool != null) {
            // Only type 0 builds a loader, a geocoder for the point stored under this id; any
            // other type returns null.
            int type = loaderIdTool.getType(id);

             if (type == 0) {
                loader = new FindAddressGeocoderTaskLoader(activity.get(), (LatLng) loaderIdTool.getKey(id));
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if(loaderIdTool != null) {
            int id = loader.getId();
            int loaderType = loaderIdTool.getType(id);
            // Results for other loader types are ignored because the id space is shared with the
            // bottom bar.
            if(loaderType != 0) {
                return;
            }

            Log.add(TAG, ": onLoadFinished: address=" + (String) data);
            LatLng latLng = (LatLng)loaderIdTool.getKey(id);
            if(frag.get() != null && latLng != null) {
                // A null result means no address was found, so the label falls back to a string
                // made from the coordinates; the map URL is always built from latitude and
                // longitude.
                if(data == null) {
                    frag.get().addMarker(latLng,
                            GoogleMapsUtils.getGoogleMapUrl(latLng.latitude, latLng.longitude),
                            UICommons.getStringLatLng(latLng));
                } else {
                    frag.get().addMarker(latLng,
                            GoogleMapsUtils.getGoogleMapUrl(latLng.latitude, latLng.longitude),
                            (String) data);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        loaderIdTool.getType(loader.getId());
        Log.add(TAG, ": onLoaderReset");
    }

    public void sendLocation() {
        // Address and URL must both have been set, or nothing is sent.
        if(activity.get() == null || currentAddress == null || currentUrl == null) {
            return;
        }

        LocationShareAttachmentItem item = new LocationShareAttachmentItem(currentUrl,
                currentAddress.toString(), currentLatLng);

        Fragment fragmentToAdd = HomeFragmentsController.getInstance().getFragmentFromTag(
                FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

        // If the messaging fragment is missing the item is not attached, but the location share
        // view is still hidden below.
        if(fragmentToAdd != null) {
            Log.add(TAG, ": sendLocation: MESSAGING");

            MessagingFragment messagingFragment = (MessagingFragment) fragmentToAdd;
            messagingFragment.getMessagingBottomBarView().getController().addAttachmentItem(item);
        }

        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(
                FragmentTag.MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(), true);
    }

    public void setCurrentAddress(CharSequence currentAddress) {
        this.currentAddress = currentAddress;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
