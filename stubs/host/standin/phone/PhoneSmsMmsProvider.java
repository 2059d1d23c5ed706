/*
 * All four authorities share one in-memory SQLite database through the static helper. Thread rows
 * are brought up to date by updateThread after each insert, update and delete, where the phone's
 * provider keeps them with database triggers.
 */
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's telephony SMS/MMS store (the device's own providers of the authorities
 * "sms", "mms" and "mms-sms"), for the host under Robolectric. One in-memory database behind the
 * three authorities, with the columns of {@link Telephony.Sms}, {@link Telephony.Mms} (pdu, part,
 * addr), threads and canonical addresses. Register one instance per authority:
 * {@code Robolectric.buildContentProvider(PhoneSmsMmsProvider.class).create("sms")} (and "mms",
 * "mms-sms"); {@link #register()} does the three.
 *
 * URIs: sms, sms/#, sms/inbox|sent|outbox|draft|queued|failed; mms, mms/#, mms/inbox|sent|outbox|drafts,
 * mms/#/part, mms/part/#, mms/#/addr; mms-sms/threadID?recipient=..., mms-sms/conversations,
 * mms-sms/canonical-address/#, mms-sms/canonical-addresses. The data of an MMS part that is not
 * text is a file (openFile on mms/part/#). The phone's APN table (authority "telephony":
 * carriers, carriers/current = the rows with current=1) holds what a test sets: the MMSC an
 * APN names.
 */
public class PhoneSmsMmsProvider extends ContentProvider {

    private static Helper helper;

    /** Registers the stand-in under the three authorities of the phone's message store. */
    public static void register() {
        org.robolectric.Robolectric.buildContentProvider(PhoneSmsMmsProvider.class).create("sms");
        org.robolectric.Robolectric.buildContentProvider(PhoneSmsMmsProvider.class).create("mms");
        org.robolectric.Robolectric.buildContentProvider(PhoneSmsMmsProvider.class).create("mms-sms");
        org.robolectric.Robolectric.buildContentProvider(PhoneSmsMmsProvider.class).create("telephony");
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                    + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
                    + " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                    + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                    + " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
                    + " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                    + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                    + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                    + " ctt_t TEXT, _data TEXT, text TEXT)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                    + " address TEXT, type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
                    + " has_attachment INTEGER DEFAULT 0)");
            // The APN table here has only name, apn, type, the MMS fields and current, far fewer
            // columns than the phone's carriers table.
            db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT, type TEXT,"
                    + " mmsc TEXT, mmsproxy TEXT, mmsport TEXT, current INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        synchronized (PhoneSmsMmsProvider.class) {
            if (helper == null) {
                helper = new Helper(getContext());
            }
        }
        return true;
    }

    /** Drops all messages and threads (between tests). */
    public static synchronized void reset() {
        helper = null;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static final String[] SMS_BOXES = { "inbox", "sent", "draft", "outbox", "failed", "queued" };
    private static final int[] SMS_TYPES = { Telephony.Sms.MESSAGE_TYPE_INBOX, Telephony.Sms.MESSAGE_TYPE_SENT,
            Telephony.Sms.MESSAGE_TYPE_DRAFT, Telephony.Sms.MESSAGE_TYPE_OUTBOX, Telephony.Sms.MESSAGE_TYPE_FAILED,
            Telephony.Sms.MESSAGE_TYPE_QUEUED };
    private static final String[] MMS_BOXES = { "inbox", "sent", "drafts", "outbox" };
    private static final int[] MMS_TYPES = { Telephony.Mms.MESSAGE_BOX_INBOX, Telephony.Mms.MESSAGE_BOX_SENT,
            Telephony.Mms.MESSAGE_BOX_DRAFTS, Telephony.Mms.MESSAGE_BOX_OUTBOX };

    /** Where a URI points: a table, a row selection and the box a new row goes to. */
    private static class Target {
        String table;
        String where;
        String boxColumn;
        int box = -1;
        long parentId = -1;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String authority = uri.getAuthority();
        Target t = new Target();
        String first = seg.isEmpty() ? null : seg.get(0);
        if ("sms".equals(authority)) {
            t.table = "sms";
            t.boxColumn = "type";
            int i = first != null ? indexOf(SMS_BOXES, first) : -1;
            if (i >= 0) {
                t.box = SMS_TYPES[i];
                t.where = "type=" + t.box;
                if (seg.size() > 1) {
                    t.where = and(t.where, "_id=" + Long.parseLong(seg.get(1)));
                }
            } else if (first != null && TextUtils.isDigitsOnly(first)) {
                t.where = "_id=" + Long.parseLong(first);
            }
        } else if ("mms".equals(authority)) {
            t.table = "pdu";
            t.boxColumn = "msg_box";
            int i = first != null ? indexOf(MMS_BOXES, first) : -1;
            if (i >= 0) {
                t.box = MMS_TYPES[i];
                t.where = "msg_box=" + t.box;
                if (seg.size() > 1) {
                    t.where = and(t.where, "_id=" + Long.parseLong(seg.get(1)));
                }
            } else if ("part".equals(first)) {
                t.table = "part";
                t.boxColumn = null;
                if (seg.size() > 1) {
                    t.where = "_id=" + Long.parseLong(seg.get(1));
                }
            } else if (first != null && TextUtils.isDigitsOnly(first)) {
                long id = Long.parseLong(first);
                if (seg.size() > 1 && "part".equals(seg.get(1))) {
                    t.table = "part";
                    t.boxColumn = null;
                    t.where = "mid=" + id;
                    t.parentId = id;
                } else if (seg.size() > 1 && "addr".equals(seg.get(1))) {
                    t.table = "addr";
                    t.boxColumn = null;
                    t.where = "msg_id=" + id;
                    t.parentId = id;
                } else {
                    t.where = "_id=" + id;
                }
            }
        } else if ("mms-sms".equals(authority)) {
            if ("canonical-address".equals(first)) {
                t.table = "canonical_addresses";
                t.where = "_id=" + Long.parseLong(seg.get(1));
            } else if ("canonical-addresses".equals(first)) {
                t.table = "canonical_addresses";
            } else {
                // Every other mms-sms path, conversations included, reads the threads table as it
                // stands. The phone's provider answers conversations with each thread's latest
                // message unless the simple form is asked for.
                t.table = "threads";
                if (seg.size() > 1 && TextUtils.isDigitsOnly(seg.get(1))) {
                    t.where = "_id=" + Long.parseLong(seg.get(1));
                }
            }
        } else if ("telephony".equals(authority)) {
            t.table = "carriers";
            if ("current".equals(uri.getLastPathSegment())) {
                t.where = "current=1";
            }
        } else {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return t;
    }

    /** Returns the id of the canonical address, adding it when new. */
    private long addressId(SQLiteDatabase db, String address) {
        Cursor c = db.query("canonical_addresses", new String[] { "_id" }, "address=?", new String[] { address },
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("address", address);
        return db.insert("canonical_addresses", null, v);
    }

    /** Returns the thread of exactly these recipients, creating it when there is none. */
    private long threadId(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<Long>();
        for (String r : recipients) {
            long id = addressId(db, r);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        java.util.Collections.sort(ids);
        String key = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { key }, null, null,
                null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", key);
        v.put("date", ShadowSystem.currentTimeMillis());
        v.put("type", recipients.size() > 1 ? 1 : 0);
        return db.insert("threads", null, v);
    }

    /** Recomputes count, date, snippet and read state of the thread from its messages. */
    private void updateThread(SQLiteDatabase db, long threadId) {
        if (threadId <= 0) {
            return;
        }
        String[] args = { Long.toString(threadId) };
        db.execSQL("UPDATE threads SET message_count = (SELECT COUNT(*) FROM sms WHERE thread_id = ?1)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?1),"
                + " read = CASE WHEN (SELECT COUNT(*) FROM sms WHERE thread_id = ?1 AND read = 0)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?1 AND read = 0) > 0 THEN 0 ELSE 1 END"
                + " WHERE _id = ?1", args);
        // Only SMS rows set the thread's date and snippet. An MMS changes the count and the read
        // state but never the snippet, whereas the phone's provider takes them from the latest
        // message of either kind.
        Cursor c = db.rawQuery("SELECT date, body FROM sms WHERE thread_id = ? ORDER BY date DESC LIMIT 1", args);
        try {
            if (c.moveToFirst()) {
                ContentValues v = new ContentValues();
                v.put("date", c.getLong(0));
                v.put("snippet", c.getString(1));
                db.update("threads", v, "_id=" + threadId, null);
            }
        } finally {
            c.close();
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = db();
        if ("mms-sms".equals(uri.getAuthority()) && "threadID".equals(uri.getLastPathSegment())) {
            long id = threadId(db, uri.getQueryParameters("recipient"));
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id" });
            c.addRow(new Object[] { id });
            return c;
        }
        Target t = target(uri);
        Cursor c = db.query(t.table, projection, and(t.where, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db();
        Target t = target(uri);
        ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
        if (t.boxColumn != null && t.box >= 0 && !v.containsKey(t.boxColumn)) {
            v.put(t.boxColumn, t.box);
        }
        if ("part".equals(t.table) && t.parentId >= 0) {
            v.put("mid", t.parentId);
        } else if ("addr".equals(t.table) && t.parentId >= 0) {
            v.put("msg_id", t.parentId);
        }
        if ("sms".equals(t.table)) {
            if (!v.containsKey("date")) {
                v.put("date", ShadowSystem.currentTimeMillis());
            }
            Long threadId = v.getAsLong("thread_id");
            String address = v.getAsString("address");
            if ((threadId == null || threadId <= 0) && address != null) {
                List<String> recipients = new ArrayList<String>();
                recipients.add(address);
                v.put("thread_id", threadId(db, recipients));
            }
        } else if ("pdu".equals(t.table) && !v.containsKey("date")) {
            v.put("date", ShadowSystem.currentTimeMillis() / 1000);
        }
        long id = db.insert(t.table, null, v);
        if (id < 0) {
            return null;
        }
        if (v.containsKey("thread_id")) {
            updateThread(db, v.getAsLong("thread_id"));
        }
        Uri ret;
        if ("part".equals(t.table)) {
            ret = ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
        } else if ("addr".equals(t.table)) {
            ret = ContentUris.withAppendedId(Uri.parse("content://mms/" + t.parentId + "/addr"), id);
        } else {
            ret = ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
        }
        notifyChange(ret);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        Target t = target(uri);
        int count = db.update(t.table, values, and(t.where, selection), selectionArgs);
        if (count > 0) {
            if ("sms".equals(t.table) || "pdu".equals(t.table)) {
                Cursor c = db.query(true, t.table, new String[] { "thread_id" }, and(t.where, selection), selectionArgs,
                        null, null, null, null);
                try {
                    while (c.moveToNext()) {
                        updateThread(db, c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        Target t = target(uri);
        String where = and(t.where, selection);
        if ("threads".equals(t.table)) {
            String threads = "thread_id IN (SELECT _id FROM threads" + (where != null ? " WHERE " + where : "") + ")";
            int count = db.delete("sms", threads, selectionArgs) + db.delete("pdu", threads, selectionArgs);
            db.delete("threads", where, selectionArgs);
            notifyChange(uri);
            return count;
        }
        List<Long> threads = new ArrayList<Long>();
        if ("sms".equals(t.table) || "pdu".equals(t.table)) {
            Cursor c = db.query(true, t.table, new String[] { "thread_id" }, where, selectionArgs, null, null, null,
                    null);
            try {
                while (c.moveToNext()) {
                    threads.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        int count = db.delete(t.table, where, selectionArgs);
        for (Long threadId : threads) {
            updateThread(db, threadId);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** The file of an MMS part (mms/part/#), named in its _data column. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        if (!"part".equals(t.table) || t.parentId >= 0 || t.where == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file is named in the cache directory and written into _data each time the part is
        // opened. The phone's provider picks a part's file when the part is inserted.
        File file = new File(getContext().getCacheDir(), "mms_part_" + uri.getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        db().update("part", v, t.where, null);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, a single row included, gets the directory type of its authority. The phone's
        // provider answers the item type for a single message.
        return "vnd.android.cursor.dir/" + uri.getAuthority();
    }
}
