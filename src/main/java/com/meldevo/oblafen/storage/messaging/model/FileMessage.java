/*
 * Persists file-transfer messages as a message subtype with five extra columns: thumbnail path,
 * transaction id, external URL, retry count and a resumable flag. Those fields follow the shared
 * Message fields along each path: cursor rows, ContentValues, merge and Parcels. The type is
 * forced to FILE in the no-argument constructor, fromContentValues and merge. Null strings are
 * stored as empty strings, and the resumable flag travels as 1 or 0 in Parcels and is read as
 * 1-means-true from cursors. The nested ForUpdate builds partial updates addressed either by id
 * and message id or by transaction id alone.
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

@Entity(inheritSuperIndices = true)
public class FileMessage extends Message {

  /**
   * Columns for a positional UNION: the five file columns are real and every other subtype's
   * column is null, in the same order as the other subtypes' lists.
   */
  public static final String SQL_ALL_COLUMNS_FOR_UNION =
      "null object_name, null status, null remote,"
          + "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull,"
          + "null content_with_urls_replaced_by_uris,"
          + "thumbnail_file_path,transaction_id,external_url,retry_count,is_resumable,null sticker_pack_id, null sticker_url, "
          + "id,message_id,content,date,date_modification, date_expiration, date_sent,outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type,"
          + "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark";
  /**
   * Null placeholders for the five file columns, for unions over rows that lack them.
   */
  public static final String SQL_ALL_COLUMNS_FOR_UNION_NULL =
      "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable";

  public static final Parcelable.Creator<FileMessage> CREATOR =
      new Parcelable.Creator<FileMessage>() {
        public FileMessage createFromParcel(Parcel in) {
          return new FileMessage(in);
        }

        public FileMessage[] newArray(int size) {
          return new FileMessage[size];
        }
      };
  private static final String TAG = FileMessage.class.getCanonicalName();

  /**
   * String columns start as an empty string rather than null, so a new instance writes empty
   * strings. A SQL NULL read from a cursor still sets them to null.
   */
  @ColumnInfo(name = "thumbnail_file_path")
  public String thumbnailFilePath = "";

  @ColumnInfo(name = "transaction_id")
  public String transactionId = "";

  @ColumnInfo(name = "external_url")
  public String externalUrl = "";

  /**
   * Starts at 0; in ForUpdate the boxed counterpart lets null mean unchanged.
   */
  @ColumnInfo(name = "retry_count")
  public int retryCount;

  @ColumnInfo(name = "is_resumable")
  public boolean isResumable;

  /**
   * Required by room.
   */
  public FileMessage() {
    super();
    messageType = Type.FILE;
  }

  /**
   * Read order mirrors writeToParcel; isResumable arrives as an int and only 1 counts as true.
   */
  public FileMessage(Parcel in) {
    super(in);
    thumbnailFilePath = in.readString();
    transactionId = in.readString();
    externalUrl = in.readString();
    retryCount = in.readInt();
    isResumable = in.readInt() == 1;
  }

  /**
   * Each own column is read separately, so a missing column is logged and its field keeps its
   * default (empty string, 0 or false) while the rest still load. is_resumable becomes true only
   * when stored as 1.
   */
  public static FileMessage fromCursor(Cursor c, boolean moveCursorToNext, boolean closeCursor) {
    FileMessage result = null;
    if (c != null && c.getCount() > 0) {
      result = new FileMessage();
      if (moveCursorToNext) {
        c.moveToNext();
      }
      fromCursor(result, c);
      try {
        result.thumbnailFilePath = c.getString(c.getColumnIndexOrThrow(Field.THUMBNAIL_FILE_PATH));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
      try {
        result.transactionId = c.getString(c.getColumnIndexOrThrow(Field.TRANSACTION_ID));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
      try {
        result.externalUrl = c.getString(c.getColumnIndexOrThrow(Field.EXTERNAL_URL));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
      try {
        result.retryCount = c.getInt(c.getColumnIndexOrThrow(Field.RETRY_COUNT));
      } catch (IllegalArgumentException e) {
        Logger.info(TAG + ": fromCursor: column does not exists. " + e);
      }
      try {
        result.isResumable = c.getInt(c.getColumnIndexOrThrow(Field.IS_RESUMABLE)) == 1;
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

  /**
   * Own fields are copied only for keys present in cv; the others keep the constructor defaults.
   * Example: a cv whose only file key is retry_count=3 yields retryCount 3, empty strings and
   * isResumable false.
   */
  public static FileMessage fromContentValues(ContentValues cv) {
    final FileMessage newInstance = (FileMessage) Message.fromContentValues(new FileMessage(), cv);
    newInstance.messageType = Type.FILE;
    if (cv.containsKey(Field.THUMBNAIL_FILE_PATH)) {
      newInstance.thumbnailFilePath = cv.getAsString(Field.THUMBNAIL_FILE_PATH);
    }
    if (cv.containsKey(Field.TRANSACTION_ID)) {
      newInstance.transactionId = cv.getAsString(Field.TRANSACTION_ID);
    }
    if (cv.containsKey(Field.EXTERNAL_URL)) {
      newInstance.externalUrl = cv.getAsString(Field.EXTERNAL_URL);
    }
    if (cv.containsKey(Field.RETRY_COUNT)) {
      newInstance.retryCount = cv.getAsInteger(Field.RETRY_COUNT);
    }
    if (cv.containsKey(Field.IS_RESUMABLE)) {
      newInstance.isResumable = cv.getAsBoolean(Field.IS_RESUMABLE);
    }
    return newInstance;
  }

  /////////////////////////////////////////////////
  ////// Inherited from class Message
  ////////////////////////////////////////////////

  /**
   * Descendants might override this method to do validation of a child entity but it is
   * recommended to call super in order to maintain all the validation from the parent entities.
   * A missing transaction id is only logged.
   */
  @Override
  public boolean isValidForInsertion() {
    // Validity comes only from the shared checks. When both messageId and transactionId are empty,
    // an error is logged but the result is unchanged.
    boolean result = super.isValidForInsertion();
    if (result) {
      if (TextUtils.isEmpty(messageId) && TextUtils.isEmpty(transactionId)) {
        Logger.error(TAG + ": isValidForInsertion: transactionId is null or empty");
      }
    }
    return result;
  }

  @Override
  public void merge(ContentValues cv) {
    // Type reset after super.merge; only keys present in cv overwrite fields, leaving the rest as
    // they were.
    super.merge(cv);
    messageType = Type.FILE;
    if (cv.containsKey(Field.THUMBNAIL_FILE_PATH)) {
      thumbnailFilePath = cv.getAsString(Field.THUMBNAIL_FILE_PATH);
    }
    if (cv.containsKey(Field.TRANSACTION_ID)) {
      transactionId = cv.getAsString(Field.TRANSACTION_ID);
    }
    if (cv.containsKey(Field.EXTERNAL_URL)) {
      externalUrl = cv.getAsString(Field.EXTERNAL_URL);
    }
    if (cv.containsKey(Field.RETRY_COUNT)) {
      retryCount = cv.getAsInteger(Field.RETRY_COUNT);
    }
    if (cv.containsKey(Field.IS_RESUMABLE)) {
      isResumable = cv.getAsBoolean(Field.IS_RESUMABLE);
    }
  }

  @Override
  public ContentValues toContentValues() {
    // Writes every own column; null strings become empty strings, and retryCount and isResumable
    // always go in with their primitive values.
    ContentValues result = super.toContentValues();
    result.put(Field.THUMBNAIL_FILE_PATH, thumbnailFilePath == null ? "" : thumbnailFilePath);
    result.put(Field.TRANSACTION_ID, transactionId == null ? "" : transactionId);
    result.put(Field.EXTERNAL_URL, externalUrl == null ? "" : externalUrl);
    result.put(Field.RETRY_COUNT, retryCount);
    result.put(Field.IS_RESUMABLE, isResumable);
    return result;
  }

  public String toString() {
    return "FileMessage"
        + "{"
        + "thumbnailFilePath='"
        + thumbnailFilePath
        + '\''
        + ", transactionId='"
        + transactionId
        + '\''
        + ", externalUrl='"
        + externalUrl
        + '\''
        + ", retryCount='"
        + retryCount
        + '\''
        + ", isResumable='"
        + isResumable
        + '\''
        + '}'
        + super.toString();
  }

  /////////////////////////////////////////////////
  ////// Inherited from class Parcelable
  ////////////////////////////////////////////////

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the Parcel constructor; the boolean is written as 1 or 0.
    super.writeToParcel(dest, flags);
    dest.writeString(thumbnailFilePath);
    dest.writeString(transactionId);
    dest.writeString(externalUrl);
    dest.writeInt(retryCount);
    dest.writeInt(isResumable ? 1 : 0);
  }

  /**
   * All fields are nullable, including the boxed retryCount and isResumable. A null field is left
   * out of toContentValues, so that column keeps its stored value.
   */
  public static class ForUpdate extends Message.ForUpdate {

    public String thumbnailFilePath;
    public String externalUrl;
    public Integer retryCount;
    public String transactionId;
    public Boolean isResumable;

    private ForUpdate() {
      super();
    }

    public static FileMessage.ForUpdate create(String messageId, long id) {
      // Invalid ids are only logged; the instance is still returned.
      if (TextUtils.isEmpty(messageId) && id <= 0) {
        Logger.info(FileMessage.TAG + ": create: id or message id is not valid");
      }
      final FileMessage.ForUpdate newInstance = new FileMessage.ForUpdate();
      newInstance.id = id;
      newInstance.messageId = messageId;
      newInstance.messageType = Type.FILE;
      return newInstance;
    }

    /**
     * Addresses the update through transactionId alone; id and messageId are not set here. An
     * empty transaction id is only logged.
     */
    public static FileMessage.ForUpdate createWithTransactionId(String transactionId) {
      if (TextUtils.isEmpty(transactionId)) {
        Logger.info(FileMessage.TAG + ": create: transaction id is not valid");
      }
      final FileMessage.ForUpdate newInstance = new FileMessage.ForUpdate();
      newInstance.transactionId = transactionId;
      newInstance.messageType = Type.FILE;
      return newInstance;
    }

    @Override
    public ContentValues toContentValues() {
      // Example: setting only retryCount to 2 adds just retry_count=2 to the shared update values.
      ContentValues result = super.toContentValues();
      if (thumbnailFilePath != null) {
        result.put(Field.THUMBNAIL_FILE_PATH, thumbnailFilePath);
      }
      if (externalUrl != null) {
        result.put(Field.EXTERNAL_URL, externalUrl);
      }
      if (retryCount != null) {
        result.put(Field.RETRY_COUNT, retryCount);
      }
      if (transactionId != null) {
        result.put(Field.TRANSACTION_ID, transactionId);
      }
      if (isResumable != null) {
        result.put(Field.IS_RESUMABLE, isResumable);
      }
      return result;
    }

    public String toString() {
      return "ForUpdate"
          + "{"
          + "thumbnailFilePath='"
          + thumbnailFilePath
          + '\''
          + ", externalUrl='"
          + externalUrl
          + '\''
          + ", retryCount="
          + retryCount
          + ", transactionId='"
          + transactionId
          + '\''
          + ", isResumable="
          + isResumable
          + '}'
          + super.toString();
    }
  }

  public static class Field {
    public static final String THUMBNAIL_FILE_PATH = "thumbnail_file_path";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String EXTERNAL_URL = "external_url";
    public static final String RETRY_COUNT = "retry_count";
    public static final String IS_RESUMABLE = "is_resumable";
  }
}
