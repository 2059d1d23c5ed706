/*
 * Callbacks from capability discovery that report poll progress, capability changes and publish
 * success.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

import java.util.Vector;

public interface UceServiceListener
{
    public void onPollProgress(int state, int remaining);

    public void onCapsChanged(SipUri remote, long newCaps, long prevCaps, String[] otherCaps);

    public void onCapsReceived(SipUri remote, boolean result);

    /**
     * The only callback that returns data: it supplies extra contact URIs to the service.
     */
    public Vector<String> onGetAdditionalContactsUris();

    public void onMyCapsChanged(long capabilities, String[] otherCaps);

    public void onPublishSuccessful();
}
