/*
 * Turns milliseconds into a clock-style string with one static method.
 */
package com.meldevo.ims.module.corecommon.common;

import java.util.Locale;

/**
 * Formats durations for display.
 */
public class TimeHelper {

    /**
     * Minutes and seconds as m:ss, or h:mm:ss from one hour on; 90500 ms gives "1:30". Negative
     * durations count as zero.
     */
    public static String formatDurationMilliseconds(int milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, printed as 1:02:05;
        // Locale.US keeps the digits ASCII whatever the device locale.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
