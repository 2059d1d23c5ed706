/*
 * Sync connection types with integer codes. valueOf(int) looks a code up in a SparseArray filled
 * once in the static block, so valueOf(2) gives SYNC_CONNECTION_TYPE_APPEND and an unknown code
 * gives null.
 */
package oblafen.vma;

import android.util.SparseArray;

/**
 * Enum definition of SDK SyncConnectionTypes
 */

public enum VmaSyncType {
    SYNC_CONNECTION_TYPE_FULLSYNC(0),
    SYNC_CONNECTION_TYPE_FETCH(1),
    SYNC_CONNECTION_TYPE_APPEND(2),
    SYNC_CONNECTION_TYPE_FETCH_ATTACHMENT(3);

    private static SparseArray<VmaSyncType> map = new SparseArray<>();
    public int code;

    static {
        for (VmaSyncType type : VmaSyncType.values()) {
            map.put(type.code, type);
        }
    }

    private VmaSyncType(int code) {
        this.code = code;
    }

    public static VmaSyncType valueOf(int code) {
        return map.get(code);
    }
}
