/*
 * Maps a numeric signal level from -1 to 4 to a drawable, with a lookup from code back to the
 * constant.
 */
package com.meldevo.beam.model;

import android.util.SparseArray;

import com.meldevo.beam.R;

public enum SignalStrength {
    UNSUPPORTED_NETWORK(-1, R.drawable.network_signal_unsupported),
    NONE(0, R.drawable.network_signal_none),
    POOR(1, R.drawable.network_signal_1),
    AVERAGE(2, R.drawable.network_signal_2),
    GOOD(3, R.drawable.network_signal_3),
    VERY_GOOD(4, R.drawable.network_signal_4);

    public int code;
    public int drawableId;
    private static SparseArray<SignalStrength> map = new SparseArray<SignalStrength>();

    SignalStrength(int code, int drawableId) {
        this.code = code;
        this.drawableId = drawableId;
    }

    static {
        // Runs after all constants exist, so values() is complete when the code table is filled.
        for (SignalStrength status : SignalStrength.values()) {
            map.put(status.code, status);
        }
    }

    /**
     * Overloads the built-in valueOf(String). A code outside -1 to 4, such as 5, returns null.
     */
    public static SignalStrength valueOf(int code) {
        return map.get(code);
    }
}
