/*
 * Three conference transition stages coded 0 to 2; the static block indexes each constant by its
 * code, so valueOf(int) returns it, or null for any other code.
 */
package oblafen.telephony;

import android.util.SparseArray;

public enum ConferenceCallTransitionType {
	STARTED(0),
	FINISHED(1),
	FAILED(2),
	;

	public int code;
	private static SparseArray<ConferenceCallTransitionType> map = new SparseArray<ConferenceCallTransitionType>();

	static {
		for (ConferenceCallTransitionType v : ConferenceCallTransitionType.values()) {
			map.put(v.code, v);
		}
	}

	private ConferenceCallTransitionType(int code) {
		this.code = code;
	}

	public static ConferenceCallTransitionType valueOf(int code) {
		return map.get(code);
	}
}
