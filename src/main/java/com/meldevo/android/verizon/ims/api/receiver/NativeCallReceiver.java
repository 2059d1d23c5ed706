/*
 * Intercepts the platform's outgoing-call broadcast while the app is in enhanced mode and
 * redirects the call to this app. If the named service is not running, or the mode is not
 * enhanced, the broadcast passes through untouched. Excluded numbers are also left to the native
 * path. For any other number, the ordered broadcast is cancelled, and the number and video flag
 * are rebroadcast within this package. Exceptions are logged and swallowed.
 */
package com.meldevo.android.verizon.ims.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import oblafen.settings.AppMode;

public class NativeCallReceiver extends BroadcastReceiver {
	private static final String ACTION_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
	private static final String EXTRA_VIDEO_CALL = "com.android.phone.extra.video";
	/**
	 * Matched with equals, so only this exact string is excluded.
	 */
	private static final String[] EXCLUDED_NUMBERS = {"911"};

	private static String TAG = NativeCallReceiver.class.getSimpleName();

	/**
	 * Returns false for a null number, because equals on a non-null entry returns false for null.
	 */
	private boolean inNumberExcluded(String number)
	{
		for(String num : EXCLUDED_NUMBERS)
		{
			if(num.equals(number))
				return true;
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			Log.addLog(TAG, ": onReceive: action=", action);
			Log.logIntent(intent);

			// Make sure that oblafen service is running
			if (!ApplicationUtils.isServiceRunning(context, "com.oblafen.service.OblafenService"))
			{
				Log.add(TAG, ": onReceive: the oblafen service is not running, abort");
				return;
			}

			if(ACTION_NEW_OUTGOING_CALL.equals(action) && EnhancedDialerModeHelper.getAppMode(context)== AppMode.ENHANCED)
			{
				String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				boolean isVideoCall = intent.getBooleanExtra(EXTRA_VIDEO_CALL, false);
				Log.addLog(TAG, ": onReceive: number=", number, " isVideoCall=", isVideoCall);

				if(inNumberExcluded(number))
				{
					Log.add(TAG, ": onReceive: number is excluded, do not intercept: ", number);
					return;
				}

				// A null result cancels the native call, and aborting stops lower-priority
				// receivers. Both happen before the redirect is sent.
				setResultData(null);
				abortBroadcast();

				Log.add(TAG, ": onReceive: sending call intent");
				Intent callIntent = new Intent();
				callIntent.setAction("com.meldevo.beam.ACTION_CALL_NUMBER");
				callIntent.putExtra("EXTRA_PHONE_NUMBER", number);
				callIntent.putExtra("EXTRA_IS_VIDEO", isVideoCall);
				callIntent.setPackage(context.getPackageName());
				context.sendBroadcast(callIntent);
			}
		}
		catch(Exception e)
		{
			Log.printStackTrace(e);
		}
	}

}
