/*
 * Builds SQL for the media found in messages, either in one thread or across all threads of the
 * current user, and turns result rows into MsbMedia objects. getQuery chooses between a query over
 * message rows, a query over link rows, or a UNION of both, filtered by MessageContent ordinals.
 * getMsbMedia can read any of these because the two column lists line up position by position.
 * runQuery and startQuery only pack the thread id, content filter and sort into Args for the
 * inherited handler.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.bvolte.vzmsgs.msb.MsbMedia;

import net.sqlcipher.database.SQLiteDatabase;

public class MediaQuery extends MessageDbHandler {

    /**
     * These indices serve both column lists, since each position holds the same kind of value in
     * MSG_COLS and LINK_COLS.
     */
    public static final int ROW_ID = 0;
    public static final int BASE_MSG_ID = 1;
    public static final int THREAD_ID = 2;

    public static final int TIME = 3;
    public static final String TIME_COL = "time";
    public static final int OUTBOUND = 4; // 0 or 1
    public static final int FROM = 5;
    public static final int LOCKED = 6;
    public static final int PART_ID = 7;
    public static final int CONTENT_TYPE = 8;
    public static final int TEXT = 9;
    public static final int EXTRA = 10;
    public static final int DURATION = 11;

    /**
     * Twelve columns taken from message rows. NULL AS link pads position 9 so that this list can
     * be UNIONed with LINK_COLS.
     */
    private static final String[] MSG_COLS = new String[] {
            "message._id AS _id", "message.base_msg_id",
            "message.thread_id", "message.time", "message.outbound",
            "message.from_addr", "message.locked", "message.part_id",
            "message.content_type", "NULL AS link", "text.extra",
            "message.duration"
    };

    /**
     * The same twelve positions for link rows: part id, content type and link come from the link
     * table, and duration is fixed at 0.
     */
    private static final String[] LINK_COLS = new String[] {
            "message._id AS _id", "message.base_msg_id",
            "message.thread_id", "message.time", "message.outbound", "message.from_addr", "message.locked",
            "link.part_id", "link.content_type", "link.link", "text.extra",
            "0 AS duration"
    };

    private static final String[][] colsList = new String[][] {
            MSG_COLS, LINK_COLS
    };

    private static final String MSG_BASE_QUERY = "SELECT " + getColumnList(MSG_COLS, false) + " FROM message INNER JOIN text ON message._id = text.rowid";

    private static final String LINK_BASE_QUERY = "SELECT " + getColumnList(LINK_COLS, false)
            + " FROM message INNER JOIN text ON message._id = text.rowid INNER JOIN link ON message._id = link.msg_id";

    /**
     * Each filter has one placeholder, bound either to a thread id or to the current user id
     * string.
     */
    private static final String THREAD_WHERE = " WHERE message.thread_id = ?";
    private static final String ALL_THREADS_WHERE = " WHERE message.user_id = ?";

    private static final String DEFAULT_SORT = "message.time";

    /**
     * Used when no content filter is given, to keep only message rows that carry a content type.
     */
    private static final String MSG_ALL_CONTENT_WHERE = "message.content_type IS NOT NULL";
    /**
     * The open parenthesis is closed in getQuery, after the ordinal list has been appended.
     */
    private static final String MSG_CONTENT_WHERE = "message.content IN (";
    private static final String LINK_CONTENT_WHERE = "link.content IN (";

    private static class Args {

        private final long threadId;
        private final MessageContent[] content;
        private final String sort;

        public Args(long threadId, MessageContent[] content, String sort) {
            this.threadId = threadId;
            this.content = content;
            this.sort = sort;
        }
    }

    public MediaQuery(Context context) {
        this(context, null);
    }

    public MediaQuery(Context context, MessageDbListener listener) {
        super(context, listener);
    }

    public static MsbMedia getMsbMedia(Cursor cursor) {
        // Both column lists are passed because the cursor may come from either query shape or from
        // their UNION.
        checkCursor(cursor, colsList);

        long rowId = cursor.getLong(ROW_ID);
        long baseMsgId = cursor.getLong(BASE_MSG_ID);
        long threadId = cursor.getLong(THREAD_ID);
        long time = cursor.getLong(TIME);
        // Integer flags are read as booleans, so any nonzero value counts as true.
        boolean outbound = cursor.getInt(OUTBOUND) != 0;
        String from = cursor.getString(FROM);
        boolean locked = cursor.getInt(LOCKED) != 0;
        long partId = cursor.getLong(PART_ID);
        String contentType = cursor.getString(CONTENT_TYPE);
        // column 9 holds the link in both column lists
        String link = cursor.getString(TEXT);
        String text = cursor.getString(EXTRA);
        // Message rows supply their stored duration, while link rows always supply 0.
        int duration = cursor.getInt(DURATION);

        MsbMedia msbMedia = new MsbMedia(rowId, threadId, baseMsgId,
                 partId, from, contentType,
                 link, time, text, outbound, locked, duration);
        return msbMedia;
    }

    @Override
    protected boolean getLoading(SQLiteDatabase sqldb, QueryArgs args) {
        // A positive thread id asks whether that thread is loaded. Zero or a negative id asks
        // whether every message is loaded, which matches the all-threads query built in getQuery.
        // msgStore is inherited.
        long threadId = ((Args) args.args).threadId;
        return threadId > 0 ? !msgStore.isThreadLoaded(threadId) : !msgStore
                .areAllMessagesLoaded();
    }

    @Override
    protected Query getQuery(QueryArgs args) {

        Args mediaArgs = (Args) args.args;
        long threadId = mediaArgs.threadId;
        MessageContent[] content = mediaArgs.content;
        String sort = mediaArgs.sort;

        String whereThread;
        String userId;
        boolean contact = false;
        boolean link = false;
        // When a thread id is given, userId actually holds that id as a string, and every
        // placeholder is bound to it.
        if (threadId > 0) {
            userId = Long.valueOf(threadId).toString();
            whereThread = THREAD_WHERE;
        } else {
            userId = msgStore.getCurrentUserIdString();
            whereThread = ALL_THREADS_WHERE;
        }

        String query;
        String[] qargs;
        StringBuilder mediaQuery = new StringBuilder();

        // With no filter, the query returns message rows that have a content type, UNION every
        // link row in scope. It has two placeholders, both bound to the same value.
        if (content == null) {
            // all media content
            mediaQuery.append(MSG_BASE_QUERY)
                    .append(whereThread)
                    .append(" AND ")
                    .append(MSG_ALL_CONTENT_WHERE)
                    .append(" UNION ")
                    .append(LINK_BASE_QUERY)
                    .append(whereThread);
            qargs = new String[] {
                    userId, userId
            };
        } else {
            /*
             * specific media content
             */
            int size = content.length;
            // msgOnly ends up true when some requested content is neither CONTACT nor LINK,
            // meaning it must come from message rows.
            boolean msgOnly;
            String order;
            if (size == 1) {
                /*
                 * only 1
                 */
                MessageContent messageContent = content[0];
                // Content is matched by enum ordinal, so the filter is a comma list; for example
                // IMAGE and LINK give "1,3".
                order = Integer.valueOf(messageContent.ordinal()).toString();
                if (messageContent == MessageContent.CONTACT) {
                    contact = true;
                    msgOnly = false;
                } else if (messageContent == MessageContent.LINK) {
                    link = true;
                    msgOnly = false;
                } else {
                    msgOnly = true;
                }
            } else {
                /*
                 * many
                 */
                StringBuilder orderBuilder = new StringBuilder();
                // Example: {IMAGE, LINK} gives order "1,3" with link true and msgOnly true, so the
                // UNION branch is taken. An empty array reaches this loop with nothing to add,
                // leaving every flag false and order empty, so it ends in the message-only branch.
                msgOnly = false;
                for (int i = 0; i < size; ++i) {
                    if (i > 0) {
                        orderBuilder.append(',');
                    }
                    MessageContent messageContent = content[i];
                    orderBuilder.append(messageContent.ordinal());
                    if (messageContent == MessageContent.CONTACT) {
                        contact = true;
                    } else if (messageContent == MessageContent.LINK) {
                        link = true;
                    } else {
                        msgOnly = true;
                    }
                }
                order = orderBuilder.toString();
            }

            // CONTACT always searches both tables, and so does a mix of links with other content.
            // Both halves use the same ordinal list, each matched against its own table's content
            // column.
            if (contact || (link && msgOnly)) {
                /*
                 * has contact or both links and messages
                 */
                mediaQuery.append(MSG_BASE_QUERY)
                        .append(whereThread)
                        .append(" AND ")
                        .append(MSG_CONTENT_WHERE)
                        .append(order)
                        .append(") UNION ")
                        .append(LINK_BASE_QUERY)
                        .append(whereThread)
                        .append(" AND ")
                        .append(LINK_CONTENT_WHERE)
                        .append(order)
                        .append(')');

                qargs = new String[] {
                        userId, userId
                };
            } else if (link) {
                /*
                 * only links
                 */
                mediaQuery.append(LINK_BASE_QUERY)
                        .append(whereThread)
                        .append(" AND ")
                        .append(LINK_CONTENT_WHERE)
                        .append(order)
                        .append(')');
                qargs = new String[] {
                        userId
                };
            } else {
                /*
                 * only messages
                 */
                mediaQuery.append(MSG_BASE_QUERY)
                        .append(whereThread)
                        .append(" AND ")
                        .append(MSG_CONTENT_WHERE)
                        .append(order)
                        .append(')');
                // Message-only content such as {IMAGE, VIDEO} lands here, with order "1,2" matched
                // against message.content alone.
                qargs = new String[] {
                        userId
                };
            }
        }

        // The caller's sort string, or message.time by default, is appended as given and applies
        // to the whole result, including any UNION.
        mediaQuery.append(" ORDER BY ")
                .append((sort == null ? DEFAULT_SORT : sort));
        query = mediaQuery.toString();

        // The thread id is passed on exactly as the caller gave it, including 0 or a negative
        // value for the all-threads query.
        return new Query(query, qargs, threadId, false);
    }

    public Cursor runQuery(long threadId, MessageContent[] content, String sort, int queryId) {
        return runQuery(new QueryArgs(new Args(threadId, content, sort), queryId));
    }

    public void startQuery(int token, Object cookie, long threadId, MessageContent[] content,
            String sort, int queryId) {
        startQuery(token, cookie, new Args(threadId, content, sort), queryId);
    }

}
