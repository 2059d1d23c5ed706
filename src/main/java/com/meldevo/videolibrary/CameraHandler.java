package com.meldevo.videolibrary;

import android.os.Handler;
import android.os.Message;

import com.meldevo.videolibrary.listener.CameraProducerListener;
import com.meldevo.videolibrary.listener.StreamSizeCallback;
import com.meldevo.videolibrary.util.FrameSize;

import java.lang.ref.WeakReference;

/**
 * handles messages for the camera thread
 */

class CameraHandler extends Handler {
    /**
     * Runs camera operations on the handler's looper thread. It holds the thread weakly so a
     * queued message does not keep a collected thread alive.
     */
    private static final String TAG = "CameraHandler";

    private static final int MSG_ATTACH_FRAME_RECEIVER = 10;
    private static final int MSG_CAMERA_FACING = 7;
    private static final int MSG_DEVICE_ROTATION = 6;
    private static final int MSG_FORMAT = 8;
    private static final int MSG_OPEN_CAMERA = 2;
    private static final int MSG_QUIT = 1;
    private static final int MSG_RELEASE_CAMERA = 5;
    private static final int MSG_SET_LISTENER = 9;
    private static final int MSG_START_CAMERA = 3;
    private static final int MSG_STOP_CAMERA = 4;

    private WeakReference<CameraThread> mWeakCameraProducerThread;

    public CameraHandler(CameraThread thread) {
        Log.Companion.i(TAG, "CameraHandler: producerThread=" + thread);
        mWeakCameraProducerThread = new WeakReference<>(thread);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;

        CameraThread thread = mWeakCameraProducerThread.get();
        // Messages that arrive after the thread has been collected are dropped.
        if (thread == null) {
            Log.Companion.w(TAG, "CameraProducer.handleMessage: weak ref is null");
            return;
        }
        switch (what) {
            case MSG_ATTACH_FRAME_RECEIVER:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_ATTACH_FRAME_RECEIVER");
                thread.attachFrameReceiver((FrameReceiver) inputMessage.obj);
                break;
            case MSG_CAMERA_FACING:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_CAMERA_FACING");
                // Boolean arguments are carried in arg1 as 1 for true and 0 for false.
                thread.setCameraFacing(inputMessage.arg1 == 1);
                break;
            case MSG_DEVICE_ROTATION:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_DEVICE_ROTATION");
                thread.deviceRotationChanged(inputMessage.arg1);
                break;
            case MSG_FORMAT:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_FORMAT");
                thread.setFrameFormat(inputMessage.arg1);
                break;
            case MSG_OPEN_CAMERA:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_OPEN_CAMERA");
                thread.openCamera(inputMessage.arg1 == 1);
                break;
            case MSG_QUIT:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_QUIT");
                thread.quit();
                break;
            case MSG_RELEASE_CAMERA:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_RELEASE_CAMERA");
                thread.releaseCamera();
                break;
            case MSG_SET_LISTENER:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_SET_LISTENER");
                thread.setListener((CameraProducerListener) inputMessage.obj);
                break;
            case MSG_START_CAMERA:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_START_CAMERA");
                StartCameraPackage startPackage = (StartCameraPackage) inputMessage.obj;
                thread.startCamera(startPackage.frameSize, startPackage.callback, startPackage.handler);
                break;
            case MSG_STOP_CAMERA:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_STOP_CAMERA");
                thread.stopCamera();
                break;
            default:
                // Any message code not listed above is treated as a programming error.
                throw new RuntimeException("unknown message " + what);
        }

    }


    /**
     * Sends a notification that we would like a {@link FrameReceiver} added to the {@link CameraThread}
     */
    public void sendAttachFrameReceiver(FrameReceiver receiver) {
        Log.Companion.d(TAG, "sendAttachFrameReceiver: receiver=" + receiver);
        sendMessage(obtainMessage(MSG_ATTACH_FRAME_RECEIVER, receiver));
    }

    /**
     * Sends a notification that we would like to open the camera
     */
    public void sendOpenCamera(boolean isCameraFacingFront) {
        Log.Companion.d(TAG, "sendOpenCamera: ");
        // Only the newest open request is kept. A pending release is dropped too, so a release
        // followed by an open does not close the camera that is about to be opened.
        removeMessages(MSG_OPEN_CAMERA);
        removeMessages(MSG_RELEASE_CAMERA);
        sendMessage(obtainMessage(MSG_OPEN_CAMERA, isCameraFacingFront ? 1 : 0, 0));
    }

    /**
     * asks the camera thread to quit
     */
    public void sendQuit() {
        sendMessage(obtainMessage(MSG_QUIT));
    }

    /**
     * asks the camera thread to release the camera
     */
    public void sendReleaseCamera() {
        Log.Companion.d(TAG, "sendReleaseCamera: ");
        // A pending open is cancelled so it cannot run after this release. Earlier release
        // messages are kept.
        removeMessages(MSG_OPEN_CAMERA);
        sendMessage(obtainMessage(MSG_RELEASE_CAMERA));
    }

    /**
     * sends a notification that we would like to switch the camera's facial orientation
     *
     * @param isFrontFacing true if we'd like to set the camera to face front
     */
    public void sendSetCameraFacing(boolean isFrontFacing) {
        Log.Companion.d(TAG, "sendSetCameraFacing: isFacingFront=" + isFrontFacing);
        // Only the newest facing request is kept.
        removeMessages(MSG_CAMERA_FACING);
        sendMessage(obtainMessage(MSG_CAMERA_FACING, isFrontFacing ? 1 : 0, 0));
    }

    /**
     * notifies the camera that the deviceRotation has changed
     *
     * @param deviceRotation the new device rotation
     */
    public void sendSetDeviceRotation(int deviceRotation) {
        Log.Companion.d(TAG, "sendSetDeviceRotation: deviceRotation=" + deviceRotation);
        // Every rotation change is queued. None are merged together.
        sendMessage(obtainMessage(MSG_DEVICE_ROTATION, deviceRotation, 0));
    }

    /**
     * notifies the camera of the frame format to use
     *
     * @param format the frame format
     */
    public void sendSetFormat(int format) {
        Log.Companion.d(TAG, "sendSetFormat: format=" + format);
        sendMessage(obtainMessage(MSG_FORMAT, format, 0));
    }

    /**
     * notifies the producer thread that we want to set a listener.
     *
     * @param listener {@link CameraProducerListener} that we'd like to set
     */
    public void sendSetListener(CameraProducerListener listener) {
        Log.Companion.d(TAG, "sendSetListener: listener=" + listener);
        sendMessage(obtainMessage(MSG_SET_LISTENER, listener));
    }

    /**
     * notifies the camera that start should be called
     *
     * @param frameSize the [FrameSize] that we'd like to start called with
     * @param callback  callback for notifying of resolution changes
     * @param handler   handler for the callbacks
     */
    public void sendStartCamera(FrameSize frameSize, StreamSizeCallback callback, Handler handler) {
        Log.Companion.d(TAG, "sendStartCamera: ");
        StartCameraPackage scp = new StartCameraPackage();
        scp.frameSize = frameSize;
        scp.callback = callback;
        scp.handler = handler;
        sendMessage(obtainMessage(MSG_START_CAMERA, scp));
    }

    /**
     * Notifies that we would like to stop the camera
     */
    public void sendStopCamera() {
        Log.Companion.d(TAG, "sendStopCamera: ");
        sendMessage(obtainMessage(MSG_STOP_CAMERA));
    }

    /**
     * Groups the three start arguments, because a Message carries only one object.
     */
    private class StartCameraPackage {
        FrameSize frameSize;
        StreamSizeCallback callback;
        Handler handler;
    }

}
