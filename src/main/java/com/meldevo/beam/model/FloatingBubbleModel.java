package com.meldevo.beam.model;

import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.verizon.manager.FloatingBubbleWindowManager;
import com.meldevo.beam.verizon.manager.FloatingBubbleWindowManager.FLOATING_BUBBLE_POS;

import java.io.Serializable;

/**
 * Position and call details for a floating call bubble; the score constants weight a call id above
 * an active state above a held state.
 */
public class FloatingBubbleModel implements Serializable {
    private static String TAG = FloatingBubbleModel.class.getSimpleName();
    private static int HELD_VALUE = 25;
    private static int ACTIVE_VALUE = 50;
    private static int CALL_ID_VALUE = 100;

    public FLOATING_BUBBLE_POS floatingBubblePos;
    public int state;
    public int networkLine;
    public int badgeColor;
    public String badgeLine;

    public VerizonLineCallerEntry lineEntry;
    public String uri;
    public String callId;
    public boolean isEmergencyCall;
    public boolean isConferenceCall;
    public boolean isVoicemailCall;
    public boolean isCallParkCall;
    public boolean isGroupCallParkCall;

    /**
     * Compare what the current floatingbubble is vs what the online bubble is
     * Option 1: Online call doesn't exist. Return offline
     * Option 2: Both exist, so score them by call id and state. If offline scores higher it is moved
     * to TOP and returned, otherwise online is returned
     */
    public FloatingBubbleModel updatePositionWithCompare(FLOATING_BUBBLE_POS floatingBubblePos, FloatingBubbleModel networkFloatingBubble) {
        // Option 1
        if (networkFloatingBubble == null) {
            this.floatingBubblePos = floatingBubblePos;
            return this;
        }

        // check callids
        int networkValue = 0;
        // Score example: an offline bubble with a call id and state 5 scores 150, while a network
        // bubble with no call id and state 6 scores 25, so offline wins.
        int offlineValue = 0;

        if (networkFloatingBubble.callId != null) {
            networkValue += CALL_ID_VALUE;
        }
        if (this.callId != null) {
            offlineValue += CALL_ID_VALUE;
        }

        // check state (5 = active, 6 = held)
        if (networkFloatingBubble.state == 5) {
            networkValue += ACTIVE_VALUE;
        } else if (networkFloatingBubble.state == 6) {
            networkValue += HELD_VALUE;
        }

        if (state == 5) {
            offlineValue += ACTIVE_VALUE;
        } else if (state == 6) {
            offlineValue += HELD_VALUE;
        }

        // A tie keeps the network bubble; only a strictly higher offline score moves this bubble
        // to TOP and gives the network bubble the requested position.
        if (offlineValue > networkValue) {
            this.floatingBubblePos = FLOATING_BUBBLE_POS.TOP;
            networkFloatingBubble.floatingBubblePos = floatingBubblePos;
            return this;
        } else {
            this.floatingBubblePos = floatingBubblePos;
            return networkFloatingBubble;
        }
    }
}
