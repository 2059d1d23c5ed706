/*
 * Callback contract for drive-mode changes: auto-reply text, drive mode on or off with its
 * Bluetooth or UI trigger type, and auto-reply state.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

public interface DrivingModeListener {

	public static final int DRIVING_MODE_BLUETOOTH_EVENT_TRIGGER = 0;
	public static final int DRIVING_MODE_UI_EVENT_TRIGGER = 1;

	public void onDriveAutoReplyMessageChanged(String automsg);
	public void onDriveModeStateChanged(int triggerType, boolean driveModeState);
	public void onDriveModeAutoReplyStateChanged(
			boolean driveModeAutoReplyState);

}
