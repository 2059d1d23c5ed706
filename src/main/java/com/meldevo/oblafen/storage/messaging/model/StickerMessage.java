/*
 * Represents a sticker message: a Message subclass that adds a sticker pack id and an image URL
 * and fixes the message type to STICKER. Each conversion path (ContentValues, cursor, merge,
 * Parcel, update skeleton) first runs the base Message step, then handles the two sticker fields.
 * The two SQL column-list constants let this entity sit in a UNION query beside other message
 * entities. For columns the sticker table does not have, they select null under the same names, so
 * each arm has the same number and order of columns.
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

/**
 * StickerMessage
 */
@Entity(
        inheritSuperIndices = true)
public class StickerMessage extends Message {

    /**
     * Selects the two sticker columns as nulls, for UNION arms drawn from entities that have no
     * sticker columns.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION_NULL = "null sticker_pack_id, null sticker_url";

    /**
     * The column order in this list must match the other UNION arms position by position, because
     * SQL UNION matches columns by position, not by name.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION =
            "null object_name, " +
            "null status, " +
            "null remote,null map_url, " +
            "null map_image_file_path, " +
            "null map_address, null map_label, null latitude, " +
            "null longitude, null radius, " +
            "null is_pull," +

            "null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, " +
            "null transaction_id, " +
            "null external_url, null retry_count, null is_resumable," +

            "sticker_pack_id,sticker_url," +
            "id," +
            "message_id," +
            "content," +
            "date," +
            "date_modification, " +
            "date_expiration, " +
            "date_sent," +
            "outgoing," +
            "mime_type," +
            "conversation_id," +
            "size," +
            "imdn," +
            "state," +
            "protocol, " +
            "read, " +
            "message_type," +
            "blocked_remote," +
            "fail_error_code," +
            "network_status_code," +
            "fail_reason," +
            "myself_uri," +
            "remoteAddress," +
            "extras," +
            "bookmark";

    /**
     * Class TAG.
     */
    private static final String TAG = StickerMessage.class.getCanonicalName();

    /**
     * -1 marks an unset pack, and isValidForInsertion rejects it.
     */
    @ColumnInfo(name = "sticker_pack_id")
    public int packId = -1;

    @ColumnInfo(name = "sticker_url")
    public String imageUrl;

    public static final Creator<StickerMessage> CREATOR = new Creator<StickerMessage>() {
        @Override
        public StickerMessage createFromParcel(Parcel in) {
            return new StickerMessage(in);
        }

        @Override
        public StickerMessage[] newArray(int size) {
            return new StickerMessage[size];
        }
    };

    /**
     * The no-argument constructor fixes the type, so every StickerMessage built here starts as
     * STICKER.
     */
    public StickerMessage() {
        super();
        messageType = Type.STICKER;
    }

    /**
     * Base fields are read first, then packId and imageUrl, in the same order writeToParcel writes
     * them.
     */
    public StickerMessage(Parcel source) {
        super(source);
        this.packId = source.readInt();
        this.imageUrl = source.readString();
    }

    /**
     * @param item Instance to create.
     * @return The converted instance.
     */
    public static StickerMessage fromContentValues(ContentValues item) {

        // Base fields are filled onto a fresh StickerMessage; the cast assumes the helper returns
        // a StickerMessage.
        final StickerMessage instance = (StickerMessage) Message.fromContentValues(new StickerMessage(), item);

        // Forces STICKER after the base step, whatever type that step may have set from item.
        instance.messageType = Type.STICKER;

        if (item.containsKey("sticker_pack_id")) {
            instance.packId = item.getAsInteger("sticker_pack_id");
        }

        if (item.containsKey("sticker_url")) {
            instance.imageUrl = item.getAsString("sticker_url");
        }

        return instance;
    }

    /**
     * @param cursor      Cursor instance.
     * @param moveFirst   Boolean to decide if the cursor position will be moved.
     * @param closeCursor Boolean to decide if the cursor will be closed.
     * @return A new `StickerMessage` instance if exists, else `null`.
     */
    public static StickerMessage fromCursor(final Cursor cursor, final boolean moveFirst, final boolean closeCursor) {

        StickerMessage instance = null;

        if (cursor != null && cursor.getCount() > 0) {

            instance = new StickerMessage();

            if (moveFirst) {
                cursor.moveToNext();
            }

            // Base columns are read before the sticker columns. A sticker column missing from the
            // projection is logged and skipped, which leaves packId at -1 or imageUrl null.
            Message.fromCursor(instance, cursor);

            try {
                instance.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("sticker_url"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.packId = cursor.getInt(cursor.getColumnIndexOrThrow("sticker_pack_id"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        // The cursor is closed only on request, even when it was null-checked or empty.
        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return instance;
    }

    /**
     * @return True if all the mandatory fields are set. False otherwise.
     */
    @Override
    public boolean isValidForInsertion() {
        // The sticker checks run first. Because of the && below, the base validation, and any
        // errors it would log, runs only when both sticker fields are set.
        boolean partialValid = this.packId != -1 &&
                !TextUtils.isEmpty(this.imageUrl);

        if (!partialValid) {
            if (this.packId == -1) {
                Logger.error(TAG + ": isValidForInsertion: packId must be set");
            }
            if (TextUtils.isEmpty(this.imageUrl)) {
                Logger.error(TAG + ": isValidForInsertion: imageUrl must be set");
            }
        }

        boolean result = partialValid && super.isValidForInsertion();

        return result;
    }

    /**
     * Merges new values.
     *
     * @param item The instance to merge.
     */
    @Override
    public void merge(ContentValues item) {
        // super.merge runs first and may change messageType, so the type is forced back to STICKER
        // afterwards.
        super.merge(item);

        this.messageType = Type.STICKER;

        if (item.containsKey("sticker_url")) {
            this.imageUrl = item.getAsString("sticker_url");
        }

        if (item.containsKey("sticker_pack_id")) {
            this.packId = item.getAsInteger("sticker_pack_id");
        }
    }

    /**
     * @return The content values from the model.
     */
    @Override
    public ContentValues toContentValues() {
        // Both sticker fields are always added, even a -1 pack id or a null URL, so the values
        // always hold both sticker columns.
        final ContentValues result = super.toContentValues();

        result.put("sticker_pack_id", this.packId);
        result.put("sticker_url", this.imageUrl);

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StickerMessage{")
                .append("packId='").append(packId).append('\'')
                .append(", imageUrl=").append(imageUrl)
                .append('}')
                .append(super.toString());
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first; the Parcel constructor depends on this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.packId);
        dest.writeString(this.imageUrl);
    }

    /**
     * For update skeleton class.
     */
    public static class ForUpdate extends Message.ForUpdate {

        public String imageUrl;
        /**
         * Boxed so that null leaves the pack id column unchanged in an update.
         */
        public Integer packId;

        /**
         * @param messageId The localMessageId.
         * @param id The id.
         * @return Skeleton class
         */
        public static ForUpdate create(final String messageId, final long id) {
            // The instance is built even when both identifiers are missing. Either a non-empty
            // messageId or a positive id is enough to avoid the log.
            if (TextUtils.isEmpty(messageId) && id <= 0) {
                Logger.info(StickerMessage.TAG + ": create: id or message id is not valid");
            }

            ForUpdate instance = new ForUpdate();
            instance.id = id;
            instance.messageId = messageId;
            // The type is fixed to STICKER on every update skeleton.
            instance.messageType = Type.STICKER;
            return instance;
        }

        @Override
        public ContentValues toContentValues() {
            // Base values come first. Sticker keys are added only when set, so an update never
            // clears them by accident.
            final ContentValues result = super.toContentValues();

            if (packId != null) {
                result.put("sticker_pack_id", packId);
            }

            if (imageUrl != null) {
                result.put("sticker_url", imageUrl);
            }

            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForUpdate{")
                    .append("packId='").append(packId).append('\'')
                    .append(", imageUrl='").append(imageUrl).append('\'')
                    .append('}')
                    .append(super.toString());
            return sb.toString();
        }

        /**
         * Private so that instances come only from create.
         */
        private ForUpdate() {
            super();
        }
    }
}
