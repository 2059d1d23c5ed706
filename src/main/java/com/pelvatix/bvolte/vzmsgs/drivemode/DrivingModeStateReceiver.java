/*
 * Turns two broadcast actions into drive-mode commands on the DrivingModeManager singleton. The
 * turn-on action enables conversation drive mode and the turn-off action disables it. Matching
 * ignores case, a null action returns early, and any other action is only logged.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import app.platform.common.util.logging.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DrivingModeStateReceiver extends BroadcastReceiver {

	public static final String DRIVING_MODE_TURN_ON = "driving_mode_turn_on";
	public static final String DRIVING_MODE_TURN_OFF = "driving_mode_turn_off";
	@Override
	public void onReceive(Context context, Intent intent) {

		String intentStateName = intent.getAction();
		 DrivingModeManager drivingModeManager=DrivingModeManager.getInstance(context);
		Log2.d(DrivingModeStateReceiver.class,"onReceive :: intent state :: "+intentStateName);
		if (intentStateName == null) {
			return;
		}
		if ((intentStateName.equalsIgnoreCase(DRIVING_MODE_TURN_ON))) {
			drivingModeManager.enableConvDrivingMode();
		}else if((intentStateName.equalsIgnoreCase(DRIVING_MODE_TURN_OFF))){
			drivingModeManager.disableDrivingMode();
		}else{
			Log2.d(DrivingModeStateReceiver.class,"onReceive :: action NA");
		}
	}
}
