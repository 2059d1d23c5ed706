package com.meldevo.sdk.managers.chat;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.Message;
import com.meldevo.oblafen.storage.messaging.model.Participant;
import com.meldevo.oblafen.storage.messaging.model.loaders.MessagingHelper;
import com.meldevo.oblafen.storage.messaging.model.query.Query;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.CalledFromWrongThreadException;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.sdk.managers.notification.NotificationManagerImpl;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.util.Collections;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessageStoreCredentials;
import oblafen.settings.PreferencesController;

/**
 * Package-private base holding the chat logic; every query and send goes through the shared
 * OblafenController instance, and the context given here is the only state kept, so a null context
 * turns most lookups into null, empty or zero results.
 */
class ConversationManagerAbstract {

    private static final String TAG = "ConversationManager";

    private final Context context;

    ConversationManagerAbstract(Context context) {
        this.context = context;
    }

    /**
     * Guard for methods that hit the message store or send over the network; calling them from the
     * main looper throws instead of blocking the UI thread.
     */
    private void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new CalledFromWrongThreadException("Only a background thread can use these methods.");
        }
    }

    /**
     * Managers are looked up on every call rather than cached, so a client switch in the
     * controller is picked up by the next call.
     */
    private ClientManager getClientManager() {
        return ((ClientManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CLIENT));
    }

    private FileTransferManager getFileTransferManager() {
        return ((FileTransferManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.FILE_TRANSFER));
    }

    /**
     * Adds an {@link IsComposingListener} to receive events related to
     * local and remote composing state.
     *
     * @param isComposingListener An {@link IsComposingListener}.
     */
    void addListener(IsComposingListener isComposingListener) {
        Log.add(TAG, ": addListener: isComposingListener=" + isComposingListener);

        OblafenController.getInstance().getListenerManager().addListener(isComposingListener);
    }

    /**
     * Force delete a conversation even if it is a group conversation (CLOSE THE GROUP CONVERSATION)
     *
     * @param conversationId The {@link Conversation} id to delete
     */
    void deleteConversation(long conversationId) {
        Log.add(TAG, ": deleteConversation: conversationId=" + conversationId);
        checkThread();
        // Ids of zero or below are ignored without a store call, so the method quietly does
        // nothing for them.
        if (context != null && conversationId > 0) {
            Conversation conversation = MessagingHelper.Conversation.get(context, conversationId, null);
            // A group conversation is left before its rows are removed; deleting first would drop
            // the record while the group session stays open.
            if (conversation != null && conversation.isGroupChat()) {
                OblafenController.getInstance().getGroupChatService().leaveGroupChat(conversationId);
            }
            OblafenController.getInstance().getMessageStoreService().deleteConversation(conversationId);
        }
    }

    /**
     * Deletes a message.
     *
     * @param messageId The {@link Message#messageId} to delete.
     */
    void deleteMessage(String messageId) {
        Log.add(TAG, ": deleteMessage: context=" + context
                + ", messageId=" + messageId);
        checkThread();
        // The message is loaded first so an unknown or empty id never reaches the store delete;
        // getMessage also repeats the thread check.
        Message message = getMessage(messageId);
        Log.add(TAG, ": deleteMessage: message=", message);
        if (message != null) {
            OblafenController.getInstance().getMessageStoreService().deleteMessage(message.messageId);
        }
    }

    /**
     * Gets a Conversation thanks to its id.
     *
     * @param conversationId The {@link Conversation} id.
     * @return The {@link Conversation} for a given id or null if the
     * {@link Conversation} id doesn't refer to an existing {@link Conversation}.
     */
    Conversation getConversation(long conversationId) {
        checkThread();
        return (context != null && conversationId > 0)
                ? (MessagingHelper.Conversation.get(context, conversationId, null)) : null;
    }

    /**
     * Gets a list of not empty conversations
     *
     * @return A list of {@link Conversation}.
     */
    List<Conversation> getConversationList() {
        checkThread();

        // Both queries must use the same local identity so the preview message is looked up
        // against the same conversations as the outer list.
        String myselfUri = getClientManager().getMyselfUri();

        return MessagingHelper.Conversation.get(context, new Query.Builder()
                        .myselfUri(myselfUri)
                        .includeEmptyConversations(false)
                        .includeConversationStatusMessage(false)
                        .order(Query.Order.DATE_MODIFICATION_DESC)
                        .build(),
                new Query.Builder()
                        .myselfUri(myselfUri)
                        .limit(1, 1)
                        .includeConversationStatusMessage(false)
                        .order(Query.Order.DATE_CREATION_DESC)
                        .build());
    }

    List<Conversation> getConversationList(Query.GroupType groupType, @IntRange(from = 1) int currentPageIndex, int itemsPerPage) {
        checkThread();

        String myselfUri = getClientManager().getMyselfUri();

        // Same preview query as the unpaged list; only the outer query is paged and filtered by
        // group type.
        return MessagingHelper.Conversation.get(context, new Query.Builder()
                        .myselfUri(myselfUri)
                        .limit(currentPageIndex, itemsPerPage)
                        .groupType(groupType)
                        .includeEmptyConversations(false)
                        .includeConversationStatusMessage(false)
                        .order(Query.Order.DATE_MODIFICATION_DESC)
                        .build(),
                new Query.Builder().myselfUri(myselfUri)
                        .limit(1, 1)
                        .includeConversationStatusMessage(false)
                        .order(Query.Order.DATE_CREATION_DESC)
                        .build());
    }

    /**
     * Gets a Message thanks to its id.
     *
     * @param messageId The {@link Message#messageId} to retrieve.
     * @return The {@link Message} or null if the {@link Message#messageId} doesn't refer
     * to an existing {@link Message}.
     */
    Message getMessage(String messageId) {
        checkThread();
        return (context != null && !TextUtils.isEmpty(messageId))
                ? (MessagingHelper.Message.get(context, messageId)) : null;
    }

    /**
     * Get the MessageStore account for current user
     *
     * @return credentials for Message Store .
     */
    MessageStoreCredentials getMessageStoreCredentials() {
        Log.add(TAG, ": getMessageStoreCredentials");

        MessageStoreCredentials credentials = new MessageStoreCredentials();
        OblafenClient client = OblafenController.getInstance().getCurrentOblafenClient();
        if (client != null) {
            // Each field is read from the OMA ACS configuration by key; with no current client, an
            // empty credentials object is returned rather than null.
            credentials.url = client.getOmaAcsConfig("APPLICATION/MESSAGING/MessageStore/MsgStoreUrl", null);
            credentials.auth = client.getOmaAcsConfig("APPLICATION/MESSAGING/MessageStore/MsgStoreAuth", null);
            credentials.username = client.getOmaAcsConfig("APPLICATION/MESSAGING/MessageStore/MsgStoreUserName", null);
            credentials.password = client.getOmaAcsConfig("APPLICATION/MESSAGING/MessageStore/MsgStoreUserPwd", null);
        }

        return credentials;
    }

    List<Message> getMessages(long conversationId) {
        Log.add(TAG, ": getMessages: context=" + context
                + ", conversationId=" + conversationId);
        checkThread();

        // Unlike the timestamp variant, this identifies the local user with the current client id
        // rather than the normalised phone number.
        String username = getClientManager().getCurrentOblafenClientId();
        Query query = new Query.Builder()
                .myselfUri(username)
                .includeConversationStatusMessage(true)
                .order(Query.Order.DATE_CREATION_DESC)
                .build();

        return MessagingHelper.Message.get(context, conversationId, query);
    }

    /**
     * Gets a list of all the valid {@link Message}s in a specific {@link Conversation}
     * contained by a defined range and order by descending date.
     *
     * @param conversationId   The {@link Conversation} id.
     * @param currentPageIndex The current page index.
     * @param itemsPerPage     The number of results per page.
     * @return A List of {@link Message}s.
     */
    List<Message> getMessages(long conversationId,
                              @IntRange(from = 1) int currentPageIndex,
                              int itemsPerPage) {
        Log.add(TAG, ": getMessages: context=" + context
                + ", conversationId=" + conversationId
                + ", startIndex=" + currentPageIndex
                + ", limit=" + itemsPerPage);
        checkThread();

        String msisdn = getClientManager().getCurrentOblafenClientId();
        Query query = new Query.Builder()
                .limit(currentPageIndex, itemsPerPage)
                .myselfUri(msisdn)
                .includeConversationStatusMessage(true)
                .order(Query.Order.DATE_CREATION_DESC)
                .build();

        return MessagingHelper.Message.get(context, conversationId, query);
    }

    /**
     * Gets a list of messages according to a specific {@link Query}.
     *
     * @param conversationId The {@link Conversation} id.
     * @param query          The {@link Query}.
     * @return A list of {@link Message}s.
     */
    List<Message> getMessages(long conversationId, Query query) {
        Log.add(TAG, ": getMessages: context=" + context
                + ", conversationId=" + conversationId
                + ", query=" + query);
        checkThread();

        return MessagingHelper.Message.get(context, conversationId, query);
    }

    /**
     * Gets a list of messages according to a specific {@link Query} and a reference date.
     *
     * @param conversationId The conversation ID
     * @param forward        Defines the direction of the results.
     * @param timestamp      The reference date.
     * @param limit          The number of results.
     * @return A list of {@link Message}s.
     */
    List<Message> getMessages(long conversationId, boolean forward, long timestamp, int limit) {
        Log.add(TAG, ": getMessages: context=" + context
                + ", conversationId=" + conversationId
                + ", higherThanTimestamp=" + forward
                + ", timestamp=" + timestamp);
        checkThread();

        Uri uri = new Uri(getClientManager().getLocalNormalizedPhoneNumber());
        Query.Builder builder = new Query.Builder()
                .timestamp(timestamp)
                .includeConversationStatusMessage(true)
                .limit(-1, limit)
                .myselfUri(uri.getValue());

        // Forward reads upward from the timestamp oldest first; backward reads newest first so the
        // limit keeps the messages closest to the timestamp.
        if (forward) {
            builder.order(Query.Order.DATE_CREATION_ASC);
        } else {
            builder.order(Query.Order.DATE_CREATION_DESC);
        }

        List<Message> list = MessagingHelper.Message.get(context, conversationId, builder.build());
        if (!forward) {
            // The backward result is reversed so callers always get ascending creation order,
            // whichever direction was queried.
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Get the number of unread message
     *
     * @return the number of unread message
     */
    int getUnreadCount() {
        Log.add(TAG, ": getUnreadCount");
        checkThread();

        if (context != null) {
            // Counts by loading every unread message with an empty query; the result is the list
            // size, not a stored counter.
            List<Message> messageList = MessagingHelper.Message.getUnread(
                    context, new Query.Builder().build());
            Log.add(TAG, ": getUnreadCount=", messageList.size());
            return messageList.size();
        }

        Log.add(TAG, ": getUnreadCount: no context, return 0");
        return 0;
    }

    /**
     * Checks if the local user is sending an is-composing message.
     *
     * @param conversation The message's conversation.
     * @return True if a local is-composing message is sending.
     */
    boolean isLocallyComposing(Conversation conversation) {
        Log.add(TAG, ": isLocallyComposing: conversation=" + conversation);
        if (conversation != null) {
            // Group chats are addressed by contribution id, one-to-one chats by the remote address
            // of their participant.
            if (conversation.isGroupChat()) {
                Log.add(TAG, ": isLocallyComposing: isGroupChat");
                return OblafenController.getInstance().getGroupChatService().isLocallyComposing(conversation.groupContributionId);
            } else {
                Log.add(TAG, ": isLocallyComposing: is1to1Chat");
                // Takes the first participant, which assumes a one-to-one conversation has at
                // least one; an empty set throws NoSuchElementException.
                Participant participant = conversation.participants.iterator().next();
                return OblafenController.getInstance().getChatService().isLocallyComposing(participant.remoteAddress);
            }
        }
        return false;
    }

    /**
     * Get the status of read notification option
     *
     * @return true if read notification is enabled, false otherwise.
     */
    boolean isReadNotificationEnabled() {
        // Both notification settings default to true when never stored.
        return PreferencesController.getBooleanPreference(context, "SETTING_READ_NOTIFICATION", true);
    }

    /**
     * Get the status of typing notification option
     *
     * @return true if typing notification is enabled, false otherwise.
     */
    boolean isTypingNotificationEnabled() {
        return PreferencesController.getBooleanPreference(context, "SETTING_IS_TYPING_NOTIFICATION", true);
    }

    /**
     * Mark a conversation as displayed
     *
     * @param conversationId The conversation id to mark as displayed.
     */
    void markConversationAsDisplayed(long conversationId) {
        Log.add(TAG, ": markConversationAsDisplayed: conversationId=" + conversationId);

        // The conversation is marked as displayed before its new-message notification is cleared.
        OblafenController.getInstance().getChatService().markConversationAsDisplayed(conversationId);
        // Remove notification
        NotificationManagerImpl notificationManager = (NotificationManagerImpl) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.NOTIFICATION);
        notificationManager.clearNewMessagesNotification(context, conversationId);
    }

    /**
     * Mark a message as displayed
     *
     * @param messageId The {@link Message#messageId} to mark as displayed.
     */
    void markMessageAsDisplayed(String messageId) {
        Log.add(TAG, ": markMessageAsDisplayed: messageId=" + messageId);
        // An empty or null id returns early without reaching the chat service.
        if (TextUtils.isEmpty(messageId)) {
            Log.add(TAG, ": markMessageAsDisplayed: no message linked to that messageId="
                    + messageId);
            return;
        }

        OblafenController.getInstance().getChatService().markMessageAsDisplayed(messageId);
    }

    /**
     * Removes the specified {@link IsComposingListener}.
     *
     * @param isComposingListener An {@link IsComposingListener}.
     */
    void removeListener(IsComposingListener isComposingListener) {
        Log.add(TAG, ": removeListener: isComposingListener=" + isComposingListener);

        OblafenController.getInstance().getListenerManager().removeListener(isComposingListener);
    }

    /**
     * Resends a message.
     *
     * @param conversationId The message's conversation id.
     * @param messageId      The {@link Message#messageId} to resend.
     * @return True if the message has been successfully sent/transfer
     */
    boolean retrySending(long conversationId, String messageId) {
        Log.add(TAG, ": retrySending: conversationId=" + conversationId
                + ", messageId=" + messageId);
        Message message = getMessage(messageId);
        Log.add(TAG, ": retrySending: message=" + message);

        if (message != null) {
            // Location and text retries read the conversation's contribution id or group flag, so
            // they expect the conversation to exist; only file retries ignore it.
            Conversation conversation = getConversation(conversationId);
            Log.add(TAG, ": retrySending: conversation=" + conversation);

            // File messages sent over a session are retried by the file-transfer service, other
            // files through the chat service; message types not listed here return false.
            if (message.messageType == Message.Type.FILE) {
                if (message.protocol == Message.Protocol.SESSION) {
                    return OblafenController.getInstance().getFileTransferService().retrySending(message.messageId);
                } else {
                    return OblafenController.getInstance().getChatService().retrySending(message.messageId);
                }
            } else if (message.messageType == Message.Type.LOCATION) {
                return OblafenController.getInstance().getLocationService().retrySending(message.messageId, conversation.groupContributionId);
            } else if (message.messageType == Message.Type.TEXT) {
                if (conversation.isGroupChat()) {
                    return OblafenController.getInstance().getGroupChatService().retrySending(message.messageId, conversation.groupContributionId);
                } else {
                    return OblafenController.getInstance().getChatService().retrySending(message.messageId);
                }
            } else if (message.messageType == Message.Type.CHAT_BOT_INCOMING
                    || message.messageType == Message.Type.CHAT_BOT_RESPONSE) {
                return OblafenController.getInstance().getChatbotService().retrySendMessage(message.messageId);
            }
        }
        return false;
    }

    /**
     * Sends a Message.
     *
     * @param conversationId The {@link Conversation} id.
     * @param msgToSend      The Message to send.
     * @return The {@link Message#messageId}
     */
    String sendMessage(long conversationId, String msgToSend) throws SDKException {
        Log.add(TAG, ": sendMessage: conversationId=" + conversationId
                + ", msgToSend=" + msgToSend);
        checkThread();
        Conversation conversation = getConversation(conversationId);
        Log.add(TAG, ": sendMessage: conversation=" + conversation);
        // Returns null, not an exception, when the conversation is missing, the text is null, or
        // the needed chat service is unavailable.
        if (conversation != null && msgToSend != null) {
                if (conversation.isGroupChat()) {
                    Log.add(TAG, ": sendMessage: isGroupChat");
                    if (OblafenController.getInstance().getGroupChatService() != null) {
                        return OblafenController.getInstance().getGroupChatService().sendMessage(conversation.id, conversation.groupContributionId, msgToSend);
                    }
                } else {
                    if (OblafenController.getInstance().getChatService() != null) {
                        Log.add(TAG, ": sendMessage: is1to1Chat");

                        // The standalone size cap defaults to 3 * 1024 * 1024 = 3145728 bytes when
                        // the setting is absent.
                        long max = (long) OblafenController.getInstance().getSetting("RCS.MAX_SIZE_STANDALONE", 3 * 1024 * 1024); //3MB
                        if (getFileTransferManager().isLargeMode(conversation)) {
                            // The limit is checked against the encoded byte length, not the
                            // character count, and only when the conversation is in Large mode.
                            if (msgToSend.getBytes().length > max) {
                                throw new SDKException("Max size to send a message over Large mode is " + FileUtils.getReadableFileSize(context, max));
                            }
                        }

                        return OblafenController.getInstance().getChatService().sendMessage(conversation.id, msgToSend);
                    }
                }
        }
        return null;
    }

    /**
     * Enable or disable sending a read notification.
     *
     * @param enableReadNotification true to enable the option, false to disable it.
     */
    void setEnableReadNotification(boolean enableReadNotification) {
        Log.add(TAG, ": setEnableReadNotification: isEnabled=" + enableReadNotification);

        PreferencesController.setPreference(context, "SETTING_READ_NOTIFICATION", enableReadNotification);
    }

    /**
     * Enable or disable sending a typing notification (is composing event).
     *
     * @param enableTypingNotification true to enable the option, false to disable it.
     */
    void setEnableTypingNotification(boolean enableTypingNotification) {
        Log.add(TAG, ": setEnableTypingNotification: isEnabled=" + enableTypingNotification);

        PreferencesController.setPreference(context, "SETTING_IS_TYPING_NOTIFICATION", enableTypingNotification);
    }

    /**
     * Forces to create pager large mode conversation instead of an group conversation
     *
     * @param forcePagerLargeMode true to enable the option, false to disable it
     */
    void setForcePagerLargeMode(boolean forcePagerLargeMode) {
        Log.add(TAG, ": setForcePagerLargeMode: isEnabled=" + forcePagerLargeMode);

        // This only stores the preference; the choice between pager Large mode and a group
        // conversation is made when a conversation is created.
        PreferencesController.setPreference(context, "SETTING_FORCE_PAGER_LARGE_MODE", forcePagerLargeMode);
    }

    /**
     * Sends an is-composing message.
     *
     * @param conversation The message's conversation.
     * @param isComposing  The componsing state.
     */
    void setLocalIsComposing(Conversation conversation, boolean isComposing) {
        Log.add(TAG, ": setLocalIsComposing: conversation=" + conversation
                + ", isComposing=" + isComposing);

        // When typing notifications are turned off, no is-composing state is sent at all, whether
        // starting or stopping.
        if (isTypingNotificationEnabled()) {
            Log.add(TAG, ": setLocalIsComposing: conversation=" + conversation);
            if (conversation != null) {
                if (conversation.isGroupChat()) {
                    Log.add(TAG, ": setLocalIsComposing: isGroupChat");
                    OblafenController.getInstance().getGroupChatService().setLocalIsComposing(conversation.groupContributionId, isComposing);
                } else {
                    Log.add(TAG, ": setLocalIsComposing: is1to1Chat");
                    // As in isLocallyComposing, a one-to-one conversation must have at least one
                    // participant.
                    Participant participant = conversation.participants.iterator().next();
                    OblafenController.getInstance().getChatService().setLocalIsComposing(participant.remoteAddress, isComposing);
                }
            }
        }
    }

}
