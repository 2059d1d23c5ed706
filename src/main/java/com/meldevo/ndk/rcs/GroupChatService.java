/*
 * Manages group chats by conversation ID. A chat is created with createGroupChat or an incoming
 * one is accepted or rejected. Messages, IMDNs, composing state and membership changes are then
 * sent with that same ID. getGroupChatInfo and getAllGroupChats read the current state, listeners
 * receive events, and quit shuts the service down.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

import java.util.Map;

public interface GroupChatService {
	/**
	 * Create a group chat with predefined members.
	 */

    public String createGroupChat(SipUri[] participantList, Map<String, String> extensions);

    /**
     * Returns false if the message cannot be cancelled.
     */
    public boolean cancelQueuedMessage( String conversation_id, String contribution_id );
    public boolean canSendFile( String conversation_id );
    public GroupChatInfo             getGroupChatInfo( String conversation_id );


	/**
	 * Takes a contributionId, not a conversation ID like most methods here.
	 */
	public long getFlags(String contributionId);

    public SipUri[] getComposers( String conversation_id );
    public String[] getAllGroupChats();

    /**
     * Maximum participant count; compare with GroupChatInfo.maxUserCount.
     */
    public int      getMaxGroupSize();

	public void acceptGroupChat( String conversation_id );
    public void rejectGroupChat( String conversation_id );
    public void leaveGroupChat( String conversation_id );
	public void rejoinGroupChat(String conversation_id);

    public Constants.ChatMessageState sendMessage( String conversation_id, String contenttype, String message, String msgType );
	/**
	 * Uses a from_conversation_id and msgId as passed to listeners, and returns a String.
	 */
	public String sendDisplayedImdn(String conversation_id, String from_conversation_id, String msgId);

	public void sendComposingNotification( String conversation_id, boolean setComposing );

	public void addParticipants( String conversation_id, SipUri[] uris );
    public void removeParticipant( String conversation_id, SipUri uri );
    public void setDisplayName( String conversation_id, String displayName );

	/**
	 * Applies to the whole service, not to a single conversation.
	 */
	public void setClosedGroupChat( boolean is_closed );

    public void addListener(GroupChatServiceListener l);
    public void removeListener(GroupChatServiceListener l);
    public void quit();

	public String generateMessageId();
	public String generateContributionId();

	/**
	 * Paired with disableAutoAccept, the alternative to calling acceptGroupChat for each
	 * conversation.
	 */
	public void enableAutoAccept();
	public void disableAutoAccept();
}
