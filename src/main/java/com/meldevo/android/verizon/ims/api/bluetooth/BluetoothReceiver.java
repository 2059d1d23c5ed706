/*
 * Listens for headset connection, SCO audio and adapter state broadcasts, and turns headset
 * connect or disconnect events into audio-route requests on the audio manager service taken from
 * OblafenManager. After a route change it announces the new route with an app-local broadcast.
 * BluetoothManager.init registers this receiver using getIntentFilter. onReceive acts only on
 * headset connection changes and on adapter power-off; other actions are just logged.
 */
package com.meldevo.android.verizon.ims.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.utils.Log;

import oblafen.OblafenManager;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

public class BluetoothReceiver extends BroadcastReceiver{

	private String TAG = "BluetoothReceiver";

	private OblafenManager oblafenManager;

	public BluetoothReceiver(OblafenManager oblafenManager) {
		this.oblafenManager = oblafenManager;
	}

	/**
	 * Reads the route the service currently holds, so a disconnect can tell whether Bluetooth was
	 * still the active route.
	 */
	private AudioRoute getAudioRoute() {
		return oblafenManager.getAudioManagerService().getAudioRoute();
	}

	private void requestAudioRoute(Context context, AudioRoute route) {
		Log.add(TAG, ": requestAudioRoute: context=" + context + ", audioRoute=" + route);

		// The result is only logged, so a refused request is still followed by the route-changed
		// broadcast.
		boolean result = oblafenManager.getAudioManagerService().requestAudioRoute(route);
		Log.addLog(TAG, ": requestAudioRoute: result=", result);
	}

	/**
	 * Builds a new filter on each call. Vendor-specific headset events and SCO state updates are
	 * registered here but only logged in onReceive.
	 */
	public IntentFilter getIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Log.addLog(TAG, ":  onReceive: action=", action);
			Log.logIntent(intent);

			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

				// A missing extra counts as disconnected.
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				Log.addLog(TAG, ":  onReceive: state=", state);
				AudioRoute audioRoute = null;
				if (state == BluetoothHeadset.STATE_CONNECTED) {
					requestAudioRoute(context, AudioRoute.BLUETOOTH);
					audioRoute = AudioRoute.BLUETOOTH;
				} else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
					TelephonyService telephonyService =  oblafenManager.getTelephonyService();
					Log.addLog(TAG, ":  onReceive: telephonyService=", telephonyService);
					boolean setToHeadset = true;
					if (telephonyService != null) {
						MMtelSession session = telephonyService.getForegroundCall();
						Log.addLog(TAG, ":  onReceive: session=", session);
						if (session != null) {
							Log.addLog(TAG, ":  onReceive: session.getState=", session.getState(), ", session.isVideoActive=", session.isVideoActive());
							// With an active video call in the foreground, audio moves to the
							// speaker and the method returns before the broadcast at the end, so
							// no route-changed intent is sent.
							if (session.getState() == CallState.STATE_ACTIVE && session.isVideoActive()) {
								setToHeadset = false;
								requestAudioRoute(context, AudioRoute.SPEAKER);
							}
						}
					}
					Log.addLog(TAG, ":  onReceive: setToHeadset=", setToHeadset);
					if (!setToHeadset) {
						return;
					}
					// Moves to the earpiece only if the route was Bluetooth. For example, if the
					// route is already SPEAKER, nothing changes and nothing is broadcast.
					if (getAudioRoute() != AudioRoute.BLUETOOTH) {
						return;
					}

					requestAudioRoute(context, AudioRoute.HEADSET_EARPIECE);
					audioRoute = AudioRoute.HEADSET_EARPIECE;
				} else {
					// Intermediate states such as connecting or disconnecting are ignored.
					return;
				}
				sendIntent(context, "com.meldevo.sdk.ACTION_AUDIO_ROUTE_CHANGED", audioRoute);
			} else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				int previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				Log.addLog(TAG, ":  onReceive: state=", state, " previousState=", previousState);
				if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
					Log.addLog(TAG, ":  onReceive: CALL DISCONNECTED");

				} else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
					Log.addLog(TAG, ":  onReceive: CALL CONNECTED");

				} else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
					Log.addLog(TAG, ":  onReceive: CALL CONNECTING");
				}

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// On adapter power-off the broadcast goes out with no route extra.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				Log.addLog(TAG, ":  onReceive: ACTION_STATE_CHANGED: state=", state);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					sendIntent(context, "com.meldevo.sdk.ACTION_AUDIO_ROUTE_CHANGED", null);
					break;
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * setPackage limits delivery to this app. The extra carries the route's code and is left out
	 * when the route is null.
	 */
	public void sendIntent(Context context, String action, AudioRoute audioRoute) {
		Log.addLog(TAG, ":  sendIntent: action=", action);
		Intent intent = new Intent();
		intent.setAction(action);
		if (audioRoute != null) {
			intent.putExtra("com.oblafen.service.extras.EXTRA_AUDIO_ROUTE", audioRoute.code);
		}
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
