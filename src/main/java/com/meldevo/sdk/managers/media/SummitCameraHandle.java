/*
 * Implements the SDK camera handle on top of the SummitCamera library and keeps the camera closed
 * while the app is in the background. The constructor chooses the camera API, reinitialises the
 * library, attaches a frame receiver and state listener, and registers for lifecycle events. The
 * open and close calls and the background and foreground transitions share shouldBeOpened and
 * isEnabled under one lock. An open requested while disabled is only remembered, and enable
 * reopens the camera with the last chosen facing. Stream, facing, init and release calls pass
 * straight through to the library.
 */
package com.meldevo.sdk.managers.media;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.managers.lifecycle.LifecycleManager;
import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;
import com.meldevo.videolibrary.SummitCamera;
import com.meldevo.videolibrary.SummitCameraLib;
import com.meldevo.videolibrary.constants.CameraAPI;
import com.meldevo.videolibrary.constants.CameraState;
import com.meldevo.videolibrary.listener.CameraStateListener;
import com.meldevo.videolibrary.util.FrameSize;

import oblafen.lifecycle.LifecycleListener;
import oblafen.media.CameraHandle;
import oblafen.media.FrameReceiverHandle;
import oblafen.settings.PreferencesController;

public class SummitCameraHandle implements CameraHandle, LifecycleListener, CameraStateListener {
    private static final String TAG = "SummitCameraHandle";

    /**
     * True while the camera is wanted open: open sets it, close clears it, and disable replaces it
     * with whether the camera is OPENED right now.
     */
    private boolean shouldBeOpened;
    /**
     * False from a background transition until the next foreground one; while it is false, open
     * only records the request.
     */
    private boolean isEnabled;
    private final Object lock = new Object();

    private Context context;

    /**
     * The last requested facing, reused when enable reopens the camera.
     */
    private boolean isFrontCamera = true;

    public SummitCameraHandle(Context context, FrameReceiverHandle frameReceiverHandle) {
        this.isEnabled = true;
        this.context = context;
        Log.add(TAG, ": SummitCamera: init");

        SummitCameraLib.Params params = new SummitCameraLib.Params();

        boolean isForcingCamera2Api = PreferencesController.getBooleanPreference(context,
                "USER_PREF_VIDEO_FORCE_CAMERA_2_API",
                false);

        CameraAPI cameraAPI = CameraAPI.CAMERA_LEGACY;
        // Camera2 is used only when three things hold: the API level is above Lollipop,
        // DeviceType.isCamera2Buggy is false, and the preference forces it. Since the preference
        // defaults to false, the legacy API is used by default.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
                !DeviceType.isCamera2Buggy() &&
                isForcingCamera2Api) {
            cameraAPI = CameraAPI.CAMERA_2;
        }
        Log.add(TAG, ": <init>: isForcingCamera2Api=" + isForcingCamera2Api,
                ", cameraAPI=", cameraAPI);
        params.setCameraAPI(cameraAPI);
        params.setSpamFilterLevel(SummitCameraLib.SpamFilterLevel.NO_SPAM);
        params.addLogLevel(SummitCameraLib.LogLevel.LOG_NONE);

        // Calls deinit before init, so setup with these params starts from a torn-down library.
        SummitCameraLib.deinit();
        SummitCameraLib.init(params);

        // Initial setup with a fixed format value and rotation 0; initCamera can later redo this
        // with values chosen by the caller.
        SummitCamera.initCamera(context,
                35,
                0
        );
        SummitCamera.attachFrameReceiver(new SummitFrameReceiver(frameReceiverHandle));
        SummitCamera.setCameraStateListener(this);

        ((LifecycleManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(InternalSDKManagers.Manager.LIFECYCLE))
                .addLifecycleListener(this);
    }

    private void disable() {
        synchronized (lock) {
            Log.add(TAG, ": disable: app has gone to background. Closing camera.");
            isEnabled = false;

            // Overwrites any earlier request with the camera's real state, so enable reopens the
            // camera only if it was OPENED at this moment.
            shouldBeOpened = (SummitCamera.getCameraState() == CameraState.OPENED);
            if (shouldBeOpened) {
                Log.add(TAG, ": disable: Scheduling camera to re-open when app comes back to foreground.");
            }

            SummitCamera.close();
        }
    }

    private void enable() {
        synchronized (lock) {
            isEnabled = true;

            // Reopens with isFrontCamera as last set by open or setCameraFacing.
            if (shouldBeOpened) {
                Log.add(TAG, ": enable: App came to foreground and camera was scheduled to open. Opening camera.");
                SummitCamera.open(isFrontCamera);
            }
        }
    }

    /**
     * Wraps the handle in a new SummitFrameReceiver on each call; the constructor has already
     * attached one.
     */
    public void attachFrameReceiver(FrameReceiverHandle frameReceiver) {
        Log.add(TAG, ": attachFrameReceiver: frameReceiver=" + frameReceiver);

        SummitCamera.attachFrameReceiver(new SummitFrameReceiver(frameReceiver));
    }

    @Override
    public void close() {
        synchronized (lock) {
            Log.add(TAG, ": close");

            shouldBeOpened = false;
        }
        // Only the flag update is held under the lock; the library close runs after the lock is
        // released.
        SummitCamera.close();
    }

    @Override
    public boolean hasCameraFacingFront() {
        return SummitCamera.hasCameraFacingFront(context);
    }


    @Override
    public void initCamera(int format, int initialDeviceRotation) {
        Log.add(TAG, ": initCamera: format=" + format + " initialDeviceRotation=" + initialDeviceRotation);

        SummitCamera.initCamera(context, format, initialDeviceRotation);
    }

    @Override
    public void onApplicationStateChange(boolean isAppForeground) {
        Log.add(TAG, ": onApplicationStateChange: isAppForeground=" + isAppForeground);

        Activity currentActivity = ((LifecycleManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(InternalSDKManagers.Manager.LIFECYCLE))
                .getCurrentActivity();
        // Picture-in-picture is checked only on Android N and later, where that API exists. An
        // activity in PiP keeps the camera enabled even when the app is reported as in the
        // background.
        boolean isInPIPMode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                currentActivity != null &&
                currentActivity.isInPictureInPictureMode());

        // Any call other than a background transition without PiP, including every foreground one,
        // runs enable.
        if(!isAppForeground && !isInPIPMode) {
            disable();
        }
        else {
            enable();
        }
    }

    // Listener methods

    @Override
    public void onCameraClosed() {

    }

    /**
     * This and the other camera-state and activity callbacks take no action; camera state here
     * changes only through open, close and onApplicationStateChange.
     */
    @Override
    public void onCameraDisconected() {

    }

    @Override
    public void onCameraOpened(FrameSize[] availableFrameSizes) {

    }

    @Override
    public void onCameraReleased() {

    }

    @Override
    public void onNewCurrentActivity(Activity activity) {

    }

    @Override
    public void open(boolean isFrontCamera) {
        synchronized (lock) {
            Log.add(TAG, ": open: isFrontCamera=" + isFrontCamera);

            shouldBeOpened = true;
            this.isFrontCamera = isFrontCamera;
            // While in the background the request is only stored, and enable later opens the
            // camera with this facing.
            if (isEnabled) {
                SummitCamera.open(isFrontCamera);
            }
            else {
                Log.add(TAG, ": open: app is in background. Scheduling camera to open when app comes to foreground.");
            }
        }
    }

    @Override
    public void release() {
        Log.add(TAG, ": release");

        SummitCamera.release();
    }

    @Override
    public void setCameraFacing(boolean isFrontCamera) {
        Log.add(TAG, ": setCameraFacing: isFrontCamera=" + isFrontCamera);

        // Stored even while the camera is closed, so a later reopen from enable uses this facing.
        this.isFrontCamera = isFrontCamera;

        SummitCamera.setCameraFacing(isFrontCamera);
    }

    @Override
    public void startStream(int width, int height) {
        Log.add(TAG, ": startStream: width=" + width +
                " height=" + height);

        SummitCamera.startStream(width, height);
    }

    @Override
    public void stopStream() {
        Log.add(TAG, ": stopStream");

        SummitCamera.stopStream();
    }
}
