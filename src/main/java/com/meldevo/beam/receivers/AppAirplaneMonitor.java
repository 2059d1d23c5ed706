/*
 * Refreshes the home screen's top bar text and extra top banner whenever the system broadcasts an
 * airplane mode change. onReceive wraps handleIntent in a catch-all so no failure escapes the
 * receiver. handleIntent acts only when the activity that the SDK lifecycle manager reports as
 * current is a HomeActivity.
 */
package com.meldevo.beam.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

/**
 * Monitors changes in the system airplane mode state
 */
public class AppAirplaneMonitor extends BroadcastReceiver {
    private static final String TAG = "AppAirplaneMonitor";

    /**
     * Handle an action received through onReceive()
     * @param context the context
     * @param intent the action intent
     */
    @SuppressLint("MissingPermission")
    private void handleIntent(final Context context, final Intent intent) {
        String action = intent.getAction();
        Log.addLog(TAG, ": onReceive: action=", action);

        // Any other action is only logged; an intent without an action makes equals throw, and the
        // catch in onReceive logs that exception.
        if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            AppCompatActivity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            // instanceof is false for null, so nothing is refreshed when no activity is current or
            // another screen is in front.
            if (currentActivity instanceof HomeActivity) {
                ((HomeActivity)VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity()).refreshTopBarText();
                ((HomeActivity)VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity()).refreshExtraTopBanner();
            }
        }
    }

    /**
     * Refreshes the home screen banners when the airplane mode changes.
     * @param context the context
     * @param intent the action intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleIntent(context, intent);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }
}
