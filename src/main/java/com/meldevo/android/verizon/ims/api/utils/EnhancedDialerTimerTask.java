/*
 * Base class for the tasks that EnhancedDialerTimer runs. schedule calls init with the absolute
 * due time and the interval, and the timer's worker calls execute when the task is due. A positive
 * interval makes the task repeat; otherwise it runs once and leaves the timer's list.
 */
package com.meldevo.android.verizon.ims.api.utils;

import com.meldevo.utils.Log;

import java.util.TimerTask;

public abstract class EnhancedDialerTimerTask extends TimerTask {

    private static String TAG = "EnhancedDialerTimerTask";
    public long timestampToExecute;
    public String event;
    public boolean isCanceled;
    private EnhancedDialerTimer timer;
    private long interval;

    public void init(EnhancedDialerTimer timer, long timestampToExecute, long interval, String event) {
        this.timer = timer;
        this.interval = interval;
        this.timestampToExecute = timestampToExecute;
        this.event = event;
    }

    /**
     * The flag makes getFirstTask skip the task and stops execute from running its body; the
     * result is false when the task was no longer in the timer's list.
     */
    @Override
    public boolean cancel() {
        Log.add(TAG, ": cancel: event=", event);
        isCanceled = true;
        return timer.removeTask(this);
    }

    /**
     * Sets the next due time, or removes a one-shot task, before run, so the time run takes does
     * not shift the schedule. Example: with an interval of 60000, a run at 12:00:00 sets the next
     * due time to 12:01:00.
     */
    public void execute() {
        Log.add(TAG, ": execute: event=", event);
        if (interval > 0) {
            timestampToExecute = System.currentTimeMillis() + interval;
            Log.add(TAG, ": execute: setting next timestamp=", timestampToExecute);
        } else {
            Log.add(TAG, ": execute: removeTask");
            timer.removeTask(this);
        }
        if (!isCanceled) {
            long start = System.currentTimeMillis();
            Log.add(TAG,": execute: START: " + getClass().getSimpleName());
            try {
                this.run();
            } catch (Throwable ex) {
                Log.printStackTrace(ex);
            }
            long end = System.currentTimeMillis();
            Log.add(TAG,": execute: END: " + getClass().getSimpleName() + ", PERF=", (end - start));

        }
    }

    @Override
    public abstract void run();
}
