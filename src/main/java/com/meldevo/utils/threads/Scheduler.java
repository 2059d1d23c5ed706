/*
 * Only fixes the Timer thread's name and daemon flag; scheduling uses the plain Timer API.
 */
package com.meldevo.utils.threads;

import java.util.Timer;

/**
 * The timer that com.meldevo.utils.Scheduler hands out: periodic tasks run on its own daemon thread.
 */
public class Scheduler extends Timer
{
    public Scheduler()
    {
        super("Scheduler", true);
    }
}
