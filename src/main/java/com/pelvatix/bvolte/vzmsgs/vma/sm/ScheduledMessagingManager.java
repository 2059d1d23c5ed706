package com.pelvatix.bvolte.vzmsgs.vma.sm;

import app.platform.common.util.logging.Log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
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
   * Holds local message ids being handled at present. Lookups use Long equality, and an id added
   * twice must be removed twice.
   */
  ArrayList<Long> InProcessSchedMsgIds;
  private Context context;
  private AppSettings settings;
  private JSONRestClient restClient;

  public ScheduledMessagingManager(AppSettings paramAppSettings)
  {
    this.settings = paramAppSettings;
    this.context = paramAppSettings.getContext();
    this.restClient = getRestClient(this.settings);
    this.InProcessSchedMsgIds = new ArrayList();
  }

  private boolean checkIfMessageExist(ScheduleMessage paramScheduleMessage)
  {
    String str = "scheduled_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(paramScheduleMessage.getScheduledId()));
    Cursor localCursor = SqliteWrapper.query(this.context, ScheduleMessage.CONTENT_URI, null, str, null, null);
    boolean bool = false;
    if (localCursor != null)
    {
      int i = localCursor.getCount();
      bool = false;
      if (i > 0)
        bool = true;
      localCursor.close();
    }
    return bool;
  }

  /**
   * Deletes a file only when its stored path lies under <cacheDir>/schedulemessage/sent. Paths
   * elsewhere are left untouched, and only the first attachment row for the message is looked at.
   */
  private void deleteAttachmentFile(long paramLong)
  {
    String[] arrayOfString = { "path" };
    String str = "msg_id='" + paramLong + "'";
    Cursor localCursor = SqliteWrapper.query(this.context, Attachment.CONTENT_URI, arrayOfString, str, null, null);
    if (localCursor != null)
    {
      if (localCursor.moveToNext())
      {
        String str2 = localCursor.getString(0);
        String str3 = ApplicationSettings.getInstance().getContext().getCacheDir() + "/schedulemessage/sent";
        if (str2.contains(str3))
        {
          Uri localUri1 = Uri.parse(str2);
          Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg attachment file: " + localUri1.getPath());
          File localFile2 = new File(localUri1.getPath());
          localFile2.delete();
        }
      }
      localCursor.close();
    }
  }

  /**
   * For each server attachment id, removes the first matching file. It must be under the sent
   * folder, or anywhere in the cache dir with "transcoded_video" in its path. The DB rows
   * themselves are not deleted here.
   */
  private void deleteAttachmentFilebyServerId(ArrayList<String> paramArrayList)
  {
    String[] arrayOfString = { "path" };
    Iterator localIterator = paramArrayList.iterator();
    while (localIterator.hasNext())
    {
      String str1 = "server_id=" + DatabaseUtils.sqlEscapeString(String.valueOf((String)localIterator.next()));
      Cursor localCursor = SqliteWrapper.query(this.context, Attachment.CONTENT_URI, arrayOfString, str1, null, null);
      if (localCursor != null)
      {
        if (localCursor.moveToNext())
        {
          String str2 = localCursor.getString(0);
          String str3 = ApplicationSettings.getInstance().getContext().getCacheDir() + "/schedulemessage/sent";
          String str4 = ApplicationSettings.getInstance().getContext().getCacheDir().getAbsolutePath();
          if (str2.contains(str3))
          {
            Uri localUri = Uri.parse(str2);
            Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg attachment file: " + localUri.getPath());
            File localFile2 = new File(localUri.getPath());
            localFile2.delete();
          }
          else if ((str2.contains(str4)) && (str2.contains("transcoded_video")))
          {
            Uri localUri = Uri.parse(str2);
            Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg attachment file: " + localUri.getPath());
            File localFile1 = new File(localUri.getPath());
            localFile1.delete();
          }
        }
        localCursor.close();
      }
    }
  }

  /**
   * Attachment files and rows are removed before the message row. After that row is gone, its _id
   * and attachment_count could no longer be looked up. Only the first matching message row is used
   * to find attachments.
   */
  private void deleteScheduleMessage(String paramString)
  {
    String[] arrayOfString = { "_id", "attachment_count" };
    String str1 = "scheduled_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(paramString));
    Cursor localCursor1 = SqliteWrapper.query(this.context, ScheduleMessage.CONTENT_URI, arrayOfString, str1, null, null);
    if (localCursor1 != null)
    {
      if (localCursor1.moveToNext())
      {
        long l = localCursor1.getLong(0);
        if (localCursor1.getInt(1) > 0)
        {
          deleteAttachmentFile(l);
          String str2 = "msg_id=" + l;
          SqliteWrapper.delete(this.context, Attachment.CONTENT_URI, str2, null);
        }
      }
      localCursor1.close();
    }
    SqliteWrapper.delete(this.context, ScheduleMessage.CONTENT_URI, str1, null);
    Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg!  Id= " + paramString);
  }

  private void fetchAttachmentsAndPersist(String paramString)
  {
    ScheduleMessage localScheduleMessage = getScheduleMessage(paramString);
    if (localScheduleMessage != null)
    {
      if (!checkIfMessageExist(localScheduleMessage))
        persistmessage(localScheduleMessage);
      else
        updateMsg(localScheduleMessage);
    }
  }

  /**
   * Builds HTTP Basic auth from "MDN:token". Flag 2 is Base64.NO_WRAP, which keeps the encoded
   * value free of line breaks that would split the header.
   */
  private JSONRestClient getRestClient(AppSettings paramAppSettings)
  {
    JSONRestClient localJSONRestClient = new JSONRestClient(paramAppSettings.getScheduledMessagingHost());
    String str0 = paramAppSettings.getMDN();
    String str2 = str0 + ":" + paramAppSettings.getDecryptedLoginToken();
    Log2.d(ScheduledMessagingManager.class, " Credentials : " + str0);
    byte[] arrayOfByte = Base64.encode(str2.getBytes(), 2);
    String str3 = new String(arrayOfByte);
    HashMap localHashMap = new HashMap();
    localHashMap.put("Authorization", "Basic " + str3);
    localJSONRestClient.setRequestHeaders(localHashMap);
    return localJSONRestClient;
  }

  /**
   * Does nothing unless the count is positive and a list exists. Sequences are numbered from 1 in
   * list order, and each attachment is tied to the message's current local id, so that id must be
   * set first.
   */
  private void insertAttachments(ScheduleMessage paramScheduleMessage)
  {
    if ((paramScheduleMessage.getAttachmentCount() <= 0) || (paramScheduleMessage.getAttachments() == null))
      return;
    int i = 1;
    Iterator localIterator = paramScheduleMessage.getAttachments().iterator();
    while (localIterator.hasNext())
    {
      Attachment localAttachment = (Attachment)localIterator.next();
      localAttachment.setMsgId(paramScheduleMessage.getId());
      localAttachment.setSequence(i);
      Uri localUri = Attachment.CONTENT_URI;
      ContentValues localContentValues = localAttachment.toContentValues();
      Uri localUri2 = SqliteWrapper.insert(this.context, localUri, localContentValues);
      Log2.d(ScheduledMessagingManager.class, "create() attachment = " + localUri2);
      ++i;
    }
  }

  /**
   * The local id is parsed from the insert URI before attachments are written, since they
   * reference it as msg_id.
   */
  private void persistmessage(ScheduleMessage paramScheduleMessage)
  {
    Uri localUri1 = SqliteWrapper.insert(this.context, ScheduleMessage.CONTENT_URI, paramScheduleMessage.toContentValues());
    Log2.d(ScheduledMessagingManager.class, "Added New message." + localUri1);
    paramScheduleMessage.setId(ContentUris.parseId(localUri1));
    if (paramScheduleMessage.isAttachment())
    {
      insertAttachments(paramScheduleMessage);
      return;
    }
  }

  private void populate(List<ScheduleMessage> paramList, JSONArray paramJSONArray)
    throws JSONException
  {
    int i = paramJSONArray.length();
    for (int j = 0; j < i; ++j)
    {
      JSONObject localJSONObject = paramJSONArray.getJSONObject(j);
      paramList.add(new ScheduleMessage(localJSONObject));
    }
  }

  /**
   * The int tags each item by the array it came from: 0 for added, 1 for updated, 2 for deleted,
   * as passed by getUpdatedMessages.
   */
  private void populate(List<ChangedItem> paramList, JSONArray paramJSONArray, int paramInt)
    throws JSONException
  {
    int i = paramJSONArray.length();
    for (int j = 0; j < i; ++j)
    {
      JSONObject localJSONObject = paramJSONArray.getJSONObject(j);
      String str1 = localJSONObject.getString("scheduleId");
      String str2 = localJSONObject.getString("convIdHash");
      paramList.add(new ChangedItem(str1, str2, paramInt));
    }
  }

  /**
   * Schedules the status broadcast with RTC (type 0) at the current time, so it fires at once.
   * Request code 0 and the same action mean a repeat call reuses the same PendingIntent.
   */
  private void showNotification()
  {
    AlarmManager localAlarmManager = (AlarmManager)this.context.getSystemService("alarm");
    Intent localIntent = new Intent("vzm.sync.STATUS");
    localIntent.putExtra("x-status", 8554);
    PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context, 0, localIntent, 0);
    long l = System.currentTimeMillis();
    localAlarmManager.set(0, l, localPendingIntent);
    Log2.d(ScheduledMessagingManager.class, "schedule the failed sched msg notification at :" + new Date(l));
  }

  /**
   * Matches by server scheduled_id. If no row matches, it falls back to an insert, so a server
   * update for an unknown message still ends up stored. On a match, all attachment rows for the
   * message id are replaced rather than merged.
   */
  private void updateMsg(ScheduleMessage paramScheduleMessage)
  {
    String str1 = "scheduled_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(paramScheduleMessage.getScheduledId()));
    Uri localUri = ScheduleMessage.CONTENT_URI;
    ContentValues localContentValues = paramScheduleMessage.toContentValues();
    int i = SqliteWrapper.update(this.context, localUri, localContentValues, str1, null);
    Log2.d(ScheduledMessagingManager.class, "updateMsg count =" + i);
    if (i == 0)
    {
      Log2.d(ScheduledMessagingManager.class, "Updated msg in server is not present in our DB!!, Persisted the msg");
      persistmessage(paramScheduleMessage);
      return;
    }
    Cursor localCursor = SqliteWrapper.query(this.context, localUri, new String[] { "_id" }, str1, null, null);
    if (localCursor != null)
    {
      if (localCursor.moveToNext())
        paramScheduleMessage.setId(localCursor.getLong(0));
      localCursor.close();
    }
    String str2 = "msg_id=" + paramScheduleMessage.getId();
    Uri localUri2 = Attachment.CONTENT_URI;
    SqliteWrapper.delete(this.context, localUri2, str2, null);
    insertAttachments(paramScheduleMessage);
  }

  public void addInProcessSchedMsgIds(long paramLong)
  {
    this.InProcessSchedMsgIds.add(Long.valueOf(paramLong));
  }

  @Override
  public int create(ScheduleMessage paramScheduleMessage)
  {
    return create(paramScheduleMessage, true);
  }

  /**
   * Posts the message to the add endpoint keyed by its client transaction id. When the flag is
   * true the body is streamed from a file built by the message; otherwise the JSON string is sent
   * directly. Either way any file made here is deleted in the finally block, so it never outlives
   * the call.
   */
  public int create(ScheduleMessage paramScheduleMessage, boolean paramBoolean)
  {
    long l = System.currentTimeMillis();
    File localFile = null;
    try
    {
      String str1 = URI_ADD + paramScheduleMessage.getClientTransactionId();
      RestResponse localRestResponse;
      if (paramBoolean)
      {
        localFile = paramScheduleMessage.toFile(this.context);
        localRestResponse = this.restClient.post(str1, localFile);
      }
      else
      {
        String str2 = paramScheduleMessage.toJsonString();
        File localFile1 = new File(this.context.getCacheDir() + "/" + SystemClock.uptimeMillis());
        localFile = localFile1;
        localFile1.createNewFile();
        OutputStream localOutputStream = new FileOutputStream(localFile1);
        localOutputStream.write(str2.getBytes());
        localOutputStream.flush();
        localOutputStream.close();
        localRestResponse = this.restClient.post(str1, str2);
      }
      if (localRestResponse.getCode() == 200)
      {
        JSONObject localJSONObject = localRestResponse.getJsonResponse();
        // A scheduleId in the reply is the only path that writes to the local DB. The server id is
        // stored and the local status cleared before the row is saved.
        if (localJSONObject.has(JSON_SCHEDULEID))
        {
          paramScheduleMessage.setScheduledId(localJSONObject.getString(JSON_SCHEDULEID));
          paramScheduleMessage.setScheduleStatus("");
          // A positive local id means the row already exists, so it is updated in place. Otherwise
          // a new row is inserted and its id is taken from the returned URI. Attachments are
          // inserted after this because they need that id as msg_id.
          if (paramScheduleMessage.getId() > 0L)
          {
            String str3 = "_id=" + paramScheduleMessage.getId();
            SqliteWrapper.update(this.context, ScheduleMessage.CONTENT_URI, paramScheduleMessage.toContentValues(), str3, null);
          }
          else
          {
            Uri localUri = SqliteWrapper.insert(this.context, ScheduleMessage.CONTENT_URI, paramScheduleMessage.toContentValues());
            paramScheduleMessage.setId(ContentUris.parseId(localUri));
            Log2.d(getClass(), "create() msg= " + localUri);
          }
          insertAttachments(paramScheduleMessage);
          return 9901;
        }
        // A 200 reply carrying "status" but no scheduleId gets a different code from a 200 reply
        // carrying neither.
        if (localJSONObject.has(JSON_STATUS))
          return 9902;
        return 9903;
      }
      // Any non-200 HTTP code is returned as is, so callers can get raw HTTP codes as well as the
      // 99xx codes.
      return localRestResponse.getCode();
    }
    catch (Exception localException)
    {
      Log2.error(getClass(), "create() failed", localException);
      return 9904;
    }
    finally
    {
      if ((localFile != null) && (localFile.exists()))
        localFile.delete();
      Log2.d(ScheduledMessagingManager.class, "create() took " + (System.currentTimeMillis() - l) + " ms.");
    }
  }

  /**
   * Deletes by local _id. The return value is the row count of the last delete only, not a sum.
   * For ids {"5","6"} where both exist, it returns 1.
   */
  public int deleteScheduleMessagesFromDB(String[] paramArrayOfString)
  {
    int i = paramArrayOfString.length;
    int j = 0;
    for (int k = 0; k < i; ++k)
    {
      String str1 = paramArrayOfString[k];
      String str2 = "_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(str1));
      Uri localUri = ScheduleMessage.CONTENT_URI;
      j = SqliteWrapper.delete(this.context, localUri, str2, null);
      Log2.d(ScheduledMessagingManager.class, "deleted the schedule msg from DB!  Id= " + str1);
    }
    return j;
  }

  /**
   * An empty or null list returns before any request is made. Local rows are deleted by _id only
   * when the server remove fully succeeded, so a partial failure leaves every local row in place.
   */
  public int deleteScheduledMessages(List<ScheduleMessage> paramList)
  {
    if ((paramList == null) || (paramList.isEmpty()))
      return 9908;
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      ScheduleMessage localScheduleMessage = (ScheduleMessage)localIterator.next();
      localArrayList1.add(localScheduleMessage.getScheduledId());
      String str = Long.toString(localScheduleMessage.getId());
      localArrayList2.add(str);
    }
    String[] arrayOfString1 = new String[localArrayList1.size()];
    String[] arrayOfString2 = (String[])localArrayList1.toArray(arrayOfString1);
    int i = remove(arrayOfString2);
    if (9901 != i)
      return i;
    String[] arrayOfString3 = new String[localArrayList2.size()];
    String[] arrayOfString4 = (String[])localArrayList2.toArray(arrayOfString3);
    deleteScheduleMessagesFromDB(arrayOfString4);
    return 9901;
  }

  /**
   * Counts rows that are FAILED, that are PROCESSING, or whose datetime, in epoch milliseconds, is
   * still in the future.
   */
  public int getAllScheduledMsgCount(Context paramContext)
  {
    long l = System.currentTimeMillis();
    String str1 = "OR datetime>" + l;
    Uri localUri = ScheduleMessage.CONTENT_URI;
    return SqliteWrapper.getCount(paramContext, localUri, "status= 'FAILED' OR status= 'PROCESSING' " + str1, null, null);
  }

  /**
   * The recipient is matched as a substring with LIKE and escaped, so quotes in it cannot end the
   * literal. The row must match the recipient and also be future, FAILED or PROCESSING.
   */
  public int getRecipientScheduledMsgCount(Context paramContext, String paramString)
  {
    long l = System.currentTimeMillis();
    String str0 = "(recipients LIKE " + DatabaseUtils.sqlEscapeString("%" + paramString + "%") + ") ";
    String str1 = "AND ((datetime>" + l + ")";
    Uri localUri = ScheduleMessage.CONTENT_URI;
    return SqliteWrapper.getCount(paramContext, localUri, str0 + str1 + "OR (status= 'FAILED')OR (status= 'PROCESSING'))", null, null);
  }

  @Override
  public ScheduleMessage getScheduleMessage(String paramString)
  {
    Log2.d(ScheduledMessagingManager.class, "getScheduleMessage() scheduleMsgId=" + paramString);
    try
    {
      String str2 = "/as/schedule/v1/get/" + paramString;
      RestResponse localRestResponse = this.restClient.get(str2);
      if (localRestResponse.getCode() == 200)
      {
        JSONObject localJSONObject = localRestResponse.getJsonResponse();
        if (localJSONObject.has("status"))
        {
          String str3 = localJSONObject.getString("status");
          if ("success".equalsIgnoreCase(str3))
            return ScheduleMessage.createFromJson(localJSONObject.getJSONObject("value"));
          if ("fail".equalsIgnoreCase(str3))
          {
            String str4 = localJSONObject.getString("statusInfo");
            Log2.error(getClass(), "getScheduleMessage failed! Status: " + str3 + "Status Info: " + str4);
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

  @Override
  public List<ScheduleMessage> getScheduleMessages(String paramString)
  {
    Log2.d(getClass(), "getScheduleMessages() convIdHash=" + paramString);
    try
    {
      // A null convIdHash is sent as the literal path segment "null".
      String str1 = paramString;
      if (paramString == null)
      {
        str1 = "null";
        paramString = str1;
      }
      String str2 = "/as/schedule/v1/list/" + str1;
      RestResponse localRestResponse = this.restClient.get(str2);
      JSONObject localJSONObject1 = localRestResponse.getJsonResponse();
      // A reply that has a status other than success returns null, and so does a reply with no
      // status at all. An empty value array gives an empty list, not null.
      if (localJSONObject1.has("status"))
      {
        String str3 = localJSONObject1.getString("status");
        if ("success".equalsIgnoreCase(str3))
        {
          JSONArray localJSONArray = localJSONObject1.getJSONArray("value");
          ArrayList localArrayList = new ArrayList();
          for (int i = 0; i < localJSONArray.length(); ++i)
          {
            JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
            ScheduleMessage localScheduleMessage = new ScheduleMessage(localJSONObject2);
            localArrayList.add(localScheduleMessage);
          }
          return localArrayList;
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

  @Override
  public List<ChangedItem> getUpdatedMessages(String paramString)
  {
    try
    {
      AppSettings localAppSettings = this.settings;
      long l = localAppSettings.getLongSetting("vma.sm.syncanchor");
      String str1 = "/as/schedule/v1/updated" + l;
      String str2 = str1;
      RestResponse localRestResponse = this.restClient.get(str2);
      JSONObject localJSONObject = localRestResponse.getJsonResponse();
      if (localJSONObject.has("status"))
      {
        String str3 = localJSONObject.getString("status");
        if ("success".equalsIgnoreCase(str3))
        {
          // Items are collected in a fixed order, added then updated then deleted, whatever their
          // order in the reply.
          ArrayList<ChangedItem> localArrayList = new ArrayList<>();
          if (localJSONObject.has("added"))
          {
            JSONArray localJSONArray3 = localJSONObject.getJSONArray("added");
            int i = 0;
            populate(localArrayList, localJSONArray3, i);
          }
          if (localJSONObject.has("updated"))
          {
            JSONArray localJSONArray2 = localJSONObject.getJSONArray("updated");
            int j = 1;
            populate(localArrayList, localJSONArray2, j);
          }
          if (localJSONObject.has("deleted"))
          {
            JSONArray localJSONArray1 = localJSONObject.getJSONArray("deleted");
            int k = 2;
            populate(localArrayList, localJSONArray1, k);
          }
          return localArrayList;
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

  public boolean isScheduleMsgInProgress(Long paramLong)
  {
    return this.InProcessSchedMsgIds.contains(paramLong);
  }

  /**
   * Only 200 means true. A 204, any other code, or a network error all mean false, so callers
   * cannot tell "no changes" apart from a failure.
   */
  @Override
  public boolean isUpdatedOnServer()
  {
    Log2.d(ScheduledMessagingManager.class, "isUpdatedOnServer() ");
    AppSettings localAppSettings = this.settings;
    long l = localAppSettings.getLongSetting("vma.sm.syncanchor", 0L);
    try
    {
      String str2 = "/as/schedule/v1/is_updated//" + l;
      RestResponse localRestResponse = this.restClient.get(str2);
      if (localRestResponse.getCode() == 200)
      {
        Log2.d(getClass(), "isUpdatedOnServer() RESPONSE 200 ");
        return true;
      }
      if (localRestResponse.getCode() == 204)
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

  /**
   * True only when at least one PROCESSING row is still scheduled for a future time.
   */
  public boolean isVideoScheduleInProgress(Context paramContext)
  {
    long l = System.currentTimeMillis();
    String str1 = "AND datetime>" + l;
    Uri localUri = ScheduleMessage.CONTENT_URI;
    return SqliteWrapper.getCount(paramContext, localUri, "status= 'PROCESSING' " + str1, null, null) > 0;
  }

  @Override
  public int remove(String paramString)
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = paramString;
    return remove(arrayOfString);
  }

  @Override
  public int remove(String[] paramArrayOfString)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject();
      JSONArray localJSONArray1 = new JSONArray();
      int i = paramArrayOfString.length;
      for (int j = 0; j < i; ++j)
      {
        String str2 = paramArrayOfString[j];
        localJSONArray1.put(str2);
      }
      localJSONObject.put("scheduleIds", localJSONArray1);
      JSONRestClient localJSONRestClient = this.restClient;
      String str1 = "/as/schedule/v1/remove/";
      String str3 = str1;
      String str4 = localJSONObject.toString();
      RestResponse localRestResponse = localJSONRestClient.post(str3, str4);
      JSONObject localJSONObject2 = localRestResponse.getJsonResponse();
      int k = 9903;
      // A missing JSON body, or a body with neither success/error nor status, gives one code. A
      // body with only "status" gives another.
      if (localJSONObject2 == null)
        return k;
      k = 9902;
      if ((!localJSONObject2.has("success")) && (!localJSONObject2.has("error")))
      {
        if (!localJSONObject2.has("status"))
          return 9903;
        return 9902;
      }
      JSONArray localJSONArray2 = localJSONObject2.optJSONArray("success");
      if (localJSONArray2 != null)
      {
        for (int l = 0; l < localJSONArray2.length(); ++l)
        {
          String str5 = localJSONArray2.getString(l);
          deleteScheduleMessage(str5);
        }
      }
      JSONArray localJSONArray3 = localJSONObject2.optJSONArray("error");
      // Full success requires "error" to be absent or empty. If any id failed, the code differs,
      // although the ids that did succeed have already been deleted locally.
      if ((localJSONArray3 == null) || (localJSONArray3.length() == 0))
      {
        k = 9901;
        return k;
      }
      return 9905;
    }
    catch (Exception localException)
    {
      Log2.error(ScheduledMessagingManager.class, "remove() failed", localException);
      return 9904;
    }
  }

  public void removeInProcessSchedMsgIds(long paramLong)
  {
    this.InProcessSchedMsgIds.remove(Long.valueOf(paramLong));
  }

  @Override
  public int sync()
  {
    try
    {
      Log2.d(getClass(), "Sync() ");
      long l1 = this.settings.getLongSetting(SYNC_ANCHOR, 1L);
      // Builds a fresh client, so credentials are read again from settings for this run.
      JSONRestClient localJSONRestClient = getRestClient(this.settings);
      long l2;
      do
      {
        RestResponse localRestResponse = localJSONRestClient.get(URI_SYNC + l1 + "/" + DEFAULT_LIMIT);
        if (localRestResponse.getCode() != 200)
        {
          // A 204 on any page ends the sync early. Pages already processed stay applied, and the
          // anchor they advanced stays saved.
          if (localRestResponse.getCode() == 204)
          {
            Log2.d(getClass(), "Sync2 No changes found.");
            return 9904;
          }
          // A 401 is mapped to its own code. Every other non-200 status shares a single code.
          return localRestResponse.getCode() == 401 ? 9906 : 9902;
        }
        JSONObject localJSONObject1 = localRestResponse.getJsonResponse();
        long l3 = localJSONObject1.getLong(JSON_SYNC_ANCHOR);
        l2 = localJSONObject1.getInt(JSON_PENDING);
        if (localJSONObject1.has(JSON_ADDED))
        {
          JSONArray localJSONArray1 = localJSONObject1.getJSONArray(JSON_ADDED);
          int i = localJSONArray1.length();
          for (int j = 0; j < i; ++j)
          {
            JSONObject localJSONObject2 = localJSONArray1.getJSONObject(j);
            ScheduleMessage localScheduleMessage1 = new ScheduleMessage(localJSONObject2);
            // Added items already present locally, matched by scheduled_id, are skipped entirely.
            // Items with attachments are fetched again one by one through get, because the sync
            // payload alone is not what gets persisted for them.
            if (!checkIfMessageExist(localScheduleMessage1))
            {
              if (localScheduleMessage1.isAttachment())
                fetchAttachmentsAndPersist(localScheduleMessage1.getScheduledId());
              else if (!checkIfMessageExist(localScheduleMessage1))
                persistmessage(localScheduleMessage1);
              else
                updateMsg(localScheduleMessage1);
            }
          }
        }
        if (localJSONObject1.has(JSON_UPDATED))
        {
          JSONArray localJSONArray2 = localJSONObject1.getJSONArray(JSON_UPDATED);
          int k = localJSONArray2.length();
          boolean bool = false;
          for (int m = 0; m < k; ++m)
          {
            JSONObject localJSONObject3 = localJSONArray2.getJSONObject(m);
            ScheduleMessage localScheduleMessage2 = new ScheduleMessage(localJSONObject3);
            // Updated items with attachments are fetched in full through get. The others are
            // written straight from the sync payload, and updateMsg inserts them if no local row
            // matches.
            if (localScheduleMessage2.isAttachment())
              fetchAttachmentsAndPersist(localScheduleMessage2.getScheduledId());
            else
              updateMsg(localScheduleMessage2);
            if ((localScheduleMessage2.getJsonStatus() != null) && (localScheduleMessage2.getJsonStatus().contains("error")))
              bool = true;
          }
          // notify the user once if any updated message came back with an error status
          if (bool)
            showNotification();
        }
        if (localJSONObject1.has(JSON_DELETED))
        {
          JSONArray localJSONArray3 = localJSONObject1.getJSONArray(JSON_DELETED);
          int n = localJSONArray3.length();
          for (int i1 = 0; i1 < n; ++i1)
          {
            JSONObject localJSONObject4 = localJSONArray3.getJSONObject(i1);
            // Deleted entries without a scheduleId are logged and skipped, so one bad item does
            // not stop the page.
            if (localJSONObject4.has(JSON_SCHEDULEID))
              deleteScheduleMessage(localJSONObject4.getString(JSON_SCHEDULEID));
            else
              Log2.d(getClass(), "sync() JSON response for  deleted[] has an invalid item: ", localJSONObject4.toString());
          }
        }
        // The anchor only moves forward and is saved after each page. If a later page fails, the
        // next sync resumes from the last page that completed instead of restarting at 1.
        if (l1 < l3)
        {
          this.settings.put(SYNC_ANCHOR, l3);
          l1 = l3;
        }
      }
      while (l2 != 0L);
      Log2.d(getClass(), "Sync Processed all the items.");
      return 9901;
    }
    catch (Exception localException)
    {
      // Any exception during sync is logged and ends the run. Pages already applied and their
      // saved anchor are kept.
      Log2.d(ScheduledMessagingManager.class, "sync() error=" + localException);
      localException.printStackTrace();
      return 9901;
    }
  }

  @Override
  public int update(ScheduleMessage paramScheduleMessage)
  {
    return update(paramScheduleMessage, true);
  }

  /**
   * When the flag is true, the body comes from the message's update file. When it is false, the
   * update JSON string is posted. The scratch file in cacheDir is deleted in finally either way.
   */
  public int update(ScheduleMessage paramScheduleMessage, boolean paramBoolean)
  {
    Log2.d(ScheduledMessagingManager.class, "update() msg= " + paramScheduleMessage);
    File localFile = null;
    try
    {
      String str1 = URI_UPDATE + paramScheduleMessage.getScheduledId();
      RestResponse localRestResponse;
      if (!paramBoolean)
      {
        String str2 = paramScheduleMessage.toUpdateJsonString();
        File localFile2 = new File(this.context.getCacheDir() + "/" + SystemClock.uptimeMillis());
        localFile = localFile2;
        localFile2.createNewFile();
        OutputStream localOutputStream = new FileOutputStream(localFile2);
        localOutputStream.write(str2.getBytes());
        localOutputStream.flush();
        localOutputStream.close();
        localRestResponse = this.restClient.post(str1, str2);
      }
      else
      {
        localFile = paramScheduleMessage.toJsonFileUpdate(this.context);
        localRestResponse = this.restClient.post(str1, localFile);
      }
      if (localRestResponse.getCode() == 200)
      {
        JSONObject localJSONObject = localRestResponse.getJsonResponse();
        if (localJSONObject == null)
          return 9903;
        // On success the local row is rewritten by _id. Attachment files for removed server ids
        // are deleted, then all attachment rows are replaced from the message's current list.
        if (localJSONObject.has(JSON_SCHEDULEID))
        {
          localJSONObject.getString(JSON_SCHEDULEID);
          paramScheduleMessage.setScheduleStatus("");
          String str3 = "_id=" + paramScheduleMessage.getId();
          SqliteWrapper.update(this.context, ScheduleMessage.CONTENT_URI, paramScheduleMessage.toContentValues(), str3, null);
          if ((paramScheduleMessage.getDelAttachmentIds() != null) && (paramScheduleMessage.getDelAttachmentIds().size() > 0))
            deleteAttachmentFilebyServerId((ArrayList)paramScheduleMessage.getDelAttachmentIds());
          String str4 = "msg_id=" + paramScheduleMessage.getId();
          SqliteWrapper.delete(this.context, Attachment.CONTENT_URI, str4, null);
          insertAttachments(paramScheduleMessage);
          return 9901;
        }
        if (localJSONObject.has(JSON_STATUS))
        {
          localJSONObject.has(JSON_STATUS_INFO);
          return 9902;
        }
        return 9903;
      }
      if (localRestResponse.getCode() == 200)
        return 9909;
      // A 401 has its own code, and a 500 shares the code used for a bad body. Any other status,
      // or an exception, returns the generic failure code.
      if (localRestResponse.getCode() == 401)
        return 9906;
      int i = localRestResponse.getCode();
      if (i == 500)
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
      if ((localFile != null) && (localFile.exists()))
        localFile.delete();
    }
  }

  /**
   * Writes all fields of the message, not only its status, to the row with its local _id.
   */
  public void updateScheduleMsgStatus(Context paramContext, ScheduleMessage paramScheduleMessage)
  {
    String str = "_id=" + paramScheduleMessage.getId();
    Uri localUri = ScheduleMessage.CONTENT_URI;
    ContentValues localContentValues = paramScheduleMessage.toContentValues();
    SqliteWrapper.update(paramContext, localUri, localContentValues, str, null);
  }
}
