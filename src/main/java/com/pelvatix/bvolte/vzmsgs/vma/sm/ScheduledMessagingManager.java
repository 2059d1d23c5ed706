/*
 * Keeps local scheduled-message and attachment tables in step with a remote schedule service,
 * reached over HTTP with a Basic auth header built from the app settings. Outgoing calls (create,
 * update, remove) post to the service and write the same change locally only after the reply
 * confirms it. Incoming calls read from the service; sync pages through changes after a stored
 * anchor and merges added, updated and deleted items into the tables. Message rows are found by
 * the server's scheduled_id or the local _id, and attachment rows point at a message through
 * msg_id equal to its _id, so a message id must be set before attachments are written. Most
 * methods catch their exceptions and report an integer code, sometimes the raw HTTP status.
 */
package com.pelvatix.bvolte.vzmsgs.vma.sm;

import app.platform.common.util.logging.Log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.common.json.JSONRestClient;
import com.pelvatix.common.json.RestResponse;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.sync.VMASDKErrorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledMessagingManager implements ScheduledMessagingApi, VMASDKErrorCodes
{
  private static final String BASEURI = "/as/schedule/v1";
  /**
   * Sent as the page size in every sync request path, after the anchor.
   */
  private static final int DEFAULT_LIMIT = 10;
  private static final String JSON_ADDED = "added";
  private static final String JSON_CONVID_HASH = "convIdHash";
  private static final String JSON_DELETED = "deleted";
  private static final String JSON_ERROR = "error";
  private static final String JSON_FAIL = "fail";
  private static final String JSON_PENDING = "pending";
  private static final String JSON_SCHEDULEID = "scheduleId";
  private static final String JSON_SCHEDULE_IDS = "scheduleIds";
  private static final String JSON_STATUS = "status";
  private static final String JSON_STATUS_INFO = "statusInfo";
  private static final String JSON_SUCCESS = "success";
  private static final String JSON_SYNC_ANCHOR = "syncanchor";
  private static final String JSON_UPDATED = "updated";
  private static final String JSON_VALUE = "value";
  /**
   * Settings key for the sync anchor; sync reads it with default 1, isUpdatedOnServer with default
   * 0, and getUpdatedMessages with no default.
   */
  private static final String SYNC_ANCHOR = "vma.sm.syncanchor";
  private static final String URI_ADD = "/as/schedule/v1/add/";
  private static final String URI_GET = "/as/schedule/v1/get/";
  private static final String URI_IS_UPDATED = "/as/schedule/v1/is_updated/";
  private static final String URI_LIST = "/as/schedule/v1/list/";
  private static final String URI_REMOVE = "/as/schedule/v1/remove/";
  private static final String URI_SYNC = "/as/schedule/v1/sync/";
  private static final String URI_UPDATE = "/as/schedule/v1/update/";
  private static final String URI_UPDATED = "/as/schedule/v1/updated";

  /**
   * Local ids that callers mark as in process. It is a plain ArrayList with no locking, and add
   * does not check for duplicates; removing an id drops only its first occurrence, so an id added
   * twice stays marked until it is removed twice.
   */
  ArrayList<Long> InProcessSchedMsgIds;
  private Context context;
  private AppSettings settings;
  private JSONRestClient restClient;

  /**
   * The REST client and its credentials are fixed here, so later token changes reach only sync,
   * which builds a new client on each run.
   */
  public ScheduledMessagingManager(AppSettings appSettings)
  {
    this.settings = appSettings;
    this.context = appSettings.getContext();
    this.restClient = getRestClient(this.settings);
    this.InProcessSchedMsgIds = new ArrayList();
  }

  /**
   * A null cursor counts as not present, so a failed query leads callers to insert rather than
   * update.
   */
  private boolean checkIfMessageExist(ScheduleMessage message)
  {
    String selection = "scheduled_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(message.getScheduledId()));
    Cursor cursor = SqliteWrapper.query(this.context, ScheduleMessage.CONTENT_URI, null, selection, null, null);
    boolean exists = false;
    if (cursor != null)
    {
      int count = cursor.getCount();
      exists = false;
      if (count > 0)
        exists = true;
      cursor.close();
    }
    return exists;
  }

  /**
   * Only the first attachment row for msgId is read, and its file is removed only when the path
   * lies under the cache's schedulemessage/sent folder. The attachment rows stay, so callers
   * delete them afterwards.
   */
  private void deleteAttachmentFile(long msgId)
  {
    String[] projection = { "path" };
    String selection = "msg_id='" + msgId + "'";
    Cursor cursor = SqliteWrapper.query(this.context, Attachment.CONTENT_URI, projection, selection, null, null);
    if (cursor != null)
    {
      if (cursor.moveToNext())
      {
        String path = cursor.getString(0);
        String sentDir = ApplicationSettings.getInstance().getContext().getCacheDir() + "/schedulemessage/sent";
        if (path.contains(sentDir))
        {
          Uri uri = Uri.parse(path);
          Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg attachment file: " + uri.getPath());
          File file = new File(uri.getPath());
          file.delete();
        }
      }
      cursor.close();
    }
  }

  /**
   * For each server id, the first matching attachment row decides what happens. Its file is
   * removed if it sits in the sent folder, or anywhere in the cache with "transcoded_video" in its
   * path. Rows are not deleted here.
   */
  private void deleteAttachmentFilebyServerId(ArrayList<String> serverIds)
  {
    String[] projection = { "path" };
    Iterator iterator = serverIds.iterator();
    while (iterator.hasNext())
    {
      String selection = "server_id=" + DatabaseUtils.sqlEscapeString(String.valueOf((String)iterator.next()));
      Cursor cursor = SqliteWrapper.query(this.context, Attachment.CONTENT_URI, projection, selection, null, null);
      if (cursor != null)
      {
        if (cursor.moveToNext())
        {
          String path = cursor.getString(0);
          String sentDir = ApplicationSettings.getInstance().getContext().getCacheDir() + "/schedulemessage/sent";
          String cacheDir = ApplicationSettings.getInstance().getContext().getCacheDir().getAbsolutePath();
          if (path.contains(sentDir))
          {
            Uri uri = Uri.parse(path);
            Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg attachment file: " + uri.getPath());
            File file = new File(uri.getPath());
            file.delete();
          }
          else if ((path.contains(cacheDir)) && (path.contains("transcoded_video")))
          {
            Uri uri = Uri.parse(path);
            Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg attachment file: " + uri.getPath());
            File file = new File(uri.getPath());
            file.delete();
          }
        }
        cursor.close();
      }
    }
  }

  /**
   * The message row is read first because the attachment cleanup needs its _id, and that id cannot
   * be found once the row is gone. The message row is deleted even when no row or cursor was
   * found, which then removes nothing.
   */
  private void deleteScheduleMessage(String scheduledId)
  {
    String[] projection = { "_id", "attachment_count" };
    String selection = "scheduled_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(scheduledId));
    Cursor cursor = SqliteWrapper.query(this.context, ScheduleMessage.CONTENT_URI, projection, selection, null, null);
    if (cursor != null)
    {
      if (cursor.moveToNext())
      {
        long msgId = cursor.getLong(0);
        if (cursor.getInt(1) > 0)
        {
          deleteAttachmentFile(msgId);
          String attachmentSelection = "msg_id=" + msgId;
          SqliteWrapper.delete(this.context, Attachment.CONTENT_URI, attachmentSelection, null);
        }
      }
      cursor.close();
    }
    SqliteWrapper.delete(this.context, ScheduleMessage.CONTENT_URI, selection, null);
    Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg!  Id= " + scheduledId);
  }

  /**
   * Fetches the full message from the service, then inserts or updates it by scheduled_id. A
   * failed fetch returns null and leaves the tables unchanged.
   */
  private void fetchAttachmentsAndPersist(String scheduledId)
  {
    ScheduleMessage message = getScheduleMessage(scheduledId);
    if (message != null)
    {
      if (!checkIfMessageExist(message))
        persistmessage(message);
      else
        updateMsg(message);
    }
  }

  /**
   * The header value is Base64 of "mdn:token" with NO_WRAP, which keeps it on one header line. For
   * example, "555:abc" becomes "Basic NTU1OmFiYw==".
   */
  private JSONRestClient getRestClient(AppSettings appSettings)
  {
    JSONRestClient client = new JSONRestClient(appSettings.getScheduledMessagingHost());
    String mdn = appSettings.getMDN();
    String credentials = mdn + ":" + appSettings.getDecryptedLoginToken();
    Log2.d(ScheduledMessagingManager.class, " Credentials : " + mdn);
    byte[] encodedBytes = Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
    String encodedCredentials = new String(encodedBytes);
    HashMap headers = new HashMap();
    headers.put("Authorization", "Basic " + encodedCredentials);
    client.setRequestHeaders(headers);
    return client;
  }

  /**
   * Writes one row per attachment, with msg_id from message.getId() and sequence 1, 2, 3 in list
   * order. Nothing is written when the count is zero or less or the list is null. Existing rows
   * are not removed, so callers that replace attachments delete them first.
   */
  private void insertAttachments(ScheduleMessage message)
  {
    if ((message.getAttachmentCount() <= 0) || (message.getAttachments() == null))
      return;
    int sequence = 1;
    Iterator iterator = message.getAttachments().iterator();
    while (iterator.hasNext())
    {
      Attachment attachment = (Attachment)iterator.next();
      attachment.setMsgId(message.getId());
      attachment.setSequence(sequence);
      Uri attachmentUri = SqliteWrapper.insert(this.context, Attachment.CONTENT_URI, attachment.toContentValues());
      Log2.d(ScheduledMessagingManager.class, "create() attachment = " + attachmentUri);
      ++sequence;
    }
  }

  private void persistmessage(ScheduleMessage message)
  {
    Uri uri = SqliteWrapper.insert(this.context, ScheduleMessage.CONTENT_URI, message.toContentValues());
    Log2.d(ScheduledMessagingManager.class, "Added New message." + uri);
    // The new _id is taken from the inserted row's URI, so that insertAttachments can link rows to
    // it.
    message.setId(ContentUris.parseId(uri));
    if (message.isAttachment())
    {
      insertAttachments(message);
      return;
    }
  }

  /**
   * A single element that is not a JSON object throws and aborts the whole list.
   */
  private void populate(List<ScheduleMessage> messages, JSONArray items)
    throws JSONException
  {
    int count = items.length();
    for (int j = 0; j < count; ++j)
    {
      JSONObject item = items.getJSONObject(j);
      messages.add(new ScheduleMessage(item));
    }
  }

  /**
   * Each element needs both scheduleId and convIdHash strings. If one is missing, getString throws
   * and the caller's whole parse fails; getUpdatedMessages then returns null.
   */
  private void populate(List<ChangedItem> changedItems, JSONArray items, int changeType)
    throws JSONException
  {
    int count = items.length();
    for (int j = 0; j < count; ++j)
    {
      JSONObject item = items.getJSONObject(j);
      String scheduleId = item.getString("scheduleId");
      String convIdHash = item.getString("convIdHash");
      changedItems.add(new ChangedItem(scheduleId, convIdHash, changeType));
    }
  }

  /**
   * Schedules the status broadcast with RTC_WAKEUP (type 0) at the current time, so it fires at once.
   * Request code 0 and the same action mean a repeat call reuses the same PendingIntent.
   */
  private void showNotification()
  {
    AlarmManager alarmManager = (AlarmManager)this.context.getSystemService("alarm");
    Intent intent = new Intent("vzm.sync.STATUS");
    intent.putExtra("x-status", 8554);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 0);
    long now = System.currentTimeMillis();
    alarmManager.set(AlarmManager.RTC_WAKEUP, now, pendingIntent);
    Log2.d(ScheduledMessagingManager.class, "schedule the failed sched msg notification at :" + new Date(now));
  }

  /**
   * Matches the row by server scheduled_id. If no row is updated, it falls back to an insert.
   * Otherwise it reads back the local _id, which a message built from server JSON lacks, and then
   * replaces every attachment row. Example: local _id 7 and two server attachments: rows with
   * msg_id=7 are deleted, then two are inserted with sequence 1 and 2.
   */
  private void updateMsg(ScheduleMessage message)
  {
    String selection = "scheduled_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(message.getScheduledId()));
    Uri uri = ScheduleMessage.CONTENT_URI;
    int count = SqliteWrapper.update(this.context, uri, message.toContentValues(), selection, null);
    Log2.d(ScheduledMessagingManager.class, "updateMsg count =" + count);
    if (count == 0)
    {
      Log2.d(ScheduledMessagingManager.class, "Updated msg in server is not present in our DB!!, Persisted the msg");
      persistmessage(message);
      return;
    }
    Cursor cursor = SqliteWrapper.query(this.context, uri, new String[] { "_id" }, selection, null, null);
    if (cursor != null)
    {
      if (cursor.moveToNext())
        message.setId(cursor.getLong(0));
      cursor.close();
    }
    String attachmentSelection = "msg_id=" + message.getId();
    SqliteWrapper.delete(this.context, Attachment.CONTENT_URI, attachmentSelection, null);
    insertAttachments(message);
  }

  public void addInProcessSchedMsgIds(long msgId)
  {
    this.InProcessSchedMsgIds.add(Long.valueOf(msgId));
  }

  @Override
  public int create(ScheduleMessage message)
  {
    return create(message, true);
  }

  /**
   * Posts to add/<clientTransactionId>, either as the file from toFile or as the JSON string. On
   * HTTP 200 with a scheduleId, it stores that id, clears the status and saves the row: an update
   * if a local id already exists, an insert otherwise. It then writes the attachments and returns
   * 9901. A 200 without scheduleId gives 9902 if the reply has a status key, else 9903. Other HTTP
   * codes are returned as they are, and any exception gives 9904.
   */
  public int create(ScheduleMessage message, boolean useFile)
  {
    long startTime = System.currentTimeMillis();
    File file = null;
    try
    {
      String path = URI_ADD + message.getClientTransactionId();
      RestResponse response;
      if (useFile)
      {
        file = message.toFile(this.context);
        response = this.restClient.post(path, file);
      }
      else
      {
        String jsonString = message.toJsonString();
        File scratchFile = new File(this.context.getCacheDir() + "/" + SystemClock.uptimeMillis());
        file = scratchFile;
        scratchFile.createNewFile();
        OutputStream out = new FileOutputStream(scratchFile);
        out.write(jsonString.getBytes());
        out.flush();
        out.close();
        response = this.restClient.post(path, jsonString);
      }
      if (response.getCode() == 200)
      {
        JSONObject reply = response.getJsonResponse();
        if (reply.has(JSON_SCHEDULEID))
        {
          message.setScheduledId(reply.getString(JSON_SCHEDULEID));
          message.setScheduleStatus("");
          // A positive id means the message already has a local row, so that row is updated in
          // place instead of inserting a second one.
          if (message.getId() > 0L)
          {
            String selection = "_id=" + message.getId();
            SqliteWrapper.update(this.context, ScheduleMessage.CONTENT_URI, message.toContentValues(), selection, null);
          }
          else
          {
            Uri uri = SqliteWrapper.insert(this.context, ScheduleMessage.CONTENT_URI, message.toContentValues());
            message.setId(ContentUris.parseId(uri));
            Log2.d(getClass(), "create() msg= " + uri);
          }
          insertAttachments(message);
          return 9901;
        }
        if (reply.has(JSON_STATUS))
          return 9902;
        return 9903;
      }
      return response.getCode();
    }
    catch (Exception localException)
    {
      Log2.error(getClass(), "create() failed", localException);
      return 9904;
    }
    finally
    {
      // Runs for every outcome, so both the toFile output and the scratch copy are removed even
      // when posting throws.
      if ((file != null) && (file.exists()))
        file.delete();
      Log2.d(ScheduledMessagingManager.class, "create() took " + (System.currentTimeMillis() - startTime) + " ms.");
    }
  }

  /**
   * Deletes message rows by local _id only; attachment rows and files are left alone. An empty
   * array deletes nothing and returns 0.
   */
  public int deleteScheduleMessagesFromDB(String[] ids)
  {
    int count = ids.length;
    int deletedRows = 0;
    for (int k = 0; k < count; ++k)
    {
      String id = ids[k];
      String selection = "_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
      deletedRows = SqliteWrapper.delete(this.context, ScheduleMessage.CONTENT_URI, selection, null);
      Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg from DB!  Id= " + id);
    }
    return deletedRows;
  }

  /**
   * A null or empty list returns 9908 without any request. Local rows are deleted only when remove
   * returns 9901. By then remove has already deleted, with their attachments, the rows for ids the
   * service listed as succeeded. The pass by _id then clears any row still left for these
   * messages.
   */
  public int deleteScheduledMessages(List<ScheduleMessage> messages)
  {
    if ((messages == null) || (messages.isEmpty()))
      return 9908;
    ArrayList scheduledIds = new ArrayList();
    ArrayList localIds = new ArrayList();
    Iterator iterator = messages.iterator();
    while (iterator.hasNext())
    {
      ScheduleMessage message = (ScheduleMessage)iterator.next();
      scheduledIds.add(message.getScheduledId());
      localIds.add(Long.toString(message.getId()));
    }
    String[] scheduledIdArray = new String[scheduledIds.size()];
    String[] scheduledIdsToRemove = (String[])scheduledIds.toArray(scheduledIdArray);
    int result = remove(scheduledIdsToRemove);
    if (9901 != result)
      return result;
    String[] localIdArray = new String[localIds.size()];
    String[] localIdsToDelete = (String[])localIds.toArray(localIdArray);
    deleteScheduleMessagesFromDB(localIdsToDelete);
    return 9901;
  }

  public int getAllScheduledMsgCount(Context context)
  {
    long now = System.currentTimeMillis();
    // Every condition is joined by OR, so a row counts if it is FAILED or PROCESSING at any time,
    // or if its datetime is later than the current epoch milliseconds. Example: at now=1000, a
    // PROCESSING row with datetime 500 counts, and a row with any status and datetime 2000 counts.
    String futureClause = "OR datetime>" + now;
    return SqliteWrapper.getCount(context, ScheduleMessage.CONTENT_URI, "status= 'FAILED' OR status= 'PROCESSING' " + futureClause, null, null);
  }

  public int getRecipientScheduledMsgCount(Context context, String recipient)
  {
    long now = System.currentTimeMillis();
    // The recipient is escaped as an SQL literal but wrapped in % signs, so it matches as a
    // substring: "555" matches a recipients value of "15551234". Any % or _ inside it also acts as
    // a wildcard.
    String recipientClause = "(recipients LIKE " + DatabaseUtils.sqlEscapeString("%" + recipient + "%") + ") ";
    String futureClause = "AND ((datetime>" + now + ")";
    // The resulting filter is "(recipients LIKE …) AND ((datetime>now)OR (status= 'FAILED')OR
    // (status= 'PROCESSING'))", so the recipient test applies to all three alternatives.
    return SqliteWrapper.getCount(context, ScheduleMessage.CONTENT_URI, recipientClause + futureClause + "OR (status= 'FAILED')OR (status= 'PROCESSING'))", null, null);
  }

  /**
   * Returns a message only for HTTP 200 with status "success", compared without regard to case. A
   * "fail" status logs statusInfo. Any other reply, or any exception (including a fail reply with
   * no statusInfo), returns null.
   */
  @Override
  public ScheduleMessage getScheduleMessage(String scheduleMsgId)
  {
    Log2.d(ScheduledMessagingManager.class, "getScheduleMessage() scheduleMsgId=" + scheduleMsgId);
    try
    {
      RestResponse response = this.restClient.get("/as/schedule/v1/get/" + scheduleMsgId);
      if (response.getCode() == 200)
      {
        JSONObject reply = response.getJsonResponse();
        if (reply.has("status"))
        {
          String status = reply.getString("status");
          if ("success".equalsIgnoreCase(status))
            return ScheduleMessage.createFromJson(reply.getJSONObject("value"));
          if ("fail".equalsIgnoreCase(status))
          {
            String statusInfo = reply.getString("statusInfo");
            Log2.error(getClass(), "getScheduleMessage failed! Status: " + status + "Status Info: " + statusInfo);
            return null;
          }
        }
      }
    }
    catch (Exception localException)
    {
      Log2.error(ScheduledMessagingManager.class, "getAllScheduledMessges() failed", localException);
    }
    return null;
  }

  /**
   * A null hash is sent as the literal path segment "null". The HTTP code is not checked; the
   * result depends only on the body's status key. A success reply yields a list, possibly empty.
   * Any other status, a missing status key or an exception yields null.
   */
  @Override
  public List<ScheduleMessage> getScheduleMessages(String convIdHash)
  {
    Log2.d(getClass(), "getScheduleMessages() convIdHash=" + convIdHash);
    try
    {
      String pathSegment = convIdHash;
      if (convIdHash == null)
      {
        pathSegment = "null";
        convIdHash = pathSegment;
      }
      RestResponse response = this.restClient.get("/as/schedule/v1/list/" + pathSegment);
      JSONObject reply = response.getJsonResponse();
      if (reply.has("status"))
      {
        String status = reply.getString("status");
        if ("success".equalsIgnoreCase(status))
        {
          JSONArray values = reply.getJSONArray("value");
          ArrayList messages = new ArrayList();
          for (int i = 0; i < values.length(); ++i)
          {
            JSONObject item = values.getJSONObject(i);
            ScheduleMessage message = new ScheduleMessage(item);
            messages.add(message);
          }
          return messages;
        }
        return null;
      }
    }
    catch (Exception localException)
    {
      Log2.error(ScheduledMessagingManager.class, "getAllScheduledMessges() failed", localException);
    }
    return null;
  }

  /**
   * Builds one list with the added items first, then updated, then deleted, each tagged with its
   * change type. Example: {status:"success", added:[a], deleted:[b]} gives [ADDED a, DELETED b].
   * The anchor is only read here, never advanced.
   */
  @Override
  public List<ChangedItem> getUpdatedMessages(String convHash)
  {
    try
    {
      long syncAnchor = this.settings.getLongSetting("vma.sm.syncanchor");
      RestResponse response = this.restClient.get("/as/schedule/v1/updated" + syncAnchor);
      JSONObject reply = response.getJsonResponse();
      if (reply.has("status"))
      {
        String status = reply.getString("status");
        if ("success".equalsIgnoreCase(status))
        {
          ArrayList<ChangedItem> changedItems = new ArrayList<>();
          if (reply.has("added"))
          {
            JSONArray added = reply.getJSONArray("added");
            populate(changedItems, added, ChangedItem.ADDED);
          }
          if (reply.has("updated"))
          {
            JSONArray updated = reply.getJSONArray("updated");
            populate(changedItems, updated, ChangedItem.UPDATED);
          }
          if (reply.has("deleted"))
          {
            JSONArray deleted = reply.getJSONArray("deleted");
            populate(changedItems, deleted, ChangedItem.DELETED);
          }
          return changedItems;
        }
        return null;
      }
    }
    catch (Exception localException)
    {
      Log2.error(ScheduledMessagingManager.class, "getUpdatedMessages() failed", localException);
    }
    return null;
  }

  public boolean isScheduleMsgInProgress(Long msgId)
  {
    return this.InProcessSchedMsgIds.contains(msgId);
  }

  /**
   * HTTP 200 means changes exist; 204, any other code, or an I/O or protocol error reads as none.
   * The stored anchor is not changed.
   */
  @Override
  public boolean isUpdatedOnServer()
  {
    Log2.d(ScheduledMessagingManager.class, "isUpdatedOnServer() ");
    long syncAnchor = this.settings.getLongSetting("vma.sm.syncanchor", 0L);
    try
    {
      RestResponse response = this.restClient.get("/as/schedule/v1/is_updated//" + syncAnchor);
      if (response.getCode() == 200)
      {
        Log2.d(getClass(), "isUpdatedOnServer() RESPONSE 200 ");
        return true;
      }
      if (response.getCode() == 204)
        return false;
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      Log2.error(ScheduledMessagingManager.class, "isUpdatedOnServer():" + localClientProtocolException.getMessage(), localClientProtocolException);
    }
    catch (IOException localIOException)
    {
      Log2.error(ScheduledMessagingManager.class, "isUpdatedOnServer():" + localIOException.getMessage(), localIOException);
    }
    return false;
  }

  public boolean isVideoScheduleInProgress(Context context)
  {
    long now = System.currentTimeMillis();
    String futureClause = "AND datetime>" + now;
    // True when at least one PROCESSING row is still scheduled later than the current time.
    return SqliteWrapper.getCount(context, ScheduleMessage.CONTENT_URI, "status= 'PROCESSING' " + futureClause, null, null) > 0;
  }

  @Override
  public int remove(String scheduleId)
  {
    String[] scheduleIds = new String[1];
    scheduleIds[0] = scheduleId;
    return remove(scheduleIds);
  }

  /**
   * Posts {"scheduleIds":[…]} to the remove endpoint. A null reply gives 9903. A reply with
   * neither success nor error gives 9902 if it has a status key, else 9903. Otherwise every id in
   * success is deleted locally. The method returns 9901 only when the error array is absent or
   * empty, and 9905 otherwise, even if some ids succeeded. Example: {success:["a"], error:["b"]}
   * deletes a and returns 9905.
   */
  @Override
  public int remove(String[] scheduleIds)
  {
    try
    {
      JSONObject request = new JSONObject();
      JSONArray idArray = new JSONArray();
      int count = scheduleIds.length;
      for (int j = 0; j < count; ++j)
      {
        idArray.put(scheduleIds[j]);
      }
      request.put("scheduleIds", idArray);
      RestResponse response = this.restClient.post("/as/schedule/v1/remove/", request.toString());
      JSONObject reply = response.getJsonResponse();
      int result = 9903;
      if (reply == null)
        return result;
      result = 9902;
      if ((!reply.has("success")) && (!reply.has("error")))
      {
        if (!reply.has("status"))
          return 9903;
        return 9902;
      }
      JSONArray succeeded = reply.optJSONArray("success");
      if (succeeded != null)
      {
        for (int l = 0; l < succeeded.length(); ++l)
        {
          deleteScheduleMessage(succeeded.getString(l));
        }
      }
      JSONArray failed = reply.optJSONArray("error");
      if ((failed == null) || (failed.length() == 0))
      {
        result = 9901;
        return result;
      }
      return 9905;
    }
    catch (Exception localException)
    {
      Log2.error(ScheduledMessagingManager.class, "remove() failed", localException);
      return 9904;
    }
  }

  /**
   * Boxing with Long.valueOf makes this call remove(Object), which drops the matching value, not
   * the entry at that index.
   */
  public void removeInProcessSchedMsgIds(long msgId)
  {
    this.InProcessSchedMsgIds.remove(Long.valueOf(msgId));
  }

  @Override
  public int sync()
  {
    try
    {
      Log2.d(getClass(), "Sync() ");
      // A fresh client is built here, so credentials changed since construction are used.
      long anchor = this.settings.getLongSetting(SYNC_ANCHOR, 1L);
      JSONRestClient client = getRestClient(this.settings);
      long pending;
      do
      {
        // Each request asks for changes after the current anchor, up to DEFAULT_LIMIT per page,
        // e.g. sync/5/10.
        RestResponse response = client.get(URI_SYNC + anchor + "/" + DEFAULT_LIMIT);
        // A non-200 page ends the run with 204 → 9904, 401 → 9906, anything else → 9902. Anchors
        // saved from earlier pages are kept.
        if (response.getCode() != 200)
        {
          if (response.getCode() == 204)
          {
            Log2.d(getClass(), "Sync2 No changes found.");
            return 9904;
          }
          return response.getCode() == 401 ? 9906 : 9902;
        }
        JSONObject page = response.getJsonResponse();
        // Both keys are required; if either is missing, the page throws, goes to the catch block,
        // and none of the page's anchor change is saved.
        long newAnchor = page.getLong(JSON_SYNC_ANCHOR);
        pending = page.getInt(JSON_PENDING);
        if (page.has(JSON_ADDED))
        {
          JSONArray added = page.getJSONArray(JSON_ADDED);
          int addedCount = added.length();
          for (int j = 0; j < addedCount; ++j)
          {
            JSONObject addedItem = added.getJSONObject(j);
            ScheduleMessage addedMessage = new ScheduleMessage(addedItem);
            // Added items that already exist locally are skipped, so a replayed page does not
            // insert duplicates. Items with attachments are fetched one by one from the service
            // before being stored.
            if (!checkIfMessageExist(addedMessage))
            {
              if (addedMessage.isAttachment())
                fetchAttachmentsAndPersist(addedMessage.getScheduledId());
              else if (!checkIfMessageExist(addedMessage))
                persistmessage(addedMessage);
              else
                updateMsg(addedMessage);
            }
          }
        }
        if (page.has(JSON_UPDATED))
        {
          JSONArray updated = page.getJSONArray(JSON_UPDATED);
          int updatedCount = updated.length();
          boolean hasError = false;
          for (int m = 0; m < updatedCount; ++m)
          {
            JSONObject updatedItem = updated.getJSONObject(m);
            ScheduleMessage updatedMessage = new ScheduleMessage(updatedItem);
            // Attachment-bearing updates are fetched again through get/<id>; the others are
            // written straight from the page item by scheduled_id.
            if (updatedMessage.isAttachment())
              fetchAttachmentsAndPersist(updatedMessage.getScheduledId());
            else
              updateMsg(updatedMessage);
            if ((updatedMessage.getJsonStatus() != null) && (updatedMessage.getJsonStatus().contains("error")))
              hasError = true;
          }
          // notify the user once if any updated message came back with an error status
          if (hasError)
            showNotification();
        }
        if (page.has(JSON_DELETED))
        {
          JSONArray deleted = page.getJSONArray(JSON_DELETED);
          int deletedCount = deleted.length();
          for (int i = 0; i < deletedCount; ++i)
          {
            JSONObject deletedItem = deleted.getJSONObject(i);
            // Deleted items without a scheduleId are logged and skipped instead of failing the
            // page.
            if (deletedItem.has(JSON_SCHEDULEID))
              deleteScheduleMessage(deletedItem.getString(JSON_SCHEDULEID));
            else
              Log2.d(getClass(), "sync() JSON response for  deleted[] has an invalid item: ", deletedItem.toString());
          }
        }
        // The anchor is saved only after the whole page is applied, and only if it moved forward.
        // A page that fails part-way is requested again from the old anchor on the next run.
        // Example: anchor 5, reply syncanchor 9 with pending 3 saves 9 and requests sync/9/10; a
        // later page with pending 0 ends the loop.
        if (anchor < newAnchor)
        {
          this.settings.put(SYNC_ANCHOR, newAnchor);
          anchor = newAnchor;
        }
      }
      while (pending != 0L);
      Log2.d(getClass(), "Sync Processed all the items.");
      return 9901;
    }
    catch (Exception localException)
    {
      Log2.d(ScheduledMessagingManager.class, "sync() error=" + localException);
      localException.printStackTrace();
      return 9901;
    }
  }

  @Override
  public int update(ScheduleMessage message)
  {
    return update(message, true);
  }

  /**
   * Posts to update/<scheduledId>. With useFile true it sends the file from toJsonFileUpdate; with
   * false it sends toUpdateJsonString as the body and writes a scratch copy that the finally block
   * removes. On HTTP 200 with a scheduleId it rewrites the row by local _id, removes files of
   * dropped attachments, replaces all attachment rows and returns 9901. A 200 with a null reply
   * gives 9903, with only a status key 9902, otherwise 9903. Other codes give 401 → 9906, 500 →
   * 9903, else 9904.
   */
  public int update(ScheduleMessage message, boolean useFile)
  {
    Log2.d(ScheduledMessagingManager.class, "update() msg= " + message);
    File file = null;
    try
    {
      String path = URI_UPDATE + message.getScheduledId();
      RestResponse response;
      if (!useFile)
      {
        String jsonString = message.toUpdateJsonString();
        File scratchFile = new File(this.context.getCacheDir() + "/" + SystemClock.uptimeMillis());
        file = scratchFile;
        scratchFile.createNewFile();
        OutputStream out = new FileOutputStream(scratchFile);
        out.write(jsonString.getBytes());
        out.flush();
        out.close();
        response = this.restClient.post(path, jsonString);
      }
      else
      {
        file = message.toJsonFileUpdate(this.context);
        response = this.restClient.post(path, file);
      }
      if (response.getCode() == 200)
      {
        JSONObject reply = response.getJsonResponse();
        if (reply == null)
          return 9903;
        if (reply.has(JSON_SCHEDULEID))
        {
          reply.getString(JSON_SCHEDULEID);
          message.setScheduleStatus("");
          String selection = "_id=" + message.getId();
          SqliteWrapper.update(this.context, ScheduleMessage.CONTENT_URI, message.toContentValues(), selection, null);
          // Files must go before the attachment rows are deleted, because their paths are found
          // through those rows by server_id. The cast needs the list to be an ArrayList; any other
          // list type throws and is caught as 9904.
          if ((message.getDelAttachmentIds() != null) && (message.getDelAttachmentIds().size() > 0))
            deleteAttachmentFilebyServerId((ArrayList)message.getDelAttachmentIds());
          String attachmentSelection = "msg_id=" + message.getId();
          SqliteWrapper.delete(this.context, Attachment.CONTENT_URI, attachmentSelection, null);
          insertAttachments(message);
          return 9901;
        }
        if (reply.has(JSON_STATUS))
        {
          reply.has(JSON_STATUS_INFO);
          return 9902;
        }
        return 9903;
      }
      if (response.getCode() == 200)
        return 9909;
      if (response.getCode() == 401)
        return 9906;
      int code = response.getCode();
      if (code == 500)
        return 9903;
      return 9904;
    }
    catch (Exception localException)
    {
      Log2.error(getClass(), "update() failed", localException);
      return 9904;
    }
    finally
    {
      if ((file != null) && (file.exists()))
        file.delete();
    }
  }

  /**
   * Writes every column of the message to the row with its local _id. It uses the given context
   * rather than the one held by the manager.
   */
  public void updateScheduleMsgStatus(Context context, ScheduleMessage message)
  {
    String selection = "_id=" + message.getId();
    SqliteWrapper.update(context, ScheduleMessage.CONTENT_URI, message.toContentValues(), selection, null);
  }
}
