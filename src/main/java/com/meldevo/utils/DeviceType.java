/*
 * Classifies the device for layout decisions in one of two ways: from a configured integer
 * resource, or by estimating the physical screen diagonal from display metrics. Both fall back to
 * PHONE on any error. Two more checks compare Build.MANUFACTURER and Build.MODEL
 * case-insensitively with fixed strings.
 */
package com.meldevo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.meldevo.nexosutils.R;

public class DeviceType {
    private static final String TAG = "DeviceType";

    public enum DEVICE_TYPE {
        PHONE,
        TABLET_LAND,
        TABLET_PORTRAIT
    }

    //gradstream is ip phone not supported
    private final static String MANUFACTURER_GRANDSTREAM = "Grandstream";

    public static boolean isDeviceUnsupported() {
        Log.add(TAG, ": isDeviceUnsupported: MANUFACTURER=" + Build.MANUFACTURER);
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_GRANDSTREAM);
    }

    // samsung s9 have a buggy camera2 api
    private final static String GALAXY_S9 = "SM-G960W";

    public static boolean isCamera2Buggy() {
        Log.add(TAG, ": isCamera2Buggy: MODEL=" + Build.MODEL);
        return Build.MODEL.equalsIgnoreCase(GALAXY_S9);
    }

    /**
     * Reads the device type from the device_type integer resource
     *
     * @param context application or any other context
     */
    public static DEVICE_TYPE getDeviceType(Context context) {
        DEVICE_TYPE deviceType = DEVICE_TYPE.PHONE;
        try {
            int deviceTypeValue = context.getResources().getInteger(R.integer.device_type);
            // 0 maps to PHONE, 1 to TABLET_LAND and every other value to TABLET_PORTRAIT.
            deviceType = deviceTypeValue == 0 ? DEVICE_TYPE.PHONE : deviceTypeValue == 1 ? DEVICE_TYPE.TABLET_LAND : DEVICE_TYPE.TABLET_PORTRAIT;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return deviceType;
    }

    public static DEVICE_TYPE getDeviceTypeBasedOffInches(Activity activity) {
        Log.add(TAG, ": getDeviceTypeBasedOffInches: activity=" + activity);
        DEVICE_TYPE deviceType = DEVICE_TYPE.PHONE;
        try {
            // A null activity throws here, and the result stays PHONE.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Pixels over densityDpi approximate inches per side. For example, 1200x1920 at 240
            // dpi gives 5 by 8 inches and a diagonal near 9.4, so a portrait tablet. A diagonal
            // under 7 inches stays PHONE.
            double x = (double) dm.widthPixels / (double) dm.densityDpi;
            double y = (double) dm.heightPixels / (double) dm.densityDpi;
            double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            boolean isTablet = screenInches >= 7.0;
            if (isTablet) {
                // Taken from current metrics, so the same tablet reports TABLET_LAND when held
                // sideways.
                deviceType = (x > y) ? DEVICE_TYPE.TABLET_LAND : DEVICE_TYPE.TABLET_PORTRAIT;
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": getDeviceTypeBasedOffInches: deviceType=" + deviceType);
        return deviceType;
    }
}
