/*
 * Contract for the audio manager. Callers register listeners, request or query the audio route and
 * its availability, check for a wired headset, and toggle or read mute for one call session.
 * Through OblafenClientListener it also receives client lifecycle events, from onInit through
 * sign-in and sign-out to release.
 */
package oblafen.audio;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.ndk.sal.opensl.AudioRoute;

import oblafen.ClientState;
import oblafen.OblafenClient;

/**
 * Service registered under SERVICE_NAME. It also receives client lifecycle events through
 * OblafenClientListener.
 */
public interface AudioManagerService extends OblafenClientListener {

	public static final String SERVICE_NAME = "audiomanager";

	public void addListener(AudioManagerListener listener);

	public void removeListener(AudioManagerListener listener);

	/**
	 * Returns a boolean, so callers can tell whether the requested route was taken.
	 */
	public boolean requestAudioRoute(AudioRoute route);

	public AudioRoute getAudioRoute();

	boolean isAudioRouteAvailable(AudioRoute route);

	boolean isWiredHeadsetOn();

	/**
	 * Mute state is keyed by call session id, so each call is toggled on its own.
	 */
	public void toggleMute(String callSessionId);

	public boolean isMuted(String callSessionId);

	int getState();

	@Override
	String getName();

	@Override
	void onClientStateChanged(ClientState state);

	@Override
	void onInit(OblafenClient client);

	@Override
	void onProvisioned();

	@Override
	void onSignIn();

	@Override
	void onSignOut();

	@Override
	void release();

}
