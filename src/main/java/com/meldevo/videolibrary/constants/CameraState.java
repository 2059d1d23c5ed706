package com.meldevo.videolibrary.constants;

/**
 * State of the camera device held by SummitCamera.
 */
public enum CameraState {
    INITIALIZED,
    OPENED,
    RELEASED
}
