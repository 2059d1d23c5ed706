/*
 * Reacts to device boot and shutdown broadcasts, and shutdown is only logged. Any Throwable,
 * including one from a null intent, is caught and logged so the receiver never fails.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meldevo.utils.Log;

public class StartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.add("StartupReceiver: onReceive: action=" + action);
            // Action names compare case-insensitively; other actions are ignored.
            if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(action)) {
                this.handleShutdown(context);
            } else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
                this.handleBootCompleted(context);
            }
        } catch (Throwable t) {
            Log.add(t, "StartupReceiver: failed to handle intent");
        }
    }

    private void handleShutdown(Context context) {
        Log.add("StartupReceiver: onShutdown");
    }

    private void handleBootCompleted(Context context) {
        Log.add("StartupReceiver: onBootCompleted");
        // Only below API 26 (Android O) does boot start the service directly, with the start
        // action; on API 26 and later this receiver starts nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent startIntent = new Intent(context, OblafenService.class);
            startIntent.setAction("com.oblafen.service.ACTION_START_SERVICE");
            context.startService(startIntent);
        }
    }
}
