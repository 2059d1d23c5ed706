/*
 * Callback that VmaSdkInit invokes once the VMA SDK finishes initializing.
 */
package com.meldevo.messaging.listeners;

public interface VmaInitListener {
    void onVmaInitCompleted();
}
