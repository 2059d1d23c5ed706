/*
 * Keeps one lazily created manager that gets the Bluetooth headset profile proxy and turns SCO
 * voice audio on or off for the first connected headset device, calling hidden BluetoothHeadset
 * methods through reflection. connectionToHeadset asks the adapter for the proxy, which arrives
 * later through the listener. On arrival the manager stores the proxy, picks a device and, if a
 * start was requested while waiting, starts SCO then. A flag for active SCO makes repeated start
 * or stop calls do nothing. init registers a broadcast receiver, release unregisters it, and
 * disconnectFromHeadset closes the proxy and clears the device and SCO state.
 */
package com.meldevo.android.verizon.ims.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.List;

import oblafen.OblafenManager;

public class BluetoothManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static BluetoothManager instance;

	/**
	 * Both static fields are set in the constructor and set again by init, so after init any proxy
	 * request uses the new listener.
	 */
	private static BluetoothAdapter bluetoothAdapter;
	private static BluetoothServiceListener btServiceListener;
	private BluetoothHeadset headsetProfile;

	/**
	 * True from an accepted proxy request until onServiceConnected delivers the proxy, so a start
	 * request made in that window is deferred instead of dropped.
	 */
	private boolean isConnectingToHeadset;

	private final Object startScoLock = new Object();
	/**
	 * Set under startScoLock when SCO is requested before the proxy exists, and checked once the
	 * proxy arrives.
	 */
	private boolean startScoOnHeadsetConnected;
	/**
	 * Becomes true only when the reflective start call ran without an exception.
	 */
	private boolean isBluetoothScoVoiceActive;
	private BluetoothDevice deviceInUse;

	private BluetoothReceiver bluetoothReceiver;

	private BluetoothManager() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		btServiceListener = new BluetoothServiceListener();
	}

	public static BluetoothManager getInstance() {
		if (instance == null) {
			instance = new BluetoothManager();
		}
		return instance;
	}

	private class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.addLog("BluetoothManager: onServiceConnected: profile=", profile, ", proxy=", proxy);
			if (proxy instanceof BluetoothHeadset) {
				onBluetoothHeadsetConnected((BluetoothHeadset) proxy);
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			Log.addLog("BluetoothManager: onServiceDisconnected: profile=", profile);
		}
	}

	/**
	 * The connecting flag is cleared before the deferred start runs. With two connected devices
	 * the first one is used, and with none deviceInUse keeps its earlier value and SCO is not
	 * started.
	 */
	private void onBluetoothHeadsetConnected(BluetoothHeadset proxy) {
		this.headsetProfile = proxy;
		isConnectingToHeadset = false;
		List<BluetoothDevice> devices = proxy.getConnectedDevices();
		Log.addLog("BluetoothManager: onBluetoothHeadsetConnected: devices.size=", devices.size());
		for (BluetoothDevice d : devices) {
			// A failing getName here is caught per device, so it only costs that device's log
			// line.
			try {
				Log.addLog("BluetoothManager: onBluetoothHeadsetConnected: device name: ", d.getName());
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}
		if (devices.size() > 0) {
			deviceInUse = devices.get(0);
			String name = deviceInUse.getName();
			Log.addLog("BluetoothManager: onBluetoothHeadsetConnected: state=",
					proxy.getConnectionState(deviceInUse), ", name=", name);
			onBluetoothScoAudioConnected();
		}
	}

	/**
	 * Runs when the proxy arrives with at least one device, and starts SCO only if a start was
	 * deferred earlier.
	 */
	private void onBluetoothScoAudioConnected() {
		Log.addLog("BluetoothManager: onBluetoothScoAudioConnected: startScoOnHeadsetConnected=", startScoOnHeadsetConnected);
		synchronized (startScoLock) {
			if (startScoOnHeadsetConnected) {
				startBluetoothScoVoice();
			}
		}
	}

	// Invoked via reflection; if the headset proxy is not yet available, SCO is started once it connects
	private boolean startScoUsingVirtualVoiceCall(BluetoothHeadset headset, BluetoothDevice device) {
		try {
			Log.addLog("BluetoothManager: startScoUsingVirtualVoiceCall: headset=", headset, ", device=", device);
			// Without a proxy, the start is deferred only while a proxy request is pending.
			// Otherwise it is dropped. Both cases return false, so the active flag stays false and
			// the deferred startBluetoothScoVoice can still proceed.
			if (headset != null) {
				Class<?> headsetCls = Class.forName("android.bluetooth.BluetoothHeadset");
				Method method = headsetCls.getMethod("startScoUsingVirtualVoiceCall", BluetoothDevice.class);
				// Any failure to find or invoke the method is caught below and the method returns
				// false.
				method.invoke(headset, device);
				return true;
			} else {
				synchronized (startScoLock) {
					Log.addLog("BluetoothManager: startScoUsingVirtualVoiceCall: isConnectingToHeadset=",
							isConnectingToHeadset);
					if (isConnectingToHeadset) {
						startScoOnHeadsetConnected = true;
					}
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	private void stopScoUsingVirtualVoiceCall(BluetoothHeadset headset, BluetoothDevice device) {
		try {
			Log.addLog("BluetoothManager: stopScoUsingVirtualVoiceCall: headset=", headset, ", device=", device);
			if (headset != null) {
				Class<?> headsetCls = Class.forName("android.bluetooth.BluetoothHeadset");
				Method method = headsetCls.getMethod("stopScoUsingVirtualVoiceCall", BluetoothDevice.class);
				method.invoke(headset, device);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * A true result only means the request was accepted, because the proxy comes later through
	 * btServiceListener. The connecting flag is set only if no proxy is held yet.
	 */
	public boolean connectionToHeadset(Context context) {
		boolean result = bluetoothAdapter.getProfileProxy(context, btServiceListener, BluetoothProfile.HEADSET);
		if (headsetProfile == null && result) {
			isConnectingToHeadset = true;
		}
		Log.addLog("BluetoothManager: connectionToHeadset: result=", result,
				", isConnectingToHeadset=", isConnectingToHeadset);
		return result;
	}

	public void disconnectAudio() {
		try {
			Log.add("BluetoothManager: disconnectAudio: headsetProfile=", headsetProfile);
			if (headsetProfile != null) {
				// On success SCO is marked inactive. On any throwable, stopBluetoothScoVoice is
				// used instead, and it acts only if SCO was marked active.
				BluetoothHeadset.class.getMethod("disconnectAudio").invoke(headsetProfile);
				isBluetoothScoVoiceActive = false;
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
			stopBluetoothScoVoice();
		}
	}

	public void disconnectFromHeadset() {
		Log.addLog("BluetoothManager: disconnectFromHeadset: isBluetoothScoVoiceActive=", isBluetoothScoVoiceActive);
		// Does nothing when no proxy is held. The pending-connect and deferred-start flags are
		// left as they are.
		if (headsetProfile != null) {
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
			headsetProfile = null;
			deviceInUse = null;
			isBluetoothScoVoiceActive = false;
			Log.addLog("BluetoothManager: disconnectFromHeadset: closeProfileProxy done");
		}
	}

	public BluetoothHeadset getBluetoothHeadset() {
		Log.addLog("BluetoothManager: getBluetoothHeadset");
		return this.headsetProfile;
	}

	public void init(Context context, OblafenManager oblafenManager) {
		try {
			// The receiver is built with the given manager before registration, so release
			// unregisters the same instance.
			this.bluetoothReceiver = new BluetoothReceiver(oblafenManager);

			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			btServiceListener = new BluetoothServiceListener();
			context.registerReceiver(this.bluetoothReceiver, this.bluetoothReceiver.getIntentFilter());
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public boolean isBluetoothEnabled() {
		boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();
		Log.addLog("BluetoothManager: isBluetoothEnabled: isBluetoothEnabled=", isBluetoothEnabled);
		return isBluetoothEnabled;
	}

	public boolean isBluetoothHeadsetAudioOn() {
		// Reads the adapter-wide headset profile state, not the state of deviceInUse.
		int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		Log.addLog("BluetoothManager: isBluetoothHeadsetAudioOn: headsetState=", headsetState);
		return headsetState == BluetoothProfile.STATE_CONNECTED;
	}

	public boolean isHeadsetConnected() {
		boolean result = false;
		// Returns false until a proxy and a device have both been set by
		// onBluetoothHeadsetConnected.
		if (headsetProfile != null && deviceInUse != null) {
			int deviceConnectionState = headsetProfile.getConnectionState(deviceInUse);
			Log.addLog("BluetoothManager: isHeadsetConnected: deviceConnectionState=", deviceConnectionState);
			result = (deviceConnectionState == BluetoothHeadset.STATE_CONNECTED);
		}
		return result;
	}

	public void release(Context context) {
		try {
			// The exception Android throws for a receiver that was never registered is caught and
			// logged.
			context.unregisterReceiver(bluetoothReceiver);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public void startBluetoothScoVoice() {
		Log.addLog("BluetoothManager: startBluetoothScoVoice: isBluetoothScoVoiceActive=",
				isBluetoothScoVoiceActive);
		// While SCO is active, repeated start calls do nothing.
		if (!isBluetoothScoVoiceActive) {
			isBluetoothScoVoiceActive = startScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
		}
	}

	public void stopBluetoothScoVoice() {
		Log.addLog("BluetoothManager: stopBluetoothScoVoice: isBluetoothScoVoiceActive=",
				isBluetoothScoVoiceActive);
		if (isBluetoothScoVoiceActive) {
			stopScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
			// The flag is cleared even if the reflective stop failed, because that method swallows
			// its errors.
			isBluetoothScoVoiceActive = false;
		}
	}
}
