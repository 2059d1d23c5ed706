/*
 * Publishes the package-private chatbot operations of ChatbotManagerAbstract as public methods,
 * each passing its arguments straight through. On every call the base class fetches the chatbot
 * service from the shared controller. Listeners go to the shared listener manager. Chatbot info
 * comes either from a cache-only read or from a network request. sendMessage attaches device
 * details when the suggestion asks for them.
 */
package com.meldevo.sdk.managers.chat;

import android.content.Context;

import com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotRichCardType;
import oblafen.chatbot.SpamType;

/**
 * Class for managing chatbots and everything related for it
 */

public class ChatbotManager extends ChatbotManagerAbstract {

    public ChatbotManager(final Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public void addListener(ChatbotListener chatbotListener) {
        super.addListener(chatbotListener);
    }

    @Override
    public ChatbotInfo getChatbotInfo(String chatbotId) {
        // Returns null unless the stored result came from cache; requestChatbotInfo fetches from
        // the network instead.
        return super.getChatbotInfo(chatbotId);
    }

    @Override
    public ChatbotRichCardType getRichCardType(String messageId) {
        return super.getRichCardType(messageId);
    }

    @Override
    public boolean isChatbotDirectoryAvailable() {
        // True only when the directory URL setting is non-empty and the user's own contact has
        // chatbots enabled.
        return super.isChatbotDirectoryAvailable();
    }

    @Override
    public ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query,
                                                             boolean requestData) {
        // The base class names this flag refresh and passes it on unchanged.
        return super.queryChatbotDirectory(query, requestData);
    }

    @Override
    public void removeListener(ChatbotListener chatbotListener) {
        super.removeListener(chatbotListener);
    }

    @Override
    public void reportSpam(long conversationId, String[] messageIds, SpamType type,
                           String description) {
        super.reportSpam(conversationId, messageIds, type, description);
    }

    @Override
    public ChatbotInfoResult requestChatbotInfo(String chatbotId) {
        return super.requestChatbotInfo(chatbotId);
    }

    @Override
    public String sendMessage(long conversationId, Suggestion suggestion,
                              String requestMessageId) {
        return super.sendMessage(conversationId, suggestion, requestMessageId);
    }

}
