/*
 * Defines the text flavour of Message, storing it through the shared base columns and always
 * marking its type as TEXT. Instances are built from ContentValues, from a Cursor row or from a
 * Parcel, and each path delegates the field handling to Message. The nested ForUpdate builds a
 * partial TEXT update keyed by message id and row id, and CREATOR rebuilds instances from parcels.
 */
package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;

@Entity(inheritSuperIndices = true)
public class TextMessage extends Message{

    private static final String TAG = TextMessage.class.getCanonicalName();
    /**
     * Projection for a SQL UNION with other message tables: columns that text messages lack are
     * selected as null, so every branch has the same columns. UNION pairs columns by position, so
     * this order must match the other selects it is combined with.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION = "null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull, " +
            "null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content," +
            "date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size," +
            "imdn,state,protocol, " +
            "read, message_type,blocked_remote,fail_error_code,network_status_code,fail_reason," +
            "myself_uri,remoteAddress,extras,bookmark";


    public TextMessage() {
        super();

        // The no-arg constructor is the one path that sets TEXT here, so the cursor factory relies
        // on it.
        messageType = Message.Type.TEXT;
    }

    public TextMessage(Parcel p) {

        super(p);
    }

    public static TextMessage fromContentValues(ContentValues values) {
        // The base class fills a fresh TextMessage and the result is cast back; the type is then
        // forced to TEXT whatever the values held.
        TextMessage tm = (TextMessage) Message.fromContentValues(new TextMessage(),values);
        tm.messageType = Message.Type.TEXT;
        return tm;
    }

    public static TextMessage fromCursor (Cursor cursor, boolean moveToFirst, boolean closeResultSet){
        TextMessage tm = null;
        // A null or empty cursor yields null instead of a message, so callers must check the
        // result.
        if (cursor != null && cursor.getCount() > 0){
            tm = new TextMessage();
            // A new cursor sits before its first row, so one moveToNext lands on row one; without
            // moveToFirst the caller must have positioned it already.
            if(moveToFirst) cursor.moveToNext(); // useful if raw query for union (one type message)
            Message.fromCursor(tm, cursor);
        }else{
            Logger.info(TAG+": fromCursor: cursor is null or empty");
        }
        // Closing also happens on the empty-cursor path, so a caller passing closeResultSet true
        // must not reuse the cursor afterwards.
        if (cursor != null && closeResultSet){
            cursor.close();
        }
        return tm;
    }

    @Override
    public void merge(ContentValues values) {
        super.merge(values);
        // Set after the base merge so the instance keeps type TEXT whatever the merged values
        // contain.
        messageType = Type.TEXT;
    }

    @Override
    public ContentValues toContentValues() {
        return super.toContentValues();
    }

    @Override
    public String toString() {
        return "TextMessage{}" + super.toString();
    }

    public static class ForUpdate extends Message.ForUpdate{

        private ForUpdate(){
            super();
        }

        public static ForUpdate create(String messageId, long rowId) {
            // Logs only when both ids are unusable: messageId "" with rowId 0 logs, but a null
            // messageId with rowId 5 does not.
            if (TextUtils.isEmpty(messageId) && rowId <= 0l){
                // invalid ids are only logged, the update is still created
                Logger.info(TAG + ": create: id or message id is not valid");
            }
            ForUpdate m = new ForUpdate();
            m.id = rowId;
            m.messageId = messageId;
            m.messageType = Message.Type.TEXT;
            return m;
        }

        @Override
        public ContentValues toContentValues() {
            return super.toContentValues();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {

        @Override
        public TextMessage createFromParcel(Parcel p) {
            return new TextMessage(p);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
