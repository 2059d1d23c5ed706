/*
 * Writes each logging event to standard output as one line: formatted time, level, current thread
 * name, then the event text. A per-instance lock keeps this logger from printing two lines at
 * once.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.events.ILogging;
import com.pelvatix.visualvoicemail.api.events.LoggingEventArgs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggingJavaImpl implements ILogging {
	
	private static SimpleDateFormat loggingDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Object loggingLock = new Object();

	@Override
	public void onLoggingEntry(LoggingEventArgs eventArgs) {
		synchronized (loggingLock) {
			Date date = new Date(eventArgs.getTimeSecs());
			System.out.println(loggingDateFormat.format(date) + " [" + eventArgs.getLevel().toString() + "] [" + Thread.currentThread().getName() +"] " + eventArgs.getText());
		}
	}

}
