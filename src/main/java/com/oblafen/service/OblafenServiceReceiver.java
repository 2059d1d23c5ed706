/*
 * Receives the service's control broadcasts and forwards them to the intent handler. An intent is
 * dropped only when it names an explicit package other than this app's; intents with no package
 * set pass through.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.utils.Log;

public class OblafenServiceReceiver extends BroadcastReceiver {

    private final ServiceIntentHandler dispatcher;

    OblafenServiceReceiver(ServiceIntentHandler dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.add("OblafenServiceReceiver", ": onReceive: action=", intent.getAction());
        if (context != null && intent != null &&
                !TextUtils.isEmpty(intent.getPackage()) && !intent.getPackage().equals(context.getPackageName())) {
            Log.add("OblafenServiceReceiver", ": onReceive: ignore broadcast from another package");
            return;
        }
        // The handler comes from the constructor; a null one makes the receiver a no-op.
        if (this.dispatcher != null) {
            this.dispatcher.handleReceiverIntent(intent);
        }
    }
}
