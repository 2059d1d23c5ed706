package oblafen.multimdn;

import android.util.SparseArray;

/**
 * This enum class represents the states of the MDN status.
 */
public enum MDNState {
    DISABLED(0),
    ENABLED(1);

    public int code;
    MDNState(int value) {
        this.code = value;
    }

    /**
     * Lookup table from stored code to state, filled once when the class loads.
     */
    private static SparseArray<MDNState> map = new SparseArray<>();
    static {
        MDNState[] values = values();
        for (MDNState v : values) {
            map.put(v.code, v);
        }
    }

    /**
     * Returns enum value from integer value
     * @param code integer value
     * @return MDNState enum
     */
    public static MDNState valueOf(int code) {
        // Returns null for codes other than 0 and 1.
        return map.get(code);
    }

}
