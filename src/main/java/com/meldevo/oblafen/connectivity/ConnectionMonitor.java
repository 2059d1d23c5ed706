/*
 * Reacts to Android connectivity-change broadcasts. When the controller holds a manager, it calls
 * startPcapTrace(false) and startCapture(false) on it. If NetworkSelectionManager finds a client
 * network with TLS keep-alive enabled, it also asks the manager to refresh its network connection
 * state. onReceive catches every Throwable and logs it, so a failure never escapes the receiver.
 */
package com.meldevo.oblafen.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.meldevo.utils.Log;

import oblafen.service.controllers.OblafenController;

public class ConnectionMonitor extends BroadcastReceiver {
    private String TAG = "ConnectionMonitor";

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Log.addLog(this.TAG, ": onReceive: action=", action);
        // A broadcast with a null action throws here; onReceive catches that and logs it.
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // The network info extra is read only for the log line below and plays no part in the
            // decision.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            Log.addLog(this.TAG, ": onReceive: EXTRA_NETWORK_INFO=", networkInfo);
            if (OblafenController.getOblafenManager() != null) {
                OblafenController.getOblafenManager().startPcapTrace(false);
                OblafenController.getOblafenManager().startCapture(false);
                // The refresh happens only when at least one client's network has TLS keep-alive
                // enabled, as shouldRefreshNetworkBasedOnKeepAlive checks.
                if (NetworkSelectionManager.getInstance() != null
                        && NetworkSelectionManager.getInstance().shouldRefreshNetworkBasedOnKeepAlive()) {
                    OblafenController.getOblafenManager().refreshNetworkConnectionState(-1);
                }
                Log.addLog(this.TAG, ": onReceive: refreshNetworkConnectionState invoked");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleIntent(intent);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }
}
