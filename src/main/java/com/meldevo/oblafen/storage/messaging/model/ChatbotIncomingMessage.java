/*
 * Message subclass for incoming chatbot messages that adds one stored column,
 * content_with_urls_replaced_by_uris, to the fields handled by Message. Each factory and merge
 * lets Message fill the shared fields first, then reads this column and sets messageType to
 * CHAT_BOT_INCOMING. The raw content and the URI-replaced content are parsed lazily into
 * ChatbotMessage objects and cached in fields Room ignores. ForUpdate adds the extra column to its
 * update values only when it was set.
 */
package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

@Entity(inheritSuperIndices = true)
public class ChatbotIncomingMessage extends Message {

    private static final String TAG = ChatbotIncomingMessage.class.getCanonicalName();

    /**
     * Selects null under this class's column name, so a select from a source that lacks this
     * column can still expose it.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION_NULL =
            "null content_with_urls_replaced_by_uris";

    /**
     * Column list for this table's branch of a UNION. Columns that belong to other message kinds
     * are selected as null under their names, while this class's column and the shared message
     * columns are real. The position of each entry matters, because UNION matches columns by
     * position, not by name.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION = "null object_name, null status, null remote,null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull, content_with_urls_replaced_by_uris,null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable,null sticker_pack_id, null sticker_url,id,message_id,content,date,date_modification, date_expiration, date_sent,outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type,blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark";

    @ColumnInfo(name = "content_with_urls_replaced_by_uris")
    public String contentWithUrlsReplacedByUris;

    @Ignore
    private com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage chatBotMessage;

    @Ignore
    private com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage chatBotMessageWithUrlsReplacedByUris;


    /**
     * Sets the type so that an instance built directly is tagged as an incoming chatbot message.
     */
    public ChatbotIncomingMessage() {
        super();
        this.messageType = Message.Type.CHAT_BOT_INCOMING;
    }

    /**
     * Lets Message read its fields first, then reads the extra string. This matches writeToParcel,
     * which writes the superclass fields before this string.
     */
    public ChatbotIncomingMessage(Parcel in) {
        super(in);
        this.contentWithUrlsReplacedByUris = in.readString();
    }

    /**
     * Passes a fresh ChatbotIncomingMessage into Message.fromContentValues so the result can be
     * cast back. The type is then set again, replacing whatever the shared step assigned.
     */
    public static ChatbotIncomingMessage fromContentValues(ContentValues contentValues) {
        ChatbotIncomingMessage chatbotIncomingMessage = (ChatbotIncomingMessage) Message.fromContentValues(new ChatbotIncomingMessage(), contentValues);
        chatbotIncomingMessage.messageType = Message.Type.CHAT_BOT_INCOMING;
        if (contentValues.containsKey("content_with_urls_replaced_by_uris")) {
            chatbotIncomingMessage.contentWithUrlsReplacedByUris = contentValues.getAsString("content_with_urls_replaced_by_uris");
        }
        return chatbotIncomingMessage;
    }

    /**
     * Same contract as the other row mappers: null for a null or empty cursor, a missing column
     * only logged, and the cursor closed only when closeCursor is set. Message.fromCursor fills
     * the shared fields after any moveToNext and before the extra column is read.
     */
    public static ChatbotIncomingMessage fromCursor(Cursor cursor, boolean moveCursorToNext, boolean closeCursor) {
        ChatbotIncomingMessage chatbotIncomingMessage = null;
        if (cursor != null && cursor.getCount() > 0) {
            chatbotIncomingMessage = new ChatbotIncomingMessage();
            if (moveCursorToNext) {
                cursor.moveToNext();
            }
            Message.fromCursor(chatbotIncomingMessage, cursor); // set message fields

            try {
                chatbotIncomingMessage.contentWithUrlsReplacedByUris = cursor.getString(cursor.getColumnIndexOrThrow("content_with_urls_replaced_by_uris"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return chatbotIncomingMessage;
    }

    public static final Creator<ChatbotIncomingMessage> CREATOR = new Creator<ChatbotIncomingMessage>() {
        @Override
        public ChatbotIncomingMessage createFromParcel(Parcel in) {
            return new ChatbotIncomingMessage(in);
        }

        @Override
        public ChatbotIncomingMessage[] newArray(int size) {
            return new ChatbotIncomingMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields must be written first to mirror the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.contentWithUrlsReplacedByUris);
    }
    /**
     * Parses content on the first call and returns the cached object after that. A null parse
     * result is not cached, so parsing runs again on the next call. Changing content after a
     * successful parse does not refresh the cache.
     */
    public com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage getChatbotMessage() {
        if (chatBotMessage == null) {
            chatBotMessage = com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage.fromJson(this.content);
        }
        return chatBotMessage;
    }

    /**
     * Unlike getChatbotMessage, this skips parsing when the replaced content is null or empty and
     * returns null in that case. Otherwise it caches the result under the same rule.
     */
    public com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage getChatbotMessageWithUrlsReplacedByUris() {
        if (chatBotMessageWithUrlsReplacedByUris == null && !TextUtils.isEmpty(contentWithUrlsReplacedByUris)) {
            chatBotMessageWithUrlsReplacedByUris = com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage.fromJson(this.contentWithUrlsReplacedByUris);
        }
        return chatBotMessageWithUrlsReplacedByUris;
    }

    /**
     * Applies the shared fields through Message, sets the incoming chatbot type again, and then
     * overwrites the extra column only when its key is present.
     */
    @Override
    public void merge(ContentValues contentValues) {
        super.merge(contentValues);

        this.messageType = Message.Type.CHAT_BOT_INCOMING;
        if (contentValues.containsKey("content_with_urls_replaced_by_uris")) {
            this.contentWithUrlsReplacedByUris = contentValues.getAsString("content_with_urls_replaced_by_uris");
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        // A null value is stored as an empty string, so this method never puts null in this
        // column.
        contentValues.put("content_with_urls_replaced_by_uris", this.contentWithUrlsReplacedByUris == null ? "" : this.contentWithUrlsReplacedByUris);

        return contentValues;
    }

    @Override
    public String toString() {
        return "ChatbotIncomingMessage{" +
                "contentWithUrlsReplacedByUris='" + contentWithUrlsReplacedByUris + '\'' +
                "}" + super.toString();
    }

    public static class ForUpdate extends Message.ForUpdate {
        public String contentWithUrlsReplacedByUris;

        /**
         * Private, so instances come only from create, which sets id, messageId and the type.
         */
        private ForUpdate() {
            super();
        }

        /**
         * Either a message id or a positive row id is expected. When both are missing the problem
         * is only logged and the object is still returned. messageType is set to the incoming
         * chatbot type.
         */
        public static ForUpdate create(String messageId, long idForUpdate) {
            if (TextUtils.isEmpty(messageId) && idForUpdate <= 0) {
                Logger.info(ChatbotIncomingMessage.TAG + ": create: id or message id is not valid");
            }
            ForUpdate message = new ForUpdate();
            message.id = idForUpdate;
            message.messageId = messageId;
            message.messageType = Message.Type.CHAT_BOT_INCOMING;
            return message;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues contentValues = super.toContentValues();
            // Unlike the full-row toContentValues, a null field is left out, so the column is
            // absent from the update values.
            if (this.contentWithUrlsReplacedByUris != null) {
                contentValues.put("content_with_urls_replaced_by_uris", this.contentWithUrlsReplacedByUris);
            }
            return contentValues;
        }

        @Override
        public String toString() {
            return "ForUpdate{" +
                    "contentWithUrlsReplacedByUris='" + contentWithUrlsReplacedByUris + '\'' +
                    "}" + super.toString();
        }
    }

}
