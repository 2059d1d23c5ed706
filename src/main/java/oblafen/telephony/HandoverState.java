package oblafen.telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * Call handover state
 */
public enum HandoverState {
    /**
     * Handover state is unknown
     */
    STATE_UNKNOWN(-1),

    /**
     * Handover has been started
     */
    STATE_STARTED(0),

    /**
     * Handover was successfully finished
     */
    STATE_SUCCESS(1),

    /**
     * Handover has failed
     */
    STATE_FAILED(2),

    /**
     * Handover has finished (either success or failure)
     */
    STATE_FINISHED(3);

    /**
     * Public and non-final, so assigning it after class load leaves the lookup map keyed by the
     * old code.
     */
    public int code;

    private static Map<Integer, HandoverState> map = new HashMap<Integer, HandoverState>();

    static {
        // Runs once at class load; two constants sharing a code would leave only the later one in
        // the map.
        for (HandoverState handoverState : HandoverState.values()){
            map.put(handoverState.code, handoverState);
        }
    }

    /**
     * Constructor
     *
     * @param code Handover state code
     */
    HandoverState(int code){
        this.code = code;
    }

    /**
     * Get Handover state corresponding to a given code.
     *
     * @param code A Handover state code
     * @return The corresponding handover state or null if code is invalid
     */
    public static HandoverState valueOf(int code) {
        // Any code outside -1..3 returns null, not STATE_UNKNOWN; callers must check for null.
        return map.get(code);
    }


}
