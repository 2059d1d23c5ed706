package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

import java.util.Vector;

/**
 * Callbacks for capability discovery and publication.
 */
public interface UceServiceListener
{
    public void onPollProgress(int pending, int current);

    public void onCapsChanged(SipUri target, long newCaps, long result, String[] sicknessCodes);

    public void onCapsReceived(SipUri adrb, boolean result);

    /**
     * Lets the listener add contact URIs beyond the address book to discovery.
     */
    public Vector<String> onGetAdditionalContactsUris();

    public void onMyCapsChanged(long capabilities, String[] otherCaps);

    public void onPublishSuccessful();
}
