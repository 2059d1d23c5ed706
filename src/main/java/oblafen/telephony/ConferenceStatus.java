/*
 * Participant outcomes coded 0 to 5, plus NOT_FOUND at -1. valueOf(int) maps a code through a
 * SparseArray built at class load and returns null for codes outside that set.
 */
package oblafen.telephony;

import android.util.SparseArray;

public enum ConferenceStatus {

    /** Join succeed */
    JOIN_SUCCESS(0),

    /** Join failed */
    JOIN_FAILED(1),

    /** Drop succeed */
    DROP_SUCCESS(2),

    /** Drop failed */
    DROP_FAILED(3),
    
    /** On hold */
    ON_HOLD(4),
    
    /** Ended */
    ENDED(5),
    
			NOT_FOUND(-1),;

    /** Participant Status code */
    public int code;
	
	private static SparseArray<ConferenceStatus> map = new SparseArray<ConferenceStatus>();

    static {
        for(ConferenceStatus status : ConferenceStatus.values()) {
            map.put(status.code, status);
        }
    }

    private ConferenceStatus(int code) { this.code = code; }
		
    public static ConferenceStatus valueOf(int code){
        return map.get(code);
    }
}
