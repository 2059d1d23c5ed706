/*
 * Turns phone numbers into SipUri values by delegating to a native object. The constructor builds
 * that object from the given peer pointer, and finalize deletes it when the instance is
 * garbage-collected. nativeInit runs once at class load.
 */
package com.meldevo.ndk.client.impl;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.client.NumberFormatter;
import com.meldevo.ndk.sip.SipUri;

class NumberFormatterImpl extends NumberFormatter
{
    private final static String TAG = "NumberFormatterImpl: ";
    private long peer;

    NumberFormatterImpl(long peer)
    {
        Log.I(TAG, "NumberFormatterImpl()");
        nativeNew(peer);
    }

    @Override
    public SipUri formatUriFromPhoneNumber(String phoneNumber)
    {
        // The result, including any null, comes straight from native code with no Java-side
        // checks.
        return nativeFormatUriFromPhoneNumber(phoneNumber);
    }

    @Override
    protected void finalize()
    {
        Log.I(TAG, "finalize()");
        // The native object lives until collection, as there is no explicit release method.
        nativeDelete();
    }

    private native SipUri nativeFormatUriFromPhoneNumber(String phoneNumber);
    private native void nativeNew(long peer);
    private native void nativeDelete();
    private static native boolean nativeInit();

    //
    // static initialization: go here
    //
    static {
        nativeInit();
    }
}
