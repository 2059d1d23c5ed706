package com.meldevo.beam.cache;

import android.content.Context;
import android.os.Process;

import com.meldevo.utils.Log;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.db.ContactsDBFacade;

/**
 * Manages the background thread used to update the call history cache.
 */
public class CallHistoryDBCacheThreadManager
{
	/**
	 * Tag used for every log line written by the update runnable.
	 */
	private static final String TAG = "CallHistoryDBCacheThreadManager";

	private static CallHistoryDBCacheThreadManager instance = null;

	// DBs
	private CallHistoryDBFacade callHistoryDBFacade;
	private ContactsDBFacade contactsDBFacade;


	// Threads used to update call history information
	private Thread updateThread;

	/**
	 * Placeholder update loop. It logs and sleeps in 10 ms steps, 10,000,000 times, which is about
	 * 100,000 seconds if it is never interrupted.
	 */
	private class UpdateCallHistoryRunnable implements Runnable
	{

		@Override
		public void run()
		{
			Log.add(TAG, ": UpdateCallHistoryRunnable: RUN");

			// Move thread into background
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			try
			{
				for(int i=0; i< 10000000; i++)
				{
					Log.add(TAG, ": UpdateCallHistoryRunnable: RUN " + i);
					Thread.sleep(10);
					// Thread.interrupted() clears the flag as it reads it. An interrupt that
					// arrives during sleep instead throws InterruptedException and ends the loop
					// through the catch block.
					if (Thread.interrupted())
					{
						break;
					}
				}
			} catch (InterruptedException e)
			{
				Log.printStackTrace(e);
			}
		}


	}


	/***********************************************/
	/*** CONSTRUCTOR *******************************/
	/***********************************************/
	public static CallHistoryDBCacheThreadManager getInstance()
	{
		if(instance == null)
		{
			instance = new CallHistoryDBCacheThreadManager();
		}
		return instance;
	}
	protected CallHistoryDBCacheThreadManager()
	{
		// The first Thread is created in the constructor. A Thread can be started only once, so
		// runThread() replaces it with a fresh Thread when it has already been started.
		updateThread = new Thread(new UpdateCallHistoryRunnable());
	}

	public void interruptThread()
	{
		// Interrupting a thread that has not started, or has already finished, has no effect on
		// the loop.
		updateThread.interrupt();
	}

	public void runThread(final Context context)
	{
		// Both facades are rebuilt together whenever either one is null, so they always come from
		// the same Context.
		if( (callHistoryDBFacade == null) || (contactsDBFacade == null) )
		{
			callHistoryDBFacade = new CallHistoryDBFacade(context);
			contactsDBFacade = new ContactsDBFacade(context);
		}
		if (updateThread.getState() != Thread.State.NEW)
		{
			updateThread.interrupt();
			updateThread = new Thread(new UpdateCallHistoryRunnable());
		}
		updateThread.start();
	}

}
