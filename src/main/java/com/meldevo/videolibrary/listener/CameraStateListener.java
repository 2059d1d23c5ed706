package com.meldevo.videolibrary.listener;

import com.meldevo.videolibrary.util.FrameSize;

/**
 * State changes of the camera device held by SummitCamera.
 */
public interface CameraStateListener {

    void onCameraOpened(FrameSize[] supportedSizes);

    void onCameraClosed();

    void onCameraDisconected();

    void onCameraReleased();
}
