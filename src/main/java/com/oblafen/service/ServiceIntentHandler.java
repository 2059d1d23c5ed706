/*
 * Dispatches intents addressed to the service. handleReceiverIntent covers broadcast actions:
 * killing the process, starting or stopping the proximity sensor, and re-provisioning.
 * handleServiceIntent covers the start and stop commands. Both first drop intents whose explicit
 * package differs from the service's, then match the action case-insensitively. Both catch and log
 * any exception, so a bad intent never escapes to the caller.
 */
package com.oblafen.service;

import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import oblafen.service.controllers.OblafenController;

public class ServiceIntentHandler {
    private static final String TAG_OBLAFEN_SERVICE_INTENT_HANDLER = "OblafenServiceIntentHandler";

    private final OblafenService service;

    ServiceIntentHandler(OblafenService service) {
        this.service = service;
    }

    /**
     * Re-provisions the client named by EXTRA_OBLAFEN_CLIENT_ID, then asks the service controller
     * to restart provisioning. A missing or empty id does nothing. A failed lookup or
     * reProvisioning call is only logged, and the restart still runs.
     */
    private void handleRestartProvisioningAfterDeprovision(Intent intent) {
        Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleRestartProvisioningAfterDeprovision");
        final String clientId = intent.getStringExtra("EXTRA_OBLAFEN_CLIENT_ID");

        if (!TextUtils.isEmpty(clientId)) {
            try {
                OblafenController.getOblafenClientById(clientId).reProvisioning();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            OblafenServiceController.getInstance().restartProvisioningAfterDeprovision(clientId);
        }
    }

    public void handleReceiverIntent(Intent intent) {
        final String action = intent.getAction();
        Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: action=", action);
        // An intent with no package passes this check, and one with a package passes only if it
        // equals the service's. Example: a null package passes, a package equal to
        // getPackageName() passes, and any other package is dropped. A null service drops
        // everything.
        if (service == null || (!TextUtils.isEmpty(intent.getPackage()) && !TextUtils.equals(intent.getPackage(), service.getPackageName()))) {
            Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: ignore broadcast from another package");
            return;
        }
        try {
            if ("com.oblafen.service.ACTION_KILL_SERVICE".equalsIgnoreCase(action)) {
                Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: ACTION_KILL_SERVICE");
                // Kills the current process at once; nothing after this runs, so no release or
                // cleanup takes place.
                Process.killProcess(Process.myPid());
            } else if ("com.oblafen.service.START_PROXIMITY_SENSOR".equalsIgnoreCase(action)) {
                // Stricter than the filter above: proximity commands need an explicit package, so
                // implicit broadcasts that passed that filter are ignored here.
                if (TextUtils.isEmpty(intent.getPackage())) {
                    Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: ACTION_START_PROXIMITY_SENSOR ignore since package name not set");
                    return;
                }
                service.startInCallProximitySensor();
            } else if ("com.oblafen.service.STOP_PROXIMITY_SENSOR".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(intent.getPackage())) {
                    Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: ACTION_STOP_PROXIMITY_SENSOR ignore since package name not set");
                    return;
                }
                service.stopProximitySensor();
            } else if ("com.oblafen.service.RESTART_PROVISIONING_AFTER_DEPROVISION".equalsIgnoreCase(action)) {
                handleRestartProvisioningAfterDeprovision(intent);
            }  else {
                Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: unhandled event: action=", action);
            }
        } catch (Exception e) {
            Log.add(e, TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromReceiver: failed to handle intent");
        }
    }

    public void handleServiceIntent(Intent intent) {
        final String action = intent.getAction();
        Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromService: action=", action);
        // Same package filter as handleReceiverIntent; start maps to initService, stop maps to
        // release2, and any other action is only logged.
        if (service == null || (!TextUtils.isEmpty(intent.getPackage()) &&
                !TextUtils.equals(intent.getPackage(), service.getPackageName()))) {
            Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromService: ignore broadcast from another package");
            return;
        }

        try {
            if ("com.oblafen.service.ACTION_START_SERVICE".equalsIgnoreCase(action)) {
                Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromService: start service");
                service.initService();
            } else if ("com.oblafen.service.ACTION_STOP_SERVICE".equalsIgnoreCase(action)) {
                Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromService: ACTION_STOP_SERVICE");
                service.release2();
            } else {
                Log.add(TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromService: unhandled event: action=", action);
            }
        } catch (Exception e) {
            Log.add(e, TAG_OBLAFEN_SERVICE_INTENT_HANDLER, ": handleIntentFromService: failed to handle intent");
        }
    }
}
