package oblafen.telephony;

import android.util.SparseArray;

/**
 * Describes the state of the broadworks anywhere service. 
 */
public enum BroadworksAnywhereState {

	/** Broadworks Anywhere is not enabled */
	DISABLED(0),

	/** Broadworks Anywhere is enabled */
	ACTIVE(1),

	/** Broadworks Anywhere is active but not enabled */
	INACTIVE(2);

	public final int code;
	
	/**
	 * Maps each code to its constant for valueOf(int); filled once by the static block below.
	 */
	private static SparseArray<BroadworksAnywhereState> map = new SparseArray<BroadworksAnywhereState>();
	
	static{
		for(BroadworksAnywhereState status : BroadworksAnywhereState.values())
		{
			map.put(status.code, status);
		}
	}
	
	private BroadworksAnywhereState(int code) { this.code = code; }
	
	/**
	 * Returns null for any code without a constant, for example 3. This int overload does not
	 * clash with the name-based Enum.valueOf(String).
	 */
	public static BroadworksAnywhereState valueOf(int code){
		return map.get(code);
	}

}
