/*
 * The static helper holds the one handle to the encrypted db. createDb checks the file against the
 * key and builds the helper once; the providers of this package then reach the db through getDb
 * and add their own tables with createTables. The static helpers keep threads in step with
 * messages: getOrCreateThreadId maps a set of recipients to one thread through
 * canonical_addresses, and threadIds and updateThread recount threads after SmsProvider and
 * MmsProvider change rows. and/args build the where clause and its arguments the same way for all
 * three providers.
 */
package com.pelvatix.bvolte.mms.providers;

import app.platform.common.util.logging.Log2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvatix.messaging.internal.enums.DbEncryptionState;
import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.internal.utils.DbUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablet (over-the-top) mode keeps its own SMS/MMS store in the encrypted mmssms.db instead of the
 * phone's. This class opens it with the key and owns the conversation tables; SmsProvider and
 * MmsProvider add their tables to the same db afterwards. As a provider (authority bvolte.v4b.mms-sms)
 * it serves content://bvolte.v4b.mms-sms/conversations (/&lt;id&gt; for one),
 * .../canonical-address/&lt;id&gt; and .../threadID?recipient=... (the thread of those recipients,
 * created when there is none), as the phone's mms-sms provider serves them.
 */
public class MmsSmsProvider extends ContentProvider {
    public static final String AUTHORITY = "bvolte.v4b.mms-sms";

    private static final int DB_VERSION = 1;

    /**
     * Null until a createDb call passes the key check; it is read and written only under the class
     * lock that createDb and getDb share.
     */
    private static DatabaseHelper helper;

    static final class DatabaseHelper extends SQLiteOpenHelper {
        private final String cryptoKey;

        private DatabaseHelper(Context context, String cryptoKey) {
            super(context, MessagingDb.MMSSMS.getDbFileName(), null, DB_VERSION);
            this.cryptoKey = cryptoKey == null ? "" : cryptoKey;
        }

        /**
         * Passes the stored key on every call, so callers never handle it; the helper keeps the
         * opened db and hands it back on later calls.
         */
        SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase(cryptoKey);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log2.info(MmsSmsProvider.class, "onCreate");
            // Runs only when the file has no schema yet; the sms, pdu, part and addr tables come
            // from the other providers' createDb calls, which run on every start.
            db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0, recipient_ids TEXT,"
                    + " snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                    + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS canonical_addresses (_id INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT, address TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Checks the file against the key (a plain db is encrypted in place) and opens it; false when
     * the key does not fit or the db cannot be opened. Only the first call fixes the key.
     */
    public static synchronized boolean createDb(Context context, String key) {
        if (helper == null) {
            SQLiteDatabase.loadLibs(context);
            DbEncryptionState state = DbUtils.getInstance().verifyEncryptDb(MessagingDb.MMSSMS, key);
            Log2.info(MmsSmsProvider.class, "createDb: dbEncryptionState = " + state);
            // Any other state leaves helper null and returns false, so a later call checks the key
            // again rather than keeping a helper that cannot open the file.
            if (state != DbEncryptionState.OK_NOW && state != DbEncryptionState.OK_NONE
                    && state != DbEncryptionState.OK_START_NO && state != DbEncryptionState.OK_START_YES
                    && state != DbEncryptionState.OK) {
                return false;
            }
            // The application context is held so that the static helper keeps no shorter-lived
            // context.
            helper = new DatabaseHelper(context.getApplicationContext(), key);
        }
        try {
            // Opening here reports a bad key or an unreadable file now, as false, rather than at
            // the first query.
            return helper.getWritableDatabase() != null;
        } catch (Exception e) {
            Log2.error(MmsSmsProvider.class, "createDb: failed", e);
            return false;
        }
    }

    /** The open mmssms db, or null until {@link #createDb} has opened it. */
    static synchronized SQLiteDatabase getDb() {
        return helper != null ? helper.getWritableDatabase() : null;
    }

    /** Runs the CREATE statements of one provider's tables on the shared db. */
    static boolean createTables(Class<?> owner, String... statements) {
        try {
            SQLiteDatabase db = getDb();
            if (db == null) {
                Log2.warn(owner, "createDb: mmssms db not created");
                return false;
            }
            for (String sql : statements) {
                db.execSQL(sql);
            }
            return true;
        } catch (Exception e) {
            Log2.error(owner, "createDb: failed", e);
            return false;
        }
    }

    /** The id of the canonical address, added when new. */
    private static long addressId(SQLiteDatabase db, String address) {
        // Addresses match only as exact strings, so one number written two ways gets two ids.
        Cursor c = db.query("canonical_addresses", new String[] { "_id" }, "address = ?", new String[] { address },
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues(1);
        v.put("address", address);
        return db.insert("canonical_addresses", null, v);
    }

    /** The thread of exactly these recipients, created when there is none. */
    static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        // Duplicates are dropped and the ids sorted, so recipient order does not matter: ids 4, 2
        // and 4 give the key "2 4", the same as 2 and 4.
        List<Long> ids = new ArrayList<Long>();
        for (String recipient : recipients) {
            long id = addressId(db, recipient);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        String key = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids = ?", new String[] { key }, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues(3);
        v.put("recipient_ids", key);
        v.put("date", System.currentTimeMillis());
        // More than one distinct address makes type 1, otherwise 0; message_count stays 0 until
        // updateThread runs.
        v.put("type", ids.size() > 1 ? 1 : 0);
        return db.insert("threads", null, v);
    }

    /** The threads of the rows of a table that a selection picks, each once. */
    static List<Long> threadIds(SQLiteDatabase db, String table, String where, String[] args) {
        List<Long> threads = new ArrayList<Long>();
        // Grouping by thread_id returns each thread once, however many selected rows it holds;
        // rows with a null thread are skipped.
        Cursor c = db.query(table, new String[] { "thread_id" }, where, args, "thread_id", null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    threads.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return threads;
    }

    /** Counts the thread's messages again, and takes the date of its last text. */
    static void updateThread(SQLiteDatabase db, long threadId) {
        // ?1 binds the one threadId in every place. The count adds sms and pdu rows, so both
        // tables must exist. The date only moves forward and only from sms dates, so an MMS leaves
        // it as it is.
        db.execSQL("UPDATE threads SET message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?1),"
                + " date = MAX(date, IFNULL((SELECT MAX(date) FROM sms WHERE thread_id = ?1), 0)) WHERE _id = ?1",
                new Object[] { threadId });
    }

    /** The table, the row selection and its id of a URI of this provider. */
    private static String[] target(Uri uri) {
        // For example, .../conversations gives threads with no where and a null id, and
        // .../conversations/4 gives _id = ? with 4; deeper paths, or canonical-address without a
        // numeric id, throw.
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? null : segments.get(0);
        String id = segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(1)) ? segments.get(1) : null;
        if ("conversations".equals(first) && (id != null || segments.size() == 1)) {
            return new String[] { "threads", id != null ? "_id = ?" : null, id };
        } else if ("canonical-address".equals(first) && id != null) {
            return new String[] { "canonical_addresses", "_id = ?", id };
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        // The caller's clause is bracketed so an OR in it stays inside the URI's restriction: _id
        // = ? with read = 0 OR seen = 0 gives _id = ? AND (read = 0 OR seen = 0).
        return TextUtils.isEmpty(b) ? a : a + " AND (" + b + ")";
    }

    /** The value of a URI's own selection (its id, if any) ahead of the caller's selection arguments. */
    static String[] args(String value, String[] selectionArgs) {
        // The id goes first because and() puts the URI's _id = ? ahead of the caller's clause;
        // with no id, the caller's array comes back as it is, null included.
        if (value == null) {
            return selectionArgs;
        }
        List<String> all = new ArrayList<String>();
        all.add(value);
        if (selectionArgs != null) {
            Collections.addAll(all, selectionArgs);
        }
        return all.toArray(new String[all.size()]);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDb();
        // threadID is answered before target(), which knows no such path. Every recipient
        // parameter counts, so ...threadID?recipient=a&recipient=b gives the thread of both as a
        // one-row _id cursor.
        if (db != null && "/threadID".equals(uri.getPath())) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id" });
            c.addRow(new Object[] { getOrCreateThreadId(db, uri.getQueryParameters("recipient")) });
            return c;
        }
        String[] target = target(uri);
        if (db == null) {
            return null;
        }
        Cursor c = db.query(target[0], projection, and(target[1], selection), args(target[2], selectionArgs), null, null,
                sortOrder);
        if (getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /** Threads and addresses come with their messages: nothing is inserted here. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Cannot insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        SQLiteDatabase db = getDb();
        // Threads and addresses are changed directly, with no recount; observers hear of it only
        // when rows changed.
        return db == null ? 0 : notified(uri, db.update(target[0], values, and(target[1], selection),
                args(target[2], selectionArgs)));
    }

    /** Tells the observers of the URI about changed rows; returns the count. */
    private int notified(Uri uri, int count) {
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        SQLiteDatabase db = getDb();
        return db == null ? 0 : notified(uri, db.delete(target[0], and(target[1], selection),
                args(target[2], selectionArgs)));
    }

    @Override
    public String getType(Uri uri) {
        // A single row gets the same dir type as its table, e.g.
        // vnd.android.cursor.dir/bvolte.v4b.mms-sms.threads.
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + target(uri)[0];
    }
}
