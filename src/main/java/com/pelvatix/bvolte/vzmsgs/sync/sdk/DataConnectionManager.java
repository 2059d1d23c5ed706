/*
 * Runs a background thread that every five seconds looks for a usable network and tells registered
 * listeners when the state switches between connected and disconnected. A network is usable when
 * it is Wi-Fi or mobile, available and connected; only Wi-Fi counts while sync over Wi-Fi is
 * enabled in settings. The listener list is guarded by its own monitor, and networkStatus holds
 * the last state broadcast, so unchanged polls stay silent. A change to the vma.usewifi preference
 * forces a broadcast. shutdown ends the loop, after which the thread unregisters that preference
 * listener.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.preference.PreferenceManager;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.DataConnectivityListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;

import java.util.ArrayList;

/**
 * Monitor the network connectivity. 1. Notifies the client when there is a change in network
 * status.
 */
public class DataConnectionManager extends Thread {

    private enum VMAConnectionStatus {
        CONNECTED, DISCONNECETD;
    }

    private final AppSettings settings;

    /**
     * Last status sent to all listeners; null makes the next poll notify whatever the state.
     */
    private VMAConnectionStatus networkStatus;

    private boolean isShutdown;

    private final ArrayList<DataConnectivityListener> listeners;

    private final ConnectivityManager dataConnectivity;

    private final Context context;

    /**
     * Numbers the monitor threads' names and is shared across instances.
     */
    private static int counter;

    private static final long POLL_INTERVAL = 5000;

    public DataConnectionManager(AppSettings settings) {
        this.context = settings.getContext();
        this.settings = settings;
        listeners = new ArrayList<DataConnectivityListener>();

        dataConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setName("CONNECTIVITY_MONITOR_" + (++counter));
        // The thread starts polling as soon as it is constructed.
        start();
    }

    /**
     * With no listeners, nothing is checked. A given client alone hears the current state, and
     * networkStatus is left as is. Otherwise every listener is told when forced or when the status
     * differs. For example, CONNECTED followed by no usable network notifies all listeners with
     * (false, -1).
     */
    private void checkNetwork(boolean force, DataConnectivityListener client) {
        if (!listeners.isEmpty()) {
            NetworkInfo activeNetworkInfo = isAppropriateNetworkAvaliable();
            boolean connected = false;
            // -1 is reported while disconnected.
            int networkType = -1;
            VMAConnectionStatus currentEvent;

            if (activeNetworkInfo != null) {
                connected = true;
                networkType = activeNetworkInfo.getType();
                currentEvent = VMAConnectionStatus.CONNECTED;
            } else {
                currentEvent = VMAConnectionStatus.DISCONNECETD;
                connected = false;

            }
            if (client != null) {
                client.onDataConnectionChanged(connected, networkType);
            } else {
                if (force || networkStatus != currentEvent) {
                    notifyListeners(connected, networkType);
                }
                // networkInfoType for cell=0, wifi=1
                networkStatus = currentEvent;
            }

        }
    }

    private NetworkInfo isAppropriateNetworkAvaliable() {
        boolean syncOverWifi = settings.isSyncOverWifiEnabled();
        return isNetworkAvailable(syncOverWifi);

    }

    private boolean isMobileOrWifi(NetworkInfo info) {
        return (info.getType() == ConnectivityManager.TYPE_WIFI) ||
                (info.getType() == ConnectivityManager.TYPE_MOBILE);

    }

    /**
     * Returns the first network in the array that is Wi-Fi or mobile, available and connected.
     * With syncOverWifi set, only Wi-Fi qualifies, so a connected mobile network alone then yields
     * null.
     */
    private NetworkInfo isNetworkAvailable(boolean syncOverWifi) {
        NetworkInfo[] networkInfo = dataConnectivity.getAllNetworkInfo();

        if (networkInfo != null) {

            for (NetworkInfo info : networkInfo) {
                if (isMobileOrWifi(info) && info.isAvailable() && info.isConnected()) {
                    if (!syncOverWifi || isWifi(info)) {
                        return info;
                    }
                }
            }
        }
        Log2.d(DataConnectionManager.class, "isNetworkAvailable: returning no valid network");
        return null;
    }

    private boolean isWifi(NetworkInfo info) {
        return (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private void notifyListeners(boolean connected, int networkType) {
        synchronized (listeners) {
            Log2.d(getClass(), "notifyListeners: listeners = " + listeners);
            for (DataConnectivityListener listener : listeners) {
                listener.onDataConnectionChanged(connected, networkType);
            }
        }
    }

    /**
     * A listener already registered is ignored; a new one is told the current state at once.
     */
    public void addListener(DataConnectivityListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                checkNetwork(true, listener);
            }
        }
    }

    public void clearAllListener() {
        synchronized (listeners) {
            listeners.clear();
        }
        // everyone will need to know if there's a change in state - force
        // it by clearing the
        // status field
        networkStatus = null;
    }

    public void removeListener(DataConnectivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private final OnSharedPreferenceChangeListener prefsListener = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the Wi-Fi sync preference forces a fresh broadcast.
            if (key.equals("vma.usewifi")) {
                checkNetwork(true, null);
            }
        }
    };

    @Override
    public void run() {
        // With no thread id, Process.setThreadPriority applies to the calling thread, so the
        // monitor thread sets its own priority here.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Log2.d(DataConnectionManager.class, "run: starting");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // Polls every POLL_INTERVAL milliseconds, 5 seconds, until shutdown.
        while (!isShutdown) {
            checkNetwork(false, null);
            try {
                // shutdown interrupts this sleep; the exception is swallowed and the loop
                // re-checks isShutdown.
                Thread.sleep(POLL_INTERVAL);
            } catch (Exception e) {
            }
        }
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        Log2.d(DataConnectionManager.class, "run: done");
    }

    /**
     * Clears the listeners, stops the loop and wakes the thread; a second call only logs an error.
     */
    public void shutdown() {
        Log2.d(DataConnectionManager.class, "shutdown: isShutdown = " + isShutdown);
        synchronized (listeners) {
            if (!isShutdown) {
                listeners.clear();
                isShutdown = true;
                interrupt();
            } else {
                Log2.error(getClass(), "shutdown() called twice");
            }
        }
        Log2.d(DataConnectionManager.class, "shutdown: done");
    }

}
