package com.pelvatix.os;

/**
 * SystemClock used for local or UTC related clock.
 */
public class SystemClock {
    /**
     * Current thread's local time in milliseconds.
     * 
     * @return current thread's local time in milliseconds.
     */
    public static long currentLocalTimeMillis() {
        // Both clock methods return 0, so a caller gets a fixed epoch value, not the current time.
        return 0;
    }

    /**
     * Current thread's UTC time in milliseconds.
     * 
     * @return current thread's UTC time in milliseconds.
     */
    public static long currentUTCTimeMillis() {
        return 0;
    }

    /**
     * Checks the current local time is adjusted for DST.
     * 
     * @return true if the system local time is adjusted for DST otherwise
     *         return false.
     */
    public static boolean isLocalTimeAdjustedToDST() {
        // Always false, whatever the zone or season.
        return false;
    }
}
