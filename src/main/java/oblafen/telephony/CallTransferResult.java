/*
 * Two transfer outcomes with int codes 0 and 1; valueOf(int) looks up the code in a SparseArray
 * filled at class load and returns null for any other code.
 */
package oblafen.telephony;

import android.util.SparseArray;

public enum CallTransferResult {

	SUCCESS(0),
	FAILED(1);
	
	public int code;
	
	private static SparseArray<CallTransferResult> map = new SparseArray<CallTransferResult>();
	
	static{
		for(CallTransferResult result : CallTransferResult.values())
		{
			map.put(result.code, result);
		}
	}
	
	private CallTransferResult(int code) { this.code = code; }
	
    public static CallTransferResult valueOf(int code){
		return map.get(code);
	}
}
