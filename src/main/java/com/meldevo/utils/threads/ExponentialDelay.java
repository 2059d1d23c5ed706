/*
 * Keeps one delay value shared by all callers. increment and reset are synchronized, so concurrent
 * retries see one consistent sequence.
 */
package com.meldevo.utils.threads;

/**
 * Retry delay that doubles on each increment, from one second up to one hour, until it is reset.
 */
public class ExponentialDelay
{
    private static final long INITIAL_DELAY_MS = 1000;
    private static final long MAX_DELAY_MS = 60 * 60 * 1000;

    private long delay = INITIAL_DELAY_MS;

    /**
     * @return the delay to wait now, in milliseconds; the next call returns twice as much
     */
    public synchronized long increment()
    {
        long current = delay;
        // Successive calls return 1000, 2000, 4000 and so on, reaching 2048000 on the twelfth call
        // and 3600000 from the thirteenth call on.
        delay = Math.min(delay * 2, MAX_DELAY_MS);
        return current;
    }

    public synchronized void reset()
    {
        delay = INITIAL_DELAY_MS;
    }
}
