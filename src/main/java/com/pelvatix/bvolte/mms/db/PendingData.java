package com.pelvatix.bvolte.mms.db;

public class PendingData {
	private final long rowId, retryTime;
	private final int messageType, error, tries;
	private final MessageStatus status;
	
	public PendingData(long rowId, MessageStatus status,
			int messageType, int error, int tries, long retryTime) {
		this.rowId = rowId;
		this.status = status;
		this.messageType = messageType;
		this.error = error;
		this.tries = tries;
		this.retryTime = retryTime;
	}

	public int getError() {
		return error;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getRetryTime() {
		return retryTime;
	}

	public long getRowId() {
		return rowId;
	}

	public MessageStatus getStatus() {
		return status;
	}

	public int getTries() {
		return tries;
	}
	
	@Override
	public String toString() {
		return "rowId = "+rowId+", messageType = "+messageType+
				", error = "+error+", tries = "+tries+", retryTime = "+retryTime;
	}
}
