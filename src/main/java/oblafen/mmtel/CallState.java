/*
 * Lists the states a call can be in, each with a fixed integer code, plus a map from code back to
 * state.
 */
package oblafen.mmtel;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for the call state.
 */
public enum CallState {
    /**
     * STATE_NONE is -1 so that the codes from 0 up are left for real states.
     */
    STATE_NONE(-1),
    STATE_INITIALIZING(0),
    STATE_RINGING(1),
    STATE_DIALING(2),
    STATE_ACTIVE(3),
    STATE_TERMINATED(4),
    STATE_EARLY_MEDIA(5),
    STATE_PROCESSING(6),
    /**
     * The video-offer states skip 7 to 9 and use 10 and 11.
     */
    STATE_ACTIVE_VIDEO_OFFER_SENT(10),
    STATE_ACTIVE_VIDEO_OFFER_RECEIVED(11);

    public int code;

    /**@hide*/
    CallState(int code) {
        this.code = code;
    }

    private static Map<Integer, CallState> map = new HashMap<>();

    static {
        CallState[] values = values();
        for (CallState v : values) {
            map.put(v.code, v);
        }
    }

    /**@hide*/
    public static CallState valueOf(int code) {
        // Codes with no state, for example 8, return null.
        return map.get(code);
    }

    /**@hide*/
    public boolean isActive() {
        // The two video-offer states also count as active, because the call is still connected
        // while video is being negotiated.
        return this == STATE_ACTIVE || this == STATE_ACTIVE_VIDEO_OFFER_SENT || this == STATE_ACTIVE_VIDEO_OFFER_RECEIVED;
    }
}
