/*
 * Two callbacks: one for each NOTIFY, which carries no data, and one with the new subscription
 * state code.
 */
package com.meldevo.android.verizon.ims.api.controllers;

/**
 * Message waiting indication events of MwiController.
 */
public interface MwiControllerListener {

    void onMWINotify();

    void onMwiSubscriptionStateChanged(int state);
}
