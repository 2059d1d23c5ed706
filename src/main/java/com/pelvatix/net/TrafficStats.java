/*
 * Extends android.net.TrafficStats with static per-interface counters that compute nothing. The
 * four interface totals always return 0, and the four per-uid variants return their uid argument
 * widened to long. None of the methods reads the iface name.
 */
package com.pelvatix.net;

/**
 * Retrieves network traffic information.
 */
public class TrafficStats extends android.net.TrafficStats {


    public static long getInterfaceRxBytes(String iface) {
        return 0;
    }

    public static long getInterfaceRxPackets(String iface) {
        return 0;
    }

    public static long getInterfaceTxBytes(String iface) {
        return 0;
    }

    public static long getInterfaceTxPackets(String iface) {
        return 0;
    }

    public static long getUidInterfaceRxBytes(int uid, String iface) {
        return uid;
    }

    public static long getUidInterfaceRxPackets(int uid, String iface) {
        return uid;
    }

    public static long getUidInterfaceTxBytes(int uid, String iface) {
        return uid;
    }

    public static long getUidInterfaceTxPackets(int uid, String iface) {
        return uid;
    }

}
