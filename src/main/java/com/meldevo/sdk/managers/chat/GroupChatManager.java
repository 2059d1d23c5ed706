package com.meldevo.sdk.managers.chat;

import android.content.Context;

import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.sdk.exceptions.SDKException;

import oblafen.Uri;
import oblafen.chat.GroupChatListener;

/**
 * Class to manage GroupChats
 *
 */
public class GroupChatManager extends GroupChatManagerAbstract {

    /**
     * @param context Application context
     */
    public GroupChatManager(Context context) {
        // All behaviour lives in GroupChatManagerAbstract; this class only makes those members
        // public.
        super(context);
    }

    /**
     * Adds a listener to receive group chat callback
     *
     * @param listener GroupChatManagerListener
     */
    @Override
    public void addListener(GroupChatListener listener) {
        // Public entry point for registering group chat listeners; the base class handles the
        // registration.
        super.addListener(listener);
    }

    /**
     * Adds a new participant to the established group chat.
     *
     * @param conversationId The conversation id in which the participant will be added
     * @param address        The address to be added
     * @throws SDKException Throws an exception if an error happened
     */
    @Override
    public void addParticipant(long conversationId, String address) throws SDKException {
        // Any SDKException from the base class reaches the caller unchanged.
        super.addParticipant(conversationId, address);
    }

    /**
     * Adds new participants to the established group chat.
     *
     * @param conversationId The conversation id in which the participant will be added
     * @param addresses      An array of addresses to be added
     * @throws SDKException Throws an exception if an error happened
     */
    @Override
    public void addParticipants(long conversationId, String[] addresses) throws SDKException {
        // Throws the same SDKException as the base class; handling of an empty or null array is
        // left to the base.
        super.addParticipants(conversationId, addresses);
    }

    /**
     * Changes the role of a group chat participant.
     *
     * @param conversationId   Id of the conversation
     * @param address          Address of the participant
     * @param isGroupAdminRole True for admin role. False for participant role.
     * @return The result of the role change
     */
    @Override
    public boolean changeParticipantRole(long conversationId, String address, boolean isGroupAdminRole) {
        // The result comes straight from the base class, so false means whatever the base reports.
        return super.changeParticipantRole(conversationId, address, isGroupAdminRole);
    }

    /**
     * Returns the composing Uri of a conversation
     *
     * @param conversationId The conversation id
     * @return The composing uris
     */
    @Override
    public Uri[] getComposingUris(String conversationId) {
        // The id is a String here, unlike the long ids used by the other members.
        return super.getComposingUris(conversationId);
    }

    /**
     * @param remoteAddresses The remote addresses of the contacts to retrieve the group broadcast conversation.
     * @return The group broadcast conversation id
     * @throws SDKException Throws an exception indicating the error
     */
    @Override
    public long getOrCreateGroupBroadcastConversation(String[] remoteAddresses) throws SDKException {
        // Returns the id of the broadcast conversation the base class finds or creates for these
        // addresses.
        return super.getOrCreateGroupBroadcastConversation(remoteAddresses);
    }

    /**
     * @param remoteAddresses The remote addresses of the contacts to retrieve the group chat conversation.
     * @return The group chat conversation id
     * @throws SDKException Throws an exception indicating the error
     */
    @Override
    public long getOrCreateGroupConversation(String[] remoteAddresses) throws SDKException {
        // Returns the id of the group conversation the base class finds or creates for these
        // addresses.
        return super.getOrCreateGroupConversation(remoteAddresses);
    }

    /**
     * @param remoteAddresses The remote addresses of the contacts to retrieve the group chat conversation.
     * @return The group chat conversation id
     * @throws SDKException Throws an exception indicating the error
     */
    @Override
    public long getOrCreateGroupRCSConversation(String[] remoteAddresses, String owner, String identity, boolean failed) throws SDKException {
        // The owner, identity and failed arguments are passed to the base class unchanged.
        return super.getOrCreateGroupRCSConversation(remoteAddresses, owner, identity, failed);
    }

    /**
     * @param conversation The conversation to check if it is broadcast.
     * @return True if the conversation is broadcast, else false.
     */
    @Override
    public boolean isBroadcastConversation(Conversation conversation) {
        // FileTransferManagerAbstract.isLargeMode uses this check to send files to broadcast
        // conversations in large mode.
        return super.isBroadcastConversation(conversation);
    }

    /**
     * @param conversation The conversation to check if it is group
     * @return True if the conversation is group, else false.
     */
    @Override
    public boolean isGroupChatConversation(Conversation conversation) {
        // Pure delegation; the answer comes from the base class.
        return super.isGroupChatConversation(conversation);
    }

    /**
     * Checks if a conversation is a group standalone conversation
     *
     * @param conversation The conversation to check
     * @return True if the conversation is group standalone, else false
     */
    @Override
    public boolean isGroupStandaloneConversation(Conversation conversation) {
        // Group standalone conversations also force large mode in
        // FileTransferManagerAbstract.isLargeMode.
        return super.isGroupStandaloneConversation(conversation);
    }

    /**
     * Leaves a group chat with the given conversation id
     *
     * @param conversationId The conversation id
     */
    @Override
    public void leaveGroupChat(long conversationId) {
        // No exception is declared, so failures are not reported to the caller here.
        super.leaveGroupChat(conversationId);
    }

    /**
     * Removes a listener to stop receive group chat callbacks
     *
     * @param listener GroupChatManagerListener
     */
    @Override
    public void removeListener(GroupChatListener listener) {
        // Pass the same listener instance that was given to addListener.
        super.removeListener(listener);
    }

    /**
     * Removes a participant mapped with the given remote address on a group chat
     *
     * @param conversationId The conversation id to remove the participant
     * @param address        The address of the participant to be removed
     */

    @Override
    public void removeParticipant(long conversationId, String address) {
        // Declares no SDKException, unlike addParticipant.
        super.removeParticipant(conversationId, address);
    }

    /**
     * Removes participants mapped with the given remote address on a group chat
     *
     * @param conversationId The conversation id to remove the participant
     * @param addresses      The addresses of the participants to be removed
     */

    @Override
    public void removeParticipants(long conversationId, String[] addresses) {
        // Declares no SDKException, unlike addParticipants.
        super.removeParticipants(conversationId, addresses);
    }

    /**
     * Updates the group chat name and description
     *
     * @param conversationId The conversation id
     * @param name           The group chat name to be set
     * @param description    The group chat description to be set
     */
    @Override
    public void updateGroupChat(long conversationId, String name, String description) {
        // The name and description are passed to the base class unchanged.
        super.updateGroupChat(conversationId, name, description);
    }
}
