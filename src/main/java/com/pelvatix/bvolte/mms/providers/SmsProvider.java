/*
 * Every call turns the URI into an optional row id with id() and joins it with the caller's
 * selection through MmsSmsProvider.and and args, on the shared db from MmsSmsProvider.getDb().
 * That db must be open, and createDb must have added this table. Inserts and deletes keep the
 * threads in step: an insert finds or creates the thread of its address and recounts it, and a
 * delete recounts each thread that lost rows.
 */
package com.pelvatix.bvolte.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sms table of the tablet-mode store (mmssms.db, opened by MmsSmsProvider), served as the
 * phone's sms provider serves its own: content://bvolte.v4b.sms for the texts, .../&lt;id&gt; for one.
 * A text inserted with no thread goes to the conversation of its address.
 */
public class SmsProvider extends ContentProvider {
    public static final String AUTHORITY = "bvolte.v4b.sms";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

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

    /** The id of a URI of this provider: null for all texts, the one of .../id. */
    private static String id(Uri uri) {
        // Any path but the root or one numeric segment throws, e.g. .../5/x.
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        } else if (segments.size() == 1 && TextUtils.isDigitsOnly(segments.get(0))) {
            return segments.get(0);
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    /**
     * _id = ? goes first, matching MmsSmsProvider.args, which puts the id ahead of the caller's
     * arguments.
     */
    private static String where(String id, String selection) {
        return MmsSmsProvider.and(id != null ? "_id = ?" : null, selection);
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = id(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        if (db == null) {
            return null;
        }
        Cursor c = db.query("sms", projection, where(id, selection), MmsSmsProvider.args(id, selectionArgs), null, null,
                sortOrder);
        if (getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Texts are inserted only at the root; .../5 is refused.
        if (!uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = MmsSmsProvider.getDb();
        if (db == null) {
            return null;
        }
        // The values are copied, so the thread id filled in below does not reach the caller's
        // values.
        ContentValues v = new ContentValues(values);
        Long threadId = v.getAsLong("thread_id");
        String address = v.getAsString("address");
        // A missing or non-positive thread_id with an address puts the text in that address's
        // one-recipient thread: an address with canonical id 3 goes to the thread whose
        // recipient_ids is "3", which is created if there is none.
        if ((threadId == null || threadId <= 0) && address != null) {
            threadId = MmsSmsProvider.getOrCreateThreadId(db, Collections.singletonList(address));
            v.put("thread_id", threadId);
        }
        long id = db.insert("sms", null, v);
        if (id < 0) {
            return null;
        }
        // The recount runs after the insert, so the new text is counted and its date can move the
        // thread's date forward.
        if (threadId != null) {
            MmsSmsProvider.updateThread(db, threadId);
        }
        Uri ret = ContentUris.withAppendedId(CONTENT_URI, id);
        notifyChange(ret);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = id(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        int count = db != null ? db.update("sms", values, where(id, selection), MmsSmsProvider.args(id, selectionArgs)) : 0;
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = id(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        // Threads are collected before the delete, while the rows still hold their thread_id, and
        // recounted once the rows are gone.
        List<Long> threads = db != null
                ? MmsSmsProvider.threadIds(db, "sms", where(id, selection), MmsSmsProvider.args(id, selectionArgs))
                : new ArrayList<Long>();
        int count = db != null ? db.delete("sms", where(id, selection), MmsSmsProvider.args(id, selectionArgs)) : 0;
        if (count > 0) {
            for (Long thread : threads) {
                MmsSmsProvider.updateThread(db, thread);
            }
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return id(uri) == null ? "vnd.android.cursor.dir/sms" : "vnd.android.cursor.item/sms";
    }
}
