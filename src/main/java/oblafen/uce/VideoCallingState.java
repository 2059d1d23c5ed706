package oblafen.uce;

import android.util.SparseArray;

import androidx.annotation.NonNull;

/**
 * VideoCallingStates of the VoLTE service of the contact
 * Disabled if no VoLTE
 * VideoCapable - if the contact can send Video but might not receive, due to bad coverage
 * VideoAvailable - if both sides can send and receive
 */
public enum VideoCallingState {
	/**
	 * The codes rise in the same order as the declarations, and isAtLeast relies on declaration
	 * order, so new states must keep both orders in step.
	 */
	VIDEO_CALL_DISABLED(0),
	VIDEO_CALL_CAPABLE(1),
	VIDEO_CALL_AVAILABLE(2);

	public int code;
	
	VideoCallingState(int code) {
		this.code = code;
	}

	private static SparseArray<VideoCallingState> map = new SparseArray<>();
	static {
		for (VideoCallingState state : VideoCallingState.values())
			map.put(state.code, state);
	}

	/**
	 * Translates an int value into the corresponding VideoCallingState enum
	 * @param code the wire value
	 * @return VideoCallingState
	 */
	public static VideoCallingState valueOf(int code) {
		// Returns null for a code with no matching state.
		return map.get(code);
	}

	/**
	 * Check if this instance is at least with the given state,
	 * e.g.: VIDEO_CALL_CAPABLE is at least VIDEO_CALL_CAPABLE
	 * or VIDEO_CALL_AVAILABLE is at least VIDEO_CALL_CAPABLE or VIDEO_CALL_AVAILABLE,
	 * @param state state to compare
	 * @return true if this instance is at least the state
	 */
	public boolean isAtLeast(@NonNull VideoCallingState state) {
		// Compares by enum ordinal, so declaration order defines the ranking: DISABLED, then
		// CAPABLE, then AVAILABLE.
		return this.compareTo(state) >= 0;
	}
}
