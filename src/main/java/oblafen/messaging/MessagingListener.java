/*
 * Receives add, update and delete notices. Message events carry both the conversation id and a
 * string message id; conversation events carry only the conversation id.
 */
package oblafen.messaging;

public interface MessagingListener {
    void onMessageAdded(long conversationId, String messageId);
    void onMessageUpdated(long conversationId, String messageId);
    void onMessageDeleted(long conversationId, String messageId);
    void onConversationAdded(long conversationId);
    void onConversationUpdated(long conversationId);
    void onConversationDeleted(long conversationId);
}
