package oblafen.telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * Call state information for an individual call
 */
public enum IndividualCallState {
    /**
     * Call is not active
     */
    NO_CALL(0),

    /**
     * Call is incoming
     */
    INCOMING(1),

    /**
     * Call is outgoing
     */
    OUTGOING(2),

    /**
     * Early media has been received
     */
    EARLY_MEDIA(3),

    /**
     * Call is in pending state
     */
    PENDING(4),

    /**
     * Call is active (i.e. ongoing)
     */
    ACTIVE(5),

    /**
     * Call is on hold
     */
    ON_HOLD(6),

    /**
     * Outgoing call is ringing
     */
    OUTGOING_RINGING(7),

    /**
     * Call is being put on hold
     */
    HOLDING(8),

    /**
     * Call is put on hold by the remote party
     */
    REMOTE_ON_HOLD(9),

    /**
     * Call is processing an SDP offer
     */
    PROCESSING_SDP(10);

    /**
     * Public and non-final; changing it at runtime desyncs the lookup map.
     */
    public int code;

    private static Map<Integer, IndividualCallState> map = new HashMap<Integer, IndividualCallState>();

    static {
        // Filled once at class load; each constant must keep a distinct code or lookups resolve to
        // the last one.
        for (IndividualCallState individualCallState : IndividualCallState.values()){
            map.put(individualCallState.code, individualCallState);
        }
    }

    /**
     * Constructor
     *
     * @param code call state code
     */
    IndividualCallState(int code){
        this.code = code;
    }

    /**
     * Get call state corresponding to a given code.
     *
     * @param code A call state code
     * @return The corresponding call state or null if code is invalid
     */
    public static IndividualCallState valueOf(int code) {
        // Codes outside 0..10 return null, not NO_CALL.
        return map.get(code);
    }
}
