package com.pelvatix.bvolte.vzmsgs.schedulemessage;

import app.platform.common.util.logging.Log2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvatix.bvolte.mms.util.JsonWriter;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Attachment class.
 * 
 * The attachment is marshaled to a base64 string and sent in the attachment object along with the
 * following properties:
 * 
 * <ul>
 * <li>id
 * <li>content-type
 * <li>filename
 * </ul>
 */
public class Attachment implements BaseColumns,Serializable{

    /** Path of the attachment file.    */
    public static final String _PATH = "path";        // VARCHAR
    /** The sequence number of the attachment.  */
    public static final String _SEQUENCE = "sequence";// INTEGER
    /** Id of the message to which the attachment is associated. */
    public static final String _MSG_ID = "msg_id";    // INTEGER
    /** Thread-id of the message to which the attachment is associated. */
    public static final String _THREAD_ID = "thread_id";  // INTEGER
    /** Server assigned id of the attachment.   */
    public static final String _SERVER_ID = "server_id";  // VARCHAR
    /** Name of the attachment.   */
    public static final String _FILENAME = "filename";
    /** Content-type   */
    public static final String _CONTENT_TYPE = "contenttype";
    /** Table for storing the attachments for the scheduled messages. */
    public static final String _TABLE_NAME = "sm_attachment";
    
    /**
     * Names of the triggers that keep schedule_message.attachment_count in step with the rows in
     * this table.
     */
    public static final String _UPDATE_ATT_COUNT_ON_INSERT = "update_att_count_insert";
    public static final String _UPDATE_ATT_COUNT_ON_DELETE = "update_att_count_delete";
    
    private static final long serialVersionUID = 1L;
    
    /** Sub-directory of the cache directory where decoded attachments are saved.   */
    public static final String VZM_SCHEDULE_ATT_PATH = "/schedulemessage/sent";
    
    /**  Projection used in the queries. */
    public static final HashMap<String, String> DEFAULT_PROJECTION = new HashMap<String, String>();
    static {
        DEFAULT_PROJECTION.put(BaseColumns._ID, BaseColumns._ID);
        DEFAULT_PROJECTION.put(_FILENAME, _FILENAME);
        DEFAULT_PROJECTION.put(_CONTENT_TYPE, _CONTENT_TYPE);
        DEFAULT_PROJECTION.put(_PATH, _PATH);
        DEFAULT_PROJECTION.put(_SEQUENCE, _SEQUENCE);
        DEFAULT_PROJECTION.put(_MSG_ID, _MSG_ID);
        DEFAULT_PROJECTION.put(_THREAD_ID, _THREAD_ID);
        DEFAULT_PROJECTION.put(_SERVER_ID, _SERVER_ID);
    }
    
    /** URI of this table. */
    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/sm_attachment");
    
    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_MEDIATYPE = "mediaType";
    private static final String JSON_KEY_FILENAME = "filename";
    
    
    private long id;
    private String serverId;
    private long msgId;
    private int threadId;
    private String filename;
    private String contentType;
    private String uriString;
    private String data;
    private int sequence;
    
    
    public Attachment() {
    }
    
    public Attachment(final JSONObject json) throws JSONException {
        super();
        fromJSONString(json);
    }
    
    public Attachment(final Cursor messagesCursor) {
        super();
        fromCursor(messagesCursor);
    }

    /**
     * Construct Attachment.
     * 
     * @param path
     * @param contentType
     * @param uri
     */
    public Attachment(final String path, final String contentType, final Uri uri) {
        super();
        
        this.filename = path;
        
        this.contentType = contentType;
        this.uriString = uri.toString();
        
        // pseudo server assigned id, would need this later on for send, delete or receipts
        serverId = Long.toString(System.currentTimeMillis());
        
        Log2.d(Attachment.class, "file path: " + uri.toString());
    }
    
    /**
     * Fill the fields from the cursor based on the column name.
     * 
     * @param messagesCursor
     */
    private void fromCursor(final Cursor messagesCursor) {
        // getColumnIndex returns -1 for a column the cursor does not have, so the cursor must
        // project every column in DEFAULT_PROJECTION.
        this.id = messagesCursor.getLong(messagesCursor.getColumnIndex(BaseColumns._ID));
        this.threadId = messagesCursor.getInt(messagesCursor.getColumnIndex(_THREAD_ID));
        this.msgId = messagesCursor.getLong(messagesCursor.getColumnIndex(_MSG_ID));
        this.serverId = messagesCursor.getString(messagesCursor.getColumnIndex(_SERVER_ID));
        
        this.filename = messagesCursor.getString(messagesCursor
                .getColumnIndex(_FILENAME));
        this.contentType = messagesCursor.getString(messagesCursor
                .getColumnIndex(_CONTENT_TYPE));
        this.uriString = messagesCursor.getString(messagesCursor
                .getColumnIndex(_PATH));
        
        this.sequence = messagesCursor.getInt(messagesCursor
                .getColumnIndex(_SEQUENCE));
    }
    
    /**
     * Decodes the data into the cache sub-directory as "<serverId>_<filename>" and returns the
     * file URI, or null when no file exists.
     */
    private String persistBase64toFile(final String base64String) {
        String path = null;
        
        FileOutputStream output = null;
        ByteArrayInputStream inputStream = null;
        try {
            String path_dir = ApplicationSettings.getInstance().getContext().getCacheDir() 
                    + VZM_SCHEDULE_ATT_PATH;
            File f = new File(path_dir);
            if(!f.exists()){
                new File(path_dir).mkdirs();
            }
            // The file name comes from the JSON, so the path is canonicalised and must stay inside
            // path_dir; a name such as "../x" is refused.
            final String candidatePath = path_dir + "/"+ getServerId() +"_" + getFilename();
            if (!isInsideDirectory(new File(path_dir), new File(candidatePath))) {
                throw new IOException("Attachment file name resolves outside of " + path_dir);
            }
            path = candidatePath;
            
            final byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
            
            output = new FileOutputStream(new File(path));
            int bytesRead = 0;
            
            inputStream = new ByteArrayInputStream(decodedBytes);
            
            byte[] data = new byte[2 * 1024];
            while ((bytesRead = inputStream.read(data)) != -1) {
                output.write(data, 0, bytesRead);
            }
            
            output.flush();
            
        } catch (final Exception e) {
            // Errors are logged and swallowed, so the caller only sees them through the null
            // return of saveFile.
            Log2.error(getClass(), "Exception occurred while saving the attachement", e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (final Exception ioException) {
                Log2.error(Attachment.class, "Failed to close the stream.");
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final Exception e) {
                Log2.error(Attachment.class, "Failed to close the stream.");
            }
        }
        // the file is used whenever it exists, even if writing it failed
        return saveFile(path);
    }
    
    /**
     * The trailing separator stops a sibling directory such as "sentX" from passing as a child of
     * "sent".
     */
    private static boolean isInsideDirectory(final File dir, final File file) throws IOException {
        final String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * Sets uriString as a side effect when the file exists.
     */
    private String saveFile(String path) {
        String filePath = null;
        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                final Uri newUri = Uri.fromFile(file);
                uriString = newUri.toString();
                Log2.error(Attachment.class , "Attachment added !.added Uri: " + uriString);
                filePath = uriString;
            }
        }
        return filePath;
    }

    /**
     * Parse this attachment from a JSON object.
     * 
     * @param jsonObject
     * @throws JSONException 
     */
    public void fromJSONString(final JSONObject jsonObject) throws JSONException  {
        
        this.filename = jsonObject.getString(JSON_KEY_FILENAME);
        this.contentType = jsonObject.getString(JSON_KEY_MEDIATYPE);
        this.data = jsonObject.getString(JSON_KEY_DATA);
        this.serverId = jsonObject.getString(JSON_KEY_ID);
        
        // Must run after serverId and filename are set, because both make up the file name.
        this.uriString = persistBase64toFile(this.data);
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }
    
    /**
     * 
     *   Creates a database table to store attachments associated with the scheduled messages.
     * @return Database table create SQL.
     */
    public String getCreateSQL(){
    
        StringBuffer sb = new StringBuffer();
        // No space follows EXISTS; the quote that comes next still separates the tokens in SQLite.
        sb.append("CREATE TABLE IF NOT EXISTS" +
                "   '" + _TABLE_NAME + "' (");
        sb.append("'" + BaseColumns._ID + "' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , ");
        sb.append("'" + _FILENAME + "' VARCHAR NOT NULL, ");
        sb.append("'" + _CONTENT_TYPE + "' VARCHAR NOT NULL, ");
        sb.append("'" + _PATH + "' VARCHAR NOT NULL, ");
        sb.append("'" + _SEQUENCE + "' INTEGER NOT NULL DEFAULT 0, ");
        sb.append("'" + _MSG_ID + "' INTEGER NOT NULL, ");
        sb.append("'" + _THREAD_ID + "' INTEGER, ");
        sb.append("'" + _SERVER_ID + "' VARCHAR ");
        sb.append(" ) ");
        Log2.d(AppDatabaseHelper.class , " Creating:" + sb.toString());
        return sb.toString();
    }
    
    /**
     * This DELETE trigger updates the attachment count associated with a schedule message.
     * Whenever a attachment is deleted the triggerr updates the attachment count.
     * @return SQL string to create delete trigger.
     */
    public String getCreateSQLDeleteTrigger() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TRIGGER  " + 
                " '" + _UPDATE_ATT_COUNT_ON_DELETE + "' ");
        sb.append("AFTER DELETE ON '" + _TABLE_NAME + "' ");
        // Runs once for each deleted row and sets the count to the rows the message still has, so
        // a count already written by the caller is not lowered twice.
        sb.append("BEGIN UPDATE '" + "schedule_message" + "' ");
        sb.append("SET '" + "attachment_count" + "' = ");
        sb.append("(SELECT COUNT(*) FROM '" + _TABLE_NAME + "' WHERE " + _MSG_ID + " = OLD." + _MSG_ID + ") ");
        // The message row is matched on OLD.msg_id; a message with no row is left as it is.
        sb.append("WHERE _id = OLD." + _MSG_ID + "; ");
        sb.append("END");
        Log2.d(AppDatabaseHelper.class , " Creating trigger " +
        		_UPDATE_ATT_COUNT_ON_DELETE + ": " + sb.toString());
        return sb.toString();
    }
    
    /**
     * This INSERT trigger updates the attachment count associated with a schedule message.
     * Whenever a new attachment is inserted into the Attachment, the trigger updates the
     * attachment count of a schedule message.
     * @return SQL string to create insert trigger.
     */
    public String getCreateSQLInsertTrigger() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TRIGGER  " + 
                " '" + _UPDATE_ATT_COUNT_ON_INSERT + "' ");
        sb.append("AFTER INSERT ON '" + _TABLE_NAME + "' ");
        // Sets the count to the rows the message has, so a count already written by the caller
        // is not raised twice.
        sb.append("BEGIN UPDATE '" + "schedule_message" + "' ");
        sb.append("SET '" + "attachment_count" + "' = ");
        sb.append("(SELECT COUNT(*) FROM '" + _TABLE_NAME + "' WHERE " + _MSG_ID + " = NEW." + _MSG_ID + ") ");
        // For inserts the trigger uses NEW.msg_id; the row must carry its msg_id when it is
        // inserted for the count to rise.
        sb.append("WHERE _id = NEW." + _MSG_ID + "; ");
        sb.append("END");
        Log2.d(AppDatabaseHelper.class , " Creating trigger " +
        		_UPDATE_ATT_COUNT_ON_INSERT + ": " + sb.toString());
        return sb.toString();
    }
    
    /**
     * @return the data
     */
    public String getData() {
        return data;
    }
    
    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }
    
    /**
     * @return the id
     */
    public long getId() {
        return id;
    }
    
    /**
     * @return the msgId
     */
    public long getMsgId() {
        return msgId;
    }
    
    /**
     * @return the path
     */
    public String getPath() {
    
        return uriString;
    }
    
    /**
     * @return the sequence
     */
    public int getSequence() {
        return sequence;
    }
    
    /**
     * @return the serverId
     */
    public String getServerId() {
        return serverId;
    }
    
    /**
     * @return the uriString
     */
    public String getUriString() {
        return uriString;
    }
    
    /**
     * Persist the file based on the message and sequnce id
     * 
     * @param msgId
     * @param threadId
     * @param sequence
     */
    public boolean persist(final long msgId, final int threadId, final int sequence) {
        // Writes the decoded data under the files directory, then inserts a row. It returns false
        // on any failure, and the file may stay behind when only the insert fails.
        boolean result = true;
        
        FileOutputStream output = null;
        
        try {
            final byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
            final String path = ApplicationSettings.getInstance().getContext().getFilesDir()
                    .getAbsolutePath();
            // The file name is bare, with no server id prefix, so a second attachment with the
            // same name overwrites the first file.
            final String newFileName = path + "/" + filename;
            File file = new File(newFileName);
            if (!isInsideDirectory(new File(path), file)) {
                throw new IOException("Attachment file name resolves outside of " + path);
            }
            // The FileOutputStream already creates the file, so the exists check below is always
            // true.
            output = new FileOutputStream(file);
            if(!file.exists()) {
                file.createNewFile();
            }
            output.write(decodedBytes);
            output.flush();
            
            output.close();
            // msgId, threadId and sequence are set only after the file is written, because
            // toContentValues reads them for the insert.
            this.msgId = msgId;
            this.threadId = threadId;
            this.sequence = sequence;
            final Uri uri = SqliteWrapper.insert(ApplicationSettings.getInstance().getContext(),
                    CONTENT_URI, toContentValues());
            
            Log2.d(getClass(), "create() attachment = " + uri);
            // parseId throws when the insert returns a null URI; the catch below then returns
            // false.
            this.id = ContentUris.parseId(uri);
        } catch (final Exception e) {
            Log2.error(Attachment.class, " writeToFile: error = " + e);
            result = false;
            
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (final IOException ioException) {
                ioException.printStackTrace();
            }
        }
        
        return result;
    }
    
    
    /**
     * @param contentType
     *            the contentType to set
     */
    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }
    
    /**
     * @param data
     *            the data to set
     */
    public void setData(final String data) {
        this.data = data;
    }
    
    /**
     * @param filename
     *            the filename to set
     */
    public void setFilename(final String filename) {
        this.filename = filename;
    }
    
    /**
     * @param id
     *            the id to set
     */
    public void setId(final long id) {
        this.id = id;
    }
    
    /**
     * @param msgId
     *            the msgId to set
     */
    public void setMsgId(final long msgId) {
        this.msgId = msgId;
    }
    
    /**
     * @param uriString
     *            the path to set
     */
    public void setPath(final String uriString) {
        
        this.uriString = uriString;
    }
    
    /**
     * @param sequence
     *            the sequence to set
     */
    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }
    
    
    /**
     * @param serverId
     *            the serverId to set
     */
    public void setServerId(final String serverId) {
        this.serverId = serverId;
    }
    
    /**
     * Value object to store in the DB.
     * 
     * @return Attachment as Contents values
     */
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(_MSG_ID, msgId);
        cv.put(_CONTENT_TYPE, contentType);
        cv.put(_THREAD_ID, threadId);
        cv.put(_SERVER_ID, serverId);
        cv.put(_FILENAME, filename);
        cv.put(_SEQUENCE, sequence);
        cv.put(_PATH, uriString);
        return cv;
        
    }
    
    /**
     * 
     * @return JSON representation
     * @throws JSONException
     * @throws IOException 
     */
    public JSONObject toJSONObject() throws IOException, JSONException {
        
        JSONObject jsonObject = new JSONObject();
        
        // An empty server id is replaced by the current time in milliseconds for this output only;
        // the field itself is not changed.
        jsonObject.put(JSON_KEY_ID, ((TextUtils.isEmpty(serverId)) ? Long.toString(System.currentTimeMillis())
         : serverId));
        jsonObject.put(JSON_KEY_FILENAME, filename);
        jsonObject.put(JSON_KEY_MEDIATYPE, contentType);
        jsonObject.put(JSON_KEY_DATA, toBase64(Uri.parse(uriString)));
        
        return jsonObject;
        
    }
    
    /**
     * 
     * @return JSON representation as a string
     * @throws JSONException 
     * @throws IOException 
     */
    public String toJSONString() throws IOException, JSONException {
        
        return toJSONObject().toString();
        
    }
    
    /**
     * 
     * @return the given writer
     * @throws IOException 
     */
    public JsonWriter toJSONWriter(JsonWriter jsonWriter, Context ctx) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name(JSON_KEY_ID).value(TextUtils.isEmpty(serverId) ? Long.toString(System.currentTimeMillis()) : serverId);
      jsonWriter.name(JSON_KEY_FILENAME).value(filename);
      jsonWriter.name(JSON_KEY_MEDIATYPE).value(contentType);
      jsonWriter.name(JSON_KEY_DATA);
      // The stream is handed to the writer; closing it is left to the JsonWriter.
      jsonWriter.value(ctx.getContentResolver().openInputStream(Uri.parse(uriString)));
      jsonWriter.endObject();
      return jsonWriter;
    }
    
    /**
     * Get this attachment by reading the contents of the file and converting it to Base64 string.
     * 
     * @return Base64 String
     * @throws IOException
     */
    private String toBase64(final Uri path) throws IOException {
        Log2.d(Attachment.class, " toBase64: path = " + path.toString());
        final long time = System.currentTimeMillis();
        InputStream inputStream = null;
        StringBuffer sb = new StringBuffer();
        
        try {
            inputStream = ApplicationSettings.getInstance().getContext().getContentResolver()
                    .openInputStream(path);
            int read;
            // The buffer is 1536 bytes, a multiple of 3, so every full chunk encodes without
            // padding and the chunks join into one valid Base64 string. Only the last chunk may be
            // shorter. A content stream may return short reads, so each chunk is filled before it
            // is encoded. With DEFAULT, each chunk also carries its own line breaks.
            byte[] bytes = new byte[3 * 2 * 256];
            
            while ((read = inputStream.read(bytes)) != -1) {
                int n;
                while (read < bytes.length
                        && (n = inputStream.read(bytes, read, bytes.length - read)) != -1) {
                    read += n;
                }
                sb.append(Base64.encodeToString(bytes, 0, read, Base64.DEFAULT));
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final Exception e) {
                Log2.error(Attachment.class, "Failed to close the stream.");
            }
        }
        
        final String base64FullImageEncoding = sb.toString();
        
        Log2.d(Attachment.class,
                "BASE64 Encoding took = " + (System.currentTimeMillis() - time) + " ms");
        return base64FullImageEncoding;
        
    }
    
    @Override
    public String toString(){
    
        StringBuffer sb = new StringBuffer();
        sb.append(" id=" + id);
        sb.append("msgid=" + msgId);
        sb.append(",serverId=" + serverId);
        sb.append(",threadId=" + threadId);
        sb.append(",filename=" + filename);
        sb.append(",contentType=" + contentType);
        // Throws NullPointerException when uriString is null.
        sb.append(",path=" + uriString.toString());
        sb.append(",sequence=" + sequence);
        return sb.toString();
    }
    
}
