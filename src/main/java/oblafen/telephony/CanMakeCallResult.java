package oblafen.telephony;

import android.util.SparseArray;

/**
 * Describes whether a call can be started.
 */
public enum CanMakeCallResult {

	/**
	 * An unknown error occurred.
	 */
	ERROR_UNKNOWN(0), 

	/** 
	 * The call could not be made because the device could not connect to the Oblafen service. 
	 */
	ERROR_NO_CONNECTION(1),

	/**
	 * The maximum number of calls allowed was reached.
	 */
	ERROR_TOO_MANY_LINES(2),

	/**
	 * If LTE network is available, only one CS call can be present at any given time.
	 * So if another CS call is being established it has to be canceled before establishing another. 
	 */
	ERROR_ONGOING_CS_CALL(3),
	
	/**
	 * Telephony is currently disabled. All feature dependent on telephony are ignored 
	 */
	ERROR_TELEPHONY_DISABLED(4),
	
	/**
	 * We shouldn't place an outgoing call when a terminating call are already in process
	 */
	ERROR_INCOMING_CALL_IN_PROGRESS(5),
	
	/**
	 * No outgoing calls are allowed while an emergency call is in progress.
	 */
	ERROR_EMERGENCY_CALL_ONGOING(6),
	
	/**
	 * the phone number provided is invalid
	 */
	ERROR_INVALID_NUMBER(7),
	
	/**
	 * SIP stack has not been initialized
	 */
	ERROR_STACK(8),

	/**
	 * The call can be made.
	 */
	OK(10);

	/**
	 * Codes are sparse: 9 is unused and OK is 10, so valueOf(9) returns null.
	 */
	public int code;

	private static SparseArray<CanMakeCallResult> map = new SparseArray<CanMakeCallResult>();

	static
	{
		for(CanMakeCallResult result : CanMakeCallResult.values())
		{
			map.put(result.code, result);
		}
	}

	private CanMakeCallResult(int code) { this.code = code; }

	/**
	 * Returns null for unmapped codes; callers cannot assume a result is always present.
	 */
	public static CanMakeCallResult valueOf(int code)
	{
		return map.get(code);
	}
}
