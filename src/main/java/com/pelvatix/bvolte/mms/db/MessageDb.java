/*
 * Keeps the app's messages, threads, addresses, media links and pending sends in an encrypted
 * SQLite (SQLCipher) database, and mirrors SMS changes into the phone's SMS store through each
 * row's native_id. createDb registers this instance in the settings and opens the database; start
 * then receives the open database, imports the phone's SMS when the message table is empty, sets
 * loaded and tells the load listeners. Each thread row holds running totals (count, unread,
 * failed, snippet, time) that insertRow, deleteRows, markThreadRead and setMessageStatus keep in
 * step with the message rows. Each change then goes to every registered listener plus the caller's
 * own listener, through targets.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Sms;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The message store over the message database (see MessageSchema). SMS are written to the phone's
 * store too, and the local row keeps the phone's id as native_id. Every change is reported to the
 * listener passed in and to the added listeners.
 */
public class MessageDb implements MessageStore {

    /**
     * The authority of this store's message URIs; getMessageStoreUri builds them and
     * isMessageStoreUri recognises them by prefix.
     */
    public static final String AUTHORITY = "bvolte.v4b.vma";
    private static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/message");
    /**
     * Written into user_id of every message and thread row, and returned as text ("0") by
     * getCurrentUserIdString.
     */
    private static final long USER_ID = 0;

    /**
     * Created lazily by getInstance under the class lock, so all callers share one store.
     */
    private static MessageDb instance;

    private Context context;
    /**
     * Null until start runs; db() falls back to the helper's database in the meantime.
     */
    private volatile SQLiteDatabase db;
    private volatile boolean loaded;
    /**
     * Stays 0 until setPriorityThread is called; isThreadLoaded reports this thread as loaded even
     * while the import is still running.
     */
    private volatile long priorityThread;
    /**
     * decrementAndGet hands out -1, -2, -3 and so on, so temporary ids are always negative, which
     * is exactly what isTempMessageId tests.
     */
    private final AtomicLong tempId = new AtomicLong(0);
    /**
     * Both listener lists receive every change through targets; removeListener clears a listener
     * from both. Copy-on-write lists let listeners be added or removed while a notification loop
     * is iterating them.
     */
    private final List<MessageStoreListener> listeners = new CopyOnWriteArrayList<MessageStoreListener>();
    private final List<MessageStoreListener> notificationListeners = new CopyOnWriteArrayList<MessageStoreListener>();
    private final List<MessageStoreLoadListener> loadListeners = new CopyOnWriteArrayList<MessageStoreLoadListener>();
    private final List<ContentManager> contentManagers = new CopyOnWriteArrayList<ContentManager>();

    /**
     * Lazily creates the single store; synchronized so two threads cannot each create one.
     */
    public static synchronized MessageDb getInstance() {
        if (instance == null) {
            instance = new MessageDb();
        }
        return instance;
    }

    /**
     * Turns null into the empty string; insertRow uses it so a thread's snippet is never NULL.
     */
    public static String noNull(String s) {
        return s != null ? s : "";
    }

    /**
     * Opens (and creates) the encrypted database with the key; the first open starts the store.
     */
    public boolean createDb(Context context, String key) {
        // Keeps the application context rather than the caller's, because the store is a
        // long-lived singleton.
        this.context = context.getApplicationContext();
        ApplicationSettings settings = ApplicationSettings.getInstance(context);
        // Registers only when no store is set yet, so a second createDb does not replace the first
        // store.
        if (settings.getMessageStore() == null) {
            // MessageDbHelper.onOpen starts the store it finds in the settings
            settings.setMessageStore(this);
        }
        try {
            // Opening the writable database is what triggers the helper's open and with it start;
            // any exception is logged and reported as false.
            return MessageDbHelper.getInstance(key).getWritableDatabase() != null;
        } catch (Exception e) {
            Log2.error(MessageDb.class, "createDb: failed", e);
            return false;
        }
    }

    /** The thread the user looks at: its messages are loaded first. */
    public void setPriorityThread(long threadId) {
        // Only affects isThreadLoaded before the import finishes.
        priorityThread = threadId;
    }

    public void addNotificationListener(MessageStoreListener listener) {
        notificationListeners.add(listener);
    }

    /**
     * Reads the volatile field once into a local, so the null check and the return see the same
     * value; before start, asks the helper without a key.
     */
    private SQLiteDatabase db() {
        SQLiteDatabase d = db;
        return d != null ? d : MessageDbHelper.getInstance().getWritableDatabase();
    }

    /**
     * Falls back to the settings' context when createDb has not run.
     */
    private Context ctx() {
        return context != null ? context : ApplicationSettings.getInstance().getContext();
    }

    /**
     * Snapshot of both lists, then the caller's listener appended once unless it is already
     * registered, so no listener is called twice for one change; the order is registered,
     * notification, caller.
     */
    private List<MessageStoreListener> targets(MessageStoreListener listener) {
        List<MessageStoreListener> all = new ArrayList<MessageStoreListener>(listeners);
        all.addAll(notificationListeners);
        if (listener != null && !all.contains(listener)) {
            all.add(listener);
        }
        return all;
    }

    /**
     * Turns bind values into strings with String.valueOf; for example args(5L, 2) gives {"5",
     * "2"}.
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    /**
     * Returns the first column of the first row, or def when the cursor is null, has no rows, or
     * holds NULL; for example MAX(_id) over no rows yields one NULL row and so returns def.
     */
    private long queryLong(String sql, String[] args, long def) {
        Cursor c = SqliteWrapper.rawQuery(db(), sql, args);
        try {
            return (c != null && c.moveToFirst() && !c.isNull(0)) ? c.getLong(0) : def;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns null both when there is no row and when the column is NULL.
     */
    private String queryString(String sql, String[] args) {
        Cursor c = SqliteWrapper.rawQuery(db(), sql, args);
        try {
            return (c != null && c.moveToFirst()) ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // lifecycle

    @Override
    public void start(SQLiteDatabase db) {
        // Called with the opened database; the db field must be set before anything below queries
        // it.
        Log2.d(MessageDb.class, "start: db = " + db);
        this.db = db;
        // onStarted(false) is sent before any import, so load listeners hear of the start first.
        for (MessageStoreLoadListener l : loadListeners) {
            l.onStarted(false);
        }
        // Imports only into an empty message table, so later starts do not duplicate the phone's
        // SMS.
        if (queryLong("SELECT COUNT(*) FROM message", null, 0) == 0) {
            loadFromPhone();
        }
        // Set even when the import failed partway, because loadFromPhone catches its own
        // exceptions.
        loaded = true;
        for (MessageStoreLoadListener l : loadListeners) {
            l.onLoadComplete();
        }
        // the message database takes part in the engine's start until it is loaded
        ApplicationSettings.getInstance(ctx()).setInited(AppInitComponent.MDB, AppInitPhase.INIT_COMPLETE);
    }

    /**
     * Copies the phone's SMS into the database, threads first.
     */
    private void loadFromPhone() {
        // Copies rows in ascending date order, so the last insertRow for each thread leaves the
        // newest message as its snippet. Each row finds or creates its thread from its single
        // address. On an exception the rows already copied stay, and listeners still get what was
        // collected.
        Context context = ctx();
        // Without a context it returns before any listener is told anything.
        if (context == null) {
            return;
        }
        List<ThreadLoadData> threads = new ArrayList<ThreadLoadData>();
        List<MessageLoadData> messages = new ArrayList<MessageLoadData>();
        Cursor c = null;
        try {
            c = SqliteWrapper.query(context, VZUris.getSmsUri(), new String[] { Sms._ID, Sms.ADDRESS, Sms.BODY,
                    Sms.DATE, Sms.TYPE, Sms.STATUS, Sms.READ, Sms.SEEN, Sms.DATE_SENT }, null, null, Sms.DATE + " ASC");
            while (c != null && c.moveToNext()) {
                String address = c.getString(1);
                // getThreadId always finds or creates the thread, whatever its last argument, so
                // every imported SMS has a thread.
                long threadId = getThreadId(ThreadType.TELEPHONY, null, Collections.singleton(address), false);
                MessageStatus status = MessageStatus.getSmsStatus(c.getInt(4), c.getInt(5), false);
                // Column positions follow the projection: 0 id, 1 address, 2 body, 3 date, 4 type,
                // 5 status, 6 read, 7 seen, 8 date sent; the phone's id becomes native_id.
                long rowId = insertRow(MessageType.SMS, threadId, c.getLong(0), address, status, c.getLong(3),
                        c.getLong(8), c.getInt(6) != 0, c.getInt(7) != 0, c.getString(2), null, 0);
                // One entry per message, so a thread with many messages appears many times in this
                // list.
                threads.add(new ThreadLoadData(threadId, 0));
                messages.add(new MessageLoadData(rowId, MessageType.SMS, c.getLong(0), threadId));
            }
        } catch (Exception e) {
            Log2.error(MessageDb.class, "loadFromPhone: failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        for (MessageStoreLoadListener l : loadListeners) {
            l.onThreadsLoaded(threads);
            // The same size is passed as both counts, because this import loads every message at
            // once.
            l.onMessagesLoaded(messages, messages.size(), messages.size());
        }
    }

    @Override
    public void clearDatabase() {
        // Empties every schema table but keeps the tables; the phone's SMS store is not touched.
        SQLiteDatabase d = db();
        for (MessageSchema.Table table : MessageSchema.getTables()) {
            d.execSQL("DELETE FROM " + table.getTableName());
        }
    }

    @Override
    public void resyncDatabase() {
        // Rows are cleared first so that loadFromPhone re-imports from scratch; loaded is false
        // while it runs, and no onStarted is sent here.
        clearDatabase();
        loaded = false;
        loadFromPhone();
        loaded = true;
        for (MessageStoreLoadListener l : loadListeners) {
            l.onLoadComplete();
        }
    }

    // addresses

    @Override
    public String normalizeAddress(String address) {
        // Null gives the empty string.
        if (address == null) {
            return "";
        }
        String addr = address.trim();
        // Anything with '@' is treated as an email address and only lower-cased.
        if (addr.indexOf('@') >= 0) {
            return addr.toLowerCase();
        }
        StringBuilder sb = new StringBuilder();
        // Keeps digits, and '+' only when it would be the first kept character; for example "(555)
        // 123-4567" gives "5551234567".
        for (char ch : addr.toCharArray()) {
            if (Character.isDigit(ch) || (ch == '+' && sb.length() == 0)) {
                sb.append(ch);
            }
        }
        String digits = sb.toString();
        // a North American number with its country code is the same number without it
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        } else if (digits.length() == 12 && digits.startsWith("+1")) {
            digits = digits.substring(2);
        }
        // With no digit or leading plus at all, such as an alphanumeric sender, the trimmed input
        // is returned unchanged.
        return digits.length() > 0 ? digits : addr;
    }

    @Override
    public String getCurrentUserIdString() {
        return String.valueOf(USER_ID);
    }

    @Override
    public List<Long> getAddressIds(Collection<String> addresses) {
        // Returns one id per input address in input order; an address is normalized, looked up,
        // and inserted when missing, so repeated or differently formatted forms of one number get
        // the same id.
        List<Long> ids = new ArrayList<Long>();
        SQLiteDatabase d = db();
        for (String address : addresses) {
            String addr = normalizeAddress(address);
            long id = queryLong("SELECT _id FROM address WHERE address = ?", args(addr), -1);
            if (id == -1) {
                ContentValues v = new ContentValues(1);
                v.put("address", addr);
                id = d.insert("address", null, v);
            }
            ids.add(id);
        }
        return ids;
    }

    @Override
    public Collection<DeleteThreadResults> deleteThreads(Long[] threadIds, boolean notify, MessageStoreListener listener, Object token) {
        // For each thread, the recipients and type are read before its rows go, since afterwards
        // the thread row is gone; a missing thread yields null recipients and type 1. Listeners
        // are told once, after all threads are deleted.
        List<DeleteThreadResults> results = new ArrayList<DeleteThreadResults>();
        for (Long threadId : threadIds) {
            String recipients = queryString("SELECT recipients FROM thread WHERE _id = ?", args(threadId));
            ThreadType type = ThreadType.get((int) queryLong("SELECT type FROM thread WHERE _id = ?", args(threadId), 1));
            // deleteRows also removes the phone copies of the thread's SMS.
            Collection<MessageId> deleted = deleteRows("thread_id = ?", args(threadId));
            db().delete("thread", "_id = ?", args(threadId));
            results.add(new DeleteThreadResults(threadId, type, deleted, recipients));
        }
        for (MessageStoreListener l : targets(listener)) {
            l.onDeleteThreads(results, notify, token);
        }
        return results;
    }

    @Override
    public void addListener(MessageStoreListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(MessageStoreListener listener) {
        // Removes the listener from both lists, whichever one it was added to.
        listeners.remove(listener);
        notificationListeners.remove(listener);
    }

    @Override
    public void addLoadListener(MessageStoreLoadListener listener) {
        loadListeners.add(listener);
    }

    @Override
    public void removeLoadListener(MessageStoreLoadListener listener) {
        loadListeners.remove(listener);
    }

    @Override
    public void addContentManager(ContentManager mgr) {
        contentManagers.add(mgr);
    }

    @Override
    public void removeContentManager(ContentManager mgr) {
        contentManagers.remove(mgr);
    }

    // general queries

    /**
     * A notification or retrieved message is known when a message holds its transaction id.
     */
    @Override
    public boolean exists(GenericPdu pdu) {
        // Only NotificationInd and RetrieveConf carry a transaction id here; any other pdu, or a
        // null id, gives false.
        byte[] tid = null;
        if (pdu instanceof NotificationInd) {
            tid = ((NotificationInd) pdu).getTransactionId();
        } else if (pdu instanceof RetrieveConf) {
            tid = ((RetrieveConf) pdu).getTransactionId();
        }
        // The id bytes become a string in the platform default charset before being compared with
        // msg_id.
        return tid != null && queryLong("SELECT COUNT(*) FROM message WHERE msg_id = ?", args(new String(tid)), 0) > 0;
    }

    @Override
    public MessageItem getMessage(long id) {
        return MsgThreadQuery.getMessageItem(id);
    }

    /**
     * Inserts a row of the message table and its text row, and counts it in its thread.
     */
    private long insertRow(MessageType type, long threadId, long nativeId, String address, MessageStatus status,
            long time, long deliveryTime, boolean read, boolean seen, String body, String subject, int errorCode) {
        // Direction comes from the status: outbound rows take the device's MDN as sender and the
        // address as to_addrs; inbound rows take the address as sender and an empty to_addrs.
        // Outbound rows are always stored as read and seen.
        boolean outbound = !status.isInbound();
        ContentValues v = new ContentValues(14);
        v.put("user_id", USER_ID);
        v.put("thread_id", threadId);
        v.put("type", type.ordinal());
        v.put("native_id", nativeId);
        v.put("time", time);
        v.put("outbound", outbound ? 1 : 0);
        v.put("from_addr", outbound ? ApplicationSettings.getInstance(ctx()).getMDN() : address);
        v.put("to_addrs", outbound ? address : "");
        v.put("status", status.ordinal());
        v.put("read", (read || outbound) ? 1 : 0);
        v.put("seen", (seen || outbound) ? 1 : 0);
        v.put("delivery_time", deliveryTime);
        v.put("error_code", errorCode);
        SQLiteDatabase d = db();
        // The text row is keyed by the message's rowid, so text.rowid equals message._id;
        // deleteRows and updateMessage rely on that.
        long rowId = d.insert("message", null, v);
        ContentValues t = new ContentValues(3);
        t.put("rowid", rowId);
        t.put("body", body);
        t.put("subject", subject);
        d.insert("text", null, t);
        // time can only move forward through MAX, count grows by 1, unread grows by 1 only for an
        // unread inbound message, and snippet, direction and content type are taken from this
        // message even when it is older.
        d.execSQL("UPDATE thread SET time = MAX(time, ?), count = count + 1, unread = unread + ?, snippet = ?,"
                + " last_msg_direction = ?, last_msg_content_type = ? WHERE _id = ?", new Object[] { time,
                (read || outbound) ? 0 : 1, noNull(body),
                outbound ? MessageDirection.OUTGOING.getValue() : MessageDirection.INCOMING.getValue(),
                type.isMms() ? "application/vnd.wap.multipart.related" : "text/plain", threadId });
        return rowId;
    }

    @Override
    public MessageData addMessage(MessageType type, ContentValues values, boolean deleteAllowed, Collection<MessageAddress> addresses, MessageStatus updateThreadStatus, PduBody newBody, boolean requiresDeliveryTimestamp, MessageStoreListener listener, Object token) {
        // Works on a copy so the caller's values stay unchanged; _id is taken out because the
        // local row gets its own id, and a positive _id means the new message replaces that one.
        ContentValues v = new ContentValues(values);
        Long replaceId = v.getAsLong(Sms._ID);
        v.remove(Sms._ID);
        if (replaceId != null && replaceId > 0) {
            // a replacement takes the place of the message, in the phone's store too
            MessageItem old = getMessage(replaceId);
            // Goes through deleteAndNotify, so listeners get onDeleteMessages for the old message
            // before onAddMessage for the new one.
            deleteMessages(new Long[] { replaceId }, false, null, null);
            if (old != null && old.nativeId > 0 && type.isSms()) {
                SqliteWrapper.delete(ctx(), ContentUris.withAppendedId(VZUris.getSmsUri(), old.nativeId), null, null);
            }
        }
        String address = v.getAsString(Sms.ADDRESS);
        List<String> addrs = new ArrayList<String>();
        if (addresses != null) {
            // the sender of an MMS is one of its addresses; the thread and to_addrs take the others
            for (MessageAddress a : addresses) {
                // When an address list is given, a FROM entry replaces Sms.ADDRESS as the sender;
                // every other entry becomes a recipient.
                if (a.getType() == com.google.android.mms.pdu.PduHeaders.FROM) {
                    address = a.getAddr();
                } else {
                    addrs.add(a.getAddr());
                }
            }
        } else if (address != null) {
            addrs.add(address);
        }
        Long date = v.getAsLong(Sms.DATE);
        if (date != null && !type.isSms()) {
            // MMS dates are in seconds
            date = date * 1000;
        }
        // With no date at all, the current time is used.
        long time = date != null ? date : System.currentTimeMillis();
        Long dateSent = v.getAsLong(Sms.DATE_SENT);
        Integer box = v.getAsInteger(Sms.TYPE);
        Integer smsStatus = v.getAsInteger(Sms.STATUS);
        // SMS status is derived from box and status, defaulting to inbox and -1; MMS status comes
        // from the message box through mmsStatus.
        MessageStatus status = type.isSms()
                ? MessageStatus.getSmsStatus(box != null ? box : Sms.MESSAGE_TYPE_INBOX, smsStatus != null ? smsStatus : -1, false)
                : mmsStatus(v.getAsInteger(Telephony.BaseMmsColumns.MESSAGE_BOX));
        // A positive thread id in the values is used as is; otherwise the thread is found or
        // created from the recipients. It is removed from the values before they go to the phone's
        // SMS store.
        Long thread = v.getAsLong(Sms.THREAD_ID);
        v.remove(Sms.THREAD_ID);
        long threadId = (thread != null && thread > 0) ? thread : getThreadId(type.getThreadType(), null, addrs, false);

        long nativeId = 0;
        if (type.isSms()) {
            // SMS only: a missing date is filled with the chosen time, then the remaining values
            // go to the phone's SMS store; its new row id becomes native_id, or 0 when the insert
            // returns no URI, and later phone updates skip rows with native_id 0.
            if (date == null) {
                v.put(Sms.DATE, time);
            }
            Uri uri = SqliteWrapper.insert(ctx(), VZUris.getSmsUri(), v);
            nativeId = uri != null ? ContentUris.parseId(uri) : 0;
        }
        Integer read = v.getAsInteger(Sms.READ);
        Integer seen = v.getAsInteger(Sms.SEEN);
        String body = v.getAsString(Sms.BODY);
        // With no body value, the body is built from the text/ parts of the PDU, concatenated in
        // part order; non-text parts are skipped, and no text parts gives "".
        if (body == null && newBody != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < newBody.getPartsNum(); i++) {
                PduPart part = newBody.getPart(i);
                if (part.getContentType() != null && new String(part.getContentType()).startsWith("text/") && part.getData() != null) {
                    sb.append(new String(part.getData()));
                }
            }
            body = sb.toString();
        }
        Integer errorCode = v.getAsInteger(Sms.ERROR_CODE);
        // The recipients joined with the store's separator; an inbound message with a known sender
        // stores the sender instead, and every other message stores this joined string.
        String joined = android.text.TextUtils.join(MsgThreadQuery.ADDR_SEPARATOR, addrs);
        long rowId = insertRow(type, threadId, nativeId, status.isInbound() && address != null ? address : joined, status, time,
                (requiresDeliveryTimestamp && dateSent != null) ? dateSent : 0,
                read != null && read != 0, seen != null && seen != 0, body, v.getAsString(Sms.SUBJECT),
                errorCode != null ? errorCode : 0);
        // An MMS message id goes into msg_id with its content type in a second update; exists,
        // findByMsgId and getMessage by id string look messages up by it.
        String mid = type.isSms() ? null : v.getAsString(Telephony.BaseMmsColumns.MESSAGE_ID);
        if (mid != null) {
            ContentValues m = new ContentValues(2);
            m.put("msg_id", mid);
            m.put("content_type", v.getAsString(Telephony.BaseMmsColumns.CONTENT_TYPE));
            db().update("message", m, "_id = ?", args(rowId));
        }
        if (newBody != null) {
            List<PduPart> parts = new ArrayList<PduPart>();
            for (int i = 0; i < newBody.getPartsNum(); i++) {
                parts.add(newBody.getPart(i));
            }
            // addMedia true adds these links to any existing ones instead of replacing them.
            updateMedia(rowId, parts, true, token);
        }
        Log2.d(MessageDb.class, "addMessage: rowId = " + rowId + ", nativeId = " + nativeId + ", status = " + status);

        // The item is read back from the store, so listeners see the row exactly as saved.
        MessageData md = new MessageData(rowId, threadId, getMessageStoreUri(rowId), address, status, true);
        MessageItem item = getMessage(rowId);
        if (item != null) {
            md.messages.add(item);
        }
        for (MessageStoreListener l : targets(listener)) {
            l.onAddMessage(md, token);
        }
        return md;
    }

    private static MessageStatus mmsStatus(Integer box) {
        // No box, an inbox, or any unlisted box all count as received.
        if (box == null) {
            return MessageStatus.RECEIVED;
        }
        switch (box) {
            case Telephony.BaseMmsColumns.MESSAGE_BOX_SENT:
                return MessageStatus.SENT;
            case Telephony.BaseMmsColumns.MESSAGE_BOX_OUTBOX:
                return MessageStatus.QUEUED;
            case Telephony.BaseMmsColumns.MESSAGE_BOX_DRAFTS:
                return MessageStatus.DRAFT;
            case Telephony.BaseMmsColumns.MESSAGE_BOX_FAILED:
                return MessageStatus.FAILED;
            default:
                return MessageStatus.RECEIVED;
        }
    }

    @Override
    public long getMaxId(MessageType msgType) {
        // 0 when no message of that type exists.
        return queryLong("SELECT MAX(_id) FROM message WHERE type = ?", args(msgType.ordinal()), 0);
    }

    // SMS/MMS thread management

    @Override
    public long getThreadId(long messageId) {
        // 0 when the message is unknown.
        return queryLong("SELECT thread_id FROM message WHERE _id = ?", args(messageId), 0);
    }

    /**
     * The thread of these recipients, created when there is none yet (what the sync path's true asks
     * for); a new thread is not muted.
     */
    @Override
    public long getThreadId(ThreadType type, String name, Collection<String> addresses, boolean create) {
        // Recipients are normalized, deduplicated and sorted before encoding, so the same people
        // in any order or format give one key; for example "+1 555 123 4567" and "5551234567"
        // collapse into one entry. The thread is matched on the exact encoded string plus type.
        TreeSet<String> sorted = new TreeSet<String>();
        for (String a : addresses) {
            sorted.add(normalizeAddress(a));
        }
        String recipients = AppUtils.encodeJSONStringArray(sorted);
        long id = queryLong("SELECT _id FROM thread WHERE recipients = ? AND type = ?", args(recipients, type.ordinal()), 0);
        if (id == 0) {
            ContentValues v = new ContentValues(6);
            v.put("user_id", USER_ID);
            v.put("type", type.ordinal());
            v.put("recipients", recipients);
            // The group name is only written when the thread is created; an existing thread keeps
            // its name.
            v.put("group_name", name);
            id = db().insert("thread", null, v);
        }
        return id;
    }

    @Override
    public boolean isThreadMuted(long threadId) {
        // An unknown thread counts as not muted.
        return queryLong("SELECT muted FROM thread WHERE _id = ?", args(threadId), 0) != 0;
    }

    private ThreadType threadType(long threadId) {
        // An unknown thread reads as type 1.
        return ThreadType.get((int) queryLong("SELECT type FROM thread WHERE _id = ?", args(threadId), 1));
    }

    @Override
    public boolean setThreadMuted(long threadId, boolean isMuted, MessageStoreListener listener, Object token) {
        ContentValues v = new ContentValues(1);
        v.put("muted", isMuted ? 1 : 0);
        // Listeners are told even when no row changed; the return value tells the caller whether
        // one did.
        boolean changed = db().update("thread", v, "_id = ?", args(threadId)) > 0;
        for (MessageStoreListener l : targets(listener)) {
            l.onSetThreadMuted(threadId, threadType(threadId), isMuted, true, token);
        }
        return changed;
    }

    private Set<String> getRecipients(long threadId) {
        // Empty when the thread does not exist or has no recipients.
        String r = queryString("SELECT recipients FROM thread WHERE _id = ?", args(threadId));
        Set<String> set = new TreeSet<String>();
        if (r != null) {
            set.addAll(ThreadQuery.getRecipients(r));
        }
        return set;
    }

    private boolean changeRecipients(long threadId, Set<String> before, Set<String> after, Object token) {
        // Equal sets mean no write and no notification, and false is returned.
        if (before.equals(after)) {
            return false;
        }
        ContentValues v = new ContentValues(1);
        // A TreeSet encodes in sorted order, the same form getThreadId builds, so lookups by
        // recipients still find this thread.
        v.put("recipients", AppUtils.encodeJSONStringArray(after));
        db().update("thread", v, "_id = ?", args(threadId));
        for (MessageStoreListener l : targets(null)) {
            // Listeners receive the set as it was before the change; only registered listeners are
            // told, since there is no caller listener.
            l.onChangeThreadRecipients(threadId, threadType(threadId), before, true, token);
        }
        return true;
    }

    @Override
    public boolean addThreadRecipients(long threadId, Collection<String> addresses, Object token) {
        Set<String> before = getRecipients(threadId);
        Set<String> after = new TreeSet<String>(before);
        for (String a : addresses) {
            // Addresses are normalized first, so a number already present in another format is not
            // added twice.
            after.add(normalizeAddress(a));
        }
        return changeRecipients(threadId, before, after, token);
    }

    @Override
    public boolean removeThreadRecipients(long threadId, Collection<String> addresses, Object token) {
        Set<String> before = getRecipients(threadId);
        Set<String> after = new TreeSet<String>(before);
        for (String a : addresses) {
            // Addresses that are not recipients are ignored; if none were present, nothing is
            // written.
            after.remove(normalizeAddress(a));
        }
        return changeRecipients(threadId, before, after, token);
    }

    @Override
    public boolean setThreadRecipients(long threadId, Collection<String> addresses, Object token) {
        // Replaces the whole recipient set with the normalized addresses.
        Set<String> after = new TreeSet<String>();
        for (String a : addresses) {
            after.add(normalizeAddress(a));
        }
        return changeRecipients(threadId, getRecipients(threadId), after, token);
    }

    @Override
    public boolean updateThread(long threadId, long date, String subject, String snippet, String headers, String cc, MessageStoreListener listener, Object token) {
        // Only time and snippet are written; the subject becomes the snippet when snippet is null.
        // time is overwritten here, not kept with MAX as in insertRow, so it can move back.
        ContentValues v = new ContentValues(2);
        v.put("time", date);
        v.put("snippet", snippet != null ? snippet : subject);
        boolean changed = db().update("thread", v, "_id = ?", args(threadId)) > 0;
        UpdateThreadResults results = new UpdateThreadResults(threadId, threadType(threadId));
        for (MessageStoreListener l : targets(listener)) {
            l.onUpdateThread(results, token);
        }
        return changed;
    }

    @Override
    public boolean markThreadRead(long threadId, boolean supportReadReq, MessageStoreListener listener, Object token) {
        SQLiteDatabase d = db();
        // Local rows are marked first, then the thread's unread count is zeroed, then each SMS is
        // mirrored to the phone's store one by one.
        d.execSQL("UPDATE message SET read = 1, seen = 1 WHERE thread_id = ?", args(threadId));
        d.execSQL("UPDATE thread SET unread = 0 WHERE _id = ?", args(threadId));
        for (MessageItem item : MsgThreadQuery.getList("message.thread_id = ? AND message.type = "
                + MessageType.SMS.ordinal(), args(threadId), "message.time ASC", 0)) {
            markPhoneRead(item);
        }
        for (MessageStoreListener l : targets(listener)) {
            // The thread id is also passed as the only element of the array; the method always
            // returns true.
            l.onMarkThreadRead(threadId, threadType(threadId), new long[] { threadId }, true, token);
        }
        return true;
    }

    private void markPhoneRead(MessageItem item) {
        // Only SMS with a phone copy are mirrored; MMS read state stays local.
        if (item.nativeId > 0 && item.type.isSms()) {
            ContentValues v = new ContentValues(2);
            v.put(Sms.READ, 1);
            v.put(Sms.SEEN, 1);
            SqliteWrapper.update(ctx(), ContentUris.withAppendedId(VZUris.getSmsUri(), item.nativeId), v, null, null);
        }
    }

    @Override
    public boolean markThreadSeen(long threadId, MessageStoreListener listener, Object token) {
        // Changes only the seen flag: the unread count and the phone's store are left as they are.
        db().execSQL("UPDATE message SET seen = 1 WHERE thread_id = ?", args(threadId));
        for (MessageStoreListener l : targets(listener)) {
            l.onMarkThreadSeen(threadId, threadType(threadId), true, token);
        }
        return true;
    }

    // SMS/MMS message management

    @Override
    public boolean markMessageRead(long messageId, MessageStoreListener listener, Object token) {
        MessageItem item = getMessage(messageId);
        // A missing or already read message returns false without any write or notification.
        if (item == null || item.read) {
            return false;
        }
        SQLiteDatabase d = db();
        d.execSQL("UPDATE message SET read = 1, seen = 1 WHERE _id = ?", args(messageId));
        // MAX keeps the unread count from going below zero.
        d.execSQL("UPDATE thread SET unread = MAX(unread - 1, 0) WHERE _id = ?", args(item.threadId));
        markPhoneRead(item);
        for (MessageStoreListener l : targets(listener)) {
            l.onMarkMessageRead(messageId, item.type, true, token);
        }
        return true;
    }

    @Override
    public boolean isMessageRead(long messageId) {
        return queryLong("SELECT read FROM message WHERE _id = ?", args(messageId), 0) != 0;
    }

    /**
     * Deletes the matching rows with their text and links, and recounts their threads.
     */
    private Collection<MessageId> deleteRows(String where, String[] whereArgs) {
        // First pass, with the cursor open: records each id and thread and deletes the phone copy
        // of each SMS. Second pass: deletes text, link, pending and message rows per id. Last,
        // each touched thread's count and unread are recounted from what remains; for example,
        // deleting the one unread message of a three-message thread leaves count 2 and unread 0.
        List<MessageId> deleted = new ArrayList<MessageId>();
        Set<Long> threads = new HashSet<Long>();
        SQLiteDatabase d = db();
        // where is appended as raw SQL, so callers must pass placeholders and put values in
        // whereArgs.
        Cursor c = SqliteWrapper.rawQuery(d, "SELECT _id, type, thread_id, native_id FROM message WHERE " + where, whereArgs);
        try {
            while (c != null && c.moveToNext()) {
                deleted.add(new MessageId(c.getLong(0), MessageType.get(c.getInt(1))));
                threads.add(c.getLong(2));
                if (MessageType.get(c.getInt(1)).isSms() && c.getLong(3) > 0) {
                    SqliteWrapper.delete(ctx(), ContentUris.withAppendedId(VZUris.getSmsUri(), c.getLong(3)), null, null);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Local rows are deleted only after the cursor is closed.
        for (MessageId id : deleted) {
            d.delete("text", "rowid = ?", args(id.rowId));
            d.delete("link", "msg_id = ?", args(id.rowId));
            d.delete("pending", "msg_id = ?", args(id.rowId));
            d.delete("message", "_id = ?", args(id.rowId));
        }
        for (Long threadId : threads) {
            // ?1 binds the single argument in all three places; the thread's time and snippet are
            // not recomputed.
            d.execSQL("UPDATE thread SET count = (SELECT COUNT(*) FROM message WHERE thread_id = ?1),"
                    + " unread = (SELECT COUNT(*) FROM message WHERE thread_id = ?1 AND read = 0) WHERE _id = ?1",
                    new Object[] { threadId });
        }
        return deleted;
    }

    private DeleteMessageResults deleteAndNotify(String where, String[] whereArgs, MessageStoreListener listener, Object token) {
        // The thread ids are collected before deleteRows runs, since afterwards the rows are gone.
        Set<Long> threads = new HashSet<Long>();
        Cursor c = SqliteWrapper.rawQuery(db(), "SELECT DISTINCT thread_id FROM message WHERE " + where, whereArgs);
        try {
            while (c != null && c.moveToNext()) {
                threads.add(c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        DeleteMessageResults results = new DeleteMessageResults(deleteRows(where, whereArgs), threads);
        for (MessageStoreListener l : targets(listener)) {
            l.onDeleteMessages(results, token);
        }
        return results;
    }

    @Override
    public DeleteMessageResults deleteMessages(Long[] messageIds, boolean supportReadReq, MessageStoreListener listener, Object token) {
        // One placeholder per id; for three ids the clause is "_id IN (?, ?, ?)".
        StringBuilder in = new StringBuilder("_id IN (");
        for (int i = 0; i < messageIds.length; i++) {
            in.append(i > 0 ? ", ?" : "?");
        }
        // The cast makes the ids the varargs elements rather than one array argument.
        return deleteAndNotify(in.append(')').toString(), args((Object[]) messageIds), listener, token);
    }

    @Override
    public DeleteMessageResults deleteMessages(long threadId, MessageType msgType, MessageStatus status, boolean supportReadReq, MessageStoreListener listener, Object token) {
        // Deletes only rows matching thread, type and status exactly.
        return deleteAndNotify("thread_id = ? AND type = ? AND status = ?", args(threadId, msgType.ordinal(), status.ordinal()),
                listener, token);
    }

    @Override
    public DeleteMessageResults deleteMessages(String phoneNumber, MessageStatus messageStatus, MessageStoreListener listener, Object token) {
        String addr = normalizeAddress(phoneNumber);
        // to_addrs is compared as a whole string, so only rows addressed to that one address
        // match, not group messages that include it.
        return deleteAndNotify("status = ? AND (from_addr = ? OR to_addrs = ?)", args(messageStatus.ordinal(), addr, addr),
                listener, token);
    }

    @Override
    public boolean setMessageLocked(long messageId, boolean locked, MessageStoreListener listener, Object token) {
        ContentValues v = new ContentValues(1);
        v.put("locked", locked ? 1 : 0);
        // No listener is told; the result says whether a row changed.
        return db().update("message", v, "_id = ?", args(messageId)) > 0;
    }

    @Override
    public boolean setMessageStatus(long localId, MessageType msgType, String messageId, MessageStatus status, boolean updateThread, int errorCode, int smsStatus, String address, boolean supportReadReq, boolean forceUpdate, MessageStoreListener listener, Object token) {
        // A positive local id wins; otherwise the message is looked up by its msg_id.
        MessageItem item = localId > 0 ? getMessage(localId)
                : (messageId != null ? findByMsgId(messageId) : null);
        if (item == null) {
            Log2.warn(MessageDb.class, "setMessageStatus: no message " + localId + " / " + messageId);
            return false;
        }
        MessageStatus oldStatus = item.status;
        // An unchanged status is skipped unless forceUpdate is set.
        if (oldStatus == status && !forceUpdate) {
            return false;
        }
        ContentValues v = new ContentValues(3);
        v.put("status", status.ordinal());
        v.put("error_code", errorCode);
        // Storing the id lets later lookups by msg_id find this row.
        if (messageId != null) {
            v.put("msg_id", messageId);
        }
        db().update("message", v, "_id = ?", args(item.rowId));
        // SMS with a phone copy get the matching box, status code and error code there too.
        if (item.nativeId > 0 && item.type.isSms()) {
            ContentValues n = new ContentValues(3);
            n.put(Sms.TYPE, MessageStatus.getSmsBox(status));
            n.put(Sms.STATUS, MessageStatus.getSmsStatusCode(status));
            n.put(Sms.ERROR_CODE, errorCode);
            SqliteWrapper.update(ctx(), ContentUris.withAppendedId(VZUris.getSmsUri(), item.nativeId), n, null, null);
        }
        if (updateThread) {
            // The failed count is recounted from the thread's rows in FAILED status, not
            // incremented.
            db().execSQL("UPDATE thread SET failed = (SELECT COUNT(*) FROM message WHERE thread_id = ?1 AND status = ?2)"
                    + " WHERE _id = ?1", new Object[] { item.threadId, MessageStatus.FAILED.ordinal() });
        }
        // A recipient is passed to listeners only when an address was given, marked as a TO
        // address with the new status.
        MessageAddress recipient = address != null ? new MessageAddress(address, com.google.android.mms.pdu.PduHeaders.TO, status) : null;
        for (MessageStoreListener l : targets(listener)) {
            l.onSetMessageStatus(item.rowId, item.type, false, oldStatus, status, recipient, item.to, token);
        }
        return true;
    }

    private MessageItem findByMsgId(String messageId) {
        // null when no message carries that id.
        long id = queryLong("SELECT _id FROM message WHERE msg_id = ?", args(messageId), 0);
        return id > 0 ? getMessage(id) : null;
    }

    @Override
    public long addPendingMessage(long transactionMessageId) {
        ContentValues v = new ContentValues(1);
        v.put("msg_id", transactionMessageId);
        // A conflicting insert is ignored rather than raising an error.
        return db().insertWithOnConflict("pending", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Pending messages: of one message when messageId is not 0, and due by dueTime when that is not 0.
     */
    @Override
    public List<PendingData> getPendingMessages(long messageId, long dueTime) {
        List<PendingData> list = new ArrayList<PendingData>();
        // ?1 and ?2 are each reused; CAST makes the string arguments compare as numbers with 0.
        // For example (0, 0) lists every pending message, (42, 0) only message 42, and (0, t)
        // those with retry_time at or before t, always in retry order.
        Cursor c = SqliteWrapper.rawQuery(db(), "SELECT p.msg_id, m.status, p.error, p.tries, p.retry_time"
                + " FROM pending p LEFT JOIN message m ON m._id = p.msg_id WHERE (CAST(?1 AS INTEGER) = 0 OR p.msg_id = ?1)"
                + " AND (CAST(?2 AS INTEGER) = 0 OR p.retry_time <= ?2) ORDER BY p.retry_time ASC", args(messageId, dueTime));
        try {
            while (c != null && c.moveToNext()) {
                MessageStatus status = MessageStatus.get(c.getInt(1));
                // the pdu waiting: an incoming message's notification or a message to send
                list.add(new PendingData(c.getLong(0), status, status.isInbound() ? com.google.android.mms.pdu.PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND : com.google.android.mms.pdu.PduHeaders.MESSAGE_TYPE_SEND_REQ, c.getInt(2),
                        c.getInt(3), c.getLong(4)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    @Override
    public boolean updatePendingMessage(long messageId, int error, int tries, long retryTime) {
        // Overwrites the retry fields; false when the message has no pending row.
        ContentValues v = new ContentValues(3);
        v.put("error", error);
        v.put("tries", tries);
        v.put("retry_time", retryTime);
        return db().update("pending", v, "msg_id = ?", args(messageId)) > 0;
    }

    @Override
    public boolean deletePendingMessage(long messageId) {
        return db().delete("pending", "msg_id = ?", args(messageId)) > 0;
    }

    @Override
    public long getTempMessageId() {
        // The first call returns -1.
        return tempId.decrementAndGet();
    }

    @Override
    public boolean isTempMessageId(long messageId) {
        // Only negative ids count as temporary, the values getTempMessageId hands out.
        return messageId < 0;
    }

    @Override
    public boolean setMessagesStatus(MessageStatus fromStatus, MessageStatus toStatus, MessageType msgType, boolean inbound, MessageStoreListener listener, Object token) {
        ContentValues v = new ContentValues(1);
        v.put("status", toStatus.ordinal());
        // inbound true selects rows with outbound 0. Listeners are told whether anything changed,
        // even when nothing did.
        boolean changed = db().update("message", v, "status = ? AND type = ? AND outbound = ?",
                args(fromStatus.ordinal(), msgType.ordinal(), inbound ? 0 : 1)) > 0;
        for (MessageStoreListener l : targets(listener)) {
            l.onSetMessagesStatus(changed, token);
        }
        return changed;
    }

    // MMS message management

    @Override
    public Uri getMessageStoreUri(long messageId) {
        // For example id 7 gives the message URI followed by "/7".
        return ContentUris.withAppendedId(MESSAGE_URI, messageId);
    }

    @Override
    public boolean isMessageStoreUri(Uri messageStoreUri) {
        // The trailing slash means only URIs with an id after the message URI match, not the bare
        // message URI.
        return messageStoreUri != null && messageStoreUri.toString().startsWith(MESSAGE_URI.toString() + "/");
    }

    @Override
    public boolean updateMedia(long messageId, Collection<PduPart> parts, boolean addMedia, Object token) {
        SQLiteDatabase d = db();
        // addMedia false replaces the message's links; true adds to them.
        if (!addMedia) {
            d.delete("link", "msg_id = ?", args(messageId));
        }
        for (PduPart part : parts) {
            ContentValues v = new ContentValues(4);
            v.put("msg_id", messageId);
            // a part of a store has its id; a fetched part kept in a file has none
            v.put("part_id", part.getDataUri() != null && ContentResolver.SCHEME_CONTENT.equals(part.getDataUri().getScheme())
                    ? ContentUris.parseId(part.getDataUri()) : 0);
            // Content type bytes become a string in the platform default charset.
            v.put("content_type", part.getContentType() != null ? new String(part.getContentType()) : null);
            // The full data URI is kept as text, whatever its scheme.
            v.put("link", part.getDataUri() != null ? part.getDataUri().toString() : null);
            d.insert("link", null, v);
        }
        return true;
    }

    @Override
    public boolean partBelongsToMessage(long messageId, long partId) {
        // True only when a link row joins this message and part.
        return queryLong("SELECT COUNT(*) FROM link WHERE msg_id = ? AND part_id = ?", args(messageId, partId), 0) > 0;
    }

    @Override
    public MmsData getMmsData(long messageId) {
        // Returns null for a missing or non-MMS message, and also when there is no phone copy or
        // that copy can no longer be read.
        MessageItem item = getMessage(messageId);
        if (item == null || !item.type.isMms()) {
            return null;
        }
        List<MessageAddress> addrs = new ArrayList<MessageAddress>();
        Collections.addAll(addrs, item.to);
        // the headers are those of the phone's copy
        Cursor c = item.nativeId > 0 ? SqliteWrapper.query(ctx(),
                ContentUris.withAppendedId(VZUris.getMmsUri(), item.nativeId), null, null, null, null) : null;
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            // The cursor is closed in finally once the constructor returns, so it is only usable
            // during construction; both the local thread id and the phone's thread id are passed.
            return new MmsData(item.rowId, item.nativeId, item.threadId, c.getLong(c.getColumnIndex("thread_id")), addrs,
                    item.time, item.status == MessageStatus.FAILED, c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public int updateMessageExtraInfo(long messageId, String extraInfo) {
        ContentValues v = new ContentValues(1);
        v.put("extra_info", extraInfo);
        // Returns the number of rows updated, 0 for an unknown message.
        return db().update("message", v, "_id = ?", args(messageId));
    }

    @Override
    public long getPartsMessageId(long partId) {
        // Returns the message of the first link row with that part id, or 0 when there is none.
        return queryLong("SELECT msg_id FROM link WHERE part_id = ?", args(partId), 0);
    }

    @Override
    public boolean areAllThreadsLoaded() {
        // Threads and messages share one flag, set once an import has finished.
        return loaded;
    }

    @Override
    public boolean isThreadLoaded(long threadId) {
        // The priority thread counts as loaded even during an import.
        return loaded || threadId == priorityThread;
    }

    @Override
    public boolean areAllMessagesLoaded() {
        return loaded;
    }

    @Override
    public MessageStatusData getMessageStatusData(MessageStatus messageStatus, boolean deleteMoreThanMessages) {
        // Counts every message in that status and collects the distinct threads they belong to.
        Set<Long> threads = new HashSet<Long>();
        int count = 0;
        Cursor c = SqliteWrapper.rawQuery(db(), "SELECT thread_id FROM message WHERE status = ?", args(messageStatus.ordinal()));
        try {
            while (c != null && c.moveToNext()) {
                count++;
                threads.add(c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new MessageStatusData(count, threads);
    }

    // Data access

    @Override
    public MessageItem getMessage(long localId, MessageType msgType) {
        MessageItem item = getMessage(localId);
        // A type mismatch yields null just like a missing message.
        return (item != null && item.type == msgType) ? item : null;
    }

    @Override
    public List<MessageItem> getMessages(long threadId, MessageType msgType, MessageStatus messageStatus, long localIdStart, long localIdEnd, int limit) {
        // Filters are added one at a time: a null type or status, or an id bound of 0 or less,
        // adds none; both bounds are inclusive. For example thread 4, SMS, start 10 gives
        // "message.thread_id = ? AND message.type = ? AND message._id >= ?" with three arguments.
        List<String> a = new ArrayList<String>();
        StringBuilder where = new StringBuilder("message.thread_id = ?");
        a.add(String.valueOf(threadId));
        if (msgType != null) {
            where.append(" AND message.type = ?");
            a.add(String.valueOf(msgType.ordinal()));
        }
        if (messageStatus != null) {
            where.append(" AND message.status = ?");
            a.add(String.valueOf(messageStatus.ordinal()));
        }
        if (localIdStart > 0) {
            where.append(" AND message._id >= ?");
            a.add(String.valueOf(localIdStart));
        }
        if (localIdEnd > 0) {
            where.append(" AND message._id <= ?");
            a.add(String.valueOf(localIdEnd));
        }
        return MsgThreadQuery.getList(where.toString(), a.toArray(new String[a.size()]), "message.time ASC", limit);
    }

    @Override
    public MessageItem getMessage(String messageId, boolean isInbox, boolean supportReadReq) {
        // isInbox selects received rows (outbound 0), otherwise sent rows.
        long id = queryLong("SELECT _id FROM message WHERE msg_id = ? AND outbound = ?", args(messageId, isInbox ? 0 : 1), 0);
        return id > 0 ? getMessage(id) : null;
    }

    @Override
    public int updateMessage(long messageId, MessageType messageSource, long date, String sender, String recipients, long deliveryDate, String messageContent, Collection<MessageAddress> messageAddresses, PduBody messageBody, boolean forceMqtt, MessageStoreListener listener, Object token) {
        // An unknown message returns 0 without touching anything.
        MessageItem item = getMessage(messageId);
        if (item == null) {
            return 0;
        }
        ContentValues v = new ContentValues(5);
        // Only given values are written: a date or delivery date of 0 or less and null strings
        // leave their columns unchanged.
        if (date > 0) {
            v.put("time", date);
        }
        if (sender != null) {
            v.put("from_addr", sender);
        }
        if (recipients != null) {
            v.put("to_addrs", recipients);
        }
        if (deliveryDate > 0) {
            v.put("delivery_time", deliveryDate);
        }
        SQLiteDatabase d = db();
        // With nothing to set in the message row, n is 1, so a body- or media-only change still
        // reports success.
        int n = v.size() > 0 ? d.update("message", v, "_id = ?", args(messageId)) : 1;
        if (messageContent != null) {
            ContentValues t = new ContentValues(1);
            t.put("body", messageContent);
            // The text row shares the message's id as its rowid.
            d.update("text", t, "rowid = ?", args(messageId));
        }
        if (messageBody != null) {
            List<PduPart> parts = new ArrayList<PduPart>();
            for (int i = 0; i < messageBody.getPartsNum(); i++) {
                parts.add(messageBody.getPart(i));
            }
            // addMedia false replaces the existing links with these parts.
            updateMedia(messageId, parts, false, token);
        }
        // Only the date is mirrored to the phone's SMS row.
        if (date > 0 && item.nativeId > 0 && item.type.isSms()) {
            ContentValues p = new ContentValues(1);
            p.put(Sms.DATE, date);
            SqliteWrapper.update(ctx(), ContentUris.withAppendedId(VZUris.getSmsUri(), item.nativeId), p, null, null);
        }
        for (MessageStoreListener l : targets(listener)) {
            // Listeners get the box derived from the status read before this update, and the
            // values actually written to the message row.
            l.onUpdateMessage(messageId, MessageStatus.getSmsBox(item.status), v, null, token);
        }
        return n;
    }
}
