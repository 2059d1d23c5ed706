package com.meldevo.ndk.sal.opensl;

import android.util.SparseArray;

/**
 * List to represent the basic states of the call manager
 */
public enum CallManagerState {
    /**
     * isAtLeast uses declaration order, not code, so the constants must stay in ascending order.
     */
    UNDEFINED(-1),
    NO_CALL(0),
    INCOMING(1),
    OUTGOING(2),
    ACTIVE(3),
    HOLD(4);

    CallManagerState(int code) {
        this.code = code;
    }

    /*
     * Map to fetch an enum value from the integer code
     */
    private static SparseArray<CallManagerState> map = new SparseArray<CallManagerState>();

    static {
        for (CallManagerState callManagerState : CallManagerState.values()) {
            map.put(callManagerState.code, callManagerState);
        }
    }

    /**
     * Fetches the enum value from the integer code
     *
     * @param i value representing the call manager state
     * @return value of the state from the enum, null if not found
     */
    public static CallManagerState valueOf(int i) {
        // Unknown codes give null, which callers pass on as is.
        return map.get(i);
    }

    /**
     * Integer value representing the state
     */
    public final int code;

    /**
     * Extension method to enable comparisons between states
     *
     * @param state state to compare the current value against
     * @return true if the current state is the same as or comes after the given state
     */
    public boolean isAtLeast(CallManagerState state) {
        return this.compareTo(state) >= 0;
    }


}
