package com.meldevo.ndk.sal.opensl;

/**
 * Interface providing the client's audio configuration
 */
public interface ClientAudioConfigHandler {

    /**
     * Method used to check if the Do Not Disturb mode is enabled
     *
     * @return true is Do Not Disturb mode is enabled, false otherwise
     */
    boolean isDoNotDisturbEnabled();
}
