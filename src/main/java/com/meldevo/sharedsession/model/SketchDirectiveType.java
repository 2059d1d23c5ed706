/*
 * Maps each kind of sketch directive to a fixed int code and back, using a lookup table filled
 * once when the enum loads.
 */
package com.meldevo.sharedsession.model;

import android.util.SparseArray;

public enum SketchDirectiveType {
    ADD_MARKER   (0),
    BG_COLOR     (1),
    BG_IMAGE     (2),
    BOUNDS       (3),
    DRAW         (4),
    CLEAR        (5),
    REMOVE_MARKER(6),
    UNDO         (7),
    USER         (8);

    private static SparseArray<SketchDirectiveType> map = new SparseArray<>();
    static {
        for (SketchDirectiveType item : SketchDirectiveType.values()) {
            map.put(item.code, item);
        }
    }

    /**
     * Returns null for any code not in the table, for example 9 or -1, so callers must handle a
     * null type.
     */
    public static SketchDirectiveType valueOf(int num) {
        return map.get(num);
    }

    public int code;

    SketchDirectiveType(int code){
        this.code = code;
    }
}
