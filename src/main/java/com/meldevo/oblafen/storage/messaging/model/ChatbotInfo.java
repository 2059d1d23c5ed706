package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.meldevo.oblafen.storage.messaging.model.converter.ChatbotInfoConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;

import java.util.Date;
import java.util.Objects;

@Entity
public class ChatbotInfo implements Parcelable {

    private static final String TAG = ChatbotInfo.class.getCanonicalName();

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id", index = true)
    public long id;

    @ColumnInfo(name = "uri")
    public String uri;

    /**
     * The nested model from the chatbots.info package, which shares the simple name of this
     * entity. ChatbotInfoConverter turns it into the single column value and back.
     */
    @ColumnInfo(name = "chatbotInfo")
    @TypeConverters(ChatbotInfoConverter.class)
    public com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo chatBotInfo;

    @ColumnInfo(name = "date")
    @TypeConverters(DateConverter.class)
    public Date date;

    @ColumnInfo(name = "date_modification")
    @TypeConverters(DateConverter.class)
    public Date dateModification;

    public ChatbotInfo() {
    }

    /**
     * Reads id, uri and then the nested model, using that model class's loader, in the order
     * writeToParcel writes them. Changing either order on its own misreads the parcel.
     */
    protected ChatbotInfo(Parcel in) {
        this.id = in.readLong();
        this.uri = in.readString();
        this.chatBotInfo = in.readParcelable(com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo.class.getClassLoader());
    }

    /**
     * Each key is applied only when present. For the dates, a present key whose value is null or
     * cannot be converted to a long leaves that date null. The id is never read from the map.
     */
    public static ChatbotInfo fromContentValues(ContentValues contentValues) {
        ChatbotInfo chatbotInfo = new ChatbotInfo();
        Long tmpLong;

        if (contentValues.containsKey("uri")) {
            chatbotInfo.uri = contentValues.getAsString("uri");
        }

        if (contentValues.containsKey("chatbotInfo")) {
            chatbotInfo.chatBotInfo = ChatbotInfoConverter.to(contentValues.getAsString("chatbotInfo"));
        }

        if (contentValues.containsKey("date")) {
            tmpLong = contentValues.getAsLong("date");
            if (tmpLong != null) {
                chatbotInfo.date = DateConverter.toDate(tmpLong);
            }
        }

        if (contentValues.containsKey("date_modification")) {
            tmpLong = contentValues.getAsLong("date_modification");
            if (tmpLong != null) {
                chatbotInfo.dateModification = DateConverter.toDate(tmpLong);
            }
        }

        return chatbotInfo;
    }

    /**
     * Maps the current row, or the next one when moveCursorToNext is true, and returns null for a
     * null or empty cursor. Each column sits in its own try block, so a projection without a
     * column only logs it and the remaining fields still load. The cursor is closed only when
     * closeCursor is set, and this includes the empty case.
     */
    public static ChatbotInfo fromCursor(Cursor cursor, boolean moveCursorToNext, boolean closeCursor) {
        ChatbotInfo chatbotInfo = null;
        Long tmpLong;

        if (cursor != null && cursor.getCount() > 0) {
            chatbotInfo = new ChatbotInfo();
            if (moveCursorToNext) {
                cursor.moveToNext();
            }

            try {
                chatbotInfo.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                chatbotInfo.uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                // The stored column text is passed to ChatbotInfoConverter.to to rebuild the
                // nested model.
                chatbotInfo.chatBotInfo = ChatbotInfoConverter.to(cursor.getString(cursor.getColumnIndexOrThrow("chatbotInfo")));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                // Read into a Long through autoboxing, and only then converted with DateConverter.
                tmpLong = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                if (tmpLong != null) {
                    chatbotInfo.date = DateConverter.toDate(tmpLong);
                }
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                tmpLong = cursor.getLong(cursor.getColumnIndexOrThrow("date_modification"));
                if (tmpLong != null) {
                    chatbotInfo.dateModification = DateConverter.toDate(tmpLong);
                }
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return chatbotInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals a ChatbotInfo.
        if (o == null || ChatbotInfo.class != o.getClass()) return false;
        ChatbotInfo chatBotInfo = (ChatbotInfo) o;
        // Only uri decides equality, so two rows with the same uri but different ids, dates or
        // details are equal. hashCode hashes the same field to stay consistent.
        return Objects.equals(uri, chatBotInfo.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri);
    }

    public static final Creator<ChatbotInfo> CREATOR = new Creator<ChatbotInfo>() {
        @Override
        public ChatbotInfo createFromParcel(Parcel in) {
            return new ChatbotInfo(in);
        }

        @Override
        public ChatbotInfo[] newArray(int size) {
            return new ChatbotInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.uri);
        // Passes the flags on so the nested Parcelable writes itself under the same flags.
        parcel.writeParcelable(this.chatBotInfo, i);
    }

    /**
     * A non-empty uri and a non-null nested model are both required. Each missing part is logged
     * on its own line, and the method returns false rather than throwing.
     */
    public boolean isValidForInsertion() {
        boolean hasMandatoryInfo = !TextUtils.isEmpty(this.uri)
                && this.chatBotInfo != null;

        if (!hasMandatoryInfo) {
            Logger.error(TAG + ": isValidForInsertion: hasMandatoryInfo=" + hasMandatoryInfo);
            if (TextUtils.isEmpty(this.uri)) {
                Logger.error(TAG + ": isValidForInsertion: missing uri");
            }
            if (this.chatBotInfo == null) {
                Logger.error(TAG + ": isValidForInsertion: missing chatBotInfo");
            }
        }

        return hasMandatoryInfo;
    }

    /**
     * Follows the same key-present rule as fromContentValues but updates an existing instance. The
     * id is left unchanged, and a date key with a null value keeps the old date.
     */
    public void merge(ContentValues contentValues) {
        Long tmpLong;

        if (contentValues.containsKey("date")) {
            tmpLong = contentValues.getAsLong("date");
            if (tmpLong != null) {
                this.date = DateConverter.toDate(tmpLong);
            }
        }

        if (contentValues.containsKey("date_modification")) {
            tmpLong = contentValues.getAsLong("date_modification");
            if (tmpLong != null) {
                this.dateModification = DateConverter.toDate(tmpLong);
            }
        }

        if (contentValues.containsKey("uri")) {
            this.uri = contentValues.getAsString("uri");
        }

        if (contentValues.containsKey("chatbotInfo")) {
            this.chatBotInfo = ChatbotInfoConverter.to(contentValues.getAsString("chatbotInfo"));
        }
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // A null uri becomes an empty string, while a null nested model is put as an explicit
        // null. The chatbotInfo key is therefore always present in the result.
        contentValues.put("uri", this.uri == null ? "" : this.uri);

        contentValues.put("chatbotInfo", this.chatBotInfo != null ? ChatbotInfoConverter.from(this.chatBotInfo) : null);

        // The dates are always put, whether or not they are set, and DateConverter.toLong decides
        // the stored value.
        contentValues.put("date", DateConverter.toLong(this.date));
        contentValues.put("date_modification", DateConverter.toLong(this.dateModification));

        return contentValues;
    }

    @Override
    public String toString() {
        return "ChatbotInfo{" +
                "id=" + id +
                ", uri='" + uri + '\'' +
                ", chatBotInfo=" + chatBotInfo +
                ", date=" + date +
                ", dateModification=" + dateModification +
                '}';
    }

    /**
     * Holds only the fields to change for the row with this id. Fields left null are omitted from
     * the update values.
     */
    public static class ForUpdate {
        public long id;

        public Date date;
        public Date dateModification;
        public String uri;
        public com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo chatBotInfo;

        private ForUpdate() {
        }

        /**
         * A non-positive id is only logged, and the object is still created. The id is kept as a
         * field and is not put into toContentValues.
         */
        public static ChatbotInfo.ForUpdate create(long idForUpdate) {
            if (idForUpdate <= 0) {
                Logger.info(TAG + ": create: id is not valid");
            }
            ChatbotInfo.ForUpdate chatbotInfo = new ChatbotInfo.ForUpdate();
            chatbotInfo.id = idForUpdate;
            return chatbotInfo;
        }

        /**
         * Each field is added only when it is not null, so a ForUpdate with nothing set yields
         * empty ContentValues.
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();

            if (this.date != null) {
                contentValues.put("date", DateConverter.toLong(this.date));
            }
            if (this.dateModification != null) {
                contentValues.put("date_modification", DateConverter.toLong(this.dateModification));
            }

            if (this.uri != null) {
                contentValues.put("uri", this.uri);
            }

            if (this.chatBotInfo != null) {
                // The nested model is converted with the same ChatbotInfoConverter.from call used
                // by the full-row toContentValues.
                contentValues.put("chatbotInfo", ChatbotInfoConverter.from(this.chatBotInfo));
            }

            return contentValues;
        }

        @Override
        public String toString() {
            return "ForUpdate{" +
                    "id=" + id +
                    ", date=" + date +
                    ", dateModification=" + dateModification +
                    ", uri='" + uri + '\'' +
                    ", chatBotInfo=" + chatBotInfo +
                    '}';
        }
    }

}
