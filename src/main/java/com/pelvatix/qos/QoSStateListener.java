package com.pelvatix.qos;

import android.telephony.PhoneStateListener;

/**
 * Used to register the listener to get the update on
 * QoS Flow Status
 */

public class QoSStateListener extends PhoneStateListener {

    /**
     * Override the method to receive the QoS Flow related update
     * @param flowId QoS flow ID
     * @param state flow state (LISTEN_QOS_GRANTED, LISTEN_QOS_REVOKED, LISTEN_QOS_DENIED)
     */
    public void onQoSChanged(int flowId, int state) {
    }

    /**
     * Listener flags for QoS Flow states
     */
    public final int LISTEN_QOS_GRANTED = 0x00000100;
    /**
     * These are instance fields, not static, so reading them needs a QoSStateListener instance.
     */
    public final int LISTEN_QOS_REVOKED = 0x00000200;
    /**
     * Each flag occupies its own bit, so the values can be combined with a bitwise OR.
     */
    public final int LISTEN_QOS_DENIED = 0x00000400;
}
