/*
 * Both links are built by plain string formatting of the coordinates, latitude first.
 */
package com.meldevo.utils;

import android.net.Uri;

import java.util.Locale;

/**
 * Links to a location on the map: a web link that is sent in messages, and a geo: uri that opens
 * the maps application.
 */
public class GoogleMapsUtils
{
    private static final String GOOGLE_MAPS_URL = "https://maps.google.com/maps?q=%s,%s";

    public static String getGoogleMapUrl(double latitude, double longitude)
    {
        // String.valueOf always writes a dot as the decimal mark, so the link does not depend on
        // the device locale.
        return String.format(Locale.US, GOOGLE_MAPS_URL, String.valueOf(latitude), String.valueOf(longitude));
    }

    public static Uri getGoogleMapUri(double latitude, double longitude, String label)
    {
        String position = latitude + "," + longitude;
        // Example: 1.5, 2.0 and the label "A B" give geo:1.5,2.0?q=1.5,2.0(A%20B). Without a label
        // the parentheses are left out.
        return Uri.parse("geo:" + position + "?q=" + position + (label != null ? "(" + Uri.encode(label) + ")" : ""));
    }
}
