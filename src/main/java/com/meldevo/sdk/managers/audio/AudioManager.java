package com.meldevo.sdk.managers.audio;

import android.content.Context;

import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.portal.controllers.OblafenController;

import oblafen.audio.AudioManagerListener;
import oblafen.audio.AudioManagerService;

/**
 * Thin wrapper over the audio service that degrades to defaults when the service is not available.
 */
public class AudioManager {
	private static String TAG = "AudioManager";
	private Context context;

	public AudioManager(Context context) {
		this.context = context;
	}

	/**
	 * This is looked up on every call rather than cached, so it reflects the service's current
	 * state.
	 */
	private AudioManagerService getAudioManagerService() {
		return OblafenController.getInstance().getAudioManagerService();
	}

	/**
	 * Adds an AudioManagerListener.
	 *
	 * @param listener the listener to be added.
	 */
	public void addListener(AudioManagerListener listener) {
		OblafenController.getInstance().getListenerManager().addListener(listener);
	}

	/**
	 * Returns the AudioRoute
	 *
	 * @return an AudioRoute
	 */
	public AudioRoute getAudioRoute() {
		// Without a service, the earpiece route is reported as a fallback.
		return getAudioManagerService() != null ? getAudioManagerService().getAudioRoute()
				: AudioRoute.HEADSET_EARPIECE;
	}

	/**
	 * Checks whether an audio route is available on the handset.
	 *
	 * @param audioRoute the {@link AudioRoute} type
	 * @return whether it's available
	 */
	public boolean isAudioRouteAvailable(final AudioRoute audioRoute) {
		// A null route, or a missing service, reports the route as unavailable instead of
		// throwing.
		return audioRoute != null && getAudioManagerService() != null && getAudioManagerService().isAudioRouteAvailable(audioRoute);
	}

	/**
	 * Checks whether a call's microphone is muted.
	 *
	 * @param callId the call ID that needs to check if it's microphone is muted or not.
	 * @return true if the microphone of the call is muted
	 */
	public boolean isMuted(String callId) {
		// The boolean queries below return false when the service is missing.
		return getAudioManagerService() != null && getAudioManagerService().isMuted(callId);
	}

	/**
	 * Checks whether a wired headset is plugged in.
	 *
	 * @return true if a wired headset is on.
	 */
	public boolean isWiredHeadsetOn() {
		return getAudioManagerService() != null && getAudioManagerService().isWiredHeadsetOn();
	}

	/**
	 * Refresh the audio route on the handset
	 */
	public void refreshAudioRoute() {
		OblafenController.getInstance().refreshAudioRoute();
	}

	/**
	 * Removes an AudioManagerListener.
	 *
	 * @param listener the listener to be removed.
	 */
	public void removeListener(AudioManagerListener listener) {
		OblafenController.getInstance().getListenerManager().removeListener(listener);
	}

	/**
	 * Return true if the audio route has been successfully requested to the requested audio route
	 * otherwise false.
	 *
	 * @param audioRoute the AudioRoute
	 */
	public boolean requestAudioRoute(final AudioRoute audioRoute) {
		return getAudioManagerService() != null && getAudioManagerService().requestAudioRoute(audioRoute);
	}

	/**
	 * Toggle the state of mute on the call's microphone.
	 *
	 * @param callId The call ID that needs to be toggled for its microphone state
	 */
	public void toggleMute(String callId) {
		// This is a silent no-op when the service is missing, so the caller gets no signal that
		// mute did not toggle.
		if (getAudioManagerService() != null)
			getAudioManagerService().toggleMute(callId);
	}

}
