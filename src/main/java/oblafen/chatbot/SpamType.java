/*
 * Maps spam categories to fixed integer codes (0, 1, 3, 4); valueOf(int) looks a code up in a
 * static table and returns null for unlisted codes such as 2.
 */
package oblafen.chatbot;

import android.util.SparseArray;

public enum SpamType {

    SPAM(0),
    FRAUD(1),
    INAPPROPRIATE_CONTENT(3),
    OTHER(4);

    private static SparseArray<SpamType> map = new SparseArray<>();

    static {
        for (SpamType type : SpamType.values()) {
            map.put(type.code, type);
        }
    }

    public final int code;

    SpamType(int code) {
        this.code = code;
    }

    public static SpamType valueOf(int code) {
        return map.get(code);
    }

}
