/*
 * Defines the integer-coded enums exchanged with native code: call-through states and XSI error
 * codes. Each enum fills a code-to-constant SparseArray once when the class loads. Its
 * valueOf(int) looks a code up there and returns null for any code not listed.
 */
package com.meldevo.ndk.broadworks;

import android.util.SparseArray;

public class Constants {

    public static enum CallThroughState {
        DISABLED(0), ACTIVE(1), INACTIVE(2);
        private static SparseArray<CallThroughState> map = new SparseArray<>();
        public final int code;

        static {
            for (CallThroughState t : CallThroughState.values()) {
                map.put(t.code, t);
            }
        }

        CallThroughState(int code) {
            this.code = code;
        }

        /**
         * For example, valueOf(2) gives INACTIVE and valueOf(3) gives null. The name-based
         * valueOf(String) still exists alongside this overload.
         */
        public static CallThroughState valueOf(int code) {
            return map.get(code);
        }
    }

    public static enum XsiErrorCode {
        NONE(0),
        HTTP_ABORTED(1),
        HTTP_UNREACHABLE(2),
        HTTP_SSLERROR(3),
        HTTP_NETWORK_ERROR(4),
        XSI_CREDENTIAL_EXPIRED(5),
        XSI_PARSING_ERROR(6),
        XSI_ERROR(7),
        PARAMETER_ERROR(8),
        INVALID_STATE(9),
        BUSY(10);

        private static SparseArray<XsiErrorCode> map = new SparseArray<>();
        public final int code;

        static {
            for (XsiErrorCode e : XsiErrorCode.values()) {
                map.put(e.code, e);
            }
        }

        XsiErrorCode(int code) {
            this.code = code;
        }

        public static XsiErrorCode valueOf(int code) {
            return map.get(code);
        }
    }
}
