/*
 * Holds an intent captured at startup for the Home activity, with the time it arrived, and hands
 * it out only within EXPIRE of that time. The constructor drops null and ACTION_MAIN intents,
 * which leaves the item empty. Both query methods apply the same window test:
 * getIntentIfNotExpired returns the intent, while hasValidStartupIntent returns only whether it
 * would.
 */
package com.meldevo.beam.model;

import android.content.Intent;

import com.meldevo.utils.Log;

public class StartupIntentItem
{
	private static final String				TAG	= "StartupIntentItem";

	/**
	 * Window length added to the stored timestamp, in whatever unit the caller uses for both
	 * timestamps.
	 */
	public static final long				EXPIRE = 5000L;

	private Intent							intentForHomeActivity;
	private long							timestamp;

	//================================================================================================
	//
	//================================================================================================
	public StartupIntentItem(final Intent homeIntent, final long timestamp)
	{
		Log.add(TAG, ": <INIT>: intentForHomeActivity=" + homeIntent + ", timestamp=" + timestamp);

		if(homeIntent != null)
		{
			// for log it here
			Log.logIntent(homeIntent);

			// a MAIN intent is never kept for the Home activity
			String action = homeIntent.getAction();

			Log.add(TAG, ": <INIT>: action=" + action);

			if(Intent.ACTION_MAIN.equals(action) == false)
			{
				intentForHomeActivity = homeIntent;
				// timestamp is set only when the intent is kept; otherwise it stays 0 and is never
				// read, because both checks return early on a null intent.
				this.timestamp = timestamp;
			}
		}
	}

	//================================================================================================
	public Intent getIntentIfNotExpired(final long currentTimestamp)
	{
		Log.add(TAG, ": getIntentIfNotExpired: nowTimestamp=" + currentTimestamp);

		if(intentForHomeActivity == null)
		{
			Log.add(TAG, ": getIntentIfNotExpired: no intent set");
			return null;
		}

		// The bound is inclusive: with timestamp 1000 and EXPIRE 5000, a time of 6000 is still
		// valid and 6001 is not.
		if(currentTimestamp <= (timestamp + EXPIRE))
		{
			Log.add(TAG, ": getIntentIfNotExpired: VALID");

			return intentForHomeActivity;
		}
		else
		{
			Log.add(TAG, ": getIntentIfNotExpired: INVALID");
			return null;
		}
	}

	//================================================================================================
	public boolean hasValidStartupIntent(final long nowTimestamp)
	{
		if(intentForHomeActivity == null)
		{
			Log.add(TAG, ": hasValidStartupIntent: no intent set, return false");
			return false;
		}

		if(nowTimestamp <= (timestamp + EXPIRE))
		{
			Log.add(TAG, ": hasValidStartupIntent: VALID");
			return true;
		}
		else
		{
			Log.add(TAG, ": hasValidStartupIntent: INVALID");
			return false;
		}
	}
}
