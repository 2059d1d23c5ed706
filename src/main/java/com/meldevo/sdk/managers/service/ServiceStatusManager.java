/*
 * Public read-only view of the bound Oblafen service and its current client. Each override defers
 * to the superclass, which asks the service binder and uses a default value when the binder is
 * absent.
 */
package com.meldevo.sdk.managers.service;

import android.content.Context;

import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;

public class ServiceStatusManager extends ServiceStatusManagerAbstract {

    public ServiceStatusManager(final Context context) {
        super(context);
    }

    /**
     * Also null when no current client id is set.
     */
    @Override public ProvisioningStatus getProvisioningStatus() {
        return super.getProvisioningStatus();
    }

    @Override public RegistrationStatus getRegistrationStatus() {
        return super.getRegistrationStatus();
    }

    /**
     * Looked up with the client manager's current id, which may be null.
     */
    @Override public ServiceFault getServiceFault() {
        return super.getServiceFault();
    }

    @Override public String getServiceFaultInfo() {
        return super.getServiceFaultInfo();
    }

    /**
     * Binder exceptions are logged and reported as STATE_NOT_READY.
     */
    @Override public ServiceState getServiceState() {
        return super.getServiceState();
    }

    @Override public StartupStatus getStartupStatus() {
        return super.getStartupStatus();
    }

    /**
     * Also false when no binder is bound, so false does not prove that no client is provisioned.
     */
    @Override public boolean isAnyClientProvisioned() {
        return super.isAnyClientProvisioned();
    }

    @Override public boolean isAnyClientRegistered() {
        return super.isAnyClientRegistered();
    }

    @Override public boolean isServiceReady() {
        return super.isServiceReady();
    }
}
