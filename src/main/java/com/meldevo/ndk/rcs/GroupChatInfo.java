/*
 * Mutable snapshot of one group chat: connectivity state, identifiers, subject, size limit, flags
 * and participants.
 */
package com.meldevo.ndk.rcs;

public class GroupChatInfo {

	public Constants.ChatConnectivityState connectivityState;
	public String                contributionId;
	public String                subject;
	public String                myDisplayName;
	public int                   maxUserCount;
	public long                  flags;
	public GroupChatParticipant[] participants;

	public void setState(int state) {
		// Converts the integer state with Constants.ChatConnectivityState.valueOf(int).
		this.connectivityState = Constants.ChatConnectivityState.valueOf(state);
	}
}
