/*
 * Provides one audio helper per process: initialize builds the singleton and starts OpenSL, and
 * getInstance returns null until then. getWaveInStream picks a MediaRecorder audio source from
 * Bluetooth SCO state, API level and device code. setMode and resetMode cooperate through
 * lastModeSet, so resetMode undoes only a mode change this class made itself.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.sal.opensl.OpenSLWaveAudio;

public class WaveAudio
{
	private final Context mContext;
	
	/**
	 * A value of -1 means no mode change made here is outstanding.
	 */
	private int lastModeSet = -1;
	
	public static final String DEVICE_HTC_EVO = "supersonic";
	public static final String DEVICE_HTC_MECHA = "mecha";
	public static final String DEVICE_HTC_ONE_X = "endeavoru";
	public static final String DEVICE_HUAWEI_M931 = "hwm931";
	public static final String DEVICE_LG_M870 = "l1m";
	public static final String DEVICE_LG_MOTION_4G = "l0";
	public static final String DEVICE_NEXUS_ONE = "passion";
	public static final String DEVICE_SAMSUNG_GALAXY_S2_HD = "SGH-I757M";
	public static final String DEVICE_ZTE_N9120 = "elden";
	
	public static final int STREAM_VOICE_COMMUNICATION = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
	
	private static boolean isInitialized = false;
	
	private WaveAudio(Context context)
	{
		mContext = context;
	}
	
	private AudioManager getAudioManager()
	{
		return (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	private static WaveAudio instance;
	
	public static WaveAudio getInstance()
	{
		return instance;
	}
	
	public static void initialize(Context context)
	{
		Log.addLog("WaveAudio: intialize()");
		
		// A repeated call replaces the earlier instance.
		instance = new WaveAudio(context);
		
		Log.addLog("WaveAudio: intialize(): OpenSL enabled");
		
		OpenSLWaveAudio.initialize(context);
		isInitialized = true;
	}
	
	public static void spinSleep(long microSecs)
	{
		// Microseconds become nanoseconds, so 250 µs is 250000 ns; the loop yields at least once
		// even for zero or negative input, and it keeps the thread busy rather than sleeping.
		long deadline = System.nanoTime() + (microSecs * 1000L);
		
		do
		{
			Thread.yield();
		}
		while (System.nanoTime() < deadline);
	}
	
	public static void terminate()
	{
		if (isInitialized)
		{
			// Only the flag is cleared; the instance and OpenSL remain as they were.
			isInitialized = false;
		}
	}
	
	public int getWaveInStream()
	{
		int stream = MediaRecorder.AudioSource.MIC; // Default
		
		int maxStreamNumber = MediaRecorder.getAudioSourceMax();
		
		Log.addLog("WaveAudio: getWaveInStream: maxStreamNumber=", maxStreamNumber);
		
		// With SCO on, the listed device codes return at once and skip the checks below, while
		// every other device falls through.
		if (this.isBluetoothScoOn())
		{
			final String MEDIA_REC_VOICE_CALL = "4";
			final String MEDIA_REC_VOICE_DOWNLINK = "6";
			
			if (DEVICE_LG_MOTION_4G.equals(Build.DEVICE))
			{
				return Integer.parseInt(MEDIA_REC_VOICE_CALL);
			}
			else if (DEVICE_LG_M870.equals(Build.DEVICE) || DEVICE_HUAWEI_M931.equals(Build.DEVICE))
			{
				return Integer.parseInt(MEDIA_REC_VOICE_DOWNLINK);
			}
		}
		
		// Both branches pick voice communication; VOICE_RECOGNITION is used only when neither
		// holds and the device matches, and MIC is used otherwise.
		if (maxStreamNumber >= STREAM_VOICE_COMMUNICATION)
		{
			stream = STREAM_VOICE_COMMUNICATION;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			stream = STREAM_VOICE_COMMUNICATION;
		}
		else if (DEVICE_HTC_EVO.equals(Build.DEVICE))
		{
			stream = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		}
		
		return stream;
	}
	
	public boolean isBluetoothScoOn()
	{
		boolean isBT = false;
		
		try
		{
			// If the query throws, SCO is reported as off.
			isBT = getAudioManager().isBluetoothScoOn();
		}
		catch (Exception ex)
		{
			Log.printStackTrace(ex);
		}
		
		return isBT;
	}
	
	public void resetMode(AudioManager audioManager)
	{
		Log.addLog("WaveAudio: resetMode: lastModeSet=", lastModeSet);
		
		// If something else changed the mode since, it is left alone and lastModeSet keeps its
		// value.
		if (lastModeSet != -1 && audioManager.getMode() == lastModeSet)
		{
			Log.addLog("WaveAudio: resetMode: mode reset to normal");
			
			audioManager.setMode(AudioManager.MODE_NORMAL);
			lastModeSet = -1;
		}
	}
	
	public void setMode(AudioManager audioManager, int mode)
	{
		int currentMode = audioManager.getMode();
		Log.addLog("WaveAudio: resetMode: mode=", mode, ", currentMode=", currentMode);
		
		// lastModeSet is recorded only when the mode actually changes, so a mode that was already
		// active is never reset here.
		if (currentMode != mode)
		{
			audioManager.setMode(mode);
			lastModeSet = mode;
		}
	}
}
