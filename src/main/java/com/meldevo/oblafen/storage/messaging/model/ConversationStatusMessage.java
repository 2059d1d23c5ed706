/*
 * Persists conversation events as a message subtype with three extra columns: object_name, status
 * and remote. These events are participants being invited, joining or leaving, and subject or icon
 * changes. The status is stored as the integer code of the nested Status enum and turned back with
 * Status.getStatus, so those codes are the persisted form. The same three fields are handled after
 * the shared Message fields along each path: cursor rows, ContentValues, merge and Parcels.
 * Through the foreign key, conversation_id must name an existing Conversation id, and insertion
 * additionally requires a non-null status.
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
import androidx.room.ForeignKey;
import androidx.room.TypeConverters;

import com.meldevo.oblafen.storage.messaging.model.converter.ConversationStatusMessageConverter;

@Entity(
    foreignKeys = {
      @ForeignKey(
          entity = Conversation.class,
          parentColumns = "id",
          childColumns = "conversation_id")
    },
    inheritSuperIndices = true)
public class ConversationStatusMessage extends Message {

  // Null placeholders for this type's three columns, for unions over rows that lack them.
  public static final String SQL_ALL_COLUMNS_FOR_UNION_NULL =
      "null object_name, null status, null remote";
  // Here the first three columns are real; everything else is null so the positional UNION lines
  // up with the other subtypes' lists.
  public static final String SQL_ALL_COLUMNS_FOR_UNION =
      "object_name,status,remote, null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull, null content_with_urls_replaced_by_uris,"
          + "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable,"
          + "null sticker_pack_id, null sticker_url,"
          + "id,message_id,content,date,date_modification, date_expiration, date_sent,outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type,"
          + "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark";

  public static final Parcelable.Creator<ConversationStatusMessage> CREATOR =
      new Parcelable.Creator<ConversationStatusMessage>() {
        public ConversationStatusMessage createFromParcel(Parcel in) {
          return new ConversationStatusMessage(in);
        }

        public ConversationStatusMessage[] newArray(int size) {
          return new ConversationStatusMessage[size];
        }
      };
  private static final String TAG = ConversationStatusMessage.class.getCanonicalName();
  // When null, toContentValues writes an empty string instead.
  @ColumnInfo(name = "object_name")
  public String objectName;
  // Stored through ConversationStatusMessageConverter; a null status makes the message invalid for
  // insertion.
  @ColumnInfo(name = "status")
  @TypeConverters({ConversationStatusMessageConverter.class})
  public Status status;
  @ColumnInfo(name = "remote")
  public String remote;

  /** Required by room. */
  public ConversationStatusMessage() {
    super();
    messageType = Type.CONVERSATION_STATUS;
  }

  // Reads in the order writeToParcel wrote: shared fields, objectName, status code, remote. A -1
  // written for a null status comes back as null via getStatus, which logs an error.
  public ConversationStatusMessage(Parcel in) {
    super(in);
    objectName = in.readString();
    status = Status.getStatus(in.readInt());
    remote = in.readString();
  }

  // Each own column is read in its own try block. A projection lacking one column only logs,
  // leaves that field null and still loads the others.
  public static ConversationStatusMessage fromCursor(
      Cursor c, boolean moveCursorToNext, boolean closeCursor) {
    ConversationStatusMessage result = null;
    if (c != null && c.getCount() > 0) {
      result = new ConversationStatusMessage();
      if (moveCursorToNext) {
        c.moveToNext();
      }
      fromCursor(result, c);
      try {
        result.objectName = c.getString(c.getColumnIndexOrThrow(Field.OBJECT_NAME));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
      try {
        result.status = Status.getStatus(c.getInt(c.getColumnIndexOrThrow(Field.STATUS)));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
      try {
        result.remote = c.getString(c.getColumnIndexOrThrow(Field.REMOTE));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
    } else {
      Logger.info(TAG + ": fromCursor: cursor is null or empty");
    }
    if (c != null && closeCursor) {
      c.close();
    }
    return result;
  }

  // Only keys present in cv are copied, so absent keys leave the fields null. The status integer
  // goes through getStatus, so an unknown code yields null.
  public static ConversationStatusMessage fromContentValues(ContentValues cv) {
    final ConversationStatusMessage newInstance =
        (ConversationStatusMessage) Message.fromContentValues(new ConversationStatusMessage(), cv);
    newInstance.messageType = Type.CONVERSATION_STATUS;
    if (cv.containsKey(Field.OBJECT_NAME)) {
      newInstance.objectName = cv.getAsString(Field.OBJECT_NAME);
    }
    if (cv.containsKey(Field.STATUS)) {
      newInstance.status = Status.getStatus(cv.getAsInteger(Field.STATUS));
    }
    if (cv.containsKey(Field.REMOTE)) {
      newInstance.remote = cv.getAsString(Field.REMOTE);
    }
    return newInstance;
  }

  /////////////////////////////////////////////////
  ////// Inherited from class Message
  ////////////////////////////////////////////////

  /**
   * Descendants might override this method to do validation of a child entity but it is
   * recommended to call super in order to maintain all the validation from the parent entities.
   */
  @Override
  public boolean isValidForInsertion() {
    // Example: with the shared checks passing, status PARTICIPANT_JOINED is valid, while a null
    // status fails regardless.
    return super.isValidForInsertion() && status != null;
  }

  @Override
  public void merge(ContentValues cv) {
    // The type is reset after super.merge. Only keys present in cv overwrite fields, so a partial
    // ContentValues leaves the rest unchanged.
    super.merge(cv);
    messageType = Message.Type.CONVERSATION_STATUS;
    if (cv.containsKey(Field.OBJECT_NAME)) {
      objectName = cv.getAsString(Field.OBJECT_NAME);
    }
    if (cv.containsKey(Field.STATUS)) {
      status = Status.getStatus(cv.getAsInteger(Field.STATUS));
    }
    if (cv.containsKey(Field.REMOTE)) {
      remote = cv.getAsString(Field.REMOTE);
    }
  }

  @Override
  public ContentValues toContentValues() {
    // Writes every own column and replaces nulls: null strings become an empty string and a null
    // status becomes -1. Reading those back gives empty strings, and a null status with an error
    // log, since no Status has code -1.
    ContentValues result = super.toContentValues();
    result.put(Field.OBJECT_NAME, objectName == null ? "" : objectName);
    result.put(Field.STATUS, status != null ? status.getCode() : -1);
    result.put(Field.REMOTE, remote == null ? "" : remote);
    return result;
  }

  public String toString() {
    return "ConversationStatusMessage"
            + "{"
            + "objectName='"
            + objectName
            + '\''
            + ", status="
            + status
            + ", remote="
            + remote
            + '}'
            + super.toString();
  }

  /////////////////////////////////////////////////
  ////// Inherited from class Parcelable
  ////////////////////////////////////////////////

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the Parcel constructor's read order.
    super.writeToParcel(dest, flags);
    dest.writeString(objectName);
    dest.writeInt(status != null ? status.getCode() : -1);
    dest.writeString(remote);
  }

  // Partial update: a field left null is omitted from toContentValues, so that column is not
  // changed.
  public static class ForUpdate extends Message.ForUpdate {

    public Status status;
    public String remote;
    public String objectName;

    private ForUpdate() {
      super();
    }

    public static ConversationStatusMessage.ForUpdate create(String messageId, long id) {
      // Invalid ids are only logged; the instance is still returned.
      if (TextUtils.isEmpty(messageId) && id <= 0) {
        Logger.info(ConversationStatusMessage.TAG + ": create: id or message id is not valid");
      }
      final ConversationStatusMessage.ForUpdate newInstance =
          new ConversationStatusMessage.ForUpdate();
      newInstance.id = id;
      newInstance.messageId = messageId;
      newInstance.messageType = Type.CONVERSATION_STATUS;
      return newInstance;
    }

    @Override
    public ContentValues toContentValues() {
      ContentValues result = super.toContentValues();
      if (objectName != null) {
        result.put(Field.OBJECT_NAME, objectName);
      }
      if (status != null) {
        // Here the code comes from ConversationStatusMessageConverter, while the entity's
        // toContentValues writes getCode directly.
        result.put(Field.STATUS, ConversationStatusMessageConverter.toCode(status));
      }
      if (remote != null) {
        result.put(Field.REMOTE, remote);
      }
      return result;
    }

    public String toString() {
      return "ForUpdate"
              + "{"
              + "objectName='"
              + objectName
              + '\''
              + ", status="
              + status
              + ", remote="
              + remote
              + '}'
              + super.toString();
    }
  }

  public static class Field {
    public static final String OBJECT_NAME = "object_name";
    public static final String STATUS = "status";
    public static final String REMOTE = "remote";
  }

  // Codes 1 to 5 are what gets stored, so changing or reusing a code would misread existing rows.
  public enum Status {
    PARTICIPANT_INVITED(1),
    PARTICIPANT_JOINED(2),
    PARTICIPANT_LEFT(3),
    CONVERSATION_SUBJECT_UPDATE(4),
    CONVERSATION_ICON_UPDATE(5);

    private int code;

    Status(int code) {
      this.code = code;
    }

    /**
     * Linear scan of values(). An unmatched code, such as the -1 written for a null status, logs
     * an error and returns null.
     */
    public static Status getStatus(int code) {
      for (Status status : values()) {
        if (status.code == code) {
          return status;
        }
      }
      Logger.error(ConversationStatusMessage.TAG + ": getStatus: no type associated with code " + code);
      return null;
    }

    public static Status getStatus(Conversation c) {
      return null;
    }

    /**
     * Maps JOINED, LEFT and INVITED to the matching participant status. A null state or any other
     * state returns null.
     */
    public static Status getStatus(Participant.ParticipantState state) {
      if (state != null) {
        switch (state) {
          case JOINED:
            return PARTICIPANT_JOINED;
          case LEFT:
            return PARTICIPANT_LEFT;
          case INVITED:
            return PARTICIPANT_INVITED;
        }
      }
      return null;
    }
    public int getCode() {
      return code;
    }
  }
}
