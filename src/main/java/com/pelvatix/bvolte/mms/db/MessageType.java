/*
 * Lists the kinds of message and event, each tied to a ThreadType and an MMS flag that the query
 * methods read. get(int) maps a stored position back to a constant, so declaration order matters
 * here too.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

public enum MessageType {
	SMS			(ThreadType.TELEPHONY, false),
	MMS			(ThreadType.TELEPHONY, true),
	MMS_PART	(ThreadType.TELEPHONY, true),

	MQTT_SMS	(ThreadType.MQTT, false),
	MQTT_MMS	(ThreadType.MQTT, true),

	EVENT_MEMBER_ENTER	(ThreadType.UNKNOWN, false),
	EVENT_MEMBER_LEAVE	(ThreadType.UNKNOWN, false),
	EVENT_CALL_LOG		(ThreadType.TELEPHONY, false);

	private final ThreadType threadType;
	private final boolean mms;


	private MessageType(ThreadType threadType, boolean mms) {
		this.threadType = threadType;
		this.mms = mms;
	}
	
	/**
	 * A negative or too-large code is caught and logged, and falls back to SMS.
	 */
	public static MessageType get(int code) {
		try {
			return values()[code];
		}
		catch(Exception e) {
			Log2.error(MessageType.class, e);
			return SMS;
		}
		
	}

	public ThreadType getThreadType() {
		return threadType;
	}

	public boolean isCallLog() {
		return this == EVENT_CALL_LOG;
	}

	public boolean isEvent() {
		return this == EVENT_MEMBER_ENTER || this == EVENT_MEMBER_LEAVE;
	}

	/**
	 * True for MMS, MMS_PART and MQTT_MMS; isSms below covers only SMS and MQTT_SMS, so the three
	 * event types are neither.
	 */
	public boolean isMms() {
		return mms;
	}

	public boolean isSms() {
		return this == SMS || this == MQTT_SMS;
	}

	/**
	 * EVENT_CALL_LOG is tied to TELEPHONY, so it counts as telephony along with SMS, MMS and
	 * MMS_PART.
	 */
	public boolean isTelephony() {
		return threadType == ThreadType.TELEPHONY;
	}
}
