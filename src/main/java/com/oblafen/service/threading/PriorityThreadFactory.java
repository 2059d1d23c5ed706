/*
 * Creates plain threads that all get the priority passed to the constructor.
 */
package com.oblafen.service.threading;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory
{
	final private int priority;

	public PriorityThreadFactory(final int priority)
	{
		this.priority = priority;
	}

	@Override
	public Thread newThread(final Runnable runnable)
	{
		final Thread thread = new Thread(runnable);
		thread.setPriority(priority);
		return thread;
	}
}
