/*
 * A one-shot Thread that polls the active network through the NetworkSelectionManager singleton's
 * ConnectivityManager, so init must have run first. It checks up to five times, sleeping 500 ms
 * after each failed check. As soon as the active network is connected or connecting, it asks the
 * manager to refresh the network connection state and ends. If no such network appears, it ends
 * without a refresh.
 */
package com.meldevo.oblafen.connectivity;

import android.net.NetworkInfo;

import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.utils.Log;

public class RefreshDisconnectedNetworkAccessTask extends Thread {
    private static String TAG = "RefreshDisconnectedNetworkAccessTask";
    private NetworkInfo activeNetworkInfo;
    /**
     * The singleton is fetched when the task is built, not when it runs.
     */
    private NetworkSelectionManager networkSelectionManager = NetworkSelectionManager.getInstance();
    private OblafenManagerImpl oblafenManager;

    public RefreshDisconnectedNetworkAccessTask(OblafenManagerImpl oblafenManagerImpl) {
        this.oblafenManager = oblafenManagerImpl;
    }

    @Override
    public void run() {
        int nbRetry = 0;
        while (true) {
            // Worst case: five checks and five sleeps, about 2.5 seconds, after which it gives up.
            if (nbRetry < 5) {
                this.activeNetworkInfo = this.networkSelectionManager.getConnectivityManager().getActiveNetworkInfo();
                Log.add(TAG, ": run: activeNetworkInfo=", this.activeNetworkInfo);
                // A missing active network counts the same as one that is neither connected nor
                // connecting.
                if (this.activeNetworkInfo == null || !this.activeNetworkInfo.isConnectedOrConnecting()) {
                    Log.add(TAG, ": run: not Connecting or Connected, nbRetry=", Integer.valueOf(nbRetry));
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.printStackTrace(e);
                    }
                    nbRetry++;
                } else {
                    this.oblafenManager.refreshNetworkConnectionState(-1);
                    return;
                }
            } else {
                return;
            }
        }
    }
}
