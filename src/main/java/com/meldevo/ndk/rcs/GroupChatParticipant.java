/*
 * One group chat participant, holding its URI, connectivity state and notify flag.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public class GroupChatParticipant {
	public SipUri uri;
	public Constants.ChatConnectivityState connectivity_state;
	public boolean 	got_notify;

	public GroupChatParticipant(SipUri uri, int iconnectivityState, boolean got_notify)
	{
		this.uri = uri;
		// Converts the integer with Constants.ChatConnectivityState.valueOf(int).
		this.connectivity_state = Constants.ChatConnectivityState.valueOf(iconnectivityState);
		this.got_notify = got_notify;
	}
}
