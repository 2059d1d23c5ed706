/*
 * Holds a request code and two fully qualified class names used by this package.
 */
package com.meldevo.android.verizon.ims.api;

public final class Constants {

	// static constants
	public static final int INCOMING_CALL_INTENT_REQ_CODE = 5000;
	public static final String	VERIZON_SIP_MANAGER_CLASS = "verizon.net.sip.SipManager";
	public static final String VERIZON_SIP_MEDIA_CALL_CLASS = "verizon.net.sip.SipMediaCall";
}
