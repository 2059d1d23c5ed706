/*
 * Keeps DrivingModeManager's list of connected Bluetooth devices in step with system Bluetooth
 * broadcasts. Each onReceive reads the device and action from the intent. It adds the device's
 * hardware address when a headset or ACL link connects. It removes the address on headset or ACL
 * disconnection, on unpairing or on failed pairing, and adapter power-off clears the whole list.
 * Adds happen only while ApplicationSettings reports this app as the default messaging app;
 * removals do not check that.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import app.platform.common.util.logging.Log2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class DevicePairingListener extends BroadcastReceiver {

	
	TextToSpeech ttSp;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception thrown while handling the broadcast is logged and swallowed, so it never
		// propagates out of the receiver.
		try{
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String intentAction = intent.getAction();
			DrivingModeManager mSmsManager = DrivingModeManager
					.getInstance(context);
			Log2.d("DeviceParingListner onreceive "+Util.dumpIntent(intent, null));
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intentAction)){
				int state= intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
	                    BluetoothAdapter.ERROR); 
				// Only the off state returns early. Other adapter states fall through to the
				// checks below, which act only when the intent's action and extras match them.
				if(state== BluetoothAdapter.STATE_OFF){
					Log2.d("DeviceParingListner onreceive bluetooth disconnected");
					mSmsManager.removeAllConnectedDevice();
					return;
				}
			}
			String deviceName= null;
			String deviceHardwareAddress= null;
			// The sentinel -123 matches no bond constant, so when the intent carries no device
			// neither bond branch below runs.
			int BondState = -123;
			if (device != null) {
				deviceName = device.getName();
				deviceHardwareAddress = device.getAddress();
				// MAC address
				BondState = device.getBondState();
			}
			//Updating if bluetooth headset is disconnected or connected
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intentAction)) {
	        	// The Integer.MIN_VALUE default matches neither STATE_DISCONNECTED nor
	        	// STATE_CONNECTED, so a missing extra changes nothing.
	        	int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
				if(state == BluetoothHeadset.STATE_DISCONNECTED){
	        		Log2.d("DeviceParingListner onreceive bluetooth disconnected");
	        		mSmsManager.removeConnectedDevice(deviceHardwareAddress);
	        	}else if (state == BluetoothHeadset.STATE_CONNECTED) {
	        		if (ApplicationSettings.getInstance().isDefaultMessagingApp())
						{
	        			Log2.d("DeviceParingListner onreceive bluetooth disconnected");
	        			mSmsManager.addConnectedDevice(deviceHardwareAddress);
						}
				}
			}
			Log2.d(getClass(),"onRecieve :: device Info :"+deviceName+" macId :: "+deviceHardwareAddress+" BOND STATE: "+BondState);
			Log2.d("Bluetooth Actions :: ", intentAction);
			// ACL events count only for bonded devices, or for bonding devices on connect; an
			// unbonded device's ACL connection is ignored.
			if(BondState == BluetoothDevice.BOND_BONDED)
			{
				if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intentAction)){
					if (ApplicationSettings.getInstance().isDefaultMessagingApp()) {
						mSmsManager.addConnectedDevice(deviceHardwareAddress);
					}
				}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intentAction)){
					// Bluetooth device disconnected, removing from list
					mSmsManager.removeConnectedDevice(deviceHardwareAddress);		    		
				}
			} else if(BondState == BluetoothDevice.BOND_BONDING) {
				if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intentAction)) {
					if (ApplicationSettings.getInstance().isDefaultMessagingApp()) {
						mSmsManager.addConnectedDevice(deviceHardwareAddress);
					}
				}
			}
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intentAction)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,BluetoothDevice.ERROR);
				final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,BluetoothDevice.ERROR);
				// Only a drop to BOND_NONE removes the device: from BONDING it is a failed
				// pairing, from BONDED an unpairing. Any other transition, such as BOND_NONE to
				// BOND_BONDING, returns with no change.
				if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
					Log2.d("Bluetooth Actions :: Pairing Faield : "+deviceHardwareAddress);
				}else if(state==  BluetoothDevice.BOND_NONE && prevState== BluetoothDevice.BOND_BONDED){
					Log2.d("Bluetooth Actions :: UnPaired : "+deviceHardwareAddress);
				}else{
					return;
				}
				mSmsManager.removeConnectedDevice(deviceHardwareAddress);
			}
		}catch (Exception e) {
			Log2.error(e);
		}
	}
	public static Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
		}
	};
}
