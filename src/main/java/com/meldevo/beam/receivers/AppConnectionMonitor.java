/*
 * Refreshes the home screen's top bar text and extra top banner when the system reports a network
 * connectivity change. onReceive passes the intent to handleIntent inside a catch-all.
 * handleIntent only acts when the lifecycle manager's current activity is a HomeActivity, so a
 * change while another screen, or no screen, is in front is just logged.
 */
package com.meldevo.beam.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

/**
 * Monitors changes in the network connection and refreshes the home screen banners.
 */
public class AppConnectionMonitor extends BroadcastReceiver {
    private static final String TAG = "AppConnectionMonitor";

    /**
     * Handle an action received through onReceive()
     * @param context the context
     * @param intent the action intent
     */
    @SuppressLint("MissingPermission")
    private void handleIntent(final Context context, final Intent intent) {
        String action = intent.getAction();
        Log.addLog(TAG, ": onReceive: action=", action);

        // Comparing from the constant side lets a missing action fall through without an
        // exception.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            AppCompatActivity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            // The current activity is read again from the lifecycle manager for each refresh call
            // rather than taken from the checked local.
            if (currentActivity instanceof HomeActivity) {
                ((HomeActivity)VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity()).refreshTopBarText();
                ((HomeActivity)VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity()).refreshExtraTopBanner();
            }
        }
    }

    /**
     * Monitors the changes on the network connection.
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
