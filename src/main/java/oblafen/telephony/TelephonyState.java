package oblafen.telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * Telephony call state
 */
public enum TelephonyState {
    /**
     * There are no telephony calls active or ringing
     */
    STATE_IDLE(0),

    /**
     * Telephony call(s) is/are established, and there are no
     * calls ringing.
     */
    STATE_IN_CALL(1),

    /**
     * An incoming telephony call is ringing.
     */
    STATE_RINGING(2);

    /**
     * Public and non-final; the map keeps the codes as they were at class load.
     */
    public int code;

    private static Map<Integer, TelephonyState> map = new HashMap<Integer, TelephonyState>();

    static {
        // Built once at class load; duplicate codes would leave only the last constant reachable.
        for (TelephonyState telState : TelephonyState.values()) {
            map.put(telState.code, telState);
        }
    }

    /**
     * Constructor
     *
     * @param code Telephony state code
     */
    TelephonyState(int code) {
        this.code = code;
    }

    /**
     * Get telephony state corresponding to a given code.
     *
     * @param code A telephony state code
     * @return The corresponding telephony state or null if code is invalid
     */
    public static TelephonyState valueOf(int code) {
        // Codes other than 0, 1 and 2 return null, not STATE_IDLE.
        return map.get(code);
    }
}
