/*
 * Sends each library log event to Android's logcat under one fixed tag. The event's LogLevel picks
 * the matching Log method. The text is prefixed with the level and the name of the calling thread.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.util.Log;

import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.events.ILogging;
import com.pelvatix.visualvoicemail.api.events.LoggingEventArgs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggingAndroidImpl implements ILogging {
    //********** Private Attributes ***********

    private static final String TAG = "VzVisualVoicemail";

    private static SimpleDateFormat loggingDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Object loggingLock = new Object();

    public LoggingAndroidImpl() {

    }

    @Override
    public void onLoggingEntry(LoggingEventArgs args) {
        // The lock is per instance, so entries sent through the same logger are written one at a
        // time.
        synchronized (loggingLock) {
            LogLevel logLevel = args.getLevel();
            Date currentDate = new Date(args.getTimeSecs());
            // For example, an INFO event with text "login ok" raised on thread "main" is logged as
            // "[INFO] [main] login ok".
            String message = "[" + args.getLevel().toString() + "] [" + Thread.currentThread().getName() + "] " + args.getText();

            // A level outside these six matches no branch, so nothing is written.
            if (logLevel == LogLevel.VERBOSE) {
                Log.v(TAG, message);
            } else if (logLevel == LogLevel.DEBUG) {
                Log.d(TAG, message);
            } else if (logLevel == LogLevel.INFO) {
                Log.i(TAG, message);
            } else if (logLevel == LogLevel.WARN) {
                Log.w(TAG, message);
            } else if (logLevel == LogLevel.ERROR) {
                Log.e(TAG, message);
            } else if (logLevel == LogLevel.FATAL) {
                // FATAL uses Log.wtf, which logcat reports as a failure that should never happen,
                // not as a plain error.
                Log.wtf(TAG, message);
            }
        }
    }
}
