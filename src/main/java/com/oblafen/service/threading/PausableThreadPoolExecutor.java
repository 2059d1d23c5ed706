/*
 * Extends a thread pool so it can be paused. While paused, each worker that is about to run a task
 * blocks in beforeExecute until resume2() signals it, while tasks already running carry on. The
 * flag and the condition share one lock, so pausing and resuming are seen consistently by all
 * workers.
 */
package com.oblafen.service.threading;

import com.oblafen.service.startup.StartupParentTask;
import com.meldevo.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor
{
	/**
	 * Read and written only while pauseLock is held.
	 */
	private boolean paused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition resumed = pauseLock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
		TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public void pause2()
	{
		Log.addLog("StartupThreadPool", ": pause()");
		pauseLock.lock();
		try
		{
			paused = true;
		}
		finally
		{
			pauseLock.unlock();
		}
	}

	public void resume2()
	{
		Log.addLog("StartupThreadPool", ": resume()");
		pauseLock.lock();
		try
		{
			paused = false;
			// Wakes every worker waiting in beforeExecute, not just one.
			resumed.signalAll();
		}
		finally
		{
			pauseLock.unlock();
		}
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r)
	{
		Log.addLog("StartupThreadPool", ": beforeExecute()");

		StartupParentTask startupParentTask = (StartupParentTask) r;
		super.beforeExecute(t, r);

		pauseLock.lock();
		try
		{
			// The loop checks the flag again after each wake-up, so a spurious wake-up, or a pause
			// that came back before the worker got the lock, keeps the worker waiting.
			while (paused == true)
			{
				resumed.await();
			}
		}
		catch (InterruptedException ie)
		{
			// Restores the interrupt flag, so the task then runs without waiting any longer for a
			// resume.
			t.interrupt();
		}
		finally
		{
			pauseLock.unlock();
		}
	}
}
