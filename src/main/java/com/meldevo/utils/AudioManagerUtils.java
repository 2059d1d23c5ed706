package com.meldevo.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtils
{
	// variables
	private static String TAG = "AudioManagerUtils";
	
	/**
	 * Sound plays only in normal ringer mode; silent and vibrate both mute it.
	 */
	public static boolean shouldPlaySound(final Context context)
	{
		// get the audio manager reference
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// get ringer mode
		int ringerMode = audioManager.getRingerMode();
		// set play sound flag
		boolean playSound = (ringerMode == AudioManager.RINGER_MODE_NORMAL);
		
		// add log for debug purpose
		Log.add(TAG, ": shouldPlaySound: playSound=", playSound);
		
		// return retrieved play sound value
		return playSound;
	}
	
	public static boolean shouldVibrate(final Context context)
	{
		// get the audio manager reference
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// get ringer mode
		int ringerMode = audioManager.getRingerMode();
		
		// set vibrate flag
		boolean vibrate = false;
		
		// check ringer mode
		switch (ringerMode)
		{
			// Only vibrate mode turns vibration on; silent, normal and unknown modes all leave it
			// off.
			default: break;
			
			case AudioManager.RINGER_MODE_SILENT: break;
			case AudioManager.RINGER_MODE_NORMAL: break;
			
			case AudioManager.RINGER_MODE_VIBRATE: vibrate = true; break;
		}
		
		// add log for debug purpose
		Log.add(TAG, ": shouldVibrate: vibrate=", vibrate);
		
		// return vibrate value
		return vibrate;
	}
}
