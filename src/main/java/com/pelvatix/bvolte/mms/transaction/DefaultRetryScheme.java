/*
 * A scheme is built for one try count and answers two questions: how many tries are allowed, and
 * how long to wait before the next one.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.Context;

/**
 * How often and how soon a failed MMS transaction is tried again: at most five tries, waiting
 * longer before each one.
 */
public class DefaultRetryScheme {
    /** Wait before each try, in ms, by try number: at once, then 1, 5, 10 and 30 minutes. */
    private static final int[] sDefaultRetryScheme = {
            0, 1 * 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000, 30 * 60 * 1000 };

    private final int mRetriedTimes;

    public DefaultRetryScheme(Context context, int retriedTimes) {
        // a count past the end waits as long as the last try
        mRetriedTimes = Math.max(0, Math.min(retriedTimes, sDefaultRetryScheme.length - 1));
    }

    public int getRetryLimit() {
        return sDefaultRetryScheme.length;
    }

    /**
     * For example, 2 tries so far waits 5 minutes, and 9 is clamped to 4 and waits 30 minutes.
     */
    public long getWaitingInterval() {
        return sDefaultRetryScheme[mRetriedTimes];
    }
}
