/*
 * Registers a one-to-one chat service under the name "chat" and passes the manager and client
 * straight to ClientBaseService. The only callback with an effect is onClientStateChanged, which
 * logs the new state. The lifecycle, listener, block-list and session methods return without doing
 * anything, and the queries return fixed values: false, 0, null or an empty array. As a result,
 * callers see no blocked URIs, get conversation id 0 and receive null from both send methods.
 */
package com.meldevo.oblafen.chat;

import com.oblafen.service.ClientBaseService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.chat.ChatService;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

public class ChatServiceImpl extends ClientBaseService implements ChatService {

	private static final String TAG = "ChatServiceImpl";

	public ChatServiceImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenCLientImpl) {
		super(oblafenManager, oblafenCLientImpl);
		
	}

	@Override
	public void onClientStateChanged(ClientState clientState) {
		// The state goes to Log.addLog as its own argument, after the tag and the label text.
		Log.addLog(TAG, ": onClientStateChanged: clientState=", clientState);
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
		// The name is a constant that sets this service apart from its siblings in the package,
		// which return "groupchat", "location", "message_store" and "chatbot".
		return "chat";
	}

	@Override
	public void addIsComposingListener(IsComposingListener listener) {
		
	}

	@Override
	public void addMessagingListener(MessagingListener listener) {
		
	}

	@Override
	public void addBlockedUri(String uri) {
		
	}

	@Override
	public String[] getBlockedList() {
		// Each call returns a new zero-length array, never null, so callers can loop over it
		// without a null check.
		return new String[0];
	}

	@Override
	public boolean isBlockedUri(String uri) {
		return false;
	}

	@Override
	public void removeBlockedUri(String uri) {
		
	}

	@Override
	public void disconnectChatSession(String conversationId) {
		
	}

	@Override
	public long getOrCreateConversation(String remoteUri) {
		// Every remote URI, null included, maps to 0 here.
		return 0;
	}

	@Override
	public boolean isComposing(long conversationId) {
		return false;
	}

	@Override
	public boolean isLocallyComposing(String conversationId) {
		return false;
	}

	@Override
	public int markMessageAsDisplayed(String conversationId) {
		// The displayed-count result is 0 for any conversation id.
		return 0;
	}

	@Override
	public void reconnectChatSession(String conversationId) {
		
	}

	@Override
	public void release() {
		
	}

	@Override
	public void removeIsComposingListener(IsComposingListener listener) {
		
	}

	@Override
	public void removeMessagingListener(MessagingListener listener) {
		
	}

	@Override
	public boolean retrySending(String conversationId) {
		return false;
	}

	@Override
	public int markConversationAsDisplayed(long conversationId) {
		return 0;
	}

	@Override
	public String sendLargeModeFile(long conversationId, String path, String fileName) {
		return null;
	}

	@Override
	public String sendMessage(long conversationId, String message) {
		// Callers get null instead of a message id for any conversation and text.
		return null;
	}

	@Override
	public void setLocalIsComposing(String uri, boolean isTyping) {
		
	}

	@Override
	public void onInit(OblafenClient oblafenClient) {
		
	}

}
