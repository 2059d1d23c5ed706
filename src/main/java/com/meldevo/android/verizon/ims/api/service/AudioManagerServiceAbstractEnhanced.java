/*
 * Base class for audio manager services. It fixes the service name as "audiomanager" and gives
 * empty bodies to the provisioning, sign-in, sign-out, client state and release callbacks. It also
 * leaves init, audio route requests, mute and telephony state handling to subclasses.
 */
package com.meldevo.android.verizon.ims.api.service;

import com.oblafen.service.ManagerBaseService;
import com.meldevo.ndk.sal.opensl.AudioRoute;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.audio.AudioManagerListener;
import oblafen.audio.AudioManagerService;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public abstract class AudioManagerServiceAbstractEnhanced extends ManagerBaseService implements AudioManagerService, TelephonyStateListener
{
	private static final String TAG = AudioManagerServiceAbstractEnhanced.class.getSimpleName();
	/**
	 * Nothing in this class assigns this field, so it stays null unless a subclass sets it.
	 */
	protected TelephonyService telephonyService;

	public AudioManagerServiceAbstractEnhanced(OblafenManager oblafenManager)
	{
		super(oblafenManager);
	}

	@Override
	public abstract void onInit(OblafenManager manager);
	
	@Override
	public abstract void onInit(OblafenClient client);
	
	@Override
	public void onProvisioned()
	{
	}

	@Override
	public void onSignIn()
	{
	}

	@Override
	public void onSignOut()
	{
	}

	@Override
	public void onClientStateChanged(ClientState state)
	{
	}
	
	@Override
	public void release()
	{
	}
	
	@Override
	public String getName()
	{
		return "audiomanager";
	}

	@Override
	public abstract boolean requestAudioRoute(AudioRoute audioRoute);
	
	/**
	 * The listener is not stored, so no listener is ever notified unless a subclass overrides both
	 * methods.
	 */
	@Override
	public void addListener(AudioManagerListener listener)
	{
	}
	
	@Override
	public void removeListener(AudioManagerListener listener)
	{
	}
	
	@Override
	public abstract void toggleMute(String callId);

	@Override
	public abstract boolean isMuted(String callId);
	
	@Override
	public abstract void onTelephonyStateChanged(TelephonyState telephonyState);
}
