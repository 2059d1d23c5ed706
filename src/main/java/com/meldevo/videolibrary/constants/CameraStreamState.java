package com.meldevo.videolibrary.constants;

/**
 * State of the camera stream: none, asked for while the camera is not open yet, or flowing.
 */
public enum CameraStreamState {
    IDLE,
    PENDING,
    STREAMING
}
