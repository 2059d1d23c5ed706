/*
 * Supplies the threads for MessagingThreadPool: each new thread runs the task handed to it,
 * carries the fixed name "MessagingThreadPool" and gets the priority passed to the constructor.
 */
package com.meldevo.beam.messaging;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the conversation's messaging pool's threads, each with the given priority (Thread.MIN_PRIORITY..MAX_PRIORITY).
 */
public class MessagingThreadFactory implements ThreadFactory {

    private final int priority;

    public MessagingThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "MessagingThreadPool");
        thread.setPriority(priority);
        return thread;
    }
}
