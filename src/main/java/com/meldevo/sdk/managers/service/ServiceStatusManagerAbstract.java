package com.meldevo.sdk.managers.service;

import android.content.Context;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.utils.Log;

import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;

/**
 * Reads service and client status from the bound Oblafen service; results fall back to null,
 * FAULT_NONE, STATE_NOT_READY or false when the binder is absent.
 */
class ServiceStatusManagerAbstract {

    private static final String TAG = "ServiceStatusManager";

    private final Context context;

    ServiceStatusManagerAbstract(final Context context) {
        this.context = context;
    }

    private ClientManager getClientManager() {
        return (ClientManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CLIENT);
    }

    /**
     * Gets provisioning status for current provisioning id
     *
     * @return a provisioning status for current provisioning id
     */
    ProvisioningStatus getProvisioningStatus() {
        // The binder and current id are fetched again for the call, so either can change between
        // check and use.
        if (OblafenController.getInstance().getOblafenServiceBinder() != null && OblafenController.getInstance().getCurrentOblafenClientId() != null) {
            return OblafenController.getInstance().getOblafenServiceBinder().getProvisioningStatus(OblafenController.getInstance().getCurrentOblafenClientId());
        }
        return null;
    }

    /**
     * Gets registration status for current provisioning id
     *
     * @return a registration status for current provisioning id
     */
    RegistrationStatus getRegistrationStatus() {
        if (OblafenController.getInstance().getOblafenServiceBinder() != null && OblafenController.getInstance().getCurrentOblafenClientId() != null) {
            return OblafenController.getInstance().getOblafenServiceBinder().getRegistrationStatus(OblafenController.getInstance().getCurrentOblafenClientId());
        }
        return null;
    }

    /**
     * Gets the current service fault
     *
     * @return service fault
     */
    ServiceFault getServiceFault() {
        if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
            // Uses the ClientManager's current id, unlike the status getters, and passes it even
            // when null.
            return OblafenController.getInstance().getOblafenServiceBinder().getServiceFault(getClientManager().getCurrentOblafenClientId());
        }
        return ServiceFault.FAULT_NONE;
    }

    /**
     * Gets Service Fault Information
     *
     * @return service fault info
     */
    String getServiceFaultInfo() {
        if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
            return OblafenController.getInstance().getOblafenServiceBinder().getServiceFaultInfo(getClientManager().getCurrentOblafenClientId());
        }
        return null;
    }

    /**
     * Gets the current service state
     *
     * @return service state
     */
    ServiceState getServiceState() {
        // Only this getter guards the binder call with a catch; the others let exceptions
        // propagate.
        try {
            if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
                return OblafenController.getInstance().getOblafenServiceBinder().getServiceState();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // Also returned after a caught exception, so callers cannot tell an error from a not-ready
        // service.
        return ServiceState.STATE_NOT_READY;
    }

    /**
     * Gets the service startup status
     *
     * @return startup status
     */
    StartupStatus getStartupStatus() {
        // Returns null, not a default status, when the service is unbound.
        if (OblafenController.getInstance().getOblafenServiceBinder() != null) {
            return OblafenController.getInstance().getOblafenServiceBinder().getStartupStatus();
        }
        return null;
    }

    /**
     * Checks if any client is provisioned
     *
     * @return true if any client is provisioned else false
     */
    boolean isAnyClientProvisioned() {
        return OblafenController.getInstance().getOblafenServiceBinder() != null && OblafenController.getInstance().getOblafenServiceBinder().isAnyClientProvisioned();
    }

    /**
     * Checks if any client is successfully registered
     *
     * @return true if any client is successfully registered else false
     */
    boolean isAnyClientRegistered() {
        return OblafenController.getInstance().getOblafenServiceBinder() != null && OblafenController.getInstance().getOblafenServiceBinder().isAnyClientRegistered();
    }

    /**
     * Checks if service is ready
     *
     * @return true if service is ready else false
     */
    boolean isServiceReady() {
        return OblafenController.getInstance().getOblafenServiceBinder() != null && OblafenController.getInstance().getOblafenServiceBinder().isServiceReady();
    }
}
