/*
 * Reads and controls screen orientation for an activity. getOrientationDegree turns the Surface
 * rotation constant from getDisplayRotation into degrees. The lock and unlock methods act only on
 * non-phone device types, while setDeviceOrientation pins phones to portrait, so callers pass the
 * DEVICE_TYPE they already hold. isDeviceLandscapeFormFactor compares live pixel dimensions,
 * whereas isLandscape reads a configured integer resource.
 */
package com.meldevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.meldevo.nexosutils.R;
import com.meldevo.utils.DeviceType.DEVICE_TYPE;

public class DeviceOrientationUtils {
	
	private final static String TAG = "DeviceOrientationUtils";
	
	/**
	 * Return current orientation
	 * @param activity
	 * @return orientation [0, 90, 180, 270]
	 */
	public static int getOrientationDegree(Activity activity)
	{
		int displayRotation = getDisplayRotation(activity);
		Log.add(TAG, ": getOrientationDegree: displayRotation=", displayRotation);
		int orientation = 0;
			// A value outside the four Surface constants leaves the result at 0.
			switch (displayRotation) {
            case android.view.Surface.ROTATION_0:
                orientation = 0;
                break;
            case android.view.Surface.ROTATION_90:
                orientation = 90;
                break;
            case android.view.Surface.ROTATION_180:
                orientation = 180;
                break;
            // ROTATION_270
            case android.view.Surface.ROTATION_270:
                orientation = 270;
                break;
        }
		Log.add(TAG, ": getOrientationDegree: orientation=", orientation);
		return orientation;
	}

	public static int getDisplayRotation(Activity activity)
    {
        // With no activity ROTATION_0 is reported, which getOrientationDegree turns into 0
        // degrees.
        if (activity == null) {
			Log.add(TAG, ": getDisplayRotation: activity is null, return default");
			return android.view.Surface.ROTATION_0;
		}
        Display display = activity.getWindowManager().getDefaultDisplay();
        int displayRotation = display.getRotation();
		Log.add(TAG, ": getDisplayRotation: displayOrientation=", displayRotation);
		return displayRotation;
    }
	
	public static void unlockDeviceOrientation(Activity activity, DEVICE_TYPE deviceType) 
	{
		if (activity == null) {
			return;
		}
		// Phones are skipped here; their orientation is fixed by setDeviceOrientation instead.
		if (deviceType == DEVICE_TYPE.PHONE) {
			return;
		}
		Log.add(TAG, ": unlockDeviceOrientation");
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static void lockDeviceOrientation(Activity activity, DEVICE_TYPE deviceType)
	{
		// block change of orientation on tablets
		if (activity == null) {
			return;
		}
		if (deviceType == DEVICE_TYPE.PHONE) {
			return;
		}
		Log.add(TAG, ": lockDeviceOrientation");
		// LOCKED holds whatever orientation is current until unlockDeviceOrientation restores
		// UNSPECIFIED, which lets the system choose again.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public static void setDeviceOrientation(Activity activity, DEVICE_TYPE deviceType)
	{
		if (deviceType == DEVICE_TYPE.PHONE) {
			// Unlike the lock methods there is no null check. A null activity throws inside the
			// try, and the exception is only logged.
			try {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}catch (Exception e) {
				Log.printStackTrace(e);
			}
		}

	}

	public static boolean isDeviceLandscapeFormFactor(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			Log.addLog(TAG, ": isDeviceLandscapeFormFactor: ", displaymetrics.widthPixels, "x", displaymetrics.heightPixels);
			// Current metrics follow rotation: a 1080x1920 screen turned sideways reports
			// 1920x1080 and gives true. A square screen gives false, and so does any failure.
			final boolean isDeviceLandscapeFormFactor = displaymetrics.widthPixels > displaymetrics.heightPixels;
			Log.addLog(TAG, ": isDeviceLandscapeFormFactor=", isDeviceLandscapeFormFactor);
			return isDeviceLandscapeFormFactor;
		} catch (Throwable e) {
			Log.printStackTrace(e);
			return false;
		}
	}
	
	public static boolean isLandscape(Context context) {
		int isLandscapeInt = context.getResources().getInteger(R.integer.is_landscape);
		Log.add(TAG, ": isLandscape: isLandscapeInt=" + isLandscapeInt);
		// Only exactly 1 counts as landscape. The resource value can differ per configuration
		// qualifier.
		return isLandscapeInt == 1;
	}
}
