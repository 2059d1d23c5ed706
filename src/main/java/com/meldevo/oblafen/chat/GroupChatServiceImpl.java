/*
 * Provides the group chat service under the name "groupchat", and logs a line once the base class
 * has been constructed. Lifecycle callbacks, listener registration, and the participant, accept,
 * reject and leave operations all return without effect. createGroupChat and sendMessage return
 * null, the boolean operations return false, getOrCreateGroupConversation returns 0 and
 * getComposingUris returns an empty Uri array. getOblafenClient narrows the client field inherited
 * from ClientBaseService.
 */
package com.meldevo.oblafen.chat;

import com.oblafen.service.ClientBaseService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.chat.GroupChatListener;
import oblafen.chat.GroupChatService;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

public class GroupChatServiceImpl extends ClientBaseService implements GroupChatService {

	private static final String TAG = "GroupChatServiceImpl";
	
	public GroupChatServiceImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenCLientImpl) {
		super(oblafenManager, oblafenCLientImpl);
		// Java requires the super call to come first, so this entry is written only after the base
		// service holds the manager and client.
		Log.addLog(TAG, ": <init>");
		
	}
	
	/**
	 * Narrows the inherited client to OblafenClientImpl; the cast throws if a different client type
	 * was passed to the constructor. Nothing in this class calls it.
	 */
	private OblafenClientImpl getOblafenClient() {
		return (OblafenClientImpl) oblafenClient;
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
		// This constant keeps the group service apart from the one-to-one "chat" service that is
		// built the same way.
		return "groupchat";
	}

	@Override
	public void addIsComposingListener(IsComposingListener listener) {
		
	}

	@Override
	public void addMessagingListener(MessagingListener listener) {
		
	}

	@Override
	public void acceptGroupChat(String groupChatId) {
		
	}

	@Override
	public void addGroupChatListener(GroupChatListener listener) {
		
	}

	@Override
	public void addParticipants(long convId, String[] participantsUri) {
		
	}

	@Override
	public boolean changeParticipantRole(long convId, String participantUri, boolean isAdmin) {
		// The result is false whatever role is requested, for any conversation and participant.
		return false;
	}

	@Override
	public String createGroupChat(String[] subject, String iconUri, String participantsUri, boolean isAutoAccept) {
		// null comes back for any subject array, icon, participant string and auto-accept flag.
		return null;
	}

	@Override
	public Uri[] getComposingUris(String convId) {
		// A fresh zero-length Uri array is returned for every conversation id, so callers never
		// receive null.
		return new Uri[0];
	}

	@Override
	public long getOrCreateGroupConversation(String[] subject, boolean allowIntegration) {
		// The result is 0 whatever the subject array holds and whichever allowIntegration flag is
		// given.
		return 0;
	}

	@Override
	public boolean isLocallyComposing(String contactUri) {
		return false;
	}

	@Override
	public void leaveGroupChat(long convId) {
		
	}

	@Override
	public void onInit(OblafenClient oblafenClient) {
		
	}

	@Override
	public void rejectGroupChat(String groupChatId) {
		
	}

	@Override
	public void release() {
		
	}

	@Override
	public void removeGroupChatListener(GroupChatListener listener) {
		
	}

	@Override
	public void removeIsComposingListener(IsComposingListener listener) {
		
	}

	@Override
	public void removeMessagingListener(MessagingListener listener) {
		
	}

	@Override
	public void removeParticipants(long convId, String[] participantsUri) {
		
	}

	@Override
	public boolean retrySending(String convId, String messageId) {
		// A retry reports false for every conversation and message id pair.
		return false;
	}

	@Override
	public String sendMessage(long convId, String message, String replyTo) {
		// replyTo is accepted but plays no part; the result is null.
		return null;
	}

	@Override
	public void setLocalIsComposing(String contactUri, boolean isComposing) {
		
	}

	@Override
	public boolean updateGroupChat(long convId, String subject, String iconUri) {
		// An update reports false, so callers see every subject or icon change as not applied.
		return false;
	}

}
