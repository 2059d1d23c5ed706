/*
 * Holds one multicast MPD Uri, stored as given and returned by the getter.
 */
package com.pelvatix.embms;

import android.net.Uri;

public class EMBMSMpdUrl
{
	private Uri mpdUrlMulticast;
	
	public EMBMSMpdUrl(Uri mpdUrlMulticast)
	{
		this.mpdUrlMulticast = mpdUrlMulticast;
	}
	
	public Uri getMpdUrlMulticast()
	{
		return mpdUrlMulticast;
	}
}
