/*
 * A ThreadPoolExecutor with a pause gate. pause and resume flip a flag under pauseLock, and
 * beforeExecute, which runs on the worker thread just before each task, blocks while the flag is
 * set. Tasks still queue up while the pool is paused, and tasks already running are not affected.
 */
package com.meldevo.beam.fragmentsmanager.threadpool;

import com.meldevo.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the fragments tasks. A task pauses the pool when it starts and resumes it when its work is done,
 * so the next task waits before it runs until then; a running task is never stopped.
 */
public class FragmentsThreadPool extends ThreadPoolExecutor {

    private static final String TAG = "FragmentsThreadPool";

    private boolean paused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition resumed = pauseLock.newCondition();

    public FragmentsThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                        BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public void pause() {
        Log.addLog(TAG, ": pause");
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        Log.addLog(TAG, ": resume");
        pauseLock.lock();
        try {
            paused = false;
            // signalAll wakes every waiting worker, since each one blocks separately on the same
            // condition.
            resumed.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        pauseLock.lock();
        try {
            // This is a loop rather than an if, so a spurious wakeup, or a pause set again before
            // this worker regains the lock, keeps it waiting.
            while (paused) {
                resumed.await();
            }
        } catch (InterruptedException e) {
            thread.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }
}
