package com.pelvatix.bvolte.mms.providers;

import android.content.Context;

/**
 * The sms table of the tablet-mode store (mmssms.db, opened by MmsSmsProvider).
 */
public class SmsProvider {

    /** False when MmsSmsProvider has not opened the db. */
    public static boolean createDb(Context context) {
        return MmsSmsProvider.createTables(SmsProvider.class,
                "CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                        + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0)");
    }
}
