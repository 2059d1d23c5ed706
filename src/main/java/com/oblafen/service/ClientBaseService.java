/*
 * Holds the manager and client handles for client-side services, plus a numeric state that starts
 * at 0 and changes only through setServiceState; onInit and setCapability do nothing unless
 * overridden.
 */
package com.oblafen.service;

import oblafen.OblafenClient;
import oblafen.OblafenManager;

public abstract class ClientBaseService implements OblafenClientListener {

    protected OblafenManager oblafenManager;
    protected OblafenClient oblafenClient;
    private int serviceState = 0;

    public ClientBaseService(OblafenManager oblafenManager, OblafenClient oblafenClient) {
        this.oblafenClient = oblafenClient;
        this.oblafenManager = oblafenManager;
    }

    protected void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public int getState() {
        return this.serviceState;
    }

    /**
     * Delegates to the client given at construction, so it throws NullPointerException if that was
     * null.
     */
    public String getOblafenClientId() {
        return this.oblafenClient.getOblafenClientId();
    }

    @Override
    public abstract String getName();

    @Override
    public void onInit(OblafenClient oblafenClient1) {
    }

    protected void setCapability(String fieldPath, String fieldValue) {
    }
}
