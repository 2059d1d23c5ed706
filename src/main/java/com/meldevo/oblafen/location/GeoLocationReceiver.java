/*
 * Receives the location-update broadcasts that GeoLocationServiceImpl registers through a
 * PendingIntent, and passes each one, with its context, to the controller's static
 * handleLocationUpdate. Intents with any other action are ignored.
 */
package com.meldevo.oblafen.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.service.controllers.OblafenController;

public class GeoLocationReceiver extends BroadcastReceiver {
	private static final String TAG = "GeoLocationReceiver";
	
	/**
	 * Request code shared with the service, so the PendingIntents it creates and removes all match
	 * one another.
	 */
	public static final int LOCATION_UPDATE_REQUEST_CODE = 4568;
	
	private void handleLocationUpdate(Context context, Intent intent) {
		Log.add(TAG, ": handleLocationUpdate: intent=" + intent);
		OblafenController.handleLocationUpdate(context, intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.add(TAG, ": onReceive");
		
		String action = intent.getAction();
		
		Log.add(TAG, ": onReceive: action=", action);
		
		if ("com.oblafen.service.ACTION_LOCATION_UPDATE".equals(action)) {
			handleLocationUpdate(context, intent);
		}
	}
}
