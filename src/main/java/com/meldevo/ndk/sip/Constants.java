/*
 * Defines call end reasons, each with an integer code; valueOf(int) maps a code back to its
 * constant.
 */
package com.meldevo.ndk.sip;

import android.util.SparseArray;

public class Constants
{
    public enum EndReason
    {
        ER_LOCAL_CANCELED(0),
        ER_LOCAL_ENDED(1),
        ER_REMOTE_CANCELED(2),
        ER_REMOTE_ENDED(3),
        ER_DECLINED(4),
        ER_FAILED(5),
        ER_UNKNOWN(6);

        private static SparseArray<EndReason> map = new SparseArray<EndReason>();
        static
        {
            for (EndReason type : EndReason.values())
                map.put(type.code, type);
        }

        /**
         * Returns null for a code that has no constant, such as valueOf(7), rather than
         * ER_UNKNOWN.
         */
        public static EndReason valueOf(int code) { return map.get(code); }

        public final int code;

        EndReason(int code) { this.code = code; }
    }
}
