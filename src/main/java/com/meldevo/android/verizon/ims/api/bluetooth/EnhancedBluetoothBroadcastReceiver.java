/*
 * Turns vendor headset-command broadcasts into app-internal answer, hang-up and DTMF broadcasts,
 * but only while EnhancedDialerModeHelper reports enhanced dialer mode. The command type is an int
 * extra matched against the three constants. The DTMF parameter is turned into an int code, with
 * "#" and "*" mapped to DTMFKey values, and each outgoing intent is limited to this app's package.
 */
package com.meldevo.android.verizon.ims.api.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.utils.Log;

import oblafen.mmtel.DTMFKey;

// Forwards enhanced Bluetooth headset call commands as in-app broadcasts
public class EnhancedBluetoothBroadcastReceiver extends BroadcastReceiver {

	private String TAG = "EnhancedBluetoothBroadcastReceiver";

	public static String ENHANCED_BLUETOOTH_COMMAND = "com.pelvatix.bluetooth.headset.action.BLUETOOTH_CALL_COMMAND";
	public static String ENHANCED_BLUETOOTH_COMMAND_TYPE = "COMMAND_TYPE";
	public static String ENHANCED_BLUETOOTH_COMMAND_PARAM = "COMMAND_PARAM";

	public static int COMMAND_ANSWER_CALL = 1;
	public static int COMMAND_HANGUP_CALL = 2;
	public static int COMMAND_SEND_DTMF = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Checked first, so outside enhanced mode every command is ignored, even before the
			// intent is checked for null.
			if (!EnhancedDialerModeHelper.isEnhancedDialerMode()) {
				Log.addLog(TAG, ":  onReceive: isOtt");
				return;
			}
			if (intent == null) {
				Log.addLog(TAG, ":  onReceive: intent is null");
				return;
			}
			String action = intent.getAction();
			Log.addLog(TAG, ":  onReceive: action=", action);
			Log.logIntent(intent);

			if (ENHANCED_BLUETOOTH_COMMAND.equals(action)) {
				// A missing type gives -1, which matches no command, so nothing is sent.
				int commandType = intent.getIntExtra(ENHANCED_BLUETOOTH_COMMAND_TYPE, -1);
				String commandParam = intent.getStringExtra(ENHANCED_BLUETOOTH_COMMAND_PARAM);
				Log.addLog(TAG, ":  onReceive: commandType=", commandType, " commandParam=", commandParam);
				Intent intentToSend = null;
				if (commandType == COMMAND_ANSWER_CALL) {
					Log.addLog(TAG, ":  onReceive: commandType=answercall");
					intentToSend = new Intent();
					intentToSend.setAction("com.meldevo.beam.ACTION_ANSWER_INCOMING_CALL_BLUETOOTH");
					intentToSend.setPackage(context.getPackageName());
					context.sendBroadcast(intentToSend);
				} else if (commandType == COMMAND_HANGUP_CALL) {
					Log.addLog(TAG, ":  onReceive: commandType=hangupcall");
					intentToSend = new Intent();
					intentToSend.setAction("com.meldevo.beam.ACTION_HANGUP_CALL_BLUETOOTH");
					intentToSend.setPackage(context.getPackageName());
					context.sendBroadcast(intentToSend);
				} else if (commandType == COMMAND_SEND_DTMF) {
					Log.addLog(TAG, ":  onReceive: commandType=sendDtmf");
					// A null or empty parameter drops the DTMF command.
					if (TextUtils.isEmpty(commandParam)) {
						Log.addLog(TAG, ":  onReceive: dtmf=null");
						return;
					}
					Log.addLog(TAG, ":  onReceive: dtmf=", commandParam);
					int dtmfInt = -1;
					try {
						// "#" maps to the DTMF_KEY_P code and "*" to the DTMF_KEY_S code. Anything
						// else is parsed as a decimal int: "5" gives 5, "12" gives 12, and "A"
						// throws, so the command is dropped.
						if ("#".equals(commandParam)) {
							dtmfInt = DTMFKey.DTMF_KEY_P.code;
						} else if ("*".equals(commandParam)) {
							dtmfInt = DTMFKey.DTMF_KEY_S.code;
						} else {
							dtmfInt = Integer.parseInt(commandParam);
						}
					} catch (Exception e) {
						Log.printStackTrace(e);
						Log.addLog(TAG, ":  onReceive: dtmf not parsable to int = ", commandParam);
						return;
					}
					intentToSend = new Intent();
					intentToSend.setAction("com.meldevo.beam.ACTION_PLAY_DTMF_BLUETOOTH");
					intentToSend.setPackage(context.getPackageName());
					// Both the int code and the original string are forwarded, so receivers can
					// use either.
					intentToSend.putExtra("EXTRA_DTMF_INT", dtmfInt);
					intentToSend.putExtra("EXTRA_DTMF_STRING", commandParam);
					context.sendBroadcast(intentToSend);
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
}
