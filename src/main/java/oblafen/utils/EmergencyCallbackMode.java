package oblafen.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meldevo.utils.Log;

import oblafen.settings.PreferencesController;

/**
 * Tracks a five-minute emergency callback window through a persisted start timestamp plus an
 * in-process timer.
 */
public class EmergencyCallbackMode {
	/**
	 * 5 * 60 * 1000 ms.
	 */
	private static final long FIVE_MINUTES = 300000L;
	private static final String TAG = "EmergencyCallbackMode";
	/*
	 * Handler that posts the timeout ending emergency callback mode.
	 */
	private static Handler handler;
	
	/**
	 * Fire OnEmergencyCallbackModeOver callbacks
	 */
	private static void fireOnEmergencyCallbackModeOver(Context context) {
		// Clears the stored state and broadcasts the end only within this package.
		Log.add(TAG, ": fireOnEmergencyCallbackModeOver: context=" + context);
		if (context != null) {
			// The timestamp is already zero here, so the nested call finds the mode inactive and
			// does not broadcast again.
			removeEmergencyCallbackMode(context);
			Intent intent = new Intent();
	        intent.setAction("com.meldevo.beam.ACTION_EMERGENCY_CALLBACK_MODE_OVER");
	        intent.setPackage(context.getPackageName());
	        context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Check if we are currently within the emergency callback mode
	 * @return true, if we are within emergency callback mode.
	 */
	public static boolean isEmergencyCallbackModeEnabled(Context context) {
		// Active while the stored timestamp is at most five minutes old. A zero timestamp means
		// inactive.
		boolean result = PreferencesController.getLongPreference(context, "DO_NOT_DISTURB_911_TIMESTAMP", 0L) >= System.currentTimeMillis() - FIVE_MINUTES;
		Log.add(TAG, ": isEmergencyCallbackModeEnabled: result=" + result);
		return result;
    }
	
	/**
	 * Remove all emergency callback mode related fields 
	 * (e.g. when emergency callback mode times out)
	 * @param context the context
	 */
	public static void removeEmergencyCallbackMode(Context context) {
		Log.add(TAG, ": removeEmergencyCallbackMode: context=" + context);
		long dnd911Timestamp = PreferencesController.getLongPreference(context, "DO_NOT_DISTURB_911_TIMESTAMP", 0L);
		// Resetting first makes a second call a no-op that does not broadcast again.
		PreferencesController.setPreference(context, "DO_NOT_DISTURB_911_TIMESTAMP", 0);
		boolean wasActive = dnd911Timestamp != 0;
		
		// remove timer
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		
		// Broadcasts only if the mode was actually set, so repeated removals announce the end only
		// once.
		if (wasActive) 
			fireOnEmergencyCallbackModeOver(context);
	}
	
	/**
	 * Starting emergency callback mode.
	 * @param context the context
	 */
	public static void startEmergencyCallbackMode(Context context) {
		Log.add(TAG, ": startEmergencyCallbackMode: context=" + context);
		// Persisted so the window survives a process restart; call the countdown method after
		// restart to rearm the timer.
		PreferencesController.setPreference(context, "DO_NOT_DISTURB_911_TIMESTAMP", System.currentTimeMillis());
		
		startEmergencyCallbackModeCountdownIfNeeded(context);
	}
	
	/**
	 * Start the timer for exiting emergency callback mode if the mode is active.
	 * @param context the context
	 */
	public static void startEmergencyCallbackModeCountdownIfNeeded(Context context) {
		Log.add(TAG, ": startEmergencyCallbackModeCountdownIfNeeded: context=" + context);
		if (isEmergencyCallbackModeEnabled(context)) {
			long dnd911Timestamp = PreferencesController.getLongPreference(context, "DO_NOT_DISTURB_911_TIMESTAMP", 0L);
			// Remaining time in the window. Example: started 120000 ms ago leaves 300000 - 120000
			// = 180000 ms.
			long delayBeforeEnded = FIVE_MINUTES - (System.currentTimeMillis() - dnd911Timestamp);
	
			Log.add(TAG, ": startEmergencyCallbackModeCountdownIfNeeded: dnd911Timestamp=", dnd911Timestamp, ", delayBeforeEnded=", delayBeforeEnded);
			// start timer for exiting emergency callback mode
			if (handler == null) 
				handler = new Handler(context.getMainLooper());
			// Clears any earlier timer so only one expiry is ever pending.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(() -> 
				removeEmergencyCallbackMode(context), 
				delayBeforeEnded);
		}
	}
}
