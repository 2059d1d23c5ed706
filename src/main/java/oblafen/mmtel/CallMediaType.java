/*
 * Maps each media direction of a call stream to a fixed integer code and back, and answers
 * direction questions about a value. A static map filled once from values() turns a code back into
 * a constant. The predicates group constants by direction: a send side, a receive side, and hold
 * as seen from either end.
 */
package oblafen.mmtel;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for the call media type.
 */
public enum CallMediaType {

    /**@hide*/
    MEDIA_NONE(0), // not involved (audio/video only)
    /**@hide*/
    MEDIA_SEND_ONLY(1),
    /**@hide*/
    MEDIA_RECEIVE_ONLY(2),
    /**@hide*/
    MEDIA_SEND_RECEIVE(3),
    /**@hide*/
    MEDIA_INACTIVE(4);

    public int code;

    /**@hide*/
    CallMediaType(int code) {
        this.code = code;
    }

    /**
     * Filled by the static block below, which runs after this initializer, so the map exists
     * before values are put into it.
     */
    private static Map<Integer, CallMediaType> map = new HashMap<>();

    static {
        CallMediaType[] values = values();
        for (CallMediaType v : values) {
            map.put(v.code, v);
        }
    }

    /**@hide*/
    public static CallMediaType valueOf(int code) {
        // This overloads the enum's built-in valueOf(String) by argument type. A code with no
        // constant, such as 7, returns null instead of throwing.
        return map.get(code);
    }

    /**@hide*/
    public boolean isActive() {
        return this == MEDIA_SEND_RECEIVE || this == MEDIA_RECEIVE_ONLY || this == MEDIA_SEND_ONLY;
    }

    /**@hide*/
    public boolean isInactive() {
        return this == CallMediaType.MEDIA_INACTIVE;
    }

    /**@hide*/
    public boolean isInactiveOrNone() {
        return this == CallMediaType.MEDIA_INACTIVE || this == CallMediaType.MEDIA_NONE;
    }

    /**@hide*/
    public boolean isLocallyHeld() {
        // Held locally means this end has stopped sending: RECEIVE_ONLY or INACTIVE.
        return this == MEDIA_RECEIVE_ONLY || this == MEDIA_INACTIVE;
    }

    /**@hide*/
    public boolean isNone() {
        return this == CallMediaType.MEDIA_NONE;
    }

    /**@hide*/
    public boolean isReceiving() {
        return this == MEDIA_SEND_RECEIVE || this == MEDIA_RECEIVE_ONLY;
    }

    /**@hide*/
    public boolean isRemotelyHeld() {
        // Held remotely means this end gets nothing: SEND_ONLY or INACTIVE. So INACTIVE counts as
        // held on both sides.
        return this == MEDIA_SEND_ONLY || this == MEDIA_INACTIVE;
    }

    /**@hide*/
    public boolean isSending() {
        return this == MEDIA_SEND_RECEIVE || this == MEDIA_SEND_ONLY;
    }
}
