package oblafen.telephony;

/**
 * Interface for MMTel service listener
 */
public interface TelephonyServiceListener {

    /**
     * Call transfer result
     *
     * @param result        Result of the request with the specified transfer Id
     * @param transferId    Transfer ID,
     * @param msg           Result message
     */
    public void onCallTransferResult(CallTransferResult result, int transferId, String msg,String Uri);

    /**
     * Conference call transition completed
     *
     * @param transitionType Type of conference call transition
     */
    public void onConferenceCallTransition(ConferenceCallTransitionType transitionType);

    /**
     * The conference participant list has been updated
     *
     * @param contact    the contact information
     * @param participant the updated participant
     */
    public void onConferenceParticipantListUpdated(String contact, ConferenceParticipant participant);
}
