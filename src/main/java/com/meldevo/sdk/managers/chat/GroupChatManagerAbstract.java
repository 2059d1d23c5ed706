/*
 * Wraps the controller's group chat service for callers in this package: it creates or reuses
 * broadcast, standalone and RCS group conversations, adds and removes participants, changes roles,
 * leaves, updates and reads composing URIs. Each call fetches the service from OblafenController
 * again. When the service is null, the call does nothing or returns -1, false or an empty array.
 * Participant numbers are parsed as Uri, reduced to their username and normalized, and the results
 * overwrite the caller's array. Calls that reach the service first run checkThread, except
 * listener registration and getComposingUris.
 */
package com.meldevo.sdk.managers.chat;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.loaders.MessagingHelper;
import com.meldevo.oblafen.storage.messaging.model.query.Query;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.CalledFromWrongThreadException;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.Arrays;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.chat.GroupChatListener;

class GroupChatManagerAbstract {

	private static final String TAG = "GroupChatManager";

	/**
	 * Used only for the MessagingHelper conversation lookups in getExistingGroupConversation and
	 * getOrCreateGroupRCSConversation.
	 */
	private final Context context;

	GroupChatManagerAbstract(@NonNull final Context context) {
		this.context = context;
	}

	/**
	 * Throws only when the current thread's looper is the main looper. A background thread without
	 * a looper gets null from myLooper and passes.
	 */
	private void checkThread() {
		/* If we are in the Main Thread... */
		if (Looper.myLooper() == Looper.getMainLooper()) {
			/* We raise an exception. */
			throw new CalledFromWrongThreadException("Only a background thread can use these methods.");
		}
	}

	@NonNull
	private ConversationManager getConversationManager(){
		// The manager is looked up in the controller's internal registry on every call rather than
		// being cached here.
		return (ConversationManager) OblafenController.getInstance()
				.getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CONVERSATION);
	}

	/**
	 * Finds a reusable RCS group: conversations matching the given numbers, including empty ones,
	 * scoped to the local user's URI (null when there is no current client). It returns the first
	 * one whose subject equals the given subject and whose status is neither LEFT nor FAILED.
	 * TextUtils.equals treats two nulls as equal, so a null subject matches a conversation with a
	 * null groupSubject.
	 */
	@Nullable
	private Conversation getExistingGroupConversation(@NonNull final List<String> initialParticipants, @Nullable final String subject) {
		final OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
		final Query query = new Query.Builder()
				.myselfUri((oblafenClient != null) ? oblafenClient.getLocalUserUri() : null)
				.includeEmptyConversations(true)
				.build();
		final List<Conversation> conversations = MessagingHelper.Conversation.getByPhoneNumbers(context, initialParticipants, query, null);
		for (final Conversation conversation : conversations) {
			if (TextUtils.equals(conversation.groupSubject, subject)
					&& conversation.groupStatus != Conversation.Status.LEFT
					&& conversation.groupStatus != Conversation.Status.FAILED) {
				return conversation;
			}
		}
		return null;
	}

	private long getOrCreateInternalGroupConversation(@NonNull final String[] participants, final boolean isBroadcast){
		Log.add(TAG, ": getOrCreateInternalGroupConversation: participants=" + participants + ", isBroadcast=" + isBroadcast);
		checkThread();
		// -1 is what callers get back when the group chat service is not available.
		long conversationId = -1L;
		if (OblafenController.getInstance().getGroupChatService() != null) {
			conversationId = OblafenController.getInstance().getGroupChatService().getOrCreateGroupConversation(participants, isBroadcast);
		}
		return conversationId;
	}

	/**
	 * Subscribes to the {@link GroupChatListener} events. To unsubscribe, call {@link GroupChatManagerAbstract#removeListener(GroupChatListener)}.
	 * @param listener Required - The listener to start receiving the {@link GroupChatListener} events.
	 */
	void addListener(@NonNull final GroupChatListener listener){
		Log.add(TAG, ": addListener: listener=" + listener);
		// Registration has no thread check and goes to the shared listener manager, not to the
		// group chat service.
		OblafenController.getInstance().getListenerManager().addListener(listener);
	}

	/**
	 * Adds a participant that will be joining the existing group chat conversation.
	 * <p class="note">Only a maximum of {@link OblafenController#getSetting(String, int)} with KEY: MAX_ADHOC_GROUP_SIZE and VALUE: 100}
	 * </p>
	 * @param conversationId is the {@link Conversation#id}
	 * @param phoneNumber is formatted to {@link Uri#PREFIX_TEL}
	 */
	void addParticipant(final long conversationId, @NonNull final String phoneNumber) throws SDKException{
		Log.add(TAG, ": addParticipant: conversationId=" + conversationId + ", phoneNumber=" + phoneNumber);
		// The one-element array goes through the same normalization, type and size checks, so the
		// same SDKException can be thrown.
		addParticipants(conversationId, new String[]{phoneNumber});
	}

	/**
	 * Adds a list of participants that will be joining the existing group chat conversation.
	 * @param phoneNumbers is a list of participants in phone numbers only - no need for formatting of {@link Uri#PREFIX_TEL}
	 */
	void addParticipants(final long conversationId, @NonNull final String[] phoneNumbers) throws SDKException {
		Log.add(TAG, ": addParticipants: conversationId=" + conversationId + ", phoneNumbers=" + phoneNumbers);
		final Conversation conversation = getConversationManager().getConversation(conversationId);
		Log.add(TAG, ": addParticipants: conversation=" + conversation);
		// An unknown conversation id, or a null or empty array, returns silently without the
		// thread check or any exception.
		if (conversation != null && phoneNumbers != null && phoneNumbers.length > 0) {
			checkThread();
			// Rewrites each entry in place with the normalized username of its Uri, so the
			// caller's array is changed even if a later check throws.
			for (int i = 0; i < phoneNumbers.length; i++) {
				final Uri uri = new Uri(phoneNumbers[i]);
				phoneNumbers[i] = NumberUtils.normalizeNumber(uri.getUsername());
			}
			// Only broadcast, standalone or RCS group chat conversations accept new participants;
			// a one-to-one conversation throws.
			if (isGroupChatConversation(conversation) || isGroupStandaloneConversation(conversation) || isBroadcastConversation(conversation)) {
				// The size limit counts existing plus new participants and applies only to
				// broadcast and standalone groups; an RCS group chat is not checked here. Example
				// with the default of 100: 98 current participants plus 3 new gives 101 > 100,
				// which throws.
				if(isBroadcastConversation(conversation)){
					final int maxSize = OblafenController.getInstance().getSetting("MAX_ADHOC_GROUP_SIZE", 100);
					if (phoneNumbers.length + conversation.participants.size() > maxSize) {
						throw new SDKException("There can only be a maximum of " + maxSize + " participants in a broadcast conversation");
					}
				}else if(isGroupStandaloneConversation(conversation)){
					final int maxSize = OblafenController.getInstance().getSetting("MAX_ADHOC_GROUP_SIZE", 100);
					if (phoneNumbers.length + conversation.participants.size() > maxSize) {
						throw new SDKException("There can only be a maximum of " + maxSize + " participants in a group standalone conversation");
					}
				}
				if (OblafenController.getInstance().getGroupChatService() != null) {
					OblafenController.getInstance().getGroupChatService().addParticipants(conversation.id, phoneNumbers);
				}
			} else {
				throw new SDKException("You can only add a participant into an existing group conversation.");
			}
		}
	}

	/**
	 * The number is passed to the service as given, not normalized. false comes back both when the
	 * service is missing and when the service reports failure.
	 */
	boolean changeParticipantRole(final long conversationId, @NonNull final String participantNormalizedNumber, final boolean isAdmin) {
		Log.add(TAG, ": changeParticipantRole: conversationId=" + conversationId + ", participantNormalizedNumber=" + participantNormalizedNumber + ", isAdmin=" + isAdmin);
		checkThread();
		boolean result = false;
		if (OblafenController.getInstance().getGroupChatService() != null) {
			result = OblafenController.getInstance().getGroupChatService().changeParticipantRole(conversationId, participantNormalizedNumber, isAdmin);
		}
		return result;
	}

	Uri[] getComposingUris(@NonNull final String groupContributionId) {
		// Unlike the other calls, this one does not check the thread. An empty array is returned
		// when the group chat service is not available.
		if (OblafenController.getInstance().getGroupChatService() == null) {
			return new Uri[0];
		}
		return OblafenController.getInstance().getGroupChatService().getComposingUris(groupContributionId);
	}

	long getOrCreateGroupBroadcastConversation(@NonNull final String[] participants) throws SDKException{
		Log.add(TAG, ": getOrCreateGroupBroadcastConversation: participants=" + ((participants != null) ? participants : "null"));
		// The limit is checked before the thread check, so an oversized or null array throws
		// SDKException even on the main thread. Example: 101 participants with the default of 100
		// throws.
		final int maxSize = OblafenController.getInstance().getSetting("MAX_ADHOC_GROUP_SIZE", 100);
		if (participants == null || participants.length > maxSize) {
			throw new SDKException("There can only be a maximum of " + maxSize + " participants in a broadcast conversation");
		}
		// Shares the creation path with getOrCreateGroupConversation; only the broadcast flag
		// differs.
		return getOrCreateInternalGroupConversation(participants, true);
	}

	long getOrCreateGroupConversation(@NonNull final String[] participants) throws SDKException{
		Log.add(TAG, ": getOrCreateGroupConversation: participants=" + ((participants != null) ? participants : "null"));
		final int maxSize = OblafenController.getInstance().getSetting("MAX_ADHOC_GROUP_SIZE", 100);
		if (participants == null || participants.length > maxSize) {
			throw new SDKException("There can only be a maximum of " + maxSize + " participants in a group standalone conversation");
		}
		return getOrCreateInternalGroupConversation(participants, false);
	}

	/**
	 * Unlike the broadcast and standalone variants, this one uses the
	 * GROUP_SESSION_MAX_PARTICIPANTS setting and requires every participant to support RCS chat.
	 */
	long getOrCreateGroupRCSConversation(@NonNull final String[] initialParticipants, @Nullable final String subject, @Nullable final String groupPictureFilepath, final boolean isOpenGroupChat) throws SDKException {
		Log.add(TAG, ": getOrCreateGroupRCSConversation: initialParticipants=", initialParticipants, ", subject=", subject, ", groupPictureFilepath=", groupPictureFilepath, ", isOpenGroupChat=", isOpenGroupChat);
		final int maxSize = OblafenController.getInstance().getSetting("GROUP_SESSION_MAX_PARTICIPANTS", 100);
		if (initialParticipants == null || initialParticipants.length > maxSize) {
			throw new SDKException("There can only be a maximum of " + maxSize + " participants in a group chat conversation");
		}
		checkThread();
		// Normalizes each number in place and checks RCS capability on the normalized value. The
		// first non-RCS number aborts creation, but earlier entries are already rewritten.
		for(int i = 0; i < initialParticipants.length; i++){
			final Uri uri = new Uri(initialParticipants[i]);
			initialParticipants[i] = NumberUtils.normalizeNumber(uri.getUsername());
			final ContactManager contactManager = (ContactManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CONTACT);
			if (!contactManager.hasRcsChat(initialParticipants[i])) {
				throw new SDKException(initialParticipants[i] + " is not RCS-enabled. Every participants needs to be RCS-enabled. " +
						"Please create a Standalone conversation.");
			}
		}
		// Arrays.asList is backed by the array, so the lookup sees the normalized numbers.
		final List<String> initialParticipantsList = Arrays.asList(initialParticipants);
		Conversation conversation = getExistingGroupConversation(initialParticipantsList, subject);
		String groupContributionId = null;
		// An existing active group with the same participants and subject is reused instead of
		// creating a duplicate session.
		if (conversation != null) {
			Log.add(TAG, ": getOrCreateGroupRCSConversation: group already exist with same participants and subject");
			groupContributionId = conversation.groupContributionId;
		} else {
			if (OblafenController.getInstance().getGroupChatService() != null) {
				groupContributionId = OblafenController.getInstance().getGroupChatService().createGroupChat(initialParticipants, subject, groupPictureFilepath, isOpenGroupChat);
				// The new conversation is read back by its contribution id, because the service
				// returns that id rather than a conversation id.
				conversation = MessagingHelper.Conversation.getByGroupContributionId(context, groupContributionId, null);
			}
		}
		Log.add(TAG, ": getOrCreateGroupRCSConversation: groupContributionId=" + groupContributionId, ", conversation=", conversation);
		// -1 is returned when the service is absent or no stored conversation matches the
		// contribution id.
		return (conversation != null) ? conversation.id : -1L;
	}

	/**
	 * Broadcast and standalone groups are told apart only by the GROUP_TYPE extra, while an RCS
	 * group chat uses the model's own isGroupChat.
	 */
	boolean isBroadcastConversation(@Nullable final Conversation conversation) {
		return (conversation != null && TextUtils.equals(conversation.extras.get("GROUP_TYPE"), "TYPE_BROADCAST"));
	}

	boolean isGroupChatConversation(@Nullable final com.meldevo.oblafen.storage.messaging.model.Conversation conversation) {
		return (conversation != null && conversation.isGroupChat());
	}

	boolean isGroupStandaloneConversation(@Nullable final Conversation conversation) {
		return (conversation != null && TextUtils.equals(conversation.extras.get("GROUP_TYPE"), "TYPE_GROUP_STANDALONE"));
	}

	/**
	 * Needs a background thread; it does nothing when the service is absent, and it does not check
	 * that the conversation exists or is a group.
	 */
	void leaveGroupChat(final long conversationId) {
		Log.add(TAG, ": leaveGroupChat: conversationId=" + conversationId);
		checkThread();
		if (OblafenController.getInstance().getGroupChatService() != null) {
			OblafenController.getInstance().getGroupChatService().leaveGroupChat(conversationId);
		}
	}

	/**
	 * Unsubscribes from the {@link GroupChatListener} events.
	 * @param listener Required - Listener that was previously subscribed with {@link GroupChatManagerAbstract#addListener(GroupChatListener)}.
	 */
	void removeListener(@NonNull final GroupChatListener listener){
		Log.add(TAG, ": removeListener: listener=" + listener);
		OblafenController.getInstance().getListenerManager().removeListener(listener);
	}

	/**
	 * Removes a participant from an existing group chat.
	 * @param conversationId is the {@link Conversation#id}
	 * @param phoneNumber is formatted to {@link Uri#PREFIX_TEL}
	 */
	void removeParticipant(final long conversationId, @NonNull final String phoneNumber) {
		Log.add(TAG, ": removeParticipant: conversationId=" + conversationId + ", phoneNumber=" + phoneNumber);
		removeParticipants(conversationId, new String[]{phoneNumber});
	}

	/**
	 * Removes a list of participants from an existing group chat.
	 * @param conversationId is the {@link Conversation#id}
	 * @param phoneNumbers is a list of participants in phone numbers only - no need for formatting of {@link Uri#PREFIX_TEL}
	 */
	void removeParticipants(final long conversationId, @NonNull final String[] phoneNumbers) {
		Log.add(TAG, ": removeParticipants: conversationId=" + conversationId + ", phoneNumbers=" + phoneNumbers);
		// Unlike addParticipants, there is no conversation-type or size check; any existing
		// conversation with a non-empty array is forwarded to the service.
		final Conversation conversation = getConversationManager().getConversation(conversationId);
		Log.add(TAG, ": removeParticipants: conversation=" + conversation);
		if (conversation != null && phoneNumbers != null && phoneNumbers.length > 0) {
			checkThread();
			for (int i = 0; i < phoneNumbers.length; i++) {
				final Uri uri = new Uri(phoneNumbers[i]);
				phoneNumbers[i] = NumberUtils.normalizeNumber(uri.getUsername());
			}
			if (OblafenController.getInstance().getGroupChatService() != null) {
				OblafenController.getInstance().getGroupChatService().removeParticipants(conversation.id, phoneNumbers);
			}
		}
	}

	/**
	 * Subject and picture path are forwarded unchanged, including null, and the conversation's
	 * existence is not checked here.
	 */
	void updateGroupChat(final long conversationId, @Nullable final String subject, @Nullable final String groupPictureFilepath) {
		Log.add(TAG, ": updateGroupChat: conversationId=" + conversationId + ", subject=" + subject + ", groupPictureFilepath=" + groupPictureFilepath);
		checkThread();
		if (OblafenController.getInstance().getGroupChatService() != null) {
			OblafenController.getInstance().getGroupChatService().updateGroupChat(conversationId, subject, groupPictureFilepath);
		}
	}
}
