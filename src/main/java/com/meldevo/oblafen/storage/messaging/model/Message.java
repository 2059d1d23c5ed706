/*
 * Defines the abstract Room entity behind every stored chat message and moves its fields between
 * four forms: the object itself, an Android Parcel, ContentValues, and Cursor rows. A numeric
 * message type code picks the concrete subclass wherever a message is rebuilt: the Parcel creator,
 * the list-reading fromCursor, create, and ForUpdate.merge. ForUpdate holds nullable partial
 * changes, turns only the set ones into ContentValues, and applies them to an existing message or
 * to a fresh one. The extras map is shared storage: besides free-form keys, it carries the
 * anonymized flag and the suggested chip lists, which getters parse lazily and cache.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 */
package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.JsonParseException;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.SuggestedChipLists;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ExtrasConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ImdnJsonConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.MessageStateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.MessageTypeConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ProtocolConverter;
import com.meldevo.oblafen.storage.messaging.model.helper.RcsDataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Each row's conversation_id must name an existing Conversation id, and deleting that conversation
 * deletes its message rows through the cascade.
 */
@Entity(foreignKeys = {
        @ForeignKey(entity = Conversation.class,
                parentColumns = "id",
                childColumns = "conversation_id",
                onDelete = ForeignKey.CASCADE)
})
public abstract class Message implements Parcelable {

    // Prefix for every log line written from this class and its nested enums.
    private static final String TAG = Message.class.getCanonicalName();
    // Column list for UNION queries, named as in the @ColumnInfo annotations below; a column added
    // to the entity has to be added here too, or unioned rows will lack it and fromCursor will
    // skip it.
    protected static final String SQL_ALL_COLUMNS_FOR_UNION =
            "id,message_id,content,date,date_modification, date_expiration, date_sent,outgoing,mime_type," +
            "conversation_id,size,imdn,state,protocol, read, message_type,blocked_remote," +
             "fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark";

    // Keys in the extras map that hold the serialized anonymized flag and the chip-list JSON, so
    // both persist through the extras column without their own columns.
    private static final String EXTRA_IS_ANONYMIZED = "EXTRA_IS_ANONYMIZED";
    private static final String EXTRA_SUGGESTED_CHIP_LIST = "EXTRA_SUGGESTED_CHIP_LIST";

    // Rebuilds the right subclass from a Parcel, because the type code sits in the middle of the
    // base layout rather than at its start.
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {
            // read once to learn the type, then rewind and build the matching subclass
            final int dataPosition = parcel.dataPosition();
            // An empty anonymous subclass is needed only because Message is abstract; it reads the
            // whole base layout, including the IMDN bundle and extras, just to reach messageType.
            final Message header = new Message(parcel) {};
            // Rewind so the chosen subclass constructor reads from the first base field again;
            // without this it would start after the base fields and read misaligned data.
            parcel.setDataPosition(dataPosition);

            final Message message;
            // Type.getType never returns null, so this switch cannot fail on null; TEXT, UNKNOWN
            // and any unlisted type all become a TextMessage.
            switch (header.messageType) {
                case LOCATION:
                    message = new LocationMessage(parcel);
                    break;
                case FILE:
                    message = new FileMessage(parcel);
                    break;
                case CHAT_BOT_INCOMING:
                    message = new ChatbotIncomingMessage(parcel);
                    break;
                case CHAT_BOT_RESPONSE:
                    message = new ChatbotResponseMessage(parcel);
                    break;
                case CONVERSATION_STATUS:
                    message = new ConversationStatusMessage(parcel);
                    break;
                case STICKER:
                    message = new StickerMessage(parcel);
                    break;
                default:
                    message = new TextMessage(parcel);
                    break;
            }
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    // Room fills this on insert; as a primitive long, 0 is treated as not yet assigned.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id", index = true)
    public long id;

    // Defaults to an empty string; together with myselfUri it is the whole identity used by equals
    // and hashCode.
    @ColumnInfo(name = "message_id")
    public String messageId = "";

    @ColumnInfo(name = "content")
    public String content = "";

    @ColumnInfo(name = "date")
    @TypeConverters({DateConverter.class})
    public Date date;

    @ColumnInfo(name = "date_modification")
    @TypeConverters({DateConverter.class})
    public Date dateModification;

    @ColumnInfo(name = "date_expiration")
    @TypeConverters({DateConverter.class})
    public Date dateExpiration;

    @ColumnInfo(name = "date_sent")
    @TypeConverters({DateConverter.class})
    public Date dateSent;

    @ColumnInfo(name = "outgoing")
    public boolean outgoing;

    @ColumnInfo(name = "mime_type")
    public String mimeType = "";

    @ColumnInfo(name = "conversation_id", index = true)
    public long conversationId;

    @ColumnInfo(name = "size")
    public long size;

    // Delivery receipts grouped by state, each state holding an array of entries; stored as one
    // JSON column through ImdnJsonConverter and rebuilt on each read.
    @ColumnInfo(name = "imdn")
    @TypeConverters({ImdnJsonConverter.class})
    public Map<ImdnState, Imdn[]> imdn = new HashMap<>();

    // Can be null: State.getState returns null for unknown codes, and the field has no
    // initializer.
    @ColumnInfo(name = "state")
    @TypeConverters({MessageStateConverter.class})
    public State state;

    // Can be null for the same reason; Protocol.getProtocol returns null for unmatched codes.
    @ColumnInfo(name = "protocol")
    @TypeConverters({ProtocolConverter.class})
    public Protocol protocol;

    @ColumnInfo(name = "read")
    public boolean read;

    // Picks the concrete subclass in create, in the Parcel creator, in fromCursor(Cursor, boolean)
    // and in ForUpdate.merge.
    @ColumnInfo(name = "message_type")
    @TypeConverters({MessageTypeConverter.class})
    public Type messageType;

    @ColumnInfo(name = "blocked_remote")
    public boolean blockedRemote = false;

    @ColumnInfo(name = "fail_error_code")
    public int failErrorCode;

    @ColumnInfo(name = "network_status_code")
    public int networkStatusCode;

    @ColumnInfo(name = "fail_reason")
    public String failReason = "";

    @ColumnInfo(name = "myself_uri")
    public String myselfUri = "";

    @ColumnInfo(name = "remoteAddress")
    public String remoteAddress = "";

    // Stored as one string column through ExtrasConverter; besides caller keys it holds the
    // anonymized flag and chip-list JSON, and isValidForInsertion reads group_contribution_id from
    // it.
    @ColumnInfo(name = "extras")
    @TypeConverters({ExtrasConverter.class})
    public Map<String, String> extras = new HashMap<>();

    @ColumnInfo(name = "bookmark")
    public boolean bookmark;

    /*
     List of participants not persisted in the database
     */
    @Ignore
    public Set<String> remoteAddresses = new HashSet<>();

    /**
     * Chatbot related items
     */
    @Ignore
    private SuggestedChipLists suggestedChipLists;
    // Cached parse of the extras entry; null means not yet read, or the key was missing on the
    // last read.
    @Ignore private Boolean isAnonymized;

    // Maps each concrete type to an empty instance of its subclass; a null type throws, while
    // UNKNOWN returns null, so callers must check the result.
    public static Message create(Type messageType) {
        Message message;
        if (messageType == null) {
            throw new IllegalArgumentException("You must provide a type");
        }

        switch (messageType) {
            case TEXT:
                message = new TextMessage();
                break;

            case FILE:
                message = new FileMessage();
                break;

            case LOCATION:
                message = new LocationMessage();
                break;

            case CONVERSATION_STATUS:
                message = new ConversationStatusMessage();
                break;

            case CHAT_BOT_RESPONSE:
                message = new ChatbotResponseMessage();
                break;

            case CHAT_BOT_INCOMING:
                message = new ChatbotIncomingMessage();
                break;

            case STICKER:
                message = new StickerMessage();
                break;

            case UNKNOWN:
            default:
                message = null;
        }

        return message;
    }

    // Used by subclasses and by the factories that later fill the fields.
    protected Message() {

    }

    // Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
    // the same change in both places, and in the peek done by CREATOR.
    protected Message(final Parcel parcel) {
        this.id = parcel.readLong();
        // Dates travel as longs through DateConverter, the same mapping used for the database
        // columns.
        this.date = DateConverter.toDate(parcel.readLong());
        this.dateModification = DateConverter.toDate(parcel.readLong());
        this.dateExpiration = DateConverter.toDate(parcel.readLong());
        this.messageId = parcel.readString();
        this.content = parcel.readString();
        this.dateSent = DateConverter.toDate(parcel.readLong());
        // Booleans travel as ints; only 1 reads as true.
        this.outgoing = (parcel.readInt() == 1);
        this.mimeType = parcel.readString();
        this.conversationId = parcel.readLong();
        this.size = parcel.readLong();

        // The Imdn class loader lets the bundle unmarshal Imdn parcelables; keys are ImdnState
        // codes as decimal strings, for example "2" for DELIVERED.
        final Bundle bundle = parcel.readBundle(Imdn.class.getClassLoader());
        if (bundle != null) {
            // Only these three states are restored, so an entry stored under NONE does not survive
            // a Parcel round trip.
            setImdnFromParcelBundle(ImdnState.SENT, bundle);
            setImdnFromParcelBundle(ImdnState.DELIVERED, bundle);
            setImdnFromParcelBundle(ImdnState.DISPLAYED, bundle);
        }

        // Count prefix written by writeToParcel. With 0 the field keeps its initializer, an empty
        // HashMap, because initializers run before this body; with a positive count a fresh map
        // replaces it.
        final int exrasSize = parcel.readInt();
        if (exrasSize > 0) this.extras = new HashMap<>();
        for(int i=0; i<exrasSize; i++){
            final String key = parcel.readString();
            final String value = parcel.readString();
            this.extras.put(key, value);
        }

        // A null state was written as UNKNOWN (code 10) and reads back as State.UNKNOWN, so null
        // becomes UNKNOWN after a round trip; protocol does the same with code 0.
        this.state = State.getState(parcel.readInt());
        this.protocol = Protocol.getProtocol(parcel.readInt());
        this.read = (parcel.readInt() == 1);
        // Unknown codes become Type.UNKNOWN, never null, which CREATOR relies on when it switches
        // on the header.
        this.messageType = Type.getType(parcel.readInt());
        this.blockedRemote = (parcel.readInt() == 1);
        this.failErrorCode = parcel.readInt();
        this.networkStatusCode = parcel.readInt();
        this.failReason = parcel.readString();
        this.myselfUri = parcel.readString();
        this.remoteAddress = parcel.readString();
        this.bookmark = (parcel.readInt() == 1);

        // remoteAddresses is not a database column, so the Parcel is one of the two ways it
        // travels; turning the list into a HashSet drops duplicates and order.
        final ArrayList<String> participants = new ArrayList<>();
        parcel.readStringList(participants);
        remoteAddresses = new HashSet<>(participants);
    }

    // Fills the given message and returns that same instance. messageId and content are assigned
    // even when their keys are absent, and then get null; every other field changes only when its
    // key is present, and a date key with a null value leaves the old date.
    protected static Message fromContentValues(Message message, ContentValues cvs) {
        message.messageId = cvs.getAsString("message_id");
        message.content = cvs.getAsString("content");
        if (cvs.containsKey("date")) {
            final Long date = cvs.getAsLong("date");
            if (date != null) {
                message.date = DateConverter.toDate(date);
            }
        }
        if (cvs.containsKey("date_modification")) {
            final Long dateModification = cvs.getAsLong("date_modification");
            if (dateModification != null) {
                message.dateModification = DateConverter.toDate(dateModification);
            }
        }
        if (cvs.containsKey("date_expiration")) {
            final Long dateExpiration = cvs.getAsLong("date_expiration");
            if (dateExpiration != null){
                message.dateExpiration = DateConverter.toDate(dateExpiration);
            }
        }
        if (cvs.containsKey("date_sent")) {
            final Long dateSent = cvs.getAsLong("date_sent");
            if (dateSent != null)
                message.dateSent = DateConverter.toDate(dateSent);
        }
        if (cvs.containsKey("outgoing")) {
            message.outgoing = cvs.getAsBoolean("outgoing");
        }
        if (cvs.containsKey("mime_type")) {
            message.mimeType = cvs.getAsString("mime_type");
        }
        if (cvs.containsKey("conversation_id")) {
            message.conversationId = cvs.getAsLong("conversation_id");
        }
        if (cvs.containsKey("size")) {
            message.size = cvs.getAsLong("size");
        }
        if (cvs.containsKey("imdn")) {
            // The imdn column holds JSON, so the whole receipt map is replaced, not merged entry
            // by entry.
            message.imdn = ImdnJsonConverter.from(cvs.getAsString("imdn"));
        }
        if (cvs.containsKey("state")) {
            message.state = MessageStateConverter.toState(cvs.getAsInteger("state"));
        }
        if (cvs.containsKey("protocol")) {
            message.protocol = ProtocolConverter.toProtocol(cvs.getAsInteger("protocol"));
        }
        if (cvs.containsKey("read")) {
            message.read = cvs.getAsBoolean("read");
        }
        if (cvs.containsKey("message_type")) {
            message.messageType = MessageTypeConverter.toType(cvs.getAsInteger("message_type"));
        }
        if (cvs.containsKey("blocked_remote")) {
            message.blockedRemote = cvs.getAsBoolean("blocked_remote");
        }
        if (cvs.containsKey("fail_error_code")) {
            message.failErrorCode = cvs.getAsInteger("fail_error_code");
        }
        if (cvs.containsKey("network_status_code")) {
            message.networkStatusCode = cvs.getAsInteger("network_status_code");
        }
        if (cvs.containsKey("fail_reason")) {
            message.failReason = cvs.getAsString("fail_reason");
        }
        if (cvs.containsKey("myself_uri")) {
            message.myselfUri = cvs.getAsString("myself_uri");
        }
        if (cvs.containsKey("remoteAddress")) {
            message.remoteAddress = cvs.getAsString("remoteAddress");
        }
        if (cvs.containsKey("bookmark")) {
            message.bookmark = cvs.getAsBoolean("bookmark");
        }
        if (cvs.containsKey("extras")) {
            message.extras = ExtrasConverter.from(cvs.getAsString("extras"));
        }

        // Participants arrive as a JSON string array under a key that is not a database column; an
        // empty value or the literal text null leaves the current set unchanged.
        if (cvs.containsKey("transient_participants")) {
            final String participants = cvs.getAsString("transient_participants");
            if(!TextUtils.isEmpty(participants) && !TextUtils.equals(participants, "null")) {
                message.remoteAddresses = JsonUtils.convertToSet(String[].class, participants);
            }
        }

        return message;
    }

    // Reads the cursor's current row into the given message without moving the cursor. Each column
    // is optional: getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
    // which is caught and logged, and the field keeps its value. This lets partial projections
    // such as SQL_ALL_COLUMNS_FOR_UNION fill what they have. A null message throws; a null cursor
    // only logs.
    protected static Message fromCursor(Message message, Cursor cursor) {
        if (message == null) throw new IllegalArgumentException("Message cannot be null");

        if (cursor != null) {
            try {
                message.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.messageId = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                final Long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                if (date != null) {
                    message.date = DateConverter.toDate(date);
                }
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                final Long dateModification = cursor.getLong(cursor.getColumnIndexOrThrow("date_modification"));
                if (dateModification != null) {
                    message.dateModification = DateConverter.toDate(dateModification);
                }
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                final Long dateExpiration = cursor.getLong(cursor.getColumnIndexOrThrow("date_expiration"));
                if (dateExpiration != null) {
                    message.dateExpiration = DateConverter.toDate(dateExpiration);
                }
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                final Long dateSent = cursor.getLong(cursor.getColumnIndexOrThrow("date_sent"));
                if (dateSent != null)
                    message.dateSent = DateConverter.toDate(dateSent);
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.outgoing = cursor.getInt(cursor.getColumnIndexOrThrow("outgoing")) == 1;
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.conversationId = cursor.getLong(cursor.getColumnIndexOrThrow("conversation_id"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.size =cursor.getLong(cursor.getColumnIndexOrThrow("size"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                // The stored JSON string is parsed into a new map that replaces the default one.
                message.imdn = ImdnJsonConverter.from(cursor.getString(cursor.getColumnIndexOrThrow("imdn")));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.state = MessageStateConverter.toState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                // Goes straight to Protocol.getProtocol rather than ProtocolConverter, so an
                // unmatched code leaves protocol null.
                message.protocol = Protocol.getProtocol(cursor.getInt(cursor.getColumnIndexOrThrow("protocol")));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.read = cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 1;
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }
            try {
                // An unmatched code gives Type.UNKNOWN.
                message.messageType = Type.getType(cursor.getInt(cursor.getColumnIndexOrThrow("message_type")));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.blockedRemote = cursor.getInt(cursor.getColumnIndexOrThrow("blocked_remote")) == 1;
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.failErrorCode = cursor.getInt(cursor.getColumnIndexOrThrow("fail_error_code"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.networkStatusCode = cursor.getInt(cursor.getColumnIndexOrThrow("network_status_code"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.failReason = cursor.getString(cursor.getColumnIndexOrThrow("fail_reason"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.myselfUri = cursor.getString(cursor.getColumnIndexOrThrow("myself_uri"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.remoteAddress = cursor.getString(cursor.getColumnIndexOrThrow("remoteAddress"));
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                message.bookmark = (cursor.getInt(cursor.getColumnIndexOrThrow("bookmark")) == 1);
            } catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

            try {
                // The whole extras map is replaced, so the anonymized and chip-list entries now
                // come from this row, while fields that already cached them keep their old values.
                message.extras = ExtrasConverter.from(cursor.getString(cursor.getColumnIndexOrThrow("extras")));
            }
            catch (IllegalArgumentException ex) {
                Logger.info(TAG + ": fromCursor: column does not exist. " + ex);
            }

        } else {
            Logger.info(TAG + ": fromCursor: cursor is empty");
        }

        return message;
    }

    // Reads rows from the cursor's current position onward with moveToNext, so a fresh cursor at
    // position -1 yields every row, while one already advanced yields only the rest. Each row's
    // message_type hands the row to the matching subclass reader; rows whose type is UNKNOWN or
    // unlisted are skipped. The cursor is closed only when asked, including when it was empty.
    public static List<Message> fromCursor(Cursor cursor, boolean shouldCloseCursor) {
        final List<Message> messages = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                final Type type = Type.getType(cursor.getInt(cursor.getColumnIndex("message_type")));
                final Message message;
                switch (type) {
                    case TEXT:
                        message = TextMessage.fromCursor(cursor, false, false);
                        break;
                    case FILE:
                        message = FileMessage.fromCursor(cursor, false, false);
                        break;
                    case LOCATION:
                        message = LocationMessage.fromCursor(cursor, false, false);
                        break;
                    case CONVERSATION_STATUS:
                        message = ConversationStatusMessage.fromCursor(cursor, false, false);
                        break;
                    case CHAT_BOT_RESPONSE:
                        message = ChatbotResponseMessage.fromCursor(cursor, false, false);
                        break;
                    case CHAT_BOT_INCOMING:
                        message = ChatbotIncomingMessage.fromCursor(cursor, false, false);
                        break;
                    case STICKER:
                        message = StickerMessage.fromCursor(cursor, false, false);
                        break;
                    case UNKNOWN:
                    default:
                        message = null;
                }

                // Dropping nulls keeps unknown-type rows out of the returned list, so its size can
                // be below the row count.
                if(message != null) {
                    messages.add(message);
                }
            }

        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        if (cursor != null && shouldCloseCursor) {
            cursor.close();
        }

        return messages;
    }

    // Peeks the message_type of a row and defaults to TEXT for a null or empty cursor. With
    // moveToCursor, the cursor steps forward, is read, and steps back, so the position is
    // restored: from -1 it reads row 0 and returns to -1. Without it, the current row must already
    // be valid.
    public static Type getType(Cursor cursor, boolean moveToCursor, boolean shouldCloseCursor) {
        Type type = Type.TEXT;

        if (cursor != null && cursor.getCount() > 0) {
            if(moveToCursor) {
                cursor.moveToNext();
            }

            type = Type.getType(cursor.getInt(cursor.getColumnIndex("message_type")));

            if(moveToCursor) {
                cursor.moveToPrevious();
            }
        } else {
            Logger.info(TAG + ": getState: cursor is null or empty");
        }
        
        if (cursor != null && shouldCloseCursor) {
            cursor.close();
        }

        return type;
    }

    // Copies one state's entries from the Parcel bundle, keyed by the state code as a string, for
    // example "1" for SENT. Only non-empty lists create a map entry, so a state with no receipts
    // stays absent rather than mapping to an empty array.
    private void setImdnFromParcelBundle(final ImdnState imdnState, final Bundle bundle) {
        if (bundle == null || imdnState == null) {
            Logger.info(TAG + ": setImdnFromParcelBundle: imdnState or bundle are null");
        }

        // The map is created here if missing, so later put calls need no null check.
        if (imdn == null) {
            this.imdn = new HashMap<>();
        }

        final ArrayList<Imdn> imdnTemp = bundle.getParcelableArrayList(""+ imdnState.code);
        if (imdnTemp != null && !imdnTemp.isEmpty()) {
            final Imdn[] imdnParcels = new Imdn[imdnTemp.size()];
            imdnTemp.toArray(imdnParcels);
            imdn.put(imdnState, imdnParcels);
        }
    }

    // Appends one receipt to the array for the given state by building a new array one slot
    // longer; no check is made for duplicates, so the same number and state added twice gives two
    // entries. The map then points to the new array, and arrays already handed out are left
    // unchanged.
    public void addImdn(final String remotePhoneNumber,
                        final Message.ImdnState imdnState,
                        final long timestamp) {
        if (imdn == null) {
            this.imdn = new HashMap<>();
        }

        // Example: with two DELIVERED entries, sizeToAllocate becomes 3, the old entries fill
        // indices 0 and 1, and after the decrement below the new one goes to index 2.
        int sizeToAllocate;
        Imdn[] imdnParcels = imdn.get(imdnState);
        if (imdnParcels == null) {
            sizeToAllocate = 1;
        } else {
            sizeToAllocate = imdnParcels.length;
            sizeToAllocate++;
        }

        final Imdn[] imdnData = new Imdn[sizeToAllocate];
        if (imdnParcels != null) {
            // List.toArray copies into imdnData because it has room; the one spare slot is set to
            // null by that call and then filled below.
            final List<Imdn> imdnDataList = Arrays.asList(imdnParcels);
            imdnDataList.toArray(imdnData);
        }

        // Turns the length into the index of the last slot.
        sizeToAllocate--;
        imdnData[sizeToAllocate] = new Imdn();
        imdnData[sizeToAllocate].remotePhoneNumber = remotePhoneNumber;
        imdnData[sizeToAllocate].imdnState = imdnState;
        imdnData[sizeToAllocate].timestamp = timestamp;

        imdn.put(imdnState, imdnData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes fields in the order the Parcel constructor reads them; keep both in step when
    // editing.
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.id);
        dest.writeLong(DateConverter.toLong(this.date));
        dest.writeLong(DateConverter.toLong(this.dateModification));
        dest.writeLong(DateConverter.toLong(this.dateExpiration));
        dest.writeString(this.messageId);
        dest.writeString(this.content);
        dest.writeLong(DateConverter.toLong(this.dateSent));
        dest.writeInt(this.outgoing ? 1 : 0);
        dest.writeString(this.mimeType);
        dest.writeLong(this.conversationId);
        dest.writeLong(this.size);

        // A bundle is always written, even an empty one, so the reader always finds a bundle at
        // this position.
        final Bundle bundle = new Bundle();
        if (imdn != null && !imdn.isEmpty()) {
            for(Map.Entry<ImdnState, Imdn[]> entry : imdn.entrySet()) {
                final ArrayList<Imdn> imdnParcelList = new ArrayList<>();
                Imdn[] imdnArray = entry.getValue();
                for(Imdn imdnParcelable : imdnArray) {
                    imdnParcelList.add(imdnParcelable);
                }

                // Keys use the state code as text, matching the lookup in setImdnFromParcelBundle.
                bundle.putParcelableArrayList(""+entry.getKey().code, imdnParcelList);
            }
        }

        dest.writeBundle(bundle);

        // A count goes first so the reader knows how many key/value pairs follow; a null map is
        // written as 0 and reads back as an empty map.
        int extrasSize = 0;
        if (this.extras != null) {
            extrasSize = this.extras.size();
        }
        dest.writeInt(extrasSize);
        if(extrasSize > 0){
            for (Map.Entry<String, String> entry : this.extras.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        // Null enum fields are written as their UNKNOWN codes so the int slots are always filled.
        dest.writeInt((this.state != null ? this.state : State.UNKNOWN).getCode());
        dest.writeInt((this.protocol != null ? this.protocol : Protocol.UNKNOWN).getCode());
        dest.writeInt(this.read ? 1 : 0);
        dest.writeInt((this.messageType != null ? this.messageType : Type.UNKNOWN).getCode());
        dest.writeInt(this.blockedRemote ? 1 : 0);
        dest.writeInt(this.failErrorCode);
        dest.writeInt(this.networkStatusCode);
        dest.writeString(this.failReason);
        dest.writeString(this.myselfUri);
        dest.writeString(this.remoteAddress);
        dest.writeInt(this.bookmark ? 1 : 0);
        // A null or empty set is written as an empty list, which reads back as an empty set, never
        // null.
        List<String> participants = new ArrayList<>();
        if(remoteAddresses != null && !remoteAddresses.isEmpty()) {
            participants.addAll(remoteAddresses);
        }
        dest.writeStringList(participants);
    }

    // Two messages are equal when they have the same runtime class, messageId and myselfUri; id,
    // content, dates and state are ignored, so rows with different ids can compare equal, and a
    // TextMessage never equals a FileMessage.
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Message that = (Message)obj;

        return Objects.equals(messageId, that.messageId) &&
               Objects.equals(myselfUri, that.myselfUri);
    }

    // Uses the same two fields as equals, so equal messages share a hash in sets and maps.
    @Override
    public int hashCode() {
        return Objects.hash(messageId, myselfUri);
    }

    // content is replaced by a fixed mask, so logging a message does not print its text; the other
    // fields, extras included, are printed as they are.
    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", date=" + date +
                ", dateModification=" + dateModification +
                ", dateExpiration=" + dateExpiration +
                ", messageId='" + messageId + '\'' +
                ", content='" + ("***") + '\'' +
                ", dateSent=" + dateSent +
                ", outgoing=" + outgoing +
                ", mimeType='" + mimeType + '\'' +
                ", conversationId=" + conversationId +
                ", size=" + size +
                ", imdn=" + imdn +
                ", state=" + state +
                ", protocol=" + protocol +
                ", read=" + read +
                ", messageType=" + messageType +
                ", blockedRemote=" + blockedRemote +
                ", failErrorCode=" + failErrorCode +
                ", networkStatusCode=" + networkStatusCode +
                ", failReason='" + failReason + '\'' +
                ", myselfUri='" + myselfUri + '\'' +
                ", remoteAddress='" + remoteAddress + '\'' +
                ", extras=" + extras +
                ", bookmark=" + bookmark +
                ", remoteAddresses=" + remoteAddresses +
                ", suggestedChipLists=" + suggestedChipLists +
                '}';
    }

    // Writes every field, with null strings stored as empty strings and enums turned into codes by
    // their converters. It also adds transient_participants, which is not a column but is what
    // fromContentValues and merge read participants back from.
    protected ContentValues toContentValues() {
        final ContentValues cvs = new ContentValues();
        cvs.put("message_id", messageId == null ? "" : messageId);
        cvs.put("content", content == null ? "" : content);
        cvs.put("date", DateConverter.toLong(date));
        cvs.put("date_modification", DateConverter.toLong(dateModification));
        cvs.put("date_expiration", DateConverter.toLong(dateExpiration));
        cvs.put("date_sent", DateConverter.toLong(dateSent));
        cvs.put("outgoing", outgoing);
        cvs.put("mime_type", mimeType == null ? "" : mimeType);
        cvs.put("conversation_id", conversationId);
        cvs.put("size", size);
        cvs.put("imdn", ImdnJsonConverter.to(imdn));
        cvs.put("state", MessageStateConverter.toCode(state));
        cvs.put("protocol", ProtocolConverter.toCode(protocol));
        cvs.put("read", read);
        cvs.put("message_type", MessageTypeConverter.toCode(messageType));
        cvs.put("blocked_remote", blockedRemote);
        cvs.put("fail_reason", failReason == null ? "" : failReason);
        cvs.put("fail_error_code", failErrorCode);
        cvs.put("network_status_code", networkStatusCode);
        cvs.put("myself_uri", myselfUri == null ? "" : myselfUri);
        cvs.put("remoteAddress", remoteAddress == null ? "" : remoteAddress);
        cvs.put("bookmark", bookmark);
        cvs.put("extras", ExtrasConverter.to(extras));
        cvs.put("transient_participants", JsonUtils.toJson(remoteAddresses));

        return cvs;
    }

    // Applies only the keys present to this instance. Unlike fromContentValues, messageId and
    // content change only when their keys exist, and message_type is never read, so an instance
    // keeps its type and its class.
    protected void merge(ContentValues cvs) {
        if (cvs.containsKey("message_id")) {
            
            messageId = cvs.getAsString("message_id");
        }
        if (cvs.containsKey("content")) {
            content = cvs.getAsString("content");
        }
        if (cvs.containsKey("date")) {
            final Long date = cvs.getAsLong("date");
            if (date != null) {
                this.date = DateConverter.toDate(date);
            }
        }
        if (cvs.containsKey("date_modification")) {
            final Long dateModification = cvs.getAsLong("date_modification");
            if (dateModification != null) {
                this.dateModification = DateConverter.toDate(dateModification);
            }
        }
        if (cvs.containsKey("date_expiration")) {
            final Long dateExpiration = cvs.getAsLong("date_expiration");
            if (dateExpiration != null){
                this.dateExpiration = DateConverter.toDate(dateExpiration);
            }
        }
        if (cvs.containsKey("date_sent")) {
            final Long dateSent = cvs.getAsLong("date_sent");
            if (dateSent != null)
                this.dateSent = DateConverter.toDate(dateSent);
        }
        if (cvs.containsKey("outgoing")) {
            outgoing = cvs.getAsBoolean("outgoing");
        }
        if (cvs.containsKey("mime_type")) {
            mimeType = cvs.getAsString("mime_type");
        }
        if (cvs.containsKey("conversation_id")) {
            conversationId = cvs.getAsInteger("conversation_id").intValue();
        }
        if (cvs.containsKey("size")) {
            size = cvs.getAsLong("size");
        }
        if (cvs.containsKey("imdn")) {
            imdn = ImdnJsonConverter.from(cvs.getAsString("imdn"));
        }
        if (cvs.containsKey("state")) {
            state = MessageStateConverter.toState(cvs.getAsInteger("state"));
        }
        if (cvs.containsKey("protocol")) {
            protocol = ProtocolConverter.toProtocol(cvs.getAsInteger("protocol"));
        }
        if (cvs.containsKey("read")) {
            read = cvs.getAsBoolean("read");
        }
        if (cvs.containsKey("blocked_remote")) {
            blockedRemote = cvs.getAsBoolean("blocked_remote");
        }
        if (cvs.containsKey("fail_error_code")) {
            failErrorCode = cvs.getAsInteger("fail_error_code");
        }
        if (cvs.containsKey("network_status_code")) {
            networkStatusCode = cvs.getAsInteger("network_status_code");
        }
        if (cvs.containsKey("fail_reason")) {
            failReason = cvs.getAsString("fail_reason");
        }
        if (cvs.containsKey("myself_uri")) {
            myselfUri = cvs.getAsString("myself_uri");
        }
        if (cvs.containsKey("remoteAddress")) {
            remoteAddress = cvs.getAsString("remoteAddress");
        }
        if (cvs.containsKey("extras")) {
            extras = ExtrasConverter.from(cvs.getAsString("extras"));
        }
        if (cvs.containsKey("bookmark")) {
            bookmark = cvs.getAsBoolean("bookmark");
        }

        // Same rule as in fromContentValues: an empty value or the literal text null leaves the
        // participants unchanged.
        if (cvs.containsKey("transient_participants")) {
            final String participants = cvs.getAsString("transient_participants");
            if(!TextUtils.isEmpty(participants) && !TextUtils.equals(participants, "null")) {
                remoteAddresses = JsonUtils.convertToSet(String[].class, participants);
            }
        }
    }

    /**
     * enum Type
     */
    public enum Type {
        /**
         * These codes are what writeToParcel writes and getType matches, so renumbering them
         * changes how existing parcels read back; 0 is the fallback for unknown or null types.
         */
        UNKNOWN(0),
        TEXT(1),
        FILE(2),
        LOCATION(3),
        CONVERSATION_STATUS(4),
        CHAT_BOT_RESPONSE(5),
        CHAT_BOT_INCOMING(6),
        STICKER(7);

        private int code;

        Type(final int code) {
            this.code = code;
        }

        /**
         * Linear search over all constants; an unmatched code is logged and gives UNKNOWN, never
         * null.
         */
        public static Type getType(final int code) {
            for(Type t : Type.values()) {
                if(t.code == code){
                    return t;
                }
            }
            Logger.error(Message.TAG + ": getState: no type associated with code " + code);
            return UNKNOWN;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * enum State
     */
    public enum State {
        /**
         * Codes start at 1, so a zero read from an unset int matches nothing and getState returns
         * null; UNKNOWN is 10 and is what writeToParcel writes for a null state.
         */
        QUEUED(1),
        PENDING(2),
        ONGOING(3),
        IDLE(4),
        SUCCESS(5),
        CANCELLED(6),
        REJECTED(7),
        TIMEOUT(8),
        FAILED(9),
        UNKNOWN(10);

        private int code;

        State(final int code) {
            this.code = code;
        }

        /**
         * Unlike Type.getType, an unmatched code is logged and returns null, so callers must
         * handle a null state.
         */
        public static State getState(final int code) {
            for(State s : State.values()) {
                if (s.code == code) {
                    return s;
                }
            }

            Logger.error(Message.TAG + ": getState: no state associated with code " + code);
            return null;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * enum Protocol
     */
    public enum Protocol {
        /**
         * UNKNOWN(0) is what writeToParcel writes for a null protocol.
         */
        UNKNOWN(0),
        SESSION(1),
        PAGERMODE(2),
        LARGEMODE(3),
        FT_HTTP(4),
        OTHER(5);

        private int code;

        Protocol(final int code) {
            this.code = code;
        }

        /**
         * An unmatched code is logged and returns null rather than UNKNOWN.
         */
        public static Protocol getProtocol(final int code) {
            for(Protocol s : Protocol.values()) {
                if (s.code == code) {
                    return s;
                }
            }

            Logger.error(Message.TAG + ": getProtocol: no state associated with code " + code);
            return null;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Imdn
     */
    public static class Imdn implements Parcelable {
        /**
         * One receipt: who sent it, which stage it reports, and its time as a long.
         */
        public String remotePhoneNumber;
        public ImdnState imdnState;
        public long timestamp;

        /**
         * Used by addImdn, which then sets the public fields directly.
         */
        public Imdn() {}

        /**
         * Reads in the same order writeToParcel writes: number, state code, timestamp.
         */
        public Imdn(final Parcel parcel) {
            this.remotePhoneNumber = parcel.readString();
            this.imdnState = ImdnState.getState(parcel.readInt());
            this.timestamp = parcel.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(this.remotePhoneNumber);
            // A null state is written as NONE (-1) and reads back as NONE, not null.
            parcel.writeInt((this.imdnState != null ? this.imdnState : ImdnState.NONE).code);
            parcel.writeLong(this.timestamp);
        }

        /**
         * Equal only for the exact Imdn class with the same state, timestamp and number.
         */
        @Override
        public boolean equals(final Object obj) {
            if(this == obj) return true;
            if(obj != null && Imdn.class == obj.getClass()) {
                final Imdn that = (Imdn)obj;
                if(this.imdnState != that.imdnState) {
                    return false;
                } else {
                    return this.timestamp != that.timestamp ? false : Objects.equals(this.remotePhoneNumber, that.remotePhoneNumber);
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash over the same three fields used by equals.
            int result = this.remotePhoneNumber != null ? this.remotePhoneNumber.hashCode() : 0;
            result = 31 * result + this.imdnState.code;
            // The shift binds tighter than the XOR, so the high 32 bits of the timestamp are
            // folded into the low ones before the cast to int.
            result = 31 * result + (int)(this.timestamp ^ this.timestamp >>> 32);
            return result;
        }

        @Override
        public String toString() {
            return "Imdn{" +
                    "phoneNumber=" + this.remotePhoneNumber +
                    ", imdnState=" + this.imdnState +
                    ", timestamp=" + this.timestamp +
                    '}';
        }

        /**
         * Required by Bundle.getParcelableArrayList to rebuild receipts when a Message is
         * unparceled.
         */
        public static final Creator<Imdn> CREATOR = new Creator<Imdn>() {
            @Override
            public Imdn createFromParcel(Parcel in) {
                return new Imdn(in);
            }

            @Override
            public Imdn[] newArray(int size) {
                return new Imdn[size];
            }
        };

    }

    /**
     * ImdnState
     */
    public enum ImdnState {
        /**
         * NONE is the fallback written for a null receipt state; only SENT, DELIVERED and
         * DISPLAYED are restored from a Message parcel bundle.
         */
        NONE(-1),
        SENT(1),
        DELIVERED(2),
        DISPLAYED(3);

        private int code;

        ImdnState(final int code) {
            this.code = code;
        }

        /**
         * An unmatched code is logged and returns null.
         */
        public static ImdnState getState(final int code) {
            for(ImdnState s : ImdnState.values()) {
                if (s.code == code) {
                    return s;
                }
            }

            Logger.error(Message.TAG + ": getState: no state associated with code " + code);
            return null;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * ForUpdate
     */
    public abstract static class ForUpdate {
        /**
         * Every field but id is a boxed type or a reference, so null means leave unchanged; only
         * non-null fields reach toContentValues and so get applied by merge.
         */
        public long id;
        public Date date;
        public Date dateModification;
        public Date dateExpiration;
        public String messageId;
        public String content;
        public Date dateSent;
        public Boolean outgoing;
        public String mimeType;
        public Long conversationId;
        public Long size;
        public Map<ImdnState, Imdn[]> imdn;
        public State state;
        public Protocol protocol;
        public Boolean read;
        public Type messageType;
        public Boolean blockedRemote;
        public Integer failErrorCode;
        public Integer networkStatusCode;
        public String failReason;
        public String myselfUri;
        public String remoteAddress;
        public Map<String, String> extras;
        public Boolean bookmark;

        /**
         * Hands off to the ForUpdate factory of the matching subclass; messageType must be
         * non-null because a switch on a null enum throws NullPointerException, and UNKNOWN
         * returns null.
         */
        public static ForUpdate create(final Type messageType,
                                       final String myUri,
                                       final long messageId) {
            ForUpdate forUpdate;

            switch(messageType) {
                case TEXT:
                    forUpdate = TextMessage.ForUpdate.create(myUri, messageId);
                    break;

                case FILE:
                    forUpdate = FileMessage.ForUpdate.create(myUri, messageId);
                    break;

                case LOCATION:
                    forUpdate = LocationMessage.ForUpdate.create(myUri, messageId);
                    break;

                case CONVERSATION_STATUS:
                    forUpdate = ConversationStatusMessage.ForUpdate.create(myUri, messageId);
                    break;

                case CHAT_BOT_RESPONSE:
                    forUpdate = ChatbotResponseMessage.ForUpdate.create(myUri, messageId);
                    break;

                case CHAT_BOT_INCOMING:
                    forUpdate = ChatbotIncomingMessage.ForUpdate.create(myUri, messageId);
                    break;

                case STICKER:
                    forUpdate = StickerMessage.ForUpdate.create(myUri, messageId);
                    break;

                case UNKNOWN:
                default:
                    forUpdate = null;
            }

            return forUpdate;
        }

        /**
         * With an existing message, applies the set fields in place through Message.merge and
         * returns it; id and messageType are not applied on that path. With null, makes an empty
         * subclass instance from messageType (TEXT for anything unlisted), fills it from the set
         * fields, copies id, and returns it; that path needs a non-null messageType.
         */
        public Message merge(Message m) {
            if (m == null) {
                Logger.info(Message.TAG + ": ForUpdate: merge: creating new empty message");
                final Message newMessage;
                switch (messageType) {
                    case LOCATION:
                        newMessage = new LocationMessage();
                        break;
                    case FILE:
                        newMessage = new FileMessage();
                        break;
                    case CHAT_BOT_INCOMING:
                        newMessage = new ChatbotIncomingMessage();
                        break;
                    case CHAT_BOT_RESPONSE:
                        newMessage = new ChatbotResponseMessage();
                        break;
                    case CONVERSATION_STATUS:
                        newMessage = new ConversationStatusMessage();
                        break;
                    case STICKER:
                        newMessage = new StickerMessage();
                        break;
                    default:
                        newMessage = new TextMessage();
                        break;
                }
                // fromContentValues assigns messageId and content even when their keys are absent,
                // so a ForUpdate that left them null gives a new message whose messageId and
                // content are null.
                m = Message.fromContentValues(newMessage, toContentValues());
                m.id = id;
            } else {
                // The dispatched toContentValues is the one of this object's runtime class, so any
                // keys it adds are offered to Message.merge.
                m.merge(toContentValues());
            }
            return m;
        }

        /**
         * Puts only non-null fields, each under its column name. Example: a ForUpdate with only
         * state set to SUCCESS gives a single state key, so a merge changes the state and nothing
         * else.
         */
        public ContentValues toContentValues() {
            final ContentValues cvs = new ContentValues();
            if (this.date != null) {
                cvs.put("date", DateConverter.toLong(this.date));
            }
            if (this.dateModification != null) {
                cvs.put("date_modification", DateConverter.toLong(this.dateModification));
            }
            if (this.dateExpiration != null) {
                cvs.put("date_expiration", DateConverter.toLong(this.dateExpiration));
            }
            if (this.messageId != null) {
                cvs.put("message_id", this.messageId);
            }
            if (this.content != null) {
                cvs.put("content", this.content);
            }
            if (this.dateSent != null) {
                cvs.put("date_sent", DateConverter.toLong(this.dateSent));
            }
            if (this.outgoing != null) {
                cvs.put("outgoing", this.outgoing);
            }
            if (this.mimeType != null) {
                cvs.put("mime_type", this.mimeType);
            }
            if (this.conversationId != null) {
                cvs.put("conversation_id", this.conversationId);
            }
            if (this.size != null) {
                cvs.put("size", this.size);
            }
            if (this.imdn != null) {
                cvs.put("imdn", ImdnJsonConverter.to(this.imdn));
            }
            if (this.state != null) {
                cvs.put("state", MessageStateConverter.toCode(this.state));
            }
            if (this.protocol != null) {
                cvs.put("protocol", ProtocolConverter.toCode(this.protocol));
            }
            if (this.read != null) {
                cvs.put("read", this.read);
            }
            if (this.messageType != null) {
                cvs.put("message_type", MessageTypeConverter.toCode(this.messageType));
            }
            if (this.blockedRemote != null) {
                cvs.put("blocked_remote", this.blockedRemote);
            }
            if (this.failReason != null) {
                cvs.put("fail_reason", this.failReason);
            }
            if (this.failErrorCode != null) {
                cvs.put("fail_error_code", this.failErrorCode);
            }
            if (this.networkStatusCode != null) {
                cvs.put("network_status_code", this.networkStatusCode);
            }
            if (this.myselfUri != null) {
                cvs.put("myself_uri", this.myselfUri);
            }
            if (this.remoteAddress != null) {
                cvs.put("remoteAddress", this.remoteAddress);
            }
            if (this.extras != null) {
                cvs.put("extras", ExtrasConverter.to(extras));
            }
            if (this.bookmark != null) {
                cvs.put("bookmark", this.bookmark);
            }
            return cvs;
        }

        @Override
        public String toString() {
            return "ForUpdate{" +
                    "id=" + id +
                    ", date=" + date +
                    ", dateModification=" + dateModification +
                    ", dateExpiration=" + dateExpiration +
                    ", messageId='" + messageId + '\'' +
                    ", content='" + content + '\'' +
                    ", dateSent=" + dateSent +
                    ", outgoing=" + outgoing +
                    ", mimeType='" + mimeType + '\'' +
                    ", conversationId=" + conversationId +
                    ", size=" + size +
                    ", imdn=" + imdn +
                    ", state=" + state +
                    ", protocol=" + protocol +
                    ", read=" + read +
                    ", messageType=" + messageType +
                    ", blockedRemote=" + blockedRemote +
                    ", failErrorCode=" + failErrorCode +
                    ", networkStatusCode=" + networkStatusCode +
                    ", failReason='" + failReason + '\'' +
                    ", myselfUri='" + myselfUri + '\'' +
                    ", remoteAddress='" + remoteAddress + '\'' +
                    ", extras=" + extras +
                    ", bookmark=" + bookmark +
                    '}';
        }
    }

    // Since && binds tighter than ||, CONVERSATION_STATUS passes the first check alone. Other
    // types need a messageId unless FILE, and content unless LOCATION or STICKER. Example: a FILE
    // with an empty messageId and content set passes, while a TEXT with content but no messageId
    // fails. A recipient is a non-empty remoteAddress, a positive conversationId or a
    // group_contribution_id in extras.
    public boolean isValidForInsertion() {
        final boolean hasMandatoryInfo =
                messageType == Type.CONVERSATION_STATUS          || //content can be empty null for conv status message
                (messageType == Type.FILE        || !TextUtils.isEmpty(messageId)) &&
                (messageType == Type.LOCATION    || messageType == Type.STICKER   || !TextUtils.isEmpty(content));

        final boolean hasRecipientInfo =
                (remoteAddress != null && !TextUtils.isEmpty(remoteAddress)) ||
                (conversationId > 0) ||
                (!TextUtils.isEmpty(extras.get("group_contribution_id")));

        // Logs which of the two checks failed and, for missing data, which fields are empty, then
        // returns false.
        if(!hasMandatoryInfo || !hasRecipientInfo) {
            Logger.error(TAG + ": isValidForInsertion: hasMandatoryInfo=" + hasMandatoryInfo);
            Logger.error(TAG + ": isValidForInsertion: hasRecipientInfo=" + hasRecipientInfo);
            if(!hasMandatoryInfo) {
                if(TextUtils.isEmpty(content) && messageType != Type.LOCATION && messageType != Type.STICKER) {
                    Logger.error(TAG + ": isValidForInsertion: missing content");
                }

                if(TextUtils.isEmpty(messageId)){
                    Logger.error(TAG + ": isValidForInsertion: missing messageId");
                }
            } else {
                Logger.error(TAG + ": isValidForInsertion: missing remotePhoneNumber or conversationId or groupConversationId or groupContributionId");
            }
        }

        return hasMandatoryInfo && hasRecipientInfo;
    }

    // True when RcsDataHelper finds a non-empty message-store object id for this message.
    public boolean isFromMessageStore() {
        return !TextUtils.isEmpty(getMessageObjectIdFromMessageStore());
    }

    public String getMessageObjectIdFromMessageStore() {
        return RcsDataHelper.Companion.getMessageObjectIdFromMessageStore(this);
    }

    // Parses the extras entry once and caches it; only "true", in any case, gives true. When the
    // key is absent nothing is cached, so the next call checks again. Once cached, later changes
    // made straight to extras are not seen.
    public boolean getIsAnonymized() {
        if(isAnonymized == null){
            if (extras != null && extras.containsKey(EXTRA_IS_ANONYMIZED)) {
                isAnonymized = Boolean.parseBoolean(extras.get(EXTRA_IS_ANONYMIZED));
            }
        }

        if(isAnonymized == null) {
            return false;
        }

        return isAnonymized.booleanValue();
    }

    // The value is persisted through the extras column rather than through a dedicated field, and
    // the cached flag is updated to match.
    public void setIsAnonymized(final boolean isAnonymized) {
        // Creates the map if needed so the flag always lands in extras and is saved with the
        // extras column.
        if(extras == null){
            extras = new HashMap<>();
        }
        extras.put(EXTRA_IS_ANONYMIZED, Boolean.toString(isAnonymized));
        this.isAnonymized = isAnonymized;
    }

    // Parses the JSON in extras on first use and caches the result. A parse error is logged and
    // gives null, and because null is not cached, the next call parses again. A cached value is
    // not refreshed when extras is later replaced.
    public SuggestedChipLists getSuggestedChipLists() {
        if(suggestedChipLists == null){
            if (extras != null && extras.containsKey(EXTRA_SUGGESTED_CHIP_LIST)) {
                try {
                    suggestedChipLists = SuggestedChipLists.fromJson(extras.get(EXTRA_SUGGESTED_CHIP_LIST));
                }
                catch (JsonParseException ex) {
                    Logger.debug(ex, TAG + ": getSuggestedChipLists: error parsing the json object.");
                }
            }
        }

        return suggestedChipLists;
    }

    // Writes the JSON into extras so it persists, and caches the object; passing null changes
    // neither extras nor the cache, so this setter cannot clear a stored list.
    public void setSuggestedChipLists(SuggestedChipLists suggestedChipLists) {
        if(extras == null){
            extras = new HashMap<>();
        }
        if(suggestedChipLists != null) {
            extras.put(EXTRA_SUGGESTED_CHIP_LIST, suggestedChipLists.toJson());
            this.suggestedChipLists = suggestedChipLists;
        }
    }
}
