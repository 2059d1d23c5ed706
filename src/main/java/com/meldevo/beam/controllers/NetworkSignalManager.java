/*
 * Turns platform signal readings into the app's SignalStrength values and pushes each change to
 * registered listeners. While at least one listener is registered on API 23 or later, a Handler
 * message re-runs scanWifiStrengthRunnable every five seconds. On Wi-Fi it derives a level from
 * the RSSI, and with no connection it reports NONE. On mobile it registers this object with
 * TelephonyManager, so onSignalStrengthsChanged reports 4G/5G levels, or UNSUPPORTED_NETWORK for
 * other technologies. Both paths feed fireOnSignalStrengthChanged, which drops repeats by
 * comparing with currentStrength, and addListener/removeListener start or stop both the polling
 * and the telephony subscription.
 */
package com.meldevo.beam.controllers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.model.SignalStrength;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;

public class NetworkSignalManager extends PhoneStateListener
{
    public interface NetworkSignalListener
    {
        void onSignalStrengthChanged(SignalStrength signalStrength);
    }

    private static final String TAG = "NetworkSignalManager";
    /**
     * Set as msg.what so that hasMessages and removeMessages can find the single pending scan
     * message.
     */
    private static final int WIFI_THREAD_ID = 9001;
    /**
     * Polling period in milliseconds: 5 * 1000 = 5000 ms between scans.
     */
    private static final long WIFI_THREAD_DELAY = 5 * 1000;

    private Context context;
    private Handler handler;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private List<NetworkSignalListener> listeners;
    /**
     * Last value fired, and null until the first report, so the first reading always reaches
     * listeners.
     */
    private SignalStrength currentStrength;
    /**
     * Mode last passed to postTelephonyManagerListen; it starts at LISTEN_NONE so that adding the
     * first listener performs a real listen call.
     */
    private int currentPhoneStateListenerMode;

    public NetworkSignalManager(Context context)
    {
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so the object must be
        // constructed on a thread that has one, and scans then run on that thread.
        handler = new Handler();
        listeners = new ArrayList<>();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        currentPhoneStateListenerMode = LISTEN_NONE;
    }

    private void fireOnSignalStrengthChanged(SignalStrength strength)
    {
        // Enum identity comparison drops a reading equal to the last one, so listeners and
        // analytics see only transitions; for example, POOR, POOR, NONE fires twice.
        if (currentStrength != strength) {
            Log.add(TAG, ": fireOnSignalStrengthChanged: strength=" + strength);
            currentStrength = strength;

            if (strength == SignalStrength.POOR) {
                OneTalkApp.getInstance().writeAnalyticsEvent("poor connection");
            } else if (strength == SignalStrength.NONE) {
                OneTalkApp.getInstance().writeAnalyticsEvent("lost connection");
            } else if (strength == SignalStrength.UNSUPPORTED_NETWORK) {
            	OneTalkApp.getInstance().writeAnalyticsEvent("1x connection");
            }

            // Iterates over an array copy, so a listener may add or remove listeners inside its
            // callback without disturbing this loop.
            for (final NetworkSignalListener listener : listeners.toArray(new NetworkSignalListener[0])) {
                listener.onSignalStrengthChanged(strength);
            }
        }
    }

    private int getMobileTechnology()
    {
    	return VerizonSDK.getInstance().getClientManager().getCurrentMobileTechnology();
    }

    private void postTelephonyManagerListen(int phoneStateListenerMode)
    {
        Log.add(TAG, ": postTelephonyManagerListen: phoneStateListenerMode=", phoneStateListenerMode, " currentPhoneStateListenerMode=", currentPhoneStateListenerMode);
        // Skips the system call when the requested mode is already active; the mode is recorded
        // either way.
        if (currentPhoneStateListenerMode != phoneStateListenerMode) {
            telephonyManager.listen(NetworkSignalManager.this, phoneStateListenerMode);
            Log.add(TAG, ": postTelephonyManagerListen: listen posted");
        }
        currentPhoneStateListenerMode = phoneStateListenerMode;
    }

    private void postWifiScanRefresh(boolean delay)
    {
        Log.add(TAG, ": postWifiScanRefresh: delay=" + delay);
        // At most one scan message is queued, so a request made while one is pending is ignored,
        // even if it asked for no delay.
        if (!handler.hasMessages(WIFI_THREAD_ID)) {
            // Message.obtain with a Runnable sets it as the message callback, so the handler runs
            // scanWifiStrengthRunnable instead of handleMessage.
            Message msg = Message.obtain(handler, scanWifiStrengthRunnable);
            msg.what = WIFI_THREAD_ID;
            handler.sendMessageDelayed(msg, delay ? WIFI_THREAD_DELAY : 0);
        }
    }

    private void refreshTelephonyListeners()
    {
        Log.add(TAG, ": refreshTelephonyListeners");
        // Below API 23 this does nothing, so neither polling nor the telephony subscription ever
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (listeners.isEmpty()) {
                Log.add(TAG, ": refreshTelephonyListeners: stop listening");

                // Dropping the pending message ends the self-rescheduling scan loop.
                handler.removeMessages(WIFI_THREAD_ID);
                postTelephonyManagerListen(LISTEN_NONE);
            } else {
                Log.add(TAG, ": refreshTelephonyListeners: start listening");

                // Scans at once rather than after five seconds, so a first reading is taken right
                // away.
                postWifiScanRefresh(false);
                postTelephonyManagerListen(LISTEN_SIGNAL_STRENGTHS);
            }
        }
    }

    public void addListener(NetworkSignalListener listener)
    {
        // Removing first keeps each listener in the list only once; a repeated add moves it to the
        // end.
        listeners.remove(listener);
        listeners.add(listener);
        refreshTelephonyListeners();
    }

    public SignalStrength getCurrentStrength()
    {
        return currentStrength;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);

        Log.add(TAG, ": onSignalStrengthsChanged: signalStrength=" + signalStrength);

        int currentMobileTechnology = getMobileTechnology();

        Log.add(TAG, ": onSignalStrengthsChanged: currentMobileTechnology=" + currentMobileTechnology);

        if (currentMobileTechnology == OblafenClient.TECHNOLOGY_WIFI) {
            // WiFi strength is reported by scanWifiStrengthRunnable
        } else if (currentMobileTechnology == OblafenClient.TECHNOLOGY_NONE) {
            // not connected; reported by scanWifiStrengthRunnable
        } else if (currentMobileTechnology == OblafenClient.TECHNOLOGY_4G || currentMobileTechnology == OblafenClient.TECHNOLOGY_5G) {
            SignalStrength strength = SignalStrength.NONE;
            if (signalStrength != null) {
                // getLevel gives the platform's 0 to 4 level, which SignalStrength.valueOf maps to
                // the app enum; a null reading stays NONE.
                strength = SignalStrength.valueOf(signalStrength.getLevel());
            }

            Log.add(TAG, ": onSignalStrengthsChanged: connected to LTE/5G network: strength=", strength);
            fireOnSignalStrengthChanged(strength);
        } else {
            Log.add(TAG, ": onSignalStrengthsChanged: connected to 1x network, signalStrength=" + SignalStrength.UNSUPPORTED_NETWORK);
            // Any other technology value, unknown ones included, is reported as
            // UNSUPPORTED_NETWORK.
            fireOnSignalStrengthChanged(SignalStrength.UNSUPPORTED_NETWORK);
        }
    }

    public void removeListener(NetworkSignalListener listener)
    {
        // Removing the last listener stops polling and unsubscribes from TelephonyManager.
        listeners.remove(listener);
        refreshTelephonyListeners();
    }

    private Runnable scanWifiStrengthRunnable = new Runnable() {
        @Override
        public void run()
        {
            int currentMobileTechnology = getMobileTechnology();

            Log.add(TAG, ": scanWifiStrengthRunnable(run): currentMobileTechnology=" + currentMobileTechnology);

            SignalStrength signalStrength = null;
            if (currentMobileTechnology == OblafenClient.TECHNOLOGY_WIFI) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // calculateSignalLevel with 5 levels yields 0 to 4 from the RSSI; if
                    // connection info is null, signalStrength stays null and nothing is fired this
                    // cycle.
                    int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                    signalStrength = SignalStrength.valueOf(level);
                    Log.add(TAG, ": scanWifiStrengthRunnable(run): level=" + level + ", signalStrength=" + signalStrength);
                }
            } else if (currentMobileTechnology == OblafenClient.TECHNOLOGY_NONE) {
                signalStrength = SignalStrength.NONE;
                Log.add(TAG, ": scanWifiStrengthRunnable(run): not connected to WiFi or Mobile, signalStrength=" + signalStrength);
            } else {
                // On mobile the level comes from onSignalStrengthsChanged. This registers directly
                // on each cycle rather than through postTelephonyManagerListen, so
                // currentPhoneStateListenerMode is not changed here.
                telephonyManager.listen(NetworkSignalManager.this, LISTEN_SIGNAL_STRENGTHS);
            }

            if (signalStrength != null) {
                fireOnSignalStrengthChanged(signalStrength);
            }

            // Reschedules itself 5000 ms later while anyone is listening; with no listeners the
            // loop ends after this run.
            if (!listeners.isEmpty()) {
                postWifiScanRefresh(true);
            }
        }
    };
}
