/*
 * Turns the proximity sensor on or off by sending package-scoped broadcasts as calls and telephony
 * state change. The constructor registers the instance on the given service for both call session
 * and telephony state events, and each callback then asks that same service which calls are
 * ringing, active or in the foreground. A ringing call leads to a stop in both callbacks, and an
 * idle line leads to a stop in the telephony callback. An audio-only foreground call with an
 * active call leads to a start. A start broadcast goes out only on phone devices, while a stop
 * goes out on any device.
 */
package com.meldevo.android.verizon.ims.api.proximity;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class ProximitySensorManager implements CallSessionListener, TelephonyStateListener
{

	/**
	 * Kept so that both listener callbacks can send broadcasts, since neither callback receives a
	 * context.
	 */
	private Context context;
	private TelephonyService telephonyService;

	public ProximitySensorManager(Context context, TelephonyService telephonyService)
	{
		this.context = context;
		this.telephonyService = telephonyService;
		telephonyService.addCallSessionListener(this);
		telephonyService.addTelephonyStateListener(this);
	}

	/**
	 * Returns true when the session already carries any video media type, or when it is in an
	 * active state with a video offer sent or received. A pending upgrade to video therefore
	 * already counts as video. A null session returns false.
	 */
	public boolean isSessionVideoForProximity(MMtelSession session)
	{
		if (session != null)
		{
			if (session.getVideoMediaType() != CallMediaType.MEDIA_NONE)
				return true;

			CallState state = session.getState();
			if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED || state == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT)
				return true;
		}

		return false;
	}

	//////////////////////
	// CallSessionListener
	//////////////////////

	@Override
	public void onSessionStateChanged(String callId, CallProperties oldState, CallProperties newState)
	{
		Log.addLog("ProximitySensorManager: onSessionStateChanged");

		// Both sessions are read again from the service on every call; the callId and state
		// arguments are not used.
		MMtelSession sessionForeground = telephonyService.getForegroundCall();
		MMtelSession sessionRinging = telephonyService.getRingingCall();

		Log.addLog("ProximitySensorManager: onSessionStateChanged: sessionForeground=", sessionForeground, " sessionRinging=", sessionRinging);

		// A ringing call takes precedence over the foreground call, so a stop is sent even while
		// an audio call is active.
		if (sessionRinging != null)
		{
			// a ringing call turns the proximity sensor off
			stopProximitySensor(context);
			return;
		}
		else if (sessionForeground != null)
		{
			boolean isVideoCall = isSessionVideoForProximity(sessionForeground);
			Log.addLog("ProximitySensorManager: onSessionStateChanged: isVideoCall=", isVideoCall);
			if (isVideoCall)
			{
				stopProximitySensor(context);
				return;
			}

			// An audio-only foreground call still sends nothing unless the service reports an
			// active call, so the sensor keeps its earlier state.
			if (telephonyService.hasCallActive())
				startProximitySensor(context);
		}
	}

	@Override
	public void onLocalCallCountChanged(int newCount)
	{
		Log.addLog("ProximitySensorManager: onLocalCallCountChanged: newCount=", newCount);
	}

	@Override
	public void onDialingCommandWaiting(String callId, String number)
	{
	}

	//////////////////////
	// TelephonyStateListener
	//////////////////////

	@Override
	public void onTelephonyStateChanged(TelephonyState newState)
	{
		Log.addLog("ProximitySensorManager: onTelephonyStateChanged: newState=", newState);
		// The checks run in a fixed order: ringing, then active, then idle. If none of them holds,
		// no broadcast is sent.
		if(telephonyService.hasCallRinging())
		{
			Log.addLog("ProximitySensorManager: onTelephonyStateChanged: isCallRinging: stopProximitySensor");
			stopProximitySensor(context);
		}
		else if(telephonyService.hasCallActive())
		{
			MMtelSession fgCall = telephonyService.getForegroundCall();
			Log.addLog("ProximitySensorManager: onTelephonyStateChanged: isCallInCall: fgCall=", fgCall);
			// Only the media type is checked here, not the video offer states. A foreground video
			// call sends nothing in this path, and only onSessionStateChanged stops the sensor for
			// it.
			if(fgCall!=null && fgCall.getVideoMediaType()==CallMediaType.MEDIA_NONE)
			{
				// Enable proximity sensor for the duration of the call
				startProximitySensor(context);
			}
		}
		else if(telephonyService.isIdle())
		{
			Log.addLog("ProximitySensorManager: onTelephonyStateChanged: isCallIdle");
			stopProximitySensor(context);
		}
	}

	public void startProximitySensor(Context context)
	{
		// Only phone is using proximity sensor
		DeviceType.DEVICE_TYPE deviceType = DeviceType.getDeviceType(context);
		if(deviceType==DeviceType.DEVICE_TYPE.PHONE)
		{
			Log.addLog("ProximitySensorManager: startProximitySensor");
			Intent intent = new Intent();
			intent.setAction("com.oblafen.service.START_PROXIMITY_SENSOR");
			// Restricting the broadcast to this app's package keeps other apps from receiving it.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Unlike startProximitySensor, there is no device type check, so a stop is broadcast on
	 * tablets and other devices too.
	 */
	public void stopProximitySensor(Context context)
	{
		Log.addLog("ProximitySensorManager: stopProximitySensor");
		Intent intent = new Intent();
		intent.setAction("com.oblafen.service.STOP_PROXIMITY_SENSOR");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
