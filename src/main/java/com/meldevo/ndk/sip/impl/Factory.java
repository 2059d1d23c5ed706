/*
 * Creates the sip implementations: a MediaDialog or SipUri bound to a native peer value, or a
 * SipUri parsed from a string.
 */
package com.meldevo.ndk.sip.impl;

import com.meldevo.ndk.sip.MediaDialog;
import com.meldevo.ndk.sip.SipUri;

public class Factory
{
    public static MediaDialog getMediaDialog(long peer)
    {
        return new MediaDialogImpl(peer);
    }

    public static SipUri newSipUri(long peer)
    {
        return new SipUriImpl(peer);
    }

    public static SipUri newSipUri(String uri)
    {
        return new SipUriImpl(uri);
    }
}
