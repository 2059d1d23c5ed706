/*
 * Models one row of the cancel_queue table behind CONTENT_URI: column names, a projection map, and
 * create, which copies a cursor row into a new object. isMMS and isSMS compare msgType with
 * SyncItem item type values. isWaitTimeExpired reports whether at least a minute separates now
 * from createdTime.
 */
package com.pelvatix.messaging.vzmsgs.handset.model;

import app.platform.common.util.logging.Log2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import java.util.HashMap;
import java.util.Map;

public class CancelMessage implements BaseColumns {
  public long id;
  public String msgId;
  public String from;
  public int msgType;
  public int retryCount;
  public long uid;
  public long createdTime;
  
  private boolean waitTimeExpired;
  
  public static final int MAX_RETRY_COUNT = 3;
  /**
   * 60000 ms is one minute; isWaitTimeExpired compares elapsed time against it.
   */
  public static final int DELAY_IN_MILLI_SECONDS = 60000;
  
  public static final String _TABLE_NAME = "cancel_queue";

  /**
   * Message ID
   * <P>
   * Type: TEXT
   * </P>
   */
  public static final String _MSG_ID = "msgid";

  /**
   * Sender address
   * <P>
   * Type: TEXT
   * </P>
   */
  public static final String _FROM_ADDRESS = "from_address";

  /**
   * ITEM_TYPE
   * <P>
   * Type: INT
   * </P>
   */
  public static final String _MSG_TYPE = "msgtype";

  /**
   * Retry count
   * <P>
   * Type: INT
   * </P>
   */
  public static final String _RETRY_COUNT = "retry";

  /**
   * UID
   * <P>
   * Type: INT
   * </P>
   */
  public static final String _UID = "uid";
  
  public static final String _CREATED_TIME = "created_time";


  /**
   * The content:// style URL for this table
   */
  public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/"
      + _TABLE_NAME);

  /**
   * Maps each column name to itself, including _ID from BaseColumns.
   */
  public static final Map<String, String> DEFAULT_PROJECTION = new HashMap<String, String>();
  static {
    DEFAULT_PROJECTION.put(CancelMessage._ID, CancelMessage._ID);
    DEFAULT_PROJECTION.put(_MSG_ID, _MSG_ID);
    DEFAULT_PROJECTION.put(_FROM_ADDRESS, _FROM_ADDRESS);
    DEFAULT_PROJECTION.put(_MSG_TYPE, _MSG_TYPE);
    DEFAULT_PROJECTION.put(_RETRY_COUNT, _RETRY_COUNT);
    DEFAULT_PROJECTION.put(_UID, _UID);
    DEFAULT_PROJECTION.put(_CREATED_TIME, _CREATED_TIME);
  }
  
  /**
   * Reads the cursor's current row, so the caller must position it first. getColumnIndex returns
   * -1 for a column absent from the result, so all seven columns must be queried.
   */
  public static CancelMessage create(Cursor cursor) {
    CancelMessage msg = new CancelMessage();
    msg.id = cursor.getLong(cursor.getColumnIndex(_ID));
    msg.msgId = cursor.getString(cursor.getColumnIndex(_MSG_ID));
    msg.from = cursor.getString(cursor.getColumnIndex(_FROM_ADDRESS));
    msg.msgType = cursor.getInt(cursor.getColumnIndex(_MSG_TYPE));
    msg.retryCount = cursor.getInt(cursor.getColumnIndex(_RETRY_COUNT));
    msg.uid = cursor.getLong(cursor.getColumnIndex(_UID));
    msg.createdTime = cursor.getLong(cursor.getColumnIndex(_CREATED_TIME));
    
    return msg;
  }

  public boolean isMMS(){
    return msgType == SyncItem.ItemType.MMS.getValue();
  }
  public boolean isSMS(){
    return msgType == SyncItem.ItemType.SMS.getValue();
  }
  
  public boolean isWaitTimeExpired() {
    // Math.abs counts a createdTime in the future as well: created 90000 ms ago or 90000 ms ahead
    // both give diff 90000, which is at least 60000, so the result is true.
    long diff = Math.abs(System.currentTimeMillis() - createdTime);
    Log2.d(CancelMessage.class, "isWaitTimeExpired() diff="+diff+",return=" + (diff >= DELAY_IN_MILLI_SECONDS));
    return diff >= DELAY_IN_MILLI_SECONDS;
  }
  
  @Override
  public String toString(){
    // Builds comma-separated name=value pairs; a null from or msgId prints as the text null.
    StringBuilder sb = new StringBuilder();
    sb.append("id=").append(id);
    sb.append(",uid=").append(uid);
    sb.append(",created=").append(createdTime);
    sb.append(",from=").append(from);
    sb.append(",msgId=").append(msgId);
    sb.append(",msgType=").append(msgType);
    sb.append(",retryCount=").append(retryCount);
    
    return sb.toString();
  }
}
