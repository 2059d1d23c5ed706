package oblafen.telephony;

/**
 * Interface for classes that require use callback from the telephony service
 */
public interface TelephonyServiceCallback {
    /**
     * New incoming call notification
     *
     * @param    telephonyJobId    Call job ID of the ringing call
     * @param    uri               the URI of the call participant
     */
    public void onCallIncoming(String telephonyJobId,String uri);

    /**
     * Call failed notification
     *
     * @param    telephonyJobId Call job ID
     * @param    uri     The URI of the call participant
     * @param    mediaType number of the media type
    */
    public void onCallFailed(String telephonyJobId,String uri, int mediaType);

    /**
     * Call failed notification, detailed failure information
     *
     * @param    telephonyJobId Call job ID
     * @param    uri     The URI of the call participant
     * @param    reason  Number in SIP code format
     * @param    message reason text description
     */
    public void onCallFailedWithReason(String telephonyJobId,String uri, int reason, String message);

    /**
     * Call has been established
     *
     * @param    telephonyJobId    Call job ID of the established call
     * @param    uri               the URI of the call participant
     * @param    mediaType         number of the media type
     * @param    direction         the direction of the call
     */
    public void onCallEstablished(String telephonyJobId,String uri, int mediaType, int direction);

    /**
     * A call ended event
     *
     * @param    telephonyJobId    Call job ID of the ended call
     * @param    uri               the URI of the call participant
     * @param    reason            Number in SIP code reason format
     * @param    local             True in case of cancellation by local user, False in case of termination of remote party
     * @param    duration          Duration of the call in seconds
     * @param    reasonDescription reason text description
     */
    public void onCallEnded(String telephonyJobId, String uri,int reason, boolean local, int duration, String reasonDescription);

    /**
     * Call is locally on hold
     *
     * @param    telephonyJobId  Call job ID
     * @param    uri     The URI of the call participant
     */
    public void onCallLocallyOnHold(String telephonyJobId,String uri);

    /**
     * Call is locally off hold
     *
     * @param    telephonyJobId  Call job ID
     * @param    uri     The URI of the call participant
     */
    public void onCallLocallyOffHold(String telephonyJobId,String uri);

    /**
     * Call is remotely on hold
     *
     * @param    telephonyJobId  Call job ID
     * @param    uri     The URI of the call participant
     */
    public void onCallRemoteOnHold(String telephonyJobId,String uri);

    /**
     * Call is remotely off hold
     *
     * @param    telephonyJobId  Call job ID
     * @param    uri     The URI of the call participant
     */
    public void onCallRemoteOffHold(String telephonyJobId,String uri);

    /**
     * The call has been missed.
     *
     * @param    telephonyJobId    Call job ID of the established call
     * @param    uri               the URI of the call participant
     */
    public void onCallMissed(String telephonyJobId,String uri);

    /**
     * Video has been offered
     *
     * @param    telephonyJobId    Call job ID of the established call
     * @param    uri               the URI of the call participant
     * @param    mediaType         Type of the media
     */
    public void onCallVideoOffered(String telephonyJobId,String uri, int mediaType);

    /**
     * Video has been removed
     *
     * @param    telephonyJobId    Call job ID of the established call
     * @param    uri               the URI of the call participant
     * @param    mediaType         Type of the media
     */
    public void onCallVideoRemoved(String telephonyJobId,String uri, int mediaType);

    /**
     * This callback is triggered on a media timeout.
     *
     * @param jobId Sequence number of the job used to modified the session.
     * @param mediaType Media type
     * @param message Time out message
     */
    public void onMediaTimeout(String jobId, String mediaType, String message);

}
