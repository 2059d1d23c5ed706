/*
 * Public wrapper that opens up the package-private provisioning routines; each override only calls
 * the superclass. That code finds the Oblafen client or service binder and passes the request on.
 * When either is missing, or an exception is logged, it returns false or STATE_UNKNOWN.
 */
package com.meldevo.sdk.managers.provisioning;

import android.content.Context;

import com.meldevo.sdk.exceptions.IllegalPhoneFormat;

import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;

public class ProvisioningManager extends ProvisioningManagerAbstract {

    public ProvisioningManager(final Context context) {
        super(context);
    }

    @Override public void addListener(final ProvisioningListener listener) {
        super.addListener(listener);
    }

    @Override public ProvisioningStep getProvisioningStep(final String oblafenClientId) {
        return super.getProvisioningStep(oblafenClientId);
    }

    /**
     * Returns true as soon as the credentials reach the service binder, without waiting for the
     * result. On OneTalk and V4B builds it first clears the first-sync preferences.
     */
    @Override public boolean provUsingCredentials(String oblafenClientID, String phoneNumber, String secret) {
        return super.provUsingCredentials(oblafenClientID, phoneNumber, secret);
    }

    /**
     * If the VerizonSPC.Provisioning setting is "1", "+1" is removed from the normalized number
     * and only its last 10 digits are kept, e.g. +12025550123 gives 2025550123. Fewer than 10
     * digits throws IllegalPhoneFormat, as does, on some builds, a match with the SIM number. Only
     * this path returns true.
     */
    @Override public boolean provUsingPhoneNumber(String oblafenClientID, String phone) throws IllegalPhoneFormat {
        return super.provUsingPhoneNumber(oblafenClientID, phone);
    }

    /**
     * True only when supplyProvisioningOTP returns 0.
     */
    @Override public boolean provUsingPin(String oblafenClientID, String pin) {
        return super.provUsingPin(oblafenClientID, pin);
    }

    @Override public void removeListener(final ProvisioningListener listener) {
        super.removeListener(listener);
    }

    /**
     * Retries for the controller's current client. It does nothing unless both that client and the
     * binder exist.
     */
    @Override public void retryProvisioning() {
        super.retryProvisioning();
    }

    @Override public void retryProvisioning(final String oblafenClientId) {
        super.retryProvisioning(oblafenClientId);
    }

    /**
     * Skipped without error when no service binder is bound.
     */
    @Override public void retryProvisioningWithPinForgotten(String oblafenClientId) {
        super.retryProvisioningWithPinForgotten(oblafenClientId);
    }
}
