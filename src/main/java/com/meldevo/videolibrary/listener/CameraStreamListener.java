package com.meldevo.videolibrary.listener;

/**
 * State changes of the camera stream held by SummitCamera.
 */
public interface CameraStreamListener {

    void onCameraStreamPending(int width, int height);

    void onCameraStreamStarted(int width, int height);

    void onCameraStreamStopped();
}
