/*
 * Every call turns its URI into a Target through target() and runs on the db that
 * MmsSmsProvider.getDb() returns, so nothing works until MmsSmsProvider.createDb has opened that
 * db and createDb here has added these tables. Inserts fill in the box or the owning message that
 * the URI names. Inserts and deletes of messages recount the affected threads through
 * MmsSmsProvider.updateThread, which reads the sms table too. Observers are told on the new row's
 * URI after an insert and on the given URI after other changes.
 */
package com.pelvatix.bvolte.mms.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pdu, part and addr tables of the tablet-mode store (mmssms.db, opened by MmsSmsProvider),
 * served as the phone's mms provider serves its own: content://bvolte.v4b.mms for the messages,
 * .../&lt;id&gt; for one, .../inbox|sent|drafts|outbox (/&lt;id&gt;) for those of a box (a message inserted
 * there is in that box), .../&lt;id&gt;/part and .../&lt;id&gt;/addr for a message's parts and addresses,
 * .../part/&lt;id&gt; for one part, whose data is a file of its own when it is not text.
 */
public class MmsProvider extends ContentProvider {
    public static final String AUTHORITY = "bvolte.v4b.mms";

    /**
     * A box's position here plus one is its msg_box value: inbox 1, sent 2, drafts 3, outbox 4.
     */
    private static final List<String> BOXES = Arrays.asList("inbox", "sent", "drafts", "outbox");

    /** False when MmsSmsProvider has not opened the db. */
    public static boolean createDb(Context context) {
        // IF NOT EXISTS makes repeated calls harmless; pdu rows point to a thread by thread_id,
        // part rows to their message by mid, and addr rows by msg_id.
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

    /** Where a URI points: its table, the row selection and its values, the box or message that a new row goes to. */
    private static class Target {
        String table = "pdu";
        String where;
        List<String> args = new ArrayList<String>();
        int box;
        /**
         * where stays null for the root URI, which selects every pdu row; box stays 0 when no box
         * is named; msgId is set only for .../<id>/part and .../<id>/addr, and insert and getType
         * tell those URIs apart by it.
         */
        long msgId = -1;

        /**
         * Puts the caller's arguments after the URI's own, the same order in which
         * MmsSmsProvider.and puts the URI's clause first. The list grows in place, so a second
         * call would add them again; every method here calls it once. Null comes back only when
         * neither side has arguments.
         */
        String[] args(String[] selectionArgs) {
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
            return args.isEmpty() && selectionArgs == null ? null : args.toArray(new String[args.size()]);
        }
    }

    private static Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Target t = new Target();
        String first = segments.isEmpty() ? null : segments.get(0);
        String second = segments.size() > 1 ? segments.get(1) : null;
        String third = segments.size() > 2 ? segments.get(2) : null;
        // Only .../<id>/addr/<id> may have a third segment, so .../5/part/9 and .../inbox/5/x fail
        // here.
        if (segments.size() > 3 || (third != null && !("addr".equals(second) && TextUtils.isDigitsOnly(third)))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        } else if (BOXES.contains(first)) {
            t.box = BOXES.indexOf(first) + 1;
            t.where = "msg_box = ?";
            t.args.add(String.valueOf(t.box));
            if (second != null && TextUtils.isDigitsOnly(second)) {
                // For .../sent/12 the result is msg_box = ? AND _id = ? with the arguments 2 and
                // 12.
                t.where += " AND _id = ?";
                t.args.add(second);
            } else if (second != null) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } else if ("part".equals(first) && second != null && TextUtils.isDigitsOnly(second)) {
            t.table = "part";
            t.where = "_id = ?";
            t.args.add(second);
        } else if (first != null && TextUtils.isDigitsOnly(first)) {
            t.args.add(first);
            if (second == null) {
                t.where = "_id = ?";
            } else if ("part".equals(second) || "addr".equals(second)) {
                t.table = second;
                t.msgId = Long.parseLong(first);
                t.where = "part".equals(second) ? "mid = ?" : "msg_id = ?";
                if (third != null) {
                    // For .../5/addr/3 the result is msg_id = ? AND _id = ? with the arguments 5
                    // and 3.
                    t.where += " AND _id = ?";
                    t.args.add(third);
                }
            } else {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } else if (first != null) {
            // Any other first segment is unknown, including part with no numeric id; the root URI,
            // with no segments, keeps the defaults.
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return t;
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
        // target runs before the db check, so an unknown URI throws even while the db is closed; a
        // closed db gives a null cursor.
        Target t = target(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        if (db == null) {
            return null;
        }
        Cursor c = db.query(t.table, projection, MmsSmsProvider.and(t.where, selection), t.args(selectionArgs), null, null,
                sortOrder);
        if (getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        // Refuses URIs that name one existing row with no box or message for the new row, such as
        // .../7 and .../part/7; the root, the box URIs and a message's part or addr URIs pass.
        if ((t.where != null && t.msgId < 0 && t.box == 0) || ("part".equals(t.table) && t.msgId < 0)) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = MmsSmsProvider.getDb();
        if (db == null) {
            return null;
        }
        // The values are copied, so the caller's object stays as it was given; the box or owning
        // message from the URI then overrides any value set for that column.
        ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
        if (t.box > 0) {
            v.put("msg_box", t.box);
        } else if ("part".equals(t.table)) {
            v.put("mid", t.msgId);
        } else if ("addr".equals(t.table)) {
            v.put("msg_id", t.msgId);
        }
        long id = db.insert(t.table, null, v);
        if (id < 0) {
            return null;
        }
        Uri ret;
        if ("part".equals(t.table)) {
            ret = Uri.parse("content://" + AUTHORITY + "/part/" + id);
        } else if ("addr".equals(t.table)) {
            ret = Uri.parse("content://" + AUTHORITY + "/" + t.msgId + "/addr/" + id);
        } else {
            ret = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY), id);
            if (v.getAsLong("thread_id") != null) {
                MmsSmsProvider.updateThread(db, v.getAsLong("thread_id"));
            }
        }
        notifyChange(ret);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        // Thread counts are left as they are here; observers are notified only when a row changed.
        int count = db != null ? db.update(t.table, values, MmsSmsProvider.and(t.where, selection), t.args(selectionArgs)) : 0;
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        String where = MmsSmsProvider.and(t.where, selection);
        String[] args = t.args(selectionArgs);
        // Thread ids are read before the delete, while the rows still exist, and only for pdu
        // rows, since part and addr have no thread_id; each thread is recounted after the rows are
        // gone.
        List<Long> threads = db != null && "pdu".equals(t.table)
                ? MmsSmsProvider.threadIds(db, "pdu", where, args) : new ArrayList<Long>();
        int count = db != null ? db.delete(t.table, where, args) : 0;
        if (count > 0) {
            for (Long thread : threads) {
                MmsSmsProvider.updateThread(db, thread);
            }
            notifyChange(uri);
        }
        return count;
    }

    /** The data of a part (.../part/id) that is not text: a file of the app's, named in its _data. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        SQLiteDatabase db = MmsSmsProvider.getDb();
        // Only .../part/<id> has a file; a message's part list (msgId set), other tables and a
        // closed db are refused.
        if (!"part".equals(t.table) || t.msgId >= 0 || db == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The name comes from the part id alone, so .../part/7 always maps to PART_7 in the app's
        // private parts directory.
        File file = new File(getContext().getDir("parts", Context.MODE_PRIVATE), "PART_" + uri.getLastPathSegment());
        ContentValues v = new ContentValues(1);
        v.put("_data", file.getPath());
        // The path is written on every open; opening for read a part whose file was never written
        // fails in ParcelFileDescriptor.open with FileNotFoundException.
        db.update("part", v, t.where, t.args(null));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        // A single part reports its own ct through query, so an unknown id or a closed db gives
        // null.
        if ("part".equals(t.table) && t.msgId < 0) {
            Cursor c = query(uri, new String[] { "ct" }, null, null, null);
            try {
                return c != null && c.moveToFirst() ? c.getString(0) : null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // The root and a message's parts or addresses get the dir type; the remaining URIs get the
        // item type.
        return (t.where == null || t.msgId >= 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + "mms";
    }
}
