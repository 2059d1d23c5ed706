/*
 * Callbacks from the group chat service, keyed by conversation or contribution ID. They cover
 * messages and their states, IMDN receipts, participant and connectivity changes, timestamp
 * updates and composing notices. onNewGroupChat announces a chat, and onFirstNotify supplies its
 * initial participant list.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public interface GroupChatServiceListener {

    /**
     * Overloaded: this form lists all current composers, and the form below reports one composer
     * with a flag.
     */
    void onComposing( String from_conversation_id, SipUri[] notify_msg );
    /**
     * Reports message state as two integer codes rather than a Constants.ChatMessageState.
     */
    void onChatMessageState( String from_conversation_id, String message_id, int ref_id, int subref_id );
    void onChatImdnReceived( String from_conversation_id, String message_id, SipUri from, Constants.Disposition disposition );
    void onParticipantChange( String from_conversation_id, SipUri participant, Constants.ParticipantChangeType participantChange, Constants.ChatConnectivityState connectivityState);
    void onMessageTimestampUpdated(String contributionId, String messageId, long timestamp);
    void onConnectivityChange( String from_conversation_id, Constants.ChatConnectivityState state, int transition);

    /**
     * General group chat messages.
     */
    void onGroupMessage( String from_conversation_id, SipUri sender, SimpleMessage msg_info, long timestamp, String messageId, long types );
    /**
     * Delivers the same GroupChatParticipant records that GroupChatInfo.participants holds.
     */
    void onFirstNotify( String from_conversation_id, GroupChatParticipant[] list );

    void onNewGroupChat( String from_conversation_id, SipUri sender, SipUri[] participants, Constants.GroupChatOrigin origin);

    void onComposing(String contributionId, SipUri composer, boolean isComposing);

}
