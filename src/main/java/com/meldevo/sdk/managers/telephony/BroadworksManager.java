/*
 * Exposes BroadWorks Anywhere and BroadWorks calls operations outside this package. It overrides
 * each package-private method of the non-public BroadworksManagerAbstract as public and calls the
 * base version. No logic is added here; arguments and results pass through unchanged.
 */
package com.meldevo.sdk.managers.telephony;

import android.content.Context;

import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.BroadworksCallsListener;

/**
 * This class operates on all Oblafen Broadworks features.
 */
public class BroadworksManager extends BroadworksManagerAbstract {

    /**
     * Create an instance of BroadworksManager.
     *
     * @param context The Android context.
     */
    public BroadworksManager(Context context) {
        super(context);
    }

    @Override
    public boolean activate() {
        // Per the base class, this returns false without calling anything when the controller has
        // no Anywhere service. deactivate, delete, enable and sync do the same.
        return super.activate();
    }

    @Override
    public void addBroadworksAnywhereListener(BroadworksAnywhereListener broadworksAnywhereListener) {
        // Listeners go to the controller's shared listener manager, so removal must pass the same
        // instance.
        super.addBroadworksAnywhereListener(broadworksAnywhereListener);
    }

    @Override
    public void addBroadworksCallsListener(BroadworksCallsListener broadworksCallsListener) {
        super.addBroadworksCallsListener(broadworksCallsListener);
    }

    @Override
    public boolean deactivate() {
        return super.deactivate();
    }

    @Override
    public boolean delete() {
        return super.delete();
    }

    @Override
    public boolean enable(String number) {
        return super.enable(number);
    }

    @Override
    public BroadworksAnywhereState getBroadworksAnywhereState() {
        // The base class answers DISABLED when no Anywhere service is available.
        return super.getBroadworksAnywhereState();
    }

    @Override
    public String getNumber() {
        return super.getNumber();
    }

    @Override
    public void removeBroadworksAnywhereListener(BroadworksAnywhereListener broadworksAnywhereListener) {
        super.removeBroadworksAnywhereListener(broadworksAnywhereListener);
    }

    @Override
    public void removeBroadworksCallsListener(BroadworksCallsListener broadworksCallsListener) {
        super.removeBroadworksCallsListener(broadworksCallsListener);
    }

    @Override
    public boolean requestRoutingNumber(String number) {
        // Uses the BroadWorks calls service, not the Anywhere service that the other boolean
        // methods use.
        return super.requestRoutingNumber(number);
    }

    @Override
    public boolean sync() {
        return super.sync();
    }
}
