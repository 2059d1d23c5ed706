/*
 * Thread summary read from one ThreadQuery row, with static helpers that reach the message store
 * through ApplicationSettings. A conversation is built from a cursor row by from, fetched by
 * thread id, resolved from a recipient list through the store's getThreadId, or created new with
 * thread id 0. Recipients are kept as plain number strings and turned into a ContactList on every
 * getRecipients call. Deletion either removes whole threads or, to keep locked messages, collects
 * the unlocked message ids of the thread and deletes only those.
 */
package com.pelvatix.bvolte.mms.data;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.bvolte.mms.db.MessageDirection;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One message thread of the message database, read from a row of ThreadQuery.
 */
public class Conversation {

    private static Context sContext;

    private long threadId;
    private ThreadType type;
    private List<String> recipients;
    private long date;
    private int messageCount;
    private int unreadCount;
    private String snippet;
    private MessageDirection lastMessageDirection;
    private String lastMessageContentType;

    private Conversation(long threadId, ThreadType type) {
        this.threadId = threadId;
        this.type = type;
        this.recipients = new ArrayList<String>();
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Looked up on every call, so each helper uses whatever store ApplicationSettings holds at
     * that moment.
     */
    private static MessageStore getStore() {
        return ApplicationSettings.getInstance().getMessageStore();
    }

    /**
     * A conversation not stored yet; it gets its thread id with its first message.
     */
    public static Conversation createNew(Context context, ThreadType type) {
        // The thread id is 0, recipients start as an empty list, and date and counts stay at zero.
        return new Conversation(0, type);
    }

    /**
     * The conversation of the cursor's current row (a ThreadQuery cursor).
     */
    public static Conversation from(Context context, Cursor c) {
        // Reads only the cursor's current row; the cursor is neither moved nor closed here.
        Conversation conv = new Conversation(c.getLong(ThreadQuery.ROW_ID), ThreadType.get(c.getInt(ThreadQuery.TYPE)));
        String recips = c.getString(ThreadQuery.RECIPIENTS);
        // A null recipients column leaves the empty list from the constructor, so getRecipients
        // then yields an empty ContactList.
        if (recips != null) {
            conv.recipients = ThreadQuery.getRecipients(recips);
        }
        conv.date = c.getLong(ThreadQuery.TIME);
        conv.messageCount = c.getInt(ThreadQuery.COUNT);
        conv.unreadCount = c.getInt(ThreadQuery.UNREAD);
        conv.snippet = c.getString(ThreadQuery.SNIPPET);
        conv.lastMessageDirection = MessageDirection.create(c.getInt(ThreadQuery.LAST_MSG_DIRECTION));
        conv.lastMessageContentType = c.getString(ThreadQuery.LAST_MSG_CONTENT_TYPE);
        return conv;
    }

    /**
     * The stored conversation of the thread, or null when there is none.
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        Cursor c = new ThreadQuery(context).runQuery(threadId, 0);
        // The finally block closes the cursor on every path, including when from throws.
        try {
            if (c != null && c.moveToFirst()) {
                return from(context, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached when the query gave no cursor or a cursor with no rows.
        Log2.d(Conversation.class, "get: no thread " + threadId);
        return null;
    }

    /**
     * The conversation with these recipients, created in the store when there is none yet.
     */
    public static Conversation get(Context context, ContactList recipients, boolean allowQuery) {
        // The thread id comes from the store, then the conversation is read back with a new query;
        // if that row is not found the result is null.
        long threadId = getStore().getThreadId(ThreadType.TELEPHONY, null, recipients.getNumbersList(), false);
        return get(context, threadId, allowQuery);
    }

    /**
     * The recipients of an sms:/smsto: uri, separated by ';', without the query part.
     */
    public static String getRecipients(Uri uri) {
        // For "smsto:5551234;5559876?body=hi" the part after the scheme is
        // "5551234;5559876?body=hi", and cutting at '?' leaves "5551234;5559876"; without '?' the
        // whole part is returned.
        String base = uri.getSchemeSpecificPart();
        int pos = base.indexOf('?');
        return (pos == -1) ? base : base.substring(0, pos);
    }

    public static void markAsRead(Context context, long threadId) {
        getStore().markThreadRead(threadId, false, null, null);
    }

    /**
     * Deletes the thread; without deleteLocked its locked messages stay.
     */
    public static void startDelete(Context context, MessageStoreListener listener, int token, boolean deleteLocked, long threadId) {
        MessageStore store = getStore();
        if (deleteLocked) {
            // Removes the whole thread, locked messages included.
            store.deleteThreads(new Long[] { threadId }, true, listener, token);
        } else {
            List<Long> ids = new ArrayList<Long>();
            // Lists every message of the thread and keeps only unlocked row ids; when all messages
            // are locked, an empty array is passed to deleteMessages.
            for (MessageItem item : store.getMessages(threadId, null, null, 0, 0, 0)) {
                if (!item.locked) {
                    ids.add(item.rowId);
                }
            }
            store.deleteMessages(ids.toArray(new Long[ids.size()]), false, listener, token);
        }
    }

    /**
     * Deletes the threads on a worker thread, then hands the handler a message with the token
     * (what), arg (arg1) and the thread ids (obj).
     */
    public static void asyncDeleteSelected(final Context context, final MessageStoreListener listener, final Handler handler,
            final int token, final int arg, final Collection<Long> threadIds, final boolean deleteLocked) {
        // One worker thread deletes the threads in order, and the handler message goes out only
        // after the whole loop has finished.
        new Thread("Conversation.asyncDeleteSelected") {
            @Override
            public void run() {
                for (Long threadId : threadIds) {
                    startDelete(context, listener, token, deleteLocked, threadId);
                }
                if (handler != null) {
                    // arg2 is always 0; the message is handled on the handler's own thread, not on
                    // this worker.
                    handler.sendMessage(Message.obtain(handler, token, arg, 0, threadIds));
                }
            }
        }.start();
    }

    public long getThreadId() {
        return threadId;
    }

    public ThreadType getType() {
        return type;
    }

    public ContactList getRecipients() {
        // Builds a new ContactList on every call; numbers not yet in the contact cache are looked
        // up in the contacts provider during this call.
        return ContactList.getByNumbers(recipients, false);
    }

    public long getDate() {
        return date;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getUnreadMessageCount() {
        return unreadCount;
    }

    public String getSnippet() {
        return snippet;
    }

    public MessageDirection getLastMessageDirection() {
        return lastMessageDirection;
    }

    public String getLastMessageContentType() {
        return lastMessageContentType;
    }

    /** True when the type of the last message's content is not known. */
    public boolean isLastMessageContentUnknown() {
        return lastMessageContentType == null || lastMessageContentType.length() == 0;
    }

    @Override
    public String toString() {
        return "Conversation[threadId = " + threadId + ", recipients = " + recipients + ", count = " + messageCount
                + ", unread = " + unreadCount + "]";
    }
}
