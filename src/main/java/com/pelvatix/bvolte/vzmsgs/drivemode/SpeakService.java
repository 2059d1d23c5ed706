/*
 * Started service that holds a TextToSpeech engine in the static mTts, so other code can speak
 * through it. Each start shuts down any existing engine and creates a new one. Once onInit reports
 * success, the engine is set to UK English with a lower pitch and a faster rate, and onDestroy
 * shuts it down.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import app.platform.common.util.logging.Log2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeakService extends Service implements TextToSpeech.OnInitListener {

	public static TextToSpeech mTts;
	float pit = 0.8f;
	float rate = 1.1f;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (mTts != null) {
			mTts.shutdown();
		}
		 // Passing this as the listener sends the engine's init result to onInit; until that
		 // callback runs, mTts exists without the language, pitch and rate settings.
		 mTts = new TextToSpeech(this, this);

		return Service.START_NOT_STICKY;
	}
	@Override
	public void onDestroy() {
		if (mTts != null) {
			mTts.shutdown();
		}
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onInit(int status) {
		Log2.d("broadcastNotification :: onInit :: called");
		if (status == TextToSpeech.SUCCESS) { // engine initialized successfully
			mTts.setLanguage(Locale.UK); // setting language
			mTts.setPitch(0.8f); // slightly lower pitch
			mTts.setSpeechRate(1.1f); // slightly faster speech rate
		} else if (status == TextToSpeech.ERROR) {
			Log2.d(SpeakService.class,"Unable to initialize Text-To-Speech engine");
		}
	}
}
