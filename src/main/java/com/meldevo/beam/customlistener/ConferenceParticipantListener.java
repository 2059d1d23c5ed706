package com.meldevo.beam.customlistener;

/**
 * Listener to handle removing a participant from a conference
 */
public interface ConferenceParticipantListener {

    /**
     * Remove a certain participant from conference
     *
     * @param participantConfId
     * @param phoneNumber
     */
    void onRemoveParticipant(String participantConfId, String phoneNumber, String displayName);

}
