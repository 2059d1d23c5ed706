/*
 * Callback reporting whether switching the camera is currently enabled.
 */
package com.meldevo.sdk.managers.media;

public interface CameraSwitchAvailabilityListener {
    void onCameraSwitchAvailabilityChanged(boolean enabled);
}
