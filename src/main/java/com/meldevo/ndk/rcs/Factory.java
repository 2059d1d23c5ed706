package com.meldevo.ndk.rcs;

import android.content.Context;

import com.meldevo.ndk.client.SipClient;

/**
 * <p>Factory for creating services without requiring the user to get services from a {@link com.meldevo.ndk.rcs.RcsServices} object</p>
 *
 *
 */
public class Factory
{
    /** Create a Cpm service object
     * @param peer pointer to native CpmClient
     * @return a new, unconfigured {@link com.meldevo.ndk.rcs.RcsServices}
     */
    public static RcsServices newRcsServices(
            long peer
            , int cpmFlags
    )
    {
        // The flags are handed to the implementation factory unchanged.
        return com.meldevo.ndk.rcs.impl.Factory.newRcsServices(peer, cpmFlags);
    }

    /** Create a Cpm service object
     * @return a new, unconfigured {@link com.meldevo.ndk.rcs.RcsServices}
     */
    public static RcsServices newRcsServices(SipClient sipClient, int cpmFlags)  {
        // Uses the SIP client's native handle, so sipClient must not be null.
        return com.meldevo.ndk.rcs.impl.Factory.newRcsServices(sipClient.getNativeSipClient(), cpmFlags);
    }

    /** Create RCS capability publication and query service
     * @param peer Native C++ Java Proxy
     * @param context Just use {@link android.content.Context}
     * @return a new, unconfigured {@link com.meldevo.ndk.rcs.UceService}
     * @see UceService
     */
    public static UceService newUceService(long peer, Context context)
    {
        return com.meldevo.ndk.rcs.impl.Factory.newUceService(peer, context);
    }
}
