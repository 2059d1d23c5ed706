/*
 * Callbacks reporting route changes, Bluetooth SCO state changes and failures, and
 * route-availability changes.
 */
package com.meldevo.ndk.sal.opensl;

public interface AudioRouteListener
{
	void onAudioRouteChanged(AudioRoute route);

	void onBluetoothScoStateChanged(int oldState, int newState);

	void onBluetoothScoFailure(String reason);

	void onAudioRouteAvailabilityChanged(long refreshMask);
}
