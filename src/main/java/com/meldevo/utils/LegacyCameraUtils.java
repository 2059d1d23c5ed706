/*
 * Wraps the deprecated android.hardware.Camera API: choosing preview frame rates, looking up
 * cameras by facing, detecting and opening a front camera, and setting the display orientation.
 * Lookups by facing scan camera indexes from the highest down and take the first match.
 * setCameraDisplayOrientation reads the orientation from that lookup, not from the Camera it is
 * given, so its inFront argument must match how the camera was opened.
 */
package com.meldevo.utils;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.util.List;

/**
 * Uses the deprecated Camera class (android.hardware)
 */
public class LegacyCameraUtils {
    private static String TAG = "LegacyCameraUtils";

    /**
     * Sets the FPS range with the highest minimum, keeping the earlier one on ties. For example,
     * ranges [15000,30000], [30000,30000] and [7000,30000] give [30000,30000]. While the best
     * minimum is still 0, each later range replaces it. It then separately sets the highest single
     * rate from getSupportedPreviewFrameRates.
     */
    public static void applyFrameRateSettings(Camera.Parameters parameters)
    {
        /*
         * get max supported frame rate
         */
        int maxFrameRate = 0;
        int[] maxFrameRateRange = null;
        int maxMinFrameRate = 0;

        List<int[]> fpsLst = parameters.getSupportedPreviewFpsRange();
        for(int[] range : fpsLst)
        {
            Log.add(TAG, ": applyFrameRateSettings: supported range: "+range[0]+" - "+range[1]);
            // take the range with the highest minimum rate
            if(maxMinFrameRate == 0 || range[0] > maxMinFrameRate)
            {
                maxMinFrameRate = range[0];
                maxFrameRateRange = range;
            }
        }
        // An empty range list leaves the preview FPS range untouched.
        if(maxFrameRateRange != null)
        {
            Log.add(TAG, ": applyFrameRateSettings: set FPS range to: "+maxFrameRateRange[0]+" - "+maxFrameRateRange[1]);
            parameters.setPreviewFpsRange(maxFrameRateRange[0], maxFrameRateRange[1]);
        }
        // also set the highest supported preview frame rate
        {
            List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
            for (Integer rate : frameRates) {
                int f = rate;
                if (f > maxFrameRate) {
                    maxFrameRate = f;
                }
            }
            // Only a positive rate is applied; an empty list leaves the frame rate as it was.
            if (maxFrameRate > 0) {
                parameters.setPreviewFrameRate(maxFrameRate);
            }
        }

    }
    
	public static Camera.CameraInfo getCameraInfo(int cameraIndex)
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, cameraInfo);
		return cameraInfo;
	}

	/**
	 * Returns null when no camera has the requested facing, including when the device reports zero
	 * cameras.
	 */
	private static Camera.CameraInfo getCameraInfo(boolean inFront)
	{
		int i = Camera.getNumberOfCameras() - 1;
		Camera.CameraInfo result = null;
		for(;i > -1; i--)
		{
			result = getCameraInfo(i);
			if(inFront && result.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return result;
			else if(!inFront && result.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				return result;
		}
		return null;
	}

	public static int getNumberOfCameras()
	{
		return Camera.getNumberOfCameras();
	}

	public static boolean hasFrontCamera()
	{
		Log.add(TAG, ": hasFrontCamera:" +
				" device id="+Build.DEVICE);
		boolean hasFrontCam = false;
		// Any Throwable is logged and whatever was found before it is returned: false if the
		// failure came before a front camera was seen.
		try
		{
			int numCameras = Camera.getNumberOfCameras();
			Log.add(TAG, ": hasFrontCamera: getNumberOfCameras="+numCameras);
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			hasFrontCam = false;
			for(int i = 0; i < numCameras; i++)
			{
				Camera.getCameraInfo(i, cameraInfo);
				Log.add(TAG, ": hasFrontCamera: cam index="+i+", facing="+cameraInfo.facing+", orientation="+cameraInfo.orientation);
				if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					hasFrontCam = true;
				}
			}
		} catch (Throwable e)
		{
			Log.printStackTrace(e);
		}
		return hasFrontCam;
	}

	/**
	 * returns null if no camera could be opened
	 */
	public static Camera openCamera(boolean useFrontCam)
	{
		Camera result = null;
		try
		{
			// The front path opens the highest-index front camera. If there is none it falls back
			// to Camera.open(). Any exception, such as a camera already in use, is logged and null
			// is returned.
			if(useFrontCam)
			{
				int i = getNumberOfCameras() - 1;
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for(;i > -1; i--)
				{
					Camera.getCameraInfo(i, cameraInfo);
					if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						// Returning directly still leaves Camera.open(i) inside the try, so its
						// failures take the same catch.
						return Camera.open(i);
					}
				}
				// fall back to the default camera
				Log.add(TAG, ": openCamera: no front camera found, return default camera");
				result = Camera.open();
			}
			else
				result = Camera.open();

		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
		}
		return result;
	}

	/**
	 * returns the applied camera rotation (mirrored back for the front camera)
	 */
	public static int setCameraDisplayOrientation(int rotation, boolean inFront, Camera cam)
	{
		// A null camera returns 0 without looking up any camera info.
		if(cam == null)
			return 0;
		int camRotation = 0;
		try
		{
			android.hardware.Camera.CameraInfo cameraInfo = getCameraInfo(inFront);
			int degrees = 0;
			// A rotation other than the four Surface constants leaves degrees at 0.
			switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			}

			// Front example: sensor orientation 270 and ROTATION_0 give 270, then (360 - 270) %
			// 360 = 90. Back example: orientation 90 and ROTATION_270 give (90 - 270 + 360) % 360
			// = 180.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camRotation = (cameraInfo.orientation + degrees) % 360;
				camRotation = (360 - camRotation) % 360;  // compensate the mirror
			} else {  // back-facing
				camRotation = (cameraInfo.orientation - degrees + 360) % 360;
			}

			Log.add(TAG,
					": setDisplayOrientation: " +
							"isFrontCam="+inFront+
							", cameraRotation="+camRotation+
							", degrees="+degrees+
							", sensorOrientation="+cameraInfo.orientation+
							", sensorFacing="+cameraInfo.facing+
							", activityRotation="+rotation);
			cam.setDisplayOrientation(camRotation);
		}
		catch (Throwable e)
		{
			Log.printStackTrace(e);
		}
		// For the front camera this undoes the mirror step, so a set value of 90 returns 270. If
		// the catch ran before camRotation was computed, the result is 0.
		if(inFront)
			return (360 - camRotation) % 360;
		return camRotation;
	}

}
