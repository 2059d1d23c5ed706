/*
 * Keeps Android audio routing, the audio mode, and per-call mute and volume in step with the
 * telephony service's call state. onInit gets the system AudioManager, registers this object for
 * telephony state changes, builds the proximity sensor and Bluetooth managers, then settles a
 * starting route through resetAudioRoute. onSignIn registers a headset-plug receiver, which
 * release unregisters. Each telephony state change sets the Android audio mode, re-derives the
 * route, and starts or stops Bluetooth SCO voice. The audioRoute field records the current route:
 * requestAudioRoute and resetAudioRoute write it, and they toggle the proximity sensor when the
 * route moves to or from SPEAKER.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.meldevo.android.verizon.ims.api.bluetooth.BluetoothManager;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionEnhanced;
import com.meldevo.android.verizon.ims.api.proximity.ProximitySensorManager;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyState;

/**
 * The Android AudioManagerServiceEnhanced class.
 *
 */
public class AudioManagerServiceEnhanced extends AudioManagerServiceAbstractEnhanced {
	
	
	
    private static final String TAG = "AudioManagerServiceEnhanced";
    
    protected AudioManager audioManager;
    
    protected BluetoothManager btManager;
    
    /**
     * Fetched from the call sessions on the first volume key press, and fetched again while it is
     * not positive.
     */
    private int maxVolume;
    /**
     * -1 means the volume is not known yet; the first volume key press treats it as the maximum.
     */
    private int currentVolume = -1;

    protected ProximitySensorManager proximitySensorManager;
    
    /**
     * The route this service believes is active; onInit reconciles it with the device state.
     */
    protected AudioRoute audioRoute = AudioRoute.HEADSET_EARPIECE;
    
    
    
    public AudioManagerServiceEnhanced(OblafenManager oblafenManager) {
    	super(oblafenManager);
    }
    
    @Override
    public void onInit(OblafenManager oblafenManager) {
    	Log.add(TAG, ": onInit");
    	audioManager = (AudioManager) oblafenManager.getContext().getSystemService(Context.AUDIO_SERVICE);
    	this.telephonyService = oblafenManager.getTelephonyService();
    	// Registering here is what makes onTelephonyStateChanged drive the audio mode and the
    	// route.
    	telephonyService.addTelephonyStateListener(this);
    	
    	// proximity sensor
    	proximitySensorManager = new ProximitySensorManager(oblafenManager.getContext(), telephonyService);
    	
    	// A Bluetooth setup failure is logged and init goes on, so btManager may be left
    	// unassigned.
    	try {
	    	// bluetooth
	    	btManager = BluetoothManager.getInstance();
	    	btManager.init(oblafenManager.getContext(), oblafenManager);
    	} catch (Exception e) {
    		Log.printStackTrace(e);
    	}

    	// Needs audioManager, telephonyService and btManager, all set above.
    	resetAudioRoute();
    }
    
	@Override
	public void onInit(OblafenClient oblafenClient) {
	}
	
    @Override
    public void onSignIn() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		final Context context = oblafenManager.getContext();
		// Fires on both plug and unplug; release unregisters it.
		context.registerReceiver(headsetReceiver, filter);
    }
    
    /**
     * Mute state lives in the call session; returns false when there is no telephony service or no
     * session with that id.
     */
    @Override
    public boolean isMuted(String id) {
    	Log.add(TAG, ": isMuted: sessionId=", id);
    	final TelephonyService telService = telephonyService;
    	if (telService != null) {
    		MMtelSessionEnhanced callSession = (MMtelSessionEnhanced) telService.getSessionWithId(id);
    		Log.add(TAG, ": isMuted: session=", callSession);
    		if (callSession != null) {
    			Log.add(TAG, ": isMuted: isMuteEnabled=", callSession.isMuteEnabled());
        		return callSession.isMuteEnabled();
    		}
    	}
    	return false;
    }
    
    /**
     * Flips the session's own flag; does nothing when the id resolves to no session.
     */
    @Override
    public void toggleMute(String id) {
    	Log.add(TAG, ": toggleMute: sessionId = ", id);
    	final TelephonyService telService = telephonyService;
    	if (telService != null) {
    		MMtelSessionEnhanced callSession = (MMtelSessionEnhanced) telService.getSessionWithId(id);
    		Log.add(TAG, ": toggleMute: session=", callSession);
    		if (callSession != null) {
    			callSession.setMuteEnabled(!callSession.isMuteEnabled());
    			Log.add(TAG, ": toggleMute: session isMuted:", callSession.isMuteEnabled());
    		}
    	}
    }
            
    public void setVolumeUp() {
    	Log.add(TAG, ": setVolumeUp");
		if (maxVolume <= 0) {
			maxVolume = getMaxVolume();
		}
		Log.add(TAG, ": setVolumeUp: maxVolume=", maxVolume, ", currentVolume=", currentVolume);
		// Skipped when no session reports a maximum (getMaxVolume gives -1) or the volume is
		// already at the maximum.
		if (maxVolume > 0 && currentVolume < maxVolume) {
			if (currentVolume < 0) {
				// With maxVolume 14 and an unknown volume, this gives 14; adding the step gives
				// 16, which is clamped back to 14.
				currentVolume = maxVolume;	// avoid error
			}
			// The step is a seventh of the maximum, but at least 1: a maximum of 14 gives 2, and a
			// maximum of 5 gives 1.
			final int VOLUME_STEP = (maxVolume / 7 >= 1) ? (maxVolume / 7) : 1;
			currentVolume += VOLUME_STEP; 
			if (currentVolume > maxVolume) {
				currentVolume = maxVolume;
			}
			setVolumeOnAllCalls(currentVolume);
		}
    }

    public void setVolumeDown() {
    	Log.add(TAG, ": setVolumeDown");
		if (maxVolume <= 0) {
			maxVolume = getMaxVolume();
		}
		// An unknown volume starts from the maximum, so with maxVolume 14 the first press goes 14
		// to 12. If no maximum is known, both stay -1 and nothing is sent.
		if (currentVolume < 0) {
			currentVolume = maxVolume;	// avoid error
		}
		Log.add(TAG, ": setVolumeDown: maxVolume=", maxVolume, ", currentVolume=", currentVolume); 
		if (currentVolume > 0 && maxVolume > 0) {
			final int VOLUME_STEP = (maxVolume / 7 >= 1) ? (maxVolume / 7) : 1;
			currentVolume -= VOLUME_STEP;
			// Clamps at 0; for example, max 14 and current 1 gives 1 - 2 = -1, which becomes 0.
			if (currentVolume < 0) {
				currentVolume = 0;
			}
			setVolumeOnAllCalls(currentVolume);
		}
    }
    
    @Override
     public AudioRoute getAudioRoute() {
        Log.add(TAG, ": getAudioRoute: audioRoute = ", audioRoute);
    	 // quick sync check
        if (audioRoute == AudioRoute.BLUETOOTH && !btManager.isBluetoothHeadsetAudioOn()) {
        	requestAudioRoute(AudioRoute.HEADSET_EARPIECE);
        }
    	return audioRoute;
    }
    
    @Override
    public boolean isAudioRouteAvailable(AudioRoute audioRoute) {
    	// Non-Bluetooth routes always count as available. Bluetooth counts only when it is enabled
    	// and the headset audio is on. The parameter shadows the field.
    	final boolean isAvailable = (audioRoute != AudioRoute.BLUETOOTH 
									 || (btManager.isBluetoothEnabled() 
											 && btManager.isBluetoothHeadsetAudioOn()));  // checks the availability even if not on
    	return isAvailable;
    }
    
    @Override
    public boolean requestAudioRoute(AudioRoute audioRoute) {
        Log.add(TAG, ": requestAudioRoute: audioRoute = ", audioRoute);
	   	boolean result = true;
    	// With no call active, a BLUETOOTH request also takes this branch: SCO is stopped and
    	// Bluetooth audio is disconnected, while audioRoute still records BLUETOOTH.
    	if (!telephonyService.hasCallActive() || audioRoute != AudioRoute.BLUETOOTH) {
    		// a. not in call, or the destination is a non-BT route
    		if (audioRoute == AudioRoute.SPEAKER) {
	    		setSpeakerToAllVoiceSession(true);
	    		audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setSpeakerphoneOn(true);
            } else {
	    		setSpeakerToAllVoiceSession(false);
	    		audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setSpeakerphoneOn(false);
            }
	    	disconnectAudio();
    	} else {
    		// b. it is in call and the destination is BT
    		if (!audioManager.isBluetoothScoOn() || !btManager.isBluetoothHeadsetAudioOn()) {
    			btManager.connectionToHeadset(oblafenManager.getContext());
    		}
    		if (btManager.isBluetoothHeadsetAudioOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                if (telephonyService.hasCallActive()) {
                	btManager.startBluetoothScoVoice();
                }
	 		} else {
	 			// The Bluetooth audio did not come up, so audioRoute keeps its old value and the
	 			// caller gets false.
	 			result = false;
	 		}
		}
    	// Captured before the update, so the proximity sensor changes only when SPEAKER is entered
    	// or left. Earpiece to Bluetooth leaves it alone.
    	final boolean was_speaker = (this.audioRoute == AudioRoute.SPEAKER);
    	if (result) {
    		this.audioRoute = audioRoute;	
    	}
    	Log.add(TAG, ": requestAudioRoute: wasSpeaker=", was_speaker, " audioRoute=", audioRoute);
    	// it was diff from speaker before or now is is diff
		if ((was_speaker && this.audioRoute != AudioRoute.SPEAKER)
				|| (!was_speaker && this.audioRoute == AudioRoute.SPEAKER)) {
			turnOffProximitySensorIfSpeaker();
		}
	   	return result;
    }

    /**
     * Derives the route from the device rather than from the request. Bluetooth headset audio on
     * gives BLUETOOTH; otherwise speakerphone on gives SPEAKER; otherwise the earpiece.
     */
    public void resetAudioRoute() {
		Log.add(TAG, ": resetAudioRoute");
    	final boolean was_speaker = (audioRoute == AudioRoute.SPEAKER);
    	
    	if (btManager.isBluetoothHeadsetAudioOn()) {
    		btManager.connectionToHeadset(oblafenManager.getContext());
            audioRoute = AudioRoute.BLUETOOTH;
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            if (telephonyService.hasCallActive()) {
            	btManager.startBluetoothScoVoice();
            }
    	} else {
    		if (audioManager.isSpeakerphoneOn()) {
    			audioRoute = AudioRoute.SPEAKER;
    			audioManager.setSpeakerphoneOn(true);
    		} else {
    			audioRoute = AudioRoute.HEADSET_EARPIECE;
    			audioManager.setSpeakerphoneOn(false);
    		}
    		audioManager.stopBluetoothSco();
    		audioManager.setBluetoothScoOn(false);
    		disconnectAudio();
    	}
    	Log.add(TAG, ": resetAudioRoute: audioRoute = ", audioRoute);
    	Log.add(TAG, ": resetAudioRoute: wasSpeaker=", was_speaker, " audioRoute=", audioRoute);
    	// it was speaker before and now it's not or the other way
		if ((was_speaker && audioRoute != AudioRoute.SPEAKER) || (!was_speaker && audioRoute == AudioRoute.SPEAKER)) {
			turnOffProximitySensorIfSpeaker();
		}
		
		// Restore the speaker setting routing as well
    	if (audioRoute == AudioRoute.SPEAKER) {
    		setSpeakerToAllVoiceSession(true);
	    } else {
	    	setSpeakerToAllVoiceSession(false);
	    }
	}

    /**
     * On SPEAKER the sensor is stopped. Otherwise it is started only during an active call whose
     * foreground session the proximity manager does not treat as video.
     */
    protected void turnOffProximitySensorIfSpeaker() {
    	if (audioRoute == AudioRoute.SPEAKER) {
    		// TODO: do not turn off in case there is video
    		proximitySensorManager.stopProximitySensor(oblafenManager.getContext());
    	} else {
    		if (telephonyService.hasCallActive()) {
	    		// TODO: look at the correct call session?
	    		final MMtelSessionEnhanced callSession = (MMtelSessionEnhanced) telephonyService.getForegroundCall();
	    		if (!proximitySensorManager.isSessionVideoForProximity(callSession)) {
	    			proximitySensorManager.startProximitySensor(oblafenManager.getContext());
	    		}
    		}
    	}
    }
    
    protected void disconnectAudio() {
		Log.add(TAG, ": disconnectAudio: btManager=", btManager);
		// Null-checked because the Bluetooth setup in onInit can fail before btManager is
		// assigned.
		if (btManager != null) {
			btManager.disconnectAudio();
		}
	}

    @Override
    public void onTelephonyStateChanged(TelephonyState newState) {
    	Log.addLog(TAG, ": onTelephonyStateChanged: newState=", newState);
    	
    	// Ringing is checked before active, so a ringing call with another call present falls into
    	// the first branch.
    	if (telephonyService.hasCallRinging()) {
    		Log.add(TAG, ": onTelephonyStateChanged: CallRinging");
    		final String[] ids = telephonyService.getAllIds();
			// A null or single id list means the ringing call is the only one. Otherwise the mode
			// and route of the existing call are left as they are.
			if (ids == null || ids.length <= 1) {
				setAndroidManagerModeRinging();
				resetAudioRoute();
    		} else {
    			Log.add(TAG, ": onTelephonyStateChanged: CallRinging: ignore audio mode change (has background call)");
    		}
    	} else if (!telephonyService.hasCallActive()) {
    		Log.add(TAG, ": onTelephonyStateChanged: CallIdle");
    		setAndroidManagerModeIdle();
    		// getAudioRoute may already switch a stale Bluetooth route to the earpiece before this
    		// check.
    		if (getAudioRoute() != AudioRoute.BLUETOOTH) {
    			requestAudioRoute(AudioRoute.HEADSET_EARPIECE);	
    		}
    	} else {
    		Log.add(TAG, ": onTelephonyStateChanged: CallInCall");
    		setAndroidManagerModeInCall();
    		resetAudioRoute();
    	}
    	
    	// SCO voice runs only while a call is active or ringing, and only when Bluetooth headset
    	// audio is on.
    	if (btManager.isBluetoothHeadsetAudioOn()) {
	    	// force the routes for bluetooth cases only
	        if (!telephonyService.hasCallActive() && !telephonyService.hasCallRinging()) {
	        	logBluetoothInfo();
	        	btManager.stopBluetoothScoVoice();
	        } else {
	        	logBluetoothInfo();
	        	btManager.startBluetoothScoVoice();
	        }
    	}
    }
    
    private void logBluetoothInfo() {
    	Log.addLog(TAG, "logInfo: am.isBluetoothA2dpOn()=", audioManager.isBluetoothA2dpOn());
    	Log.addLog(TAG, "logInfo: am.isBluetoothScoAvailableOffCall()", audioManager.isBluetoothScoAvailableOffCall());
    	Log.addLog(TAG, "logInfo: am.isBluetoothScoOn()", audioManager.isBluetoothScoOn());	
    }
   
    @Override
    public boolean isWiredHeadsetOn() {
    	// Reports false in every case. Headset plugs instead reach the foreground session through
    	// headsetReceiver.
    	return false;
    }
    
    protected void setAndroidAudioManagerMode(int newMode) {
    	final int currentAudioMode = audioManager.getMode();
    	Log.add(TAG, ": setAndroidAudioManagerMode: currentMode=", currentAudioMode, ", mode=", newMode);
    	// setMode is called only when the mode differs, so repeated state events cause no extra
    	// mode switches.
    	if (currentAudioMode != newMode) {
    		audioManager.setMode(newMode);
    	}
    }
    
    protected void setAndroidManagerModeRinging() {
    	// With Bluetooth headset audio on, the current mode is kept rather than switched to
    	// ringtone.
    	if (btManager == null || !btManager.isBluetoothHeadsetAudioOn()) {
    		setAndroidAudioManagerMode(AudioManager.MODE_RINGTONE);
    	}
    }
    
    protected void setAndroidManagerModeIdle() {
    	setAndroidAudioManagerMode(AudioManager.MODE_NORMAL);
    }
    
    protected void setAndroidManagerModeInCall() {
    	setAndroidAudioManagerMode(AudioManager.MODE_IN_CALL);
    }
    
    /**
     * Gets the max volume of the first call session that reports one.
     *
     * @return the max volume, or -1 if none is known
     */
    private int getMaxVolume() {
    	int maxVolume = -1;
    	final TelephonyService telService = telephonyService;
    	if (telService != null) {
    		final String[] individualIds = telService.getAllIds();
    		if (individualIds != null) {
    			for (String id : individualIds) {
    				final MMtelSessionEnhanced session = (MMtelSessionEnhanced) telService.getSessionWithId(id);
    				if (session != null) {
    					maxVolume = session.getMaxVolume();
    					if (maxVolume != -1) {
    						Log.add(TAG, ": getMaxVolume: maxVolume=", maxVolume);
    						return maxVolume;
    					}
    				}
    			}
    		}
    	}
    	return maxVolume;
    }
    
    /**
     * @param isSpeaker
     */
    private void setSpeakerToAllVoiceSession(boolean isSpeaker) {
    	// Only logs the requested state; no session is changed here.
    	Log.add(TAG, ": setSpeakerToAllVoiceSession: isSpeakerOn=", isSpeaker);
    }
    
    /**
     * 
     * @param volume
     */
    private void setVolumeOnAllCalls(int volume) {
    	// Sends the same absolute volume to every id that resolves to a session; ids with no
    	// session are skipped.
    	Log.add(TAG, ": setVolumeOnAllCalls: volume=", volume);
    	final TelephonyService telService = telephonyService;
    	if (telService != null) {
    		final String[] individualIds = telService.getAllIds();
    		if (individualIds != null) {
    			for (String id : individualIds) {
    				final MMtelSessionEnhanced session = (MMtelSessionEnhanced) telService.getSessionWithId(id);
    				if (session != null) {
    					session.setVolume(volume);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Refreshes the foreground call when a headset is plugged or unplugged.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.add(TAG, ": headsetReceiver: onReceive");
			
			
			final TelephonyService telService = telephonyService;
			if (telService != null) {
				// Only the foreground call is refreshed, whichever way the headset changed.
				final MMtelSessionEnhanced callSession = (MMtelSessionEnhanced) telService.getForegroundCall();
	    		if (callSession != null) {
	    			callSession.refreshSessionAndNotify();
	    		}
			}
		}
		
	};
	
	
	
	@Override
	public void onLocalCallCountChanged(int localCallCount) {
		// Only logs; the call count does not affect routing here.
		Log.addLog(TAG, ": onLocalCallCountChanged: newCount=", localCallCount);
	}
	
	@Override
	public void release() {
		// The base class is released first, then Bluetooth, then the receiver.
		super.release();
		// bluetooth
		if (btManager != null) {
			btManager.release(oblafenManager.getContext());
		}
		// unregisterReceiver throws if onSignIn never registered the receiver; the exception is
		// logged, and release still completes.
		try {
			oblafenManager.getContext().unregisterReceiver(headsetReceiver);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
	
}
