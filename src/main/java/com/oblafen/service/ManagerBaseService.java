/*
 * Keeps the manager handle and a state code that starts at 0 and is set only through
 * setServiceState; onInit may declare OblafenException but, like setCapability, does nothing until
 * overridden.
 */
package com.oblafen.service;

import oblafen.OblafenException;
import oblafen.OblafenManager;

public abstract class ManagerBaseService implements OblafenClientListener {

    private int serviceState = 0;

    protected OblafenManager oblafenManager;

    public ManagerBaseService(OblafenManager oblafenManager) {
        this.oblafenManager = oblafenManager;
    }

    protected void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public int getState() {
        return this.serviceState;
    }

    @Override
    public abstract String getName();

    public void onInit(OblafenManager oblafenManager2) throws OblafenException {
    }

    protected void setCapability(String fieldPath, String fieldValue) {
    }
}
