/*
 * Immutable record that ties a network handle to its capabilities and link properties, tagged with
 * a transport type int. toString prints only the transport and the network handle.
 */
package com.oblafen.service.mobile;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * One usable network as seen by the network selection: its type, handle, capabilities and link
 * properties at the time the list was refreshed.
 */
public class NetworkEntry {

    /**
     * The network type (ConnectivityManager.TYPE_MOBILE, TYPE_WIFI, TYPE_PROXY...).
     */
    public final int transport;
    /**
     * All four fields are final and set once in the constructor, so they describe the moment the
     * entry was built and are never updated.
     */
    public final Network network;
    public final NetworkCapabilities networkCapabilities;
    public final LinkProperties linkProperties;

    public NetworkEntry(int transport, Network network, NetworkCapabilities networkCapabilities, LinkProperties linkProperties) {
        this.transport = transport;
        this.network = network;
        this.networkCapabilities = networkCapabilities;
        this.linkProperties = linkProperties;
    }

    @Override
    public String toString() {
        return "NetworkEntry{transport=" + transport + ", network=" + network + "}";
    }
}
