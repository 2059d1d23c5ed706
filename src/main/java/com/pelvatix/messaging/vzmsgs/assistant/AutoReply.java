/*
 * Holds an auto-reply's message text and end date, and converts dates to and from the US-locale
 * pattern "MM/dd/yyyy HH:mm z" through one shared static formatter.
 */
package com.pelvatix.messaging.vzmsgs.assistant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoReply {
	public static final String KEY_AUTO_REPLY_EXPIRY = "auto-reply-expiry";

	public static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm z", Locale.US);

	public String endDate;
	public String message;

	public static String format(Object date) {
		return DATE_FORMATER.format(date);
	}

	public static Date parse(String date) throws ParseException {
		return DATE_FORMATER.parse(date);
	}
}
