package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

/**
 * Callbacks for one-to-one chat; large-mode transfers report start, progress, then either complete
 * or failed for the same contribution ID.
 */
public interface ChatServiceListener
{
    /**
     * delta_ms and message_flags are passed through as delivered.
     */
    void onMessage(SipUri sender, String messageId, SimpleMessage msg, long delta_ms, int message_flags, boolean autoAccepted);
    /** Notify listeners that a Pager-mode message has been accepted by the server, with the status code.
     * @param sender The remote URI.
     * @param contributionId The contribution ID of message.
     * @param errorCode The SIP error code. 200 indicates success. Less than 0 indicates an error unrelated to SIP.
     */
    void onPagerModeResponse(SipUri sender, String contributionId, int errorCode);

    /** Notify listener that a large-message transaction has started.
     * @param remoteUri The remote User URI
     * @param targetList The list of all receiver URIs
     * @param contributionId The new Message ID
     * @param MimeType Type of data
     * @param displayName Name of large-content file
     * @param dateTime Date and time message was received
     * @param isGroupChat true only if group chat message
     */
    void onLargeModeStart(
            SipUri remoteUri
            , SipUri[] targetList
            , String contributionId
            ,String MimeType
            ,String displayName
            ,String dateTime, boolean isGroupChat
    );

    /** Report the progess of a large-message transfer
     * @param remoteUri The remote User URI
     * @param targetList The list of all receiver URIs
     * @param contributionId The new Message ID
     * @param mimeType Type of data
     * @param displayName Name of large-content file
     * @param dateTime Date and time message was received
     * @param progressBytes The number of bytes transmitted so far.
     * @param totalBytes The total bytes to be transmitted
     * @param isGroupChat true only if group chat message
     */
    void onLargeModeProgress(
            SipUri remoteUri
            , SipUri[] targetList
            , String contributionId
            , String mimeType
            , String displayName
            , String dateTime
            , long progressBytes
            , long totalBytes, boolean isGroupChat
    );

    /** Notify listeners that a large-message transaction has aborted.
     * @param remoteUri The remote User URI
     * @param targetList The list of all receiver URIs
     * @param contributionId The Message ID
     * @param dateTime Date and time message was received
     * @param fileName Name of large-content file
     * @param errorText What kind of error
     * @param errorCode SIP Error code
     * @param subCode Application error code
     * @see com.meldevo.ndk.rcs.ChatService#abortLargeMode(String). Should call this method to abort!
     */
    void onLargeModeFailed(
            SipUri remoteUri
            , SipUri[] targetList
            , String contributionId
            , String dateTime
            , String fileName
            , String errorText
            , int errorCode
            , int subCode
            , boolean isGroupChat
    );

    /** Notify listeners that a message has been stored
     * @param remoteUri The remote User URI
     * @param messageId The message ID
     * @param contributionId ID shared by all messages in this contribution
     */
    void onMessageStored(
            SipUri remoteUri
            , String messageId
            , String contributionId
    );
    /** Notify the client interface that the remote side reported a TCS mode message has been delivered.
     */
    void onDispositionNotification(
            SipUri from
            , String contributionID
            , long timestamp
            , long status
    );

    void onSessionEstablished(SipUri sender, String subsetId);

    void onSessionEnded(SipUri sender, String subsetId);

    void onSessionTimedOut(SipUri sender, String subsetId);

    /**
     * Final event of a successful large-mode transfer; filepath names where the received content
     * was stored.
     */
    void onLargeModeComplete(
            SipUri sender,
            SipUri[] targetList,
            String subsetId,
            String contributionID, // Message ID
            String messageId,   // IMDN message ID
            String filepath,    // path of large content
            String mimeType,    // type of large content
            boolean isGroupChat
    );

    void onIsComposing(SipUri sender, boolean isComposing);

}
