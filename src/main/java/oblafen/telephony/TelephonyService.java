package oblafen.telephony;

import android.content.Intent;
import android.telecom.Call;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;

/**
 * Telephony service interface
 */
public interface TelephonyService extends OblafenClientListener {
    /**
     * Name under which this service is identified; getName implementations are expected to match
     * it.
     */
    public static final String SERVICE_NAME = "telephony";

    // Extended setup options.
    // The following properties map to the value that will be pasted to the corresponding header field.

    /**
     * Set the content of Subject header field
     */
    public static final String PROPERTY_SUBJECT = "Subject";
    /**
     * Set the content of Identity header field
     */
    public static final String PROPERTY_IDENTITY = "Identity";
    /**
     * Set the content of P-com.Transcoding-For-3pcc header field
     */
    public static final String PROPERTY_PCOM_TRANSCODING = "P-com.Transcoding-For-3pcc";
    /**
     * Set the content of DialCommand header field
     */
    public static final String PROPERTY_DIAL_COMMAND = "DialCommand";

    /**
     * A required codec is missing.
     */
    public static final int MAKE_CALL_STATUS_MISSING_CODEC = 2;

    /**
     * The session invitation fails.
     */
    public static final int MAKE_CALL_STATUS_FAIL = 1;

    /**
     * The session invitation succeeds.
     */
    public static final int MAKE_CALL_STATUS_SUCCESS = 0;

    /**
     * Maximum number of local lines available
     */
    public static final int MAX_NUMBER_OF_LOCAL_LINES_AVAILABLE = 2;

    /**
     * Maximum number of SCA lines available
     */
    public static final int MAX_NUMBER_OF_SCA_LINES_AVAILABLE = 3;

    /**
     * There is no media
     */
    public static final int ANSWER_MEDIA_NONE =  0;

    /**
     * There is bidirectional media (sendrecv)
     */
    public static final int ANSWER_MEDIA_NORMAL = 1;

    /**
     * There is media in receive-only
     */
    public static final int ANSWER_MEDIA_RECEIVE_ONLY = 2;

    /**
     * There is media in send-only
     */
    public static final int ANSWER_MEDIA_SEND_ONLY = 3;

    /**
     * This method is called when the service starts
     *
     * @param oblafenClient
     */
    @Override
    public void onInit(OblafenClient oblafenClient);

    /**
     * Called when the client signs in.
     */
    @Override
    public void onSignIn();

    /**
     * Called when the client signs out.
     */
    @Override
    public void onSignOut();

    /**
     * Called when the client has been provisioned.
     */
    @Override
    public void onProvisioned();

    /**
     * OblafenClient state change notification
     *
     * @param newState new Oblafen client state
     */
    @Override
    public void onClientStateChanged(ClientState newState);

    /**
     * Get name of the service
     *
     * @return Service name
     */
    @Override
    public String getName();

    /**
     * Make a call to given uri.
     *
     * @param destinationUri Destination URI to make a call to
     * @return A call session object on success and null of failure
     */
    public MMtelSession makeCall(String destinationUri, String localSipUri, String subject, String dialingCommand);

    /**
     * Pull call to given URI.
     *
     * @param uri Destination URI to pull call to
     * @return call session object on success and null of failure
     */
    public MMtelSession pullCall(String uri);

    /**
     * Check whether a call can be made to the given destination
     *
     * @param destinationUri Destination URI to make a call to
     * @return CanMakeCallResult object indicating the capability
     */
    public CanMakeCallResult canMakeCall(String destinationUri);

    /**
     * Make a call to given destination URI using video media
     *
     * @param uri Destination URI to make a call to
     * @param localSipUri Local user's SIP URI, sent as the Identity header
     * @param subject Subject header, left out when empty
     * @return A call session object on success and null of failure
     */
    public MMtelSession makeVideoCall(String uri, String localSipUri, String subject);

    /**
     * Create a conference by inviting the participants (URIs) to
     * a media session having the specified mediaType.
     *
     * @param participants Array of participants to invite to conference call
     * @param mediaType The desired media type
     * @return A call session object on success and null of failure
     */
    public MMtelSession createConfCall(String[] participants, CallMediaType mediaType);

    /**
     * Remove a participant from a conference call.
     *
     * @param callId Call ID of the conference call
     * @param participant URI of the participant to remove
     * @return true on success, false otherwise
     */
    public boolean dropConfParticipant(String callId, String participant);

    /**
     * Offer video upgrade for a call.
     *
     * @param callId Call ID of the call
     * @param videoMediaType The desired video media type
     * @return true on success, false otherwise
     */
    public boolean offerVideo(String callId, CallMediaType videoMediaType);

    /**
     * Cancel current outgoing video offer.
     *
     * @param telephonyJobId call id of the outgoing call
     * @return true if cancel offer call is successful, false otherwise
     */
    public boolean cancelOutgoingOffer(String telephonyJobId);

    /**
     * Make a consultant call to given destination URI
     *
     * @param uri Destination URI to make a call to
     * @return A call session object on success and null of failure
     */
    public MMtelSession makeConsultantCall(String uri, String localSipUri, String sessionIdRecipient);

    /**
     * Reject a call with given cause
     *
     * @param cause Reason for rejecting incoming call
     */
    public void rejectCall(int cause);

    /**
     * Reject a call
     */
    public void rejectCall();

    /**
     * Take the media intent associated to an incoming call
     * @param mediaIntent
     */
    public void takeMediaCall(Intent mediaIntent);

    /**
     * Get state of the call service
     *
     * @return Call service state
     */
    public int getState();

    /**
     * Get call state
     *
     * @return TelephonyState object
     */
    public TelephonyState getCallState();

    /**
     * Get count of local calls
     *
     * @return Count of local calls
     */
    public int getLocalCallCount();

    /**
     * Get video media type of the session
     *
     * @param callId ID of the session
     * @return The media type used by the session, or null if that could not be determined
     */
    public CallMediaType getVideoMediaType(String callId);

    /**
     * Get audio media type of the session
     *
     * @param callId ID of the session
     * @return The media type used by the session, or null if that could not be determined
     */
    public CallMediaType getAudioMediaType(String callId);

    /**
     * Answer an incoming session with the specified media type.
     *
     * @param terminateExisting whether an existing call is terminated
     * @param videoDirection the media type of the answer
     */
    public void answerCall(boolean terminateExisting, CallMediaType videoDirection);

    /**
     * Answer an incoming session.
     *
     * @param terminateExisting whether an existing call is terminated
     * @param answerVideoOff    whether the call is answered without video
     */
    public void answerCall(boolean terminateExisting, boolean answerVideoOff);

    /**
     * Answer an incoming session as a regular call.
     */
    public void answerAsRegularCall();

    /**
     * Accept incoming video offer for a call
     *
     * @param telephonyJobId
     * @param videoMediaType
     */
    public boolean acceptVideoOffer(String telephonyJobId, CallMediaType videoMediaType);

    /**
     * Reject video offer received for a call
     *
     * @param telephonyJobId
     */
    public boolean rejectVideoOffer(String telephonyJobId);

    /**
     * Remove video from a call.
     *
     * @param telephonyJobId call id
     * @return true on success, false otherwise
     */
    public boolean removeVideo(String telephonyJobId);

    /**
     * Send typed real-time text in a call.
     */
    boolean sendRttTyped(String telephonyJobId, String text);

    /**
     * Check that a voice to video upgrade is possible for a call.
     *
     * @param telephonyJobId call id for upgrade
     * @return true if upgrade is possible for that call
     */
    public boolean isVoiceToVideoUpgradePossible(String telephonyJobId);

    /**
     * Return the telephony call session by its telephony job ID.
     *
     * @param telephonyJobId telephony job ID
     * @return telephony session
     */
    public MMtelSession getSessionWithId(String telephonyJobId);

    /**
     * Return the RINGING call, if any.
     */
    public MMtelSession getRingingCall();

    /**
     * Return the FOREGROUND call, if any.
     */
    public MMtelSession getForegroundCall();

    /**
     * Return the BACKGROUND call, if any.
     */
    public MMtelSession getBackgroundCall();

    /**
     * Return if there is a call ringing
     */
    public boolean hasCallRinging();

    /**
     * Return if there is CS call
     */
    public boolean isCSCallActive();

    /**
     * Return if there is call active
     */
    public boolean hasCallActive();

    /**
     * Return if there is a RINGING call
     */
    public boolean hasRingingCall();

    /**
     * Return is there is FOREGROUND call
     */
    public boolean hasForegroundCall();

    /**
     * Return if there is background calls
     */
    public boolean hasBackgroundCall();

    /**
     * Return all active call jobIDs
     */
    public String[] getAllIds();

    /**
     * Return if the call is in hold state by its telephonyJobId
     * @param callId ID of the call
     * @return return true if this call is in hold state
     */
    public boolean isCallOnHold(String callId);

    /**
     * Return if the remote call is in hold state by its telephonyJobId
     * @param callId ID of the call
     * @return return true if this call is in hold state
     */
    public boolean isRemoteCallOnHold(String callId);

    /**
     * Return if the call is a conference call
     * @param callId ID of the call
     * @return return true if this call is a conference call
     */
    public boolean isConferenceCall(String callId);

    /**
     * Return the current conference participants list
     * @param callId ID of the call
     * @return ConferenceParticipant array
     */
    public ConferenceParticipant[] getParticipants(String callId);

    /**
     * Get the maximum number of conference participants
     * for the conference, by callId
     *
     * @param callId
     * @return The maximum number of conference participants
     */
    public int getConferenceMaxNbrOfParticipants(String callId);

    /**
     * Holds call
     *
     * @param callId call id
     * @return true if call was possible to hold, false otherwise
     */
    public boolean holdCallWithId(String callId);

    /**
     * Hang up or reject ongoing call with the specified callId.
     *
     * @param callId call session ID
     */
    public void hangUpCallWithId(String callId);

    /**
     * Method is called for unholding the call with the given callId.
     *
     * @param callId call session ID
     * @return true if un-holding execution succeeded, false otherwise
     */
    boolean unholdCallWithId(String callId);

    /**
     * Send hold re-INVITE in all existing streams.
     *
     * @param callId call session ID
     * @return true if succeeded
     */
    boolean holdVideoWithId(String callId);

    /**
     * Send un-hold re-INVITE in all existing streams.
     *
     * @param callId call session ID
     * @return true if succeeded
     */
    boolean unholdVideoWithId(String callId);

    /**
     * Return if the video is paused
     *
     * @param callId call session id
     * @return true if video is on hold, false otherwise.
     */
    public boolean isVideoOnHold(String callId, boolean isRemote);

    /**
     * Returns if one leg in call handover process
     *
     * @return true if one leg in call handover process, false otherwise;
     */
    public boolean isInCallHandover();

    /**
     * Get the URI involved in the call handover process.
     *
     * @return URI in handover
     */
    String getUriInHandover();

    /**
     * Adds a new telephony listener.
     *
     * @param listener Telephony listener object
     */
    public void addTelephonyStateListener(TelephonyStateListener listener);

    /**
     * Removes a telephony listener.
     *
     * @param listener Telephony listener object
     */
    public void removeTelephonyStateListener(TelephonyStateListener listener);

    /**
     * Global listener for the telephony service
     *
     * @param listener Telephony listener object
     */
    public void addTelephonyServiceListener(TelephonyServiceListener listener);

    /**
     * Removes global listener for the telephony service
     *
     * @param listener Telephony listener object
     */
    public void removeTelephonyServiceListener(TelephonyServiceListener listener);


    /**
     * A call have to added to the Telephony service
     *
     * @param call The call object
     */
    public void addOneXCall(Call call);

    /**
     * A call have to removed to the Telephony service
     *
     * @param call The call object
     */
    public void removeOneXCall(Call call);

    /**
     * Check whether the call can be unheld.
     *
     * @param telephonyJobId id of the call
     * @return true if the call can be unheld, false otherwise
     */
    public boolean canUnholdCall(String telephonyJobId);

    /**
     * Merges two calls.
     *
     * @param callId1 Call Id of call to be merged
     * @param callId2 Call Id of call to be merged
     * @return The resulting call session
     */
    public MMtelSession mergeCall(String callId1, String callId2);

    /**
     * Will return true if merge of session is possible, and false otherwise
     *
     * @param callId1 Call Id of call to be merged
     * @param callId2 Call Id of call to be merged
     */
    public boolean canMergeCall(String callId1, String callId2);

    /**
     * Return the dialog information
     *
     * @return the dialog information of the dialog event
     */
    public DialogInfo[] getDialogInfos();

    /**
     * Indicates if the client is idle: no call nor dialog
     *
     * @return true if the client is idle, false otherwise
     */
    public boolean isIdle();

    /*
     *  Release the object and its reference on Oblafen client
     */
    @Override
    public void release();

    /**
     * @brief Configure the privacy type
     *
     * @param privacy Privacy type to be configured
     */
    public void setCallPrivacy(PrivacyType privacy);

    /**
     * @brief Return the current privacy type
     *
     * @return The currently configured privacy type
     */
    public PrivacyType getCallPrivacy();

    /**
     * Check whether the client is in 1X mode.
     */
    public boolean is1XMode();

    /**
     * Give ownership of the given codec to the stack.
     *
     * @return true on success, false otherwise
     */
    public boolean giveCodecOwnershipToStack(CodecType codecType, String sessionId);

    /**
     * Add to the list of listeners interested to be notified of the current
     * dialog event
     *
     * @param listener
     */
    public void addDialogInfoListener(DialogInfoListener listener);

    /**
     * Remove the dialog listener
     *
     * @param listener
     */
    public void removeDialogInfoListener(DialogInfoListener listener);

    /**
     * Add call session listener to all the calls.
     *
     * @param listener
     */
    public void addCallSessionListener(CallSessionListener listener);

    /**
     * Remove call session listener.
     *
     * @param listener
     */
    public void removeCallSessionListener(CallSessionListener listener);


    /**
     * Add call handover listener to all the calls.
     *
     * @param listener
     */
    public void addCallHandoverListener(CallHandoverListener listener);

    /**
     * Remove call handover session listener.
     *
     * @param listener
     */
    public void removeCallHandoverListener(CallHandoverListener listener);

    /**
     * Add call session listener to all the video calls.
     *
     * @param listener
     */
    public void addVideoCallSessionListener(VideoCallSessionListener listener);

    /**
     * Remove call session listener.
     *
     * @param listener
     */
    public void removeVideoCallSessionListener(VideoCallSessionListener listener);

    /**
     * Returns the source currently used for the given codec type.
     */
    CodecSource getCodecSource(CodecType codecType);

    /**
     * Tells whether the handover in progress involves video.
     */
    boolean isVideoHandover();

    /**
     * @brief Start sending DTMF.
     *
     * @param key The DTMF digit to start sending
     */
    public void startDTMF(String sessionID, DTMFKey key) throws OblafenException;

    /**
     * @brief Stop DTMF sending.
     */
    public void endDTMF(String sessionID) throws OblafenException;

    /**
     * @brief Check if a real-time text session can be started
     *
     * @param destinationUri The destination URI
     *
     * @return true on success, false otherwise.
     */
    public boolean hasRtt(String destinationUri);

    /**
     * @brief Forward a call.
     *
     * @param callId      Call ID of the call to forward.
     * @param forwardTo   Target uri to forward the call to.
     * @param isAttendant True if attendant call transfer.
     *
     * @return true on success, false otherwise
     */
    boolean forwardCall(String callId, String forwardTo,
                        boolean isAttendant);
}
