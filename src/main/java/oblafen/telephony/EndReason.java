package oblafen.telephony;

import android.util.SparseArray;

/**
 * Describes the reason why a call ended
 */
public enum EndReason {

	/**
	 * Local client cancelled the outgoing call. 
	 */
	LocalCanceled(0), 

	/**
	 * Local client ended terminating call (normal cases)
	 */
	LocalEnded(1), 
	
	/**
	 * Remote client canceled terminating call
	 */
	RemoteCanceled(2), 
	
	/**
	 * Remote client ended  call (normal cases)
	 */
	RemoteEnded(3),

	/**
	 * Terminating call has been declined
	 */
	Declined(4),
	
	/**
	 * Call ended due to a failure
	 */
	Failed(5),
	
	/**
	 * Call ended been ended but the client could not determine reason 
	 */
	Unknown(6);
	
	
	/** Internal integer value representation of EndReason*/
	public int code;
	
	/**
	 * Lookup from code to constant for valueOf(int).
	 */
	private static SparseArray<EndReason> map = new SparseArray<EndReason>();
	
	static{
		for(EndReason reason : EndReason.values())
		{
			map.put(reason.code, reason);
		}
	}
	
	private EndReason(int code) { this.code = code; }
	
	/**
	 * Returns null for codes outside 0 to 6.
	 */
	public static EndReason valueOf(int code){
		return map.get(code);
	}

}
