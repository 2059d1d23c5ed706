/*
 * Callback contract for client lifecycle events: name, state changes, provisioning,
 * initialization, sign-in, sign-out and release.
 */
package com.oblafen.service;

import oblafen.ClientState;
import oblafen.OblafenClient;

public interface OblafenClientListener {
    String getName();
    void onClientStateChanged(ClientState newState);
    void onProvisioned();
    void onInit(OblafenClient oblafenClient);
    void onSignIn();
    void onSignOut();
    void release();
}
