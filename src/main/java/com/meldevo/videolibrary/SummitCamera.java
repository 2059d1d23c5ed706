package com.meldevo.videolibrary;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.meldevo.videolibrary.constants.CameraAPI;
import com.meldevo.videolibrary.constants.CameraState;
import com.meldevo.videolibrary.constants.CameraStreamState;
import com.meldevo.videolibrary.listener.CameraFeatureStateListener;
import com.meldevo.videolibrary.listener.CameraProducerListener;
import com.meldevo.videolibrary.listener.CameraStateListener;
import com.meldevo.videolibrary.listener.CameraStreamListener;
import com.meldevo.videolibrary.listener.StreamSizeCallback;
import com.meldevo.videolibrary.util.Callback;
import com.meldevo.videolibrary.util.FrameSize;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Summit camera class. This class manages the camera threads.
 *
 */
@SuppressWarnings("unused")
public class SummitCamera {

    private static final String TAG = "SummitCamera";

    /**
     * Runs the availability check off the main thread and delivers the result through
     * onPostExecute on the main thread.
     */
    static class GetCameraAvailabilityTask extends AsyncTask<Void, Void, Boolean> {

        private Handler handler;
        private Callback<Boolean> callback;
        private boolean isAvailable;
        private int  sdkInt;
        private boolean isFrontCam;
        private CameraManager cameraManager;

        public GetCameraAvailabilityTask(Context context, int sdkInt, boolean isFrontCam,
                                         Callback<Boolean> callback) {
            this.isAvailable = true;
            // Created in the constructor so the handler binds to the calling thread's looper,
            // which then receives the availability callbacks.
            this.handler = new Handler();
            this.sdkInt = sdkInt;
            this.callback = callback;
            this.isFrontCam = isFrontCam;
            this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Below API 23 the availability callback cannot be used, so the legacy path probes by
            // actually opening the camera.
            if (sdkInt >= Build.VERSION_CODES.M) {
                if (cameraManager != null) {
                    try {
                        String cameraId = Camera2Thread.getCameraId(cameraManager, isFrontCam);
                        if (cameraId == null) {
                            return false;
                        } else {
                            // The semaphore starts with no permits, so the wait below only ends
                            // early when a callback for the requested camera id releases it.
                            final Semaphore lock = new Semaphore(0);
                            CameraManager.AvailabilityCallback availabilityCallback =
                                    new CameraManager.AvailabilityCallback() {
                                        @Override
                                        public void onCameraAvailable(@NonNull String id) {
                                            if (id.equals(cameraId)) {
                                                isAvailable = true;
                                                lock.release();
                                            }
                                        }

                                        @Override
                                        public void onCameraUnavailable(@NonNull String id) {
                                            if (id.equals(cameraId)) {
                                                isAvailable = false;
                                                lock.release();
                                            }
                                        }
                                    };

                            // wait briefly for the availability callback of the requested camera
                            cameraManager.registerAvailabilityCallback(availabilityCallback, handler);
                            // The framework reports the current state of every camera right after
                            // registration, so 200 ms is normally enough; on timeout the result
                            // stays at the initial true.
                            lock.tryAcquire(200, TimeUnit.MILLISECONDS);
                            cameraManager.unregisterAvailabilityCallback(availabilityCallback);
                            // Only one callback is awaited; if both arrive before unregistering,
                            // the field holds whichever ran last.
                            return isAvailable;
                        }
                    } catch (CameraAccessException | InterruptedException e) {
                        Log.Companion.e(TAG, "canOpenCamera:", e);
                        return false;
                    }
                }
                return false;
            } else {
                @SuppressWarnings("deprecation")
                int id = CameraLegacyThread.getCameraId(isFrontCam);
                Camera camera;
                // Camera.open throws a RuntimeException when the camera is in use or missing,
                // which is treated as unavailable.
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    return false;
                }
                // The probe must release the camera at once or it would stay locked against the
                // real open.
                if (camera != null)
                    camera.release();
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean cameraAvailable) {
            callback.onResult(cameraAvailable);
        }
    }

    /**
     * Static, so it outlives the instance; release() resets it so a later handle is not blocked
     * from switching.
     */
    private static boolean isSwitchingCamera;

    private CameraState cameraState = CameraState.INITIALIZED;
    private CameraStreamState cameraStreamState = CameraStreamState.IDLE;

    private CameraStreamListener cameraStreamListener;
    private Handler cameraStreamEventHandler;
    private CameraStateListener cameraStateListener;
    private Handler cameraStateEventHandler;
    private CameraFeatureStateListener cameraFeatureStateListener;
    private Handler camearFeatureEventHandler;

    /**
     * Translates producer events into the public camera and stream states; every event is ignored
     * once release() has set the state to RELEASED.
     */
    private CameraProducerListener internalStreamListener = new CameraProducerListener() {
        @Override
        public void onProducerClosed() {
            Log.Companion.d(TAG, "onProducerClosed");
            if(cameraState != CameraState.RELEASED) {
                // A stream that was running when the camera closed becomes pending again, so it
                // restarts on the next open with the same size.
                if (cameraStreamState == CameraStreamState.STREAMING
                        && pendingStreamWidth != 0 && pendingStreamHeight != 0) {
                    cameraStreamState = CameraStreamState.PENDING;
                    notifyCameraStreamChanged(() ->
                            SummitCamera.getInstance().cameraStreamListener
                                    .onCameraStreamPending(pendingStreamWidth, pendingStreamHeight));
                }
                cameraState = CameraState.INITIALIZED;
                notifyCameraStateChanged(() -> SummitCamera.getInstance().cameraStateListener
                                .onCameraClosed());
            }

        }

        @Override
        public void onProducerDisconnected() {
            Log.Companion.d(TAG, "onProducerDisconnected");
            if(cameraState != CameraState.RELEASED) {
                // Unlike a close, a disconnect drops the stream to IDLE instead of keeping it
                // pending.
                if (cameraStreamState == CameraStreamState.STREAMING
                        && pendingStreamWidth != 0
                        && pendingStreamHeight != 0) {
                    cameraStreamState = CameraStreamState.IDLE;
                }
                cameraState = CameraState.INITIALIZED;
                if (SummitCamera.getInstance().cameraStateListener != null) {
                    if (SummitCamera.getInstance().cameraStateEventHandler != null) {
                        SummitCamera.getInstance().cameraStateEventHandler.post(() -> {
                            if (SummitCamera.getInstance().cameraStateListener != null) {
                                SummitCamera.getInstance().cameraStateListener
                                        .onCameraDisconected();
                            }
                        });
                    } else {
                        SummitCamera.getInstance().cameraStateListener.onCameraDisconected();
                    }
                }
            }
        }

        @Override
        public void onProducerOpened(FrameSize[] supportedSizes) {
            Log.Companion.d(TAG, "onProducerOpened: supportedSizes=" + Arrays.toString(supportedSizes) + " " +
                    "listener=" + cameraStateListener);
            if(cameraState != CameraState.RELEASED) {
                cameraState = CameraState.OPENED;
                notifyCameraStateChanged(() ->
                        SummitCamera.getInstance().cameraStateListener
                                .onCameraOpened(supportedSizes));
                // A pending start is replayed with the size and callback saved by startStream, and
                // the switch flag is cleared later in onProducerStarted.
                if (cameraStreamState == CameraStreamState.PENDING) {
                    Log.Companion.d(TAG, "onProducerOpened: has pending start. Starting.");
                    streamHandle.start(new FrameSize(pendingStreamWidth, pendingStreamHeight),
                            pendingStreamSizeCallback, pendingStreamSizeCallbackHandler);
                } else if (cameraStreamState != CameraStreamState.STREAMING
                        && isSwitchingCamera) {
                    isSwitchingCamera = false;
                    notifyCameraSwitchFeatureState(true);
                }
            }
        }

        @Override
        public void onProducerStarted(FrameSize frameSize) {
            Log.Companion.d(TAG, "onProducerStarted: frameSize=" + frameSize.getWidth() + "x" +
                    frameSize.getHeight());
            if(cameraState != CameraState.RELEASED) {
                cameraStreamState = CameraStreamState.STREAMING;
                notifyCameraStreamChanged(() -> SummitCamera.getInstance().cameraStreamListener
                        .onCameraStreamStarted(frameSize.getWidth(), frameSize.getHeight()));
                // A switch made while streaming finishes only once frames flow again.
                if (isSwitchingCamera) {
                    isSwitchingCamera = false;
                    notifyCameraSwitchFeatureState(true);
                }
            }
        }

        @Override
        public void onProducerStopped() {
            Log.Companion.d(TAG, "onProducerStopped");
            if(cameraState != CameraState.RELEASED) {
                cameraStreamState = CameraStreamState.IDLE;
                notifyCameraStreamChanged(() -> SummitCamera.getInstance().cameraStreamListener
                        .onCameraStreamStopped());
            }
        }
    };

    /**
     * A pending size of 0x0 means no stream was requested; close and disconnect only treat a
     * running stream as pending when both are non-zero.
     */
    private int pendingStreamWidth, pendingStreamHeight;
    private CameraProducer streamHandle;
    private StreamSizeCallback pendingStreamSizeCallback;
    private Handler pendingStreamSizeCallbackHandler;

    private static SummitCamera instance = null;

    /**
     * Gets the camera instance.
     *
     * @return The camera instance.
     * @throws IllegalStateException if SummitCameraLib.init() is not called first or SummitCameraLib.deinit() is called.
     */
    private static SummitCamera getInstance() {
        if (!SummitCameraLib.isInitialized()) {
            throw new IllegalStateException("SummitCameraLib is not initilized. " +
                    "SummitCameraLib.init() must be called first.");
        }

        if (instance == null)
            instance = new SummitCamera();
        return instance;
    }

    /**
     * Attaches the frame receiver to the stream handle.
     *
     * @param receiver The new camera frame receiver.
     */
    public static void attachFrameReceiver(FrameReceiver receiver) {
        checkInitStreamHandle();
        android.util.Log.d(TAG, "attachFrameReceiver: pid=" + android.os.Process.myPid() + " receiver=" + receiver);
        Log.Companion.i(TAG, "attachFrameReceiver: receiver=" + receiver);
        getInstance().streamHandle.attachFrameReceiver(receiver);
    }

    /**
     * Gets the camera availability asynchronously.
     *
     * @param isFrontCam The facing state of the camera to check
     * @param callback Receives <b>true</b> if the camera can be opened, <b>false</b> otherwise.
     */
    public static void canOpenCamera(Context context, boolean isFrontCam,
                                     Callback<Boolean> callback) {
        new GetCameraAvailabilityTask(context, Build.VERSION.SDK_INT, isFrontCam, callback)
                .execute();
    }

    /**
     * Checks if the handler instance is initialized.
     * @throws IllegalStateException if the handler is not initialized
     */
    private static void checkInitStreamHandle() {
        if (getInstance().streamHandle == null) {
            throw new IllegalStateException("SummitCamera.initCamera() should called first.");
        }
    }

    /**
     * Closes the camera modules.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void close() {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "close");
        getInstance().streamHandle.close();
    }

    /**
     * Gets the camera state.
     *
     * <p><b>Note: This does not reflect the current stream state.</b></p>
     *
     * @return The current CameraState
     */
    public static CameraState getCameraState() {
        Log.Companion.i(TAG, "getCameraState");
        return getInstance().cameraState;
    }

    /**
     * Gets the frame format.
     *
     * @return The current frame format.
     * @throws IllegalStateException if the {@link CameraProducer} was not initialized.
     */
    public static int getFrameFormat() {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "getFrameFormat");
        return getInstance().streamHandle.getFrameFormat();
    }

    /**
     * Gets the stream state.
     *
     * <p><b>Note: This does not reflect the current camera state.</b></p>
     *
     * @return The current CameraStreamState.
     */
    public static CameraStreamState getStreamState() {
        Log.Companion.i(TAG, "getStreamState");
        return getInstance().cameraStreamState;
    }

    /**
     * Returns true on the first camera whose facing matches; a camera access error or an API that
     * is neither Camera 2 nor legacy gives false.
     */
    private static boolean hasCameraFacing(Context context, boolean isFacingFront) {
        if (SummitCameraLib.getCameraAPI() == CameraAPI.CAMERA_2) {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIdList = manager.getCameraIdList();
                for (String cameraId : cameraIdList) {
                    CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
                    int lensFacing = chars.get(CameraCharacteristics.LENS_FACING);
                    if (isFacingFront == (lensFacing == CameraMetadata.LENS_FACING_FRONT)) {
                        return true;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else if (SummitCameraLib.getCameraAPI() == CameraAPI.CAMERA_LEGACY) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (isFacingFront == (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the camera facing back exists on the device.
     * @param context The context of the calling application.
     * @return true if there is a camera facing back on the device,
     * false otherwise.
     */
    public static boolean hasCameraFacingBack(Context context) {
        Log.Companion.i(TAG, "hasCameraFacingBack");
        return hasCameraFacing(context, false);
    }

    /**
     * Checks if the camera facing front exists on the device.
     * @param context The context of the calling application.
     * @return true if there is a camera facing front on the device,
     * false otherwise.
     */
    public static boolean hasCameraFacingFront(Context context) {
        Log.Companion.i(TAG, "hasCameraFacingFront");
        return hasCameraFacing(context, true);
    }

    /**
     * Initializes the camera stream handle. A new handle is created if none exists, if it was
     * released, or if the context or frame format differ.
     *
     * @param context The context of the calling application.
     * @param frameFormat The frame format to use.
     * @param deviceOrientation The device orientation.
     */
    public static void initCamera(Context context, int frameFormat, int deviceOrientation) {
        Log.Companion.i(TAG, "initCamera");
        if(getInstance().streamHandle == null
                || !getInstance().streamHandle.getContext().equals(context)
                || getInstance().streamHandle.getFrameFormat() != frameFormat
                || getInstance().streamHandle.isReleased()) {
            // The old handle is released before it is replaced so it does not keep the camera
            // open.
            if(getInstance().streamHandle != null && !getInstance().streamHandle.isReleased())
                getInstance().streamHandle.release();

            getInstance().streamHandle = new CameraProducer(context, frameFormat, deviceOrientation);
            getInstance().cameraStreamState = CameraStreamState.IDLE;
            getInstance().cameraState = CameraState.INITIALIZED;
            // The listener is attached last, after the states are reset, so its events update the
            // fresh state.
            getInstance().streamHandle.setListener(getInstance().internalStreamListener);
        }

    }

    /**
     * Checks if the stream handle is not null and has been initialized.
     *
     * @return true if the stream handle is initialized; false otherwise.
     */
    public static boolean isStreamHandleInitialized() {
        Log.Companion.i(TAG, "isStreamHandleInitialized");
        return getInstance().streamHandle != null;
    }

    /**
     * Check if the stream handle is not null and has been released.
     *
     * @return true if the stream handle is null or is released; false otherwise.
     */
    public static boolean isStreamHandleReleased() {
        Log.Companion.i(TAG, "isStreamHandleReleased");
        return getInstance().streamHandle == null || getInstance().streamHandle.isReleased();
    }

    /**
     * With a handler, the listener is checked again when the post runs, since it may be cleared in
     * between.
     */
    private static void notifyCameraStateChanged(Runnable notifRunnable) {
        if (getInstance().cameraStateEventHandler != null) {
            getInstance().cameraStateEventHandler.post(() -> {
                if (getInstance().cameraStateListener != null) {
                    notifRunnable.run();
                }
            });
        } else if (getInstance().cameraStateListener != null) {
            notifRunnable.run();
        }
    }

    /**
     * Same delivery rule as camera state events, using the stream listener and its handler.
     */
    private static void notifyCameraStreamChanged(Runnable notifRunnable) {
        if (getInstance().cameraStreamEventHandler != null) {
            getInstance().cameraStreamEventHandler.post(() -> {
                if (getInstance().cameraStreamListener != null) {
                    notifRunnable.run();
                }
            });
        } else if (getInstance().cameraStreamListener != null) {
            notifRunnable.run();
        }
    }

    /**
     * Without a listener the event is dropped; a switch that finishes with no listener never
     * reports true.
     */
    private static void notifyCameraSwitchFeatureState(boolean isSwitchingCameraAvailable) {
        if (getInstance().cameraFeatureStateListener != null) {
            Log.Companion.d(TAG, "notifyCameraSwitchFeatureState: isSwitchingCameraAvailable="
                    + isSwitchingCameraAvailable + ", " +
                    "listener=" + getInstance().cameraFeatureStateListener);
            if (getInstance().camearFeatureEventHandler != null) {
                getInstance().camearFeatureEventHandler.post(() -> {
                    if (getInstance().cameraFeatureStateListener != null) {
                        getInstance().cameraFeatureStateListener
                                .onCameraSwitchAvailabilityChanged(isSwitchingCameraAvailable);
                    }
                });
            } else {
                getInstance().cameraFeatureStateListener
                        .onCameraSwitchAvailabilityChanged(isSwitchingCameraAvailable);
            }
        }
    }

    /**
     * Opens the camera with the given facing.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void open(boolean isFacingFront) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "open: isFacingFront=" + isFacingFront);
        getInstance().streamHandle.open(isFacingFront);
    }

    /**
     * Releases the stream handle resources.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void release() {
        // State is set to RELEASED before the handle is released, so producer callbacks fired
        // during release are ignored.
        checkInitStreamHandle();
        Log.Companion.i(TAG, "release");
        getInstance().cameraState = CameraState.RELEASED;
        getInstance().cameraStreamState = CameraStreamState.IDLE;
        getInstance().pendingStreamWidth = getInstance().pendingStreamHeight = 0;
        getInstance().streamHandle.release();
        // Clearing the handle makes every later call except initCamera throw until initCamera is
        // called again.
        getInstance().streamHandle = null;
        notifyCameraStateChanged(() -> getInstance().cameraStateListener
                .onCameraReleased());
        // Reset last so a switch cut short by release does not block the next handle.
        isSwitchingCamera = false;
    }

    /**
     * Sets the camera to open according to the given facing mode.
     *
     * @param isFacingFront The camera facing to open.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraFacing(boolean isFacingFront) {
        // Switching is refused while a previous switch is running; the feature listener is told
        // false first and true once the producer opens or starts.
        checkInitStreamHandle();
        Log.Companion.i(TAG, "setCameraFacing: isFacingFront=" + isFacingFront + " camerastate=" +
                getInstance().cameraState);
        if (!isSwitchingCamera && isFacingFront != getInstance().streamHandle.isFacingFront()) {
            notifyCameraSwitchFeatureState(false);
            // If the producer refuses the switch, the flag stays false and no later true is sent
            // for it.
            isSwitchingCamera = getInstance()
                    .streamHandle
                    .setCameraFacing(isFacingFront);
        } else if (isSwitchingCamera) {
            Log.Companion.d(TAG, "setCameraFacing: camera is already switching. Operation ignored.");
        } else if (isFacingFront == getInstance().streamHandle.isFacingFront()) {
            Log.Companion.d(TAG, "setCameraFacing: camera is already set to " +
                    (isFacingFront?"FRONT":"BACK"));
        }
    }

    /**
     * Sets the camera feature state listener.
     *
     * @param listener The new listener.
     * @see #setCameraFeatureStateListener(CameraFeatureStateListener, Handler)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraFeatureStateListener(CameraFeatureStateListener listener) {
        setCameraFeatureStateListener(listener, null);
    }

    /**
     * Sets the camera feature state listener.
     *
     * @param listener The new listener.
     * @param listenerHandler The event handler for the listener.
     *                        If null, the listener is called directly.
     * @see #setCameraFeatureStateListener(CameraFeatureStateListener)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraFeatureStateListener(CameraFeatureStateListener listener,
                                                     Handler listenerHandler) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "setCameraFeatureStateListener: listener=" + listener);
        getInstance().cameraFeatureStateListener = listener;
        getInstance().camearFeatureEventHandler = listenerHandler;
    }

    /**
     * Sets the camera state listener.
     *
     * @param listener The new listener.
     * @see #setCameraStateListener(CameraStateListener, Handler)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraStateListener(CameraStateListener listener) {
        setCameraStateListener(listener, null);
    }

    /**
     * Sets the camera state listener.
     *
     * @param listener The new listener.
     * @param listenerHandler The event handler for the listener.
     *                        If null, the listener is called directly.
     * @see #setCameraStateListener(CameraStateListener)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraStateListener(CameraStateListener listener,
                                              Handler listenerHandler) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "setCameraStateListener: listener=" + listener);
        getInstance().cameraStateListener = listener;
        getInstance().cameraStateEventHandler = listenerHandler;
    }

    /**
     * Sets the camera stream listener.
     *
     * @param listener The new listener.
     * @see #setCameraStreamListener(CameraStreamListener, Handler)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraStreamListener(CameraStreamListener listener) {
        setCameraStreamListener(listener, null);
    }

    /**
     * Sets the camera stream listener.
     *
     * @param listener The new listener.
     * @param listenerHandler The event handler to use for the listener.
     *                        If null, the listener is called directly.
     * @see #setCameraStreamListener(CameraStreamListener)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setCameraStreamListener(CameraStreamListener listener,
                                               Handler listenerHandler) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "setCameraStreamListener: listener=" + listener);
        getInstance().cameraStreamListener = listener;
        getInstance().cameraStreamEventHandler = listenerHandler;
    }

    /**
     * Sets the device orientation.
     *
     * @param deviceRotation The current device rotation.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setDeviceRotation(int deviceRotation) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "setDeviceRotation: deviceRotation=" + deviceRotation);
        getInstance().streamHandle.setDeviceRotation(deviceRotation);
    }

    /**
     * Sets the frame format of the stream handle.
     *
     * @param frameFormat The frame format.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void setFrameFormat(int frameFormat) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "setFrameFormat: format=" + frameFormat);
        getInstance().streamHandle.setFrameFormat(frameFormat);
    }

    /**
     * Streams the given camera size.
     *
     * <p>If the camera is opened, the stream is started now; otherwise, the request is kept
     * pending until the camera is opened.
     *
     * @param width The stream width.
     * @param height The stream height.
     * @see #startStream(int, int, StreamSizeCallback, Handler)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void startStream(int width, int height) {
        startStream(width, height, null, null);
    }

    /**
     * Streams the given camera size.
     *
     * <p>If the camera is opened, the stream is started now; otherwise, the request is kept
     * pending until the camera is opened.
     *
     * @param width The stream width.
     * @param height The stream height.
     * @param availableSizeCallback The stream size callback passed to the stream handle.
     * @param callbackHandler The event handler to use for the callback.
     * @see #startStream(int, int)
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void startStream(int width, int height, StreamSizeCallback availableSizeCallback,
                                   Handler callbackHandler) {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "startStream: width=" + width + " height=" + height);
        // Compared before overwriting so a repeated request with the same size in PENDING does not
        // fire a duplicate pending event.
        boolean isPendingUpdated = getInstance().pendingStreamWidth != width ||
                getInstance().pendingStreamHeight != height;
        getInstance().pendingStreamWidth = width;
        getInstance().pendingStreamHeight = height;
        // When open, the request starts now, but the size is still saved so a later close can make
        // it pending.
        if (getInstance().cameraState == CameraState.OPENED) {
            Log.Companion.d(TAG, "startStream: camera is opened. Starting stream now.");
            getInstance().streamHandle.start(
                    new FrameSize(width, height),
                    availableSizeCallback, callbackHandler);
        } else {
            Log.Companion.d(TAG, "startStream: camera is not opened. Posting pending stream.");
            boolean notifyCameraStreamPending =
                    getInstance().cameraStreamState != CameraStreamState.PENDING
                            || isPendingUpdated;
            getInstance().cameraStreamState = CameraStreamState.PENDING;
            getInstance().pendingStreamSizeCallback = availableSizeCallback;
            getInstance().pendingStreamSizeCallbackHandler = callbackHandler;
            if (notifyCameraStreamPending) {
                notifyCameraStreamChanged(() -> getInstance().cameraStreamListener
                            .onCameraStreamPending(width, height));
            }
        }
    }

    /**
     * Stops the camera stream and resets the pending stream request.
     * @throws IllegalStateException if {@link SummitCamera#initCamera(Context, int, int)} was not called first.
     */
    public static void stopStream() {
        checkInitStreamHandle();
        Log.Companion.i(TAG, "stopStream");
        // Clearing the pending size keeps a later close or reopen from restarting the stream.
        getInstance().pendingStreamWidth = getInstance().pendingStreamHeight = 0;
        getInstance().pendingStreamSizeCallback = null;
        getInstance().pendingStreamSizeCallbackHandler = null;
        getInstance().cameraStreamState = CameraStreamState.IDLE;
        getInstance().streamHandle.stop();
    }
}
