/*
 * A Java wrapper around a native media dialog, where every MediaDialog getter calls a matching
 * native method. Only getEndReason converts the result, turning the native int into a
 * Constants.EndReason. nativeInit runs once when the class loads, before any instance exists. The
 * constructor then binds the instance to the given peer through nativeNew, and finalize releases
 * the native side through nativeDelete when the object is collected.
 */
package com.meldevo.ndk.sip.impl;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.sip.Constants;
import com.meldevo.ndk.sip.MediaDialog;
import com.meldevo.ndk.sip.SipUri;

class MediaDialogImpl implements MediaDialog
{
    private final static String TAG = "nativeMediaDialog: ";

    static
    {
        nativeInit();
    }

    private long peer;

    MediaDialogImpl(long peer)
    {
        Log.I(TAG, "MediaDialogImpl() nativeMediaDialog=@0x", Long.toHexString(peer));
        nativeNew(peer);
    }

    @Override
    protected void finalize() throws Throwable
    {
        Log.I(TAG, "finalize() nativeMediaDialog=@0x", Long.toHexString(peer));
        // This class frees its native state only here, so that state lives until garbage
        // collection; super.finalize runs after nativeDelete.
        nativeDelete();
        super.finalize();
    }

    private native void nativeNew(long peer);

    private native void nativeDelete();

    private static native boolean nativeInit();

    private native long nativeGetCallDurationMs();

    private native String nativeGetCallId();

    private native int nativeGetEndReason();

    private native SipUri nativeGetRemote();

    private native long nativeGetTimeCreated();

    private native long nativeGetTimeEnded();

    private native long nativeGetTimeEstablished();

    private native boolean nativeHasMedia(String mediaTypeName);

    private native boolean nativeIsIncoming();

    private native boolean nativeIsPotentialSpam();

    @Override
    public long getCallDurationMs()
    {
        return nativeGetCallDurationMs();
    }

    @Override
    public String getCallId()
    {
        return nativeGetCallId();
    }

    @Override
    public Constants.EndReason getEndReason()
    {
        // An unknown native code gives null rather than ER_UNKNOWN, because valueOf reads a
        // SparseArray; for example, a native 9 returns null.
        return Constants.EndReason.valueOf(nativeGetEndReason());
    }

    @Override
    public SipUri getRemote()
    {
        return nativeGetRemote();
    }

    @Override
    public long getTimeCreated()
    {
        return nativeGetTimeCreated();
    }

    @Override
    public long getTimeEnded()
    {
        return nativeGetTimeEnded();
    }

    @Override
    public long getTimeEstablished()
    {
        return nativeGetTimeEstablished();
    }

    @Override
    public boolean hasMedia(String mediaTypeName)
    {
        return nativeHasMedia(mediaTypeName);
    }

    @Override
    public boolean isIncoming()
    {
        return nativeIsIncoming();
    }

    @Override
    public boolean isPotentialSpam()
    {
        return nativeIsPotentialSpam();
    }
}
