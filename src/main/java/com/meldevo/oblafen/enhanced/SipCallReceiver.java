/*
 * Receives broadcasts and, for the incoming-call action, gives the intent to the controller's
 * telephony service and asks it to take the media call. Nothing is done unless the controller
 * reports it is initialized. Any other action, ACTION_CALL_STATE_CHANGED included, is only logged.
 */
package com.meldevo.oblafen.enhanced;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.utils.Log;

import oblafen.service.controllers.OblafenController;

public class SipCallReceiver extends BroadcastReceiver {
	public SipCallReceiver() {
	}
	
	public void handleIncomingCall(Context context, Intent intent) {
		Log.add("SipCallReceiver: handleIncomingCall");
		
		boolean ready = OblafenController.isInitialized();
		
		if (ready) {
			Log.add("SipCallReceiver: handleIncomingCall: takeMediaCall");
		
			// The cast throws ClassCastException if the service is of another type, and onReceive
			// catches and logs that exception.
			TelephonyServiceEnhanced telephonyService = (TelephonyServiceEnhanced)OblafenController.getInstance().getTelephonyService();
		
			if (telephonyService != null) {
				// The intent is stored on the service before takeMediaCall is invoked.
				telephonyService.setCurrentIncomingCallIntent(intent);
				telephonyService.takeMediaCall();
			}
		} else {
			Log.add("SipCallReceiver: handleIncomingCall: oops, the application is not ready");
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every exception is logged and swallowed, so none escapes onReceive.
		try {
			Log.add("SipCallReceiver: onReceive");
			
			if (intent != null) {
				String action = intent.getAction();
				
				Log.add("SipCallReceiver: onReceive: action=", action);
				
				if ("com.meldevo.android.verizon.ims.api.INCOMING_CALL".equals(action)) {
					handleIncomingCall(context, intent);
				} else if ("ACTION_CALL_STATE_CHANGED".equals(action)) {
					// call state changes are not handled here
				}
			}
		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
	}
}
