/*
 * Builds pool threads whose names are unique within one factory instance, since the sequence
 * counter lives in the instance rather than being shared.
 */
package com.pelvatix.visualvoicemail.internal.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory naming its threads after the pool: the name given, a dash and a sequence number
 * starting at 1, for example "ImapConnection-pool-3".
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String name;
	/**
	 * Starts at 0 and incrementAndGet is atomic, so threads made at the same time still get
	 * distinct numbers 1, 2, 3 and so on.
	 */
	private final AtomicInteger threadSeq = new AtomicInteger(0);

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// No daemon flag or priority is set, so each thread takes both from the thread that calls
		// newThread.
		return new Thread(runnable, name + "-" + threadSeq.incrementAndGet());
	}
}
