/*
 * Turns three system broadcasts into calls on BluetoothAudioManager and the SummitAudioManager
 * singleton: adapter on/off, headset profile connection changes, and SCO audio state updates.
 * Every broadcast first takes a before/after snapshot of the device holding SCO, and the branches
 * compare against that snapshot. Adapter changes close or request the headset profile proxy.
 * Headset connections may request the Bluetooth route, or stop SCO and stamp a time so that a SCO
 * drop within 2000 ms restarts SCO. SCO drops fall back to the default route, and SCO failures are
 * reported with the device name when one is known.
 */
package com.meldevo.ndk.sal.opensl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.meldevo.ndk.Log;

/**
 * Receiver listening for bluetooth events.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    private String TAG = "BluetoothReceiver";
    private BluetoothAudioManager bluetoothAudioManager;
    /**
     * Holds the SCO device as it was before the latest refresh, while the next field holds it
     * after; either may be null, and every use below checks for that.
     */
    private BluetoothDevice previousBluetoothDeviceWithSco = null;
    private BluetoothDevice currentBluetoothDeviceWithSco = null;
    // Time at which a second device got connected, used to reconnect BT sco on disconnection
    private long autoReconnectScoOnDisconnection;

    /**
     * Constructor.
     *
     * @param bluetoothAudioManager the bluetooth audio manager.
     */
    BluetoothReceiver(BluetoothAudioManager bluetoothAudioManager) {
        Log.I(TAG, ": <INIT>");
        // The manager is used on every broadcast, starting with the snapshot refresh, so it must
        // be non-null.
        this.bluetoothAudioManager = bluetoothAudioManager;
    }

    /**
     * Updates previousBluetoothDeviceWithSco and currentBluetoothDeviceWithSco
     */
    private void refreshBluetoothDeviceWithSco() {
        Log.I(TAG, ": refreshBluetoothDeviceWithSco");
        // Read before asking the manager to refresh so the old value survives; reading it after
        // would make both fields equal and the headset disconnect check could no longer match a
        // device the refresh has dropped.
        previousBluetoothDeviceWithSco = bluetoothAudioManager.getBluetoothDeviceWithSco();
        bluetoothAudioManager.refreshBluetoothDeviceWithSco();
        currentBluetoothDeviceWithSco = bluetoothAudioManager.getBluetoothDeviceWithSco();

        // Logging only: an empty or null name falls back to logging the address alone.
        if (previousBluetoothDeviceWithSco != null) {
            if (!TextUtils.isEmpty(previousBluetoothDeviceWithSco.getName())) {
                Log.I(TAG, ": refreshBluetoothDeviceWithSco: previousBluetoothDeviceWithSco.name=", previousBluetoothDeviceWithSco.getName(), " previousBluetoothDeviceWithSco.address=", previousBluetoothDeviceWithSco.getAddress());
            } else {
                Log.I(TAG, ": refreshBluetoothDeviceWithSco: previousBluetoothDeviceWithSco.address=", previousBluetoothDeviceWithSco.getAddress());
            }
        }
        if (currentBluetoothDeviceWithSco != null) {
            if (!TextUtils.isEmpty(currentBluetoothDeviceWithSco.getName())) {
                Log.I(TAG, ": refreshBluetoothDeviceWithSco: currentBluetoothDeviceWithSco.name=", currentBluetoothDeviceWithSco.getName(), " currentBluetoothDeviceWithSco.address=", currentBluetoothDeviceWithSco.getAddress());
            } else {
                Log.I(TAG, ": refreshBluetoothDeviceWithSco: currentBluetoothDeviceWithSco.address=", currentBluetoothDeviceWithSco.getAddress());
            }
        }
    }

    /**
     * Builds the intent filter used to listen to the events that this receiver needs to handle.
     *
     * @return the event filtered intent filter
     */
    public IntentFilter getIntentFilter() {
        // The three actions here are exactly the ones onReceive branches on; any other action
        // would only refresh the snapshot and log.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            Log.I(TAG, ": onReceive: action=", action);

            // Runs for every action, adapter changes included, so each branch sees a snapshot
            // taken for this broadcast.
            refreshBluetoothDeviceWithSco();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                // A missing extra defaults to ERROR, which matches no case below, so only the raw
                // numbers are logged and neither the proxy close nor the proxy request runs.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);

                Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: previousState=", previousState, " state=", state);

                switch (previousState) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: previousState=OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: previousState=TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: previousState=ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: previousState=TURNING_OFF");
                        break;
                    default:
                        break;
                }

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: state=OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: state=TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: state=ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.I(TAG, ": onReceive: BLUETOOTH ADAPTER: state=TURNING_OFF");
                        break;
                    default:
                        break;
                }

                // The TURNING_ON and TURNING_OFF states take no action; only the settled OFF and
                // ON states touch the proxy.
                if (state == BluetoothAdapter.STATE_OFF) {
                    // The bluetooth adapter was disabled, close the BT profileProxy
                    bluetoothAudioManager.closeProfileProxy();
                }

                if (state == BluetoothAdapter.STATE_ON) {
                    // The bluetooth adapter is back on, ask for a new BT profileProxy
                    bluetoothAudioManager.getProfileProxy(context);
                }

            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                // A missing state extra defaults to DISCONNECTED, which sends control into the
                // disconnect branch; that branch acts only if the broadcast's device matches the
                // previous SCO device.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTED);

                Log.I(TAG, ": onReceive: HEADSET: previousState=", previousState, ", state=", state);

                // May be null, and later checks guard against that before using it.
                BluetoothDevice extraDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (extraDevice != null && !TextUtils.isEmpty(extraDevice.getName())) {
                    Log.I(TAG, ": onReceive: HEADSET: extraDevice.name=", extraDevice.getName(), " extraDevice.address=", extraDevice.getAddress());
                } else {
                    // Reached both for a nameless device and for a null device, so this logs the
                    // device object itself, possibly null.
                    Log.I(TAG, ": onReceive: HEADSET: extraDevice.address=", extraDevice);
                }

                switch (previousState) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.I(TAG, ": onReceive: HEADSET: previousState=DISCONNECTED");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Log.I(TAG, ": onReceive: HEADSET: previousState=CONNECTING");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.I(TAG, ": onReceive: HEADSET: previousState=CONNECTED");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.I(TAG, ": onReceive: HEADSET: previousState=DISCONNECTING");
                        break;
                    default:
                        break;
                }

                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.I(TAG, ": onReceive: HEADSET: state=DISCONNECTED");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Log.I(TAG, ": onReceive: HEADSET: state=CONNECTING");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.I(TAG, ": onReceive: HEADSET: state=CONNECTED");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.I(TAG, ": onReceive: HEADSET: state=DISCONNECTING");
                        break;
                    default:
                        break;
                }

                // Example: with no device on SCO, any connection requests the Bluetooth route;
                // with headset A on SCO and headset B connecting, SCO is stopped and a timestamp
                // is stored; if B equals A or the device is null, nothing happens.
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    // New device connected
                    if (currentBluetoothDeviceWithSco == null) {
                        // It could be that the device connected is actually the one associated with Sco
                        Log.I(TAG, ": onReceive: HEADSET: new device connected and no current device connected to sco, try opening sco");
                        // No current SCO device, so the connected device may be the one that
                        // should carry SCO; the route request is left to decide.
                        SummitAudioManager.getInstance().requestAudioRoute(AudioRoute.BLUETOOTH);
                    } else if (extraDevice != null && !extraDevice.equals(currentBluetoothDeviceWithSco)) {
                        Log.I(TAG, ": onReceive: HEADSET: new device connected and is not the current device connected to sco, auto reconnect sco on disconnection");
                        // Try to reconnect sco on disconnection
                        autoReconnectScoOnDisconnection = System.currentTimeMillis();
                        // Close sco gracefully in order to reopen it again already set for the new SCO device
                        bluetoothAudioManager.stopBluetoothSco();
                    }

                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // Compares with the device held before this broadcast's refresh, so a device
                    // the refresh no longer reports is still matched.
                    if (extraDevice != null && extraDevice.equals(previousBluetoothDeviceWithSco)) {
                        Log.I(TAG, ": onReceive: HEADSET: deviceWithSco disconnected, request default");
                        SummitAudioManager.getInstance().requestAudioRoute(AudioRoute.DEFAULT);
                    }
                }
                // Runs after every headset connection change, whichever branch above was taken, so
                // the availability mask tracks connects and disconnects alike.
                SummitAudioManager.getInstance().refreshAudioRouteAvailabilityMask(true);
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // Missing extras default to DISCONNECTED; if both are missing, previous and
                // current are both DISCONNECTED and neither the drop nor the failure block runs.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);

                Log.I(TAG, ": onReceive: SCO: previousState=", previousState, " state=", state);

                switch (previousState) {
                    case AudioManager.ERROR:
                        Log.I(TAG, ": onReceive: SCO: previousState=ERROR");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Log.I(TAG, ": onReceive: SCO: previousState=DISCONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        Log.I(TAG, ": onReceive: SCO: previousState=CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        Log.I(TAG, ": onReceive: SCO: previousState=CONNECTING");
                        break;
                    default:
                        break;
                }

                switch (state) {
                    case AudioManager.ERROR:
                        Log.I(TAG, ": onReceive: SCO: state=ERROR");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        Log.I(TAG, ": onReceive: SCO: state=DISCONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        Log.I(TAG, ": onReceive: SCO: state=CONNECTED");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        Log.I(TAG, ": onReceive: SCO: state=CONNECTING");
                        break;
                    default:
                        break;
                }

                // Listeners hear about every SCO transition, including ones that trigger no route
                // change below.
                SummitAudioManager.getInstance().fireOnBluetoothScoStateChanged(previousState, state);

                // A drop from CONNECTING also satisfies the failure check further down, so that
                // case both requests DEFAULT and reports a failure.
                if ((previousState == AudioManager.SCO_AUDIO_STATE_CONNECTED || previousState == AudioManager.SCO_AUDIO_STATE_CONNECTING) && state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    Log.I(TAG, ": onReceive: SCO: disconnected, request DEFAULT");
                    SummitAudioManager.getInstance().requestAudioRoute(AudioRoute.DEFAULT);
                    // Example: the stamp is set at 10000 ms and SCO drops at 11500 ms, 1500 ≤
                    // 2000, so SCO is restarted; a drop at 12500 ms (2500 ms later) is not
                    // restarted. A value of 0 or -1 never passes the first test.
                    if (autoReconnectScoOnDisconnection > 0 && ((System.currentTimeMillis() - autoReconnectScoOnDisconnection) <= 2000)) {
                        // Reconnect BT sco
                        Log.I(TAG, ": onReceive: SCO: reconnecting to sco on disconnection since a second device has been connected");
                        bluetoothAudioManager.startBluetoothSco();
                    }
                    // Cleared on every drop, whether or not SCO was restarted, so one stamp
                    // triggers at most one restart.
                    autoReconnectScoOnDisconnection = -1;
                }

                // ERROR or an attempt that went from CONNECTING straight to DISCONNECTED both
                // count as a failed SCO connection.
                if (state == AudioManager.ERROR || (previousState == AudioManager.SCO_AUDIO_STATE_CONNECTING && state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)) {
                    Log.I(TAG, ": onReceive: SCO: failure trying to connect SCO");
                    // Stays null when no device holds SCO or its name is empty, so the failure
                    // callback must accept a null name.
                    String deviceName = null;
                    if (currentBluetoothDeviceWithSco != null && !TextUtils.isEmpty(currentBluetoothDeviceWithSco.getName())) {
                        deviceName = currentBluetoothDeviceWithSco.getName();
                    }

                    SummitAudioManager.getInstance().fireOnBluetoothScoFailure(deviceName);
                }
            }

        } catch (Exception e) {
            // Any exception ends this broadcast at the failing step; later steps, such as the
            // availability-mask refresh, are skipped and only a stack trace is logged.
            Log.printStackTrace(e);
        }
    }
}
