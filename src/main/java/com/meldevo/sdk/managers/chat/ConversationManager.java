/*
 * Gives public access to conversations and their messages. Each method here overrides one in
 * ConversationManagerAbstract and passes its arguments through unchanged. Other code in this SDK
 * looks it up in the internal manager registry under the CONVERSATION key. ChatManagerAbstract
 * uses it to turn a conversation id into a Conversation, and the badge helper reads its unread
 * count. Message reads are keyed by the conversation id and come in four forms: all messages, an
 * offset and limit page, a Query, or a count relative to a reference date.
 */
package com.meldevo.sdk.managers.chat;

import android.content.Context;

import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.Message;
import com.meldevo.oblafen.storage.messaging.model.query.Query;
import com.meldevo.sdk.exceptions.SDKException;

import java.util.List;

import oblafen.im.IsComposingListener;
import oblafen.messaging.MessageStoreCredentials;

/**
 * This class provides access to conversations and their messages.
 */
public class ConversationManager extends ConversationManagerAbstract {


    /**
     * Keeps no state of its own; the context goes straight to the base class.
     */
    public ConversationManager(Context context) {
        super(context);
    }

    @Override
    public void addListener(IsComposingListener listener) {
        super.addListener(listener);
    }

    @Override
    public void deleteConversation(final long idTabConversation) {
        super.deleteConversation(idTabConversation);
    }

    @Override
    public void deleteMessage(final String idMessage) {
        super.deleteMessage(idMessage);
    }

    @Override
    public Conversation getConversation(long conversationId) {
        // ChatManagerAbstract.getConversation calls this with the id returned by the chat
        // service's getOrCreateConversation.
        return super.getConversation(conversationId);
    }

    @Override
    public List<Conversation> getConversationList() {
        return super.getConversationList();
    }

    @Override
    public List<Conversation> getConversationList(Query.GroupType groupType, int offset, int limit) {
        // Paged form of getConversationList, taking a Query.GroupType with an offset and a limit,
        // all handed to the base class unchanged.
        return super.getConversationList(groupType, offset, limit);
    }

    @Override
    public Message getMessage(final String idMessage) {
        return super.getMessage(idMessage);
    }

    @Override
    public MessageStoreCredentials getMessageStoreCredentials() {
        return super.getMessageStoreCredentials();
    }

    @Override
    public List<Message> getMessages(long idTabConversation) {
        return super.getMessages(idTabConversation);
    }

    @Override
    public List<Message> getMessages(long idTabConversation, int offset, int limit) {
        return super.getMessages(idTabConversation, offset, limit);
    }

    @Override
    public List<Message> getMessages(long idTabConversation, Query queryMessages) {
        return super.getMessages(idTabConversation, queryMessages);
    }

    @Override
    public List<Message> getMessages(long idTabConversation, boolean newer, long referenceDate, int count) {
        // Takes a direction flag, a reference date and a count instead of an offset, all handed to
        // the base class unchanged.
        return super.getMessages(idTabConversation, newer, referenceDate, count);
    }

    @Override
    public int getUnreadCount() {
        // Read by NotificationBadgeCountHelper, which only runs off the main thread.
        return super.getUnreadCount();
    }

    @Override
    public boolean isLocallyComposing(Conversation conversation) {
        return super.isLocallyComposing(conversation);
    }

    @Override
    public boolean isReadNotificationEnabled() {
        return super.isReadNotificationEnabled();
    }

    @Override
    public boolean isTypingNotificationEnabled() {
        return super.isTypingNotificationEnabled();
    }

    @Override
    public void markConversationAsDisplayed(long idTabConversation) {
        super.markConversationAsDisplayed(idTabConversation);
    }

    @Override
    public void markMessageAsDisplayed(String messageId) {
        super.markMessageAsDisplayed(messageId);
    }

    @Override
    public void removeListener(IsComposingListener listener) {
        super.removeListener(listener);
    }

    @Override
    public boolean retrySending(long idTabConversation, String idMessage) {
        // Reports its outcome as a boolean rather than by throwing.
        return super.retrySending(idTabConversation, idMessage);
    }

    @Override
    public String sendMessage(long idTabConversation, String text) throws SDKException {
        // The only method in this class that declares SDKException, so callers must catch it or
        // propagate it.
        return super.sendMessage(idTabConversation, text);
    }

    @Override
    public void setEnableReadNotification(boolean enableReadNotification) {
        // This setter and the one below pair with isReadNotificationEnabled and
        // isTypingNotificationEnabled.
        super.setEnableReadNotification(enableReadNotification);
    }

    @Override
    public void setEnableTypingNotification(boolean enableTypingNotification) {
        super.setEnableTypingNotification(enableTypingNotification);
    }

    @Override
    public void setForcePagerLargeMode(boolean forcePagerLargeMode) {
        super.setForcePagerLargeMode(forcePagerLargeMode);
    }

    @Override
    public void setLocalIsComposing(Conversation conversation, boolean active) {
        // Takes a Conversation rather than an id, matching isLocallyComposing.
        super.setLocalIsComposing(conversation, active);
    }

}
