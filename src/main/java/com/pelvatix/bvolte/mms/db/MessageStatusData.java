/*
 * Pairs a message count with a set of thread ids; MessageStore.getMessageStatusData returns this
 * type.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Set;

public class MessageStatusData {

	public final int messageCount;
	/**
	 * The constructor stores the caller's set reference as given.
	 */
	public final Set<Long> threadIds;


	public MessageStatusData(int messageCount, Set<Long> threadIds) {
		this.messageCount = messageCount;
		this.threadIds = threadIds;
	}

	@Override
	public String toString() {
		return "{" +
				"messageCount = " + messageCount +
				", threadIds = " + threadIds +
				'}';
	}
}
