/*
 * Reverse-geocodes a latitude and longitude into one postal address with the platform Geocoder, in
 * the device's default locale.
 */
package com.meldevo.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.Nullable;

import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressTool {
    private final static String TAG = "AddressTool";

    public static @Nullable Address getAddress(Context context, double latitude, double longitude) {
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one match. An empty or null list, an I/O failure, or coordinates
            // out of range all end in null, so callers cannot tell why no address came back.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.size() <= 0)
                return null;
            return addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            Log.printStackTrace(e);
            return null;
        }
    }
}
