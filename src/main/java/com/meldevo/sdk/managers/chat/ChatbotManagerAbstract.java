package com.meldevo.sdk.managers.chat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.DeviceSpecifics;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.SharedData;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotRichCardType;
import oblafen.chatbot.SpamType;

/**
 * Class for managing chatbots and everything related for it
 */

class ChatbotManagerAbstract {

    /**
     * Package-private chatbot logic used through the public ChatbotManager.
     */
    private static final String TAG = "ChatbotManager";
    private final Context context;

    ChatbotManagerAbstract(final Context applicationContext) {
        this.context = applicationContext;
    }

    private ContactManager getContactManager() {
        return (ContactManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(InternalSDKManagers.Manager.CONTACT);
    }

    /**
     * Add the chatbot listener callback for messages and status of the chatbot
     *
     * @param chatbotListener the listener
     */
    void addListener(ChatbotListener chatbotListener) {
        Log.add(TAG, ": addListener: chatbotListener=" + chatbotListener);
        OblafenController.getInstance().getListenerManager().addListener(chatbotListener);
    }

    /**
     * Get a synchronous response from local datastore, for the chatbot info
     *
     * @param chatbotId the chat bot id
     * @return the chatbot information
     */
    ChatbotInfo getChatbotInfo(String chatbotId) {
        // Get synchronous response from local datastore, so if not there, will return null.
        ChatbotInfoResult result = OblafenController.getInstance().getChatbotService().getChatbotInfo(chatbotId);
        // Only a cached hit is returned. Every other status yields null, so callers must fall back
        // to requestChatbotInfo.
        if (result.status == ChatbotInfoResult.Status.FROM_CACHE) {
            return result.info;
        }
        return null;
    }


    /**
     * Get the rich card type present in a message
     *
     * @param messageId The message id for the rich card message
     * @return the type of the rich card
     */
    ChatbotRichCardType getRichCardType(String messageId) {
        Log.add(TAG, ": getRichCardType: messageId=", messageId);
        return OblafenController.getInstance().getChatbotService().getRichCardType(messageId);
    }


    /**
     * Check if the chatbot directory URL is configured and chatbots are enabled for the user
     *
     * @return is it supported
     */
    boolean isChatbotDirectoryAvailable() {
        // Both a non-empty directory URL setting and chatbot enablement for the user are required.
        boolean configurationValid = !TextUtils.isEmpty(OblafenController.getInstance()
                .getSetting("chatbot.directory.url", null));
        boolean spamSupport = getContactManager().isMyselfChatBotEnabled();
        Log.add(TAG, ": isChatbotDirectoryAvailable: isUrlAvailable=", configurationValid,
                ", isMyselfChatBotEnabled=", spamSupport);
        return configurationValid && spamSupport;
    }


    /**
     * Query the chatbot information, to populate the chatbot directory
     *
     * @param query the chatbot query
     * @param refresh refresh the query
     * @return result of chatbot directory query
     */
    ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean refresh) {
        return OblafenController.getInstance().getChatbotService().queryChatbotDirectory(query, refresh);
    }


    /**
     * Remove the chatbot listener callback for messages and status of the chatbot
     *
     * @param chatbotListener the listener
     */
    void removeListener(ChatbotListener chatbotListener) {
        Log.add(TAG, ": removeListener: chatbotListener=" + chatbotListener);
        OblafenController.getInstance().getListenerManager().removeListener(chatbotListener);
    }


    /**
     * This forwards the spam report to the chatbot service without any local validation.
     */
    void reportSpam(long conversationId, String[] messageIds, SpamType spamType, String description) {
        OblafenController.getInstance().getChatbotService().reportSpam(conversationId, messageIds, spamType, description);
    }


    /**
     * Get a response from the network, for the chatbot
     *
     * @param chatbotId the chatbot id
     * @return the chatbot information result
     */
    ChatbotInfoResult requestChatbotInfo(String chatbotId) {
        return OblafenController.getInstance().getChatbotService().requestChatbotInfo(chatbotId);
    }


    /**
     * Wraps the chosen suggestion as a reply to requestMessageId. When the action asks for it,
     * device details are attached to the reply.
     */
    String sendMessage(long conversationId, Suggestion suggestion, String requestMessageId) {
        ChatbotResponse chatbotResponse = new ChatbotResponse();
        chatbotResponse.response = suggestion;
        chatbotResponse.requestMessageId = requestMessageId;
        // Each level is null-checked, so a suggestion without a device action sends no shared
        // data. A null suggestion itself would throw.
        if (suggestion.action != null &&
                suggestion.action.deviceAction != null &&
                suggestion.action.deviceAction.requestDeviceSpecifics != null &&
                suggestion.action.deviceAction.requestDeviceSpecifics.value ) {
            // get device specifics
            SharedData sharedData = new SharedData();
            DeviceSpecifics deviceSpecifics = new DeviceSpecifics();
            deviceSpecifics.deviceModel = Build.DEVICE;
            // Sent as the API level number, for example "33" rather than a release name.
            deviceSpecifics.platformVersion = String.valueOf(Build.VERSION.SDK_INT);
            deviceSpecifics.clientVendor = "VZW";
            deviceSpecifics.clientVersion = "1.0";
            // The battery level is cast to int and sent in the field named for remaining minutes.
            deviceSpecifics.batteryRemainingMinutes = (int)ApplicationUtils.getBatteryLevel(context);
            sharedData.deviceSpecifics = deviceSpecifics;
            chatbotResponse.sharedData = sharedData;
        }
        return OblafenController.getInstance().getChatbotService().sendMessage(conversationId, chatbotResponse);
    }


}
