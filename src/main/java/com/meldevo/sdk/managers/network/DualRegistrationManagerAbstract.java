package com.meldevo.sdk.managers.network;

import android.content.Context;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.ApplicationApnNetworkHandler;
import oblafen.OblafenManager;
import oblafen.settings.PreferencesController;

/**
 * Used for the interaction with the Dual Registration module.
 */
public class DualRegistrationManagerAbstract {
    private static final String TAG = "DualRegistrationManager";

    private Context context;

    private ApplicationApnNetworkHandler handler;

    /**
     * Creates the manager.
     *
     * @param context the Android context.
     */
    DualRegistrationManagerAbstract(final Context context) {
        this.context = context;
    }

    /**
     * Determine the port which will be used to receive SMS's.
     *
     * @return the port which will be used to receive SMS's.
     */
    int getSmsPort() {
        final int smsPort1 = PreferencesController.getIntPreference(context, "SDK_CONFIGURATION_ACS_DUAL_REG_SMS_PORT", 0);
        // The enabled flag maps to port 30000; when off it contributes 0.
        final int smsPort2 = PreferencesController.getBooleanPreference(context, "IMS_SERVICE_APP_ACS_DUAL_REG_SMS_PORT_ENABLED", false) ? 30000 : 0;
        // The larger of the configured port and the flag-based port wins, so a configured 0 with
        // the flag on yields 30000, and 0 means neither is set.
        return Math.max(smsPort1, smsPort2);
    }

    /**
     * Performs module initialization: passes a previously set APN network handler to the OblafenManager.
     */
    public void initManager() {
        Log.add(TAG, ": initManager");
        // The handler stored earlier is pushed again, which covers a OblafenManager created after
        // setApplicationApnNetworkHandler was called.
        if (handler != null) {
            OblafenManager oblafenManager = OblafenController.getInstance().getOblafenManager();
            if (oblafenManager != null) {
                oblafenManager.setApplicationApnNetworkHandler(handler);
            }
        }
    }

    /**
     * Determine if dual reg is enabled.
     *
     * @return if dual reg is enabled.
     */
    boolean isDualRegistrationEnabled() {
        return PreferencesController.isDualRegEnabled(context);
    }

    /**
     * Sets the application's APN Network Handler.
     *
     * @param applicationApnNetworkHandler the application's APN network handler.
     */
    void setApplicationApnNetworkHandler(ApplicationApnNetworkHandler applicationApnNetworkHandler) {
        Log.add(TAG, ": setApplicationApnNetworkHandler: handler=" + applicationApnNetworkHandler);
        // Kept even when no OblafenManager exists yet, so initManager can apply it later.
        this.handler = applicationApnNetworkHandler;
        OblafenManager  oblafenManager = OblafenController.getInstance().getOblafenManager();
        if (oblafenManager != null) {
            oblafenManager.setApplicationApnNetworkHandler(applicationApnNetworkHandler);
        }
    }

}
