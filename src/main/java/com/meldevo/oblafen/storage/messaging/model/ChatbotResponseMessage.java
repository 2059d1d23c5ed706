/*
 * Maps a chatbot-response message between database cursors, ContentValues, Parcels and Room, with
 * no columns of its own beyond the shared message ones. The no-argument constructor,
 * fromContentValues and merge each force messageType to CHAT_BOT_RESPONSE. The JSON body kept in
 * content is parsed into a ChatbotResponse only when first asked for, then cached. The nested
 * ForUpdate builds a partial update addressed by id or message id.
 */
package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;

@Entity(inheritSuperIndices = true)
public class ChatbotResponseMessage extends Message {
    /**
     * Column list for a UNION across message subtypes. A UNION matches columns by position, so
     * this order must stay in step with the other subtypes' lists. This type has no columns of its
     * own, so every subtype-specific column is selected as null under its name.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION =
            "null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull, null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent,outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type,"+
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark";
    private static final String TAG = ChatbotResponseMessage.class.getCanonicalName();
    /**
     * createFromParcel delegates to the Parcel constructor, which has to read values in the same
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ChatbotResponseMessage> CREATOR = new Parcelable.Creator<ChatbotResponseMessage>() {
        public ChatbotResponseMessage createFromParcel(Parcel in) {
            return new ChatbotResponseMessage(in);
        }

        public ChatbotResponseMessage[] newArray(int size) {
            return new ChatbotResponseMessage[size];
        }
    };

    @Ignore
    private ChatbotResponse chatBotResponse;

    /**
     * Required by room.
     */
    public ChatbotResponseMessage() {
        super();
        messageType = Type.CHAT_BOT_RESPONSE;
    }

    public ChatbotResponseMessage(Parcel in) {
        super(in);
    }

    /**
     * Returns null when the cursor is null or has no rows. When moveCursorToNext is false, the
     * caller must already have positioned the cursor on a row. With closeCursor true the cursor is
     * closed on both paths, so the caller must not use it afterwards.
     */
    public static ChatbotResponseMessage fromCursor(Cursor c, boolean moveCursorToNext, boolean closeCursor) {
        ChatbotResponseMessage result = null;
        if (c != null && c.getCount() > 0) {
            result = new ChatbotResponseMessage();
            if (moveCursorToNext) {
                c.moveToNext();
            }
            fromCursor(result, c);
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }
        if (c != null && closeCursor) {
            c.close();
        }
        return result;
    }

    public static ChatbotResponseMessage fromContentValues(ContentValues cv) {
        // The type is set after the shared mapping, so the instance ends as CHAT_BOT_RESPONSE even
        // if that mapping set another type.
        final ChatbotResponseMessage newInstance = (ChatbotResponseMessage) Message.fromContentValues(new ChatbotResponseMessage(), cv);
        newInstance.messageType = Type.CHAT_BOT_RESPONSE;
        return newInstance;
    }

    public ChatbotResponse getChatbotResponse() {
        // Parses content only while nothing is cached: a null parse result makes the next call try
        // again. Once a result is cached, later changes to content are not picked up.
        if (chatBotResponse == null) {
            chatBotResponse = ChatbotResponse.fromJson(content);
        }
        return chatBotResponse;
    }

    /////////////////////////////////////////////////
    ////// Inherited from class Message
    ////////////////////////////////////////////////

    @Override
    public void merge(ContentValues cv) {
        super.merge(cv);
        // Re-applied after super.merge so merged values cannot change this message's type.
        messageType = Type.CHAT_BOT_RESPONSE;
    }

    @Override
    public ContentValues toContentValues() {
        return super.toContentValues();
    }

    /**
     * No fields of its own are shown, so the braces stay empty before the shared text.
     */
    public String toString() {
        return "ChatbotResponse" +
                "{" +
                "}" + super.toString();
    }

    /////////////////////////////////////////////////
    ////// Inherited from class Parcelable
    ////////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Adds no fields beyond the shared update; create sets only id, message id and type.
     */
    public static class ForUpdate extends Message.ForUpdate {
        private ForUpdate() {
            super();
        }

        public static ChatbotResponseMessage.ForUpdate create(String messageId, long id) {
            // Invalid ids are only logged; the instance is still built and returned.
            if (TextUtils.isEmpty(messageId) && id <= 0) {
                Logger.info(ChatbotResponseMessage.TAG + ": create: id or message id is not valid");
            }
            final ChatbotResponseMessage.ForUpdate newInstance = new ChatbotResponseMessage.ForUpdate();
            newInstance.id = id;
            newInstance.messageId = messageId;
            newInstance.messageType = Type.CHAT_BOT_RESPONSE;
            return newInstance;
        }

        @Override
        public ContentValues toContentValues() {
            return super.toContentValues();
        }

        public String toString() {
            return super.toString();
        }
    }
}
