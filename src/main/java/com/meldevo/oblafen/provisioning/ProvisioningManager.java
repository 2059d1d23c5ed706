/*
 * Tracks one provisioning step for a client and reports each change back to that client. Each
 * event callback maps to a single step and goes through setProvisioningStep, which updates the
 * field and calls fireOnProvisioningStepChanged, but ignores all changes once the step is
 * STATE_SUCCESS. The two supply methods set STATE_IN_PROGRESS before passing the phone number or
 * SMS code to the client. onDeprovisioned writes the field directly, which makes it the only way
 * out of STATE_SUCCESS, and it sends no event.
 */
package com.meldevo.oblafen.provisioning;

import android.content.Context;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.provisioning.ProvisioningStep;

public class ProvisioningManager
{
    private static final String TAG = "ProvisioningManager";

    private final OblafenClientImpl oblafenClient;
    private final Context context;
    private ProvisioningStep provisioningStep = ProvisioningStep.STATE_INITIAL;

    public ProvisioningManager(final OblafenClientImpl oblafenClient)
    {
        Log.add(TAG, ": <INIT>");
        this.oblafenClient = oblafenClient;
        this.context = oblafenClient.getContext();
    }

    public ProvisioningStep getProvisioningStep()
    {
        Log.addLog(TAG, ": getProvisioningStep=", this.provisioningStep);
        return this.provisioningStep;
    }

    public void onCredentialsNeeded()
    {
        Log.add(TAG, ": onCredentialsNeeded");
        this.setProvisioningStep(ProvisioningStep.STATE_PROMPT_CREDENTIALS);
    }

    public void onDeprovisioned()
    {
        Log.add(TAG, ": onDeprovisioned: provisioningStep=", this.provisioningStep);
        // Resets only from a finished step, success or failed; the direct assignment bypasses the
        // success lock in setProvisioningStep.
        if (this.provisioningStep == ProvisioningStep.STATE_SUCCESS || this.provisioningStep == ProvisioningStep.STATE_FAILED)
        {
            this.provisioningStep = ProvisioningStep.STATE_INITIAL;
        }
    }

    public void onEmergencyAddressNeeded(final String oblafenClientId)
    {
        Log.add(TAG, ": onEmergencyAddressNeeded: oblafenClientId=" + oblafenClientId);
        this.setProvisioningStep(ProvisioningStep.STATE_EMERGENCY_ADDRESS);
    }

    public void onMsisdnRequired()
    {
        Log.add(TAG, ": onMsisdnRequired");
        this.setProvisioningStep(ProvisioningStep.STATE_PROMPT_PHONE_NUMBER);
    }

    public void onOtpRequired()
    {
        Log.add(TAG, ": onOtpRequired");
        this.setProvisioningStep(ProvisioningStep.STATE_PROMPT_OTP);
    }

    public void onProvisioningFailed()
    {
        Log.add(TAG, ": onProvisioningFailed");
        this.setProvisioningStep(ProvisioningStep.STATE_FAILED);
    }

    public void onProvisioningSucceeded()
    {
        Log.add(TAG, ": onProvisioningSucceeded");
        this.setProvisioningStep(ProvisioningStep.STATE_SUCCESS);
    }

    public void onSmsProvTimeout()
    {
        Log.add(TAG, ": onSmsProvTimeout");
        // A timeout counts only while the step is waiting for the OTP; after a code is supplied
        // the step has moved on, so the call does nothing.
        if (this.provisioningStep == ProvisioningStep.STATE_PROMPT_OTP)
        {
            Log.addLog(TAG, ": onSmsProvTimeout: waiting too long for SMS, timeout");
            this.setProvisioningStep(ProvisioningStep.STATE_TIMEOUT);
        }
    }

    public void setProvisioningStep(final ProvisioningStep newStep)
    {
        Log.add(TAG, ": setProvisioningStep: newStep=" + newStep);
        Log.add(TAG, ": setProvisioningStep: oldStep=" + this.provisioningStep);
        // Setting the current step again is a no-op, so two onOtpRequired calls in a row fire only
        // one event.
        if (newStep != this.provisioningStep)
        {
            if (this.provisioningStep != ProvisioningStep.STATE_SUCCESS) //do not allow changes once in "success" mode
            {
                this.provisioningStep = newStep;
                this.oblafenClient.fireOnProvisioningStepChanged(newStep);
            }
        }
    }

    public void supplyProvisioningNumber(String phoneNumber)
    {
        Log.add(TAG, ": supplyProvisioningNumber: phoneNumber=" + phoneNumber);
        // Set before the request, so a step the client reports during or after the request
        // replaces STATE_IN_PROGRESS rather than being overwritten by it.
        this.setProvisioningStep(ProvisioningStep.STATE_IN_PROGRESS);
        this.oblafenClient.provisionWithPhoneNumber("+1", phoneNumber);
    }

    public int supplyProvisioningOTP(String smsContents)
    {
        Log.add(TAG, ": supplyProvisioningOTP: smsContents=" + smsContents);
        // Returns 0 when the code is passed on and -1 otherwise. A second call returns -1 unless
        // the step has come back to STATE_PROMPT_OTP, because the first call moved it to
        // STATE_IN_PROGRESS.
        if (this.provisioningStep == ProvisioningStep.STATE_PROMPT_OTP) {
            this.setProvisioningStep(ProvisioningStep.STATE_IN_PROGRESS);
            this.oblafenClient.provisionWithSMSCode(smsContents);
            return 0;
        }
        Log.addLog(TAG, ": supplyProvisioningOTP: wrong state, ignore prov SMS");
        return -1;
    }
}
