/*
 * Callbacks for a change of audio route, a change in which routes are available (passed as a
 * long), and a Bluetooth SCO state change with its previous state.
 */
package oblafen.audio;

import com.meldevo.ndk.sal.opensl.AudioRoute;

public interface AudioManagerListener {

public void onAudioRouteChanged(AudioRoute route);

public void onAudioAvailabilityChanged(long routes);

public void onBluetoothScoStateChanged(int state, int prevState);

}
