/*
 * A ReentrantLock that logs every acquire and release with the caller, and reports long holds. On
 * an outermost lock() it records the time and owner in volatile fields, then posts a delayed
 * message keyed by the thread id to its own background HandlerThread. The handler logs an error
 * with the hold duration, owner and queued threads, then reposts itself. The final unlock()
 * removes that message, which ends the reports.
 */
package com.pelvatix.bvolte.mms.util;

import app.platform.common.util.logging.Log2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

public class VZMReentrantLock extends ReentrantLock {

    /**
     * Delay between monitor reports, in ms; 10 * 1000 = 10000, so a lock held for 25 s is reported
     * at about 10 s and 20 s.
     */
    private static long MONITOR_INTERVAL = 10 * 1000; // in ms

    private String tag;
    private Handler handler;
    /**
     * Written by the acquiring thread and read by the monitor thread, so both fields are volatile.
     */
    private volatile long lockTime;
    private volatile String owner;

    public VZMReentrantLock(boolean fair) {
        this(fair, Log2.getCaller(1, false, true));
    }

    public VZMReentrantLock(boolean fair, String caller) {
        super(fair);
        tag = caller + ".";
         // Each lock starts its own background thread, so reports are logged while the
         // lock-holding thread is busy or stuck.
         HandlerThread handlerThread = new HandlerThread("LockMonitor-" + caller,
         Process.THREAD_PRIORITY_BACKGROUND);
         handlerThread.start();
         handler = new MonitorHandler(handlerThread.getLooper());
    }

    public String getQueued() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        Collection<Thread> threads = super.getQueuedThreads();
        if (threads != null) {
            for (Thread t : threads) {
                // Formats each waiter as {name,id}, e.g. [{worker,12}{main,1}].
                sb.append('{').append(t.getName()).append(',').append(t.getId()).append('}');
            }
        }
        sb.append(']');
        return sb.toString();
    }

    @Override
    public void lock() {
        String caller = Log2.getCaller(3, true, true);
        String myOwner = null;
        // Read before super.lock() so a reentrant acquire can be told apart from the first one.
        boolean isHeldByCurrentThread = isHeldByCurrentThread();
        if (isHeldByCurrentThread) {
            myOwner = "me, hold count = " + getHoldCount();
        } else {
            Thread t = super.getOwner();
            myOwner = t == null ? null : "{" + t.getName() + "," + t.getId() + "}";
        }
        // Logged before blocking, so a thread that then waits has already recorded who held the
        // lock.
        Log2.d(VZMReentrantLock.class, tag + "lock: owned by " + myOwner + ", queued threads = "
                + getQueued() + ", caller = " + caller);
        long tick = SystemClock.uptimeMillis();
        super.lock();
        // Only the outermost acquire sets the owner and schedules the monitor, so reentrant locks
        // add no duplicate messages.
        if (!isHeldByCurrentThread) {
            long current = SystemClock.uptimeMillis();
            Log2.d(VZMReentrantLock.class, tag + "lock: locked by " + caller + " in "
                    + (current - tick) + "ms");
            lockTime = current;
            Thread currentThread = Thread.currentThread();
            // The id becomes the message's what value, so unlock() can remove exactly this
            // thread's pending report.
            int tid = (int) currentThread.getId();
            owner = "{" + currentThread.getName() + "," + tid + "}: " + caller;
            handler.sendEmptyMessageDelayed(tid, MONITOR_INTERVAL);
        }
    }

    @Override
    public void unlock() {
        // Throws its own exception, carrying the tag, instead of ReentrantLock's
        // IllegalMonitorStateException.
        if (!isHeldByCurrentThread()) {
            throw new IllegalStateException(tag
                    + "unlock: trying to unlock while not holding lock");
        }
        int hold = getHoldCount();
        // The hold count is read before super.unlock() because only a count of 1 means this call
        // fully releases the lock; with 2 it drops to 1 and the monitor keeps running.
        boolean actuallyUnlock = (hold == 1);
        if (!actuallyUnlock) {
            Log2.d(VZMReentrantLock.class, tag + "unlock: hold count = " + hold + ", caller "
                    + Log2.getCaller(3, true, true));
        }
        super.unlock();
        if (actuallyUnlock) {
            Log2.d(VZMReentrantLock.class, tag + "unlock: unlocked by " + Log2.getCaller(3, true, true));
            int tid = (int) Thread.currentThread().getId();
            handler.removeMessages(tid);
        }
    }

    // Logs periodically for as long as a thread keeps holding the lock.
    private class MonitorHandler extends Handler {
        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int tid = msg.what;
            // Whole seconds by integer division: 25400 ms gives 25.
            long lockFor = (SystemClock.uptimeMillis() - lockTime);
            lockFor = lockFor / 1000;
            Log2.error(VZMReentrantLock.class,
                    tag + "monitor: lock held for " + lockFor + " seconds by " + owner
                            + ", queued threads = " + getQueued());
            // Reposts itself, so reports repeat until the final unlock() removes the message.
            sendEmptyMessageDelayed(tid, MONITOR_INTERVAL);
        }
    }
}
