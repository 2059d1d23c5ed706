/*
 * Each new thread gets the shared name FragmentsThreadPool and the configured priority. A priority
 * outside the Thread range makes setPriority throw IllegalArgumentException when a thread is
 * created.
 */
package com.meldevo.beam.fragmentsmanager.threadpool;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the fragments pool's threads, each with the given priority (Thread.MIN_PRIORITY..MAX_PRIORITY).
 */
public class FragmentsThreadFactory implements ThreadFactory {

    private final int priority;

    public FragmentsThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "FragmentsThreadPool");
        thread.setPriority(priority);
        return thread;
    }
}
