package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

/**
 * Operations on one-to-one chat, including the local block list, IsComposing notices and delivery
 * dispositions.
 */
public interface ChatService
{
    /** Blacklist a SIP URI.
     * @param id uri to be added.
     * @return true if id was added.
     */
    boolean addToBlockList(SipUri id);

    /** Add a listener to the chat service.
     * @param listener An the listener.
     * @see #removeListener(ChatServiceListener)
     */

    void addListener(ChatServiceListener listener);

    /** Cancel a large message.
     * @param contributionId Contribution Id assigned to message.
     * @return true if the message can be cancelled.
     * @see com.meldevo.ndk.rcs.ChatServiceListener#onLargeModeFailed(SipUri, SipUri[], String, String, String, String, int, int, boolean)
     */

    boolean abortLargeMode(String contributionId);

    /**
     * @return the list of blocked sip uris in the local blacklist
     */

    SipUri[] getBlockedList();

    /** Check whether a SIP URI is blacklisted.
     * @param id of the sender.
     * @return true if it is blacklisted
     */
    boolean isBlocked(SipUri id);

    /** Remove a SIP URI from the blacklist.
     * @param uri of the sender
     * @return true, if successfully removed
     */
    boolean removeFromBlockList(SipUri uri);
    /** Remove a listener from the service.
     * @param listener The listener.
     * @see #addListener(ChatServiceListener) to add the listener back to the service
     */
    void removeListener(ChatServiceListener listener);

    /**
     * Send a message
     *
     * @param msg content of the message
     * @return success of this operation. SendChatMessageResult.CHAT_MESSAGE_OK if the message has been successfully sent.
     */
    Constants.SendChatMessageResult sendMessage(
            ChatMessageInfo msg
    );

    /** Cancel a queued Pager-mode message awaiting delivery
     * @param to The remote URI;
     * @param contributionId The contribution ID of the message to
     * @see ChatServiceListener#onPagerModeResponse(SipUri, String, int)
     */
    void cancelQueuedMessage(SipUri to, String contributionId);

    /** Generate a message ID.
     * @return the new ID
     */
    String generateMessageId();

    /**
     * @return the list of sip uris with chats
     */
    SipUri[] getChatsList();

    /** Quit the chat service.
     *
     */
    void quit();

    /** Send a IsComposing notification.
     * @param remote The remote URI.
     * @param composing true if the user is composing.
     * @see #setLocalIsComposing(SipUri, boolean)
     */
    void setLocalIsComposing(SipUri remote, boolean composing);

    /** Send a message delivery notification after a given message has been processed
     */
    int setReceivedMessageDisposition(SipUri to, String contributionId, Constants.Disposition disposition);

    /** Notify the service that a chat view has been opened.
     * @param remote he remote URI
     */

    void chatOpened(SipUri remote);

    /** Notify the service that a chat view has ended.
     * @param remote The remote URI
     */

    void endChat(SipUri remote);
}
