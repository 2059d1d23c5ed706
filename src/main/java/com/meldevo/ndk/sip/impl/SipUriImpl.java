/*
 * A native-backed SIP URI that caches each string part in a Java field after its first native
 * read. parse clears all four cached fields before passing the new text to native code, so the
 * getters never return parts of the previous URI. An instance is either bound to a given native
 * peer or created with nativeNew(0) and filled by parsing a string. As a Parcelable it is written
 * as the string from nativeGetDisplayUriString and rebuilt by parsing that string.
 */
package com.meldevo.ndk.sip.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.ndk.sip.SipUri;

class SipUriImpl implements SipUri
{
    private final static String TAG = "SipUriImpl: ";
    private long peer;
    /**
     * These are lazy caches where null means not yet read; a null native result is not cached, so
     * the next getter call asks native code again.
     */
    private String userName, displayName, displayUri, uri;

    static
    {
        nativeInit();
    }

    public SipUriImpl(long peer)
    {
        nativeNew(peer);
    }

    public static final Parcelable.Creator<SipUriImpl> CREATOR = new Parcelable.Creator<SipUriImpl>()
    {
        public SipUriImpl createFromParcel(Parcel source)
        {
            return new SipUriImpl(source);
        }

        public SipUriImpl[] newArray(int size)
        {
            return new SipUriImpl[size];
        }
    };

    public SipUriImpl(Parcel source)
    {
        // nativeNew runs before parse so that nativeParse is called on a native object that
        // already exists.
        nativeNew(0);
        parse(source.readString());
    }

    public SipUriImpl(String uri)
    {
        nativeNew(0);
        parse(uri);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable
    {
        nativeDelete();
        super.finalize();
    }

    @Override
    public String getDisplayName()
    {
        if (null == displayName)
        {
            displayName = nativeGetDisplayName();
        }
        return displayName;
    }

    // NOTE: displayName is a person name so if none go with rawname
    @Override
    public String getDisplayNameOrUserName()
    {
        String displayNameOrUserName = getDisplayName();

        // An empty display name counts as missing, so "" falls through to getUserName.
        if ((displayNameOrUserName == null) || (displayNameOrUserName.length() <= 0))
        {
            return getUserName();
        } else
        {
            return displayNameOrUserName;
        }
    }

    @Override
    public String getGetDisplayUri()
    {
        if (null == displayUri)
        {
            displayUri = nativeGetDisplayUri();
        }
        return displayUri;
    }

    @Override
    public String getUri()
    {
        if (null == uri)
        {
            uri = nativeGetUri();
        }
        return uri;
    }

    @Override
    public String getUserName()
    {
        if (null == userName)
        {
            userName = nativeGetUserName();
        }
        return userName;
    }

    @Override
    public boolean isValid()
    {
        return nativeIsValid();
    }

    @Override
    public boolean parse(String uri)
    {
        // Clearing first keeps the cached fields in step with the new text; the cache is cleared
        // even when nativeParse returns false.
        clearCache();
        return nativeParse(uri);
    }

    @Override
    public String toString()
    {
        return getGetDisplayUri();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // createFromParcel passes this string back through parse.
        dest.writeString(nativeGetDisplayUriString());
    }

    private void clearCache()
    {
        userName = displayName = displayUri = uri = null;
    }

    private native void nativeDelete();

    private native String nativeGetDisplayName();

    private native String nativeGetDisplayUri();

    private native String nativeGetDisplayUriString();

    private native String nativeGetUri();

    private native String nativeGetUserName();

    private static native boolean nativeInit();

    private native boolean nativeIsValid();

    private native void nativeNew(long peer);

    private native boolean nativeParse(String uri);
}
