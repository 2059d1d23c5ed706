package com.meldevo.videolibrary.listener;

/**
 * Tells when switching between the front and back cameras becomes possible or not.
 */
public interface CameraFeatureStateListener {

    void onCameraSwitchAvailabilityChanged(boolean isAvailable);
}
