package com.meldevo.sharedsession.model;

import android.util.SparseArray;

/**
 * The kind of a shared session. The codes are those the stack uses for its own session types,
 * so valueOf(int) turns a stack code into a constant.
 */
public enum SharedSessionType {
    SKETCH_2D(0),
    SKETCH_3D(1),
    MAP      (2);

    private static SparseArray<SharedSessionType> map = new SparseArray<>();
    static {
        for (SharedSessionType item : SharedSessionType.values()) {
            map.put(item.code, item);
        }
    }

    /**
     * Returns null for any code that no constant uses.
     */
    public static SharedSessionType valueOf(int code) {
        return map.get(code);
    }

    public final int code;

    SharedSessionType(int code) {
        this.code = code;
    }
}
