package com.meldevo.sdk.managers.chat;

import android.content.Context;
import android.os.Looper;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.CalledFromWrongThreadException;
import com.meldevo.utils.Log;

/**
 * This manager provides the ability to use the Chat features.
 */
class ChatManagerAbstract {

    /**
     * Package-private base that holds the chat logic behind the public ChatManager.
     */
    private static final String TAG = "ChatManager";
    private final Context context;

    ChatManagerAbstract(final Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * The unchecked exception is thrown on the main looper, because the lookups below block.
     */
    private void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new CalledFromWrongThreadException("Only a background thread can use these " +
                    "methods.");
        }
    }

    private ConversationManager getConversationManager() {
        return (ConversationManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(InternalSDKManagers.Manager.CONVERSATION);
    }

    /**
     * Get the conversation instance
     * @param phoneNumber The participants phone number for this conversation
     * @return the conversation instance
     */
    Conversation getConversation(final String phoneNumber) {
        // Thread check comes first, so even a null phone number on the main thread throws.
        checkThread();
        // The chat service looks up the conversation for this address, creating it if needed,
        // and returns its id in the database
        if (context != null && phoneNumber != null &&
                OblafenController.getInstance().getChatService() != null) {
            // This may create a new conversation as a side effect of the lookup.
            long id =
                    OblafenController.getInstance().getChatService().getOrCreateConversation(phoneNumber);
            return getConversationManager().getConversation(id);
        }
        return null;
    }


    /**
     * Return true if the participant is actually composing a message to send else false.
     *
     * @param conversationId the conversation ID.
     * @return true if participant is composing a message
     */
    boolean isComposing(long conversationId) {
        Log.add(TAG, ": isComposing: conversationId=" + conversationId);
        // No thread check here, unlike getConversation. It returns false while the chat
        // service is not available.
        if (OblafenController.getInstance().getChatService() == null) {
            return false;
        }
        return OblafenController.getInstance().getChatService().isComposing(conversationId);
    }

}
