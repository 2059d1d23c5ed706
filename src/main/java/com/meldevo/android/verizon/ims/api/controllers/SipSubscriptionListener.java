/*
 * Each NOTIFY arrives with its subscription, the raw message, and its content type and body
 * already extracted; state changes come as int codes.
 */
package com.meldevo.android.verizon.ims.api.controllers;

/**
 * NOTIFYs and state changes of the subscriptions held by SipSubscriptionController.
 */
public interface SipSubscriptionListener {

    void onNotify(SipSubscription subscription, SipMessage notify, String contentType, String body);

    void onSubscriptionStateChanged(SipSubscription subscription, int state);
}
