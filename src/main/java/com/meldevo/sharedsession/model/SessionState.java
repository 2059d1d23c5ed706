package com.meldevo.sharedsession.model;

import android.util.SparseArray;

/**
 * The state of a shared session as listeners see it; the code carries it across the service
 * binder.
 */
public enum SessionState {
    NEW       (0),
    INCOMING  (1),
    OUTGOING  (2),
    CONNECTING(3),
    ACTIVE    (4),
    TERMINATED(5);

    private static SparseArray<SessionState> map = new SparseArray<>();
    static {
        for (SessionState item : SessionState.values()) {
            map.put(item.code, item);
        }
    }

    /**
     * Returns null for any code that no constant uses.
     */
    public static SessionState valueOf(int code) {
        return map.get(code);
    }

    public final int code;

    SessionState(int code) {
        this.code = code;
    }
}
