/*
 * The static newSipUri hands the string unchanged to the impl Factory of the same name and returns
 * its result as the public SipUri type.
 */
package com.meldevo.ndk.sip;

/**
 * Public entry point that forwards to the impl package so callers never see the impl classes.
 */
public class Factory
{
    /**
     * Parses the string at once; check isValid on the result, since a failed parse still returns
     * an object.
     */
    public static SipUri newSipUri(String uri)
    {
        return com.meldevo.ndk.sip.impl.Factory.newSipUri(uri);
    }
}
