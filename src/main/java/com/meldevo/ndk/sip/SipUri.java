package com.meldevo.ndk.sip;

import android.os.Parcelable;

/**
 * Parcelable so a uri can be passed between components; only its display form travels in the
 * parcel.
 */
public interface SipUri extends Parcelable
{
    boolean isValid();   // uri is valid

    boolean parse(String uri);   // parses the uri

    String getUserName();   // username of the uri

    String getDisplayName();   // displayName of the uri

    /**
     * Falls back to the user name when the display name is null or empty.
     */
    String getDisplayNameOrUserName();   // displayName if available otherwise userName

    String getGetDisplayUri();   // uri in its display form

    String getUri();   // the uri as a String
}
