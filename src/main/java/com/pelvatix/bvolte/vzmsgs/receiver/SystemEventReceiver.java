/*
 * Passes network information from system broadcasts to VMAServiceManager, but only once
 * ApplicationSettings reports initialization complete and only on handsets. Connectivity changes,
 * and service-state changes on Android N and later, go through sendSyncIntent. That method reads
 * the Wi-Fi network info and broadcasts a sync status intent when the network is not connected.
 * Airplane-mode and SIM-state changes end in handleNetworkChanges(null); for SIM changes the state
 * is stored in settings first. Any other action is ignored.
 */
package com.pelvatix.bvolte.vzmsgs.receiver;

import app.platform.common.util.logging.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class SystemEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Settings that are null, not yet initialized, or that throw IllegalStateException when
		// fetched all cause the event to be dropped.
		try {
			ApplicationSettings settings = ApplicationSettings.getInstance();
			if (settings == null || !settings.hasInitCompleted()) {
				Log2.error(getClass(), "onReceive: VMASDK is not initialized, ignoring event.");
				return;
			}
		} catch (IllegalStateException ex) {
			Log2.error(SystemEventReceiver.class, "onReceive: VMASDK is not initialized, ignoring event.");
			return;
		}
		Log2.d(SystemEventReceiver.class, "onReceive() intent=" + Log2.dumpIntent(intent, null));
		String action = intent.getAction();
		ApplicationSettings settings = ApplicationSettings.getInstance();
		if (settings.isHandset()) {
			if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equalsIgnoreCase(action)) {
				Log2.d(SystemEventReceiver.class, "WifiMessaging Airplane Mode changed : " + Log2.dumpIntent(intent, null));
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
				Log2.d(SystemEventReceiver.class, "WifiMessaging CONNECTIVITY changes: " + Log2.dumpIntent(intent, null));
				sendSyncIntent(context,intent);
				return;
			} else if ("android.intent.action.SERVICE_STATE".equals(action)) {
				Log2.d(SystemEventReceiver.class, "WifiMessagingService state changed: " + Log2.dumpIntent(intent, null));
				// A service-state change always notifies the manager with null first; on N and
				// later it also passes the queried Wi-Fi info.
				VMAServiceManager.getInstance().handleNetworkChanges(null);
				// From Android N on, the network info is queried from ConnectivityManager
				if (ApplicationSettings.getInstance().isHandset() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					sendSyncIntent(context, intent);
				}
				return;
			} else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
				Log2.d(SystemEventReceiver.class, "WifiMessaging SIM status changed:" + Log2.dumpIntent(intent, null));
				String simState =  intent.getStringExtra("ss");
				Log2.d(SystemEventReceiver.class, "WifiMessaging SIM state:" + simState);
				settings.put("sim_state", simState);
			} else {
				// Returning here keeps unlisted actions away from the handleNetworkChanges call
				// below, which only airplane-mode and SIM changes reach.
				return;
			}
			
			VMAServiceManager.getInstance().handleNetworkChanges(null);
		}
	}

	private void sendSyncIntent(Context context, Intent intent) {
		NetworkInfo info = null;
		// From N on, the Wi-Fi info comes from ConnectivityManager; before N it is read from the
		// broadcast's EXTRA_NETWORK_INFO extra.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}else{
		  Bundle bundle = intent.getExtras();
		  info = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
		}

		if(info != null){
	
		  VMAServiceManager.getInstance().handleNetworkChanges(info);
	
		  // Only a network that is not connected triggers the status broadcast with extra value
		  // 21; a connected one just updates the manager.
		  if(!info.isConnected()){
			  Log2.d(SystemEventReceiver.class, "Clear NetworkNotification, not connected to active nwtwork");
			  Intent intentSync = new Intent("vzm.sync.STATUS");
			  intentSync.putExtra("x-status", 21);
			  context.sendBroadcast(intentSync);
		  }
		}
}
}
