/*
 * A single callback that receives each new registration state as an int code.
 */
package com.meldevo.android.verizon.ims.api.controllers;

/**
 * Registration state of the device's SIP manager, as SipManagerController reports it
 * (2 = registered).
 */
public interface SipManagerRegistrationStateListener {

    void onRegistrationStateChanged(int state);
}
