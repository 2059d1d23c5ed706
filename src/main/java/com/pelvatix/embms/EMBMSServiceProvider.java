/*
 * Lets callers register and deregister lists of service classes.
 */
package com.pelvatix.embms;

import android.content.Context;
import android.net.Uri;

public abstract class EMBMSServiceProvider
{
	/**
	 * An action name string shared with callers.
	 */
	public static final String MW_UPDATE_COMPLETE = "com.pelvatix.embms.action.UPDATE_COMPLETE";
	
	public static EMBMSServiceProvider getServiceProvider(Context context)
	{
		return null;
	}
	
	public abstract void deregisterEMBMSService(final String[] serviceClassList); 
	/**
	 * Registration also takes an MPD Uri and an EMBMSService.Callback through which results are
	 * reported.
	 */
	public abstract void registerEMBMSService(final String[] serviceClassList, Uri mpdUrl, final EMBMSService.Callback callback);
}
