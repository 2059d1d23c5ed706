/*
 * Tracks the Bluetooth headset profile and turns Bluetooth SCO audio on or off through the
 * platform AudioManager. init() registers a broadcast receiver and creates a shared service
 * listener. When Bluetooth is on, it also asks the adapter for the HEADSET profile proxy. The
 * proxy arrives later in onBluetoothServiceConnected, which stores it, requests the Bluetooth
 * route if devices are connected, and refreshes the route availability mask. Device and headset
 * queries return false or an empty list until that proxy is stored, and closeProfileProxy or a
 * service disconnect clears it again. refreshBluetoothDeviceWithSco caches the first device with
 * SCO audio connected, and startBluetoothSco and stopBluetoothSco consult that cached device
 * before calling the AudioManager.
 */
package com.meldevo.ndk.sal.opensl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.meldevo.ndk.Log;

import java.util.ArrayList;
import java.util.List;

public class BluetoothAudioManager implements BluetoothServiceListener.IBluetoothServiceListener
{
	private static final String TAG = "BluetoothAudioManager";

	/**
	 * Static, so every instance shares one adapter, and each constructor call reassigns it.
	 */
	private static BluetoothAdapter bluetoothAdapter;
	/**
	 * Static and created only while null, so later instances reuse the listener built with the
	 * first instance that called init().
	 */
	private static BluetoothServiceListener btServiceListener;
	private AudioManager audioManager;
	/**
	 * Headset profile proxy. It is null until onBluetoothServiceConnected stores it, and null
	 * again after closeProfileProxy.
	 */
	private BluetoothHeadset bluetoothHeadset;
	private Context context;
	/**
	 * Set only by refreshBluetoothDeviceWithSco. The SCO start and stop checks read this cached
	 * value rather than scanning devices again.
	 */
	private BluetoothDevice bluetoothDeviceWithSco; 

	private BluetoothReceiver bluetoothReceiver = null;

	/**
	 * Serialises the calls that start and stop SCO on the AudioManager.
	 */
	private final Object scoLock = new Object();

	BluetoothAudioManager(Context context, AudioManager audioManager)
	{
		Log.I(TAG, ": <INIT>");

		this.context = context;
		this.audioManager = audioManager;
		// getDefaultAdapter() returns null on hardware without Bluetooth. isBluetoothEnabled and
		// isBluetoothHeadsetConnected test for that case.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Logs a device's name, type, bond state and headset connection state. Any exception,
	 * including one caused by a null bluetoothHeadset, is caught and only logged.
	 */
	private void logBluetoothDevice(BluetoothDevice device)
	{
		Log.I(TAG, ": logBluetoothDevice");

		if (device == null)
		{
			Log.I(TAG, ": logBluetoothDevice: device is null");
			return;
		}

		try
		{
			String name = device.getName();
			int type = device.getType();
			int bondState = device.getBondState();
			BluetoothClass bluetoothClass = device.getBluetoothClass();

			int connectionState = bluetoothHeadset.getConnectionState(device);
			boolean isAudioConnected = bluetoothHeadset.isAudioConnected(device);

			Log.I(TAG, ": logBluetoothDevice: name=", name, " type=", type, " bondState=", bondState, " connectionState=", connectionState, " isAudioConnected=", isAudioConnected);
			if (bluetoothClass != null)
			{
				int deviceClass = bluetoothClass.getDeviceClass();
				int majorClass = bluetoothClass.getMajorDeviceClass();

				boolean supportsAudio = bluetoothClass != null && bluetoothClass.hasService(BluetoothClass.Service.AUDIO);
				boolean supportsCapture = bluetoothClass != null && bluetoothClass.hasService(BluetoothClass.Service.CAPTURE);
				boolean supportsTelephony = bluetoothClass != null && bluetoothClass.hasService(BluetoothClass.Service.TELEPHONY);

				Log.I(TAG, ": logBluetoothDevice: supportsAudio=", supportsAudio, " supportsTelephony=", supportsTelephony, " supportsCapture=", supportsCapture);
				Log.I(TAG, ": logBluetoothDevice: deviceClass=", deviceClass, " majorClass=", majorClass);
			}
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
		}
	}


	/**
	 * Releases the headset proxy through the adapter and always clears the field, so a later
	 * getProfileProxy call requests a new one.
	 */
	public void closeProfileProxy()
	{
		Log.I(TAG, ": closeProfileProxy: bluetoothHeadset=", bluetoothHeadset);

		if (bluetoothHeadset != null)
		{
			bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
		}

		bluetoothHeadset = null;

		Log.I(TAG, ": closeProfileProxy: done");
	}

	/**
	 * Returns a new empty list when no proxy is held or the proxy returns null, so callers can use
	 * size() and isEmpty() without null checks.
	 */
	public List<BluetoothDevice> getBluetoothConnectedDevices()
	{
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

		if (bluetoothHeadset != null)
		{
			devices = bluetoothHeadset.getConnectedDevices();
		}
		else
		{
			Log.I(TAG, ": getBluetoothConnectedDevices: no bluetooth headset");
		}

		if (devices == null)
		{
			devices = new ArrayList<BluetoothDevice>();
		}

		Log.I(TAG, ": getBluetoothConnectedDevices: devices.size=", devices.size());
		return devices;
	}

	/**
	 * Returns the device cached by the last refreshBluetoothDeviceWithSco call, which may be null.
	 */
	final BluetoothDevice getBluetoothDeviceWithSco()
	{
		return bluetoothDeviceWithSco;
	}

	/**
	 * Asks the adapter to bind the HEADSET profile, and the proxy is delivered later to
	 * btServiceListener. A true result means only that the request was accepted. It returns false
	 * without asking when a proxy is already held. init() must create btServiceListener before
	 * this is called.
	 */
	public boolean getProfileProxy(Context context)
	{
		Log.I(TAG, ": getProfileProxy");

		boolean retval = false;
		if (bluetoothHeadset == null)
		{
			retval = bluetoothAdapter.getProfileProxy(context, btServiceListener, BluetoothProfile.HEADSET);
			Log.I(TAG, ": getProfileProxy: success=", retval);
		}
		else
		{
			Log.I(TAG, ": getProfileProxy: already opened");
		}

		return retval;
	}

	public boolean hasBluetoothConnectedDevices()
	{
		//get connected bluetooth devices only if headset is present
		boolean retval = !getBluetoothConnectedDevices().isEmpty();

		Log.I(TAG, ": hasBluetoothConnectedDevices=", retval);
		return retval;
	}

	/**
	 * Repeated calls register the receiver and create the listener only once. The proxy request
	 * and the SCO device refresh run on every call while Bluetooth is enabled.
	 */
	public void init()
	{
		Log.I(TAG, ": init");

		if (bluetoothReceiver == null)
		{
			bluetoothReceiver = new BluetoothReceiver(this);
			context.registerReceiver(bluetoothReceiver, bluetoothReceiver.getIntentFilter());

			Log.I(TAG, ": init: bluetoothReceiver registered");
		}

		if (btServiceListener == null)
		{
			btServiceListener = new BluetoothServiceListener(this);

			Log.I(TAG, ": init: btServiceListener ready");
		}

		boolean bluetoothEnabled = isBluetoothEnabled();
		Log.I(TAG, ": init: isBluetoothEnabled=", bluetoothEnabled);
		if (bluetoothEnabled)
		{
			getProfileProxy(context);
			// If the proxy has not arrived yet, isBluetoothHeadsetConnected returns false and this
			// only clears bluetoothDeviceWithSco.
			refreshBluetoothDeviceWithSco();
		}
	}

	/**
	 * Returns false for a null device or when no proxy is held. Otherwise it asks the proxy
	 * whether SCO audio is connected to that device.
	 */
	public final boolean isBluetoothDeviceScoOn(BluetoothDevice device)
	{
		boolean retval = false;
		if (device == null)
		{
			Log.I(TAG, ": isBluetoothDeviceScoOn: device is null, false");
			return retval;
		}

		if (bluetoothHeadset == null)
		{
			Log.I(TAG, ": isBluetoothDeviceScoOn: no bluetooth headset, false");
			return retval;
		}

		retval = bluetoothHeadset.isAudioConnected(device);

		Log.I(TAG, ": isBluetoothDeviceScoOn=", retval);
		return retval;
	}

	public final boolean isBluetoothEnabled()
	{
		return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
	}

	/**
	 * Needs a stored proxy, then asks the adapter whether the HEADSET profile as a whole is
	 * connected, not any single device.
	 */
	public boolean isBluetoothHeadsetConnected()
	{
		boolean retval = false;
		if (bluetoothHeadset == null)
		{
			Log.I(TAG, ": isBluetoothHeadsetConnected: no bluetooth headset, false");
			return retval;
		}

		if (bluetoothAdapter == null)
		{
			Log.I(TAG, ": isBluetoothHeadsetConnected: no bluetooth adapter, false");
			return retval;
		}

		int profileState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		retval = (profileState == BluetoothHeadset.STATE_CONNECTED);

		Log.I(TAG, ": isBluetoothHeadsetConnected=", retval);
		return retval;
	}

	/**
	 * Reports whether the platform supports SCO audio outside a phone call, or false when there is
	 * no AudioManager.
	 */
	public final boolean isBluetoothScoAvailableOffCall()
	{

		return audioManager != null ? audioManager.isBluetoothScoAvailableOffCall() : false;
	}

	/**
	 * Runs when the HEADSET proxy binds. If Bluetooth was switched off in the meantime, the proxy
	 * is dropped and availability is not refreshed.
	 */
	@Override
	public void onBluetoothServiceConnected(BluetoothHeadset bluetoothHeadset)
	{
		Log.I(TAG, ": onBluetoothServiceConnected: bluetoothHeadset=", bluetoothHeadset);

		if (!isBluetoothEnabled())
		{
			Log.I(TAG, ": onBluetoothServiceConnected: bluetooth not enabled");
			return;
		}

		// The proxy must be stored first, because getBluetoothConnectedDevices reads this field.
		this.bluetoothHeadset = bluetoothHeadset;

		List<BluetoothDevice> connectedDevices = getBluetoothConnectedDevices();
		Log.I(TAG, ": onBluetoothServiceConnected: connectedDevices.size=", connectedDevices);

		if (connectedDevices.size() > 0)
		{
			//routing audio preference to bluetooth when bluetooth becomes available
			SummitAudioManager.getInstance().requestAudioRoute(AudioRoute.BLUETOOTH);			
		}

		// Runs whether or not devices are connected, so route availability reflects the newly
		// stored proxy.
		SummitAudioManager.getInstance().refreshAudioRouteAvailabilityMask(true);
	}

	@Override
	public void onBluetoothServiceDisconnected()
	{
		Log.I(TAG, ": onBluetoothServiceDisconnected");

		// Clearing the proxy first makes device queries report none when availability is
		// recomputed.
		closeProfileProxy();
		SummitAudioManager.getInstance().refreshAudioRouteAvailabilityMask(true);
	}

	/**
	 * Caches the first device that is in STATE_CONNECTED and has SCO audio connected. It clears
	 * the cache when the profile is not connected, when the list is empty, or when no device has
	 * audio. For example, with device A connected without audio and device B connected with audio,
	 * the result is B. If both had audio, A would win because the loop breaks at the first match.
	 */
	void refreshBluetoothDeviceWithSco()
	{
		Log.I(TAG, ": refreshBluetoothDeviceWithSco");

		boolean isBluetoothHeadsetConnected = isBluetoothHeadsetConnected();
		if (!isBluetoothHeadsetConnected)
		{
			Log.I(TAG, ": refreshBluetoothDeviceWithSco: no bluetooth headset connected");

			bluetoothDeviceWithSco = null;
			return;
		}

		List<BluetoothDevice> connectedDevices = getBluetoothConnectedDevices();
		int connectedDevicesLen = connectedDevices.size();
		Log.I(TAG, ": refreshBluetoothDeviceWithSco: connectedDevices.size=", connectedDevicesLen);

		if (connectedDevicesLen > 0)
		{
			//loop through all connected devices and get the one which has audio on
			BluetoothDevice device = null;

			for (BluetoothDevice tempDevice : connectedDevices)
			{
				Log.I(TAG, ": refreshBluetoothDeviceWithSco: device=", tempDevice);
				if (tempDevice != null && !TextUtils.isEmpty(tempDevice.getName()))
				{
					Log.I(TAG, ": refreshBluetoothDeviceWithSco: device.name=", tempDevice.getName());
				}

				// bluetoothHeadset is set here, because isBluetoothHeadsetConnected returned true
				// only while a proxy was held.
				int connectionState = bluetoothHeadset.getConnectionState(tempDevice);
				Log.I(TAG, ": refreshBluetoothDeviceWithSco: connectionState=", connectionState );
				if (connectionState != BluetoothHeadset.STATE_CONNECTED)
				{
					continue;
				}

				boolean isBluetoothHeadsetScoOn = isBluetoothDeviceScoOn(tempDevice);
				Log.I(TAG, ": refreshBluetoothDeviceWithSco: isBluetoothHeadsetScoOn=", isBluetoothHeadsetScoOn);

				if (isBluetoothHeadsetScoOn)
				{
					device = tempDevice;
					break;
				}
			}

			// Null when no device had audio connected, which also replaces any device cached
			// earlier.
			bluetoothDeviceWithSco = device;

			Log.I(TAG, ": refreshBluetoothDeviceWithSco: bluetoothDeviceWithSco=", device);
			if (bluetoothDeviceWithSco != null && !TextUtils.isEmpty(bluetoothDeviceWithSco.getName()))
			{
				Log.I(TAG, ": refreshBluetoothDeviceWithSco: bluetoothDeviceWithSco.name=", bluetoothDeviceWithSco.getName());
			}
		}
		else
		{
			Log.I(TAG, ": refreshBluetoothDeviceWithSco: no bluetooth connected devices");

			bluetoothDeviceWithSco = null;
			return;
		}
	}

	/**
	 * Unregisters only the broadcast receiver. The profile proxy is released only by
	 * closeProfileProxy. If unregistering throws, the exception is logged and the field keeps its
	 * receiver.
	 */
	public void release()
	{
		Log.I(TAG, ": release");

		try
		{
			if (bluetoothReceiver != null)
			{
				context.unregisterReceiver(bluetoothReceiver);
				bluetoothReceiver = null;
			}
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
		}
	}

	/**
	 * Asks the AudioManager to start SCO only when all of these hold: an AudioManager is present,
	 * SCO is usable off call, the headset profile is connected, at least one device is connected,
	 * and the audio manager is not idle. All of these states are gathered and logged before any
	 * gate is tested.
	 */
	public void startBluetoothSco()
	{
		Log.I(TAG, ": startBluetoothSco: bluetoothHeadset=", bluetoothHeadset);

		boolean isIdle = SummitAudioManager.getInstance().isIdle();
		boolean isBluetoothHeadsetConnected = isBluetoothHeadsetConnected();
		boolean hasBluetoothConnectedDevices = hasBluetoothConnectedDevices();
		boolean isBluetoothScoAvailableOffCall = isBluetoothScoAvailableOffCall();

		Log.I(TAG, ": startBluetoothSco: isIdle=", isIdle, " isBluetoothHeadsetConnected=", isBluetoothHeadsetConnected, " hasBluetoothConnectedDevices=", hasBluetoothConnectedDevices, " isBluetoothScoAvailableOffCall=", isBluetoothScoAvailableOffCall);

		if( audioManager == null )
		{
			Log.I(TAG, ": startBluetoothSco: audioManager is null, ignore");
			return;
		}
		
		if (!isBluetoothScoAvailableOffCall)
		{
			Log.I(TAG, ": startBluetoothSco: sco audio not available, ignore");

			return;
		}

		if (!isBluetoothHeadsetConnected)
		{
			Log.I(TAG, ": startBluetoothSco: bluetooth headset is not connected, ignore");

			return;
		}

		if (!hasBluetoothConnectedDevices)
		{
			Log.I(TAG, ": startBluetoothSco: no bluetooth device connected, ignore");

			return;
		}

		if( isIdle )//start bluetooth sco only when there is a call
		{
			Log.I(TAG, ": startBluetoothSco: no call, ignore");
			return;
		}
		
		// Uses the device cached by the last refresh. With no cached device this returns false, so
		// SCO is started.
		boolean isBluetoothDeviceScoOn = isBluetoothDeviceScoOn(bluetoothDeviceWithSco);
		Log.I(TAG, ": startBluetoothSco: isBluetoothDeviceScoOn=", isBluetoothDeviceScoOn);

		synchronized (scoLock)
		{
			if (!isBluetoothDeviceScoOn)
			{
				audioManager.startBluetoothSco();
				Log.I(TAG, ": startBluetoothSco: bluetooth sco turned ON");
			}
			else
			{
				Log.I(TAG, ": startBluetoothSco: bluetooth sco already ON");
			}
		}
	}

	/**
	 * Calls the AudioManager only when the cached device reports SCO audio connected. A null
	 * cached device gives false, so nothing is stopped.
	 */
	public void stopBluetoothSco()
	{
		Log.I(TAG, ": stopBluetoothSco");

		if( audioManager == null )
		{
			Log.I(TAG, ": stopBluetoothSco: audioManager is null");
			return;
		}
		
		boolean isBluetoothDeviceScoOn = isBluetoothDeviceScoOn(bluetoothDeviceWithSco);
		Log.I(TAG, ": stopBluetoothSco: isBluetoothDeviceScoOn=", isBluetoothDeviceScoOn);

		synchronized (scoLock) {
			if (isBluetoothDeviceScoOn) {
				audioManager.stopBluetoothSco();
				Log.I(TAG, ": stopBluetoothSco: bluetooth sco turned OFF");
			}
			else
			{
				Log.I(TAG, ": stopBluetoothSco: bluetooth sco already OFF");
			}
		}
	}
}
