/*
 * A bare field holder; contentType and body start non-null, while to and messageId start null
 * until set.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

/**
 * A chat message handed to {@link ChatService#sendMessage(ChatMessageInfo)}; the native side reads
 * its fields.
 */
public class ChatMessageInfo
{
	public SipUri  to;
	public String  messageId;
	public String  contentType = "";
	public String  body = "";
}
