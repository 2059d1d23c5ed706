package com.meldevo.android.verizon.ims.api.controllers;

/**
 * SMS / VVM listener
 * Receives voicemail count updates.
 *
 */
public interface VVMControllerListener {
	
	/**
	 * Called when a VVM message count is received
	 * @param count
	 */
	public void onSmsVoicemailMessage(int count);
	
}
