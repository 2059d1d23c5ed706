/*
 * Holds one scheduled message and converts it between three forms: rows of the schedule_message
 * SQLite table, JSON objects received from elsewhere, and JSON payloads written either as strings
 * or as files in the external cache directory. Outgoing JSON comes in a create shape (recipient,
 * sendTime or sendNow, message, attachments) and an update shape whose keys carry an "update"
 * prefix plus attachment add/delete instructions. The conversation hash is a SHA-1 hex digest of
 * the sorted, concatenated recipients. updateAttachments diffs a new attachment list against the
 * current one and records the removed server ids, which toUpdateJsonString then emits, so the diff
 * must run before the update payload is built. The nested VideoTrimInfo round-trips a file name,
 * start and end time and content type through JSON.
 */
package com.pelvatix.bvolte.vzmsgs.schedulemessage;

import app.platform.common.util.logging.Log2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.util.JsonWriter;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BaseColumns brings in the _ID constant that DEFAULT_PROJECTION, fromCursor and the
 * table's '_id' column share; serialVersionUID is pinned at 1 so the serialized form stays
 * readable while the fields stay compatible.
 */
public class ScheduleMessage implements BaseColumns, Serializable {

    public static final String                    SEARCH                       = "search";

    public static final Uri                       CONTENT_URI                 = Uri.parse("content://bvolte.v4b.vma/schedule_message");

    /**
     * SEARCH_URI is CONTENT_URI with the "search" path segment appended, so both share the same
     * authority and table path.
     */
    public static final Uri                       SEARCH_URI                  = Uri.parse("content://bvolte.v4b.vma/schedule_message/" + SEARCH);

    /**
     * These column names are repeated as quoted literals inside getCreateSQL, so renaming a
     * constant without editing that SQL string leaves the projection, cursor reads and
     * ContentValues pointing at columns that do not exist.
     */
    public static final String                    _ATTACHMENT                 = "attachment";
    public static final String                    _DATETIME                   = "datetime";
    public static final String                    _CONVIDHASH                 = "conv_id_hash";
    public static final String                    _EXTRA_INFO                 = "extra_info";

    public static final String                    _TABLE_NAME                 = "schedule_message";

    public static final String                    _RECIPIENTS                 = "recipients";
    public static final String                    _SUBJECT                    = "subject";
    public static final String                    _MESSAGE                    = "message";

    public static final String                    _MSG_TYPE                   = "msgtype";
    public static final String                    _SCHEDULEDID                = "scheduled_id";
    public static final String                    _THREAD_ID                  = "thread_id";
    public static final String                    _ATTACHMENT_COUNT           = "attachment_count";
    public static final String                    _SEND_NOW                   = "send_now";
    public static final String                    _SCHEDULE_STATUS            = "status";
    public static final String                    _GROUP_MESSAGE              = "groupMessage";

    // index in Schedule messages database
    public static final String                    _SEARCH_SUBJECT_INDEX       = "subject_index";
    /**
     * Each of these three names is used by exactly one getCreateSQLCreat*Index method, one index
     * per searchable text column.
     */
    public static final String                    _SEARCH_MESSAGE_INDEX       = "message_index";
    public static final String                    _SEARCH_RECIPIENTS_INDEX    = "recipients_index";

    /**
     * Identity map from each column name to itself; the static block below fills it with all 15
     * columns that getCreateSQL creates, so a query using it returns every column that fromCursor
     * reads.
     */
    public static final HashMap<String, String>   DEFAULT_PROJECTION          = new HashMap<String, String>();
    /**
     * The three text columns listed here are the same three that get an ascending index from the
     * getCreateSQLCreat*Index methods.
     */
    public static final String[]                  SEARCH_PROJECTION           = new String[] { _RECIPIENTS, _SUBJECT, _MESSAGE };

    /**
     * Recipients are stored in one text column joined by this delimiter, e.g. ["111","222"]
     * becomes "111;222", and fromCursor splits on it again; a recipient containing ";" would
     * therefore come back as two entries.
     */
    public static final String                    RECIPIENT_DELIMETER         = ";";

    /**
     * Candidate values for the status column; this class stores whatever string setScheduleStatus
     * receives and never checks it against these four.
     */
    public static final String                    PROCESSING                  = "PROCESSING";
    public static final String                    FINISHED                    = "FINISHED";
    public static final String                    FAILED                      = "FAILED";
    public static final String                    CANCELLED                   = "CANCELLED";

    private static final long                     serialVersionUID            = 1L;

    // Json
    private static final String                   JSON_SCHEDULE_ID            = "scheduleId";
    /**
     * Keys of the create-shape JSON read by fromJson/createFromJson and written by toFile and
     * toJsonString; datetime travels as "sendTime".
     */
    private static final String                   JSON_DATETIME               = "sendTime";
    private static final String                   JSON_SEND_NOW               = "sendNow";
    private static final String                   JSON_CONV_ID_HASH           = "convIdHash";

    private static final String                   JSON_RECIPIENTS             = "recipient";
    private static final String                   JSON_SUBJECT                = "subject";
    private static final String                   JSON_MESSAGE                = "message";
    private static final String                   JSON_ATTACHMENTS            = "attachments";
    private static final String                   JSON_ATTACHMENT             = "attachment";

    private static final String                   JSON_STATUS                 = "status";

    private static final String                   JSON_RECIPIENT              = "recipient";

    /**
     * Keys of the update-shape JSON written by toJsonFileUpdate and toUpdateJsonString; none of
     * them is read back by this class.
     */
    private static final String                   JSON_UPDATE_RECIPIENT       = "updateRecipient";
    private static final String                   JSON_UPDATE_CONV_ID_HASH    = "updateConvIdHash";
    private static final String                   JSON_UPDATE_TIME            = "updateSendTime";
    private static final String                   JSON_UPDATE_MESSAGE         = "updateMessage";
    private static final String                   JSON_UPDATE_SUBJECT         = "updateSubject";
    private static final String                   JSON_UPDATE_STATUS          = "updateStatus";
    private static final String                   JSON_UPDATE_SEND_NOW        = "updateSendNow";
    private static final String                   JSON_ID                     = "id";
    private static final String                   JSON_DEL_ATTACHMENTS        = "delAttachments";
    private static final String                   JSON_ADD_ATTACHMENTS        = "addAttachments";
    private static final String                   JSON_DEL_ATTACHMENT_IDS     = "delAttachmentIds";

    private static final String                   JSON_GROUP_MESSAGE          = "groupMessage";
    private static final String                   JSON_UPDATE_GROUP_MESSAGE   = "updateGroupMessage";

    static {
        // Runs once when the class is loaded, so the shared map is complete before any instance or
        // query can use it.
        DEFAULT_PROJECTION.put(_ID, _ID);
        DEFAULT_PROJECTION.put(_RECIPIENTS, _RECIPIENTS);
        DEFAULT_PROJECTION.put(_SUBJECT, _SUBJECT);
        DEFAULT_PROJECTION.put(_MESSAGE, _MESSAGE);
        DEFAULT_PROJECTION.put(_DATETIME, _DATETIME);
        DEFAULT_PROJECTION.put(_MSG_TYPE, _MSG_TYPE);
        DEFAULT_PROJECTION.put(_CONVIDHASH, _CONVIDHASH);
        DEFAULT_PROJECTION.put(_SCHEDULEDID, _SCHEDULEDID);
        DEFAULT_PROJECTION.put(_THREAD_ID, _THREAD_ID);
        DEFAULT_PROJECTION.put(_ATTACHMENT_COUNT, _ATTACHMENT_COUNT);
        DEFAULT_PROJECTION.put(_ATTACHMENT, _ATTACHMENT);
        DEFAULT_PROJECTION.put(_SEND_NOW, _SEND_NOW);
        DEFAULT_PROJECTION.put(_SCHEDULE_STATUS, _SCHEDULE_STATUS);
        DEFAULT_PROJECTION.put(_GROUP_MESSAGE, _GROUP_MESSAGE);
        DEFAULT_PROJECTION.put(_EXTRA_INFO, _EXTRA_INFO);

    }

    /**
     * Row _id, only set from a cursor or setId; toContentValues leaves it out, so an insert lets
     * the AUTOINCREMENT column assign it.
     */
    private long                  id;

    private int                   threadId;

    /**
     * Filled by splitting the stored column, or from the JSON array under "recipients"
     * (createFromJson) or "recipient" (fromJson); stays null if the JSON lacks that key.
     */
    private List<String>          recipients;
    private String                subject;
    private String                message;

    /**
     * A value of zero or below is treated by the create-shape writers as "no time set", which
     * makes them emit sendNow instead of sendTime.
     */
    private long                  datetime;

    /**
     * Required in both JSON readers and NOT NULL in the table, so an instance without it cannot be
     * inserted.
     */
    private String                convIdHash;

    private int                   messageType;

    private String                scheduledId;

    private int                   attachmentCount;

    /**
     * The attachment flag, attachmentCount and attachments list are kept in step by setAttachments
     * and updateAttachments; the plain setters change each one alone.
     */
    private boolean               attachment;

    private boolean               sendNow;

    /**
     * Database status column; jsonStatus further down is a separate field filled from JSON and
     * written only into update payloads, and neither is ever copied into the other here.
     */
    private String                scheduleStatus;

    private boolean               groupMessage;

    private List<Attachment>      attachments;

    /**
     * Only stored and returned; no database or JSON method in this class reads it.
     */
    private long                  clientTransactionId;

    // json property
    private String                jsonStatus;

    /**
     * Set true only when updateAttachments receives an empty or null list; nothing here resets it
     * to false, so it persists into every later toUpdateJsonString call.
     */
    private boolean               delAttachments;

    /**
     * Rebuilt as a fresh list on each diff pass of updateAttachments, holding server ids of
     * attachments dropped in that pass only.
     */
    private List<String>          delAttachmentIds;

    /**
     * Persisted only through the database row; no JSON reader or writer touches it.
     */
    private String                extraInfo;

    public ScheduleMessage() {
        super();
    }

    /**
     * The cursor must already be positioned on a row; a null or closed cursor leaves every field
     * at its default.
     */
    public ScheduleMessage(Cursor cursor) {
        super();
        fromCursor(cursor);
    }

    /**
     * Throws JSONException when scheduleId or convIdHash is missing, or when neither sendTime nor
     * createTime is present.
     */
    public ScheduleMessage(JSONObject jObjMessage) throws JSONException {
        super();
        fromJson(jObjMessage);

    }

    /**
     * Differs from the JSON constructor: the time is optional and left at 0 when absent,
     * recipients come from the "recipients" key, and sendNow and the attachment boolean are never
     * read.
     */
    public static ScheduleMessage createFromJson(JSONObject json) throws JSONException {
        ScheduleMessage msg = new ScheduleMessage();
        // getString throws when the key is absent, so scheduleId and convIdHash are mandatory here
        // while every other field is optional.
        msg.scheduledId = json.getString(JSON_SCHEDULE_ID);

        if (json.has(JSON_DATETIME))
            msg.datetime = json.getLong(JSON_DATETIME);

        msg.convIdHash = json.getString(JSON_CONV_ID_HASH);

        if (json.has(JSON_SUBJECT)) {
            msg.subject = json.getString(JSON_SUBJECT);
        }

        if (json.has(JSON_STATUS)) {
            msg.jsonStatus = json.getString(JSON_STATUS);
        }

        if (json.has(JSON_MESSAGE)) {
            msg.message = json.getString(JSON_MESSAGE);
        }

        if (json.has(JSON_GROUP_MESSAGE)) {
            msg.groupMessage = json.getBoolean(JSON_GROUP_MESSAGE);
        }

        if (json.has(_RECIPIENTS)) {
            JSONArray jsonArray = json.getJSONArray(_RECIPIENTS);
            int length = jsonArray.length();

            msg.recipients = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                msg.recipients.add(jsonArray.getString(i));
            }
        }

        if (json.has(JSON_ATTACHMENTS)) {
            JSONArray jsonArray = json.getJSONArray(JSON_ATTACHMENTS);
            // attachmentCount takes the array length before parsing, and entries whose Attachment
            // constructor throws are logged and skipped, so the count can exceed the size of the
            // list.
            if ((jsonArray != null) && (jsonArray.length() > 0)) {
                msg.attachments = new ArrayList<Attachment>();
                msg.attachment = true;
                msg.attachmentCount = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObjAttachment = jsonArray.getJSONObject(i);
                    try {
                        Attachment attachment = new Attachment(jObjAttachment);
                        msg.attachments.add(attachment);
                    }
                    catch (Exception e) {
                        Log2.d(ScheduleMessage.class.getSimpleName(), "fromJson error = " + e);
                    }

                }
            }
        }

        return msg;
    }

    private void fromCursor(Cursor cursor) {
        // Guards against a null or closed cursor; an open cursor that is not on a row is not
        // detected here.
        if (!((null == cursor) || (cursor.isClosed()))) {
            // getColumnIndex returns -1 for a column missing from the projection, so the cursor
            // must carry every column read below, as DEFAULT_PROJECTION provides; thread_id and
            // msgtype are not read, leaving threadId and messageType at 0.
            id = cursor.getLong(cursor.getColumnIndex(_ID));
            scheduledId = cursor.getString(cursor.getColumnIndex(_SCHEDULEDID));
            convIdHash = cursor.getString(cursor.getColumnIndex(_CONVIDHASH));
            datetime = cursor.getLong(cursor.getColumnIndex(_DATETIME));
            String tmpRecipients = cursor.getString(cursor.getColumnIndex(_RECIPIENTS));
            // String.split drops trailing empty pieces, so "111;222;" gives ["111","222"], while
            // an empty column value gives a one-element list holding "".
            String recipientsString[] = tmpRecipients.split(ScheduleMessage.RECIPIENT_DELIMETER);
            int length = recipientsString.length;
            recipients = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                recipients.add(recipientsString[i]);
            }

            message = cursor.getString(cursor.getColumnIndex(_MESSAGE));
            subject = cursor.getString(cursor.getColumnIndex(_SUBJECT));
            // The boolean columns are compared with 1, so any stored value other than 1, including
            // NULL read as 0, becomes false.
            attachment = cursor.getInt(cursor.getColumnIndex(_ATTACHMENT)) == 1;
            attachmentCount = cursor.getInt(cursor.getColumnIndex(_ATTACHMENT_COUNT));
            sendNow = cursor.getInt(cursor.getColumnIndex(_SEND_NOW)) == 1;
            scheduleStatus = cursor.getString(cursor.getColumnIndex(_SCHEDULE_STATUS));
            groupMessage = cursor.getInt(cursor.getColumnIndex(_GROUP_MESSAGE)) == 1;
            extraInfo = cursor.getString(cursor.getColumnIndex(_EXTRA_INFO));
        }
    }

    /**
     * Produces the same hash for the same set of recipients in any order; a null list leaves
     * convIdHash untouched.
     */
    public void buildConversationIdHash(ArrayList<String> normalizedRecipients) {
        if (normalizedRecipients != null) {
            // Sorts the caller's list in place, so the caller sees its list reordered after this
            // call.
            Collections.sort(normalizedRecipients);
            String src = "";
            for (String recipient : normalizedRecipients) {
                // Recipients are concatenated with no separator, e.g. ["222","111"] sorts to
                // "111222"; different lists that concatenate to the same text therefore get the
                // same hash.
                src += recipient;
            }

            try {
                this.convIdHash = makeSHA1Hash(src);
                Log2.d(getClass(), " Conversation hash = " + getConvIdHash() + ", source=" + src);
            }
            catch (NoSuchAlgorithmException e) {
                Log2.warn(e);
            }
        }
    }

    private void fromJson(JSONObject json) throws JSONException {

        scheduledId = json.getString(JSON_SCHEDULE_ID);
        convIdHash = json.getString(JSON_CONV_ID_HASH);
        // Falls back to the "createTime" key when "sendTime" is absent; if both are missing
        // getLong throws and construction fails.
        datetime = json.getLong(!json.has(JSON_DATETIME) ? "createTime" : JSON_DATETIME);

        if (json.has(JSON_RECIPIENT)) {
            JSONArray jsonArray = json.getJSONArray(JSON_RECIPIENT);
            int length = jsonArray.length();

            recipients = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                recipients.add(jsonArray.getString(i));
            }
        }

        if (json.has(JSON_MESSAGE))
            message = json.getString(JSON_MESSAGE);

        if (json.has(JSON_SUBJECT)) {
            subject = json.getString(JSON_SUBJECT);
        }
        // The attachment boolean read here is overwritten with true below whenever a non-empty
        // attachments array is present, so the array wins over the flag.
        if (json.has(JSON_ATTACHMENT)) {
            this.attachment = json.getBoolean(JSON_ATTACHMENT);
        }

        if (json.has(JSON_ATTACHMENTS)) {
            JSONArray jsonArray = json.getJSONArray(JSON_ATTACHMENTS);
            if ((jsonArray != null) && (jsonArray.length() > 0)) {
                this.attachments = new ArrayList<Attachment>();
                this.attachment = true;
                // As in createFromJson, the count comes from the raw array length, so attachments
                // that fail to parse still count.
                attachmentCount = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObjAttachment = jsonArray.getJSONObject(i);
                    try {
                        Attachment attachment = new Attachment(jObjAttachment);
                        this.attachments.add(attachment);
                    }
                    catch (Exception e) {
                        Log2.d(ScheduleMessage.class, "fromJson error = " + e);
                    }

                }
            }
        }

        // Left false when the key is absent.
        if (json.has(JSON_SEND_NOW)) {
            sendNow = json.getBoolean(JSON_SEND_NOW);
        }

        if (json.has(JSON_STATUS)) {
            jsonStatus = json.getString(JSON_STATUS);
        }

        if (json.has(JSON_GROUP_MESSAGE))
            groupMessage = json.getBoolean(JSON_GROUP_MESSAGE);
    }

    public long getClientTransactionId() {
        return clientTransactionId;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getConvIdHash() {
        return convIdHash;
    }

    /**
     * Builds the DDL from fixed literals, so the result does not depend on instance state; the NOT
     * NULL columns (recipients, datetime, conv_id_hash) mean toContentValues must carry non-null
     * values for them, and scheduled_id UNIQUE rejects a second row with the same non-null
     * scheduled id while SQLite still allows several NULLs.
     */
    public String getCreateSQL() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE TABLE IF NOT EXISTS ").append(_TABLE_NAME).append(" ( ");
        buff.append("'_id'INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,");
        buff.append("'thread_id' INTEGER  DEFAULT 0,");
        buff.append("'recipients' VARCHAR NOT NULL,");
        buff.append("'datetime' INTEGER NOT NULL,");
        buff.append("'conv_id_hash' VARCHAR NOT NULL,");
        buff.append("'scheduled_id' VARCHAR UNIQUE,");
        buff.append("'subject' TEXT,");
        buff.append("'message' TEXT,");
        buff.append("'msgtype' INTEGER NOT NULL DEFAULT 0,");
        buff.append("'attachment_count' INTEGER NOT NULL DEFAULT 0,");
        buff.append("'attachment' INTEGER DEFAULT 0,");
        buff.append("'send_now' INTEGER DEFAULT 0,");
        buff.append("'status' TEXT,");
        buff.append("'groupMessage' INTEGER DEFAULT 0,");
        buff.append("'extra_info' VARCHAR ");
        buff.append(" )");

        Log2.d(AppDatabaseHelper.class, " Creating:" + buff.toString());

        return buff.toString();
    }

    /**
     * Builds an idempotent CREATE INDEX IF NOT EXISTS statement on one column in ascending order;
     * the two methods below follow the same pattern for recipients and subject.
     */
    public String getCreateSQLCreatMessageIndex() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE INDEX\tIF NOT EXISTS ").append("'").append(_SEARCH_MESSAGE_INDEX).append("'").append(" ");
        buff.append("ON ").append("'").append(_TABLE_NAME).append("'").append(" ");
        buff.append("( '").append(_MESSAGE).append("' ASC").append(")");
        Log2.d(AppDatabaseHelper.class, " Creating index " + _SEARCH_MESSAGE_INDEX + ": " + buff.toString());
        return buff.toString();
    }

    public String getCreateSQLCreatRecipientsIndex() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE INDEX\tIF NOT EXISTS ").append("'").append(_SEARCH_RECIPIENTS_INDEX).append("'").append(" ");
        buff.append("ON ").append("'").append(_TABLE_NAME).append("'").append(" ");
        buff.append("( '").append(_RECIPIENTS).append("' ASC").append(")");
        Log2.d(AppDatabaseHelper.class, " Creating index " + _SEARCH_RECIPIENTS_INDEX + ": " + buff.toString());
        return buff.toString();
    }

    public String getCreateSQLCreatSubjectIndex() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE INDEX\tIF NOT EXISTS ").append("'").append(_SEARCH_SUBJECT_INDEX).append("'").append(" ");
        buff.append("ON ").append("'").append(_TABLE_NAME).append("'").append(" ");
        buff.append("( '").append(_SUBJECT).append("' ASC").append(")");
        Log2.d(AppDatabaseHelper.class, " Creating index " + _SEARCH_SUBJECT_INDEX + ": " + buff.toString());
        return buff.toString();
    }

    public long getDatetime() {
        return datetime;
    }

    public List<String> getDelAttachmentIds() {
        return delAttachmentIds;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getId() {
        return id;
    }

    public String getJsonStatus() {
        return jsonStatus;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public String getScheduleStatus() {
        return scheduleStatus;
    }

    public String getScheduledId() {
        return scheduledId;
    }

    public String getSubject() {
        return subject;
    }

    public int getThreadId() {
        return threadId;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public boolean isGroupMessage() {
        return groupMessage;
    }

    public boolean isSendNow() {
        return sendNow;
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-1 and renders the digest
     * as hex; the same text hashed under a different default charset can give a different result.
     */
    public String makeSHA1Hash(String input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        md.update(input.getBytes());
        byte[] digest = md.digest();
        String hexStr = "";
        // A SHA-1 digest is 20 bytes, giving 40 characters: byte 0x0a becomes 10 + 256 = 266, i.e.
        // "10a", trimmed to "0a", while byte -1 masks to 255, giving 511, i.e. "1ff", trimmed to
        // "ff".
        for (int i = 0; i < digest.length; i++) {
            // two hex digits per byte, leading zero kept
            hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }
        Log2.d(ScheduleMessage.class, " Conversation hash = " + hexStr + ", source=" + input);
        // Integer.toString with radix 16 already yields lowercase digits, so toLowerCase leaves
        // the text as it is.
        return hexStr.toLowerCase();
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    /**
     * A null or empty list is ignored and leaves existing attachments untouched; otherwise the
     * list reference itself is stored, not a copy, and the count and flag are derived from it.
     */
    public void setAttachments(List<Attachment> mAttachments) {
        if ((mAttachments == null) || (mAttachments.size() <= 0)) {
            return;
        }

        this.attachments = mAttachments;
        attachmentCount = attachments.size();
        this.attachment = true;
        Log2.d(ScheduleMessage.class, "attachments size: " + attachments.size());

    }

    public void setClientTransactionId(long clientTransactionId) {
        this.clientTransactionId = clientTransactionId;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setGroupMessage(boolean groupMessage) {
        this.groupMessage = groupMessage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJsonStatus(String jsonStatus) {
        this.jsonStatus = jsonStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public void setScheduleStatus(String scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public void setScheduledId(String scheduledId) {
        this.scheduledId = scheduledId;
    }

    public void setSendNow(boolean sendNow) {
        this.sendNow = sendNow;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * Omits _id so the row can be used for insert or update alike; booleans are put as Boolean
     * values and read back by fromCursor as integers compared with 1.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(_THREAD_ID, threadId);
        // Joins the list with the delimiter, e.g. ["111","222"] becomes "111;222", the form
        // fromCursor splits again.
        values.put(_RECIPIENTS, TextUtils.join(ScheduleMessage.RECIPIENT_DELIMETER, recipients));
        values.put(_DATETIME, datetime);
        values.put(_CONVIDHASH, convIdHash);
        values.put(_SUBJECT, subject);
        values.put(_MESSAGE, message);
        values.put(_MSG_TYPE, messageType);
        values.put(_ATTACHMENT_COUNT, attachmentCount);
        values.put(_SCHEDULEDID, scheduledId);
        values.put(_ATTACHMENT, attachment);
        values.put(_SEND_NOW, sendNow);
        values.put(_SCHEDULE_STATUS, scheduleStatus);
        values.put(_GROUP_MESSAGE, groupMessage);
        values.put(_EXTRA_INFO, extraInfo);

        return values;
    }

    /**
     * Writes the create-shape JSON to a new file in the external cache directory named by the
     * current time in milliseconds; two calls in the same millisecond reuse the same name, since
     * createNewFile returns false for an existing file and the output stream then overwrites it.
     */
    public File toFile(Context ctx) throws IOException, JSONException {
        File file = new File(ctx.getExternalCacheDir() + "/" + System.currentTimeMillis());
        file.createNewFile();
        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file)));
        jsonWriter.setIndent("  ");
        jsonWriter.beginObject();

        jsonWriter.name(JSON_RECIPIENT);
        jsonWriter.beginArray();
        JSONObject json = new JSONObject();

        for (String recipio : recipients) {
            // Each recipient is normalized by ApplicationSettings.standardizePhoneNumber before
            // being written, so the file can differ from the stored recipient strings.
            String standardNumber = ApplicationSettings.standardizePhoneNumber(recipio);
            Log2.d(AppDatabaseHelper.class, " standardized MDN : " + standardNumber);
            jsonWriter.value(standardNumber);
        }
        jsonWriter.endArray();

        // With no positive datetime the message is written as send-now with the sendNow flag;
        // otherwise only sendTime is written and sendNow is left out.
        if (datetime <= 0) {
            json.put(JSON_SEND_NOW, sendNow);
            jsonWriter.name(JSON_SEND_NOW).value(sendNow);
        }
        else {
            jsonWriter.name(JSON_DATETIME).value(datetime);
        }

        jsonWriter.name(JSON_CONV_ID_HASH).value(convIdHash);

        // Empty or null message and subject are omitted entirely rather than written as empty
        // strings.
        if (!TextUtils.isEmpty(message)) {
            jsonWriter.name(JSON_MESSAGE).value(message);
        }
        if (!TextUtils.isEmpty(subject)) {
            jsonWriter.name(JSON_SUBJECT).value(subject);
        }

        // A non-null but empty attachment list still writes an empty "attachments" array; only
        // null omits the key.
        if (attachments != null) {
            jsonWriter.name(JSON_ATTACHMENTS);
            jsonWriter.beginArray();
            for (Attachment attachment : attachments) {
                attachment.toJSONWriter(jsonWriter, ctx);
            }
            jsonWriter.endArray();
        }

        jsonWriter.name(JSON_GROUP_MESSAGE).value(groupMessage);
        jsonWriter.endObject();
        // Closing the writer ends the output so the file is complete before it is returned.
        jsonWriter.close();
        return file;
    }

    /**
     * Writes the update-shape JSON to a file in the external cache directory, named like the
     * toFile output; it lists current attachments under addAttachments and never writes
     * delAttachmentIds.
     */
    public File toJsonFileUpdate(Context ctx) throws IOException {
        File file = new File(ctx.getExternalCacheDir() + "/" + System.currentTimeMillis());
        file.createNewFile();
        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file)));
        jsonWriter.setIndent("  ");
        jsonWriter.beginObject();

        // The recipient array is written only when there is at least one recipient, so an empty
        // list leaves recipients unchanged on the receiving side.
        if ((recipients != null) && (!recipients.isEmpty())) {
            jsonWriter.name(JSON_UPDATE_RECIPIENT);
            jsonWriter.beginArray();
            for (String recipio : recipients) {
                String standardNumber = ApplicationSettings.standardizePhoneNumber(recipio);
                Log2.d(AppDatabaseHelper.class, " standardized MDN : " + standardNumber);
                jsonWriter.value(standardNumber);
            }
            jsonWriter.endArray();
        }

        jsonWriter.name(JSON_UPDATE_CONV_ID_HASH).value(convIdHash);

        if (datetime <= 0) {
            jsonWriter.name(JSON_UPDATE_SEND_NOW).value(sendNow);
        }
        else {
            jsonWriter.name(JSON_UPDATE_TIME).value(datetime);
        }

        if (!TextUtils.isEmpty(message)) {
            jsonWriter.name(JSON_UPDATE_MESSAGE).value(message);
        }
        if (!TextUtils.isEmpty(subject)) {
            jsonWriter.name(JSON_UPDATE_SUBJECT).value(subject);
        }
        // Uses jsonStatus, not scheduleStatus, and skips it when empty.
        if (!TextUtils.isEmpty(jsonStatus)) {
            jsonWriter.name(JSON_UPDATE_STATUS).value(jsonStatus);
        }

        if ((attachments != null) && (attachments.size() > 0)) {
            jsonWriter.name(JSON_ADD_ATTACHMENTS);
            jsonWriter.beginArray();
            for (Attachment attachment : attachments) {
                attachment.toJSONWriter(jsonWriter, ctx);
            }
            jsonWriter.endArray();
        }

        // The file form always asks for existing attachments to be deleted, whatever the
        // delAttachments field holds, with the current list then sent as additions.
        jsonWriter.name(JSON_DEL_ATTACHMENTS).value(true);

        jsonWriter.name(JSON_UPDATE_GROUP_MESSAGE).value(groupMessage);

        jsonWriter.endObject();
        jsonWriter.close();
        return file;
    }

    /**
     * Same create shape as toFile, built in memory; attachments are serialized through
     * toJSONObject rather than the streaming writer.
     */
    public String toJsonString() throws IOException, JSONException {
        JSONObject json = new JSONObject();

        JSONArray recipientJSONArray = new JSONArray();
        for (String recipio : recipients) {
            String standardNumber = ApplicationSettings.standardizePhoneNumber(recipio);
            Log2.d(AppDatabaseHelper.class, " standardized MDN : " + standardNumber);
            recipientJSONArray.put(standardNumber);
        }

        json.put(JSON_RECIPIENT, recipientJSONArray);

        // datetime of 0 or below yields {"sendNow": ...}; any positive value yields {"sendTime":
        // ...} and sendNow is not sent.
        if (datetime <= 0) {
            json.put(JSON_SEND_NOW, sendNow);
        }
        else {
            json.put(JSON_DATETIME, datetime);
        }

        json.put(JSON_CONV_ID_HASH, convIdHash);

        if (!TextUtils.isEmpty(message))
            json.put(JSON_MESSAGE, message);
        if (!TextUtils.isEmpty(subject))
            json.put(JSON_SUBJECT, subject);

        // As in toFile, a non-null empty list produces an empty "attachments" array.
        if (attachments != null) {
            JSONArray attachmentsJO = new JSONArray();
            for (Attachment attachment : attachments) {
                attachmentsJO.put(attachment.toJSONObject());
            }
            json.put(JSON_ATTACHMENTS, attachmentsJO);
        }

        json.put(JSON_GROUP_MESSAGE, groupMessage);
        return json.toString();
    }

    /**
     * The "status" entry shows jsonStatus, so a status loaded from the database through
     * scheduleStatus does not appear here.
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(" id=" + id)
           .append(",threadId=" + threadId)
           .append(",scheduledId=" + scheduledId)
           .append(",convIdHash=" + convIdHash)
           .append(",datetime=" + datetime)
           .append(",recipients=" + recipients)
           .append(",messageType count=" + messageType)
           .append(",message=" + message)
           .append(",subject=" + subject)
           .append(",attachments count=" + (attachments != null ? attachments.size() : 0))
           .append(",attachment=" + attachment)
           .append(",sendNow=" + sendNow)
           .append(",status=" + jsonStatus)
           .append(",groupMessage=" + groupMessage);
            
            
        return str.toString();
    }

    /**
     * Builds the update payload in memory; unlike toJsonFileUpdate it sends delAttachmentIds and
     * the real delAttachments flag, so updateAttachments should run first for the attachment diff
     * to be included.
     */
    public String toUpdateJsonString() throws IOException, JSONException {
        JSONObject json = new JSONObject();
        JSONArray recipientJSONArray = new JSONArray();
        if ((recipients != null) && (!recipients.isEmpty())) {
            for (String recipio : recipients) {
                String standardNumber = ApplicationSettings.standardizePhoneNumber(recipio);
                Log2.d(AppDatabaseHelper.class, " standardized MDN : " + standardNumber);
                recipientJSONArray.put(standardNumber);
            }
            json.put(JSON_UPDATE_RECIPIENT, recipientJSONArray);
        }

        json.put(JSON_UPDATE_CONV_ID_HASH, convIdHash);
        // Only a negative datetime selects updateSendNow; zero or a positive value is sent as
        // updateSendTime.
        if (datetime < 0) {
            json.put(JSON_UPDATE_SEND_NOW, sendNow);
        }
        else {
            json.put(JSON_UPDATE_TIME, datetime);
        }

        // With org.json, put with a null value removes the key, so null message, subject or status
        // are absent from the output, while an empty string is sent as "".
        json.put(JSON_UPDATE_MESSAGE, message);
        json.put(JSON_UPDATE_SUBJECT, subject);
        json.put(JSON_UPDATE_STATUS, jsonStatus);

        if ((attachments != null) && (attachments.size() > 0)) {
            JSONArray attachmentArray = new JSONArray();
            for (Attachment attachment : attachments) {
                attachmentArray.put(attachment.toJSONObject());
            }
            json.put(JSON_ADD_ATTACHMENTS, attachmentArray);
        }

        if ((delAttachmentIds != null) && (delAttachmentIds.size() > 0)) {
            JSONArray delAttIdArray = new JSONArray();

            // Each server id is wrapped in its own object, e.g. ids ["a","b"] become
            // [{"id":"a"},{"id":"b"}].
            for (String id : delAttachmentIds) {
                JSONObject tempJsonObject = new JSONObject();
                tempJsonObject.put(JSON_ID, id);
                delAttIdArray.put(tempJsonObject);
            }

            json.put(JSON_DEL_ATTACHMENT_IDS, delAttIdArray);
        }

        // Carries the flag set by updateAttachments, true only after an empty or null list was
        // applied.
        json.put(JSON_DEL_ATTACHMENTS, delAttachments);

        json.put(JSON_UPDATE_GROUP_MESSAGE, groupMessage);

        return json.toString();
    }

    /**
     * Reconciles the current attachments with a new list in one of three ways: an empty or null
     * list clears everything and sets delAttachments, an empty current list adopts the new list
     * whole, and otherwise the two lists are diffed by id.
     */
    public void updateAttachments(List<Attachment> tmpAttachments) {
        if ((tmpAttachments == null) || (tmpAttachments.size() == 0)) {
            delAttachments = true;
            // The current list is cleared in place, which also empties any list that was handed in
            // earlier through setAttachments, since that list is held by reference.
            if (attachments != null)
                attachments.clear();
            attachmentCount = 0;
            attachment = false;
            return;
        }

        // setAttachments stores the given list itself, so later diffs modify the caller's list.
        if ((attachments == null) || (attachments.size() <= 0)) {
            setAttachments(tmpAttachments);
            return;
        }

        boolean isFound = false;
        List<Attachment> addTempList = new ArrayList<Attachment>();
        List<Attachment> delTempList = new ArrayList<Attachment>();

        if ((tmpAttachments != null) && (tmpAttachments.size() > 0)) {
            // Only attachments removed in this pass are recorded, because the list is recreated
            // here and ids from any earlier call are dropped.
            delAttachmentIds = new ArrayList<String>();
            // check to see if we need to delete old
            // attachments
            for (Attachment oldAtt : attachments) {
                isFound = false;
                for (Attachment newAtt : tmpAttachments) {
                    // Matches old and new entries by getId() compared with ==; an old attachment
                    // with no match is scheduled for deletion, e.g. old ids {1,2} and new ids
                    // {2,3} send the server id of 1 for deletion and add 3.
                    if (oldAtt.getId() == newAtt.getId()) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    // The deletion list holds server ids, not the local ids used for matching,
                    // because that is what toUpdateJsonString sends.
                    delAttachmentIds.add(oldAtt.getServerId());
                    delTempList.add(oldAtt);
                }
            }

            // check to see if we need to add new attachments
            for (Attachment newAtt : tmpAttachments) {
                isFound = false;
                for (Attachment oldAtt : attachments) {
                    if (oldAtt.getId() == newAtt.getId()) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    addTempList.add(newAtt);
                }
            }
        }
        else {
            delAttachments = true;
        }

        // Removals run before additions and both modify the current list in place, so the result
        // is the old order minus dropped entries, followed by new ones in their given order.
        if (delTempList.size() > 0)
            attachments.removeAll(delTempList);

        if (addTempList.size() > 0)
            attachments.addAll(addTempList);

        // The count and flag are recomputed from the final list so the three attachment fields
        // stay consistent.
        attachmentCount = attachments.size();
        if (attachmentCount <= 0) {
            attachment = false;
        }
        else {
            attachment = true;
        }
    }

    /**
     * Four values describing a trimmed video clip; the JSON keys used by fromJson and toJsonString
     * are the same, so one object's output can be read back into another.
     */
    public static class VideoTrimInfo {
        private String file;

        private int    startTime;

        private int    endTime;

        private String contentType;

        private static final String JSON_FILE         = "file";
        private static final String JSON_START_TIME   = "startTime";
        private static final String JSON_END_TIME     = "endTime";
        private static final String JSON_CONTENT_TYPE = "contentType";

        public VideoTrimInfo(String file, int startTime, int endTime, String contentType) {
            this.file = file;
            this.startTime = startTime;
            this.endTime = endTime;
            this.contentType = contentType;
        }

        public VideoTrimInfo(JSONObject json) throws JSONException {
            super();
            fromJson(json);
        }

        /**
         * All four keys are required, and getInt/getString throw JSONException when any is missing
         * or cannot be converted.
         */
        public void fromJson(JSONObject json) throws JSONException {
            startTime = json.getInt(JSON_START_TIME);
            endTime = json.getInt(JSON_END_TIME);
            file = json.getString(JSON_FILE);
            contentType = json.getString(JSON_CONTENT_TYPE);
        }

        public String getContentType() {
            return contentType;
        }

        public int getEndTime() {
            return endTime;
        }

        public String getFile() {
            return file;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        /**
         * Writes the same four keys fromJson reads; a null file or contentType is left out of the
         * object by put, and fromJson would then fail on it.
         */
        public String toJsonString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(JSON_START_TIME, startTime);
            json.put(JSON_END_TIME, endTime);
            json.put(JSON_FILE, file);
            json.put(JSON_CONTENT_TYPE, contentType);
            return json.toString();
        }
    }
}
