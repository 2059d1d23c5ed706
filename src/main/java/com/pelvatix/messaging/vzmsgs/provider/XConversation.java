package com.pelvatix.messaging.vzmsgs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;

import java.util.Hashtable;

/**
 * Internal convenience class for maintaining XConversation data.
 */
public class XConversation implements BaseColumns {

    /**
     * URI for accessing xConversations.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://bvolte.v4b.vma/xconversations");

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "xconversations";

    /**
     * Conversation Id.
     */
    public static final String CONVERSATION_ID = "cid";

    /**
     * Least processed UID.
     */
    public static final String LEAST_PROCESSED_UID = "min_uid";

    /**
     * Highest UID.
     */
    public static final String MAX_UID = "max_uid";

    /**
     * Message count.
     */
    public static final String MESSAGE_COUNT = "msg_count";

    /**
     * Processed.
     */
    public static final String PROCESSED = "processed";

    /**
     * Known columns array.
     */
    public static final String[] PROJECTION = {
            _ID,
            CONVERSATION_ID,
            MAX_UID,
            LEAST_PROCESSED_UID,
            MESSAGE_COUNT,
            PROCESSED
    };

    /**
     * Identity map from each known column name to itself, so a query can be checked or mapped
     * against exactly the columns in PROJECTION.
     */
    public static final Hashtable<String, String> DEFAULT_PROJECTION
            = new Hashtable<String, String>();

    static {
        DEFAULT_PROJECTION.put(_ID, _ID);
        DEFAULT_PROJECTION.put(CONVERSATION_ID, CONVERSATION_ID);
        DEFAULT_PROJECTION.put(MAX_UID, MAX_UID);
        DEFAULT_PROJECTION.put(LEAST_PROCESSED_UID, LEAST_PROCESSED_UID);
        DEFAULT_PROJECTION.put(MESSAGE_COUNT, MESSAGE_COUNT);
        DEFAULT_PROJECTION.put(PROCESSED, PROCESSED);
    }

    /**
     * Unique identifier for conversations.
     */
    public String xConvId;

    /**
     * The local row id of this conversation.
     */
    public long id;

    /**
     * The highest msg uid in this conversation.
     */
    public long higestUid;

    /**
     * The number of messages processed.
     */
    public long msgCount;

    /**
     * Flag to denote whether all the messages in this conversation are processed or not.
     */
    public boolean processed;

    /**
     * leastProcessedUid.
     */
    public long leastProcessedUid;


    /**
     * return hight uid in the conversation.
     *
     * @return hight uid
     */
    public long getHigestUid() {
        return higestUid;
    }

    /**
     * return local conversation Id.
     *
     * @return conversation Id
     */
    public long getId() {
        return id;
    }

    /**
     * return the count of messages processed.
     *
     * @return message count
     */
    public long getMsgCount() {
        return msgCount;
    }

    /**
     * return XConversation Id.
     *
     * @return cid
     */
    public String getxConvId() {
        return xConvId;
    }

    /**
     * return whether all messages in this conversation are processed.
     *
     * @return true if all messages in this conversation are processed
     */
    public boolean isProcessed() {
        return processed;
    }

    /**
     * set the Highest Uid.
     *
     * @param higestUid highest uid
     */
    public void setHigestUid(long higestUid) {
        this.higestUid = higestUid;
    }

    /**
     * set converstaion Id.
     *
     * @param id Conversation id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * set message count.
     *
     * @param msgCount message count
     */
    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * set when the all conversations of the thread are processed.
     *
     * @param processed processed status
     */
    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * set XcONVERSATION Id
     *
     * @param xConvId XConversation Id
     */
    public void setxConvId(String xConvId) {
        this.xConvId = xConvId;
    }

    /**
     * get the least processed UID.
     *
     * @return leastProcessedUid.
     */
    public long getLeastProcessedUid() {
        return leastProcessedUid;
    }

    /**
     * set the least processed UID.
     *
     * @param leastProcessedUid set the leastProcessedUid
     */
    public void setLeastProcessedUid(long leastProcessedUid) {
        this.leastProcessedUid = leastProcessedUid;
    }

    /**
     * update the Conversation in Db.
     *
     * @param context  Context
     * @param xConvRef Conversation reference to update.
     * @return updated rows.
     */
    public static int update(Context context, XConversation xConvRef) {
        // Only the least processed UID, message count and processed flag are written back. The cid
        // and max_uid columns in the row stay as they are, even if the fields were changed in
        // memory.
        ContentValues values = new ContentValues();
        values.put(XConversation.LEAST_PROCESSED_UID, xConvRef.leastProcessedUid);
        values.put(XConversation.MESSAGE_COUNT, xConvRef.msgCount);
        // The flag is stored as an integer: true becomes 1 and false becomes 0, which matches how
        // populate reads it back.
        values.put(XConversation.PROCESSED, xConvRef.processed ? 1 : 0);
        // The row is chosen by the local _id alone. If id was never set it stays 0, and the update
        // then matches only a row whose _id is 0, so it usually returns 0.
        String whereClause = "_id=" + xConvRef.getId();
        return SqliteWrapper.update(context, CONTENT_URI, values, whereClause, null);
    }

    /**
     * delete the Conversation from Db.
     *
     * @param context  Context
     * @param xConvRef Conversation reference to delete.
     * @return deleted rows.
     */
    public static int delete(Context context, XConversation xConvRef) {
        // The delete also matches by local _id only, so the return value is 0 when no row has that
        // id and at most 1 otherwise.
        String whereClause = "_id=" + xConvRef.getId();
        return SqliteWrapper.delete(context, CONTENT_URI, whereClause, null);
    }

    /**
     * Given a cursor at table, return a XConversation instance.
     *
     * @param c Cursor at table
     * @return XConversation instance
     */
    public static XConversation populate(Cursor c) {

        // The cursor must already be positioned on a row and must include every column in
        // PROJECTION. If a column is missing, getColumnIndex returns -1 and the read fails.
        XConversation row = new XConversation();
        row.setHigestUid(c.getLong(c.getColumnIndex(XConversation.MAX_UID)));
        row.setLeastProcessedUid(c.getLong(c.getColumnIndex(XConversation.LEAST_PROCESSED_UID)));
        row.setxConvId(c.getString(c.getColumnIndex(XConversation.CONVERSATION_ID)));
        row.setId(c.getLong(c.getColumnIndex(XConversation._ID)));
        row.setMsgCount(c.getLong(c.getColumnIndex(XConversation.MESSAGE_COUNT)));
        // Any nonzero stored value counts as processed, so a 2 read from the column still gives
        // true.
        row.setProcessed(c.getInt(c.getColumnIndex(XConversation.PROCESSED)) == 0 ? false : true);
        return row;
    }

    @Override
    public String toString() {
        // The output leaves out leastProcessedUid. Check the database row when tracing how far
        // processing has got.
        StringBuffer sb = new StringBuffer();
        sb.append("id=" + this.id).append(",xConvId=" + this.xConvId)
                .append(",higestUid=" + this.higestUid)
                .append(",msgCount=" + this.msgCount).append(",processed=" + this.processed);
        return sb.toString();
    }
}
