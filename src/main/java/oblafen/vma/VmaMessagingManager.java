/*
 * The public messaging API: sending text and media, reading and deleting messages and
 * conversations, paged loads, read-report and signature settings, provisioning and sync state.
 * Listeners for sync events, message events and conversation lists are added and removed in
 * matching pairs. Conversation list results arrive with a ConversationListToken, so a receiver can
 * tell which kind of list query produced them.
 */
package oblafen.vma;

import com.meldevo.sdk.exceptions.SDKException;

import java.util.ArrayList;
import java.util.List;

import oblafen.messaging.model.MessageHistoryEntry;

/**
 * Interface that the ViaOblafen Android SDK exposes.
 */
public interface VmaMessagingManager {
    // Message Send
    void sendTextMessage(long threadId, String plainText);
    void sendMediaMessage(long threadId, ArrayList<VmaMedia> medias, String plainText);
    // Message Actions
    void setSendReadReport(boolean sendReadReport);
    void setRequestReadReceipt(boolean requestReadReceipt);

    // Messages
    String getStatusText(VmaMessageStatus status);
    /**
     * Only the unread queries declare SDKException, so callers must catch or propagate it.
     */
    int getUnreadMessagesCount() throws SDKException;
    List<VmaMessage> getUnreadMessages() throws SDKException;
    int getUnreadConversationsCount() throws SDKException;

    // Retrieval - synchronous
    VmaMessage getMessage(long rowId);
    List<VmaMessage> getMessagesByTimestamp(long threadId, long timeMilliSeconds, int pageSize);
    /**
     * Pages through one thread starting from either a time in milliseconds or a row ID offset.
     */
    List<VmaMessage> getMessagesByRowIdOffset(long threadId, long rowIdOffset, int pageSize);

    // Callbacks
    void addSyncListener(VmaSyncListener listener);
    void removeSyncListener(VmaSyncListener listener);

    // Provisioning
    boolean isProvisioned();
    void startProvisioningManually();

    // Messages
    void addMessageListener(VmaMessageListener listener);
    void removeMessageListener(VmaMessageListener listener);
    /**
     * Message chunks are chosen by a start position or by a send time in milliseconds, each with a
     * count.
     */
    void loadChunkOfMessages(long threadId, int startPosition, int count);
    void loadChunkOfMessagesByTimestamp(long threadId, long timeSentMillis, int count);

    // Conversations
    void addConversationQueryListener(ConversationsQueryListener listener);
    void removeConversationQueryListener(ConversationsQueryListener listener);
    void markConversationRead(long threadId);
    VmaConversation getConversation(long threadId);
    /**
     * Get or create a conversation for the given phone number
     */
    VmaConversation getOrCreateConversation(String recipient);
    /**
     * Overload for several recipients; the single-string form above is documented for one phone
     * number.
     */
    VmaConversation getOrCreateConversation(ArrayList<String> recipients);
    void loadMoreConversations(long startPosition);
    /**
     * The three overloads select history by start and count, by a FILTER_TYPE with a filter
     * string, or by recipient and thread ID.
     */
    void loadChunkOfMessageHistory(int start, int count, boolean ordered);
    void loadChunkOfMessageHistory(MessageHistoryEntry.FILTER_TYPE filterType, String filter);
    void loadChunkOfMessageHistory(long recipientId, int threadId, boolean start);

    // Messages
    boolean deleteMessage(long rowId);
    int deleteMessages(List<Long> rowIds);
    void deleteConversation(long threadId);
    void deleteConversations(List<Long> recipientRowIds);

    // Auto Signature
    void setAutoSignatureText(String signatureText);
    String getAutoSignatureText();
    /**
     * Controls whether an auto signature is applied to outgoing messages.
     */
    void setAutoSignatureEnabled(boolean enable);

    /**
     * @return True if SDK has completed First Sync
     */
    boolean isFirstSyncCompleted();
    boolean isInitialized();

    void handlePushFromVma();
}
