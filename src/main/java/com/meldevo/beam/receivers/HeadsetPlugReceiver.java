/*
 * Tracks the wired headset plug state and re-broadcasts each change inside the app.
 * registerReceiver subscribes this instance to the system headset plug action. onReceive stores
 * the state in a static flag that isHeadsetPlugged reads, then sends an app-package broadcast
 * carrying EXTRA_IS_PLUGGED. Both registerReceiver and unregisterReceiver are guarded by a
 * per-instance flag.
 */
package com.meldevo.beam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meldevo.utils.Log;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    private static final String TAG = "HeadsetPlugReceiver";

    public static final String EXTRA_IS_PLUGGED = "EXTRA_IS_PLUGGED";

    private boolean isRegistered = false;

    /**
     * Static, so it is shared by all instances; it stays false until the first valid plug
     * broadcast arrives.
     */
    private static boolean isPlugged;

    private IntentFilter connectionStateReceiverIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        return filter;
    }

    public static boolean isHeadsetPlugged() {
        Log.add(TAG + ": isHeadsetPlugged: isPlugged=" + isPlugged);
        return isPlugged;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra becomes -1, which the range check below ignores; only 0
            // (unplugged) and 1 (plugged) update the flag and trigger a broadcast.
            int state = intent.getIntExtra("state", -1);
            Log.add(TAG + ": onReceive: state=" + state);

            final String sdkAction = "com.meldevo.sdk.ACTION_HEADSET_PLUGGED";
            if (state == 0 || state == 1) {
                isPlugged = state == 1;

                Intent broadcast = new Intent();
                broadcast.setAction(sdkAction);
                broadcast.putExtra(EXTRA_IS_PLUGGED, isPlugged);
                // Limiting the broadcast to this package also lets OblafenReceiver accept it,
                // since that receiver drops intents whose package differs from the app's.
                broadcast.setPackage(context.getPackageName());

                context.sendBroadcast(broadcast);
            }
        }
    }

    public void registerReceiver(Context context) {
        Log.add(TAG + ": registerReceiver");
        if (!isRegistered) {
            try {
                context.registerReceiver(this, connectionStateReceiverIntentFilter());
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            // The flag is set even when registration threw, so a later call does not retry the
            // registration.
            isRegistered = true;
        }
    }

    public void unregisterReceiver(Context context) {
        Log.add(TAG + ": unregisterReceiver");
        if (isRegistered) {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                Log.add(TAG + ": unregisterReceiver:  exception");
                Log.printStackTrace(e);
            }
            isRegistered = false;
        }
    }
}
