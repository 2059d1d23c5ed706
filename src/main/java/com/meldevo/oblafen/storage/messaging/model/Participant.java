/*
 * Maps one conversation member between a Room table row and three other forms: Android
 * ContentValues, database cursors and Parcels. Rows are read through fromCursor, which tolerates
 * missing columns, and written back through toContentValues. The nested ForUpdate carries only the
 * fields a caller set, so a partial update touches nothing else. Two members count as equal when
 * they share a remote address and conversation, so a HashSet of them holds one entry per address
 * per conversation. ParticipantState stores each state as an integer code, and no state has the
 * code -1 used for null.
 */
package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ParticipantStateConverter;
import com.meldevo.oblafen.storage.messaging.model.loaders.MessagingHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Participant
 */
@Entity(
        foreignKeys = {
                @ForeignKey(childColumns = "conversation_id", entity = Conversation.class, onDelete = ForeignKey.CASCADE, parentColumns = "id"),
                @ForeignKey(childColumns = "chat_bot_info_id", entity = ChatbotInfo.class, onDelete = ForeignKey.SET_NULL, parentColumns = "id")})
public class Participant implements Parcelable {
    // Rebuilds instances from a Parcel through the Parcel constructor, which reads fields in the
    // order writeToParcel wrote them.
    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
    /**
     * Class TAG.
     */
    private static final String TAG = Participant.class.getCanonicalName();

    // Room assigns this key on insert, so it is 0 until the row is stored; equality ignores it.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id", index = true)
    public long id;

    @ColumnInfo(name = "date")
    @TypeConverters(DateConverter.class)
    public Date date;

    @ColumnInfo(name = "date_modification")
    @TypeConverters(DateConverter.class)
    public Date dateModification;

    @ColumnInfo(name = "alias_name")
    public String aliasName;

    @ColumnInfo(name = "previous_participant_state")
    @TypeConverters(ParticipantStateConverter.class)
    public ParticipantState previousParticipantState = null;

    // New members start as INVITED unless a source overwrites the state; previousParticipantState
    // starts as null.
    @ColumnInfo(name = "participant_state")
    @TypeConverters(ParticipantStateConverter.class)
    public ParticipantState participantState = ParticipantState.INVITED;

    @ColumnInfo(name = "remoteAddress")
    public String remoteAddress;

    @ColumnInfo(name = "is_admin")
    public boolean isAdmin;

    // Deleting the parent Conversation row deletes this row through the CASCADE foreign key.
    @ColumnInfo(name = "conversation_id", index = true)
    public long conversationId;

    // Not stored by Room; filled only by fromCursor when loadChatbot is set, and never written to
    // a Parcel.
    @Ignore
    public ChatbotInfo chatBotInfo;

    // Boxed so that null means no chatbot; the SET_NULL foreign key clears it when the ChatbotInfo
    // row is deleted.
    @ColumnInfo(name = "chat_bot_info_id", index = true)
    public Long chatBotInfoId = null;

    // Not a table column, and not parcelled; it travels only in the ContentValues built by
    // toContentValues.
    @Ignore
    public String participantStatusMessageId = null;

    /**
     * @param item Instance to create.
     * @return The converted instance.
     */
    public static Participant fromContentValues(ContentValues item) {
        // Only keys present in item are copied, so absent keys leave the defaults, such as the
        // INVITED state and a null chatbot id.
        final Participant instance = new Participant();

        if (item.containsKey("date")) {
            final Long timestamp = item.getAsLong("date");
            if (timestamp != null) {
                // A key that is present but holds null leaves the date unset instead of
                // converting.
                instance.date = DateConverter.toDate(timestamp);
            }
        }

        if (item.containsKey("date_modification")) {
            final Long timestamp = item.getAsLong("date_modification");
            if (timestamp != null) {
                instance.dateModification = DateConverter.toDate(timestamp);
            }
        }

        if (item.containsKey("alias_name")) {
            instance.aliasName = item.getAsString("alias_name");
        }

        if (item.containsKey("previous_participant_state")) {
            // An integer with no matching enum code gives a null state, and getState logs an
            // error.
            instance.previousParticipantState = ParticipantState.getState(item.getAsInteger("previous_participant_state"));
        }

        if (item.containsKey("participant_state")) {
            instance.participantState = ParticipantState.getState(item.getAsInteger("participant_state"));
        }

        if (item.containsKey("remoteAddress")) {
            instance.remoteAddress = item.getAsString("remoteAddress");
        }

        if (item.containsKey("is_admin")) {
            instance.isAdmin = item.getAsBoolean("is_admin");
        }

        if (item.containsKey("conversation_id")) {
            // The id is read as an Integer and widened to long, so an id above Integer.MAX_VALUE
            // would not arrive intact; merge reads the same key with getAsLong.
            instance.conversationId = item.getAsInteger("conversation_id");
        }

        if (item.containsKey("chat_bot_info_id")) {
            instance.chatBotInfoId = item.getAsLong("chat_bot_info_id");
        }

        return instance;
    }

    /**
     * @param cursor        Cursor instance.
     * @param moveFirst     Boolean to decide if the cursor position will be moved.
     * @param closeCursor   Boolean to decide if the cursor will be closed.
     * @param loadChatbot   Boolean to decide if the cursor will load the chatbot info.
     * @param context       The context when the cursor were created.
     * @return A new `Participant` instance if exists, else `null`.
     */
    public static Participant fromCursor(
            final Context context,
            final Cursor cursor,
            final boolean moveFirst,
            final boolean closeCursor,
            final boolean loadChatbot) {

        Participant instance = null;
        // A null or empty cursor gives null, but the close step below still runs when requested.
        if (cursor != null && cursor.getCount() > 0) {

            instance = new Participant();

            // This advances the cursor one row from where it is, so it reaches the first row only
            // when the cursor has not yet moved.
            if (moveFirst) {
                cursor.moveToNext();
            }

            // Each column is read in its own try block. A projection that leaves out a column
            // makes getColumnIndexOrThrow throw IllegalArgumentException, which is logged; that
            // field keeps its default and the other fields still load.
            try {
                instance.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                final Long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

                if (timestamp != null) {
                    instance.date = DateConverter.toDate(timestamp);
                }

            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                final Long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date_modification"));
                if (timestamp != null) {
                    instance.dateModification = DateConverter.toDate(timestamp);
                }
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.aliasName = cursor.getString(cursor.getColumnIndexOrThrow("alias_name"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.previousParticipantState = ParticipantState.getState(cursor.getInt(cursor.getColumnIndexOrThrow("previous_participant_state")));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.participantState = ParticipantState.getState(cursor.getInt(cursor.getColumnIndexOrThrow("participant_state")));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.remoteAddress = cursor.getString(cursor.getColumnIndexOrThrow("remoteAddress"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                // Booleans are stored as integers, and only 1 counts as true.
                instance.isAdmin = 1 == cursor.getInt(cursor.getColumnIndexOrThrow("is_admin"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.conversationId = cursor.getLong(cursor.getColumnIndexOrThrow("conversation_id"));
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            try {
                instance.chatBotInfoId = cursor.getLong(cursor.getColumnIndexOrThrow("chat_bot_info_id"));
                // A stored 0 is treated as no chatbot, the same marker writeToParcel uses for a
                // null id.
                if (instance.chatBotInfoId == 0) {
                    instance.chatBotInfoId = null;
                }
            } catch (IllegalArgumentException err) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + err);
            }

            // Loading the chatbot needs a Context and a positive id, and costs one extra lookup
            // per row.
            if (loadChatbot && context != null && instance.chatBotInfoId != null && instance.chatBotInfoId > 0) {
                Logger.debug(TAG + ": fromCursor: loading chatbot info for participant id " + instance.id);
                instance.chatBotInfo = MessagingHelper.Chatbot.get(context, instance.chatBotInfoId);
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        // Closing is up to the caller so that a cursor can be reused; the set-building overload
        // passes false here and closes once at the end.
        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return instance;
    }

    /**
     * @param context       Context instance.
     * @param cursor        Cursor instance.
     * @param closeCursor   Boolean to decide if the cursor will be closed.
     * @param loadChatbot   Boolean to decide if the cursor will load the chatbot info.
     * @return A new `Participant` set.
     */
    public static Set<Participant> fromCursor(final Context context, final Cursor cursor, final boolean closeCursor, final boolean loadChatbot) {
        // Each row is parsed in place with moveFirst false, because the while loop has already
        // moved to that row. Rows that share a remote address and conversation collapse into one
        // set entry. For example, two rows for one address in conversation 5 yield one entry;
        // which row's data survives depends on HashSet.add, which keeps the first.
        Set<Participant> instances = new HashSet<>();

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                instances.add(fromCursor(context, cursor, false, false, loadChatbot));
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }

        return instances;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores id, so an unsaved member (id 0) equals the stored row with the same
        // address and conversation.
        if (this == obj) {
            return true;
        }
        if (obj == null || Participant.class != obj.getClass()) {
            return false;
        }

        Participant that = (Participant) obj;

        return Objects.equals(this.remoteAddress, that.remoteAddress) && this.conversationId == that.conversationId;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals. Changing remoteAddress or conversationId while
        // the object is in a HashSet leaves it under its old hash bucket.
        return Objects.hash(this.remoteAddress, this.conversationId);
    }

    /**
     *
     * @return  True if all the mandatory fields are set. False otherwise.
     */
    public boolean isValidForInsertion() {
        // Insertion needs a positive conversation id and a non-empty address; each missing field
        // is logged on its own.
        boolean valid = conversationId > 0 && !TextUtils.isEmpty(remoteAddress);

        if (!valid) {
            if (conversationId <= 0) {
                Logger.error(TAG + ": isValidForInsertion: missing conversationId");
            }

            if (TextUtils.isEmpty(remoteAddress)) {
                Logger.error(TAG + ": isValidForInsertion: missing remotePhoneNumber");
            }
        }

        return valid;
    }

    /**
     * Merges new values.
     *
     * @param item The instance to merge.
     */
    public void merge(ContentValues item) {
        // Only keys present in item overwrite fields. A present key whose value is null clears the
        // string fields and the chatbot id, but leaves the dates unchanged.
        if (item.containsKey("date")) {
            final Long timestamp = item.getAsLong("date");
            if (timestamp != null) {
                date = DateConverter.toDate(timestamp);
            }
        }

        if (item.containsKey("date_modification")) {
            final Long timestamp = item.getAsLong("date_modification");
            if (timestamp != null) {
                dateModification = DateConverter.toDate(timestamp);
            }
        }

        if (item.containsKey("alias_name")) {
            aliasName = item.getAsString("alias_name");
        }

        if (item.containsKey("previous_participant_state")) {
            previousParticipantState = ParticipantState.getState(item.getAsInteger("previous_participant_state"));
        }

        if (item.containsKey("participant_state")) {
            participantState = ParticipantState.getState(item.getAsInteger("participant_state"));
        }

        if (item.containsKey("remoteAddress")) {
            remoteAddress = item.getAsString("remoteAddress");
        }

        if (item.containsKey("is_admin")) {
            isAdmin = item.getAsBoolean("is_admin");
        }

        if (item.containsKey("conversation_id")) {
            conversationId = item.getAsLong("conversation_id");
        }

        if (item.containsKey("chat_bot_info_id")) {
            chatBotInfoId = item.getAsLong("chat_bot_info_id");
        }
    }

    /**
     * @return The content values from the model.
     */
    public ContentValues toContentValues() {
        // Every column is always written, with defaults filled in, so the result suits a full
        // insert or replace rather than a partial update.
        final ContentValues result = new ContentValues();

        result.put("date", DateConverter.toLong(date));

        result.put("date_modification", DateConverter.toLong(dateModification));

        // A null alias or address is stored as an empty string, so reading it back gives "" and
        // not null.
        result.put("alias_name", aliasName != null ? aliasName : "");

        // A null state is written as -1; no enum code matches it, so getState turns it back into
        // null and logs an error.
        result.put("previous_participant_state", previousParticipantState != null ? previousParticipantState.getCode() : -1);

        result.put("participant_state", participantState != null ? participantState.getCode() : -1);

        result.put("remoteAddress", remoteAddress != null ? remoteAddress : "");

        result.put("is_admin", isAdmin);

        result.put("conversation_id", conversationId);

        result.put("chat_bot_info_id", chatBotInfoId);

        // The transient status message id rides along under a key that is not one of this entity's
        // columns.
        result.put("transient_participant_status_message_id", participantStatusMessageId);

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Participant{")
                .append("id=").append(id)
                .append(", date=").append(date)
                .append(", dateModification=").append(dateModification)
                .append(", aliasName='").append(aliasName).append('\'')
                .append(", previousParticipantState=").append(previousParticipantState)
                .append(", participantState=").append(participantState)
                .append(", remotePhoneNumber=").append(remoteAddress)
                .append(", isAdmin=").append(isAdmin)
                .append(", conversationId=").append(conversationId)
                .append(", chatBotInfoId=").append(chatBotInfoId)
                .append(", participantStatusMessageId=").append(participantStatusMessageId)
                .append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. The chatbot object and
        // the status message id are not written.
        dest.writeLong(this.id);
        dest.writeLong(DateConverter.toLong(this.date));
        dest.writeLong(DateConverter.toLong(this.dateModification));
        dest.writeString(this.aliasName);
        dest.writeInt(this.previousParticipantState != null ? this.previousParticipantState.getCode() : -1);
        dest.writeInt(this.participantState != null ? this.participantState.getCode() : -1);
        dest.writeString(this.remoteAddress);
        dest.writeInt(this.isAdmin ? 1 : 0);
        dest.writeLong(this.conversationId);
        // A null chatbot id goes out as 0, which the Parcel constructor turns back into null.
        dest.writeLong(this.chatBotInfoId != null ? this.chatBotInfoId : 0);
    }

    public Participant() {
    }

    // Reads the fields in the same order writeToParcel wrote them. A state written as -1 comes
    // back null.
    public Participant(Parcel in) {
        this.id = in.readLong();
        this.date = DateConverter.toDate(in.readLong());
        this.dateModification = DateConverter.toDate(in.readLong());
        this.aliasName = in.readString();
        this.previousParticipantState = ParticipantState.getState(in.readInt());
        this.participantState = ParticipantState.getState(in.readInt());
        this.remoteAddress = in.readString();
        this.isAdmin = in.readInt() == 1;
        this.conversationId = in.readLong();
        this.chatBotInfoId = in.readLong();
        if (this.chatBotInfoId == 0){
            this.chatBotInfoId = null;
        }
    }

    /**
     * Participant state possible values.
     */
    public enum ParticipantState {
        INVITED(1),
        REJECTED(2),
        JOINED(3),
        LEFT(4),
        INACTIVE(5),
        ACTIVE(6),
        REMOVED(7),
        /**
         * The codes are what gets stored, so they must not change; code 8 is unused, so codes are
         * not ordinal positions.
         */
        REMOVE_ONGOING(9);

        private int code;

        /**
         * ParticipantState constructor
         *
         * @param code the code to set
         */
        ParticipantState(int code) {
            this.code = code;
        }

        /**
         * Finds the state by scanning values linearly. For example, 3 gives JOINED; 8 or -1 gives
         * null and logs an error.
         */
        public static ParticipantState getState(int code) {
            for (ParticipantState s : values()) {
                if (s.getCode() == code) {
                    return s;
                }
            }
            Logger.error(TAG + ": getState: no type associated with code " + code);

            return null;
        }

        /**
         * Gets the code
         *
         * @return code
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * For update skeleton class.
     */
    public static class ForUpdate {
        /**
         * Boxed fields mean null stands for "leave this column unchanged". id is not put into the
         * ContentValues, so it can only identify the target row.
         */
        public long id;
        public Date date;
        public Date dateModification;
        public String aliasName;
        public ParticipantState previousParticipantState;
        public ParticipantState participantState;
        public String remoteAddress;
        public Boolean isAdmin;
        public Long conversationId;
        public Long chatBotInfoId;
        public String participantStatusMessageId;

        /**
         * @param partId The id.
         * @return Skeleton class
         */
        public static ForUpdate create(long partId) {
            // A non-positive id is only logged, and the instance is still returned.
            if (partId <= 0) {
                Logger.info(TAG + ": create: id is not valid");
            }

            final ForUpdate instance = new ForUpdate();
            instance.id = partId;

            return instance;
        }

        /**
         * @return An empty skeleton class to perform generic matches.
         */
        public static ForUpdate createEmpty() {
            // With every field null, toContentValues returns empty values.
            return new ForUpdate();
        }

        public ContentValues toContentValues() {
            // Each non-null field adds exactly one key, so the result holds only the columns the
            // caller chose to change.
            final ContentValues result = new ContentValues();

            if (date != null) {
                result.put("date", DateConverter.toLong(date));
            }

            if (dateModification != null) {
                result.put("date_modification", DateConverter.toLong(dateModification));
            }

            if (aliasName != null) {
                result.put("alias_name", aliasName);
            }

            if (previousParticipantState != null) {
                result.put("previous_participant_state", previousParticipantState.getCode());
            }

            if (participantState != null) {
                result.put("participant_state", participantState.getCode());
            }

            if (remoteAddress != null) {
                result.put("remoteAddress", remoteAddress);
            }

            if (isAdmin != null) {
                result.put("is_admin", isAdmin);
            }

            if (conversationId != null) {
                result.put("conversation_id", conversationId);
            }

            if (chatBotInfoId != null) {
                result.put("chat_bot_info_id", chatBotInfoId);
            }

            if(participantStatusMessageId != null){
                result.put("transient_participant_status_message_id", participantStatusMessageId);
            }

            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForUpdate{")
                    .append("id=").append(id)
                    .append(", date=").append(date)
                    .append(", dateModification=").append(dateModification)
                    .append(", aliasName='").append(aliasName).append('\'')
                    .append(", previousParticipantState=").append(previousParticipantState)
                    .append(", participantState=").append(participantState)
                    .append(", remoteAddress='").append(remoteAddress).append('\'')
                    .append(", isAdmin=").append(isAdmin)
                    .append(", conversationId=").append(conversationId)
                    .append(", chatBotInfoId=").append(chatBotInfoId)
                    .append('}');
            return sb.toString();
        }

        /**
         * Private so that instances come only from create or createEmpty.
         */
        private ForUpdate() {
        }
    }
}
