package oblafen.multimdn;

import android.util.SparseArray;

/**
 * This enum class represents the phone type of the MDN.
 */
public enum MDNPhoneType {
    WORK(0),
    HOME(1),
    HOME2(2),
    MOBILE(3);

    public int code;
    MDNPhoneType(int value) {
        this.code = value;
    }

    /**
     * Lookup table from stored code to phone type, filled once when the class loads.
     */
    private static SparseArray<MDNPhoneType> map = new SparseArray<>();
    static {
        MDNPhoneType[] values = values();
        for (MDNPhoneType v : values) {
            map.put(v.code, v);
        }
    }

    /**
     * Returns enum value from integer value
     * @param code integer value
     * @return MDNPhoneType enum
     */
    public static MDNPhoneType valueOf(int code) {
        // Returns null for any code outside 0 to 3.
        return map.get(code);
    }

}
