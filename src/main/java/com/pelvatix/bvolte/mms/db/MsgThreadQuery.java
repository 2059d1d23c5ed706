package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.PduHeaders;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Message rows of the message database read as MessageItems: one projection over the message
 * table and its text row, shared by the store and the callers that walk a message cursor.
 */
public class MsgThreadQuery extends MessageDbHandler {
    public static final int
        ROW_ID = 0,
        TYPE = 1,
        NATIVE_ID = 2,
        BASE_MSG_ID = 3,
        PART_ID = 4,
        TIME = 5,
        DELIVERY_TIME = 6,
        STATUS = 7,
        THREAD_ID = 8,
        FROM = 9,
        TO = 10,
        LOCKED = 11,
        SEEN = 12,
        READ = 13,
        MSG_ID = 14,
        CONTENT_TYPE = 15,
        DURATION = 16,
        EXTRA_INFO = 17,
        SUBJECT = 18,
        BODY = 19,
        EXTRA = 20;
    static final String[] COLS = {
        "message._id", "message.type", "message.native_id", "message.base_msg_id", "message.part_id",
        "message.time", "message.delivery_time", "message.status", "message.thread_id", "message.from_addr",
        "message.to_addrs", "message.locked", "message.seen", "message.read", "message.msg_id",
        "message.content_type", "message.duration", "message.extra_info", "text.subject", "text.body",
        "text.extra"
    };
    /** Recipients are kept in one column, separated by this. */
    static final String ADDR_SEPARATOR = ";";
    static final String SELECT = "SELECT " + MessageDbHandler.getColumnList(COLS, true)
            + " FROM message LEFT JOIN text ON text.rowid = message._id";


    private static class Args {
        final long threadId;
        final boolean markRead;

        Args(long threadId, boolean markRead) {
            this.threadId = threadId;
            this.markRead = markRead;
        }
    }

    public MsgThreadQuery(Context context, MessageDbListener listener) {
        super(context, listener);
    }

    /**
     * Messages of a thread, newest first, from the offset on; markRead marks the thread read once
     * they are read.
     */
    public void startQuery(int token, Object cookie, long threadId, boolean markRead, int limit, int offset, boolean filterForUI) {
        startQuery(token, cookie, new Args(threadId, markRead), limit, offset, filterForUI);
    }

    /**
     * Messages of a thread older than the timestamp, newest first.
     */
    public void startQuery(int token, Object cookie, long threadId, boolean markRead, int limit, long timestamp, boolean filterForUI) {
        startQuery(token, cookie, new Args(threadId, markRead), limit, timestamp, filterForUI);
    }

    @Override
    protected Query getQuery(QueryArgs args) {
        long threadId = ((Args) args.args).threadId;
        if (args.timestamp > 0) {
            return new Query(SELECT + " WHERE message.thread_id = ? AND message.time < ? ORDER BY message.time DESC",
                    new String[] { String.valueOf(threadId), String.valueOf(args.timestamp) }, threadId, false);
        }
        return new Query(SELECT + " WHERE message.thread_id = ? ORDER BY message.time DESC",
                new String[] { String.valueOf(threadId) }, threadId, false);
    }

    @Override
    protected String processLimitQuery(String sql, QueryArgs args) {
        return args.offset > 0 ? sql + " OFFSET " + args.offset : sql;
    }

    @Override
    protected boolean getLoading(SQLiteDatabase db, QueryArgs args) {
        return !msgStore.isThreadLoaded(((Args) args.args).threadId);
    }

    @Override
    protected void postQuery(SQLiteDatabase db, QueryArgs args) {
        Args a = (Args) args.args;
        if (a.markRead && args.cursor != null) {
            msgStore.markThreadRead(a.threadId, false, null, null);
        }
    }

    private static SQLiteDatabase getDb() {
        return MessageDbHelper.getInstance().getReadableDatabase();
    }

    private static MessageItem getOne(String where, String[] args) {
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(getDb(), SELECT + " WHERE " + where + " LIMIT 1", args);
            if (c != null && c.moveToFirst()) {
                return getMessageItem(c);
            }
        } catch (Exception e) {
            Log2.error(MsgThreadQuery.class, "getOne: " + where, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    static List<MessageItem> getList(String where, String[] args, String order, int limit) {
        List<MessageItem> items = new ArrayList<MessageItem>();
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(getDb(), SELECT + (where != null ? " WHERE " + where : "")
                    + " ORDER BY " + order + (limit > 0 ? " LIMIT " + limit : ""), args);
            while (c != null && c.moveToNext()) {
                items.add(getMessageItem(c));
            }
        } catch (Exception e) {
            Log2.error(MsgThreadQuery.class, "getList: " + where, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * The item of the cursor's current row; the cursor must use this class's projection.
     */
    public static MessageItem getMessageItem(Cursor c) {
        MessageStatus status = MessageStatus.get(c.getInt(STATUS));
        String to = c.getString(TO);
        List<MessageAddress> addrs = new ArrayList<MessageAddress>();
        if (to != null) {
            for (String addr : to.split(ADDR_SEPARATOR)) {
                if (addr.length() > 0) {
                    addrs.add(new MessageAddress(addr, PduHeaders.TO, status));
                }
            }
        }
        String body = c.getString(BODY);
        MessageType type = MessageType.get(c.getInt(TYPE));
        MessageMedia media = type.isMms() ? getMedia(c.getLong(ROW_ID)) : null;
        return new MessageItem(c.getLong(ROW_ID), type, c.getLong(NATIVE_ID),
                c.getLong(BASE_MSG_ID), c.getLong(PART_ID), c.getLong(TIME), c.getLong(DELIVERY_TIME), status,
                c.getLong(THREAD_ID), c.getString(FROM), addrs.toArray(new MessageAddress[addrs.size()]),
                c.getInt(LOCKED) != 0, c.getInt(SEEN) != 0, c.getInt(READ) != 0, body != null ? body.length() : 0,
                c.getString(SUBJECT), body, c.getString(EXTRA), null, c.getString(MSG_ID),
                c.getString(CONTENT_TYPE), media, c.getInt(DURATION), null, null, 0, 0,
                addrs.size() > 1 ? MessageItem.GroupMode.GROUP : MessageItem.GroupMode.SENDER, getContent(media));
    }

    /**
     * The media of an MMS: its linked parts that hold data, typed by their content type; null when
     * it has none.
     */
    private static MessageMedia getMedia(long rowId) {
        List<Media> media = new ArrayList<Media>();
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(getDb(), "SELECT content_type, link FROM link WHERE msg_id = ? AND link IS NOT NULL"
                    + " ORDER BY _id", new String[] { String.valueOf(rowId) });
            while (c != null && c.moveToNext()) {
                String contentType = c.getString(0);
                Uri uri = Uri.parse(c.getString(1));
                media.add(new Media(getMediaType(contentType), uri.getLastPathSegment(), uri, null, contentType));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return media.isEmpty() ? null : new MessageMedia(media);
    }

    private static MediaType getMediaType(String contentType) {
        if (contentType == null) {
            return MediaType.GENERIC;
        } else if (ContentType.isImageType(contentType)) {
            return MediaType.IMAGE;
        } else if (ContentType.isVideoType(contentType)) {
            return MediaType.VIDEO;
        } else if (ContentType.isAudioType(contentType)) {
            return MediaType.AUDIO;
        } else if (ContentType.TEXT_VCARD.equalsIgnoreCase(contentType)) {
            return MediaType.VCARD;
        } else if (ContentType.TEXT_PLAIN.equalsIgnoreCase(contentType)) {
            return MediaType.TEXT;
        } else if (ContentType.APP_SMIL.equalsIgnoreCase(contentType)) {
            return MediaType.SMIL;
        }
        return MediaType.GENERIC;
    }

    /** What the message holds: the content of its first media other than its text and layout. */
    private static MessageContent getContent(MessageMedia media) {
        if (media == null) {
            return null;
        }
        for (Media m : media.getMedia()) {
            if (m.type != MediaType.TEXT && m.type != MediaType.SMIL) {
                return MessageContent.get(m.contentType);
            }
        }
        return MessageContent.UNKNOWN;
    }

    /**
     * The cursor's current row as an item for display; the cursor must use this class's
     * projection.
     */
    private static MessageDisplayItem getDisplayItem(Cursor c) {
        MessageStatus status = MessageStatus.get(c.getInt(STATUS));
        String body = c.getString(BODY);
        MessageAddress[] addrs = toAddresses(c.getString(TO), status);
        // MessageDisplayItem hands its arguments on to MessageItem by position: (rowId, type, nativeId, baseMsgId,
        // partId, time, status, threadId, from, to, locked, seen, read, size, subject, body, extra, xid, mid,
        // bodyType, media, duration, contentDisp, contentLoc, width, height, mode, content).
        return new MessageDisplayItem(c.getLong(ROW_ID), MessageType.get(c.getInt(TYPE)), c.getLong(NATIVE_ID),
                c.getLong(BASE_MSG_ID), c.getLong(PART_ID), c.getLong(TIME), status, c.getLong(THREAD_ID), c.getString(FROM), addrs,
                c.getInt(LOCKED) != 0, c.getInt(SEEN) != 0, c.getInt(READ) != 0, 0, c.getString(SUBJECT), body,
                c.getString(EXTRA), null, c.getString(MSG_ID), c.getString(CONTENT_TYPE), null, c.getInt(DURATION), null, null, 0, 0,
                addrs.length > 1 ? MessageItem.GroupMode.GROUP : MessageItem.GroupMode.SENDER, null);
    }

    private static MessageAddress[] toAddresses(String to, MessageStatus status) {
        List<MessageAddress> addrs = new ArrayList<MessageAddress>();
        if (to != null) {
            for (String addr : to.split(ADDR_SEPARATOR)) {
                if (addr.length() > 0) {
                    addrs.add(new MessageAddress(addr, PduHeaders.TO, status));
                }
            }
        }
        return addrs.toArray(new MessageAddress[addrs.size()]);
    }

    /**
     * Received messages not read yet, newest first; count limits them when above 0. None until
     * the SDK's init has opened the db with its key and attached the store to the settings: an
     * open before that would fix no key and leave the store unstarted.
     */
    public static List<MessageDisplayItem> getUnreadMessages(Context context, int count) {
        List<MessageDisplayItem> items = new ArrayList<MessageDisplayItem>();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        if (settings == null || settings.getMessageStore() == null) {
            return items;
        }
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(getDb(), SELECT + " WHERE message.read = 0 AND message.outbound = 0"
                    + " ORDER BY message.time DESC" + (count > 0 ? " LIMIT " + count : ""), null);
            while (c != null && c.moveToNext()) {
                items.add(getDisplayItem(c));
            }
        } catch (Exception e) {
            Log2.error(MsgThreadQuery.class, "getUnreadMessages", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * The item shown for a message being sent, before it is in the db: address holds the
     * recipients (separated as in the db), the time is now.
     */
    public static MessageDisplayItem getMessageItem(long rowId, MessageType type, MessageStatus status,
            String address, String text, SlideshowModel slides, MessageItem.GroupMode mode) {
        long now = System.currentTimeMillis();
        return new MessageDisplayItem(rowId, type, 0, 0, 0, now, status, 0, address,
                toAddresses(address, status), false, true, true, 0, null, text, null, null, null, null,
                null, 0, null, null, 0, 0, mode, null);
    }

    /**
     * The item of the message once stored under dbId, keeping the images the sending item had
     * loaded; the sending item itself while the row cannot be read.
     */
    public static MessageDisplayItem getMessageItem(long pduId, MessageType type, long dbId,
            SlideshowModel slides, MessageDisplayItem old) {
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(getDb(), SELECT + " WHERE message._id = ? LIMIT 1",
                    new String[] { String.valueOf(dbId) });
            if (c != null && c.moveToFirst()) {
                MessageDisplayItem item = getDisplayItem(c);
                item.setImageMedia(old);
                return item;
            }
        } catch (Exception e) {
            Log2.error(MsgThreadQuery.class, "getMessageItem: " + dbId, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return old;
    }

    static MessageItem getMessageItem(long rowId) {
        return getOne("message._id = ?", new String[] { String.valueOf(rowId) });
    }

    /**
     * The oldest message waiting in the queue to be sent as SMS.
     */
    public static MessageItem getNextQueuedSmsMessage(Context context) {
        return getOne("message.type = " + MessageType.SMS.ordinal() + " AND message.status = "
                + MessageStatus.QUEUED.ordinal() + " ORDER BY message.time ASC", null);
    }

    /**
     * The last received SMS from the address with the protocol id: the one a replace-type message
     * (protocol id 0x41 to 0x47) takes the place of. The protocol id is kept in the store's row
     * of the text (native_id).
     */
    public static MessageItem getSmsMessage(Context context, String address, int protocolId) {
        if (address == null) {
            return null;
        }
        Cursor c = SqliteWrapper.query(context, VZUris.getSmsUri(), new String[] { Sms._ID }, Sms.ADDRESS + " = ? AND "
                + Sms.PROTOCOL + " = ?", new String[] { address, String.valueOf(protocolId) }, Sms.DATE + " DESC");
        try {
            return (c != null && c.moveToFirst()) ? getOne("message.type = " + MessageType.SMS.ordinal()
                    + " AND message.outbound = 0 AND message.from_addr = ? AND message.native_id = ?",
                    new String[] { address, c.getString(0) }) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The service centre of the last SMS received in the thread, kept in the message's extra info.
     */
    public static String getContentLocation(Context context, long threadId, MessageType type) {
        MessageItem item = getOne("message.thread_id = ? AND message.type = " + type.ordinal()
                + " AND message.outbound = 0 ORDER BY message.time DESC", new String[] { String.valueOf(threadId) });
        return item != null ? getExtraInfo(item.rowId) : null;
    }

    private static String getExtraInfo(long rowId) {
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(getDb(), "SELECT extra_info FROM message WHERE _id = ?",
                    new String[] { String.valueOf(rowId) });
            return (c != null && c.moveToFirst()) ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inbound messages not yet seen, newest first, as a cursor of this class's projection.
     */
    public static Cursor getUnseenMessages(Context context, int limit) {
        return SqliteWrapper.rawQuery(getDb(), SELECT + " WHERE message.outbound = 0 AND message.seen = 0"
                + " ORDER BY message.time DESC LIMIT ?", new String[] { String.valueOf(limit) });
    }

    /**
     * Messages of a thread, oldest first. A null type or status takes all; times of 0 set no bound,
     * a search string keeps the messages whose text holds it; a limit of 0 takes all.
     */
    public static List<MessageItem> getMessages(Context context, long threadId, MessageType type,
            MessageStatus status, long fromTime, long toTime, String search, int limit) {
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder("message.thread_id = ?");
        args.add(String.valueOf(threadId));
        if (type != null) {
            where.append(" AND message.type = ").append(type.ordinal());
        }
        if (status != null) {
            where.append(" AND message.status = ").append(status.ordinal());
        }
        if (fromTime > 0) {
            where.append(" AND message.time >= ?");
            args.add(String.valueOf(fromTime));
        }
        if (toTime > 0) {
            where.append(" AND message.time <= ?");
            args.add(String.valueOf(toTime));
        }
        if (search != null) {
            where.append(" AND text.body LIKE ?");
            args.add("%" + search + "%");
        }
        return getList(where.toString(), args.toArray(new String[args.size()]), "message.time ASC", limit);
    }
}
