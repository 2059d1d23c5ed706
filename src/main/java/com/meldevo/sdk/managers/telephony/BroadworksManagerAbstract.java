package com.meldevo.sdk.managers.telephony;

import android.content.Context;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.BroadworksCallsService;

/**
 * Anywhere operations fall back to false, DISABLED or null when the controller has no Anywhere
 * service, so callers can treat an absent service as inactive.
 */
class BroadworksManagerAbstract {

    private static final String TAG = "BroadworksManager";

    /**
     * Stored but not read by any method here.
     */
    private final Context context;

    /**
     * Create an instance of BroadworksManagerAbstract.
     *
     * @param context The Android context.
     */
    BroadworksManagerAbstract(Context context) {
        this.context = context;
    }

    /**
     * Activate the user's BroadWorks Anywhere.
     *
     * @return True if activation started successfully.
     */
    boolean activate() {
        Log.add(TAG, ": activate");
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.activate();
        }
        return false;
    }

    /**
     * Add a BroadworksAnywhereListener that will be updated with broadworks anywhere service events.
     *
     * @param broadworksAnywhereListener The listener to add.
     */
    void addBroadworksAnywhereListener(BroadworksAnywhereListener broadworksAnywhereListener) {
        // Both listener kinds go through the one shared listener manager, as do their removal
        // methods.
        OblafenController.getInstance().getListenerManager().addListener(broadworksAnywhereListener);
    }

    /**
     * Add a BroadworksCallsListener to be updated with Broadworks calls events.
     *
     * @param broadworksCallsListener The listener to add.
     */
    void addBroadworksCallsListener(BroadworksCallsListener broadworksCallsListener) {
        OblafenController.getInstance().getListenerManager().addListener(broadworksCallsListener);
    }

    /**
     * Deactivate the current active user's BroadWorks Anywhere.
     *
     * @return True if deactivation started successfully.
     */
    boolean deactivate() {
        Log.add(TAG, ": deactivate");
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.deactivate();
        }
        return false;
    }

    /**
     * Delete the active user's BroadWorks Anywhere.
     *
     * @return True if delete started successfully.
     */
    boolean delete() {
        Log.add(TAG, ": delete");
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.delete();
        }
        return false;
    }

    /**
     * Enable the user's BroadWorks Anywhere.
     *
     * @param number The number of user's BroadWorks Anywhere.
     * @return True if enable started successfully.
     */
    boolean enable(String number) {
        Log.add(TAG, ": enable: phoneNumber=" + number);
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.enable(number);
        }
        return false;
    }

    /**
     * Return the {@link BroadworksAnywhereService}.
     *
     * @return The broadworks anywhere service.
     */
    BroadworksAnywhereService getBroadworksAnywhereService() {
        // May return null; every Anywhere method checks for that before calling it.
        return OblafenController.getInstance().getBroadworksAnywhereService();
    }

    /**
     * Return the {@link BroadworksAnywhereState}.
     *
     * @return The broadworks anywhere state.
     */
    BroadworksAnywhereState getBroadworksAnywhereState() {
        Log.add(TAG, ": getBroadworksAnywhereState");
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.getBroadworksAnywhereState();
        }
        // A missing service is reported as DISABLED rather than null.
        return BroadworksAnywhereState.DISABLED;
    }

    /**
     * Return the {@link BroadworksCallsService}.
     *
     * @return The broadworks calls service.
     */
    BroadworksCallsService getBroadworksCallsService() {
        return OblafenController.getInstance().getBroadworksCallsService();
    }

    /**
     * Return the user's BroadWorks Anywhere number.
     *
     * @return The user's BroadWorks Anywhere number, or null if the service is unavailable.
     */
    String getNumber() {
        Log.add(TAG, ": getNumber");
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.getNumber();
        }
        // Null means the service is unavailable, not that the user has no number.
        return null;
    }

    /**
     * Remove an already added BroadworksAnywhereListener that will be updated with broadworks anywhere service events.
     *
     * @param broadworksAnywhereListener The listener to remove.
     */
    void removeBroadworksAnywhereListener(BroadworksAnywhereListener broadworksAnywhereListener) {
        OblafenController.getInstance().getListenerManager().removeListener(broadworksAnywhereListener);
    }

    /**
     * Remove an already added BroadworksCallsListener that will be updated with calls routing number requests events.
     *
     * @param broadworksCallsListener The listener to remove.
     */
    void removeBroadworksCallsListener(BroadworksCallsListener broadworksCallsListener) {
        OblafenController.getInstance().getListenerManager().removeListener(broadworksCallsListener);
    }

    /**
     * Request a routing number.
     *
     * @param number The number to route.
     * @return True if the request started successfully, false otherwise.
     */
    boolean requestRoutingNumber(String number) {
        Log.add(TAG, ": requestRoutingNumber: phoneNumber=" + number);
        // Unlike the Anywhere methods, the calls service is used without a null check, so a
        // missing service throws instead of returning false.
        BroadworksCallsService broadworksCallsService = getBroadworksCallsService();
        return broadworksCallsService.requestRoutingNumber(number);
    }

    /**
     * This method forces the synchronization of the BroadWorks Anywhere configuration.
     *
     * @return True if sync started successfully, false otherwise.
     */
    boolean sync() {
        Log.add(TAG, ": sync");
        BroadworksAnywhereService broadworksAnywhereService = getBroadworksAnywhereService();
        if (broadworksAnywhereService != null) {
            return broadworksAnywhereService.sync();
        }
        return false;
    }
}
