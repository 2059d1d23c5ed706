package com.meldevo.ndk.client;

import com.meldevo.ndk.sip.SipUri;

/** Base class for phone number conversion */
public abstract class NumberFormatter
{
	/**
	 * A protected constructor, so instances exist only through subclasses.
	 */
	protected NumberFormatter()
	{

	}

	/**
	 * Invoked when uri conversion is needed.
	 *
	 * @param phoneNumber string representing a phone number
	 * @return uri which contains phone number
	 */
	public abstract SipUri formatUriFromPhoneNumber(String phoneNumber);

}
