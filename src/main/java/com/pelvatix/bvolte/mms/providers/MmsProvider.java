package com.pelvatix.bvolte.mms.providers;

import android.content.Context;

/**
 * The pdu, part and addr tables of the tablet-mode store (mmssms.db, opened by MmsSmsProvider).
 */
public class MmsProvider {

    /** False when MmsSmsProvider has not opened the db. */
    public static boolean createDb(Context context) {
        return MmsSmsProvider.createTables(MmsProvider.class,
                "CREATE TABLE IF NOT EXISTS pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, m_id TEXT,"
                        + " sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                        + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER,"
                        + " d_rpt INTEGER, tr_id TEXT, st INTEGER, resp_st INTEGER, retr_st INTEGER,"
                        + " locked INTEGER DEFAULT 0)",
                "CREATE TABLE IF NOT EXISTS part (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER,"
                        + " cd TEXT, fn TEXT, cid TEXT, cl TEXT, _data TEXT, text TEXT)",
                "CREATE TABLE IF NOT EXISTS addr (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER,"
                        + " charset INTEGER)");
    }
}
