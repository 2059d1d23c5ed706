/*
 * Stores voicemail messages, greetings, attachment records, a single status-config row and
 * optional server config and usage key/value tables in an SQLCipher database file. createDb must
 * run first: it records the directory, checks whether the existing file matches the given key and
 * converts a plain file to an encrypted one when needed, builds the open helper, seeds default
 * rows and starts a background pass that encrypts attachment files. Public methods take dbLock,
 * get a database from the helper and pass it to private helpers that take the open SQLiteDatabase,
 * so a multi-step change such as adding, updating or deleting a greeting runs under one lock hold
 * and one transaction and reports its effects as DataStatus entries. bootstrapDb loads bulk data
 * and sets the serverConfigUsed and serverUsageUsed flags; later adds and deletes use
 * serverUsageUsed to decide whether to recount messages, greetings and attachment sizes into the
 * usage table.
 */
package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.ContentValues;
import android.content.Context;
import android.os.Process;
import com.pelvatix.common.utils.CryptoUtils;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.DbEncryptionState;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils.DataStatus;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Android SQLCipher-backed store for voicemail messages and greetings. Every database access in
 * the methods below runs while holding dbLock, so callers on different threads are serialized.
 *
 * Android specific implementation of the {@link IVzVisualVoicemailDb} interface.
 *
 * Implementation of {@link IVzVisualVoicemailDb}.
 *
 * An implementation of the visual voicemail database using SQLCipher.
 *
 * Android implementation of the voicemail database. Every write path takes dbLock, so at most one
 * transaction per instance is open at a time.
 *
 * An implementation of IVzVisualVoicemailDb which stores data in SQLite
 *
 * Database access for voicemail messages, greetings, status config and server data. Every public
 * method serializes its work on dbLock and catches all exceptions, so a failure shows up only as a
 * null or false result plus a log entry.
 *
 * DbAndroidImpl class
 */
@SuppressWarnings("WeakerAccess")
public class DbAndroidImpl implements IVzVisualVoicemailDb {

    /**
     * Base name of the database file inside dbDirectory; the helper, the table listing and the
     * encryption code all build dbDirectory plus separator plus "vvm.db", and encryptDb adds
     * ".enc" for the temporary encrypted copy and "-journal" for the journal beside it.
     */
    private static final String DB_NAME = "vvm.db";

    /**
     * Key and Value are the two columns of VmsServerConfig and VmsServerUsage, where Key is the
     * primary key; StatusConfig also has a Key primary key, but it holds only the single row keyed
     * by StatusConfigKey.
     */
    private static final String COLUMN_KEY = "Key";
    private static final String COLUMN_VALUE = "Value";
    /**
     * These three StatusConfig columns hold enum getValue() strings; the default row and
     * updateStatusConfig write TEST for a null client or environment type, while
     * getStatusConfigInternal maps a string that create() does not recognise to REAL, PRODUCTION
     * or REQUESTED_DISABLED instead.
     */
    private static final String COLUMN_ENVIRONMENTTYPE = "EnvironmentType";
    private static final String COLUMN_DEVICETYPE = "DeviceType";
    private static final String COLUMN_CLIENTTYPE = "ClientType";

    // General columns
    private static final String COLUMN_ID = "Id";
    /**
     * Uid and OriginalUid are BIGINT columns; the queries on them bind the long as decimal text,
     * and the columns' integer affinity makes SQLite compare that text numerically.
     */
    private static final String COLUMN_UID = "Uid";
    /**
     * Both time columns are plain millisecond longs; getVoicemailMessagesInternal filters and
     * sorts on one of them with both range bounds inclusive.
     */
    private static final String COLUMN_INITIALTIMEMILLIS = "InitialTimeMillis";
    private static final String COLUMN_UPDATETIMEMILLIS = "UpdateTimeMillis";

    // Voicemail columns
    private static final String COLUMN_PRIORITY = "Priority";
    /**
     * The schema declares both endpoints NOT NULL, so a null endpoint makes the voicemail insert
     * fail with a negative row id and the add methods return false.
     */
    private static final String COLUMN_FROMENDPOINT = "FromEndpoint";
    private static final String COLUMN_TOENDPOINT = "ToEndpoint";
    private static final String COLUMN_DURATIONSECS = "DurationSecs";
    private static final String COLUMN_SENSITIVITY = "Sensitivity";
    /**
     * getVoicemailMessageInternal(long) first matches the uid against Uid and only when nothing
     * matches retries it against this column.
     */
    private static final String COLUMN_ORIGINALUID = "OriginalUid";

    /**
     * The greeting and signature lengths and the other StatusConfig integer columns are nullable
     * in the schema and are not set by addDefaultStatusConfig, so they stay NULL until
     * updateStatusConfig writes them.
     */
    private static final String COLUMN_GREETINGLENGTH = "GreetingLength";
    private static final String COLUMN_CLIDEPENDENTGREETINGLENGTH = "CliDependentGreetingLength";
    private static final String COLUMN_VOICESIGNATURELENGTH = "VoiceSignatureLength";
    private static final String COLUMN_IMAPPORT = "ImapPort";
    private static final String COLUMN_IMAPUSER = "ImapUser";
    /**
     * The IMAP and SMTP credentials live in the StatusConfig row of the database file, which is
     * encrypted only when createDb was given a non-empty crypto key.
     */
    private static final String COLUMN_IMAPPASSWORD = "ImapPassword";
    private static final String COLUMN_SMTPUSER = "SmtpUser";
    private static final String COLUMN_SMTPPORT = "SmtpPort";
    private static final String COLUMN_SMTPPASSWORD = "SmtpPassword";
    /**
     * ProvisioningStatus and ReturnCode are NOT NULL; the default row fills them with UNKNOWN and
     * SYSTEM_ERROR, and the reader uses the same two values when a stored string is not
     * recognised.
     */
    private static final String COLUMN_PROVISIONINGSTATUS = "ProvisioningStatus";
    /**
     * TranscriptionText is NOT NULL in the schema, so the add path must be given non-null text;
     * updateVoicemailMessage keeps the current text when passed null.
     */
    private static final String COLUMN_TRANSCRIPTIONTEXT = "TranscriptionText";
    private static final String COLUMN_TRANSCRIPTIONRESULT = "TranscriptionResult";
    private static final String COLUMN_RETURNCODE = "ReturnCode";
    private static final String COLUMN_SERVER = "Server";

    /**
     * Stored as the getValue() string of TranscriptionState; the add path writes UNKNOWN for null
     * and the reader maps an unrecognised string back to UNKNOWN.
     */
    private static final String COLUMN_TRANSCRIPTIONSTATE = "TranscriptionState";

    /**
     * Attachment size as passed by the caller; updateVoicemailServerUsageInternal sums this column
     * over all attachments and stores the total under INBOX_STORAGE_USED_KB without any unit
     * conversion.
     */
    private static final String COLUMN_SIZE = "Size";
    /**
     * Greeting active flag stored as 1 or 0; getVzGreetingInternal treats only 1 as active.
     */
    private static final String COLUMN_ACTIVEFLAG = "ActiveFlag";

    // Attachment columns
    private static final String COLUMN_PATH = "Path";
    /**
     * ContentType and ContentId are copied from the caller and NOT NULL in the attachment schema,
     * so a null value fails the insert.
     */
    private static final String COLUMN_CONTENTTYPE = "ContentType";
    private static final String COLUMN_CONTENTID = "ContentId";
    /**
     * Voicemail and greeting rows refer to attachment rows by this id; an empty string means no
     * attachment, which is what the default phone-number greeting stores, and the delete paths
     * skip null or empty ids.
     */
    private static final String COLUMN_ATTACHMENTID = "AttachmentId";

    /**
     * GatewayUrl, Languages and the password length bounds are StatusConfig columns written only
     * by updateStatusConfig.
     */
    private static final String COLUMN_GATEWAYURL = "GatewayUrl";
    private static final String COLUMN_LANGUAGES = "Languages";
    private static final String COLUMN_PASSWORDLENGTHMIN = "PasswordLengthMin";
    private static final String COLUMN_PASSWORDLENGTHMAX = "PasswordLengthMax";
    /**
     * Attachment file name; the file on disk is Path plus separator plus Filename, with ".enc"
     * appended once the file has been encrypted.
     */
    private static final String COLUMN_FILENAME = "Filename";
	/**
	 * Greeting type stored as the getValue() string of GreetingType; greeting lookups by type use
	 * LIKE on this column.
	 */
	private static final String COLUMN_TYPE = "Type";
	/**
	 * Stored as 1 or 0; the unseen count query binds "1" or "0" and relies on the column's integer
	 * affinity to compare numerically.
	 */
	private static final String COLUMN_UNSEENFLAG = "UnseenFlag";

    // Status config columns
    private static final int StatusConfigKey = 0;

    // Table names
    private static final String DbVzVoicemailTableName = "VzVoicemail";

    /**
     * Attachment rows only describe files on disk; deleting a row here does not remove the file,
     * except in clearDb when deleteAttachments is set.
     */
    private static final String DbVzAttachmentTableName = "VzAttachment";

	/**
	 * Greeting table; addDefaultEntries keeps at least one PHONENUMBER greeting present after each
	 * createDb.
	 */
	private static final String DbVzGreetingTableName = "VzGreeting";

    /**
     * VmsServerConfig and VmsServerUsage are not created by onCreate; bootstrapDb creates them
     * only when it receives a non-empty map, so on a fresh database they may be absent, which is
     * why clearDb deletes from them inside their own try blocks.
     */
    private static final String DbVmsServerConfigTableName = "VmsServerConfig";

    /**
     * Usage rows exist only for keys supplied to bootstrapDb; the usage recalculation updates
     * existing rows and never inserts, so a key that was not bootstrapped is not tracked.
     */
    private static final String DbVmsServerUsageTableName = "VmsServerUsage";

	/**
	 * Same text that bootstrapDb executes before inserting server config pairs; IF NOT EXISTS
	 * makes repeated bootstraps harmless.
	 */
	private static final String DbCreateVmsServerConfigSql = "CREATE TABLE IF NOT EXISTS " +
            DbVmsServerConfigTableName + " (" +
                COLUMN_KEY + " VARCHAR(32) PRIMARY KEY, " +
                COLUMN_VALUE + " VARCHAR(32) NOT NULL)";

	/**
	 * Usage values are stored as BIGINT and read back with getLong into a Long.
	 */
	private static final String DbCreateVmsServerUsageSql = "CREATE TABLE IF NOT EXISTS " +
            DbVmsServerUsageTableName + " (" +
            COLUMN_KEY + " VARCHAR(32) PRIMARY KEY, " +
            COLUMN_VALUE + " BIGINT(20) NOT NULL)";

    /**
     * clearDb issues these same DELETE statements inside one transaction; they empty the tables
     * but leave the schema in place.
     */
    private static final String DbDeleteAllVzVoicemailSql = "DELETE FROM " + DbVzVoicemailTableName;
    private static final String DbDeleteAllVzAttachmentSql = "DELETE FROM " + DbVzAttachmentTableName;
    private static final String DbDeleteAllVzGreetingSql = "DELETE FROM " + DbVzGreetingTableName;
    /**
     * Deleting from the server tables throws when bootstrapDb never created them, which clearDb
     * catches and logs as a warning.
     */
    private static final String DbDeleteAllVmsServerConfigSql = "DELETE FROM " + DbVmsServerConfigTableName;
    private static final String DbDeleteAllVmsServerUsageSql = "DELETE FROM " + DbVmsServerUsageTableName;

    /**
     * The count queries return one row with one column; a null Integer from the helpers means the
     * query failed, not that the table is empty.
     */
    private static final String DbCountVzVoicemailSql = "SELECT COUNT(*) FROM " + DbVzVoicemailTableName;
    /**
     * The bound argument is "1" or "0", built from the boolean by
     * getUnseenVoicemailMessageCountInternal.
     */
    private static final String DbCountVzVoicemailByUnseenSql = "SELECT COUNT(*) FROM " + DbVzVoicemailTableName + " WHERE " + COLUMN_UNSEENFLAG + " = ?";
    private static final String DbCountVzGreetingSql = "SELECT COUNT(*) FROM " + DbVzGreetingTableName;
    /**
     * Selection clauses use ? placeholders filled from selectionArgs, so ids and keys are bound as
     * values rather than spliced into the SQL text.
     */
    private static final String DbGetVzVoicemailByUidSql = COLUMN_UID + " = ?";
    private static final String DbGetVzVoicemailByIdSql = COLUMN_ID + " = ?";
    /**
     * Both range bounds are inclusive: a message at exactly the upper bound is returned.
     */
    private static final String DbGetVzVoicemailByInitialSql = COLUMN_INITIALTIMEMILLIS + " >= ? AND " + COLUMN_INITIALTIMEMILLIS + " <= ?";
    private static final String DbGetVzVoicemailByUpdateSql = COLUMN_UPDATETIMEMILLIS + " >= ? AND " + COLUMN_UPDATETIMEMILLIS + " <= ?";
    /**
     * Used as the fallback selection when a uid lookup on Uid finds nothing.
     */
    private static final String DbGetVzVoicemailByOriginalUidSql = COLUMN_ORIGINALUID + " = ?";
	private static final String DbGetVzGreetingByUidSql = COLUMN_UID + " = ?";
	private static final String DbGetVzGreetingByIdSql = COLUMN_ID + " = ?";
	/**
	 * With no % or _ in the argument, SQLite LIKE acts as an equality test that ignores ASCII
	 * letter case.
	 */
	private static final String DbGetVzGreetingByTypeSql = COLUMN_TYPE + " LIKE ?";

	/**
	 * Uid is not unique in the schema; a delete on it removes every matching row.
	 */
	private static final String DbDeleteVzVoicemailByUidSql = COLUMN_UID + " = ?";
    private static final String DbDeleteVzVoicemailByIdSql = COLUMN_ID + " = ?";
    /**
     * The update matches its id through LIKE, so it is ASCII case-insensitive and % or _ in the id
     * act as wildcards; callers accept the result only when exactly one row changed.
     */
    private static final String DbUpdateVzVoicemailSql = COLUMN_ID + " LIKE ?";

	/**
	 * Greetings added with uid 0, such as the default phone-number greeting and bootstrapped
	 * greetings, share the same Uid value.
	 */
	private static final String DbDeleteVzGreetingByUidSql = COLUMN_UID + " = ?";
	private static final String DbDeleteVzGreetingByIdSql = COLUMN_ID + " = ?";

    /**
     * Attachment lookups and deletes match the primary key exactly, so at most one row is
     * affected.
     */
    private static final String DbGetVzAttachmentByIdSql = COLUMN_ID + " = ?";
    private static final String DbDeleteVzAttachmentByIdSql = COLUMN_ID + " = ?";

    /**
     * Server config lookups match the primary key exactly, while usage updates match the key
     * through LIKE.
     */
    private static final String DbGetVmsServerConfigByKeySql = COLUMN_KEY + " = ?";
    private static final String DbUpdateVmsServerUsageSql = COLUMN_KEY + " LIKE ?";
    private static final String DbGetVmsServerUsageByKeySql = COLUMN_KEY + " = ?";

    /**
     * StatusConfig holds a single row whose Key is StatusConfigKey (0); addDefaultStatusConfig
     * inserts it when missing and updateStatusConfig only ever updates that row.
     */
    private static final String DbStatusConfigTableName = "StatusConfig";

    /**
     * Both the lookup and the update bind Integer.toString(StatusConfigKey), i.e. "0", which the
     * INTEGER primary key compares numerically.
     */
    private static final String DbGetStatusConfigByKeySql = COLUMN_KEY + " = ?";
    private static final String DbUpdateStatusConfigSql = COLUMN_KEY + " = ?";
    /**
     * clearDb runs this only when clearStatusTable is true; afterwards updateStatusConfig finds no
     * row to update until createDb seeds the default row again.
     */
    private static final String DbDeleteAllStatusConfigSql = "DELETE FROM " + DbStatusConfigTableName;

    /**
     * Applicable for Android only.
     */
    private Context context = null;
    /**
     * Created in createDb only when verifyEncryptDb reports an acceptable state; every database
     * method dereferences it, so createDb must have succeeded before any of them runs, and closeDb
     * tolerates it being null.
     */
    private DbAndroidHelper dbHelper = null;
    /**
     * The directory of the database.
     */
    private String dbDirectory = null;
    /**
     * Serialises all use of dbHelper within this instance; every read and write path takes this
     * lock before opening the database.
     *
     * Guards every use of dbHelper and the opened database files within this instance. Callers of
     * the Internal helpers are expected to hold it already.
     *
     * Guards all database transactions of this instance.
     *
     * Every public method holds this monitor for its whole database access, so reads never
     * overlap. The *Internal helpers that take a SQLiteDatabase argument do not lock on their own;
     * call them only while holding dbLock.
     *
     * A single lock guards every read and write. The private overloads take the open database as a
     * parameter, so one public call can run several steps under one lock hold and one transaction.
     */
    private final Object dbLock = new Object();

    /**
     * Static, so it is shared by every instance of this class, unlike dbLock which only guards one
     * instance.
     *
     * Static, so it is shared by every instance. Only one attachment file is encrypted at a time
     * across the whole process.
     */
    private static final Object cryptoLock = new Object();

    /**
     * Stays false until set elsewhere in this class; while false, inserts never trigger the usage
     * update.
     */
    // use this object as a monitor for synchronization
    // so methods do not collide...
    private boolean serverConfigUsed = false;
    /**
     * Gates every server usage counter update made by the add methods.
     *
     * While this is false, deletes do not recalculate the stored server usage counters.
     *
     * When false, dumpDb skips the server usage section.
     *
     * While false, getVoicemailServerUsage returns null without opening the database.
     */
    private boolean serverUsageUsed = false;

	/**
	 * Greeting updates also match the id through LIKE; updateVoicemailGreetingInternal treats only
	 * exactly one changed row as success.
	 */
	private static final String DbUpdateVzGreetingByIdSql = COLUMN_ID + " LIKE ?";

    /**
     * Stores the context only; no file is touched and dbHelper stays null until createDb runs.
     */
    @SuppressWarnings("WeakerAccess")
    public DbAndroidImpl(Object context) {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::ctor:", System.currentTimeMillis());

        // Any argument that is not an Android Context, including null, leaves context null, which
        // is then what createDb hands to SQLiteDatabase.loadLibs and the helper.
        if (context instanceof Context) {
            this.context = (Context)context;
        }
    }

    /**
     * Bootstrap path for one attachment: forwards its fields to addAttachmentImpl with updateUsage
     * false, so the usage counters supplied to bootstrapDb are left as given; a duplicate id only
     * logs a warning and returns false, which bootstrapDb ignores.
     */
    private boolean addAttachmentBootstrap(IVzAttachment attachment) {
        final String methodName = "addAttachmentBootstrap: ";
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::" + methodName + "attachmentId = " + attachment.getId() +
                ", path = " + attachment.getPath() +
                ", filename = " + attachment.getFilename() +
                ", contentType = " + attachment.getContentType() +
                ", size = " + attachment.getSize() +
                ", contentId = " + attachment.getContentId(), System.currentTimeMillis());

        return addAttachmentImpl(attachment.getId(),
                attachment.getPath(),
                attachment.getFilename(),
                attachment.getContentType(),
                attachment.getSize(),
                attachment.getContentId(),
                false);
    }

    /**
     * Checks for an existing row with the same id and inserts otherwise, all under dbLock but
     * without a transaction; returns true once the row is in, whatever happens in the optional
     * storage recount.
     */
    @SuppressWarnings("SameParameterValue")
    private boolean addAttachmentImpl(String attachmentId, String path,
                                      String filename,
                                      String contentType,
                                      long size,
                                      String contentId,
                                      boolean updateUsage) {
        final String methodName = "addAttachmentImpl: ";
        Logger.getInstance().debug("DbAndroidImpl::" + methodName + "attachmentId = " + attachmentId +
                ", path = " + path +
                ", filename = " + filename +
                ", contentType = " + contentType +
                ", size = " + size +
                ", contentId = " + contentId +
                ", updateUsage = " + updateUsage);
        boolean ret = false;

        synchronized (dbLock) {
            try {
                // The lookup and the insert use the same writable handle under the same lock, so
                // no other caller on this instance can insert the same id between them.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                IVzAttachment existingA = getAttachmentInternal(attachmentId, db);
                // A duplicate id is reported through the return value rather than by overwriting,
                // so an existing path and size are kept.
                if (existingA != null) {
                    Logger.getInstance().warn("DbAndroidImpl::" + methodName + "Cannot add attachment. Id exists. " +
                            "existingA = " + existingA.toDebugString());
                } else {
                    // Each column of VzAttachment is NOT NULL, so a null path, filename, content
                    // type or content id makes the insert fail and ret stay false.
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID, attachmentId);
                    values.put(COLUMN_PATH, path);
                    values.put(COLUMN_FILENAME, filename);
                    values.put(COLUMN_CONTENTTYPE, contentType);
                    values.put(COLUMN_SIZE, size);
                    values.put(COLUMN_CONTENTID, contentId);

                    // Insert the new row, returning the primary key value of the new row
                    long newRowId = db.insert(DbVzAttachmentTableName, null, values);
                    Logger.getInstance().debug("DbAndroidImpl::" + methodName + "newRowId = " + newRowId);

                    // A negative row id is how insert reports failure; a constraint violation such
                    // as a duplicate id or a NULL column ends here.
                    if (newRowId < 0) {
                        Logger.getInstance().error("DbAndroidImpl::" + "addVoicemailMessageImpl: Did not add attachment");
                    } else {
                        // The row is in; a failure while updating usage below keeps ret true
                        ret = true;

                        // Public callers pass updateUsage true and the bootstrap path passes
                        // false; the usage table is also skipped while serverUsageUsed is still
                        // false because bootstrapDb has not loaded usage data.
                        if (updateUsage && serverUsageUsed) {
                            ArrayList<ServerUsageKey> key = new ArrayList<>(1);
                            key.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                            // Recomputes INBOX_STORAGE_USED_KB as the sum of Size over all
                            // attachments, now including the new row; for example existing sizes
                            // 100 and 250 plus a new 50 store 400.
                            updateVoicemailServerUsageInternal(key, db);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed, so callers only see false; an exception
                // thrown by the lookup or insert leaves no partial row because both are single
                // statements.
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::" + methodName + "Exception caught: " + e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::" + methodName + "ret = " + ret);
        return ret;
    }

    /**
     * Called once from createDb after the helper is built; getWritableDatabase here is the first
     * open, which runs onCreate or onUpgrade before the defaults are seeded.
     */
    private void addDefaultEntries() {
        synchronized (dbLock) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // Both seeding steps check for an existing row first, so running createDb again on
                // an existing file adds nothing new.
                dbHelper.addDefaultStatusConfig(database);

                // Ensures a PHONENUMBER greeting exists; deleteVoicemailGreeting later reactivates
                // a greeting of this type when the active one is deleted.
                dbHelper.addDefaultPhoneNumberGreeting(database);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::" + "addDefaultEntries: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
            }
        }
    }

    /**
     * Inserts one server config pair from bootstrap data only when the key is absent; an existing
     * value is kept, not overwritten, so a second bootstrap with different values leaves the first
     * ones in place.
     */
    private boolean addServerConfigBootstrap(String key, String value) {
        final String methodName = "addServerConfigBootstrap: ";
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::" + methodName + "key = " + key + ", value = " + value, System.currentTimeMillis());
        boolean ret = false;

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // A null result means no row or a failed query; in either case the insert is
                // attempted, and the primary key still rejects a duplicate.
                String existingValue = getServerConfigValueInternal(key, db);

                if (existingValue == null) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KEY, key);
                    values.put(COLUMN_VALUE, value);

                    // Insert the new row, returning the primary key value of the new row
                    long newRowId = db.insert(DbVmsServerConfigTableName, null, values);
                    Logger.getInstance().debug("DbAndroidImpl::" + methodName + "newRowId = " + newRowId);

                    // A negative row id, for example from a NULL value violating NOT NULL, leaves
                    // ret false.
                    if (newRowId < 0) {
                        Logger.getInstance().error("DbAndroidImpl::" + methodName + "Did not add server config item");
                    } else {
                        ret = true;
                    }
                }
                else {
                    Logger.getInstance().warn("DbAndroidImpl::" + methodName + "Cannot add server config item. Key exists. " +
                            "existingValue = " + existingValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::" + methodName + "Exception caught: " + e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::" + methodName + "ret = " + ret);
        return ret;
    }

    /**
     * Same insert-if-absent logic as addServerConfigBootstrap but for the usage table with a Long
     * value; bootstrapDb calls it for each key of the usage map.
     */
    private boolean addServerUsageBootstrap(String key, Long value) {
        final String methodName = "addServerUsageBootstrap: ";
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::" + methodName + "key = " + key + ", value = " + value, System.currentTimeMillis());
        boolean ret = false;

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Existing usage values are kept, so the usage table reflects the first bootstrap
                // until a recount changes it.
                Long existingValue = getServerUsageValueInternal(key, db);

                if (existingValue == null) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KEY, key);
                    // A null Long from the map becomes SQL NULL, which the NOT NULL Value column
                    // rejects, so the insert returns a negative id and ret stays false.
                    values.put(COLUMN_VALUE, value);

                    // Insert the new row, returning the primary key value of the new row
                    long newRowId = db.insert(DbVmsServerUsageTableName, null, values);
                    Logger.getInstance().debug("DbAndroidImpl::" + methodName + "newRowId = " + newRowId);

                    if (newRowId < 0) {
                        Logger.getInstance().error("DbAndroidImpl::" + methodName + "Did not add server usage item");
                    } else {
                        ret = true;
                    }
                }
                else {
                    Logger.getInstance().warn("DbAndroidImpl::" + methodName + "Cannot add server usage item. Key exists. " +
                            "existingValue = " + existingValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::" + methodName + "Exception caught: " + e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::" + methodName + "ret = " + ret);
        return ret;
    }

    /**
     * Bootstrap path for one greeting: uid is passed as 0 regardless of the source object,
     * deleteGreetingsOfSameTypeFlag is true and updateUsage false; so a bootstrapped PHONENUMBER
     * greeting replaces the default PHONENUMBER greeting seeded by createDb, and an active one
     * deactivates all others.
     */
    private ArrayList<DbUtils.DataStatus> addVoicemailGreetingBootstrap(IVzGreeting greeting) {
        final String methodName = "addVoicemailGreetingBootstrap: ";
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::" + methodName + "voicemailGreetingId = " + greeting.getId() +
				", greetingType = " + greeting.getType() +
                ", initialTimeMillis = " + greeting.getInitialTimeMillis() +
                ", updateTimeMillis = " + greeting.getUpdateTimeMillis() +
                ", durationSecs = " + greeting.getDurationSecs() +
                ", activeFlag = " + greeting.getActiveFlag() +
                ", attachmentId = " + greeting.getAttachmentId(), System.currentTimeMillis());

        return addVoicemailGreetingImpl(greeting.getId(), greeting.getType(),
                greeting.getInitialTimeMillis(),
                greeting.getUpdateTimeMillis(),
                greeting.getDurationSecs(),
                greeting.getActiveFlag(),
                greeting.getAttachmentId(),
                0L,
                true,
                false);
    }

    /**
     * Bootstrap path for one voicemail: uid and originalUid are passed as 0 and updateUsage as
     * false, so bootstrapped messages do not change the usage counters and all share uid 0.
     */
    private boolean addVoicemailMessageBootstrap(IVzVoicemail vm) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::addVoicemailMessageBootstrap: voicemailMessageId = " + vm.getId() +
                ", fromEndpoint = " + vm.getFromEndpoint() + ", toEndpoint = " + vm.getToEndpoint() +
                ", initialTimeMillis = " + vm.getInitialTimeMillis() +
                ", updateTimeMillis = " + vm.getUpdateTimeMillis() +
                ", durationSecs = " + vm.getDurationSecs() +
                ", priority = " + vm.getPriority() +
                ", sensitivity = " + vm.getSensitivity() +
                ", unseenFlag = " + vm.getUnseenFlag() +
                ", attachmentId = " + vm.getAttachmentId() +
                ", transcriptionState = " + vm.getTranscriptionState() +
                ", transcriptionResult = " + vm.getTranscriptionResult() +
                ", transcriptionText = " + vm.getTranscriptionText(), System.currentTimeMillis());
        return addVoicemailMessageImpl(vm.getId(), vm.getFromEndpoint(), vm.getToEndpoint(),
                vm.getInitialTimeMillis(), vm.getUpdateTimeMillis(), vm.getDurationSecs(), vm.getPriority(),
                vm.getSensitivity(), vm.getUnseenFlag(), vm.getAttachmentId(),
                vm.getTranscriptionState(), vm.getTranscriptionResult(), vm.getTranscriptionText(), 0, 0, false);
    }

    /**
     * Method to add voicemail message in the db
     * @param voicemailMessageId voicemail message id
     * @param fromEndpoint from endpoint
     * @param toEndpoint to endpoint
     * @param initialTimeMillis initial time in millisec
     * @param updateTimeMillis update time in millisec
     * @param durationSecs duration in secs
     * @param priority voicemail priority
     * @param sensitivity voicemail sensitivity
     * @param unseenFlag unseen flag
     * @param attachmentId attachment id
     * @param transcriptionState transcription state
     * @param transcriptionResult transcription result
     * @param transcriptionText transcription text
     * @param uid unique identifier for an entry
     * @param originalUid unique identifier of the original entry
     * @param updateUsage update usage in db based on add status
     * @return true if entry was successfully inserted, false otherwise
     */
    private boolean addVoicemailMessageImpl(final String voicemailMessageId, final String fromEndpoint,
                                           final String toEndpoint, final long initialTimeMillis,
                                           final long updateTimeMillis, final int durationSecs,
                                           final VoicemailPriority priority,
                                           final VoicemailSensitivity sensitivity,
                                           final boolean unseenFlag, final String attachmentId,
                                           final TranscriptionState transcriptionState,
                                           final TranscriptionResult transcriptionResult,
                                           final String transcriptionText, final long uid,
                                           final long originalUid, final boolean updateUsage) {
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailMessageImpl: voicemailMessageId = " +
                voicemailMessageId + ", fromEndpoint = " + fromEndpoint + ", toEndpoint = " + toEndpoint +
                ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis +
                ", durationSecs = " + durationSecs + ", priority = " + priority + ", sensitivity = " + sensitivity +
                ", unseenFlag = " + unseenFlag + ", attachmentId = " + attachmentId +
                " transcriptionState = " + transcriptionState + ", transcriptionResult = " +
                transcriptionResult + ", transcriptionText = " + transcriptionText + " uid = " + uid +
                ", originalUid = " + originalUid + ", updateUsage = " + updateUsage);

        boolean ret = false;

        synchronized (dbLock)
        {
            try
            {
                // Lookup and insert run under dbLock on one handle but without a transaction; the
                // optional message recount below is a separate statement.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Checks the primary key first so a duplicate id is reported with the existing row
                // logged, instead of relying only on the insert failing.
                IVzVoicemail existingVm = getVoicemailMessageInternal(voicemailMessageId, db);
                if (null == existingVm)
                {
                    // Create a new map of values, where column names are the keys
                    ContentValues values = new ContentValues();
                    // Column names are spelled out here and must match the VzVoicemail schema in
                    // DbAndroidHelper; an unknown name would make the insert fail.
                    values.put("Id", voicemailMessageId);
                    values.put("FromEndpoint", fromEndpoint);
                    values.put("ToEndpoint", toEndpoint);
                    values.put("InitialTimeMillis", initialTimeMillis);
                    values.put("UpdateTimeMillis", updateTimeMillis);
                    values.put("DurationSecs", durationSecs);
                    // Null enums are replaced by their UNKNOWN value because these columns are NOT
                    // NULL; getVzVoicemailInternal maps the stored strings back through create().
                    values.put("Priority", (null != priority) ? priority.getValue() : VoicemailPriority.UNKNOWN.getValue());
                    values.put("Sensitivity", (null != sensitivity) ? sensitivity.getValue() : VoicemailSensitivity.UNKNOWN.getValue());
                    // The boolean is stored as 1 or 0, which is what the unseen count query and
                    // getVzVoicemailInternal compare against.
                    values.put("UnseenFlag", unseenFlag);
                    // AttachmentId is NOT NULL in the schema; a message without an attachment
                    // needs an empty string rather than null for the insert to succeed.
                    values.put("AttachmentId", attachmentId);
                    values.put("TranscriptionState", (null != transcriptionState) ? transcriptionState.getValue() : TranscriptionState.UNKNOWN.getValue());
                    values.put("TranscriptionResult", (null != transcriptionResult) ? transcriptionResult.getValue() : TranscriptionResult.UNKNOWN.getValue());
                    values.put("TranscriptionText", transcriptionText);
                    // uid and originalUid are stored as given; the bootstrap path passes 0 for
                    // both.
                    values.put("Uid", uid);
                    values.put("OriginalUid", originalUid);

                    // newRowId is long and not db handle.
                    long newRowId = db.insert("VzVoicemail", null, values);

                    Logger.getInstance().debug("DbAndroidImpl::addVoicemailMessageImpl: " + "newRowId = " + newRowId);
                    // Any non-negative row id counts as success; a constraint failure returns a
                    // negative one.
                    if (newRowId >= 0)
                    {
                        // The message was inserted, so a failing usage update does not change the result
                        ret = true;

                        // updateUsage false (bootstrap) or serverUsageUsed false (no usage data
                        // loaded) both skip the recount.
                        if ((updateUsage) && (serverUsageUsed)) {
                            // Server usage elements to update
                            ArrayList<ServerUsageKey> serverUsageKeys = new ArrayList<ServerUsageKey>(1);

                            // Recounts all VzVoicemail rows; with five rows after this insert the
                            // INBOX_MESSAGE_USED_NUM row is set to 5, and if it already holds 5
                            // the update is skipped with a warning.
                            serverUsageKeys.add(ServerUsageKey.INBOX_MESSAGE_USED_NUM);

                            updateVoicemailServerUsageInternal(serverUsageKeys, db);
                        }
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::addVoicemailMessageImpl: Did not add voicemail message");
                        ret = false;
                    }
                }
                else
                {
                    // A duplicate id leaves the existing row untouched; the caller must use an
                    // update method to change it.
                    Logger.getInstance().warn("DbAndroidImpl::addVoicemailMessageImpl: Cannot add voicemail message. Id exists. existingVm = " +
                            existingVm.toDebugString());
                    ret = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailMessageImpl: Exception caught: " + e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::addVoicemailMessageImpl: ret = " + ret);
        return ret;
    }

    /**
     * Method to add a new voicemail greeting inside one Db transaction. If deleteGreetingsOfSameTypeFlag
     * is set, the first existing greeting of the same type is deleted together with its attachment. If the
     * active flag is set to true, all other active greetings are set to inactive. Every change is recorded
     * as a {@link DbUtils.DataStatus} entry in the returned list. The list is null if the greeting id already
     * exists or any step fails, in which case the transaction is not marked successful.
     * @param voicemailGreetingId voicemail greeting id
     * @param greetingType greeting type
     * @param initialTimeMillis initial time in millisec
     * @param updateTimeMillis update time in millisec
     * @param durationSecs duration in secs
     * @param activeFlag active flag
     * @param attachmentId attachment id
     * @param uid unique identifier for an entry
     * @param deleteGreetingsOfSameTypeFlag delete greetings of the same type
     * @param updateUsage update the usage status
     * @return array list of status of data written to SQLite Db
     */
    private ArrayList<DbUtils.DataStatus> addVoicemailGreetingImpl(final String voicemailGreetingId, final GreetingType greetingType,
                                                                  final long initialTimeMillis, final long updateTimeMillis,
                                                                  final int durationSecs, final boolean activeFlag,
                                                                  final String attachmentId, final long uid,
                                                                  final boolean deleteGreetingsOfSameTypeFlag,
                                                                  final boolean updateUsage) {

        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: voicemailGreetingId = " +
                voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " +
                initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " +
                durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId +
                ", uid = " + uid + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag +
                ", updateUsage = " + updateUsage);

        // Stays null unless the whole operation succeeds; any failure below resets it to null, so
        // callers can treat null as nothing committed.
        ArrayList<DbUtils.DataStatus> dataStatusArray = null;

        synchronized (dbLock)
        {
            // db and inTransaction are declared outside the try so the finally block can end the
            // transaction only when one was actually begun.
            SQLiteDatabase db = null;
            boolean inTransaction = false;

            try
            {
                db = dbHelper.getWritableDatabase();
                // The duplicate check runs before the transaction, so an existing id returns null
                // without opening one.
                VzGreeting existingGreeting = getVoicemailGreetingInternal(voicemailGreetingId, db);
                if (null == existingGreeting)
                {
                    // First we want to open a DB transaction, so that we can do a batch
                    db.beginTransaction();
                    // Deletions, deactivations and the insert below share this transaction; any
                    // path that skips setTransactionSuccessful has all of them rolled back when
                    // endTransaction runs in finally.
                    inTransaction = true;
                    // Snapshot of every greeting before any change; both loops below work from it,
                    // so it still holds a greeting deleted by the first loop and never holds the
                    // new one.
                    ArrayList<VzGreeting> allGreetings = getVoicemailGreetingsInternal(db);

                    // deletedGreetingIds array will hold greeting ids that were deleted
                    ArrayList<String> deletedGreetingIds;
                    // The deactivation loop skips ids recorded here, because the deleted row is
                    // still in the snapshot and updating it would change zero rows, count as a
                    // failure and abort the add.
                    deletedGreetingIds = new ArrayList<String>();

                    DbUtils.DataStatus dataStatus;
                    VzGreeting greeting;
                    GreetingType newGreetingType;
                    // Collects every failure of a delete or deactivation step; if any step fails
                    // the insert is skipped and the method returns null.
                    boolean deletedOk = true;

                    // Handle deleting greetings of the same type
                    if ((deleteGreetingsOfSameTypeFlag) && (null != allGreetings))
                    {
                        // An empty greeting list gives nothing to delete, in which case the new
                        // greeting is simply inserted.
                        if (allGreetings.size() > 0)
                        {
                            // go thru the list of all greetings
                            for (Iterator<VzGreeting> iter = allGreetings.iterator(); iter.hasNext();)
                            {
                                greeting = iter.next();
                                // Types are compared by enum identity; a greeting stored with an
                                // unrecognised type reads back as UNKNOWN and matches only an
                                // UNKNOWN new greeting.
                                newGreetingType = greeting.getType();
                                // If the greeting has the same type, delete it
                                if (newGreetingType == greetingType)
                                {
                                    // add to the deletedGreetingIds
                                    deletedGreetingIds.add(greeting.getId());

                                    // Delete the greeting from the greeting table
                                    int count = db.delete("VzGreeting", "Id = ?",
                                            new String[]{greeting.getId()});
                                    // Exactly one deleted row is required; any other count marks
                                    // the operation failed and drops the status list.
                                    if (count == 1)
                                    {
                                        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: Deleted greeting = " + greeting.getId());
                                        dataStatus = new DbUtils.DataStatus();
                                        dataStatus.greetingDeleted = true;
                                        // The returned greeting shows its state at deletion:
                                        // inactive and stamped with the new greeting's
                                        // updateTimeMillis.
                                        greeting.setActiveFlag(false);
                                        greeting.setUpdateTimeMillis(updateTimeMillis);
                                        dataStatus.greeting = greeting;
                                        // A fresh list is safe here because this branch runs at
                                        // most once per call (the loop breaks after the first
                                        // match), so no earlier entries can be lost.
                                        dataStatusArray = new ArrayList<DbUtils.DataStatus>();
                                        dataStatusArray.add(dataStatus);

                                        // If the delete succeeded, then also delete the attachment and its data
                                        String myAttachmentId = greeting.getAttachmentId();
                                        // An empty or null attachment id means the deleted
                                        // greeting had no attachment, as for the default
                                        // phone-number greeting, so nothing further is deleted.
                                        if ((null != myAttachmentId) && (!myAttachmentId.equals("")))
                                        {
                                            // Look up the attachment before deleting it from the attachment table
                                            VzAttachment attachment = getAttachmentInternal(myAttachmentId, db);
                                            if (null != attachment)
                                            {
                                                // Only the VzAttachment row is deleted; the returned
                                                // DataStatus carries the attachment record with its
                                                // path and filename for the caller.
                                                if (deleteAttachmentInternal(myAttachmentId, db))
                                                {
                                                    Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: " +
                                                            "Deleted attachmentId = " + myAttachmentId);
                                                    dataStatus = new DbUtils.DataStatus();
                                                    dataStatus.attachmentDeleted = true;
                                                    dataStatus.attachment = attachment;
                                                    if (null == dataStatusArray)
                                                    {
                                                        dataStatusArray = new ArrayList<DbUtils.DataStatus>();
                                                    }
                                                    dataStatusArray.add(dataStatus);
                                                }
                                                else
                                                {
                                                    Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: " +
                                                            "Couldn't delete attachmentId = " + myAttachmentId);
                                                    // A failed attachment delete aborts the whole add;
                                                    // the greeting delete is rolled back with it.
                                                    deletedOk = false;
                                                }
                                            }
                                            else
                                            {
                                                Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: " +
                                                        "attachmentId not found = " + myAttachmentId);
                                                // A greeting that names an attachment with no row
                                                // also aborts the add, so a dangling attachment id
                                                // blocks replacing that greeting type.
                                                deletedOk = false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: " +
                                                "Couldn't delete greetingId = " + greeting.getId());
                                        deletedOk = false;
                                        // A failed greeting delete drops the list built so far;
                                        // the insert is then skipped because deletedOk is false.
                                        dataStatusArray = null;
                                    }
                                    // Only the first greeting of the same type is deleted
                                    break;
                                }
                            }
                        }
                    }

                    // When the new greeting is active, every other active greeting from the
                    // snapshot is set inactive so at most one stays active after the commit.
                    if ((activeFlag) && (null != allGreetings))
                    {
                        if (allGreetings.size() > 0)
                        {
                            // go thru the list of all greetings
                            for (Iterator<VzGreeting> iter = allGreetings.iterator(); iter.hasNext();)
                            {
                                greeting = iter.next();

                                // First check if the id of this greeting and see if it is in the deletedGreetingIds array
                                // if it is then we know it was deleted, then no need to update
                                if ((!deletedGreetingIds.contains(greeting.getId()))
                                    && (greeting.getActiveFlag()))
                                {
                                    // Deactivation uses the new greeting's updateTimeMillis as the
                                    // change time for each affected greeting.
                                    boolean updateStatus = updateVoicemailGreetingInternal(greeting.getId(), false, updateTimeMillis, db);
                                    if (updateStatus)
                                    {
                                        dataStatus = new DbUtils.DataStatus();
                                        dataStatus.greetingUpdated = true;
                                        greeting.setActiveFlag(false);
                                        greeting.setUpdateTimeMillis(updateTimeMillis);
                                        dataStatus.greeting = greeting;
                                        if (null == dataStatusArray)
                                        {
                                            dataStatusArray = new ArrayList<DbUtils.DataStatus>();
                                        }
                                        dataStatusArray.add(dataStatus);
                                    }
                                    else
                                    {
                                        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: Couldn't update active to false for greetingId = " +
                                                greeting.getId());
                                        // A failed deactivation also aborts the add, so either all
                                        // other greetings end up inactive or none of the changes
                                        // are committed.
                                        deletedOk = false;
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when every delete and deactivation succeeded or none was
                    // needed.
                    if (deletedOk)
                    {
                        // Uses the overload that takes the open database, so the insert runs
                        // inside this transaction and under the lock already held.
                        boolean addStatus = addVoicemailGreetingInternal(voicemailGreetingId, greetingType, initialTimeMillis,
                                updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, db);
                        if (addStatus)
                        {
                            dataStatus = new DbUtils.DataStatus();
                            dataStatus.greetingAdded = true;
                            // The returned greeting is built from the parameters rather than read
                            // back, so it shows exactly what was passed in.
                            greeting = new VzGreeting();
                            greeting.setId(voicemailGreetingId);
                            greeting.setType(greetingType);
                            greeting.setInitialTimeMillis(initialTimeMillis);
                            greeting.setUpdateTimeMillis(updateTimeMillis);
                            greeting.setDurationSecs(durationSecs);
                            greeting.setActiveFlag(activeFlag);
                            greeting.setAttachmentId(attachmentId);
                            greeting.setUid(uid);
                            dataStatus.greeting = greeting;
                            if (null == dataStatusArray)
                            {
                                dataStatusArray = new ArrayList<DbUtils.DataStatus>();
                            }
                            dataStatusArray.add(dataStatus);

                            // The single commit point: only a successful insert marks the
                            // transaction successful.
                            db.setTransactionSuccessful();
                        }
                        else
                        {
                            Logger.getInstance().error("DbAndroidImpl::addVoicemailMessageImpl: Did not add voicemail greeting");
                            dataStatusArray = null;
                        }
                    }
                    else
                    {
                        dataStatusArray = null;
                    }

                    // The usage recount runs only when the add succeeded and the caller asked for
                    // it; the bootstrap path passes false.
                    if ((null != dataStatusArray) && (updateUsage))
                    {
                        if (serverUsageUsed) {
                            // Server usage elements to update
                            ArrayList<ServerUsageKey> serverUsageKeys = new ArrayList<ServerUsageKey>(2);

                            // Both the greeting count and the attachment storage sum are
                            // recomputed; the sum includes whatever attachment rows are present,
                            // whether or not the new greeting refers to one.
                            serverUsageKeys.add(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM);
                            serverUsageKeys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);

                            updateVoicemailServerUsageInternal(serverUsageKeys, db);
                        }
                    }
                }
                else
                {
                    Logger.getInstance().warn("DbAndroidImpl::addVoicemailGreetingImpl: Cannot add voicemail greeting. Id exists. existingG = " +
                            existingGreeting.toDebugStringInternal());
                    dataStatusArray = null;
                }
            }
            catch(Exception e)
            {
                // An exception drops any partial status list and, since the transaction was not
                // marked successful, every change is rolled back in finally.
                dataStatusArray = null;
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailGreetingImpl: Exception caught: " + e.getMessage(), e);
            }
            finally
            {
                // Only end a transaction that was actually begun.
                if (null != db && inTransaction)
                {
                    // endTransaction commits when setTransactionSuccessful was called and rolls
                    // back otherwise.
                    db.endTransaction();
                }
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: ret = " +
                VisualVoicemailUtils.getInstance().toDataStatusConcatStr(dataStatusArray, ","));
        return dataStatusArray;
    }

    //private::deleteAttachmentInternal
    /**
     * Delete the {@link VzAttachment} associated with the attachment Id in the database using the
     * given {@link SQLiteDatabase} instance.
     * @param attachmentId The attachment Id.
     * @param db The {@link SQLiteDatabase} instance.
     * @return true if delete successful, false otherwise.
     */
    private boolean deleteAttachmentInternal(String attachmentId, SQLiteDatabase db)
    {
        boolean ret = false;

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteAttachmentInternal: attachmentId = " +
                attachmentId);

        try
        {
            // Deletes by primary key and needs exactly one row, so a missing id returns false; it
            // begins no transaction of its own and must run under dbLock, and inside a caller's
            // transaction the delete rolls back with it.
            int rowCount = db.delete("VzAttachment",
                    "Id = ?",
                    new String[] { attachmentId });

            if (rowCount == 1)
            {
                //set the return flag
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::deleteAttachmentInternal: Exception caught: " +
                    e.getMessage(), e);
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteAttachmentInternal: ret = " +
                ret);

        //return the result
        return ret;
    }

    //private::deleteVoicemailGreetingInternal
    /**
     * Delete the greeting associated with the voicemail uid in the database using the
     * given {@link SQLiteDatabase} instance.
     * @param uid The voicemail uid.
     * @param db The {@link SQLiteDatabase} instance.
     * @return true if delete successful, false otherwise.
     */
    private boolean deleteVoicemailGreetingInternal(long uid, SQLiteDatabase db)
    {
        boolean ret = false;

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailGreetingInternal: uid = " +
                uid);

        try
        {
            // Deletes every greeting with this uid, since Uid is not unique; the result is true
            // only when exactly one row went, and the uid is bound as decimal text.
            int rowCount = db.delete("VzGreeting",
                    "Uid = ?",
                    new String[] { uid + "" });

            if (rowCount == 1)
            {
                //set the return flag
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::deleteVoicemailGreetingInternal: Exception caught: " +
                    e.getMessage(), e);
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailGreetingInternal: ret = " +
                ret);

        //return the result
        return ret;
    }

    //private::deleteVoicemailMessageInternal
    /**
     * Delete the voicemail associated with the voicemail uid in the database using the
     * given {@link SQLiteDatabase} instance.
     * @param uid The voicemail uid.
     * @param db The {@link SQLiteDatabase} instance.
     * @return true if delete successful, false otherwise.
     */
    private boolean deleteVoicemailMessageInternal(long uid, SQLiteDatabase db)
    {
        boolean ret = false;

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailMessageInternal: uid = " +
                uid);

        try
        {
            // Deletes every voicemail with this uid and reports true only for exactly one deleted
            // row; no attachment row or usage counter is touched here.
            int rowCount = db.delete("VzVoicemail",
                    "Uid = ?",
                    new String[] { uid + "" });

            if (rowCount == 1)
            {
                //set the return flag
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::deleteVoicemailMessageInternal: Exception caught: " +
                    e.getMessage(), e);
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailMessageInternal: ret = " +
                ret);

        //return the result
        return ret;
    }

    //private::encryptAllAttachments(String)
    /**
     * Encrypt all attachment records in the database.
     * @param passwdString The password string.
     */
    private void encryptAllAttachments(String passwdString)
    {
        //time to log at start
        long timeStart = System.currentTimeMillis();

        //debug
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbAndroidImpl::encryptAllAttachments:",
                timeStart);

        // Stays false when the attachment directory cannot be read, in which case the encryption
        // pass is skipped entirely.
        boolean unencryptedFilesExist = false;
        try
        {
            String attachmentPath = VzVisualVoicemailClient.getInstance().getAttachmentDirectory();
            // The pass below runs only when this check on the attachment directory, made with the
            // ".enc" suffix and true, returns true; otherwise no attachment is examined.
            unencryptedFilesExist = FileUtils.getInstance().existsFileEndsWith(attachmentPath,
                    ".enc", true);

            //debug
            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::encryptAllAttachments: unencryptedExists = " +
                    unencryptedFilesExist,
                    timeStart);
        }
        catch (VzVisualVoicemailException e) { }

        // Runs on the thread started by createDb, so nothing here blocks createDb's caller.
        if (unencryptedFilesExist)
        {
            //convenience variables
            ArrayList<VzAttachment> attachments = null;

            //need synchronized access to database
            synchronized (dbLock)
            {
                try
                {
                    //get the database instance
                    SQLiteDatabase db = dbHelper.getReadableDatabase();

                    // The attachment list is read under dbLock, and the lock is released before
                    // any file work, so database callers are not blocked while files are
                    // encrypted.
                    attachments = getAttachmentsInternal(db);

                    //info
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptAllAttachments: num attachments to check to encrypt = " +
                            (attachments != null ? attachments.size() : 0),
                            timeStart);
                } catch (Exception e)
                {
                    e.printStackTrace();

                    //error
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::encryptAllAttachments: Exception caught: " +
                            e.getMessage(), System.currentTimeMillis(), e);
                }
            }

            // Each attachment row is handed on with a 1-based position and the total for logging,
            // for example "[3/10]" for the third of ten.
            if (attachments != null &&
                    attachments.size() > 0)
            {
                //counter
                int attachmentCount = 0;

                //iterate
                for (VzAttachment attachment : attachments)
                {
                    // The counter rises before the call, so the first attachment logs as 1 rather
                    // than 0.
                    ++attachmentCount;

                    //encrypt the attachment
                    encryptAttachment(attachment,
                            attachmentCount,
                            attachments.size(),
                            passwdString);
                }
            }
        }
    }

    //private::encryptAttachment(VzAttachment, int, int, String)
    /**
     * Encrypt the attachment.
     * @param attachment The {@link VzAttachment}.
     * @param attachmentIndex The attachment index.
     * @param numAttachments The number of total attachments.
     * @param passwdString The password string.
     */
    private void encryptAttachment(VzAttachment attachment,
                                   int attachmentIndex,
                                   int numAttachments,
                                   String passwdString)
    {
        //aquire crypto lock
        synchronized (cryptoLock)
        {
            //get the time at start
            long timeStart = System.currentTimeMillis();

            //get the file path
            String attachmentFilePath = attachment.getPath() +
                    File.separator + attachment.getFilename();

            // Encrypts path/filename into path/filename.enc and deletes the plain file only after
            // a positive byte count was written; if any step fails the plain file stays, so a
            // later createDb run tries it again. The static cryptoLock keeps this to one file at a
            // time across all instances.
            try
            {
                // encrypt only if the unencrypted file exists
                if (FileUtils.getInstance().isFile(attachmentFilePath))
                {
                    //encrypt the attachment

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptAttachment: " +
                            "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                            "path = " + attachment.getPath() + ", " +
                            "filename = " + attachment.getFilename() + ", " +
                            "encrypting",
                            timeStart);

                    //get the content of unencrypted file
                    ByteArrayOutputStream byteArrOs = FileUtils.getInstance().getFileContent(attachment.getPath(),
                            attachment.getFilename(),
                            false);

                    // encrypt the data
                    if (byteArrOs != null &&
                            byteArrOs.size() > 0)
                    {
                        // The whole file is held in memory twice, as the plain bytes and as the
                        // encrypted result.
                        byte[] bytesToEncrypt = byteArrOs.toByteArray();

                        // Encrypted with the database key passed to createDb; a null or empty
                        // result is logged as unable to encrypt and the plain file is left alone.
                        byte[] bytesEncrypted = CryptoUtils.getInstance().encryptData(bytesToEncrypt,
                                passwdString, Logger.MODULE_NAME);

                        // write the encrypted file
                        if (bytesEncrypted != null &&
                                bytesEncrypted.length > 0)
                        {
                            ByteArrayInputStream byteArrIs = new ByteArrayInputStream(bytesEncrypted);
                            // The encrypted bytes go to a sibling file named with ".enc" appended,
                            // matching the name clearDb builds when crypto is enabled.
                            long bytesWritten = FileUtils.getInstance().storeFileContent(byteArrIs,
                                    attachment.getPath(),
                                    attachment.getFilename() + ".enc",
                                    false);

                            //debug
                            Logger.getInstance().logStartup(LogLevel.INFO,
                                    "DbAndroidImpl::encryptAttachment: " +
                                    "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                    "path = " + attachment.getPath() + ", " +
                                    "filename = " + attachment.getFilename() + ", " +
                                    "encryptedSize = " + bytesWritten,
                                    timeStart);

                            // Zero or fewer bytes written leaves the plain file in place so no
                            // content is lost.
                            if (bytesWritten > 0)
                            {
                                // encrypted file written; remove unencrypted file
                                boolean attDeleted = FileUtils.getInstance().deleteFile(attachmentFilePath);

                                //debug
                                Logger.getInstance().logStartup(LogLevel.INFO,
                                        "DbAndroidImpl::encryptAttachment: " +
                                        "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                        "path = " + attachment.getPath() + ", " +
                                        "filename = " + attachment.getFilename() + ", " +
                                        "deletedOrig = " + attDeleted,
                                        timeStart);
                            }
                        }
                        else
                        {
                            //debug
                            Logger.getInstance().logStartup(LogLevel.ERROR,
                                    "DbAndroidImpl::encryptAttachment: " +
                                    "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                    "path = " + attachment.getPath() + ", " +
                                    "filename = " + attachment.getFilename() + ", " +
                                    "unable to encrypt",
                                    timeStart);
                        }
                    }
                    else
                    {
                        //debug
                        Logger.getInstance().logStartup(LogLevel.ERROR,
                                "DbAndroidImpl::encryptAttachment: " +
                                "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                "path = " + attachment.getPath() + ", " +
                                "filename = " + attachment.getFilename() + ", " +
                                "unencrypted attachment not found",
                                timeStart);
                    }
                }
                else
                {
                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptAttachment: " +
                            "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                            "path = " + attachment.getPath() + ", " +
                            "filename = " + attachment.getFilename() + ", " +
                            "already encrypted",
                            timeStart);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                //error
                Logger.getInstance().logStartup(LogLevel.WARN,
                        "DbAndroidImpl::encryptAttachment: " +
                        "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                        "Exception caught: attachment file not encrypted, file = " +
                        attachmentFilePath,
                        timeStart, e);
            }
        }
    }

    //private::encryptDb
    private boolean encryptDb(String passwdString)
    {
        // Converts the plain database file into an SQLCipher file keyed by passwdString: removes a
        // stale vvm.db.enc, exports the plain database into a new vvm.db.enc, copies the schema
        // version across, then replaces vvm.db with the encrypted copy. Returns false when any of
        // these steps fails.
        boolean ret = true;

        // check if encrypted db exists; if yes, delete it
        boolean dbEncExists = existsDb(".enc");

        //debug
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbAndroidImpl::encryptDb: " +
                "dbEncExists = " + dbEncExists,
                System.currentTimeMillis());

        //convenience variable
        boolean dbEncExistsRemoved = true;

        // A leftover vvm.db.enc has to go first, since the ATTACH below would otherwise open that
        // existing file instead of creating an empty one for the export.
        if (dbEncExists)
        {
            try
            {
                String dbEncFile = dbDirectory +
                        File.separator +
                        "vvm.db" + ".enc";

                // Inside this branch dbEncExists is true, so a failed delete sets
                // dbEncExistsRemoved to false and the conversion is skipped.
                if (FileUtils.getInstance().deleteFile(dbEncFile))
                {
                    //assign
                    dbEncExistsRemoved = true;
                }
                else
                {
                    //assign
                    dbEncExistsRemoved = !dbEncExists;
                }
            }
            catch (VzVisualVoicemailException e)
            {
                //error
                Logger.getInstance().logStartup(LogLevel.ERROR,
                        "DbAndroidImpl::encryptDb: " +
                        "Exception caught: " +
                        e.getMessage(),
                        System.currentTimeMillis(), e);

                //assign
                dbEncExistsRemoved = false;
            }
        }

        //debug
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbAndroidImpl::encryptDb: dbEncExistsRemoved = " +
                dbEncExistsRemoved,
                System.currentTimeMillis());

        // False here means the stale copy could not be removed; the method returns false without
        // touching vvm.db.
        if (dbEncExistsRemoved)
        {
            //convenience variables
            String dbFileName = dbDirectory +
                    File.separator +
                    "vvm.db";

            //flag to track success
            boolean dbEncSuccess = false;

            //need synchronized access to database
            synchronized (dbLock)
            {
                //db
                SQLiteDatabase db = null;

                // The plain file is opened directly with an empty key rather than through the
                // helper, since the helper would apply the crypto key and fail to read it.
                try
                {
                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "opending db = " + dbFileName,
                            System.currentTimeMillis());

                    // open the unencrypted db
                    db = SQLiteDatabase.openDatabase(dbFileName, "",
                            null, SQLiteDatabase.CREATE_IF_NECESSARY);

                    // quotes doubled so they stay inside the SQL string literals
                    db.rawExecSQL("ATTACH DATABASE '" + (dbFileName + ".enc").replace("'", "''")
                            + "' AS encrypted KEY '" + String.valueOf(passwdString).replace("'", "''") + "';");
                    // sqlcipher_export copies every table and its rows from the open plain
                    // database into the attached encrypted one.
                    db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                    // Detaching before close leaves vvm.db.enc as a standalone file that can be
                    // reopened with the key.
                    db.rawExecSQL("DETACH DATABASE encrypted;");

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "encryption sql complete",
                            System.currentTimeMillis());
                    
                    // The version is read from the plain file and written onto the encrypted copy,
                    // so the helper later finds the stored version instead of 0, which would make
                    // it run onCreate.
                    int version = db.getVersion();

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "version = " + version,
                            System.currentTimeMillis());

                    //close the db
                    db.close();
                    db = null;

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "opending db = " + dbFileName + ".enc",
                            System.currentTimeMillis());

                    //open the encrypted db and set version
                    db = SQLiteDatabase.openDatabase(dbFileName + ".enc",
                                    passwdString,
                                    null,
                                    SQLiteDatabase.OPEN_READWRITE);

                    // Opening the encrypted copy with passwdString here also shows the key works
                    // before the plain file is deleted.
                    db.setVersion(version);

                    //close the db
                    db.close();
                    db = null;

                    //assign
                    dbEncSuccess = true;

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "encryption complete",
                            System.currentTimeMillis());
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    //error
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::getTableNamesInternal: " +
                            "Exception caught: " +
                            e.getMessage(),
                            System.currentTimeMillis(), e);
                }
                finally
                {
                    // Closes whichever handle an exception left open.
                    if (db != null)
                    {
                        db.close();
                        db = null;
                    }
                }
            }

            //debug
            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::encryptDb: " +
                    "encrypted = " + dbEncSuccess,
                    System.currentTimeMillis());

            // The file swap runs only after a complete export; a failed export leaves vvm.db as it
            // was.
            if (dbEncSuccess)
            {
                //convenience variables
                boolean unencrDbDeleted = false;
                boolean encrDbCopied = false;

                // Order of the swap: delete plain vvm.db, delete its -journal if any, copy
                // vvm.db.enc to vvm.db, delete vvm.db.enc; the helper later opens the file under
                // the original name, so the encrypted content has to end up there.
                try
                {
                    // delete the original db
                    unencrDbDeleted = FileUtils.getInstance().deleteFile(dbFileName);

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "deleted = " + unencrDbDeleted,
                            System.currentTimeMillis());

                    if (unencrDbDeleted)
                    {
                        // The plain database's rollback journal is removed so the copied encrypted
                        // file is not opened together with it.
                        if (existsDb("-journal"))
                        {
                            //delete journal file
                            boolean deleted = FileUtils.getInstance().deleteFile(dbFileName + "-journal");

                            //debug
                            Logger.getInstance().logStartup(LogLevel.INFO,
                                    "DbAndroidImpl::encryptDb: " +
                                    "deletedJ = " + deleted,
                                    System.currentTimeMillis());
                        }

                        //copy the file
                        encrDbCopied = FileUtils.getInstance().copyFile(
                                dbDirectory,
                                "vvm.db" + ".enc",
                                dbDirectory,
                                "vvm.db",
                                false
                        );

                        //debug
                        Logger.getInstance().logStartup(LogLevel.INFO,
                                "DbAndroidImpl::encryptDb: " +
                                "copied = " + encrDbCopied,
                                System.currentTimeMillis());

                        if (encrDbCopied)
                        {
                            // delete encrypted database file
                            boolean deleted = FileUtils.getInstance().deleteFile(dbFileName + ".enc");
                            
                            //debug
                            Logger.getInstance().logStartup(LogLevel.INFO,
                                    "DbAndroidImpl::encryptDb: " +
                                    "deleted2 = " + deleted,
                                    System.currentTimeMillis());

                            // vvm.db is already the encrypted copy at this point, but a leftover
                            // .enc still makes the method return false, so verifyEncryptDb reports
                            // ERROR and createDb fails.
                            if (deleted == false)
                            {
                                //error
                                Logger.getInstance().logStartup(LogLevel.ERROR,
                                        "DbAndroidImpl::encryptDb: " +
                                        "cannot delete encrypted db file",
                                        System.currentTimeMillis());

                                // keep going but reset the flag
                                ret = false;
                            }
                        }
                        else
                        {
                            //error
                            Logger.getInstance().logStartup(LogLevel.ERROR,
                                    "DbAndroidImpl::encryptDb: " +
                                    "cannot copy encrypted db file",
                                    System.currentTimeMillis());

                            //assign
                            ret = false;
                        }
                    }
                    else
                    {
                        //error
                        Logger.getInstance().logStartup(LogLevel.ERROR,
                                "DbAndroidImpl::encryptDb: " +
                                "cannot delete unencrypted db file",
                                System.currentTimeMillis());

                        //assign
                        ret = false;
                    }
                }
                catch (VzVisualVoicemailException e)
                {
                    //error
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::encryptDb: " +
                            "Exception caught: " +
                            e.getMessage(),
                            System.currentTimeMillis(), e);

                    //assign
                    ret = false;
                }
            }
            else
            {
                //error
                Logger.getInstance().logStartup(LogLevel.ERROR,
                        "DbAndroidImpl::encryptDb: " +
                        "cannot encrypt db file",
                        System.currentTimeMillis());

                //assign
                ret = false;
            }
        }
        else
        {
            //assign
            ret = false;
        }

        //return the result
        return ret;
    }

    //private::existsDb(String)
    /**
     * Return true if the file exists, false otherwise.
     * @param extension The file extension.
     * @return true if the file exists, false otherwise.
     */
    private boolean existsDb(String extension)
    {
        boolean ret = true;

        try
        {
            // extension is appended to vvm.db: "" checks the database itself, ".enc" the temporary
            // encrypted copy and "-journal" its journal; a failing isFile call is logged and
            // reported as not existing.
            String dbFileUnencryptedName = dbDirectory +
                    File.separator +
                    "vvm.db" + extension;

            ret = FileUtils.getInstance().isFile(dbFileUnencryptedName);
        }
        catch (VzVisualVoicemailException e)
        {
            //error
            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbAndroidImpl::existsDb: " +
                    "Exception caught: " +
                    e.getMessage(),
                    System.currentTimeMillis(), e);

            //assign
            ret = false;
        }

        //return the result
        return ret;
    }

    //private::getAttachmentInternal
    /**
     * Get the {@link VzAttachment} object for the given Id from the database using the given
     * {@link SQLiteDatabase} instance. Caller should hold the lock instance.
     * @param attachmentId The attachment Id.
     * @param db The {@link SQLiteDatabase} instance.
     * @return The {@link VzAttachment} object for the given attachment Id, null if no record found.
     */
    private VzAttachment getAttachmentInternal(String attachmentId,
                                               SQLiteDatabase db)
    {
        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentInternal: attachmentId = " +
                attachmentId);

        //convenience variables
        Cursor cursor = null;
        VzAttachment ret = null;

        try
        {
            // Id is the primary key, so at most one row comes back and only the first is mapped.
            cursor = db.query("VzAttachment",
                    null,
                    "Id = ?",
                    new String[] { attachmentId },
                    null,
                    null,
                    null);

            //check to ensure that we got valid cursor from the database
            if (cursor != null)
            {
                //check if cursor move to next record
                if (cursor.moveToNext())
                {
                    // Returns null as well when a column is missing from the cursor, since
                    // getVzAttachmentInternal then yields null.
                    ret = getVzAttachmentInternal(cursor);
                }
            }
            else
            {
                //error
                Logger.getInstance().error(
                        "DbAndroidImpl::getAttachmentInternal: Got null cursor:");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::getAttachmentInternal: Exception caught: " +
                    e.getMessage(), e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentInternal: ret = " +
                (ret != null ? ret.toDebugString() : null));

        //return the result
        return ret;
    }

    //private::getAttachmentsInternal(SQLiteDatabase)
    /**
     * Get the list of {@link VzAttachment} objects from the database using the given
     * {@link SQLiteDatabase} instance. Caller should hold the lock instance.
     * @param db The {@link SQLiteDatabase} instance.
     * @return The list of {@link VzAttachment} objects, null if not found.
     */
    private ArrayList<VzAttachment> getAttachmentsInternal(SQLiteDatabase db)
    {
        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentsInternal:");

        //convenience variables
        Cursor cursor = null;
        ArrayList<VzAttachment> ret = null;

        try
        {
            // Full table scan without ORDER BY; rows come back in whatever order SQLite produces.
            cursor = db.query("VzAttachment",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            //check to ensure that we got valid cursor from the database
            if (cursor != null)
            {
                //read all records
                while (cursor.moveToNext())
                {
                    VzAttachment vzAttachment = getVzAttachmentInternal(cursor);

                    //check to ensure valid list
                    if (ret == null)
                    {
                        // The list is created on the first row, so an empty table returns null
                        // rather than an empty list, and callers test both null and size.
                        ret = new ArrayList<>();
                    }

                    //add to the list
                    ret.add(vzAttachment);
                }
            }
            else
            {
                //error
                Logger.getInstance().error(
                        "DbAndroidImpl::getAttachmentsInternal: Got null cursor:");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::getAttachmentsInternal: Exception caught: " +
                    e.getMessage(), e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentsInternal: ret = " +
                VisualVoicemailUtils.getInstance().toAttachmentConcatStr(ret, ","));

        //return the result
        return ret;
    }

    private String getDbVersionInternal(SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getDbVersionInternal:");
        String ret = null;
        Cursor cursor = null;
        try {
            String query = String.format("PRAGMA cipher_version;");
            cursor = db.rawQuery(query, null);     
            cursor.moveToFirst();
            ret = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getDbVersionInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getDbVersionInternal: ret = "+ret);
        return ret;
    }

    /**
     * Returns the Value for key, or null when no row matches, the column is missing or the query
     * throws; callers cannot tell these cases apart and treat all of them as absent.
     */
    private String getServerConfigValueInternal(String key, SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getServerConfigValueInternal: key = "+key);
        String ret = null;
        Cursor cursor = null;
        try {
            // Key is the primary key, so the first row is the only row.
            cursor = db.query("VmsServerConfig", null, "Key = ?", new String[] { key }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex("Value");
                    if (idx >= 0) {
                        ret = cursor.getString(idx);
                    } else {
                        Logger.getInstance().error("DbAndroidImpl::getServerConfigValueInternal: Got invalid column index:");
                    }
                }
            } else {
                Logger.getInstance().error("DbAndroidImpl::getServerConfigValueInternal: Got null cursor:");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getServerConfigValueInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getServerConfigValueInternal: ret = "+ret);
        return ret;
    }

    /**
     * Same lookup as getServerConfigValueInternal on the usage table, returning the BIGINT value
     * as a Long or null when absent or on error.
     */
    private Long getServerUsageValueInternal(String key, SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getServerUsageValueInternal: key = "+key);
        Long ret = null;
        Cursor cursor = null;
        try {
            cursor = db.query("VmsServerUsage", null, "Key = ?", new String[] { key }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex("Value");
                    if (idx >= 0) {
                        // getLong on the NOT NULL column; the result is boxed so null can still
                        // signal absence.
                        ret = cursor.getLong(idx);
                    } else {
                        Logger.getInstance().error("DbAndroidImpl::getServerUsageValueInternal: Got invalid column index:");
                    }
                }
            } else {
                Logger.getInstance().error("DbAndroidImpl::getServerUsageValueInternal: Got null cursor:");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getServerUsageValueInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getServerUsageValueInternal: ret = "+ret);
        return ret;
    }

    /**
     * Reads the first StatusConfig row with no WHERE clause; the table normally holds only the row
     * keyed 0, so that row is the one returned, and an empty table gives null.
     */
    private StatusConfig getStatusConfigInternal(SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfigInternal:");
        StatusConfig ret = null;
        Cursor cursor = null;
        try {
            // No selection arguments are needed because the table is expected to contain the
            // single default row.
            cursor = db.query("StatusConfig", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int idx1 = cursor.getColumnIndex("ClientType");
                    int idx2 = cursor.getColumnIndex("EnvironmentType");
                    int idx3 = cursor.getColumnIndex("ProvisioningStatus");
                    int idx4 = cursor.getColumnIndex("ReturnCode");
                    int idx5 = cursor.getColumnIndex("DeviceType");
                    int idx6 = cursor.getColumnIndex("Server");
                    int idx7 = cursor.getColumnIndex("ImapPort");
                    int idx8 = cursor.getColumnIndex("ImapUser");
                    int idx9 = cursor.getColumnIndex("ImapPassword");
                    int idx10 = cursor.getColumnIndex("SmtpPort");
                    int idx11 = cursor.getColumnIndex("SmtpUser");
                    int idx12 = cursor.getColumnIndex("SmtpPassword");
                    int idx13 = cursor.getColumnIndex("Languages");
                    int idx14 = cursor.getColumnIndex("GreetingLength");
                    int idx15 = cursor.getColumnIndex("VoiceSignatureLength");
                    int idx16 = cursor.getColumnIndex("CliDependentGreetingLength");
                    int idx17 = cursor.getColumnIndex("PasswordLengthMin");
                    int idx18 = cursor.getColumnIndex("PasswordLengthMax");
                    int idx19 = cursor.getColumnIndex("GatewayUrl");
                    // All 19 columns must be present; if the schema lacks any of them the whole
                    // config is null rather than partly filled.
                    if ( (idx1 >= 0) &&
                            (idx2 >= 0) &&
                            (idx3 >= 0) &&
                            (idx4 >= 0) &&
                            (idx5 >= 0) &&
                            (idx6 >= 0) &&
                            (idx7 >= 0) &&
                            (idx8 >= 0) &&
                            (idx9 >= 0) &&
                            (idx10 >= 0) &&
                            (idx11 >= 0) &&
                            (idx12 >= 0) &&
                            (idx13 >= 0) &&
                            (idx14 >= 0) &&
                            (idx15 >= 0) &&
                            (idx16 >= 0) &&
                            (idx17 >= 0) &&
                            (idx18 >= 0) &&
                            (idx19 >= 0) ) {
                        // Each enum column falls back to a fixed value when create() returns null,
                        // so the returned config never holds a null client, environment,
                        // provisioning status or return code.
                        ClientType clientType = ClientType.create(cursor.getString(idx1));
                        if (clientType == null)
                            clientType = ClientType.REAL;

                        EnvironmentType environmentType = EnvironmentType.create(cursor.getString(idx2));
                        if (environmentType == null)
                            environmentType = EnvironmentType.PRODUCTION;

                        StatusProvisioningStatus provisioningStatus = StatusProvisioningStatus.create(cursor.getString(idx3));
                        if (provisioningStatus == null)
                            provisioningStatus = StatusProvisioningStatus.UNKNOWN;

                        StatusReturnCode returnCode = StatusReturnCode.create(cursor.getString(idx4));
                        if (returnCode == null)
                            returnCode = StatusReturnCode.SYSTEM_ERROR;

                        // DeviceType is the only one of these five columns the schema allows to be
                        // NULL, and addDefaultStatusConfig leaves it unset; whatever create
                        // returns null for becomes REQUESTED_DISABLED.
                        MessageDeviceType deviceType = MessageDeviceType.create(cursor.getString(idx5));
                        if (deviceType == null)
                            deviceType = MessageDeviceType.REQUESTED_DISABLED;

                        String server = cursor.getString(idx6);
                        // The port and length columns are nullable and unset in the default row
                        // until updateStatusConfig writes them.
                        int imapPort = cursor.getInt(idx7);
                        String imapUser = cursor.getString(idx8);
                        String imapPassword = cursor.getString(idx9);
                        int smtpPort = cursor.getInt(idx10);
                        String smtpUser = cursor.getString(idx11);
                        String smtpPassword = cursor.getString(idx12);
                        String languages = cursor.getString(idx13);
                        int greetingLength = cursor.getInt(idx14);
                        int signatureLength = cursor.getInt(idx15);
                        int dependentGreetingLength = cursor.getInt(idx16);
                        int passwordLengthMin = cursor.getInt(idx17);
                        int passwordLengthMax = cursor.getInt(idx18);
                        String gatewayUrl = cursor.getString(idx19);
                        
                        // The object is built only after every column has been read, so an
                        // exception while reading leaves ret null.
                        ret = new StatusConfig();
                        ret.setClientType(clientType);
                        ret.setEnvironmentType(environmentType);
                        ret.setProvisioningStatus(provisioningStatus);
                        ret.setReturnCode(returnCode);
                        ret.setDeviceType(deviceType);
                        ret.setServer(server);
                        ret.setImapPort(imapPort);
                        ret.setImapUser(imapUser);
                        ret.setImapPassword(imapPassword);
                        ret.setSmtpPort(smtpPort);
                        ret.setSmtpUser(smtpUser);
                        ret.setSmtpPassword(smtpPassword);
                        ret.setLanguages(languages);
                        ret.setGreetingLength(greetingLength);
                        ret.setVoiceSignatureLength(signatureLength);
                        ret.setCliDependentGreetingLength(dependentGreetingLength);
                        ret.setPasswordLengthMin(passwordLengthMin);
                        ret.setPasswordLengthMax(passwordLengthMax);
                        ret.setGatewayUrl(gatewayUrl);
                    } else {
                        ret = null;
                        Logger.getInstance().error("DbAndroidImpl::getStatusConfigInternal: Got invalid column index:");
                    }
                }
            } else {
                ret = null;
                Logger.getInstance().error("DbAndroidImpl::getStatusConfigInternal: Got null cursor:");
            }
        } catch (Exception e) {
            ret = null;
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getStatusConfigInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfigInternal: ret = "+ret);
        return ret;
    }

    /**
     * Opens vvm.db directly with the given key, bypassing the helper, lists its tables and closes
     * it again; verifyEncryptDb uses a non-empty result to tell whether a key opens the file or
     * whether the file is plain. Any failure returns null and is logged differently for a
     * non-empty key and an empty one.
     */
    private ArrayList<String> getTableNames(String key) {
        ArrayList<String> ret = null;
        synchronized (dbLock) {
            SQLiteDatabase connDB = null;
            try {
                // OPEN_READWRITE without a create flag requires the file to exist; verifyEncryptDb
                // calls this only after existsDb("") returned true.
                connDB = SQLiteDatabase.openDatabase(dbDirectory + File.separator + "vvm.db", key, null,
                        SQLiteDatabase.OPEN_READWRITE);
                ret = getTableNamesInternal(key, connDB);
            } catch (Exception e) {
                // An empty key that fails is logged as an encrypted file and a non-empty key that
                // fails as a wrong key; both return null.
                if (key != null && !key.equals("")) {
                    Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::getTableNames: exception when listing tables with key, meaning the key is incorrect: " + e.getMessage(), System.currentTimeMillis(), e);
                } else {
                    Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::getTableNames: exception when listing tables with no key, meaning the db is encrypted", System.currentTimeMillis());
                }
            } finally {
                if (connDB != null) {
                    connDB.close();
                }
            }
            // The connection is closed in finally before the lock is released, so the helper never
            // shares the file with this handle.
            return ret;
        }
    }
    /** 
     * Get the list of table names from the DB
     * 
     * @return the list of table names from the DB
     */
    private ArrayList<String> getTableNamesInternal(String aDbKey, SQLiteDatabase aSqlDb) {
        Logger.getInstance().logStartup(LogLevel.DEBUG,
                "DbAndroidImpl::getTableNamesInternal:",
                System.currentTimeMillis());
        Cursor cursor = null;
        
        ArrayList<String> ret = null;
        
        ArrayList<String> tableNames = null;
        String tableName = null;
        
        // Reading sqlite_master is the first access to the file's pages, so a wrong key, or a
        // missing key on an encrypted file, surfaces as an exception either here or when
        // getTableNames opens the file, and the result is null.
        try {
            // Need to initialize encryption key before access
            aSqlDb.execSQL("PRAGMA KEY='" + String.valueOf(aDbKey).replace("'", "''") + "';");
            
            // Lists the names of ordinary tables only; indexes, views and triggers are excluded by
            // type='table'.
            String sql = String.format("SELECT name FROM sqlite_master " +
                    "WHERE type='table';");

            cursor = aSqlDb.rawQuery(sql, null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    tableName = cursor.getString(0);
                    if(tableNames == null) {
                        tableNames = new ArrayList<String>();
                    }
                    tableNames.add(tableName);
                }
            } 
            else {
                Logger.getInstance().logStartup(LogLevel.DEBUG,
                        "DbAndroidImpl::getTableNamesInternal: Got null cursor:",
                        System.currentTimeMillis());
            }
            
        } 
        catch (Exception e) {
            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbAndroidImpl::getTableNamesInternal: Exception caught: "+e.getMessage(),
                    System.currentTimeMillis(),
                    e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // Assigned in finally, so names read before an exception are still returned rather
            // than discarded.
            ret = tableNames;
        }
        
        Logger.getInstance().logStartup(LogLevel.DEBUG,
                "DbAndroidImpl::getTableNamesInternal: ret = "+VisualVoicemailUtils.getInstance().toStringConcatStr(ret, ","),
                System.currentTimeMillis());                       
        return ret;
    }

    /**
     * Read total number of voicemail messages with the given unseen flag that are stored in the local Voicemail database. 
     * 
     * @return total number of voicemail messages with the given unseen flag that are stored in the local Voicemail database.
     */
    private Integer getUnseenVoicemailMessageCountInternal(boolean aUnseenFlag, SQLiteDatabase aSqlDb) {
        // Counts voicemails whose UnseenFlag equals the given boolean; null means the query
        // failed, not zero rows.
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCountInternal: unseenFlag = "+aUnseenFlag);
        Cursor cursor = null;
        Integer globalTotal = null;
        // true becomes 1 and false 0, matching how the flag is stored, so a count with true
        // returns the unseen messages.
        int unseenFlag = aUnseenFlag?1:0;
        try {
            String query = "SELECT COUNT(*) FROM VzVoicemail WHERE UnseenFlag = ?";
            cursor = aSqlDb.rawQuery(query,new String[] {String.valueOf(unseenFlag)});
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    globalTotal = cursor.getInt(0);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getUnseenVoicemailMessageCountInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCountInternal: ret = "+globalTotal);                       
        return globalTotal;
    }

    /**
     * Get the VzGreeting with provided {@link GreetingType aGreetingType}.
     * 
     * @param aGreetingType from desired VzGreeting record.
     * @return the VzGreeting with provided {@link GreetingType aGreetingType}.
     */
    private VzGreeting getVoicemailGreetingInternal(GreetingType aGreetingType, SQLiteDatabase aSqlDb) {
        // Returns the first greeting whose type matches; with no ORDER BY, which greeting comes
        // back when several share a type is up to SQLite.
        VzGreeting ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: greetingType = "+aGreetingType);
        
        Cursor cursor = null;
        try {
            // A null type is looked up as UNKNOWN, matching greetings whose stored type the reader
            // did not recognise.
            String type = (aGreetingType == null ? GreetingType.UNKNOWN.getValue() : aGreetingType.getValue());

            cursor = aSqlDb.query(
            		"VzGreeting", 
            		null, 
            		"Type LIKE ?", 
            		new String[] { type }, 
            		null, 
            		null, 
            		null);
            
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzGreetingInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }
    
    
   /**
    * Get the VzGreeting with provided greeting id.
    *
    * @param aGreetingId from desired VzGreeting record.
    * @return the VzGreeting with provided greeting id.
    */
    private VzGreeting getVoicemailGreetingInternal(String aGreetingId, SQLiteDatabase aSqlDb) {
        // Looks up one greeting by its primary key; null means no match or an error.
        VzGreeting ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: voicemailGreetingId = "+aGreetingId);
        
        Cursor cursor = null;
        try {
            cursor = aSqlDb.query(
            		"VzGreeting", 
            		null, 
            		"Id = ?", 
            		new String[] {aGreetingId}, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzGreetingInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }
    
    /**
     * Get the VzGreeting with provided uid.
     * 
     * @param aUid from desired VzGreeting record.
     * @return the VzGreeting with provided uid.
     */
    private VzGreeting getVoicemailGreetingInternal(long aUid, SQLiteDatabase aSqlDb) {
        // Several greetings can share a uid, for example uid 0 for the default and bootstrapped
        // greetings; only the first matching row is returned.
        VzGreeting ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: uid = "+aUid);
        
        Cursor cursor = null;
        try {
            cursor = aSqlDb.query(
            		"VzGreeting", 
            		null, 
            		"Uid = ?", 
            		new String[] {aUid+""}, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzGreetingInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }

    /**
     * Get total number of VzGreetings that are stored in the local Voicemail database.
     * 
     * @return total number of VzGreetings that are stored in the local Voicemail database.
     */
    private Integer getVoicemailGreetingsCountInternal(SQLiteDatabase aSqlDb) {
        // Counts all greeting rows; used by the usage recount for GREETINGS_MESSAGE_USED_NUM.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsCountInternal:");
        android.database.Cursor cursor = null;
        Integer globalTotal = null;
        try {
            String query = "SELECT COUNT(*) FROM VzGreeting";
            cursor = aSqlDb.rawQuery(query,null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    globalTotal = cursor.getInt(0);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingsCountInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();                   
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsCountInternal: ret = "+globalTotal);                       
        return globalTotal;
    }

    /** 
     * Read the list of VzGreeting from Voicemail database
     * 
     * @return the list of VzGreeting from Voicemail database
     */
    private ArrayList<VzGreeting> getVoicemailGreetingsInternal(SQLiteDatabase aSqlDb) {
        // Returns every greeting, or null when the table is empty or the query fails; add, update
        // and delete take this list as their snapshot of the current greetings.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsInternal:");
        
        ArrayList<VzGreeting> ret = null;
        android.database.Cursor cursor = null;
        try {
            cursor = aSqlDb.query("VzGreeting", 
            		null, 
            		null, 
            		null, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                	VzGreeting greeting = getVzGreetingInternal(cursor);
                    if(ret == null) {
                        ret = new ArrayList<VzGreeting>();
                    }
                    ret.add(greeting);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingsInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingsInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsInternal: ret = "+VisualVoicemailUtils.getInstance().toGreetingConcatStr(ret, ","));                       
        return ret;
    }

    /**
     * Get total number of messages that are stored in the local Voicemail database.
     * 
     * @return total number of messages that are stored in the local Voicemail database.
     */
    private Integer getVoicemailMessageCountInternal(SQLiteDatabase aSqlDb) {
        // Counts all voicemail rows; used by the usage recount for INBOX_MESSAGE_USED_NUM.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageCountInternal:");
        android.database.Cursor cursor = null;
        Integer globalTotal = null;
        try {
            String query = "SELECT COUNT(*) FROM VzVoicemail";
            cursor = aSqlDb.rawQuery(query,null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    globalTotal = cursor.getInt(0);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageCountInternal: ret = "+globalTotal);                       
        return globalTotal;
    }

    /** 
     * 
     * @param dbGetBySql selection clause, "Uid = ?" for uid lookup or the original uid clause
     * for original uid lookup
     * @param uid The UID to lookup
     * @return VzVoicemail from Voicemail DB matching the selection, or null
     */
    private VzVoicemail getVoicemailMessageInternal(String dbGetBySql, long uid, SQLiteDatabase aSqlDb) {
        // dbGetBySql is used as the selection clause as given, with the uid as its only argument;
        // callers pass "Uid = ?" or "OriginalUid = ?", and the log labels anything other than the
        // exact Uid clause as OriginalUid.
        VzVoicemail ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: dbGetBySql = "+(dbGetBySql.equals("Uid = ?")?"Uid":"OriginalUid")+", uid = "+uid);
        
        Cursor cursor = null;
        try {
            cursor = aSqlDb.query("VzVoicemail", 
            		null,
            		dbGetBySql, 
            		new String[] {uid+""}, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzVoicemailInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }
    /**
     * Looks up one voicemail by its string Id, the primary key; unlike the three-argument
     * overload, its String parameter is the id itself, not a selection clause.
     */
    private VzVoicemail getVoicemailMessageInternal(String voicemailMessageId, SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);

        VzVoicemail ret = null;

        // Query the database to get the voicemail by its primary key
        Cursor cursor = null;

        try
        {
            String selection = "Id = ?";
            String[] selectionArgs = { voicemailMessageId };

            cursor = sqLiteDatabase.query("VzVoicemail", null, selection, selectionArgs,
                                          null, null, null);

            if(cursor != null)
            {
                if(cursor.moveToNext())
                {
                    ret = getVzVoicemailInternal(cursor);
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
            ret = null;
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = " +
                                   ((ret != null)?(ret.toDebugStringInternal()):(null)));
        return ret;
    }

    /**
     * Returns the voicemails whose chosen timestamp lies within the inclusive range, sorted on
     * that timestamp, or null when none match or the query fails.
     */
    private ArrayList<VzVoicemail> getVoicemailMessagesInternal(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType, SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessagesInternal: notBeforeTimestampMillis = " + notBeforeTimestampMillis +
                                   ", notAfterTimestampMillis = " + notAfterTimestampMillis +
                                   ", timestampType = " + timestampType +
                                   ", orderByType = " + orderByType);


        // Any timestampType other than UPDATE, including null, filters on InitialTimeMillis.
        String timestampStr = "InitialTimeMillis";
        String selection = "InitialTimeMillis >= ? AND InitialTimeMillis <= ?";
        if(timestampType == TimestampType.UPDATE)
        {
            timestampStr = "UpdateTimeMillis";
            selection = "UpdateTimeMillis >= ? AND UpdateTimeMillis <= ?";
        }

        String orderBy;
        // Any orderByType other than DESCENDING, including null, sorts ascending; for example
        // UPDATE with DESCENDING and bounds 1000 and 2000 gives "UpdateTimeMillis >= 1000 AND
        // UpdateTimeMillis <= 2000" ordered by "UpdateTimeMillis DESC".
        if(orderByType == OrderByType.DESCENDING)
        {
            orderBy = timestampStr + " DESC";
        }
        else
        {
            orderBy = timestampStr + " ASC";
        }

        ArrayList<VzVoicemail> ret = null;

        // Query the database to get the voicemails in the time range, ordered by timestamp
        Cursor cursor = null;

        try
        {
            // Bounds are bound as decimal text and compared numerically through the integer
            // affinity of the column; a lower bound above the upper one matches nothing and yields
            // null.
            String[] selectionArgs = { Long.toString(notBeforeTimestampMillis), Long.toString(notAfterTimestampMillis) };
            cursor = sqLiteDatabase.query("VzVoicemail", null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    VzVoicemail voicemail = getVzVoicemailInternal(cursor);

                    if (ret == null)
                    {
                        ret = new ArrayList<VzVoicemail>();
                    }

                    ret.add(voicemail);
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessagesInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            // Voicemails read before the failure are still returned
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessagesInternal: ret = " +
                                   VisualVoicemailUtils.getInstance().toVoicemailConcatStr(ret, ","));
        return ret;
    }

    /**
     * Maps every stored key that ServerConfigKey.create recognises to its value; keys it does not
     * recognise are skipped with a warning, and an empty table gives null rather than an empty
     * map.
     */
    private HashMap<ServerConfigKey, String> getVoicemailServerConfigInternal(SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerConfigInternal:");

        HashMap<ServerConfigKey, String> ret = null;

        // Query the database to get all the configs
        Cursor cursor = null;

        try
        {
            cursor = sqLiteDatabase.query("VmsServerConfig", null, null, null, null, null, null);

            if(cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int columnIdx = cursor.getColumnIndex("Key");
                    int columnIdx2 = cursor.getColumnIndex("Value");

                    if ((columnIdx >= 0) && (columnIdx2 >= 0))
                    {
                        String keyStr = cursor.getString(columnIdx);
                        String value = cursor.getString(columnIdx2);
                        // Keys are stored as getValue() strings and converted back here, so a key
                        // written by other code and unknown to the enum is dropped from the map.
                        ServerConfigKey serverConfigKey = ServerConfigKey.create(keyStr);

                        if (serverConfigKey != null)
                        {
                            if (ret == null)
                            {
                                ret = new HashMap<ServerConfigKey, String>();
                            }

                            ret.put(serverConfigKey, value);
                        }
                        else
                        {
                            Logger.getInstance().warn("DbAndroidImpl::getVoicemailServerConfigInternal: Key found invalid: " + keyStr);
                        }
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfigInternal: Got invalid column index:");
                    }
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfigInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfigInternal: Exception caught: " + ex.getMessage(), ex);
            ret = null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerConfigInternal: ret = " +
                                   VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(ret));
        return ret;
    }

    /**
     * Usage counterpart of getVoicemailServerConfigInternal, returning Long values; an error
     * discards rows already read and returns null.
     */
    private HashMap<ServerUsageKey, Long> getVoicemailServerUsageInternal(SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerUsageInternal:");

        HashMap<ServerUsageKey, Long> ret = null;

        // Query the database to get all the usages
        Cursor cursor = null;

        try
        {
            cursor = sqLiteDatabase.query("VmsServerUsage", null, null, null, null, null, null);

            if(cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int columnIdx = cursor.getColumnIndex("Key");
                    int columnIdx2 = cursor.getColumnIndex("Value");

                    if ((columnIdx >= 0) && (columnIdx2 >= 0))
                    {
                        String keyStr = cursor.getString(columnIdx);
                        Long value = cursor.getLong(columnIdx2);
                        ServerUsageKey serverUsageKey = ServerUsageKey.create(keyStr);

                        if (serverUsageKey != null)
                        {
                            if (ret == null)
                            {
                                ret = new HashMap<ServerUsageKey, Long>();
                            }

                            ret.put(serverUsageKey, value);
                        }
                        else
                        {
                            Logger.getInstance().warn("DbAndroidImpl::getVoicemailServerUsageInternal: Key found invalid: " + keyStr);
                        }
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsageInternal: Got invalid column index:");
                    }
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsageInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsageInternal: Exception caught: " + ex.getMessage(), ex);
            ret = null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerUsageInternal: ret = " +
                                   VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));
        return ret;
    }

    /**
     * Maps the cursor's current row to a VzAttachment without moving the cursor; returns null when
     * any of the six columns is missing from the result set.
     */
    private VzAttachment getVzAttachmentInternal(android.database.Cursor cursor)
    {
        VzAttachment ret = null;

        Logger.getInstance().debug("DbAndroidImpl::getVzAttachmentInternal:");

        int columnIdx = cursor.getColumnIndex("Id");
        int columnIdx2 = cursor.getColumnIndex("Path");
        int columnIdx3 = cursor.getColumnIndex("Filename");
        int columnIdx4 = cursor.getColumnIndex("ContentType");
        int columnIdx5 = cursor.getColumnIndex("Size");
        int columnIdx6 = cursor.getColumnIndex("ContentId");

        if ((columnIdx >= 0) && (columnIdx2 >= 0) && (columnIdx3 >= 0) && (columnIdx4 >= 0) && (columnIdx5 >= 0) && (columnIdx6 >= 0))
        {
            String id = cursor.getString(columnIdx);
            String path = cursor.getString(columnIdx2);
            String filename = cursor.getString(columnIdx3);
            String contentType = cursor.getString(columnIdx4);
            long size = cursor.getLong(columnIdx5);
            String contentId = cursor.getString(columnIdx6);

            ret = new VzAttachment();


            // API ret data
            ret.setId(id);


            // Internal-only data
            ret.setId(id);
            ret.setPath(path);
            ret.setFilename(filename);
            ret.setContentType(contentType);
            ret.setSize(size);
            ret.setContentId(contentId);
        }
        else
        {
            Logger.getInstance().error("DbAndroidImpl::getVzAttachmentInternal: Got invalid column index:");
        }

        Logger.getInstance().debug("DbAndroidImpl::getVzAttachmentInternal: ret = " +
                                   ((ret != null)?(ret.toDebugString()):(null)));
        return ret;
    }

    /**
     * Maps the cursor's current row to a VzGreeting, or null when any of the eight columns is
     * missing.
     */
    private VzGreeting getVzGreetingInternal(android.database.Cursor cursor)
    {
        VzGreeting ret = null;

        Logger.getInstance().debug("DbAndroidImpl::getVzGreetingInternal:");

        int columnIdx = cursor.getColumnIndex("Id");
        int columnIdx2 = cursor.getColumnIndex("Type");
        int columnIdx3 = cursor.getColumnIndex("InitialTimeMillis");
        int columnIdx4 = cursor.getColumnIndex("UpdateTimeMillis");
        int columnIdx5 = cursor.getColumnIndex("DurationSecs");
        int columnIdx6 = cursor.getColumnIndex("ActiveFlag");
        int columnIdx7 = cursor.getColumnIndex("AttachmentId");
        int columnIdx8 = cursor.getColumnIndex("Uid");

        if ((columnIdx >= 0) && (columnIdx2 >= 0) && (columnIdx3 >= 0) && (columnIdx4 >= 0) &&
                (columnIdx5 >= 0) && (columnIdx6 >= 0) && (columnIdx7 >= 0) && (columnIdx8 >= 0))
        {
            String id = cursor.getString(columnIdx);
            String typeStr = cursor.getString(columnIdx2);
            long initialTimeMillis = cursor.getLong(columnIdx3);
            long updateTimeMillis = cursor.getLong(columnIdx4);
            int durationSecs = cursor.getInt(columnIdx5);
            // Only the stored value 1 counts as active; any other integer reads as inactive.
            boolean activeFlag = cursor.getInt(columnIdx6) == 1;
            String attachmentId = cursor.getString(columnIdx7);
            long uid = cursor.getLong(columnIdx8);

            // A type string that create() does not recognise becomes UNKNOWN rather than null.
            GreetingType type = GreetingType.create(typeStr);
            if(type == null)
            {
                type = GreetingType.UNKNOWN;
            }

            ret = new VzGreeting();


            // API ret data
            ret.setId(id);
            ret.setType(type);
            ret.setInitialTimeMillis(initialTimeMillis);
            ret.setUpdateTimeMillis(updateTimeMillis);
            ret.setDurationSecs(durationSecs);
            ret.setActiveFlag(activeFlag);
            ret.setAttachmentId(attachmentId);


            // Internal-only data
            ret.setUid(uid);
        }
        else
        {
            Logger.getInstance().error("DbAndroidImpl::getVzGreetingInternal: Got invalid column index:");
        }

        Logger.getInstance().debug("DbAndroidImpl::getVzGreetingInternal: ret = " +
                                   ((ret != null)?(ret.toDebugStringInternal()):(null)));
        return ret;
    }

    /**
     * Maps the cursor's current row to a VzVoicemail, or null when any of the fifteen columns is
     * missing; callers rely on every query selecting all columns.
     */
    private VzVoicemail getVzVoicemailInternal(android.database.Cursor cursor)
    {
        VzVoicemail ret = null;

        Logger.getInstance().debug("DbAndroidImpl::getVzVoicemailInternal:");

        int columnIdx = cursor.getColumnIndex("Id");
        int columnIdx2 = cursor.getColumnIndex("FromEndpoint");
        int columnIdx3 = cursor.getColumnIndex("ToEndpoint");
        int columnIdx4 = cursor.getColumnIndex("InitialTimeMillis");
        int columnIdx5 = cursor.getColumnIndex("UpdateTimeMillis");
        int columnIdx6 = cursor.getColumnIndex("DurationSecs");
        int columnIdx7 = cursor.getColumnIndex("Priority");
        int columnIdx8 = cursor.getColumnIndex("Sensitivity");
        int columnIdx9 = cursor.getColumnIndex("UnseenFlag");
        int columnIdx10 = cursor.getColumnIndex("AttachmentId");
        int columnIdx11 = cursor.getColumnIndex("TranscriptionState");
        int columnIdx12 = cursor.getColumnIndex("TranscriptionResult");
        int columnIdx13 = cursor.getColumnIndex("TranscriptionText");
        int columnIdx14 = cursor.getColumnIndex("Uid");
        int columnIdx15 = cursor.getColumnIndex("OriginalUid");

        if ((columnIdx >= 0) && (columnIdx2 >= 0) && (columnIdx3 >= 0) && (columnIdx4 >= 0) &&
                (columnIdx5 >= 0) && (columnIdx6 >= 0) && (columnIdx7 >= 0) && (columnIdx8 >= 0) &&
                (columnIdx9 >= 0) && (columnIdx10 >= 0) && (columnIdx11 >= 0) && (columnIdx12 >= 0) &&
                (columnIdx13 >= 0) && (columnIdx14 >= 0) && (columnIdx15 >= 0))
        {
            String id = cursor.getString(columnIdx);
            String fromEndpoint = cursor.getString(columnIdx2);
            String toEndpoint = cursor.getString(columnIdx3);
            long initialTimeMillis = cursor.getLong(columnIdx4);
            long updateTimeMillis = cursor.getLong(columnIdx5);
            int durationSecs = cursor.getInt(columnIdx6);
            String priorityStr = cursor.getString(columnIdx7);
            String sensitivityStr = cursor.getString(columnIdx8);
            // Only 1 is read as unseen, matching the 1 or 0 written by the add and update paths.
            boolean unseenFlag = cursor.getInt(columnIdx9) == 1;
            String attachmentId = cursor.getString(columnIdx10);
            String transcriptionStateStr = cursor.getString(columnIdx11);
            String transcriptionResultStr = cursor.getString(columnIdx12);
            String transcriptionText = cursor.getString(columnIdx13);
            long uid = cursor.getLong(columnIdx14);
            long originalUid = cursor.getLong(columnIdx15);

            // Each of the four enum columns falls back to UNKNOWN when its stored string is not
            // recognised, so the returned message never carries a null enum.
            VoicemailPriority priority = VoicemailPriority.create(priorityStr);
            if(priority == null)
            {
                priority = VoicemailPriority.UNKNOWN;
            }

            VoicemailSensitivity sensitivity = VoicemailSensitivity.create(sensitivityStr);
            if(sensitivity == null)
            {
                sensitivity = VoicemailSensitivity.UNKNOWN;
            }

            TranscriptionState transcriptionState = TranscriptionState.create(transcriptionStateStr);
            if(transcriptionState == null)
            {
                transcriptionState = TranscriptionState.UNKNOWN;
            }

            TranscriptionResult transcriptionResult = TranscriptionResult.create(transcriptionResultStr);
            if(transcriptionResult == null)
            {
                transcriptionResult = TranscriptionResult.UNKNOWN;
            }

            ret = new VzVoicemail();


            // API ret data
            ret.setId(id);
            ret.setFromEndpoint(fromEndpoint);
            ret.setToEndpoint(toEndpoint);
            ret.setInitialTimeMillis(initialTimeMillis);
            ret.setUpdateTimeMillis(updateTimeMillis);
            ret.setDurationSecs(durationSecs);
            ret.setPriority(priority);
            ret.setSensitivity(sensitivity);
            ret.setUnseenFlag(unseenFlag);
            ret.setAttachmentId(attachmentId);
            ret.setTranscriptionState(transcriptionState);
            ret.setTranscriptionResult(transcriptionResult);
            ret.setTranscriptionText(transcriptionText);


            // Internal-only data
            ret.setUid(uid);
            ret.setOriginalUid(originalUid);
        }
        else
        {
            Logger.getInstance().error("DbAndroidImpl::getVzVoicemailInternal: Got invalid column index:");
        }

        Logger.getInstance().debug("DbAndroidImpl::getVzVoicemailInternal: ret = " +
                                   ((ret != null)?(ret.toDebugStringInternal()):(null)));
        return ret;
    }

    /**
     * Sets one greeting's ActiveFlag and UpdateTimeMillis through the given open database; true
     * only when exactly one row changed, so a missing id or a LIKE pattern hitting several rows
     * both return false. Must run under dbLock.
     */
    private boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag,
            long updateTimeMillis, SQLiteDatabase db) {
        boolean ret = false;
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: voicemailGreetingId = "
                + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = "
                + updateTimeMillis);
        try {
            try {
                ContentValues contentValues = new ContentValues();
                // The flag is written as Integer 1 or 0 here, while the insert path writes a
                // Boolean; both end up as the 1 or 0 that getVzGreetingInternal compares against.
                contentValues.put("ActiveFlag", Integer.valueOf(activeFlag ? 1 : 0));
                contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                int updateCount = db.update("VzGreeting", contentValues, "Id LIKE ?",
                        new String[]{voicemailGreetingId});
                Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: Update count = " + updateCount);
                if (updateCount == 1) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: ret = " + ret);
            return ret;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Recomputes each requested usage key from current table contents and writes it through the
     * single-key overload: message count, greeting count, or the sum of attachment sizes. Unknown
     * keys and failed counts are skipped, and nothing is returned; callers learn of failures only
     * from the log.
     */
    private void updateVoicemailServerUsageInternal(ArrayList<ServerUsageKey> keysToUpdate,
            SQLiteDatabase db) {
        Number number;
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: keysToUpdate = "
                + (keysToUpdate == null ? null : Arrays.toString(keysToUpdate.toArray())));
        // A null or empty key list is a no-op.
        if (keysToUpdate != null && keysToUpdate.size() > 0) {
            for (ServerUsageKey serverUsageKey : keysToUpdate) {
                if (serverUsageKey == ServerUsageKey.INBOX_MESSAGE_USED_NUM) {
                    number = getVoicemailMessageCountInternal(db);
                    if (number == null) {
                    } else {
                        boolean updated = updateVoicemailServerUsageInternal(serverUsageKey.getValue(), Long.valueOf(number.longValue()), db);
                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: key = " + serverUsageKey + ", value = " + number + ", updated = " + updated);
                    }
                } else if (serverUsageKey == ServerUsageKey.GREETINGS_MESSAGE_USED_NUM) {
                    number = getVoicemailGreetingsCountInternal(db);
                    if (number == null) {
                    } else {
                        boolean updated = updateVoicemailServerUsageInternal(serverUsageKey.getValue(), Long.valueOf(number.longValue()), db);
                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: key = " + serverUsageKey + ", value = " + number + ", updated = " + updated);
                    }
                } else if (serverUsageKey == ServerUsageKey.INBOX_STORAGE_USED_KB) {
                    // The storage key is written only when at least one attachment row exists;
                    // when none remain, the stored value is left unchanged rather than set to 0.
                    ArrayList<VzAttachment> attachmentsInternal = getAttachmentsInternal(db);
                    if (attachmentsInternal != null && attachmentsInternal.size() > 0) {
                        // Sizes are summed as stored; attachments of 120, 300 and 80 store 500.
                        Long storageUsed = 0L;
                        for (VzAttachment vzAttachment : attachmentsInternal) {
                            storageUsed = Long.valueOf(storageUsed.longValue() + vzAttachment.getSize());
                        }
                        boolean updated = updateVoicemailServerUsageInternal(serverUsageKey.getValue(), storageUsed, db);
                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: key = " + serverUsageKey + ", value = " + storageUsed + ", updated = " + updated);
                    }
                }
            }
        }
    }

    /**
     * Writes a new value for an existing usage key; true only when exactly one row changed. A
     * missing row, an equal existing value or an update touching some other number of rows returns
     * false, and rows are never inserted here.
     */
    private boolean updateVoicemailServerUsageInternal(String key, Long value, SQLiteDatabase db) {
        boolean ret = false;
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsageInternal: key = " + key + ", value = " + value);
        try {
            try {
                Long existingValue = getServerUsageValueInternal(key, db);
                if (existingValue == null) {
                    Logger.getInstance().error("DbAndroidImpl::updateVoicemailServerUsageInternal: existingValue doesn't exist for key = " + key);
                } else if (existingValue.equals(value)) {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailServerUsageInternal: existingValue already set to new value for key = " + key);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Value", value);
                    // The key is matched through LIKE; usage keys come from
                    // ServerUsageKey.getValue().
                    int updateCount = db.update("VmsServerUsage", contentValues, "Key LIKE ?", new String[]{key});
                    Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsageInternal: Update count = " + updateCount);
                    if (updateCount == 1) {
                        ret = true;
                    } else {
                        Logger.getInstance().error("DbAndroidImpl::updateVoicemailServerUsageInternal: not updated");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailServerUsageInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsageInternal: ret = " + ret);
            return ret;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Decides how createDb may open the file by probing it with and without the key, converting a
     * plain file when a key is given. No file: OK_START_YES or OK_START_NO. Key opens it: OK. Key
     * fails but no key opens it: encryptDb, giving OK_NOW or ERROR. Both fail: ERROR_INVALID_KEY.
     * No key and it opens: OK_NONE, otherwise ERROR_NO_KEY.
     */
    private DbEncryptionState verifyEncryptDb(String cryptoKey) {
        // Null and empty keys are treated alike as no key.
        boolean keySpecified = (cryptoKey == null || cryptoKey.equals("")) ? false : true;
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: keySpecified = " + keySpecified, System.currentTimeMillis());
        DbEncryptionState dbEncryptionState = DbEncryptionState.UNKNOWN;
        boolean dbExists = existsDb("");
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: dbExists = " + dbExists, System.currentTimeMillis());
        if (dbExists) {
            if (keySpecified) {
                ArrayList<String> tableNames = getTableNames(cryptoKey);
                // A key counts as verified only when the table list is non-empty, so a readable
                // file with no tables is treated like a wrong key.
                boolean dbKeyVerified = tableNames != null && tableNames.size() > 0;
                Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: dbKeyVerified = " + dbKeyVerified, System.currentTimeMillis());
                if (dbKeyVerified) {
                    dbEncryptionState = DbEncryptionState.OK;
                } else {
                    // The empty-key probe tells a plain file, which lists its tables, from a file
                    // encrypted with a different key, which fails.
                    ArrayList<String> tableNamesWithoutKey = getTableNames("");
                    boolean isEncrypted = tableNamesWithoutKey == null || tableNamesWithoutKey.size() == 0;
                    Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: isEncrypted = " + isEncrypted, System.currentTimeMillis());
                    if (isEncrypted) {
                        dbEncryptionState = DbEncryptionState.ERROR_INVALID_KEY;
                    } else {
                        // A plain file plus a supplied key triggers the one-time conversion; a
                        // conversion failure makes createDb fail.
                        boolean nowEncrypted = encryptDb(cryptoKey);
                        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: nowEncrypted = " + nowEncrypted, System.currentTimeMillis());
                        dbEncryptionState = nowEncrypted ? DbEncryptionState.OK_NOW : DbEncryptionState.ERROR;
                    }
                }
            } else {
                // Without a key, a file that cannot be listed must be encrypted, so createDb
                // reports ERROR_NO_KEY instead of opening it.
                ArrayList<String> tableNamesWithoutKey = getTableNames("");
                boolean isEncrypted = tableNamesWithoutKey == null || tableNamesWithoutKey.size() == 0;
                Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: isEncrypted = " + isEncrypted, System.currentTimeMillis());
                dbEncryptionState = isEncrypted ? DbEncryptionState.ERROR_NO_KEY : DbEncryptionState.OK_NONE;
            }
        } else if (keySpecified) {
            // No existing file: the helper will create a new one, encrypted when a key was given.
            dbEncryptionState = DbEncryptionState.OK_START_YES;
        } else {
            dbEncryptionState = DbEncryptionState.OK_START_NO;
        }
        return dbEncryptionState;
    }

    /**
     * Public add for attachments; passes updateUsage true so the stored attachment-size total is
     * refreshed when usage tracking is active.
     */
    @Override
    public boolean addAttachment(String attachmentId, String path, String filename, String contentType, long size, String contentId) {
        Logger.getInstance().debug("DbAndroidImpl::addAttachment: attachmentId = " + attachmentId + ", path = " + path + ", filename = " + filename + ", contentType = " + contentType + ", size = " + size + ", contentId = " + contentId);
        return addAttachmentImpl(attachmentId, path, filename, contentType, size, contentId, true);
    }

    /**
     * Public greeting add; passes updateUsage true so the greeting count and storage sum are
     * refreshed after a successful add when usage tracking is active.
     */
    @Override
    public ArrayList<DbUtils.DataStatus> addVoicemailGreeting(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, boolean deleteGreetingsOfSameTypeFlag) {
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag);
        return addVoicemailGreetingImpl(voicemailGreetingId, greetingType, initialTimeMillis, updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, deleteGreetingsOfSameTypeFlag, true);
    }

    /**
     * Inserts a greeting row only: no duplicate check, no deactivation of other greetings, no
     * transaction and no usage update, all under dbLock; a duplicate id fails the primary key and
     * returns false.
     */
    @Override
    public boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid) {
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid);
        synchronized (this.dbLock) {
            boolean ret = false;
            try {
                ret = addVoicemailGreetingInternal(voicemailGreetingId, greetingType, initialTimeMillis, updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, this.dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: ret = " + ret);
            return ret;
        }
    }

    /**
     * Builds and inserts one greeting row on the given database; it takes no lock and begins no
     * transaction, so callers must hold dbLock, and inside addVoicemailGreetingImpl's transaction
     * the insert commits or rolls back with the rest.
     */
    public boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, SQLiteDatabase db) {
        boolean ret = false;
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid);
        try {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Id", voicemailGreetingId);
                // A null type is stored as UNKNOWN because the Type column is NOT NULL.
                String typeValue = GreetingType.UNKNOWN.getValue();
                if (greetingType != null) {
                    typeValue = greetingType.getValue();
                }
                contentValues.put("Type", typeValue);
                contentValues.put("InitialTimeMillis", Long.valueOf(initialTimeMillis));
                contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                contentValues.put("DurationSecs", Integer.valueOf(durationSecs));
                // Boolean true or false is stored as 1 or 0, the form getVzGreetingInternal reads.
                contentValues.put("ActiveFlag", Boolean.valueOf(activeFlag));
                contentValues.put("AttachmentId", attachmentId);
                contentValues.put("Uid", Long.valueOf(uid));
                // AttachmentId is NOT NULL, so a greeting without an attachment needs an empty
                // string here.
                long newRowId = db.insert("VzGreeting", null, contentValues);
                Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: newRowId = " + newRowId);
                if (newRowId >= 0) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: ret = " + ret);
            return ret;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Public voicemail add; passes updateUsage true, so the message count is refreshed after a
     * successful insert when usage tracking is active.
     */
    @Override
    public boolean addVoicemailMessage(String voicemailMessageId, String fromEndpoint, String toEndpoint, long initialTimeMillis, long updateTimeMillis, int durationSecs, VoicemailPriority voicemailPriority, VoicemailSensitivity voicemailSensitivity, boolean unseenFlag, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid) {
        return addVoicemailMessageImpl(voicemailMessageId, fromEndpoint, toEndpoint, initialTimeMillis, updateTimeMillis, durationSecs, voicemailPriority, voicemailSensitivity, unseenFlag, attachmentId, transcriptionState, transcriptionResult, transcriptionText, uid, originalUid, true);
    }

    /**
     * Bulk load in a fixed order: server config, server usage, voicemails, greetings, attachments,
     * each item through the add helper with usage recount turned off. Failures of single items are
     * only logged. The two usage flags are instance fields, so on a new instance they stay false
     * until bootstrapDb runs again.
     */
    @Override
    public void bootstrapDb(HashMap<ServerConfigKey, String> serverConfig, HashMap<ServerUsageKey, Long> serverUsage, ArrayList<IVzVoicemail> voicemails, ArrayList<IVzGreeting> greetings, ArrayList<IVzAttachment> attachments) {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::bootstrapDb:", System.currentTimeMillis());
        // The per-item helpers take dbLock again; Java monitors are reentrant, so holding it here
        // keeps the whole load from interleaving with other callers.
        synchronized (this.dbLock) {
            if (serverConfig != null) {
                if (serverConfig.size() > 0) {
                    // The server tables are created on demand here because onCreate does not
                    // create them.
                    dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS VmsServerConfig (Key VARCHAR(32) PRIMARY KEY, Value VARCHAR(32) NOT NULL)");
                    // Set only when the map is non-empty; getVoicemailServerConfig and dumpDb
                    // return or print nothing from this table while it is false.
                    serverConfigUsed = true;
                    for (ServerConfigKey key : serverConfig.keySet()) {
                        addServerConfigBootstrap(key.getValue(), serverConfig.get(key));
                    }
                }
            }
            if (serverUsage != null && serverUsage.size() > 0) {
                dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS VmsServerUsage (Key VARCHAR(32) PRIMARY KEY, Value BIGINT(20) NOT NULL)");
                // Turning this on enables usage recounts in later public adds and deletes; it is
                // set before the voicemails below are added, but those pass updateUsage false, so
                // the supplied usage values stay as given.
                serverUsageUsed = true;
                for (ServerUsageKey key : serverUsage.keySet()) {
                    addServerUsageBootstrap(key.getValue(), serverUsage.get(key));
                }
            }
            // Each voicemail is added with uid and originalUid 0, and a duplicate id is skipped
            // with a warning.
            if (voicemails != null && voicemails.size() > 0) {
                for (IVzVoicemail voicemail : voicemails) {
                    addVoicemailMessageBootstrap(voicemail);
                }
            }
            // Each greeting replaces the first existing greeting of its type, so the seeded
            // default phone-number greeting is replaced when the bootstrap data has one.
            if (greetings != null && greetings.size() > 0) {
                for (IVzGreeting greeting : greetings) {
                    addVoicemailGreetingBootstrap(greeting);
                }
            }
            // Attachments come last; greetings and voicemails above store attachment ids without
            // any check that the rows exist.
            if (attachments != null && attachments.size() > 0) {
                for (IVzAttachment attachment : attachments) {
                    addAttachmentBootstrap(attachment);
                }
            }
        }
    }

    /**
     * Empties the voicemail, greeting and attachment tables, optionally StatusConfig, and the
     * server tables in one transaction, optionally deleting attachment files first; returns true
     * once the transaction is committed. File deletions are not undone if the transaction later
     * rolls back.
     */
    @Override
    public boolean clearDb(boolean clearStatusTable, boolean deleteAttachments) {
        long currentTimeMillis = System.currentTimeMillis();
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::clearDb: clearStatusTable = " + clearStatusTable + ", deleteAttachments = " + deleteAttachments, currentTimeMillis);
        synchronized (this.dbLock) {
            boolean ret = false;
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                // One transaction covers every DELETE so a failure leaves the tables as they were.
                db.beginTransaction();
                db.execSQL("DELETE FROM VzVoicemail");
                db.execSQL("DELETE FROM VzGreeting");
                if (deleteAttachments) {
                    // Attachment rows are read before their table is emptied so their file paths
                    // are still known.
                    ArrayList<VzAttachment> attachmentsInternal = getAttachmentsInternal(db);
                    if (attachmentsInternal != null && attachmentsInternal.size() > 0) {
                        // Decides once whether files are expected under their encrypted names.
                        boolean isCryptoEnabled = FileUtils.getInstance().isCryptoEnabled();
                        for (VzAttachment vzAttachment : attachmentsInternal) {
                            String filename = vzAttachment.getFilename();
                            // With crypto enabled the file on disk is the ".enc" copy; for example
                            // a stored filename "a.wav" is deleted as "a.wav.enc".
                            if (isCryptoEnabled) {
                                filename = filename + ".enc";
                            }
                            String path = vzAttachment.getPath();
                            String filePath = path + File.separator + filename;
                            try {
                                // keeps the catch below valid for the checked exception
                                if (false) {
                                    throw (VzVisualVoicemailException) null;
                                }
                                // A file that cannot be deleted is only logged; clearing continues
                                // and the row is removed anyway.
                                if (FileUtils.getInstance().deleteFile(filePath)) {
                                    Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::clearDb: attachment file deleted, file = " + filePath, currentTimeMillis);
                                } else {
                                    Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: attachment file not deleted, file = " + filePath, currentTimeMillis);
                                }
                            } catch (VzVisualVoicemailException e) {
                                e.printStackTrace();
                                Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: Exception caught: attachment file not deleted, file = " + filePath, currentTimeMillis, e);
                            }
                        }
                    }
                }
                // Attachment rows are removed whether or not deleteAttachments was set; without it
                // the files stay on disk with no row referring to them.
                db.execSQL("DELETE FROM VzAttachment");
                // Without the StatusConfig row, updateStatusConfig changes zero rows and returns
                // false until createDb seeds the default row again.
                if (clearStatusTable) {
                    db.execSQL("DELETE FROM StatusConfig");
                }
                // Each server table DELETE has its own try because the table may not exist; a
                // failure there is only logged and does not abort the transaction.
                try {
                    db.execSQL("DELETE FROM VmsServerConfig");
                } catch (Exception e) {
                    Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: Exception caught: " + e.getMessage(), currentTimeMillis, e);
                }
                try {
                    db.execSQL("DELETE FROM VmsServerUsage");
                } catch (Exception e) {
                    Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: Exception caught: " + e.getMessage(), currentTimeMillis, e);
                }
                // Marks the transaction successful and commits it before ret becomes true.
                db.setTransactionSuccessful();
                if (db != null) {
                    db.endTransaction();
                }
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::clearDb: Exception caught: " + e.getMessage(), currentTimeMillis, e);
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Throwable th) {
                if (db != null) {
                    db.endTransaction();
                }
                throw th;
            }
            return ret;
        }
    }

    /**
     * Closes the helper without taking dbLock; it does nothing before createDb has built the
     * helper.
     */
    @Override
    public void closeDb() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    // create database
    @Override
    public boolean createDb(String dbDir, int dbVersion, final String cryptoKey,
            ClientType clientType, EnvironmentType environmentType) {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::createDb: dbDirectory = " + dbDir +
                ", dbVersion = " + dbVersion+ ", cryptoKey specified = " + ((cryptoKey != null && cryptoKey.equals("") == false)) +
                ", clientType = " + clientType + ", environmentType = " + environmentType, System.currentTimeMillis());

        // ret stays true unless verifyEncryptDb returns an error state.
        boolean ret = true;
        // dbDirectory must be set before verifyEncryptDb, since existsDb, getTableNames and
        // encryptDb all build file paths from it.
        dbDirectory = dbDir;

        // mandatory for SQLCipher
        SQLiteDatabase.loadLibs(context);

        // Verify and fix a potentially set/unset encryption state at the DB.
        DbEncryptionState dbEncryptionState = verifyEncryptDb(cryptoKey);

		// The accepted states are the three OK states for an existing file (OK, OK_NOW, OK_NONE)
		// and the two for a file yet to be created; any ERROR state leaves dbHelper null and
		// returns false.
		if (dbEncryptionState == DbEncryptionState.OK_NOW || dbEncryptionState == DbEncryptionState.OK_NONE ||
				dbEncryptionState == DbEncryptionState.OK_START_NO || dbEncryptionState == DbEncryptionState.OK_START_YES ||
				dbEncryptionState == DbEncryptionState.OK) {
			Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::createDb: dbEncryptionState = " + dbEncryptionState.toString(), System.currentTimeMillis());
			// Constructing the helper does not open the file; addDefaultEntries below triggers the
			// first open, and with it onCreate or onUpgrade.
			dbHelper = new DbAndroidHelper(context, (dbDirectory + File.separator + "vvm.db"), dbVersion, cryptoKey, clientType, environmentType);

			// add default entries
			addDefaultEntries();

			// Attachment encryption runs only when an existing file was already encrypted with
			// this key or was just converted; for a new encrypted file or an unencrypted one no
			// thread starts.
			if (dbEncryptionState == DbEncryptionState.OK_NOW || dbEncryptionState == DbEncryptionState.OK) {
				// Start encryption handler
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Background priority keeps the file encryption pass from competing with
						// foreground work.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						// The thread uses the same key as the database; encryptAllAttachments
						// takes dbLock only while reading the attachment rows.
						encryptAllAttachments(cryptoKey);
					}
				}, "Encrypt-All-Atts").start();
			}
		} else {
			// On failure dbHelper stays null, so later database calls fail until createDb
			// succeeds.
			ret = false;
			Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::createDb: dbEncryptionState = " + dbEncryptionState.toString(), System.currentTimeMillis());
		}

		return ret;
    }



    // delete an attachment by the attachment id
    @Override
    public boolean deleteAttachmentInternal(String attachmentId) {
        boolean ret = false;

        Logger.getInstance().debug("DbAndroidImpl::deleteAttachmentInternal: attachmentId = " + attachmentId);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            try {
                // Deletes the attachment row under dbLock; the file on disk and the usage counters
                // are not touched.
                ret = deleteAttachmentInternal(attachmentId, dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteAttachmentInternal: Exception caught: "+e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteAttachmentInternal: ret = " + ret);
        return ret;
    }


    // delete a voicemail greeting by the greeting id, take care of deleting the corresponding attachment if there's any
    @Override
    public ArrayList<DataStatus> deleteVoicemailGreeting(final String voicemailGreetingId) {
        // Deletes one greeting and its attachment row in a transaction; if the deleted greeting
        // was active, reactivates a PHONENUMBER greeting. Returns the list of changes, or null
        // when the id is unknown, the delete fails, reactivation fails, or an exception occurs.
        ArrayList<DataStatus> ret = null;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            SQLiteDatabase writableDb = null;
            // Tracks whether beginTransaction ran so finally ends only a transaction that exists.
            boolean transactionStarted = false;
            try {
                writableDb = dbHelper.getWritableDatabase();

                // A missing greeting returns null without opening a transaction.
                VzGreeting vzGreeting = getVoicemailGreetingInternal(voicemailGreetingId, writableDb);
                if (vzGreeting != null) {
                    writableDb.beginTransaction();
                    transactionStarted = true;

                    // One timestamp is used for the returned deleted greeting and for any
                    // reactivated greeting.
                    long timestamp = System.currentTimeMillis();
                    // Read before the delete because the row, and with it its flag, is gone
                    // afterwards.
                    boolean wasActive = vzGreeting.getActiveFlag();
                    boolean isDeletedGreeting = false;
                    boolean isUpdateActiveFailed = false;

                    // Initially delete the greeting entry
                    int deletedGreetingEntriesCount = writableDb.delete("VzGreeting", "Id = ?", new String [] {voicemailGreetingId});
                    // Exactly one deleted row is required; anything else leaves ret null and the
                    // transaction unmarked.
                    if (deletedGreetingEntriesCount == 1) {
                        isDeletedGreeting = true;
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: Deleted voicemailGreetingId = " + voicemailGreetingId);
                        ret = new ArrayList<DataStatus>();
                        DataStatus status = new DataStatus();
                        status.greetingDeleted = true;
                        vzGreeting.setUpdateTimeMillis(timestamp);
                        status.greeting = vzGreeting;
                        ret.add(status);
                    }

                    // Take care of the corresponding attachment
                    if (isDeletedGreeting) {
                        String attachmentId = vzGreeting.getAttachmentId();
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: attachmentId = " + attachmentId);
                        // A missing attachment row or a failed attachment delete is only logged
                        // here; unlike the add path, it does not undo the greeting delete.
                        if (attachmentId != null && attachmentId.equals("") == false) {
                            // Get attachment
                            VzAttachment vzAtt = getAttachmentInternal(attachmentId, writableDb);
                            if (vzAtt != null) {
                                // Delete the attachment
                                if (deleteAttachmentInternal(attachmentId, writableDb)) {
                                    Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: Deleted attachmentId = " + attachmentId);
                                    DataStatus status = new DataStatus();
                                    status.attachmentDeleted = true;
                                    status.attachment = vzAtt;
                                    ret.add(status);
                                }
                            } else {
                                Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailGreeting: attachment not found");
                            }
                        }
                    }

                    // Is the deleted greeting active?
                    if (isDeletedGreeting && wasActive) {
                        // Take care of the old/current phone number greeting and set it active again
                        ArrayList<VzGreeting> vzGreetings = getVoicemailGreetingsInternal(writableDb);
                        // After the delete the snapshot lacks the deleted greeting, so when it was
                        // itself PHONENUMBER another PHONENUMBER greeting is activated if one
                        // exists; with none left, no greeting stays active.
                        if (vzGreetings != null && vzGreetings.size() > 0) {
                            for (VzGreeting greeting : vzGreetings) {
                                // Only the first PHONENUMBER greeting in the list is considered,
                                // whether or not it was already active.
                                if (greeting.getType() == GreetingType.PHONENUMBER) {
                                    if (updateVoicemailGreetingInternal(greeting.getId(), true, timestamp, writableDb) == true) {
                                        DataStatus status = new DataStatus();
                                        status.greetingUpdated = true;
                                        greeting.setActiveFlag(true);
                                        greeting.setUpdateTimeMillis(timestamp);
                                        status.greeting = greeting;
                                        ret.add(status);
                                    } else {
                                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: Couldn't update active to true for greetingId = " + greeting.getId());
                                        isUpdateActiveFailed = true;
                                    }
                                    // Stops after the first PHONENUMBER greeting, whatever the
                                    // update's outcome.
                                    break;
                                }
                            }
                        }
                    }

                    // This transaction is successful iff the greeting was deleted and a needed re-activation didn't fail.
                    if (isDeletedGreeting && isUpdateActiveFailed == false) {
                        // Committed only when the delete went through and any needed reactivation
                        // succeeded; otherwise endTransaction in finally restores the greeting.
                        writableDb.setTransactionSuccessful();
                    } else {
                        ret = null;
                    }
                } else {
                    Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailGreeting: Cannot delete voicemail greeting. Id not found");
                }
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailGreeting: Exception caught: "+e.getMessage(), e);
            } finally {
                if (writableDb != null && transactionStarted) {
                    writableDb.endTransaction();
                }
            }

            // The usage recount runs after the transaction has ended and only after a committed
            // delete; it reuses the handle from above, which is non-null whenever ret is.
            if (ret != null) {
                // Update the server usage
                if (serverUsageUsed) {
                    ArrayList<ServerUsageKey> usageKeys = new ArrayList<ServerUsageKey>(2);
                    usageKeys.add(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM);
                    usageKeys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                    // Recounts greetings and the attachment storage total; the total is left
                    // unchanged when no attachment rows remain.
                    updateVoicemailServerUsageInternal(usageKeys, writableDb);
                }
            }
        }

        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }


    // delete a voicemail greeting by the uid
    @Override
    public boolean deleteVoicemailGreetingInternal(long uid) {
        boolean ret = false;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreetingInternal: uid = " + uid);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            try {
                // Runs the uid delete under dbLock; the greeting's attachment and the usage
                // counters are left as they are.
                ret = deleteVoicemailGreetingInternal(uid, dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }


    // delete a voicemail message by the voicemail message id, take care of deleting the corresponding attachment if there's any
    @Override
    public ArrayList<DataStatus> deleteVoicemailMessage(final String voicemailMessageId) {
        // Deletes one voicemail and its attachment row in a transaction and returns the changes,
        // or null when the id is unknown, the delete does not remove exactly one row, or an
        // exception occurs; the attachment file stays on disk.
        ArrayList<DataStatus> ret = null;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: voicemailMessageId = " + voicemailMessageId);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            SQLiteDatabase writableDb = null;
            boolean transactionStarted = false;
            try {
                writableDb = dbHelper.getWritableDatabase();

                // A missing voicemail returns null without opening a transaction.
                VzVoicemail vzVoicemail = getVoicemailMessageInternal(voicemailMessageId, writableDb);
                if (vzVoicemail != null) {
                    writableDb.beginTransaction();
                    transactionStarted = true;

                    // Initially delete the voicemail entry
                    int deletedVoicemailEntriesCount = writableDb.delete("VzVoicemail", "Id = ?", new String [] {voicemailMessageId});
                    if (deletedVoicemailEntriesCount == 1) {
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: Deleted voicemailMessageId = " + voicemailMessageId);
                        ret = new ArrayList<DataStatus>();
                        DataStatus status = new DataStatus();
                        status.voicemailDeleted = true;
                        // Only the returned copy gets the current time as its update time; the row
                        // itself is already gone.
                        vzVoicemail.setUpdateTimeMillis(System.currentTimeMillis());
                        status.voicemail = vzVoicemail;
                        ret.add(status);
                    }

                    // Take care of the corresponding attachment
                    if (deletedVoicemailEntriesCount == 1) {
                        String attachmentId = vzVoicemail.getAttachmentId();
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: attachmentId = " + attachmentId);
                        // An attachment row that is missing, or fails to delete, is only logged;
                        // the voicemail delete still commits.
                        if (attachmentId != null && attachmentId.equals("") == false) {
                            // Get attachment
                            VzAttachment vzAtt = getAttachmentInternal(attachmentId, writableDb);
                            if (vzAtt != null) {
                                // Delete the attachment
                                if (deleteAttachmentInternal(attachmentId, writableDb)) {
                                    Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: Deleted attachmentId = " + attachmentId);
                                    DataStatus status = new DataStatus();
                                    status.attachmentDeleted = true;
                                    status.attachment = vzAtt;
                                    ret.add(status);
                                }
                            } else {
                                Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailMessage: attachment not found");
                            }
                        }
                    }

                    // This transaction is successful iff the voicemail entry was deleted.
                    if (deletedVoicemailEntriesCount == 1) {
                        // Committing depends only on the voicemail row; the attachment outcome
                        // does not matter.
                        writableDb.setTransactionSuccessful();
                    } else {
                        ret = null;
                    }
                } else {
                    Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailMessage: Cannot delete voicemail message. Id not found");
                }
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailMessage: Exception caught: "+e.getMessage(), e);
            } finally {
                if (writableDb != null && transactionStarted) {
                    writableDb.endTransaction();
                }
            }

            // The usage recount runs after the transaction ends and only for a committed delete;
            // its own try keeps a recount failure from changing the returned list.
            if (ret != null) {
                // Update the server usage
                if (serverUsageUsed) {
                    try {
                        // A writable handle is fetched again for the recount after the transaction
                        // has ended.
                        writableDb = dbHelper.getWritableDatabase();
                        ArrayList<ServerUsageKey> usageKeys = new ArrayList<ServerUsageKey>(2);
                        usageKeys.add(ServerUsageKey.INBOX_MESSAGE_USED_NUM);
                        usageKeys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                        updateVoicemailServerUsageInternal(usageKeys, writableDb);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.getInstance().error("DbAndroidImpl::deleteVoicemailMessage: Exception caught: "+e.getMessage(), e);
                    }
                }
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }


    // delete a voicemail message by the uid
    @Override
    public boolean deleteVoicemailMessageInternal(long uid) {
        boolean ret = false;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessageInternal: uid = " + uid);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            try {
                // Runs the uid delete under dbLock; all rows with this uid go, and true means
                // exactly one did.
                ret = deleteVoicemailMessageInternal(uid, dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailMessageInternal: Exception caught: "+e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessageInternal: ret = " + ret);
        return ret;
    }

    // This is a special function which can be used to dump the database to the log.
    @Override
    public void dumpDb() {
        // Logs every table's contents at verbose level under one dbLock hold; an exception in any
        // section stops the remaining sections.
        Logger.getInstance().info("DbAndroidImpl::dumpDb:");
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                {
                    // Logs the SQLCipher library version rather than the schema version.
                    final String dbVersion = getDbVersionInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: dbVersion = " + dbVersion);
                }
                {
                    // Lists messages with InitialTimeMillis from 0 to now, so messages stamped in
                    // the future or before 0 are not printed.
                    final ArrayList<VzVoicemail> vzVoicemailList = getVoicemailMessagesInternal(0L,
                            System.currentTimeMillis(), TimestampType.INITIAL, OrderByType.ASCENDING, db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzVoicemail count = "
                        + ((vzVoicemailList == null) ? 0 : vzVoicemailList.size()));
                    int i = 1;
                    if (vzVoicemailList != null && vzVoicemailList.size() > 0) {
                        for (final VzVoicemail vzVoicemail : vzVoicemailList) {
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzVoicemail[" + i
                                + "] = " + vzVoicemail.toDebugStringInternal());
                            ++i;
                        }
                    }
                }
                {
                    // Greetings are printed in table order, numbered from 1.
                    final ArrayList<VzGreeting> vzGreetingList = getVoicemailGreetingsInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzGreeting count = "
                        + ((vzGreetingList == null) ? 0 : vzGreetingList.size()));
                    int i = 1;
                    if (vzGreetingList != null && vzGreetingList.size() > 0) {
                        for (final VzGreeting vzGreeting : vzGreetingList) {
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzGreeting[" + i
                                + "] = " + vzGreeting.toDebugStringInternal());
                            ++i;
                        }
                    }
                }
                {
                    // Attachments are listed from their rows only; the files are not checked.
                    final ArrayList<VzAttachment> attachmentList = getAttachmentsInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzAttachment count = "
                        + ((attachmentList == null) ? 0 : attachmentList.size()));
                    int i = 1;
                    if (attachmentList != null && attachmentList.size() > 0) {
                        for (final VzAttachment attachment : attachmentList) {
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzAttachment[" + i
                                + "] = " + attachment.toDebugString());
                            ++i;
                        }
                    }
                }
                {
                    // The StatusConfig object is logged through its toString.
                    final StatusConfig statusConfig = getStatusConfigInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: StatusConfig = "
                        + statusConfig);
                }
                // The server sections are printed only after bootstrapDb has set the matching flag
                // on this instance.
                if (this.serverConfigUsed) {
                    final HashMap<ServerConfigKey, String> serverConfig = getVoicemailServerConfigInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerConfig count = "
                        + ((serverConfig == null) ? 0 : serverConfig.size()));
                    if (serverConfig != null && serverConfig.size() > 0) {
                        for (final ServerConfigKey key : serverConfig.keySet()) {
                            final String value = serverConfig.get(key);
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerConfig[" + key
                                + "] = " + value);
                        }
                    }
                }
                if (this.serverUsageUsed) {
                    final HashMap<ServerUsageKey, Long> serverUsage = getVoicemailServerUsageInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerUsage count = "
                        + ((serverUsage == null) ? 0 : serverUsage.size()));
                    if (serverUsage != null && serverUsage.size() > 0) {
                        for (final ServerUsageKey key : serverUsage.keySet()) {
                            final Long value = serverUsage.get(key);
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerUsage[" + key
                                + "] = " + value);
                        }
                    }
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::dumpDb: Exception caught: " + ex.getMessage(), ex);
            }
        }
    }



    // IVzVisualVoicemailDb Methods

    /**
     * getAllVoicemailGreetingsInternal
     * Used to get all voicemail greetings (via VzGreeting objects) from storage database.
     *
     * @return An ArrayList of VzGreeting objects or null on error
     */
    @Override
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal() {
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailGreetingsInternal:");
        ArrayList<VzGreeting> retList = null;
        synchronized (this.dbLock) {
            try {
                // The greeting list is read under dbLock, so it reflects the state after any write
                // in progress on this instance.
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retList = getVoicemailGreetingsInternal(db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAllVoicemailGreetingsInternal: Exception caught: " + ex.getMessage(), ex);
                retList = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailGreetingsInternal: ret = "
            + VisualVoicemailUtils.getInstance().toGreetingConcatStr(retList, ","));
        return retList;
    }

    /**
     * getAllVoicemailMessagesInternal
     * Used to get all voicemail messages (via VzVoicemail objects) from storage database,
     * ordered ascending by their initial timestamp.
     *
     * @return An ArrayList of VzVoicemail objects or null on error
     */
    @Override
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal() {
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailMessagesInternal:");
        ArrayList<VzVoicemail> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                final long timestamp = System.currentTimeMillis();
                // "All" here means initial time from 0 up to the moment of the call, in ascending
                // order; a message stamped later than now is left out.
                retList = getVoicemailMessagesInternal(0L, timestamp, TimestampType.INITIAL, OrderByType.ASCENDING, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAllVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
                retList = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailMessagesInternal: ret = "
            + VisualVoicemailUtils.getInstance().toVoicemailConcatStr(retList, ","));
        return retList;
    }

    /**
     * getAttachment
     * Used to get attachment from storage database based upon an attachmentId.
     *
     * @param attachmentId A String which is the attachmentId associated with the attachment
     *     of the requested voicemail.
     *
     * @return An IVzAttachment object or null if attachmentId not found in voicemail storage
     *     database or on error.
     */
    @Override
    public IVzAttachment getAttachment(final String attachmentId) {
        Logger.getInstance().debug("DbAndroidImpl::getAttachment: attachmentId = " + attachmentId);
        IVzAttachment retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Reads one attachment row by primary key under dbLock.
                retObj = getAttachmentInternal(attachmentId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAttachment: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getAttachment: ret = "
            + ((retObj == null) ? null : retObj.toDebugString()));
        return retObj;
    }

    /**
     * getAttachments
     * Used to get all attachments from storage database.
     *
     * @return An ArrayList of IVzAttachment objects or null if none found. Note that in order
     *     to access an object's data, you will need to cast the object into a VzAttachment
     *     object.
     */
    @Override
    public ArrayList<IVzAttachment> getAttachments() {
        Logger.getInstance().debug("DbAndroidImpl::getAttachments:");
        ArrayList<IVzAttachment> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                ArrayList<VzAttachment> rawList = null;
                rawList = getAttachmentsInternal(db);
                // Converts the internal list to the interface type; an empty table gives null, not
                // an empty list.
                if (rawList != null && rawList.size() > 0) {
                    retList = new ArrayList<IVzAttachment>(rawList.size());
                    retList.addAll(rawList);
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAttachments: Exception caught: " + ex.getMessage(), ex);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getAttachments: ret = "
            + VisualVoicemailUtils.getInstance().toIAttachmentConcatStr(retList, ","));
        return retList;
    }

    /**
     * getStatusConfig
     * Used to get the Status Configuration from storage database.
     *
     * @return A StatusConfig POJO (Plain old java object) data class object or null on error
     */
    @Override
    public StatusConfig getStatusConfig() {
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfig:");
        StatusConfig retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Returns null when the row is missing, a column is absent or the read fails.
                retObj = getStatusConfigInternal(db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getStatusConfig: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfig: ret = " + retObj);
        return retObj;
    }

    /**
     * getUnseenVoicemailMessageCount
     * Used to query the total number of voicemail messages that are considered "unseen".
     *
     * @return An Integer which is the number of unseen voicemail messages in the storage
     *     database or null on error
     */
    @Override
    public Integer getUnseenVoicemailMessageCount() {
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCount:");
        Integer retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Counts messages whose UnseenFlag is 1.
                retObj = getUnseenVoicemailMessageCountInternal(true, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getUnseenVoicemailMessageCount: Exception caught: "
                    + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCount: ret = " + retObj);
        return retObj;
    }

    /**
     * getVoicemailGreeting
     * Used to get a voicemail greeting of the specified GreetingType from storage database.
     *
     * @return An IVzGreeting object or null if a suitable Greeting was not found. Note
     *     that in order to access an object's data, you will need to cast the object into
     *     a VzGreeting object.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(GreetingType greetingType) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: greetingType = " + greetingType);
        IVzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Returns the first greeting of the type; a null type looks up UNKNOWN.
                retObj = getVoicemailGreetingInternal(greetingType, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreeting: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: ret = "
            + ((retObj == null) ? null : retObj.toDebugString()));
        return retObj;
    }

    /**
     * getVoicemailGreeting
     * Used to get a voicemail greeting record (via an IVzGreeting object) from storage
     * database by its greetingId.
     *
     * @param greetingId A String which is the voicemail greetingId to query within the database
     *
     * @return An IVzGreeting object or null if greetingId not found. Note that in order
     *     to access an object's data, you will need to cast the object into a VzGreeting
     *     object.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(String greetingId) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: voicemailGreetingId = " + greetingId);
        IVzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Looks up by id under dbLock; same query as getVoicemailGreetingInternal(String).
                retObj = getVoicemailGreetingInternal(greetingId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreeting: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: ret = "
            + ((retObj == null) ? null : retObj.toDebugString()));
        return retObj;
    }

    /**
     * getVoicemailGreetingInternal
     * Used to get a voicemail greeting record (via a VzGreeting object) from storage
     * database by its uid.
     *
     * @param uid A long which is the voicemail greeting uid to query within the database
     *
     * @return A VzGreeting object or null if greeting uid not found.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(final long uid) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: uid = " + uid);
        VzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Several greetings may share a uid; the first match is returned.
                retObj = getVoicemailGreetingInternal(uid, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "
                    + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * getVoicemailGreetingInternal
     * Used to get a voicemail greeting record (via a VzGreeting object) from storage
     * database by its greetingId.
     *
     * @param greetingId A String which is the voicemail greetingId to query within the database
     *
     * @return A VzGreeting object or null if greetingId not found.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(final String greetingId) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: voicemailGreetingId = " + greetingId);
        VzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Same lookup as getVoicemailGreeting(String), typed as VzGreeting for internal
                // callers.
                retObj = getVoicemailGreetingInternal(greetingId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "
                    + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * getVoicemailGreetings
     * Used to get all voicemail greetings from storage database.
     *
     * @return An ArrayList of IVzGreeting objects or null if none found. Note that in
     *     order to access an object's data, you will need to cast the object into a
     *     VzGreeting object.
     */
    @Override
    public ArrayList<IVzGreeting> getVoicemailGreetings() {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetings:");
        ArrayList<IVzGreeting> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                final ArrayList<VzGreeting> rawList = getVoicemailGreetingsInternal(db);
                // Converts the internal list to the interface type; an empty table gives null.
                if (rawList != null && rawList.size() > 0) {
                    retList = new ArrayList<IVzGreeting>(rawList.size());
                    retList.addAll(rawList);
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetings: Exception caught: " + ex.getMessage(), ex);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetings: ret = "
            + VisualVoicemailUtils.getInstance().toIGreetingConcatStr(retList, ","));
        return retList;
    }

    /**
     * getVoicemailMessage
     * Used to get a voicemail message (via an IVzVoicemail object) from storage database.
     *
     * @param messageId A String which is the voicemail Id to query within the database.
     *
     * @return An IVzVoicemail object or null if message Id not found. Note that in order
     *     to access an object's data, you will need to cast the object into an
     *     VzVoicemail object.
     */
    @Override
    public IVzVoicemail getVoicemailMessage(final String messageId) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessage: voicemailMessageId = " + messageId);
        VzVoicemail retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Looks up by the string Id primary key under dbLock.
                retObj = getVoicemailMessageInternal(messageId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessage: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessage: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * getVoicemailMessageInternal
     * Used to get a voicemail message (via a VzVoicemail object) from storage database.
     * The uid is matched against the message uid first and then against the original uid.
     *
     * @param messageUid A long which is the voicemail message uid to query within the database.
     *
     * @return A VzVoicemail object or null if message uid not found.
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(final long messageUid) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: uid = " + messageUid);
        VzVoicemail retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // A uid first matches the Uid column; only when no row has it is it matched
                // against OriginalUid. For example a message stored with Uid 20 and OriginalUid 7
                // is found both by 20 and by 7, unless another message has Uid 7.
                retObj = getVoicemailMessageInternal("Uid = ?", messageUid, db);
                if (retObj == null)
                    retObj = getVoicemailMessageInternal("OriginalUid = ?", messageUid, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * Returns a voicemail message from the database
     *
     * @param voicemailMessageId Voicemail message id
     * @return Instance of VzVoicemail
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(String voicemailMessageId)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);
        VzVoicemail ret = null;
        synchronized (dbLock)
        {
            try
            {
                // Same lookup as getVoicemailMessage, typed as VzVoicemail for internal callers.
                ret = this.getVoicemailMessageInternal(voicemailMessageId, dbHelper.getReadableDatabase());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = " + (ret != null ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Returns the list of voicemail messages from database based off given
     * timestamp range and ordered by given type
     *
     * @param notBeforeTimestampMillis Lower bound of the timestamp range
     * @param notAfterTimestampMillis  Upper bound of the timestamp range
     * @param timestampType            Which timestamp the range applies to
     * @param orderByType              OrderByType on how to order the voicemail list
     * @return Array list of messages.  NULL if nothing found
     */
    @Override
    public ArrayList<IVzVoicemail> getVoicemailMessages(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessages: notBeforeTimestampMillis = " + notBeforeTimestampMillis +
                ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType);
        ArrayList<IVzVoicemail> ret = null;
        synchronized (dbLock)
        {
            try
            {
                // The filter and order follow getVoicemailMessagesInternal; an empty result gives
                // null rather than an empty list.
                ArrayList<VzVoicemail> voicemails = this.getVoicemailMessagesInternal(notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType, dbHelper.getReadableDatabase());
                if (voicemails != null && voicemails.size() > 0)
                {
                    ret = new ArrayList<IVzVoicemail>(voicemails.size());
                    ret.addAll(voicemails);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessages: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessages: ret = " + VisualVoicemailUtils.getInstance().toIVoicemailConcatStr(ret, ","));
        return ret;
    }

    /**
     * Returns a map of the voicemail server configurations
     *
     * @return Map of configurations
     */
    @Override
    public HashMap<ServerConfigKey, String> getVoicemailServerConfig()
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerConfig: serverConfigUsed = " + serverConfigUsed);
        HashMap<ServerConfigKey, String> ret = null;
        // The flag is checked before taking dbLock; while it is false the method returns null
        // without opening the database.
        if (serverConfigUsed)
        {
            synchronized (dbLock)
            {
                try
                {
                    ret = this.getVoicemailServerConfigInternal(dbHelper.getReadableDatabase());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfig: Exception caught: " + e.getMessage(), e);
                }
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerConfig: ret = " + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(ret));
        return ret;
    }

    /**
     * Returns a map of the voicemail server usage
     *
     * @return Map of usage
     */
    @Override
    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage()
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerUsage: serverUsageUsed = " + serverUsageUsed);
        HashMap<ServerUsageKey, Long> ret = null;
        // Usage data is returned only after bootstrapDb loaded a non-empty usage map on this
        // instance.
        if (serverUsageUsed)
        {
            synchronized (dbLock)
            {
                try
                {
                    ret = this.getVoicemailServerUsageInternal(dbHelper.getReadableDatabase());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsage: Exception caught: " + e.getMessage(), e);
                }
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerUsage: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));
        return ret;
    }

    /**
     * Initialize database.
     */
    @Override
    public void initDb()
    {
        // Only logs; the database is prepared by createDb.
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::initDb:", System.currentTimeMillis());
    }

    /**
     * Update status config in the database
     *
     * @param statusConfig Client status config response from the server
     * @return true is status config updated in database, otherwise false
     */
    @Override
    public boolean updateStatusConfig(StatusConfig statusConfig)
    {
        Logger.getInstance().debug("DbAndroidImpl::updateStatusConfig: statusConfig = " + statusConfig);
        boolean ret = false;
        // A null config returns false without touching the database.
        if (statusConfig != null)
        {
            synchronized (dbLock)
            {
                try
                {
                    // Updates the single row keyed StatusConfigKey; it never inserts one, so the
                    // default row from createDb must exist.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    // The NOT NULL enum columns get fixed defaults when the config holds null:
                    // TEST for client and environment type, UNKNOWN and SYSTEM_ERROR for
                    // provisioning status and return code.
                    contentValues.put("ClientType", (statusConfig.getClientType() != null ? statusConfig.getClientType() : ClientType.TEST).getValue());
                    contentValues.put("EnvironmentType", (statusConfig.getEnvironmentType() != null ? statusConfig.getEnvironmentType() : EnvironmentType.TEST).getValue());
                    contentValues.put("ProvisioningStatus", (statusConfig.getProvisioningStatus() != null ? statusConfig.getProvisioningStatus() : StatusProvisioningStatus.UNKNOWN).getValue());
                    contentValues.put("ReturnCode", (statusConfig.getReturnCode() != null ? statusConfig.getReturnCode() : StatusReturnCode.SYSTEM_ERROR).getValue());
                    // DeviceType is nullable, so a null device type is stored as NULL and reads
                    // back as REQUESTED_DISABLED.
                    contentValues.put("DeviceType", statusConfig.getDeviceType() != null ? statusConfig.getDeviceType().getValue() : null);
                    contentValues.put("Server", statusConfig.getServer());
                    // Every other column is overwritten with the config's values, so fields the
                    // caller leaves unset replace the stored ones.
                    contentValues.put("ImapPort", statusConfig.getImapPort());
                    contentValues.put("ImapUser", statusConfig.getImapUser());
                    contentValues.put("ImapPassword", statusConfig.getImapPassword());
                    contentValues.put("SmtpPort", statusConfig.getSmtpPort());
                    contentValues.put("SmtpUser", statusConfig.getSmtpUser());
                    contentValues.put("SmtpPassword", statusConfig.getSmtpPassword());
                    contentValues.put("Languages", statusConfig.getLanguages());
                    contentValues.put("GreetingLength", statusConfig.getGreetingLength());
                    contentValues.put("VoiceSignatureLength", statusConfig.getVoiceSignatureLength());
                    contentValues.put("CliDependentGreetingLength", statusConfig.getCliDependentGreetingLength());
                    contentValues.put("PasswordLengthMin", statusConfig.getPasswordLengthMin());
                    contentValues.put("PasswordLengthMax", statusConfig.getPasswordLengthMax());
                    contentValues.put("GatewayUrl", statusConfig.getGatewayUrl());
                    // Only the row keyed "0" is matched; after clearDb with clearStatusTable the
                    // count is 0 and false is returned.
                    int rows = db.update("StatusConfig", contentValues, "Key = ?", new String[]{Integer.toString(StatusConfigKey)});
                    Logger.getInstance().debug("DbAndroidImpl::updateStatusConfig: Update count = " + rows);
                    if (rows == 1)
                    {
                        ret = true;
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::updateStatusConfig: not updated");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.getInstance().error("DbAndroidImpl::updateStatusConfig: Exception caught: " + e.getMessage(), e);
                }
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::updateStatusConfig: ret = " + ret);
        return ret;
    }

    /**
     * Update a voicemail greeting in the database
     *
     * @param voicemailGreetingId Voicemail greeting id
     * @param activeFlag          Active flag for the voicemail greeting
     * @param updateTimeMillis    Update time in UTC
     * @return List of statuses of the updated greetings, null if the greeting was not updated
     */
    @Override
    public ArrayList<DbUtils.DataStatus> updateVoicemailGreeting(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis)
    {
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);
        ArrayList<DbUtils.DataStatus> ret = null;
        synchronized (dbLock)
        {
            SQLiteDatabase db = null;
            boolean inTransaction = false;
            try
            {
                db = dbHelper.getWritableDatabase();
                // A missing greeting, or a flag equal to the current one, returns null without
                // opening a transaction.
                VzGreeting vzGreeting = this.getVoicemailGreetingInternal(voicemailGreetingId, db);
                if (vzGreeting == null)
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailGreeting: Cannot update voicemail greeting. Id not found");
                }
                else if (activeFlag == vzGreeting.getActiveFlag())
                {
                    // Requesting the current flag value counts as no change and returns null, even
                    // though the update time would have differed.
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailGreeting: Cannot update voicemail greeting. No fields changed");
                }
                else
                {
                    // The update and any deactivation of other greetings share this transaction.
                    db.beginTransaction();
                    inTransaction = true;
                    // A failed update of the target greeting leaves the transaction unmarked and
                    // ret null, so nothing is committed.
                    if (this.updateVoicemailGreetingInternal(voicemailGreetingId, activeFlag, updateTimeMillis, db))
                    {
                        DbUtils.DataStatus rec = new DbUtils.DataStatus();
                        rec.greetingUpdated = true;
                        vzGreeting.setActiveFlag(activeFlag);
                        vzGreeting.setUpdateTimeMillis(updateTimeMillis);
                        rec.greeting = vzGreeting;
                        ret = new ArrayList<DbUtils.DataStatus>();
                        ret.add(rec);
                        // Activating a greeting deactivates every other active one, so at most one
                        // stays active; deactivating one leaves the others untouched, so none may
                        // be active afterwards.
                        if (activeFlag)
                        {
                            //Set all other greetings to not active!
                            ArrayList<VzGreeting> voicemailGreetings = this.getVoicemailGreetingsInternal(db);
                            if (voicemailGreetings != null && voicemailGreetings.size() > 0)
                            {
                                for (VzGreeting voicemailGreeting : voicemailGreetings)
                                {
                                    // The target itself is skipped by exact id equality, even
                                    // though the database update matched it through LIKE.
                                    if (!voicemailGreeting.getId().equals(voicemailGreetingId) && voicemailGreeting.getActiveFlag())
                                    {
                                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreeting: Setting to not active = " + voicemailGreeting.getId());
                                        if (this.updateVoicemailGreetingInternal(voicemailGreeting.getId(), false, updateTimeMillis, db))
                                        {
                                            rec = new DbUtils.DataStatus();
                                            rec.greetingUpdated = true;
                                            voicemailGreeting.setActiveFlag(false);
                                            voicemailGreeting.setUpdateTimeMillis(updateTimeMillis);
                                            rec.greeting = voicemailGreeting;
                                            ret.add(rec);
                                        }
                                        else
                                        {
                                            // A failed deactivation is only logged; the
                                            // transaction still commits, so that greeting stays
                                            // active alongside the target.
                                            Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreeting: not updated2");
                                        }
                                    }
                                }
                            }
                        }
                        // Commits once the target update succeeded, whatever happened to the
                        // others.
                        db.setTransactionSuccessful();
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreeting: not updated1");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreeting: Exception caught: " + e.getMessage(), e);
            }
            finally
            {
                // Only end a transaction that was actually begun
                if (db != null && inTransaction)
                {
                    db.endTransaction();
                }
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreeting: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }

    /**
     * Update a voicemail greeting
     *
     * @param voicemailGreetingId Voicemail greeting id
     * @param activeFlag          Active flag for the voicemail greeting
     * @param updateTimeMillis    Update time in UTC
     * @return True if successful. False if unsuccessful
     */
    @Override
    public boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis)
    {
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock)
        {
            try
            {
                // Updates the flag under dbLock without deactivating other greetings or opening a
                // transaction; true only when exactly one row changed.
                ret = this.updateVoicemailGreetingInternal(voicemailGreetingId, activeFlag, updateTimeMillis, dbHelper.getWritableDatabase());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }

    /**
     * Update a voicemail message in the database
     *
     * @param voicemailMessageId  Voicemail message id
     * @param transcriptionState  Transcription state for voicemail message
     * @param transcriptionResult VzVoicemail transcription result for voicemail message
     * @param transcriptionText   Audio to text transcription for voicemail message
     * @param uid                 Message uid
     * @param originalUid         Original message uid
     * @param updateTimeMillis    Update time in UTC
     * @return True if successful. False if unsuccessful
     */
    @Override
    public boolean updateVoicemailMessage(String voicemailMessageId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid, long updateTimeMillis)
    {
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: voicemailMessageId = " + voicemailMessageId + ", transcriptionState = " + transcriptionState + ", transcriptionResult = " + transcriptionResult + ", transcriptionText = " + transcriptionText + ", uid = " + uid + ", originalUid = " + originalUid + ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock)
        {
            try
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The existing row is read first so fields passed as null keep their current
                // values.
                VzVoicemail vzVoicemail = this.getVoicemailMessageInternal(voicemailMessageId, db);
                if (vzVoicemail == null)
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                }
                else
                {
                    ContentValues contentValues = new ContentValues();
                    // A null state or result keeps the stored value, which is never null since the
                    // reader maps unknown strings to UNKNOWN.
                    String currentState = vzVoicemail.getTranscriptionState().getValue();
                    contentValues.put("TranscriptionState", transcriptionState != null ? transcriptionState.getValue() : currentState);
                    String currentResult = vzVoicemail.getTranscriptionResult().getValue();
                    contentValues.put("TranscriptionResult", transcriptionResult != null ? transcriptionResult.getValue() : currentResult);
                    // null keeps the current transcription text; any other string, including an
                    // empty one, replaces it.
                    contentValues.put("TranscriptionText", transcriptionText != null ? transcriptionText : vzVoicemail.getTranscriptionText());
                    contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                    // Uid, OriginalUid and update time are always overwritten, so callers must
                    // pass the current uids when they only mean to change the transcription.
                    contentValues.put("Uid", Long.valueOf(uid));
                    contentValues.put("OriginalUid", Long.valueOf(originalUid));
                    // The Id is matched through LIKE; true only when exactly one row changed.
                    int rows = db.update("VzVoicemail", contentValues, "Id LIKE ?", new String[]{voicemailMessageId});
                    Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: Update count = " + rows);
                    if (rows == 1)
                    {
                        ret = true;
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::updateVoicemailMessage: not updated");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailMessage: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: ret = " + ret);
        return ret;
    }

    /**
     * Update a voicemail message in the database.
     *
     * @param voicemailMessageId Voicemail message id
     * @param unseenFlag         Unseen flag indicates if listened to or not
     * @param updateTimeMillis   Update time in UTC
     * @return True if successful. False if unsuccessful
     */
    @Override
    public boolean updateVoicemailMessage(String voicemailMessageId, boolean unseenFlag, long updateTimeMillis)
    {
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: voicemailMessageId = " + voicemailMessageId + ", unseenFlag = " + unseenFlag + ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock)
        {
            try
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The row is checked for existence first, so an unknown id returns false with a
                // warning.
                VzVoicemail vzVoicemail = this.getVoicemailMessageInternal(voicemailMessageId, db);
                if (vzVoicemail == null)
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                }
                else
                {
                    // Stored as 1 or 0, the form the unseen count and reader compare against.
                    int tempUnseenFlag = unseenFlag ? 1 : 0;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("UnseenFlag", Integer.valueOf(tempUnseenFlag));
                    contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                    // Only UnseenFlag and UpdateTimeMillis change; true only when exactly one row
                    // matched.
                    int rows = db.update("VzVoicemail", contentValues, "Id LIKE ?", new String[]{voicemailMessageId});
                    Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: Update count = " + rows);
                    if (rows == 1)
                    {
                        ret = true;
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::updateVoicemailMessage: not updated");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailMessage: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: ret = " + ret);
        return ret;
    }

    /**
     * Update a voicemail message's attachment id in the database.
     *
     * @param voicemailMessageId Voicemail message id
     * @param attachmentId       Attachment id for voicemail message
     * @param updateTimeMillis   Update time in UTC
     * @return True if successful. False if unsuccessful
     */
    @Override
    public boolean updateVoicemailMessage(String voicemailMessageId, String attachmentId, long updateTimeMillis)
    {
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: voicemailMessageId = " + voicemailMessageId + ", attachmentId = " + attachmentId + ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock)
        {
            try
            {
                // Updates without a prior lookup; an unknown id updates zero rows and returns
                // false.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                // The schema requires a non-null AttachmentId, so a null value fails the update
                // and the exception is caught and logged.
                contentValues.put("AttachmentId", attachmentId);
                contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                // Unlike the other two message updates, this one matches the Id exactly rather
                // than through LIKE.
                int rows = db.update("VzVoicemail", contentValues, "Id = ?", new String[]{voicemailMessageId});
                Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: Update count = " + rows);
                ret = (rows == 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailMessage: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailMessage: ret = " + ret);
        return ret;
    }
    /**
     * DbAndroidHelper class
     */
    private static class DbAndroidHelper extends SQLiteOpenHelper
    {
        /**
         * Voicemail schema for a new database; every column is NOT NULL, so the add path must
         * supply every value, including empty strings for missing attachment ids.
         */
        private static final String DbCreateVzVoicemailSql =
            "CREATE TABLE IF NOT EXISTS VzVoicemail (Id VARCHAR(32) PRIMARY KEY, FromEndpoint VARCHAR(255) NOT NULL, ToEndpoint VARCHAR(255) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, Priority VARCHAR(16) NOT NULL, Sensitivity VARCHAR(16) NOT NULL, UnseenFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, TranscriptionState VARCHAR(16) NOT NULL, TranscriptionResult VARCHAR(32) NOT NULL, TranscriptionText VARCHAR(4096) NOT NULL, Uid BIGINT(20) NOT NULL, OriginalUid BIGINT(20) NOT NULL)";

        /**
         * Greeting schema; Uid is declared but not unique, so many greetings can share the same
         * uid.
         */
        private static final String DbCreateVzGreetingSql =
            "CREATE TABLE IF NOT EXISTS VzGreeting (Id VARCHAR(32) PRIMARY KEY, Type VARCHAR(16) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, ActiveFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, Uid BIGINT(20) NOT NULL)";

        /**
         * Attachment schema; the row records where the file is but not whether it has been
         * encrypted.
         */
        private static final String DbCreateVzAttachmentSql =
            "CREATE TABLE IF NOT EXISTS VzAttachment (Id VARCHAR(32) PRIMARY KEY, Path VARCHAR(512) NOT NULL, Filename VARCHAR(128) NOT NULL, ContentType VARCHAR(128) NOT NULL, Size BIGINT(20) NOT NULL, ContentId VARCHAR(32) NOT NULL)";

        /**
         * StatusConfig schema with Key as INTEGER PRIMARY KEY; only the four enum columns besides
         * DeviceType are NOT NULL, so addDefaultStatusConfig can insert a row with just those.
         */
        private static final String DbCreateStatusConfigSql =
            "CREATE TABLE IF NOT EXISTS StatusConfig (Key INTEGER PRIMARY KEY, ClientType VARCHAR(4) NOT NULL, EnvironmentType VARCHAR(16) NOT NULL, ProvisioningStatus VARCHAR(4) NOT NULL, ReturnCode VARCHAR(4) NOT NULL, DeviceType VARCHAR(4), Server VARCHAR(64), ImapPort INTEGER, ImapUser VARCHAR(64), ImapPassword VARCHAR(64), SmtpPort INTEGER, SmtpUser VARCHAR(64), SmtpPassword VARCHAR(64), Languages VARCHAR(64), GreetingLength INTEGER, VoiceSignatureLength INTEGER, CliDependentGreetingLength INTEGER, PasswordLengthMin INTEGER, PasswordLengthMax INTEGER, GatewayUrl VARCHAR(128))";

        /**
         * Version 2 added Uid and OriginalUid to existing voicemail tables; DEFAULT 0 fills the
         * existing rows so the NOT NULL constraint holds.
         */
        private static final String DATABASE_ALTER_VZVOICEMAIL_VSN1_1 =
            "ALTER TABLE VzVoicemail ADD COLUMN Uid BIGINT(20) DEFAULT 0 NOT NULL;"; // Add column to existing table (for VSN 2)

        private static final String DATABASE_ALTER_VZVOICEMAIL_VSN1_2 =
            "ALTER TABLE VzVoicemail ADD COLUMN OriginalUid BIGINT(20) DEFAULT 0 NOT NULL;"; // Add column to existing table (for VSN 2)

        /**
         * Version 3 added Uid to existing greeting tables, defaulting to 0 for rows already
         * present.
         */
        private static final String DATABASE_ALTER_VZGREETING_VSN2_1 =
            "ALTER TABLE VzGreeting ADD COLUMN Uid BIGINT(20) DEFAULT 0 NOT NULL;"; // Add column to existing table (for VSN 3)

        /**
         * Client and environment type are kept so addDefaultStatusConfig can seed the status row
         * with them; null falls back to TEST there.
         */
        private ClientType      clientType      = null;

        private EnvironmentType environmentType = null;

        /**
         * Key passed to every getReadableDatabase and getWritableDatabase call, so callers never
         * handle it; it is the same value createDb gave verifyEncryptDb.
         */
        private String          cryptoKey       = null;

        /**
         * DbAndroidHelper constructor
         *
         * @param context
         *
         * @param vvmName
         *
         * @param vvmVsn
         *
         * @param cryptoKey
         *
         * @param clientType
         *
         * @param environmentType
         */
        public DbAndroidHelper(Context context, String vvmName, int vvmVsn, String cryptoKey,
                ClientType clientType, EnvironmentType environmentType)
        {
            // vvmName is the full path built by createDb and vvmVsn the schema version; on the
            // first open the file's stored version is compared with it to choose onCreate or
            // onUpgrade.
            super(context, vvmName, null, vvmVsn);

            this.clientType = clientType;
            this.environmentType = environmentType;
            this.cryptoKey = cryptoKey;
        }

        /**
         * addDefaultPhoneNumberGreeting method
         *
         * @param db
         */
        public void addDefaultPhoneNumberGreeting(SQLiteDatabase db)
        {
            Cursor cursor = null;

            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::addDefaultPhoneNumberGreeting:", System.currentTimeMillis());

            try
            {
                // Any existing PHONENUMBER greeting, active or not, counts as present.
                cursor = db.query("VzGreeting", null, "Type LIKE ?", new String[]
                { GreetingType.PHONENUMBER.getValue() }, null, null, null);

                if (cursor != null)
                {
                    // A greeting is inserted only when none of that type exists, so repeated
                    // createDb calls add no duplicates.
                    if (!cursor.moveToNext())
                    {
                        long currentTimeMillis = System.currentTimeMillis();

                        ContentValues contentValues = new ContentValues();
                        // The id is derived from the current time by generateUniqueGreetingId.
                        contentValues.put("Id", VisualVoicemailUtils.getInstance()
                                .generateUniqueGreetingId(currentTimeMillis));
                        contentValues.put("Type", GreetingType.PHONENUMBER.getValue());
                        contentValues.put("InitialTimeMillis", currentTimeMillis);
                        contentValues.put("UpdateTimeMillis", currentTimeMillis);
                        contentValues.put("DurationSecs", 0);
                        // The default greeting starts active; it is added only when no PHONENUMBER
                        // greeting exists, and other greetings are not deactivated here.
                        contentValues.put("ActiveFlag", true);
                        // An empty attachment id satisfies NOT NULL and marks the greeting as
                        // having no attachment, so deleting or replacing it skips the attachment
                        // step.
                        contentValues.put("AttachmentId", "");
                        // Uid 0 is the same value bootstrapped greetings receive, so a uid lookup
                        // or delete for 0 can match several rows.
                        contentValues.put("Uid", 0);

                        long newRowId = db.insert("VzGreeting", null, contentValues);

                        Logger.getInstance()
                                .debug("DbAndroidImpl::addDefaultPhoneNumberGreeting: newRowId = "
                                        + newRowId);

                        if (newRowId < 0)
                        {
                            Logger.getInstance()
                                    .logStartup(
                                            LogLevel.ERROR,
                                            "DbAndroidImpl::addDefaultPhoneNumberGreeting: Default phonenumber greeting record not created",
                                            System.currentTimeMillis());
                        }
                    }
                    else
                    {
                        Logger.getInstance()
                                .logStartup(
                                        LogLevel.DEBUG,
                                        "DbAndroidImpl::addDefaultPhoneNumberGreeting: Already have a default phonenumber greeting row:",
                                        System.currentTimeMillis());
                    }
                }
                else
                {
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::addDefaultPhoneNumberGreeting: Got null cursor:",
                            System.currentTimeMillis());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Logger.getInstance().logStartup(
                        LogLevel.ERROR,
                        "DbAndroidImpl::addDefaultPhoneNumberGreeting: Exception caught: "
                                + e.getMessage(), System.currentTimeMillis(), e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        /**
         * addDefaultStatusConfig method
         *
         * @param db
         */
        public void addDefaultStatusConfig(SQLiteDatabase db)
        {
            Cursor cursor = null;

            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::addDefaultStatusConfig:", System.currentTimeMillis());

            try
            {
                String whereClause = "Key = ?";
                String[] whereArgs =
                { Integer.toString(StatusConfigKey) };

                // Looks for the row keyed "0"; only when none exists is the default inserted.
                cursor = db.query("StatusConfig", null, whereClause, whereArgs, null, null, null);

                if (cursor != null)
                {
                    if (!cursor.moveToNext())
                    {
                        ContentValues statusConfigContentValues = new ContentValues();
                        // The key is the int StatusConfigKey, matching the "0" that later lookups
                        // and updates bind.
                        statusConfigContentValues.put("Key", StatusConfigKey);
                        // Null client or environment types are seeded as TEST;
                        // getStatusConfigInternal would read an unrecognised value as REAL or
                        // PRODUCTION instead.
                        statusConfigContentValues.put("ClientType",
                                clientType != null ? clientType.getValue() : ClientType.TEST.getValue());
                        statusConfigContentValues.put("EnvironmentType",
                                environmentType != null ? environmentType.getValue() : EnvironmentType.TEST.getValue());
                        statusConfigContentValues.put("ProvisioningStatus",
                                StatusProvisioningStatus.UNKNOWN.getValue());
                        // Provisioning status and return code start as UNKNOWN and SYSTEM_ERROR
                        // until updateStatusConfig writes server values.
                        statusConfigContentValues.put("ReturnCode", StatusReturnCode.SYSTEM_ERROR.getValue());

                        long newRowId = db.insert("StatusConfig", null, statusConfigContentValues);

                        Logger.getInstance().debug(
                                "DbAndroidImpl::addDefaultStatusConfig: newRowId = " + newRowId);

                        if (newRowId < 0)
                        {
                            Logger.getInstance().logStartup(
                                    LogLevel.ERROR,
                                    "DbAndroidImpl::addDefaultStatusConfig: Default StatusConfig record not created",
                                    System.currentTimeMillis());
                        }
                    }
                    else
                    {
                        Logger.getInstance().logStartup(
                                LogLevel.DEBUG,
                                "DbAndroidImpl::addDefaultStatusConfig: Already have a status config row:",
                                System.currentTimeMillis());
                    }
                }
                else
                {
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::addDefaultStatusConfig: Got null cursor:",
                            System.currentTimeMillis());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Logger.getInstance().logStartup(
                        LogLevel.ERROR,
                        "DbAndroidImpl::addDefaultStatusConfig: Exception caught: "
                                + e.getMessage(), System.currentTimeMillis(), e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        /**
         * getReadableDatabase method
         *
         * @return SQLiteDatabase
         */
        public synchronized SQLiteDatabase getReadableDatabase()
        {
            // Both accessors are synchronized on the helper and pass the key captured at
            // construction to SQLCipher's keyed open.
            return super.getReadableDatabase(cryptoKey);
        }

        /**
         * getWritableDatabase method
         *
         * @return SQLiteDatabase
         */
        public synchronized SQLiteDatabase getWritableDatabase()
        {
            return super.getWritableDatabase(cryptoKey);
        }

        /**
         * onCreate method
         *
         * @param db
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Creates only the four core tables for a new file; the server config and usage tables
            // are created later by bootstrapDb.
            Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::onCreate:",
                    System.currentTimeMillis());

            // Create DB tables ...

            db.execSQL(DbCreateVzVoicemailSql);

            db.execSQL(DbCreateVzGreetingSql);

            db.execSQL(DbCreateVzAttachmentSql);

            db.execSQL(DbCreateStatusConfigSql);
        }

        /**
         * onUpgrade method
         *
         * @param db
         *
         * @param oldVersion
         *
         * @param newVersion
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Logger.getInstance().logStartup(
                    LogLevel.INFO,
                    "DbAndroidImpl::onUpgrade: oldVersion = " + oldVersion + ", newVersion = "
                            + newVersion, System.currentTimeMillis());

            // Upgrade steps run cumulatively by old version: from version 1 both blocks run, from
            // version 2 only the greeting step, and from version 3 or later nothing.
            if (oldVersion < 2)
            {
                Logger.getInstance().logStartup(LogLevel.INFO,
                        "DbAndroidImpl::onUpgrade: upgrading to version 2", System.currentTimeMillis());

                db.execSQL(DATABASE_ALTER_VZVOICEMAIL_VSN1_1);

                db.execSQL(DATABASE_ALTER_VZVOICEMAIL_VSN1_2);
            }

            if (oldVersion < 3)
            {
                Logger.getInstance().logStartup(LogLevel.INFO,
                        "DbAndroidImpl::onUpgrade: upgrading to version 3", System.currentTimeMillis());

                // Existing greetings get Uid 0, the same value the default and bootstrapped
                // greetings use.
                db.execSQL(DATABASE_ALTER_VZGREETING_VSN2_1);
            }
        }
    }
}
