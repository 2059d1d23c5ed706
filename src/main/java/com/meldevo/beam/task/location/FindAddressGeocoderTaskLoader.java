/*
 * Reverse-geocodes one LatLng into a formatted address string on a loader thread. The constructor
 * marks the content as changed, so the first onStartLoading forces a load. loadInBackground asks
 * the platform Geocoder for at most one match and formats it with UICommons.getAddress. The result
 * is null when the coordinate is null, the context is gone, no address matches or the lookup
 * throws IOException.
 */
package com.meldevo.beam.task.location;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class FindAddressGeocoderTaskLoader extends AsyncTaskLoader<Object> {

    private static final String TAG = FindAddressGeocoderTaskLoader.class.getName();
    private WeakReference<Context> context;
    private LatLng latLng;

    public FindAddressGeocoderTaskLoader(final Context context, LatLng latLng) {
        super(context);
        // Before the loader starts, this only raises the changed flag, which takeContentChanged
        // consumes in onStartLoading.
        onContentChanged();
        this.context = new WeakReference<>(context);
        this.latLng = latLng;
    }

    @Override
    public Object loadInBackground() {
        String address = null;
        Address mAdd = null;

        if (latLng == null) return null;

        if (context.get() != null) {
            Geocoder gCoder = new Geocoder(context.get());

            try {
                // A maximum of 1 means only the closest match is requested, and only its first
                // entry is formatted.
                List<Address> listOfAddresses = gCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                mAdd = (listOfAddresses == null || listOfAddresses.isEmpty()) ? null : listOfAddresses.get(0);
                if (mAdd != null)
                    address = UICommons.getAddress(mAdd);
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
        }
        return address;
    }

    @Override
    protected void onStartLoading() {
        try {
            // takeContentChanged clears the flag, so later starts do not launch another lookup
            // unless the content is marked as changed again.
            if (takeContentChanged()) forceLoad();
        } catch (RejectedExecutionException e) {
            Log.printStackTrace(e);
        }
    }
}
