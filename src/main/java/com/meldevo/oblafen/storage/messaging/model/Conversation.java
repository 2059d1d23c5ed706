/*
 * Models a chat conversation as a Room entity, and moves it between four forms: database columns,
 * Android ContentValues, Cursor rows and Parcels. The ContentValues form also carries participants
 * and messages as JSON under "transient_" keys, because those collections are not columns.
 * fromContentValues, merge and toContentValues share one set of column keys, so a key renamed in
 * one must be renamed in all of them. writeToParcel and the Parcel constructor must handle fields
 * in the same order. The nested ForUpdate class builds partial ContentValues in which a null field
 * means "leave this column unchanged".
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
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.meldevo.oblafen.storage.messaging.model.converter.ConversationStatusConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ConversationTypeConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ExtrasConverter;
import com.meldevo.oblafen.storage.messaging.model.loaders.MessagingHelper;
import com.meldevo.oblafen.storage.messaging.model.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Represents a chat conversation.
 */
@Entity
public class Conversation implements Parcelable {

    /**
     * Canonical class name used as the prefix of every log line, including those written from the
     * nested enums and ForUpdate.
     */
    private static final String TAG = Conversation.class.getCanonicalName();

    /**
     * Parcelable factory that Android needs in order to rebuild conversations. It hands the Parcel
     * to the Parcel constructor, which reads fields back in the same order writeToParcel wrote
     * them.
     */
    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
        /**
         * Create a Conversation instance from parcel
         * @param parcel
         * @return Conversation instance
         */
        @Override
        public Conversation createFromParcel(Parcel parcel) {
            return new Conversation(parcel);
        }
        /**
         * New array
         * @param size
         * @return array of Conversation
         */
        @Override
        public Conversation[]newArray(int size) {
            return new Conversation[size];
        }
    };

    /*
     * An enum that represents the chat type.
     */
    public enum Type {

        /**
         * Each constant carries the integer code stored in the "type" column, ContentValues and
         * Parcels; getType(int) turns a code back into a constant.
         */
        UNKNOWN( 0 ),
        SINGLE_CHAT( 1 ),
        GROUP_CHAT_CLOSED( 2 ),
        GROUP_CHAT_OPEN( 3 );

        private int code;

        Type( int code ) {
            this.code = code;
        }

        public int getType() {
            return code;
        }

        /**
         * Scans the constants one by one for a matching code. An unknown code, for example 7, is
         * logged as an error and mapped to UNKNOWN, so this method never returns null.
         */
        public static Type getType( int code ) {

            for( Type type : Type.values() ) {
                if( type.code == code ) {
                    return type;
                }
            }

            Logger.error( TAG + ": getType: no type associated with code " + code );

            return UNKNOWN;
        }
    }

    /*
     * An enum that represents the group chat user status.
     */
    public enum Status {

        /**
         * Codes run from 1 to 9 with no constant for 0, so a zero read from a missing or default
         * integer matches nothing in getStatus.
         */
        AUTO_ACCEPTED( 1 ),
        PENDING( 2 ),
        ACCEPTED( 3 ),
        REJECTED( 4 ),
        LEFT( 5 ),
        REJOIN( 6 ),
        NONE( 7 ),
        FAILED( 8 ),
        REMOVED( 9 );

        private int code;

        Status( int code ) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unlike Type.getType, this returns null when no constant matches, for example for code 0
         * or 10. Every caller that assigns groupStatus from it (the Parcel constructor,
         * fromContentValues, fromCursor, merge) can therefore leave groupStatus null.
         */
        public static Status getStatus( int code ) {

            for( Status status : Status.values() ) {
                if( status.code == code ) {
                    return status;
                }
            }

            Logger.error( TAG + ": getStatus: no state associated with code " + code );

            return null;
        }
    }

    /**
     * Room assigns this key when a row is inserted with id 0. fromCursor only loads messages when
     * the id is above 0, so a conversation that was never saved gets no message lookup.
     */
    @ColumnInfo( name = "id", index = true )
    @PrimaryKey( autoGenerate = true )
    public long id;

    /**
     * Converted to and from a long by DateConverter for the column, for Parcels and for ForUpdate.
     * toContentValues does not write it, and fromContentValues does not read it.
     */
    @ColumnInfo( name = "date" )
    @TypeConverters( DateConverter.class )
    public Date date;

    /**
     * Stored like date through DateConverter; ForUpdate writes it under "date_modification" only
     * when it is set.
     */
    @ColumnInfo( name = "date_modification" )
    @TypeConverters( DateConverter.class )
    public Date dateModification;

    /*
     * Date when a group chat information was modified.
     */
    @ColumnInfo( name = "date_group_chat_info_modification" )
    @TypeConverters( DateConverter.class )
    public Date dateGroupChatInfoModification;

    /**
     * One of the five fields that equals and hashCode compare. It is read from cursors and
     * Parcels, but fromContentValues, merge and toContentValues do not handle it, so on those
     * paths it keeps the empty-string default.
     */
    @ColumnInfo( name = "addresses_id" )
    public String addressesId = "";

    /*
     * group chat conversation icon uri.
     */
    @ColumnInfo( name = "icon_uri" )
    public String iconUri = "";

    /*
     * Group chat conversation subject.
     */
    @ColumnInfo( name = "subject" )
    public String groupSubject;

    /*
     * Group chat conversation contribution identifier.
     */
    @ColumnInfo( name = "group_contribution_id" )
    public String groupContributionId = "";

    /*
     * Group chat conversation identifier.
     */
    @ColumnInfo( name = "group_conversation_id" )
    public String groupConversationId = "";

    /*
     * Group chat conversation user status.
     */
    @ColumnInfo( name = "status" )
    @TypeConverters( ConversationStatusConverter.class )
    public Status groupStatus = Status.NONE;

    /*
     * Group chat myself URI.
     */
    @ColumnInfo( name = "myself_uri" )
    public String myselfUri = "";

    /*
     * Group chat myself alias name.
     */
    @ColumnInfo( name = "myself_alias_name" )
    public String myselfAliasName = "";

    /*
     * Group chat myself is admin.
     */
    @ColumnInfo( name = "myself_is_admin" )
    public boolean myselfIsAdmin;

    /*
     * Number unread messages of this conversation.
     */
    @ColumnInfo( name = "nb_unread_messages" )
    public int nbUnreadMessages = 0;

    /*
     * Number messages of this conversation.
     */
    @ColumnInfo( name = "nb_messages" )
    public int nbMessages = 0;

    /*
     * Network status code.
     */
    @ColumnInfo( name = "network_status_code" )
    public int networkStatusCode;

    /**
     * Starts as UNKNOWN and is stored through ConversationTypeConverter. writeToParcel writes
     * UNKNOWN's code if the field has been set to null.
     */
    @ColumnInfo( name = "type" )
    @TypeConverters( ConversationTypeConverter.class )
    public Type type = Type.UNKNOWN;

    /**
     * This holds conversation's extras, such as the warning.
     * Stored as a string through ExtrasConverter
     */
    @ColumnInfo( name = "extras" )
    @TypeConverters( ExtrasConverter.class )
    public Map<String, String> extras = new HashMap<>();

    /*
     * Is this conversation a spam ?
     */
    @ColumnInfo( name = "is_spam" )
    public boolean isSpam;

    /*
     * Does this conversation contain new messages ?
     */
    @ColumnInfo( name = "is_new" )
    public boolean isNew;

    /**
     * Participants and messages data carried along when saving or reading a conversation
     * </p>
     * They are not stored as columns of the conversation
     * </p>
     * So when creating/updating a conversation you need to sync its participants and messages :
     * insert each participant from its conversation id
     * update each message from its conversation id
     */

    @Ignore
    public Set<Participant> participants = new HashSet<>();

    /**
     * The Parcel constructor appends parcelled messages into this list, so it must already exist
     * when the constructor body runs; the field initializer makes sure of that.
     */
    @Ignore
    public List<Message> messages = new ArrayList<>();

    /**
     * Used by Room and by the static factories. Every field keeps its initializer: empty strings,
     * NONE status, UNKNOWN type, and empty extras, participants and messages.
     */
    public Conversation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field in one of the two methods shifts every later read and corrupts the result.
     */
    public Conversation(Parcel parcel) {

        id = parcel.readLong();
        // DateConverter rebuilds a Date from the long that writeToParcel produced with
        // DateConverter.toLong.
        date = DateConverter.toDate(parcel.readLong());
        dateModification = DateConverter.toDate(parcel.readLong());
        dateGroupChatInfoModification = DateConverter.toDate(parcel.readLong());
        addressesId = parcel.readString();
        iconUri = parcel.readString();
        groupSubject = parcel.readString();
        groupContributionId = parcel.readString();
        groupConversationId = parcel.readString();
        // Status.getStatus returns null for an unknown code. writeToParcel writes NONE's code (7)
        // for a null status, which reads back here as NONE.
        groupStatus = Status.getStatus(parcel.readInt());
        myselfUri = parcel.readString();
        myselfAliasName = parcel.readString();
        // Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and only 1
        // reads back as true.
        myselfIsAdmin = (parcel.readInt() == 1);
        nbUnreadMessages = parcel.readInt();
        nbMessages = parcel.readInt();
        networkStatusCode = parcel.readInt();
        type = Type.getType(parcel.readInt());

        // The set was written as a list, so it is read into a temporary list and copied into a new
        // HashSet. Participants that are equal to each other merge into one entry.
        List<Participant> participantArray = new ArrayList<>();
        parcel.readList(participantArray, Participant.class.getClassLoader());
        participants = new HashSet<>(participantArray);

        // readList appends to the list already in the field, which is the empty list from the
        // field initializer.
        parcel.readList(messages, Message.class.getClassLoader());

        // isSpam and isNew come after participants and messages because writeToParcel writes them
        // last.
        isSpam = (parcel.readInt() == 1);
        isNew = (parcel.readInt() == 1);
    }

    /**
     * Create a Conversation from ContentValues
     * @param contentValues
     * @return Obtained Conversation
     */
    public static Conversation fromContentValues(ContentValues contentValues) {

        // Starts from a default conversation and overwrites only the fields whose keys are
        // present. For any absent key, for example "status", the default stays (NONE).
        Conversation conversation = new Conversation();

        if (contentValues.containsKey("id")) {
            // getAsLong returns a boxed Long that is unboxed here, so the "id" key must hold a
            // value that converts to a long.
            conversation.id = contentValues.getAsLong("id");
        }
        if (contentValues.containsKey("icon_uri")) {
            conversation.iconUri = contentValues.getAsString("icon_uri");
        }
        if (contentValues.containsKey("subject")) {
            conversation.groupSubject = contentValues.getAsString("subject");
        }
        if (contentValues.containsKey("group_contribution_id")) {
            conversation.groupContributionId = contentValues.getAsString("group_contribution_id");
        }
        if (contentValues.containsKey("group_conversation_id")) {
            conversation.groupConversationId = contentValues.getAsString("group_conversation_id");
        }
        if (contentValues.containsKey("status")) {
            // Status.getStatus can return null here, for example when the stored code is 0.
            conversation.groupStatus = Status.getStatus(contentValues.getAsInteger("status"));
        }
        if (contentValues.containsKey("myself_uri")) {
            conversation.myselfUri = contentValues.getAsString("myself_uri");
        }
        if (contentValues.containsKey("myself_alias_name")) {
            conversation.myselfAliasName = contentValues.getAsString("myself_alias_name");
        }
        if (contentValues.containsKey("myself_is_admin")) {
            conversation.myselfIsAdmin = contentValues.getAsBoolean("myself_is_admin");
        }
        if (contentValues.containsKey("nb_unread_messages")) {
            conversation.nbUnreadMessages = contentValues.getAsInteger("nb_unread_messages");
        }
        if (contentValues.containsKey("nb_messages")) {
            conversation.nbMessages = contentValues.getAsInteger("nb_messages");
        }
        if (contentValues.containsKey("network_status_code")) {
            conversation.networkStatusCode = contentValues.getAsInteger("network_status_code");
        }
        if (contentValues.containsKey("type")) {
            conversation.type = Type.getType(contentValues.getAsInteger("type"));
        }
        if (contentValues.containsKey("extras")) {
            // ExtrasConverter.from parses the stored string and replaces the whole map; entries in
            // the default map are not merged in.
            conversation.extras = ExtrasConverter.from(contentValues.getAsString("extras"));
        }
        if (contentValues.containsKey("is_spam")) {
            conversation.isSpam = contentValues.getAsBoolean("is_spam");
        }
        if (contentValues.containsKey("is_new")) {
            conversation.isNew = contentValues.getAsBoolean("is_new");
        }
        // These keys are produced by toContentValues and ForUpdate.toContentValues as JSON of the
        // in-memory collections, which are not database columns.
        if (contentValues.containsKey("transient_participants")) {
            String jsonData = contentValues.getAsString("transient_participants");
            // Skips an empty string and the literal text "null", so the conversation keeps its
            // default empty set instead of a parsed result.
            if (!TextUtils.isEmpty(jsonData) && !TextUtils.equals(jsonData, "null")) {
                conversation.participants = JsonUtils.convertToSet(Participant[].class, jsonData);
            }
        }
        if (contentValues.containsKey("transient_messages")) {
            String jsonData = contentValues.getAsString("transient_messages");
            if (!TextUtils.isEmpty(jsonData) && !TextUtils.equals(jsonData, "null")) {
                // The parsed list replaces the default empty list; it is not appended to it.
                conversation.messages = JsonUtils.convertToList(Message[].class, jsonData);
            }
        }

        return conversation;
    }

    /**
     * Create a Conversation from Cursor
     * @param context
     * @param cursor
     * @param nextCursor
     * @param closeCursor
     * @param query
     * @param fetchParticipants
     * @return Obtained Conversation
     */
    public static Conversation fromCursor(Context context, Cursor cursor, boolean nextCursor, boolean closeCursor, Query query, boolean fetchParticipants) {

        // Stays null when the cursor is null or has no rows, so callers get null rather than an
        // empty conversation.
        Conversation conversation = null;

        if(cursor != null && cursor.getCount() > 0) {

            conversation = new Conversation();

            // With nextCursor set, this method moves the cursor one row itself. The list overload
            // passes false because its own while loop has already moved it.
            if(nextCursor) {
                cursor.moveToNext();
            }

            // Each column is read in its own try block. getColumnIndexOrThrow throws
            // IllegalArgumentException for a column the cursor lacks, so a projection without,
            // say, "icon_uri" only logs at info level and keeps that field's default.
            try {
                conversation.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                Long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

                if(date != null) {
                    conversation.date = DateConverter.toDate(date);
                }
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                Long modifDate = cursor.getLong(cursor.getColumnIndexOrThrow("date_modification"));

                if(modifDate != null) {
                    conversation.dateModification = DateConverter.toDate(modifDate);
                }
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                Long groupModifDate = cursor.getLong(cursor.getColumnIndexOrThrow("date_group_chat_info_modification"));

                if(groupModifDate != null) {
                    conversation.dateGroupChatInfoModification = DateConverter.toDate(groupModifDate);
                }
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.addressesId = cursor.getString(cursor.getColumnIndexOrThrow("addresses_id"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.iconUri = cursor.getString(cursor.getColumnIndexOrThrow("icon_uri"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.groupSubject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.groupContributionId = cursor.getString(cursor.getColumnIndexOrThrow("group_contribution_id"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.groupConversationId = cursor.getString(cursor.getColumnIndexOrThrow("group_conversation_id"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                // A stored code with no Status constant leaves groupStatus null, as getStatus
                // returns null.
                conversation.groupStatus = Status.getStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.myselfUri = cursor.getString(cursor.getColumnIndexOrThrow("myself_uri"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.myselfAliasName = cursor.getString(cursor.getColumnIndexOrThrow("myself_alias_name"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                // SQLite has no boolean type, so flags are stored as integers and only the value 1
                // means true; the same applies to is_spam and is_new below.
                conversation.myselfIsAdmin = cursor.getInt(cursor.getColumnIndexOrThrow("myself_is_admin")) == 1;
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.nbUnreadMessages = cursor.getInt(cursor.getColumnIndexOrThrow("nb_unread_messages"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.nbMessages = cursor.getInt(cursor.getColumnIndexOrThrow("nb_messages"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.networkStatusCode = cursor.getInt(cursor.getColumnIndexOrThrow("network_status_code"));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                conversation.type = Type.getType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            /*
             * Get extras.
             */
            try {
                // Reads the serialized extras string, which ExtrasConverter turns back into the
                // map that getWarning reads.
                String extras = cursor.getString(cursor.getColumnIndexOrThrow("extras"));

                conversation.extras = ExtrasConverter.from(extras);
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            /*
             * Is spam ?
             */
            try {
                conversation.isSpam = cursor.getInt(cursor.getColumnIndexOrThrow("is_spam")) == 1;
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            /*
             * Is new ?
             */
            try {
                conversation.isNew = cursor.getInt(cursor.getColumnIndexOrThrow("is_new")) == 1;
            } catch(IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            /*
             * Get messages.
             */
            if(context != null) {

                // Messages are loaded with a separate lookup only when a Context was given, a
                // Query was passed and the row has a stored id above 0. The query supplies the
                // limit, offset and order that are logged.
                if (query != null && conversation.id > 0) {
                    Logger.debug(TAG + ": fromCursor: fetching the latest " + query.getLimitCount() + " messages of the conversation " + conversation.id + " starting index " + query.getLimitOffset() + ", order " + query.getOrder());
                    conversation.messages = MessagingHelper.Message.get(context, conversation.id, query);
                }

                /*
                 * Get participants.
                 */
                if (fetchParticipants) {
                    Logger.debug(TAG + ": fromCursor: loading participants for conversation id " + conversation.id);
                    // Participants are loaded through a separate lookup by conversation id, only
                    // when both fetchParticipants and a Context are present. In the list overload
                    // this happens once per row.
                    conversation.participants = MessagingHelper.Participant.getByConversationId(context, conversation.id);
                }
            }

        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        // The cursor is closed only when closeCursor is set, and that also happens on the
        // null-or-empty path. The list overload passes false so the shared cursor stays open
        // between rows.
        if(cursor != null && closeCursor) {
            cursor.close();
        }

        return conversation;
    }

    /**
     * Create the list of Conversations from Cursor
     * @param context
     * @param cursor
     * @param closeCursor
     * @param query
     * @param fetchParticipants
     * @return Obtained Conversations
     */
    public static List<Conversation> fromCursor(Context context, Cursor cursor, boolean closeCursor, Query query, boolean fetchParticipants) {

        // Returns an empty list, never null, when the cursor is null or has no rows.
        List<Conversation> conversations = new ArrayList<>();

        if(cursor != null && cursor.getCount() > 0) {

            // Iterates from the cursor's current position. A fresh cursor sits before the first
            // row, so a 3-row cursor yields 3 conversations; a cursor already moved forward skips
            // the rows behind it.
            while(cursor.moveToNext()) {
                // Passes nextCursor false because moveToNext has already been called, and
                // closeCursor false so the cursor is not closed in the middle of the loop.
                conversations.add(Conversation.fromCursor(context, cursor, false, false, query, fetchParticipants));
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        // Closes the cursor once, after every row has been read, if the caller asked for it.
        if(cursor != null && closeCursor) {
            cursor.close();
        }

        return conversations;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written by writeToParcel, so no content flags are reported.
        return 0;
    }

    /**
     * Identity is defined by five string fields only: addressesId, groupSubject,
     * groupContributionId, groupConversationId and myselfUri. Two conversations with different
     * ids, types or counts are equal when those five match.
     */
    @Override
    public boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // Conversation.
        if(obj == null || Conversation.class != obj.getClass()) {
            return false;
        }

        Conversation conv = (Conversation) obj;

        // Objects.equals treats two nulls as equal, so a null subject on both sides matches.
        if(!Objects.equals(addressesId, conv.addressesId)) {
            return false;
        }
        if(!Objects.equals(groupSubject, conv.groupSubject)) {
            return false;
        }
        if(!Objects.equals(groupContributionId, conv.groupContributionId)) {
            return false;
        }
        if(!Objects.equals(groupConversationId, conv.groupConversationId)) {
            return false;
        }
        if(!Objects.equals(myselfUri, conv.myselfUri)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when extras is null or holds no "warning" entry; the value is whatever string
     * was stored under that key.
     */
    public String getWarning() {
        String warning = null;

        if(extras != null) {
            warning = extras.get("warning");
        }

        return warning;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent for
        // HashSet and HashMap use.
        return Objects.hash(addressesId, groupSubject, groupContributionId, groupConversationId, myselfUri);
    }

    /**
     * Is this conversation a chatbot ?
     * It is a chatbot when:
     *  - There is only 1 participant
     *  - This participant remote address contains the word "bot"
     *  @return
     */
    @Deprecated
    public boolean isChatbot() {
        // A null set is treated as "not a chatbot" rather than an error.
        if(participants == null) {
            return false;
        }
        // A Set has no index, so it is copied into a list to reach its single element.
        List<Participant> participantsList = new ArrayList<>(participants);
        // True only for exactly one participant whose remoteAddress contains "bot", matched
        // case-sensitively; for example "bot@example" matches and "Bot@example" does not.
        return participantsList.size() == 1 && participantsList.get(0).remoteAddress.contains("bot");
    }

    /**
     * Is this conversation a group chat ?
     * @return
     */
    public boolean isGroupChat() {
        // TextUtils.isEmpty treats null and "" alike, so a conversation counts as a group chat
        // when either group identifier holds text.
        return !TextUtils.isEmpty(this.groupContributionId) || !TextUtils.isEmpty(this.groupConversationId);
    }

    /**
     * A conversation is valid for insertion when it has participants
     * @return
     */
    public boolean isValidForInsertion() {

        // Only the participants set is checked; a conversation with participants but no messages
        // still passes.
        boolean isValid = participants != null && !participants.isEmpty();

        if(!isValid) {
            Logger.error( TAG + ": isValidForInsertion: missing participants" );
        }

        return isValid;
    }

    /**
     * Overwrites the fields present in the given ContentValues
     * @param contentValues
     */
    public void merge(ContentValues contentValues) {

        // Updates this instance in place for each key present, using the same keys as
        // fromContentValues. It never touches id, the dates, addressesId or the "transient_"
        // participants and messages.
        if(contentValues.containsKey("icon_uri")) {
            this.iconUri = contentValues.getAsString("icon_uri");
        }
        if(contentValues.containsKey("subject")) {
            this.groupSubject = contentValues.getAsString("subject");
        }
        if(contentValues.containsKey("group_contribution_id")) {
            this.groupContributionId = contentValues.getAsString("group_contribution_id");
        }
        if(contentValues.containsKey("group_conversation_id")) {
            this.groupConversationId = contentValues.getAsString("group_conversation_id");
        }
        if(contentValues.containsKey("status")) {
            // Can set groupStatus to null when the stored code matches no Status.
            this.groupStatus = Status.getStatus(contentValues.getAsInteger("status"));
        }
        if(contentValues.containsKey("myself_uri")) {
            this.myselfUri = contentValues.getAsString("myself_uri");
        }
        if(contentValues.containsKey("myself_alias_name")) {
            this.myselfAliasName = contentValues.getAsString("myself_alias_name");
        }
        if(contentValues.containsKey("myself_is_admin")) {
            this.myselfIsAdmin = contentValues.getAsBoolean("myself_is_admin");
        }
        if(contentValues.containsKey("nb_unread_messages")) {
            this.nbUnreadMessages = contentValues.getAsInteger("nb_unread_messages");
        }
        if(contentValues.containsKey("nb_messages")) {
            this.nbMessages = contentValues.getAsInteger("nb_messages");
        }
        if(contentValues.containsKey("network_status_code")) {
            this.networkStatusCode = contentValues.getAsInteger("network_status_code");
        }
        if(contentValues.containsKey("type")) {
            this.type = Type.getType(contentValues.getAsInteger("type"));
        }
        if (contentValues.containsKey("extras")) {
            this.extras = ExtrasConverter.from(contentValues.getAsString("extras"));
        }
        if(contentValues.containsKey("is_spam")) {
            this.isSpam = contentValues.getAsBoolean("is_spam");
        }
        if(contentValues.containsKey("is_new")) {
            this.isNew = contentValues.getAsBoolean("is_new");
        }
    }

    /**
     * Returns ContentValues obtained from Conversation
     * @return ContentValues
     */
    public ContentValues toContentValues() {

        // Produces the keys that fromContentValues and merge read. The dates and addressesId are
        // not included.
        ContentValues values = new ContentValues();

        // The id is included, so fromContentValues can read it back; a conversation that was never
        // inserted carries 0.
        values.put("id", id);
        // Null strings are stored as empty strings so the column never gets null; groupSubject is
        // the exception and is written as it stands.
        values.put("icon_uri", iconUri == null ? "" : iconUri);
        values.put("subject", groupSubject);
        values.put("group_contribution_id", groupContributionId == null ? "" : groupContributionId);
        values.put("group_conversation_id", groupConversationId == null ? "" : groupConversationId);
        // Calls getCode on groupStatus, so groupStatus must be non-null before this method runs.
        values.put("status", groupStatus.getCode());
        values.put("myself_uri", myselfUri == null ? "" : myselfUri);
        values.put("myself_alias_name", myselfAliasName == null ? "" : myselfAliasName);
        // ContentValues keeps booleans as Boolean, which fromContentValues and merge read back
        // with getAsBoolean.
        values.put("myself_is_admin", myselfIsAdmin);
        values.put("nb_unread_messages", nbUnreadMessages);
        values.put("nb_messages", nbMessages);
        values.put("network_status_code", networkStatusCode);
        values.put("type", type.getType());
        values.put("extras", ExtrasConverter.to(extras));
        values.put("is_spam", isSpam);
        values.put("is_new", isNew);

        // Serializes participants and messages to JSON under "transient_" keys, so they can travel
        // with the conversation although they are not columns.
        values.put("transient_participants", JsonUtils.toJson(participants));
        values.put("transient_messages", JsonUtils.toJson(messages));

        return values;
    }

    @Override
    public String toString() {
        // Includes participants and messages, so for a long conversation this string grows with
        // every message.
        return "Conversation{" +
                "id=" + id +
                ", date=" + date +
                ", dateModification=" + dateModification +
                ", dateGroupChatInfoModification=" + dateGroupChatInfoModification +
                ", addressesId='" + addressesId + '\'' +
                ", iconUri='" + iconUri + '\'' +
                ", groupSubject='" + groupSubject + '\'' +
                ", groupContributionId='" + groupContributionId + '\'' +
                ", groupConversationId='" + groupConversationId + '\'' +
                ", groupStatus='" + groupStatus + '\'' +
                ", myselfUri='" + myselfUri + '\'' +
                ", myselfAliasName" + myselfAliasName + '\'' +
                ", myselfIsAdmin" + myselfIsAdmin + '\'' +
                ", nbUnreadMessages='" + nbUnreadMessages + '\'' +
                ", nbMessages='" + nbMessages + '\'' +
                ", networkStatusCode='" + networkStatusCode + '\'' +
                ", type='" + type + '\'' +
                ", extras='" + extras + '\'' +
                ", isSpam='" + isSpam + '\'' +
                ", isNew='" + isNew + '\'' +
                ", participants=" + participants +
                ", messages=" + messages +
                '}';
    }

    /**
     * Holds a partial update for one conversation id. Fields use boxed or nullable types so that
     * null means "unchanged", and toContentValues emits a key only for the fields that were set.
     */
    public static class ForUpdate {

        /**
         * Identifies the target row; toContentValues does not include it, so it reaches the update
         * only through this field.
         */
        public long id;
        public Date date;
        public Date dateModification;
        public Date dateGroupchatInfoModification;
        public String iconUri;
        public String groupSubject;
        public String groupContributionId;
        public String groupConversationId;
        public Status groupStatus;
        public String myselfUri;
        public String myselfAliasName;
        /**
         * Boxed so that null can be told apart from false; a primitive would always write a value.
         */
        public Boolean myselfIsAdmin;
        public Integer nbUnreadMessages;
        public Integer nbMessages;
        public Integer networkStatusCode;
        public Type type;
        /**
         * Starts empty, and toContentValues skips an empty map. Extras are therefore written only
         * after at least one entry is added, for example through setWarning.
         */
        public Map<String, String> extras = new HashMap<>();
        public Boolean isSpam;
        public Set<Participant> participants;
        public List<Message> messages;
        /**
         * These two identifiers and ignoreInsertStatusMessages have no column in Conversation and
         * are emitted only as "transient_" keys.
         */
        public String conversationStatusSubjectMessageId;
        public String conversationStatusIconMessageId;
        public Boolean ignoreInsertStatusMessages;

        /**
         * Private so that instances come only from create, which sets the id.
         */
        private ForUpdate() {}

        /**
         * Logs ids of 0 or below at info level but still returns an instance carrying that id.
         */
        public static ForUpdate create(long conversationId) {

            if(conversationId <= 0) {
                Logger.info( TAG + ": create: id is not valid" );
            }

            ForUpdate forUpdate = new ForUpdate();
            forUpdate.id = conversationId;

            return forUpdate;
        }

        /**
         * Sets the warning in the extras
         * @param warning
         */
        public void setWarning(String warning) {
            // Recreates the map if a caller set extras to null, so the put cannot fail on a null
            // map.
            if(extras == null) {
                extras = new HashMap<>();
            }
            // Writes under the same "warning" key that Conversation.getWarning reads.
            extras.put( "warning", warning );
        }

        /**
         * Returns ContentValues holding only the fields that are set
         * @return ContentValues
         */
        public ContentValues toContentValues() {

            // Emits a key only for each non-null field, using the column names of the parent
            // class. A caller that sets only nbUnreadMessages = 0 gets exactly one entry,
            // nb_unread_messages=0.
            ContentValues values = new ContentValues();

            // Dates are written as longs through DateConverter, which is the form fromCursor reads
            // back with getLong.
            if(date != null) {
                values.put( "date", DateConverter.toLong( date ) );
            }

            if(dateModification != null) {
                values.put( "date_modification", DateConverter.toLong( dateModification ) );
            }

            if(dateGroupchatInfoModification != null) {
                values.put( "date_group_chat_info_modification", DateConverter.toLong( dateGroupchatInfoModification ) );
            }

            if(iconUri != null) {
                values.put( "icon_uri", iconUri );
            }

            if(groupSubject != null) {
                values.put( "subject", groupSubject );
            }

            if(groupContributionId != null) {
                values.put( "group_contribution_id", groupContributionId );
            }

            if(groupConversationId != null) {
                values.put( "group_conversation_id", groupConversationId );
            }

            if(groupStatus != null) {
                values.put( "status", groupStatus.getCode() );
            }

            if(myselfUri != null) {
                values.put( "myself_uri", myselfUri );
            }

            if(myselfAliasName != null) {
                values.put( "myself_alias_name", myselfAliasName );
            }

            if(myselfIsAdmin != null) {
                values.put( "myself_is_admin", myselfIsAdmin);
            }

            if(nbUnreadMessages != null) {
                values.put( "nb_unread_messages", nbUnreadMessages );
            }

            // The whole map is serialized, so it replaces the stored extras as a whole; entries
            // not present in this map are not kept by this value.
            if (extras != null && !extras.isEmpty()) {
                values.put( "extras", ExtrasConverter.to(extras) );
            }

            if(nbMessages != null) {
                values.put( "nb_messages", nbMessages );
            }

            if(networkStatusCode != null) {
                values.put( "network_status_code", networkStatusCode );
            }

            if(type != null) {
                values.put( "type", type.getType() );
            }

            if(isSpam != null) {
                values.put( "is_spam", isSpam );
            }

            // Participants and messages go out as JSON under the same "transient_" keys that
            // fromContentValues parses.
            if(participants != null) {
                values.put( "transient_participants", JsonUtils.toJson( participants ) );
            }

            if(messages != null) {
                values.put( "transient_messages", JsonUtils.toJson( messages ) );
            }

            // Written as a Boolean under a key that only this class emits.
            if(ignoreInsertStatusMessages != null) {
                values.put( "transient_ignore_insert_status_message", ignoreInsertStatusMessages );
            }

            if(conversationStatusSubjectMessageId != null) {
                values.put( "transient_conversation_status_subject_message_id", conversationStatusSubjectMessageId );
            }

            if(conversationStatusIconMessageId != null) {
                values.put( "transient_conversation_status_icon_message_id", conversationStatusIconMessageId );
            }

            return values;
        }

        @Override
        public String toString() {
            // Leaves out ignoreInsertStatusMessages and the two status message identifiers.
            return "ForUpdate{" +
                    "id=" + id +
                    ", date=" + date +
                    ", dateModification=" + dateModification +
                    ", dateGroupchatInfoModification=" + dateGroupchatInfoModification +
                    ", iconUri='" + iconUri + '\'' +
                    ", groupSubject='" + groupSubject + '\'' +
                    ", groupContributionId='" + groupContributionId + '\'' +
                    ", groupConversationId='" + groupConversationId + '\'' +
                    ", groupStatus=" + groupStatus +
                    ", myselfUri='" + myselfUri + '\'' +
                    ", myselfAliasName='" + myselfAliasName + '\'' +
                    ", myselfIsAdmin=" + myselfIsAdmin +
                    ", nbUnreadMessages=" + nbUnreadMessages +
                    ", nbMessages=" + nbMessages +
                    ", networkStatusCode=" + networkStatusCode +
                    ", type=" + type +
                    ", extras=" + extras +
                    ", isSpam=" + isSpam +
                    ", participants=" + participants +
                    ", messages=" + messages +
                    '}';
        }
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them back; change both
     * methods together.
     */
    @Override
    public void writeToParcel( Parcel parcel, int i ) {

        parcel.writeLong(id);
        parcel.writeLong(DateConverter.toLong(date));
        parcel.writeLong(DateConverter.toLong(dateModification));
        // Each Date becomes a long through DateConverter, which the Parcel constructor turns back
        // with toDate.
        parcel.writeLong(DateConverter.toLong( dateGroupChatInfoModification ));
        parcel.writeString(addressesId);
        parcel.writeString(iconUri);
        parcel.writeString(groupSubject);
        parcel.writeString(groupContributionId);
        parcel.writeString(groupConversationId);
        // A null status is written as NONE's code (7), so it reads back as NONE instead of
        // failing.
        parcel.writeInt(groupStatus != null ? groupStatus.getCode() : Status.NONE.code);
        parcel.writeString(myselfUri);
        parcel.writeString(myselfAliasName);
        // Booleans become 1 or 0, which the constructor compares with 1.
        parcel.writeInt(myselfIsAdmin ? 1 : 0);
        parcel.writeInt(nbUnreadMessages);
        parcel.writeInt(nbMessages);
        parcel.writeInt(networkStatusCode);
        // A null type is written as UNKNOWN's code (0).
        parcel.writeInt(type != null ? type.getType() : Type.UNKNOWN.code);
        // The set is written as a list, since Parcel has no direct set writer; a null set is
        // written as an empty list, which reads back as an empty set.
        parcel.writeList(participants != null ? new ArrayList<>(participants) : Collections.emptyList());
        parcel.writeList(messages);
        // isSpam and isNew come last, after the two lists, matching the read order in the
        // constructor.
        parcel.writeInt(isSpam ? 1 : 0);
        parcel.writeInt(isNew ? 1 : 0);
    }
}
