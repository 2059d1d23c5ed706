/*
 * Provides the chatbot service under the name "chatbot" and logs a line when constructed.
 * Lifecycle callbacks, listener registration, spam reports and release return without effect.
 * Directory queries, info lookups and sendMessage return null, retrySendMessage returns false and
 * getState returns 0. getRichCardType returns the NONE constant instead of null.
 */
package com.meldevo.oblafen.chatbot;

import com.oblafen.service.ClientBaseService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;
import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotRichCardType;
import oblafen.chatbot.ChatbotService;
import oblafen.chatbot.SpamType;
import oblafen.messaging.MessagingListener;

public class ChatbotServiceImpl extends ClientBaseService implements ChatbotService {

	private static final String TAG = "ChatbotServiceImpl";
	
	public ChatbotServiceImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenCLientImpl) {
		super(oblafenManager, oblafenCLientImpl);
		// The entry is written after super has stored the manager and client.
		Log.addLog(TAG, ": <init>");
	}

	@Override
	public void onClientStateChanged(ClientState clientState) {
		
	}

	@Override
	public void onProvisioned() {
		
	}

	@Override
	public void onSignIn() {
		
	}

	@Override
	public void onSignOut() {
		
	}

	@Override
	public String getName() {
		return "chatbot";
	}

	@Override
	public void addListener(ChatbotListener listener) {
		
	}

	@Override
	public void addListener(MessagingListener listener) {
		
	}

	@Override
	public ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean refreshCache) {
		// The result is null whether or not refreshCache asks for fresh data.
		return null;
	}

	@Override
	public void release() {
		
	}

	@Override
	public void removeListener(ChatbotListener listener) {
		
	}

	@Override
	public void removeListener(MessagingListener listener) {
		
	}

	@Override
	public void reportSpam(long conversationId, String[] messages, SpamType spamType, String bodyText) {
		
	}

	@Override
	public ChatbotInfoResult requestChatbotInfo(String botUri) {
		return null;
	}

	@Override
	public boolean retrySendMessage(String messageId) {
		return false;
	}

	/**
	 * The message is a ChatbotResponse from the storage model rather than plain text, and the
	 * result for any conversation is null.
	 */
	@Override
	public String sendMessage(long conversationId, ChatbotResponse message) {
		return null;
	}

	@Override
	public void onInit(OblafenClient oblafenClient) {
		
	}

	@Override
	public ChatbotInfoResult getChatbotInfo(String uri) {
		// getChatbotInfo and requestChatbotInfo both answer null for any URI.
		return null;
	}

	@Override
	public ChatbotRichCardType getRichCardType(String uri) {
		// NONE comes back for every URI, so callers that switch on the card type need no null
		// branch.
		return ChatbotRichCardType.NONE;
	}

	@Override
	public int getState() {
		// getState reports 0 at all times.
		return 0;
	}

}
