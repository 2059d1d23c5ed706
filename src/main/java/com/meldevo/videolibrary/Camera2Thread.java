/*
 * Drives one camera through the Camera2 API: it opens a front- or back-facing device, builds a
 * preview capture session on a supplied Surface, and starts and stops a repeating preview request.
 * A single-permit semaphore puts these steps in order. Each asynchronous Camera2 call keeps the
 * permit until its callback, on a separate callback HandlerThread, hands it back, so the next step
 * blocks until the previous one finishes. For example, internalOpenCamera calls openCamera and
 * then createCaptureSessionIfAble, whose acquire waits for onOpened; session creation then holds
 * the permit until onConfigured, which setRepeatingRequestIfAble waits for. The repeating request
 * starts only when a camera, a surface, a configured session, a built request and the started flag
 * are all present, so setSurface and internalStartCamera may come in either order.
 */
package com.meldevo.videolibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.meldevo.videolibrary.listener.CameraProducerListener;
import com.meldevo.videolibrary.util.FrameSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

@RequiresApi(api = 21)
class Camera2Thread extends CameraThread {
    private static final String TAG = "Camera2Thread";
    /**
     * Device callbacks, run on mCallbackHandler; each clears isOpening and hands back the permit
     * kept by internalOpenCamera or internalReleaseCamera, which unblocks the next waiting step.
     */
    CameraDevice.StateCallback mCameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.Companion.d(TAG, "onOpened: camera=" + camera);
            Camera2Thread.this.mCamera  = camera;
            isOpening = false;

            // Listeners get the sizes read in internalOpenCamera before openCamera was called.
            for (CameraProducerListener listener : mListeners) {
                listener.onProducerOpened(mPreviewSizes);
            }

            // Handing the permit back lets createCaptureSessionIfAble, already waiting in acquire,
            // go on with the now non-null mCamera.
            Camera2Thread.this.release("internalOpenCamera");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int errorCode) {
            Log.Companion.d(TAG, "onError: camera=" + camera + " errorCode=" + errorCode);
            Camera2Thread.this.mCamera = null;
            isOpening = false;
            Camera2Thread.this.mCaptureSession = null;
            mCaptureRequest = null;
            Camera2Thread.this.release("internalOpenCamera error");
            // Reported on the callback thread after the permit is given back, so a waiting operation
            // is not left blocked.
            Log.Companion.w(TAG, "onError: There was an error opening the camera");
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.Companion.d(TAG, "onDisconnected: camera=" + camera);
            Camera2Thread.this.mCamera = null;
            isOpening = false;
            // The session and request belonged to the lost device, so they are dropped with it and
            // a later open must build new ones.
            Camera2Thread.this.mCaptureSession = null;
            mCaptureRequest = null;

            for (CameraProducerListener listener : mListeners) {
                listener.onProducerDisconnected();
            }
            Camera2Thread.this.release("internalOpenCamera (disconnected");
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            Log.Companion.d(TAG, "onClosed: camera=" + camera);
            Camera2Thread.this.mCamera = null;
            isOpening = false;
            Camera2Thread.this.mCaptureSession = null;
            mCaptureRequest = null;

            for (CameraProducerListener listener : mListeners) {
                listener.onProducerClosed();
            }
            // This is the permit internalReleaseCamera kept while close() ran, so a reopen waiting
            // in acquire goes ahead only once the device is fully closed.
            Camera2Thread.this.release("internalReleaseCamera");

        }
    };

    private Context mContext;
    private CameraCaptureSession mCaptureSession;
    /**
     * Session callbacks; on either path the permit held since createCaptureSessionIfAble is handed
     * back so setRepeatingRequestIfAble can check the outcome.
     */
    CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.Companion.d(TAG, "onConfigured: ");
            // The camera may have closed or been lost while the session was configuring; then no
            // request is built and the permit is still returned below.
            if (mCamera != null) {
                mCaptureSession = session;
                CaptureRequest.Builder builder = null;
                try {
                    // A preview-template request aimed at the single surface the session was
                    // created with.
                    builder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (builder != null) {
                    builder.addTarget(mSurface);
                    mCaptureRequest = builder.build();

                } else {
                    throw new RuntimeException("Could not get request builder");
                }
            } else {
                Log.Companion.d(TAG, " onConfigured: camera is null. Can't create capture request");
            }
            Camera2Thread.this.release("createCaptureSession");
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.Companion.d(TAG, "onConfigureFailed: ");
            Camera2Thread.this.mCaptureSession = null;
            mCaptureRequest = null;
            Camera2Thread.this.release("createCaptureSession");

            Log.Companion.w(TAG, "onConfigureFailed: There was an error creating the capture session.");

        }

    };
    /**
     * Set while openCamera is in flight so that a second internalOpenCamera does not start another
     * open before a device callback clears it.
     */
    private boolean isOpening;
    /**
     * Set by internalStartCamera and cleared by stop and release; setRepeatingRequestIfAble does
     * nothing while it is false.
     */
    private boolean isStarted;

    /**
     * Camera callbacks are delivered on this separate thread so they can hand back the permit
     * while the calling thread is blocked in acquire.
     */
    private HandlerThread mCallbackThread;

    private Handler mCallbackHandler;
    private CaptureRequest mCaptureRequest;
    private Semaphore mCameraLock;
    private CameraDevice mCamera;
    private List<CameraProducerListener> mListeners;
    private int mCameraRotation;
    private FrameSize[] mPreviewSizes;
    private boolean isFacingFront;
    private Surface mSurface;
    /**
     * Lets the capture callback react only to the first started frame, or the first failure, of
     * each repeating request.
     */
    private boolean mIsFirstCaptureStarted = false;

    /**
     * The callback thread is started at once so its Looper exists before any camera call is given
     * mCallbackHandler.
     */
    public Camera2Thread(Context context, int frameFormat, int initialDeviceOrientation) {
        super(frameFormat, initialDeviceOrientation);
        Log.Companion.d(TAG, "Camera2Thread: context=" + context + " format=" + frameFormat + " initialDeviceOrientation=" + initialDeviceOrientation);
        setName("Camera 2 Thread");
        mContext = context;
        mCameraLock = new Semaphore(1);
        mCallbackThread = new HandlerThread("Camera callback thread");
        mCallbackThread.start();
        mCallbackHandler = new Handler(mCallbackThread.getLooper());
        mListeners = new ArrayList<>();
    }

    /**
     * Blocks until the single permit is free; if interrupted, the stack trace is printed and the
     * method returns without the permit.
     */
    private void acquire(String who) {
        Log.Companion.d(TAG, "acquire: " + who);
        try {
            mCameraLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * When both camera and surface exist, the permit is kept across the asynchronous
     * createCaptureSession and released by the session callback; otherwise it is released at once.
     * setRepeatingRequestIfAble then blocks in acquire until that callback has run.
     */
    private void createCaptureSessionIfAble() {
        Log.Companion.d(TAG, "createCaptureSessionIfAble");
        acquire("createCaptureSession");
        if (mCamera != null && mSurface != null) {
            List<Surface> targets = new ArrayList<>();
            targets.add(mSurface);
            try {
                mCamera.createCaptureSession(targets, mCaptureSessionStateCallback, mCallbackHandler);
            } catch (CameraAccessException e) {
                Log.Companion.e(TAG, "createCaptureSessionIfAble", e);
                Camera2Thread.this.release("createCaptureSession");
            }

            setRepeatingRequestIfAble();
        } else {
            Log.Companion.dw(TAG, "createCaptureSessionIfAble: Cannot create capture session. mCamera=" + mCamera + " mSurface=" + mSurface + ". Releasing.");
            Camera2Thread.this.release("createCaptureSession");

        }
    }

    /**
     * Returns the first id whose lens matches and skips ids with no LENS_FACING value. With
     * frontFacing false, any non-front lens matches, so a back or external camera can be chosen.
     * Returns null if none matches.
     */
    public static String getCameraId(CameraManager manager, boolean frontFacing) throws CameraAccessException {
        for (String cameraId : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && ((lensFacing == CameraCharacteristics.LENS_FACING_FRONT) == frontFacing)) {
                return cameraId;
            }
        }
        return null;
    }

    /**
     * Sizes are stored landscape, longer side first: a 720x1280 output becomes 1280x720, 1920x1080
     * stays as it is, and a square size is swapped onto itself.
     */
    private FrameSize[] getSupportedFrameSizes(CameraCharacteristics characteristics) {
        Log.Companion.d(TAG, "getSupportedFrameSizes: characteristics=" + characteristics);
        FrameSize[] result;
        StreamConfigurationMap configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSizes = configMap.getOutputSizes(SurfaceTexture.class);
        result = new FrameSize[outputSizes.length];
        for (int i = 0; i < outputSizes.length; i++) {
            if (outputSizes[i].getWidth() > outputSizes[i].getHeight()) {
                result[i] = new FrameSize(outputSizes[i].getWidth(), outputSizes[i].getHeight());
            } else {
                result[i] = new FrameSize(outputSizes[i].getHeight(), outputSizes[i].getWidth());
            }

        }
        Log.Companion.d(TAG, "getSupportedFrameSizes: results=" + Arrays.toString(result));
        return result;
    }

    /**
     * Back cameras get 180 degrees added: a sensor orientation of 90 gives 270, and 270 gives
     * (270+180)%360 = 90. Front cameras return the sensor value unchanged.
     */
    @Override
    protected int getCameraRotation() {
        Log.Companion.d(TAG, "getCameraRotation: ");
        if (!isFacingFront()) {
            return (mCameraRotation + 180) % 360;
        }
        return mCameraRotation;
    }

    @Override
    public FrameSize[] getSupportedSizes() {
        return mPreviewSizes;
    }

    @Override
    public float[] getSupportedZoomValues() {
        Log.Companion.d(TAG, "getSupportedZoomValues: not implemented yet");
        return new float[0];
    }

    @Override
    protected void internalAddListener(CameraProducerListener listener) {
        Log.Companion.d(TAG, ": internalAddListener: listener=" + listener);
        mListeners.add(listener);
    }

    /**
     * Three cases. If nothing is open or opening, a new open starts. If a camera facing the other
     * way is open, it is closed and the method recurses. If the same facing is requested, it only
     * releases the permit and returns the cached sizes.
     */
    @SuppressLint("MissingPermission")
    @Override
    public FrameSize[] internalOpenCamera(boolean isFacingFront) {
        Log.Companion.d(TAG, "internalOpenCamera: isFacingFront=" + isFacingFront);
        acquire("internalOpenCamera");

        boolean isOpened = mCamera != null;
        boolean isOpeningSameCam = (isFacingFront == this.isFacingFront);
        Log.Companion.d(TAG, "internalOpenCamera: isOpening=" + isOpening + " isOpened=" + isOpened + " isOpeningSameCam=" + isOpeningSameCam);
        if (!isOpened && !isOpening) {
            isOpening = true;
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

            try {
                String cameraId = getCameraId(manager, isFacingFront);
                // A null id from getCameraId (no matching lens) means nothing can be opened.
                if (cameraId == null) {
                    Log.Companion.w(TAG, "internalOpenCamera: no camera found for isFacingFront=" + isFacingFront);
                    isOpening = false;
                    release("internalOpenCamera");
                    return mPreviewSizes;
                }
                // Sizes and sensor rotation are read before openCamera so that onOpened can pass
                // them to listeners; updateRotationCorrection runs only after mCameraRotation is
                // set.
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                mPreviewSizes = getSupportedFrameSizes(characteristics);
                mCameraRotation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                updateRotationCorrection();
                this.isFacingFront = isFacingFront;
                Log.Companion.d(TAG, " internalOpenCamera: opening camera with id " + cameraId);
                Log.Companion.d(TAG, " internalOpenCamera: camera sensor rotation: " + mCameraRotation );
                Log.Companion.d(TAG, " internalOpenCamera: supported frame sizes: " + Arrays.toString(mPreviewSizes));
                manager.openCamera(cameraId, mCameraStateCallback, mCallbackHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                isOpening = false;
                release("internalOpenCamera");
            }
            // Reached after a successful openCamera, where its acquire waits for the device
            // callback, and after an exception, where the permit is already free and mCamera is
            // null so it just releases.
            createCaptureSessionIfAble();
        } else if (!isOpeningSameCam) {
            Log.Companion.d(TAG, " internalOpenCamera: this camera thread is already opened. We'll have to release before opening");
            // The permit is handed back first because internalReleaseCamera and the recursive call
            // each acquire it; the recursive acquire then waits until onClosed releases it.
            release("internalOpenCamera");
            internalReleaseCamera();
            mPreviewSizes = internalOpenCamera(isFacingFront);
        } else {
            release("internalOpenCamera");
        }
        return mPreviewSizes;
    }

    /**
     * When a device exists, the permit is released not here but in onClosed once close completes;
     * with no device it is released directly.
     */
    @Override
    public void internalReleaseCamera() {
        Log.Companion.d(TAG, "internalReleaseCamera: mCamera=" + mCamera);
        acquire("internalReleaseCamera");

        isStarted = false;
        if (mCamera != null) {
            mCamera.close();
        } else {
            release("internalReleaseCamera");
        }
        releaseGl();
    }

    @Override
    protected void internalRemoveListener(CameraProducerListener listener) {
        Log.Companion.d(TAG, ": internalRemoveListener: listener=" + listener);
        mListeners.remove(listener);
    }

    /**
     * isStarted is set under the permit, which is then released, and setRepeatingRequestIfAble
     * takes it again, possibly waiting for a pending session configuration.
     */
    @Override
    protected void internalStartCamera(int width, int height) {
        Log.Companion.d(TAG, "internalStartCamera: width=" + width + " height=" + height);
        acquire("startCamera");
        isStarted = true;
        release("startCamera");
        setRepeatingRequestIfAble();
    }

    /**
     * Gives the permit back only when none is free, so repeated releases, such as a capture
     * failure followed by an abort, leave the count at one instead of raising it.
     */
    private void release(String who) {
        Log.Companion.d(TAG, "release: " + who);
        if (mCameraLock.availablePermits() == 0) {
            mCameraLock.release();
        }
    }

    @Override
    public void internalStopCamera() {
        Log.Companion.d(TAG, "internalStopCamera: ");
        acquire("stopCamera");
        isStarted = false;

        if (mCaptureSession != null) {
            try {
                mCaptureSession.stopRepeating();

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // Listeners hear onProducerStopped whenever a session exists, even if stopRepeating
            // threw.
            for (CameraProducerListener listener : mListeners) {
                listener.onProducerStopped();
            }

        }
        Camera2Thread.this.release("stopCamera");
    }

    @Override
    public boolean isFacingFront() {
        Log.Companion.d(TAG, "isFacingFront: result=" + isFacingFront);
        return isFacingFront;
    }

    @Override
    public boolean isStarted() {
        Log.Companion.d(TAG, "isStarted: not implemented yet");
        return false;
    }

    @Override
    public void setSurface(Surface surface) {
        Log.Companion.d(TAG, "setTexture: surface=" + surface);
        acquire("setTexture");
        mSurface = surface;
        release("setTexture");
        // Whichever of setSurface and camera opening comes last finds both present and creates the
        // session.
        createCaptureSessionIfAble();
    }

    @Override
    public void setZoom(float zoom) {
        Log.Companion.d(TAG, "setZoom: not implemented yet");

    }

    /**
     * The permit taken here is kept across the asynchronous request and released by the first
     * capture callback, so later steps wait until frames begin or the first attempt fails.
     */
    private void setRepeatingRequestIfAble() {
        acquire("setRepeatingRequest");
        if (!isStarted || mCaptureSession == null || mCaptureRequest == null) {
            Camera2Thread.this.release("setRepeatingRequest");
            return;
        }

        try {
            // Reset so that each new repeating request notifies onProducerStarted once and
            // releases the permit once.
            mIsFirstCaptureStarted = false;
            mCaptureSession.setRepeatingRequest(mCaptureRequest, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                    if (!mIsFirstCaptureStarted) {
                        mIsFirstCaptureStarted = true;
                        for (CameraProducerListener listener : mListeners) {
                            listener.onProducerStarted(getSize());
                        }
                        release("setRepeatingRequest");
                    }
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                    // Failures after the first started frame are ignored; before it, the permit
                    // must still be returned so waiting callers are not left blocked.
                    if (!mIsFirstCaptureStarted) {
                        if (failure.getReason() == CaptureFailure.REASON_ERROR) {
                            Log.Companion.w(TAG, "onCaptureSequenceAborted: The CaptureResult has been dropped due to an error in the framework.");
                        } else {
                            Log.Companion.w(TAG, "onCaptureSequenceAborted: The capture has failed due to a CameraCaptureSession.abortCaptures() call from the application.");
                        }
                        release("setRepeatingRequest");
                    }
                }

                @Override
                public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                    if (!mIsFirstCaptureStarted) {
                        release("setRepeatingRequest");
                    }
                }

                @Override
                public void onCaptureBufferLost(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull Surface target, long frameNumber) {
                    if (!mIsFirstCaptureStarted) {
                        release("setRepeatingRequest");
                    }
                }
            }, mCallbackHandler);
        } catch (CameraAccessException e) {
            // If setRepeatingRequest throws, no callback runs, so the permit is given back
            // here.
            e.printStackTrace();
            release("setRepeatingRequest");
        }
    }
}
