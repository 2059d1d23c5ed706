package com.meldevo.ndk.sal.opensl;

import android.util.SparseArray;

/**
 * enum indicating the state of the native OpenSL Wave Objects
 */
public enum OpenSLWaveAudioState {

    /**
     * CLOSING has code -1 but is declared first, so it still ranks below CLOSED in isAtLeast.
     */
    STATE_CLOSING(-1),
    STATE_CLOSED(0),
    STATE_OPENING(1),
    STATE_OPENED(2),
    STATE_RECORDING(3);

    // === Members ===

    /*
     * Map to fetch an enum value from the integer code
     */
    private static SparseArray<OpenSLWaveAudioState> map = new SparseArray<OpenSLWaveAudioState>();

    static {
        for (OpenSLWaveAudioState waveAudioState: OpenSLWaveAudioState.values()) {
            map.put(waveAudioState.code, waveAudioState);
        }
    }

    // === Constructor ===

    /**
     * The integral value for the enum
     */
    public int code;

    /**
     * Constructor for Enum
     * @param i Representation as Integer
     */
    OpenSLWaveAudioState(int i){
        this.code = i;
    }

    /**
     * Fetch for the Enum value by the Integer equivalent
     * @param i Integral value for the Enum
     * @return The Enum value that was found, returns null if not found
     */
    public static OpenSLWaveAudioState valueOf(int i){
        // Returns null for unknown codes.
        return map.get(i);
    }

    /**
     * Extension method to enable comparisons between states
     * @param state state to compare the current value against
     * @return true if the current state is the same as or comes after the given state
     */
    public boolean isAtLeast(OpenSLWaveAudioState state) {
        // Ordering comes from declaration order, not from code.
        return this.compareTo(state) >= 0;
    }
}
