/*
 * Voicemail operations: MWI subscription and its status, optionally per SIP URI, sending status
 * messages, and registering VoicemailListener callbacks, with quit for shutdown.
 */
package com.meldevo.ndk.verizon;

import com.meldevo.ndk.sip.SipUri;

public interface VoicemailManager
{
    void subscribeToMwi();

    void subscribeToMwi(SipUri uri);

    boolean isSubscribedToMwi();

    boolean isSubscribedToMwi(SipUri uri);

    boolean sendVoicemailStatusMessage(SipUri uri, String message);

    void addListener(VoicemailListener listener);

    void removeListener(VoicemailListener listener);

    void quit();
}
