package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

public enum ThreadType {
	UNKNOWN, TELEPHONY, MQTT;
	
	public static ThreadType get(int id) {
		try {
			return values()[id];
		} catch (Exception e) {
			Log2.warn(ThreadType.class, e);
			return TELEPHONY;
		}
	}
}
