/*
 * Logs each broadcast it receives, then branches on the integer "xtra-payload" extra. For 1002 it
 * starts a looper thread only if a "gdev-token" setting is stored. For 1004 it logs the
 * "g-notification" string extra. Any other value, including 0 from a missing extra, does nothing
 * further.
 */
package com.pelvatix.bvolte.mms.receiver;

import app.platform.common.util.logging.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class VZMPushReceiver extends BroadcastReceiver {
    private AppSettings settings;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Log2.dumpIntent turns the intent into text; its result is only used inside the debug line.
        Log2.d(VZMPushReceiver.class, " intent=" + Log2.dumpIntent(intent, null));

        int action = intent.getIntExtra("xtra-payload", 0);
        // Settings are fetched again on every broadcast and overwrite the field's previous value.
        settings = ApplicationSettings.getInstance(context);

        if (1002 == action) {
            String gcmToken = settings.getStringSettings("gdev-token", null);
            if (gcmToken != null) {
                // Runs a looper on a dedicated handler thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Looper.loop();
                    }
                }, "VZM_PUSH_HANDLER").start();
            }
        }
        else if (1004 == action) {
            String data = intent.getStringExtra("g-notification");
            Log2.d(VZMPushReceiver.class, " Glympse notification=" + data);
        }
    }
}
