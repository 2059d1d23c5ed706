package com.meldevo.sdk.listeners;

import oblafen.ServiceFault;
import oblafen.ServiceState;

/**
 * A listener client can register to being notified when a change in the internal core service state happens.
 */
public interface ServiceStateListener {
    /**
     * Called when a core services if updated to the latest service state and the provided operating
     * function is established.
     *
     * @param serviceState the current service state
     */
    void onServiceStateChanged(ServiceState serviceState);

    /**
     * Called when a core services has failed to update to the latest service state and the provided operating function
     * failed at the last attempt.
     *
     * @param serviceFault the service fault
     * @param reason the reason for the failure
     */
    void onServiceFailed(ServiceFault serviceFault, String reason);
}
