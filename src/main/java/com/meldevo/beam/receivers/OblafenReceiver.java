/*
 * Entry receiver for the app's SDK and app actions. It drops intents not addressed to this package
 * and asks the SDK to bind to its service for the push and sticky-service actions. It then hands
 * every remaining intent to the OblafenReceiverHandler held by the application object. Exceptions
 * are logged, and the elapsed time is logged at the end.
 */
package com.meldevo.beam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

/**
 * Top-level broadcast receiver that dispatches the received actions to the OblafenReceiverHandler
 * instance held by OneTalkApp, binding the SDK to its service first for the actions that need it.
 */
public class OblafenReceiver extends BroadcastReceiver {

    protected static final String TAG = "OblafenReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Ignore broadcasts that are not addressed to this package
        if (context != null && intent != null && !TextUtils.equals(intent.getPackage(), context.getPackageName())) {
            // This branch is also taken for intents with no package set, since TextUtils.equals
            // returns false when comparing null with the package name.
            Log.add(TAG, ": onReceive: ignore broadcast from another package");
            return;
        }

        String action = intent.getAction();
        long timeStart = System.currentTimeMillis();

        Log.addLog(TAG, ": onReceive: action=", action);
        Log.logIntent(intent);

        try {
            OneTalkApp oneTalkApp = (OneTalkApp) context.getApplicationContext();
            if (oneTalkApp == null) {
                Log.addLog(TAG, ": onReceive: app is null, ignore");
                return;
            }

            if (TextUtils.equals(action, "com.meldevo.sdk.ACTION_PUSH_NOTIFICATION_VOIP")
                    || TextUtils.equals(action, "com.meldevo.sdk.ACTION_PUSH_NOTIFICATION_VMA")
                    || TextUtils.equals(action, "com.meldevo.beam.ACTION_STICKY_SERVICE")) {
                // Binding is only requested here; the handler still queues the intent if the SDK
                // is not yet bound and ready.
                Log.addLog(TAG, ": onReceive: sdk needs to connect to service");
                VerizonSDK.getInstance().bindToService();
            }

            OblafenReceiverHandler receiver = oneTalkApp.getOblafenReceiverHandler();
            // With no handler, the intent is dropped without further logging.
            if (receiver != null) {
                receiver.onReceive(context, intent);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        Log.addLog(TAG, ": onReceive: done, duration=", System.currentTimeMillis() - timeStart);
    }
}
