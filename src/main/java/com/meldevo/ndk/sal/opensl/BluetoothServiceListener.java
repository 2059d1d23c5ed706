package com.meldevo.ndk.sal.opensl;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.meldevo.ndk.Log;

/**
 * A implementation of {@link android.bluetooth.BluetoothProfile.ServiceListener} that can be used
 * as a listener to connection/disconnection of the Bluetooth headset profile.
 */
public class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

    private static final String TAG = "BluetoothServiceListener";
    /**
     * Callbacks are forwarded to this listener; it must not be null.
     */
    private IBluetoothServiceListener bluetoothServiceListener;

    /**
     * The class that uses the implementation of this ServiceListener needs to implement :
     * <ul>
     * <li>onBluetoothServiceDisconnected callback that is fired when the Bluetooth profile is
     * disconnected.</li>
     * <li>onBluetoothServiceConnected that is fired when the Bluetooth profile is connected.</li>
     * </ul>
     */
    public interface IBluetoothServiceListener {

        /**
         * Fired when the Bluetooth profile is disconnected.
         */
        void onBluetoothServiceDisconnected();

        /**
         * Fired when the Bluetooth profile is connected.
         *
         * @param bluetoothProfileProxy the bluetooth profiles' proxy
         */
        void onBluetoothServiceConnected(BluetoothHeadset bluetoothProfileProxy);
    }

    /**
     * Constructor.
     *
     * @param bluetoothServiceListener The class that will use this listener via
     *                                 {@link IBluetoothServiceListener} implementation.
     */
    BluetoothServiceListener(IBluetoothServiceListener bluetoothServiceListener) {
        Log.I(TAG, ": <INIT>");
        this.bluetoothServiceListener = bluetoothServiceListener;
    }

    /**
     * A Bluetooth service has been connected. If the proxy is a {@link BluetoothHeadset} it is passed on to the listener.
     *
     * @param profile the profile that has been connected
     * @param proxy   the proxy for the profile that can be used to query the profile
     */
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.I(TAG, ": onServiceConnected: profile=", profile, ", proxy=", proxy);

        // Proxies of other profiles are ignored, so the listener only ever gets a
        // BluetoothHeadset.
        if (proxy instanceof BluetoothHeadset) {
            bluetoothServiceListener.onBluetoothServiceConnected((BluetoothHeadset) proxy);
        }
    }

    /**
     * A Bluetooth service has been disconnected.
     *
     * @param profile the profile that has been disconnected
     */
    @Override
    public void onServiceDisconnected(int profile) {
        Log.I(TAG, ": onServiceDisconnected: profile=", profile);

        // Forwarded for any profile, unlike connection, which is filtered by proxy type.
        bluetoothServiceListener.onBluetoothServiceDisconnected();
    }
}
