package com.meldevo.videolibrary.constants;

/**
 * The Android camera API that the library drives: android.hardware.camera2 or android.hardware.Camera.
 */
public enum CameraAPI {
    CAMERA_2,
    CAMERA_LEGACY
}
