/*
 * The stack calls one method per voicemail event; the MWI callback carries both the message
 * account and identity URIs plus the summary count and the waiting flag.
 */
package com.meldevo.ndk.verizon;

import com.meldevo.ndk.sip.SipUri;

/**
 * Receives the voicemail events of the stack: message waiting indications, voicemail messages and
 * status message timeouts.
 */
public interface VoicemailListener
{
    void onMwiNotify(SipUri messageAccount, SipUri identity, int messageSummaryCount, boolean hasMessageWaiting);

    void onVoicemailMessage(int numberOfMessages, String data);

    void onVoicemailStatusMessageTimeout(Constants.TimeoutType type);
}
