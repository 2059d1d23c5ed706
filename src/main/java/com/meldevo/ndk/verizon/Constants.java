/*
 * Voicemail timeout kinds with integer codes; valueOf(int) returns null for any code other than 0
 * or 1.
 */
package com.meldevo.ndk.verizon;

import android.util.SparseArray;

public class Constants
{
    public enum TimeoutType
    {
        STATUS_MESSAGE(0),
        MAILBOX_INFO(1);

        private static SparseArray<TimeoutType> map = new SparseArray<TimeoutType>();
        static
        {
            for (TimeoutType type : TimeoutType.values())
                map.put(type.code, type);
        }

        public static TimeoutType valueOf(int code) { return map.get(code); }

        public final int code;

        TimeoutType(int code) { this.code = code; }
    }
}
