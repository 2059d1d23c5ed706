package com.meldevo.ndk.sal;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Reports network connectivity changes to registered listeners and to the native peer returned by
 * getNativePeer().
 */
public interface AndroidMobileManager {
    /**
     * The constant CONNECTIVITY_CHANGE_INTENT.
     */
    String CONNECTIVITY_CHANGE_INTENT = "com.meldevo.ndk.CONNECTIVITY_CHANGE";

    boolean isConnectedWithCellularOrWifi();

    void addListener(MobileManagerListener l);

    void removeListener(MobileManagerListener l);

    long getNativePeer();

    /**
     * Interface Mobile manager listener.
     */
    public interface MobileManagerListener {

        /**
         * Receives the data carried by a connectivity broadcast. The remaining methods take
         * Network objects, as in the android.net network callback style.
         */
        void onConnectivityChanged(ConnectivitychangedInfo conChangeInfo);

        void onAvailable(Network networkId);

        void onLinkPropertiesChanged(Network network, LinkProperties netLinkProperties);

        void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities);

        void onLost(Network networkId);
    }

    /**
     * Helper class with connectivity CONNECTIVITY_ACTION broadcast data
     */
    class ConnectivitychangedInfo {

        /**
         * The Reason for connecting change.
         */
        public String reason;

        /**
         * The No connectivity.
         */
        public boolean noConnectivity;

        /**
         * The Fail over.
         */
        public boolean failOver;

        /**
         * The Info 1.
         */
        public NetworkInfo info1;

        /**
         * The Info 2.
         */
        public NetworkInfo info2;
    }
}
