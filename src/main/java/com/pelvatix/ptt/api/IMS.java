package com.pelvatix.ptt.api;

import android.content.Context;

import java.net.InetAddress;

/**
 * IMS class used for handle IMS. It provides API's to get IMS IP.
 */
public class IMS {
    /**
     * Get IP address of the IMS PDN for choosing dedicated bearer specific NIC.
     * @return InetAddress
     */
    public InetAddress getIMSLocalIP() {
        // Always null; a caller binding a socket to this address must handle the missing value.
        return null;
    }

    /**
     * Request route to host address 
     */
    public boolean requestRouteToHostAddress(final InetAddress address) {
        // Both route requests return false for any address, including null.
        return false;
    }

    /**
     * Remove route to host address
     */
    public boolean removeRouteToHostAddress(final InetAddress address) {
        return false;
    }

    /**
     * The context is not kept; constructing an IMS has no side effect.
     */
    public IMS(final Context context) {
    }
}
