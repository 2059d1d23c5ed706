package com.meldevo.videolibrary;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.meldevo.videolibrary.listener.CameraProducerListener;
import com.meldevo.videolibrary.listener.StreamSizeCallback;
import com.meldevo.videolibrary.util.FrameSize;

/**
 * This is the base class that has to be implemented for all camera interfaces.
 *
 * The thread runs its own Looper; camera requests are handled through its CameraHandler.
 *
 * If you implement all the abstract methods correctly, your camera should work as
 * expected.
 */
abstract class CameraThread extends Thread implements FrameReceiver.SurfaceListener {
    /**
     * Camera thread that owns a Looper; requests reach it through the CameraHandler created in
     * run(), and frames go to the attached FrameReceiver.
     */
    private static final String TAG = "CameraThread";

    /**
     * Guards mReady; run() sets it and notifies so waitUntilReady() can return once mHandler
     * exists.
     */
    private final Object mStartLock = new Object();
    private boolean mReady = false;

    /**
     * Device rotation in degrees (0, 90, 180 or 270), not a Surface.ROTATION_* constant.
     */
    private int deviceRotation;

    private FrameReceiver frameReceiver;

    private int format;

    private FrameSize[] supportedSizes;

    private CameraHandler mHandler;
    private boolean isOpenOrOpening = false;

    private FrameSize mRequestedSize;
    private FrameSize mActualSize;

    /**
     * Sizes start at 0x0, meaning "not streaming"; startCamera and attachFrameReceiver treat 0 as
     * unset.
     */
    public CameraThread(int format, int initialDeviceRotation) {
        Log.Companion.d(TAG, "CameraThread:  format=" + format
                + " initialDeviceRotation=" + initialDeviceRotation);
        this.format = format;

        mActualSize = new FrameSize(0, 0);
        mRequestedSize = new FrameSize(0, 0);

        // Converts the Surface constant to degrees; deviceRotationChanged() below takes the
        // Surface constant itself.
        int initialRotation;
        switch (initialDeviceRotation) {
            case Surface.ROTATION_90:
                initialRotation = 90;
                break;
            case Surface.ROTATION_180:
                initialRotation = 180;
                break;
            case Surface.ROTATION_270:
                initialRotation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                initialRotation = 0;
                break;
        }

        // Called from the constructor, so it must not depend on subclass state; frameReceiver is
        // still null here, so no rotation is pushed yet.
        deviceRotationChanged(initialDeviceRotation);
    }

    /**
     * Detaches any previous receiver and clears the surface before wiring the new one, so the
     * camera never draws into the old receiver's surface.
     */
    public void attachFrameReceiver(@NonNull FrameReceiver frameReceiver) {
        setSurface(null);

        if(this.frameReceiver != null) {
            this.frameReceiver.detach(this);
        }
        this.frameReceiver = frameReceiver;
        frameReceiver.attach(this);

        // Mirroring follows the current camera facing; openCamera and setCameraFacing keep it in
        // sync later.
        frameReceiver.setIsMirror(isFacingFront());

        // Size is only pushed while streaming; a 0x0 size means the camera is not started and the
        // receiver keeps its pending value.
        if(mActualSize.getWidth() > 0 && mActualSize.getHeight() > 0) {
            frameReceiver.setSize(mActualSize.getWidth(), mActualSize.getHeight());
        }
        frameReceiver.setFormat(format);

        updateRotationCorrection();
    }

    /**
     * Returns a correction in 0..359. Adding 720 keeps the value positive before the modulo,
     * because the mirrored sum can reach -540. Example: mirror, camera 270, device 90 gives -360 +
     * 720 = 360, then 360 % 360 = 0.
     */
    protected int computeRotationCorrection(int cameraRotation,
                                          int deviceRotation, boolean isMirror) {
        Log.Companion.d(TAG, "computeRotationCorrection: isMirror=" + isMirror
                + " cameraRotation=" + cameraRotation + " deviceRotation=" + deviceRotation);

        int correction;
        if (isMirror) {
            correction = -cameraRotation - deviceRotation;
        } else {
            correction = cameraRotation + deviceRotation;
        }
        correction += 720;
        correction %= 360;

        Log.Companion.d(TAG, "computeRotationCorrection: rotationCorrection result ="
                + correction);
        return correction;
    }

    /**
     * MUST be called by external code that monitors orientation changes.
     * @param rotation // Surface.ROTATION_0, Surface.ROTATION_90
     */
    public void deviceRotationChanged(int rotation) {
        // Starts from the current value so an unrecognised input leaves the rotation unchanged.
        int correctedRotation = deviceRotation;
        switch (rotation) {
            case Surface.ROTATION_0:
                correctedRotation = 0;
                break;
            case Surface.ROTATION_90:
                correctedRotation = 90;
                break;
            case Surface.ROTATION_180:
                correctedRotation = 180;
                break;
            case Surface.ROTATION_270:
                correctedRotation = 270;
                break;
            default:
                // unknown value, keep the current rotation
                break;
        }

        deviceRotation = correctedRotation;
        updateRotationCorrection();
    }

    protected abstract int getCameraRotation();

    public CameraHandler getHandler() {
        return mHandler;
    }

    public FrameSize getSize() {
        return mActualSize;
    }

    public abstract FrameSize[] getSupportedSizes();

    public abstract float[] getSupportedZoomValues();

    protected abstract void internalAddListener(CameraProducerListener listener);

    /**
     * requests camera to be opened
     * @param isFacingFront true if selected camera is front facing, false if back facing
     * @return array of available frame sizes supported by this camera
     */
    protected abstract FrameSize[] internalOpenCamera(boolean isFacingFront);

    protected abstract void internalReleaseCamera();

    protected abstract void internalRemoveListener(CameraProducerListener listener);

    protected abstract void internalStartCamera(int width, int height);

    public abstract void internalStopCamera();

    public abstract boolean isFacingFront();

    public abstract boolean isStarted();

    @Override
    public void onSurfaceChanged(Surface newSurface) {
        setSurface(newSurface);
    }

    /**
     * Opens camera.
     *
     * @param isFacingFront true if selected camera is front facing, false if back facing
     * @return available frame sizes of camera
     */
    public FrameSize[] openCamera(boolean isFacingFront) {
        Log.Companion.d(TAG, "openCamera isFacingFront=" + isFacingFront);

        // Reopens only when closed or when the facing differs; a repeat call with the same facing
        // returns the cached sizes without touching the camera.
        if(!isOpenOrOpening || isFacingFront() != isFacingFront) {
            isOpenOrOpening = true;
            // Sizes reset so the next startCamera is not skipped as "already streaming".
            mRequestedSize = new FrameSize(0, 0);
            mActualSize = new FrameSize(0, 0);

            supportedSizes = internalOpenCamera(isFacingFront);

            if(frameReceiver != null) {
                frameReceiver.setIsMirror(isFacingFront);
            }
        }

        return supportedSizes;
    }

    /**
     * Stops the thread and camera. @see stopCamera()
     */
    public void quit() {
        Log.Companion.d(TAG, "quit");
        // Quits the Looper of the calling thread, so this must run on the camera thread (for
        // example from its handler). run() then releases the camera and GL after loop() returns.
        Looper.myLooper().quitSafely();
        // this will cause thread to be closed and release camera
    }

    /**
     * Close the camera but do not destroy thread and GL context
     * @see CameraThread#run
     */
    public void releaseCamera() {
        Log.Companion.d(TAG, "releaseCamera");

        // Resetting sizes lets a later startCamera with the same size actually restart.
        mRequestedSize = new FrameSize(0, 0);
        mActualSize = new FrameSize(0, 0);

        isOpenOrOpening = false;
        internalReleaseCamera();
    }

    protected void releaseGl() {
        if(frameReceiver != null) {
            frameReceiver.release();
        }
        setSurface(null);
    }

    @Override
    public void run() {
        Log.Companion.d(TAG, "run: ");
        // The Looper must be prepared before CameraHandler is built so the handler binds to this
        // thread.
        Looper.prepare();
        Log.Companion.d(TAG, "run: done preparing looper");
        mHandler = new CameraHandler(this);
        synchronized (mStartLock) {
            mReady = true;
            mStartLock.notify();    // signal waitUntilReady()
        }

        Log.Companion.d(TAG, "run: looping");
        // Blocks until quit(); everything after it is teardown on this thread.
        Looper.loop();
        Log.Companion.d(TAG, "looper quit");

        /* Release camera resources */
        internalReleaseCamera();

        /* Release GL and EGL resources */
        releaseGl();

        // Cleared so a later waitUntilReady blocks instead of seeing a stale ready state.
        synchronized (mStartLock) {
            mReady = false;
        }
    }

    /**
     * Attempts to change camera configuration. If camera was open and streaming at the time it is
     * attempted to be set, it will be closed and reopened.
     *
     * This method does not tries to reapply zoom configuration when camera is restarted. It is up
     * to the caller to reapply any updates to the camera after any modification to this device.
     */
    public void setCameraFacing(boolean isFacingFront) {
        Log.Companion.d(TAG, "setCameraFacing: isFacingFront=" + isFacingFront);
        if(isFacingFront == isFacingFront()) {
            Log.Companion.d(TAG, "setCameraFacing: camera facing is already correctly set.");
            return;
        }

        // Size captured before releaseCamera(), which resets mActualSize to 0x0.
        int w = 0;
        int h = 0;

        if(mActualSize != null) {
            w = mActualSize.getWidth();
            h = mActualSize.getHeight();
        }

        // Restarts after the switch only if frames were flowing with a real size.
        boolean isWasStreaming = isStarted() && w > 0 && h > 0;

        releaseCamera();
        openCamera(isFacingFront);
        // Camera rotation differs per facing, so the correction is recomputed after reopening.
        updateRotationCorrection();

        if(isWasStreaming) {
            // Uses the old actual size directly, without matching it against the new camera's
            // supported sizes; mActualSize is set back to that size.
            mActualSize = new FrameSize(w, h);
            internalStartCamera(w, h);
        }
    }

    /**
     * Desired frame format passed to frameReceiver
     * @see FrameReceiver#setFormat(int)
     */
    public void setFrameFormat(int format) {
        Log.Companion.d(TAG, "setFrameFormat");
        this.format = format;
        if(frameReceiver != null) {
            frameReceiver.setFormat(format);
        }
    }

    public void setListener(CameraProducerListener listener) {
        Log.Companion.d(TAG, "setListener: listener=" + listener);
        internalAddListener(listener);
    }

    public abstract void setSurface(Surface surface);

    public abstract void setZoom(float zoomLevel);

    /**
     * Starts camera capture and stream to frame receiver. If it is already streaming with the
     * requested size does nothing.
     * @param frameSize desired camera frame size
     */
    public void startCamera(FrameSize frameSize,
                            StreamSizeCallback streamSizeCallback, Handler streamSizeCallbackHandler) {
        Log.Companion.d(TAG, "startCamera: frameSize=" + frameSize.getWidth() + "x"
                + frameSize.getHeight());

        // Skips when the size equals the last request or the matched size, so repeated calls with
        // the same value do nothing.
        if(!frameSize.equals(mRequestedSize) && !frameSize.equals(mActualSize)) {
            mRequestedSize = frameSize;
            // Picks the closest supported size at least as large as requested; the reported stream
            // size may differ from frameSize.
            mActualSize = FrameSize.getBestMatch(mRequestedSize,
                    getSupportedSizes(), FrameSize.MatchType.HIGHER_OR_EQUAL);

            if(frameReceiver != null) {
                frameReceiver.setSize(mActualSize.getWidth(), mActualSize.getHeight());
            }
            // Receiver size is set before starting so the first frames are interpreted with the
            // right dimensions.
            internalStartCamera(mActualSize.getWidth(), mActualSize.getHeight());

            if(streamSizeCallback != null) {
                if(streamSizeCallbackHandler != null) {
                    // With a handler the callback runs on that handler's thread and reads
                    // mActualSize at that time, not at post time.
                    streamSizeCallbackHandler.post(() ->
                            streamSizeCallback.onStreamGeometry(
                                    mActualSize.getWidth(), mActualSize.getHeight()));
                } else {
                    streamSizeCallback.onStreamGeometry(
                            mActualSize.getWidth(), mActualSize.getHeight());
                }
            }

        } else {
            Log.Companion.w(TAG, "startCamera: already streaming with size "
                    + frameSize.getWidth() + "x" + frameSize.getHeight() +
                    ". Nothing to do.");
        }
    }

    /**
     * startThread()
     *      start CameraThread
     */
    public void startThread() {
        Log.Companion.d(TAG, "startThread");
        start();
    }

    /**
     * Stops the camera capture but do not destroy thread and GL context
     */
    public void stopCamera() {
        Log.Companion.d(TAG, "stopCamera");

        // Reset so startCamera with the previous size restarts instead of being skipped.
        mRequestedSize = new FrameSize(0, 0);
        mActualSize = new FrameSize(0, 0);

        internalStopCamera();
        releaseGl();
    }

    protected void updateRotationCorrection() {
        if(frameReceiver != null) {
            frameReceiver.setRotation(computeRotationCorrection(getCameraRotation(),
                    deviceRotation, isFacingFront()));
        }
    }

    /**
     * Allows to wait in calling thread until this thread is ready.
     */
    public void waitUntilReady(Runnable onReadyRunnable) {
        Log.Companion.d(TAG, "waitUntilReady: onReadyRunnable=" + onReadyRunnable);
        synchronized (mStartLock) {
            // Loops to guard against spurious wakeups. The runnable runs on the calling thread
            // while mStartLock is held, once the thread is ready, whether or not a wait happened.
            while (!mReady) {
                try {
                    mStartLock.wait();
                    Log.Companion.d(TAG, "waitUntilReady: thread is ready");
                } catch (InterruptedException e) {
                    Log.Companion.e(TAG, "waitUntilReady", e);
                }
            }
            if (onReadyRunnable != null) {
                onReadyRunnable.run();
            }
        }
    }
}
