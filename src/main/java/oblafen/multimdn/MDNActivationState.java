package oblafen.multimdn;

import android.util.SparseArray;

/**
 * This enum class represents the states of the Multimdn activation status.
 */
public enum MDNActivationState {
    DEACTIVATED(0),
    ACTIVATED(1);

    public int code;
    MDNActivationState(int value) {
        this.code = value;
    }

    /**
     * SparseArray maps int keys without boxing them; get returns null for an unknown code.
     */
    private static SparseArray<MDNActivationState> map = new SparseArray<>();
    static {
        MDNActivationState[] values = values();
        for (MDNActivationState v : values) {
            map.put(v.code, v);
        }
    }

    /**
     * Returns enum value from integer value
     * @param code integer value
     * @return MDNActivationState enum
     */
    public static MDNActivationState valueOf(int code) {
        // Returns null for codes other than 0 and 1.
        return map.get(code);
    }

}
