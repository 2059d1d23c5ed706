/*
 * Plain message holder. Defaults: empty body and content type, no contacts, RECEIVED.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public class SimpleMessage
{
	public String  body = "";
	public String  contentType = "";
	/**
	 * Null, not an empty array, when there are no contacts.
	 */
	public SipUri[] contactList = null;
	public Constants.MessageDirection direction = Constants.MessageDirection.RECEIVED;
}
