/*
 * Provides the message store service under the name "message_store". It has paired addListener and
 * removeListener overloads, one for MessageStoreListener and one for MessagingListener. All of
 * these return without effect, as do the delete operations and startSync. isSyncing reports false
 * both before and after startSync.
 */
package com.meldevo.oblafen.chat;

import com.oblafen.service.ClientBaseService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.messaging.MessagingListener;

public class MessageStoreServiceImpl extends ClientBaseService implements MessageStoreService {

	private static final String TAG = "MessageStoreServiceImpl";
	
	public MessageStoreServiceImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenClientImpl) {
		super(oblafenManager, oblafenClientImpl);
		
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
		// The store's name is a constant, unlike its siblings' names only in text.
		return "message_store";
	}

	@Override
	public void addListener(MessageStoreListener listener) {
		
	}

	/**
	 * Java picks which addListener overload runs from the argument's compile-time type, so passing
	 * an object that implements both interfaces needs a cast.
	 */
	@Override
	public void addListener(MessagingListener listener) {
		
	}

	@Override
	public void deleteConversation(long conversationId) {
		
	}

	@Override
	public void deleteMessage(String messageId) {
		
	}

	@Override
	public boolean isSyncing() {
		// startSync changes no state, so this stays false even right after a sync is started.
		return false;
	}

	@Override
	public void onInit(OblafenClient oblafenClient) {
		
	}

	@Override
	public void release() {
		
	}

	@Override
	public void removeListener(MessageStoreListener listener) {
		
	}

	@Override
	public void removeListener(MessagingListener listener) {
		
	}

	@Override
	public void startSync() {
		
	}

}
