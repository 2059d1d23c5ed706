/*
 * Each new thread gets the shared name ConversationsThreadPool and the configured priority. A
 * priority outside the Thread range makes setPriority throw IllegalArgumentException when a thread
 * is created.
 */
package com.meldevo.beam.conversations;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the conversations list pool's threads, each with the given priority (Thread.MIN_PRIORITY..MAX_PRIORITY).
 */
public class ConversationsThreadFactory implements ThreadFactory {

    private final int priority;

    public ConversationsThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ConversationsThreadPool");
        thread.setPriority(priority);
        return thread;
    }
}
