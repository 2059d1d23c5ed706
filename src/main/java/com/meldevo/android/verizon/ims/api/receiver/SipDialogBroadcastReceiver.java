/*
 * Takes SIP text from the "sip_content" extra, parses it, and hands the parsed message with the
 * context to the traffic controller of the shared controller instance. An intent without that
 * extra is ignored.
 */
package com.meldevo.android.verizon.ims.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.android.verizon.ims.api.controllers.SipMessage;
import com.meldevo.utils.Log;

public class SipDialogBroadcastReceiver extends BroadcastReceiver
{
	private final static String TAG = SipDialogBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Log.add(TAG, ": onReceive: sip message received");

			// get sip message string
			String sipString = intent.getStringExtra("sip_content");

			// A missing extra skips parsing, so the controller never sees an empty message.
			if(sipString!=null)
			{
				Log.add(TAG, ": onReceive: sip message message=", sipString);

				// parse sip message string into a SipMessage
				SipMessage sipMessage = SipMessage.parse(sipString);

				// transmission to sip traffic controller
				SipManagerController.getInstance().getSipTrafficController().onSipReceived(context, sipMessage);
			}
		}
		catch (Throwable e)
		{
			// Catching Throwable means parse or controller failures are only logged and never
			// escape onReceive.
			Log.printStackTrace(e);
		}
	}
}
