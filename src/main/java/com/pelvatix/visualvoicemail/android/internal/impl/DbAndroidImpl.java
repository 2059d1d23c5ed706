package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.ContentValues;
import android.content.Context;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import java.util.ArrayList;
import net.sqlcipher.database.SQLiteDatabase;

@SuppressWarnings("WeakerAccess")
public class DbAndroidImpl implements IVzVisualVoicemailDb {

    private static final String DB_NAME = "vvm.db";

    private static final String COLUMN_KEY = "Key";
    private static final String COLUMN_VALUE = "Value";
    private static final String COLUMN_ENVIRONMENTTYPE = "EnvironmentType";
    private static final String COLUMN_DEVICETYPE = "DeviceType";
    private static final String COLUMN_CLIENTTYPE = "ClientType";

    // General columns
    private static final String COLUMN_ID = "Id";
    private static final String COLUMN_UID = "Uid";
    private static final String COLUMN_INITIALTIMEMILLIS = "InitialTimeMillis";
    private static final String COLUMN_UPDATETIMEMILLIS = "UpdateTimeMillis";

    // Voicemail columns
    private static final String COLUMN_PRIORITY = "Priority";
    private static final String COLUMN_FROMENDPOINT = "FromEndpoint";
    private static final String COLUMN_TOENDPOINT = "ToEndpoint";
    private static final String COLUMN_DURATIONSECS = "DurationSecs";
    private static final String COLUMN_SENSITIVITY = "Sensitivity";
    private static final String COLUMN_ORIGINALUID = "OriginalUid";

    private static final String COLUMN_GREETINGLENGTH = "GreetingLength";
    private static final String COLUMN_CLIDEPENDENTGREETINGLENGTH = "CliDependentGreetingLength";
    private static final String COLUMN_VOICESIGNATURELENGTH = "VoiceSignatureLength";
    private static final String COLUMN_IMAPPORT = "ImapPort";
    private static final String COLUMN_IMAPUSER = "ImapUser";
    private static final String COLUMN_IMAPPASSWORD = "ImapPassword";
    private static final String COLUMN_SMTPUSER = "SmtpUser";
    private static final String COLUMN_SMTPPORT = "SmtpPort";
    private static final String COLUMN_SMTPPASSWORD = "SmtpPassword";
    private static final String COLUMN_PROVISIONINGSTATUS = "ProvisioningStatus";
    private static final String COLUMN_TRANSCRIPTIONTEXT = "TranscriptionText";
    private static final String COLUMN_TRANSCRIPTIONRESULT = "TranscriptionResult";
    private static final String COLUMN_RETURNCODE = "ReturnCode";
    private static final String COLUMN_SERVER = "Server";

    private static final String COLUMN_TRANSCRIPTIONSTATE = "TranscriptionState";

    private static final String COLUMN_SIZE = "Size";
    private static final String COLUMN_ACTIVEFLAG = "ActiveFlag";

    // Attachment columns
    private static final String COLUMN_PATH = "Path";
    private static final String COLUMN_CONTENTTYPE = "ContentType";
    private static final String COLUMN_CONTENTID = "ContentId";
    private static final String COLUMN_ATTACHMENTID = "AttachmentId";

    private static final String COLUMN_GATEWAYURL = "GatewayUrl";
    private static final String COLUMN_LANGUAGES = "Languages";
    private static final String COLUMN_PASSWORDLENGTHMIN = "PasswordLengthMin";
    private static final String COLUMN_PASSWORDLENGTHMAX = "PasswordLengthMax";
    private static final String COLUMN_FILENAME = "Filename";
	private static final String COLUMN_TYPE = "Type";
	private static final String COLUMN_UNSEENFLAG = "UnseenFlag";

    // Status config columns
    private static final int StatusConfigKey = 0;

    // Table names
    private static final String DbVzVoicemailTableName = "VzVoicemail";

    private static final String DbVzAttachmentTableName = "VzAttachment";

	private static final String DbVzGreetingTableName = "VzGreeting";

    private static final String DbVmsServerConfigTableName = "VmsServerConfig";

    private static final String DbVmsServerUsageTableName = "VmsServerUsage";

	/**
	 * Key is the primary key, so a second insert with the same key fails and insert returns -1;
	 * the bootstrap methods check for an existing key first so that case is logged as a warning
	 * instead.
	 */
	private static final String DbCreateVmsServerConfigSql = "CREATE TABLE IF NOT EXISTS " +
            DbVmsServerConfigTableName + " (" +
                COLUMN_KEY + " VARCHAR(32) PRIMARY KEY, " +
                COLUMN_VALUE + " VARCHAR(32) NOT NULL)";

	/**
	 * Usage values are whole numbers stored as BIGINT, read back as Long by
	 * getServerUsageValueInternal.
	 */
	private static final String DbCreateVmsServerUsageSql = "CREATE TABLE IF NOT EXISTS " +
            DbVmsServerUsageTableName + " (" +
            COLUMN_KEY + " VARCHAR(32) PRIMARY KEY, " +
            COLUMN_VALUE + " BIGINT(20) NOT NULL)";

    private static final String DbDeleteAllVzVoicemailSql = "DELETE FROM " + DbVzVoicemailTableName;
    private static final String DbDeleteAllVzAttachmentSql = "DELETE FROM " + DbVzAttachmentTableName;
    private static final String DbDeleteAllVzGreetingSql = "DELETE FROM " + DbVzGreetingTableName;
    private static final String DbDeleteAllVmsServerConfigSql = "DELETE FROM " + DbVmsServerConfigTableName;
    private static final String DbDeleteAllVmsServerUsageSql = "DELETE FROM " + DbVmsServerUsageTableName;

    private static final String DbCountVzVoicemailSql = "SELECT COUNT(*) FROM " + DbVzVoicemailTableName;
    /**
     * The unseen flag is passed as a bound argument, so the same statement serves both seen and
     * unseen counts.
     */
    private static final String DbCountVzVoicemailByUnseenSql = "SELECT COUNT(*) FROM " + DbVzVoicemailTableName + " WHERE " + COLUMN_UNSEENFLAG + " = ?";
    private static final String DbCountVzGreetingSql = "SELECT COUNT(*) FROM " + DbVzGreetingTableName;
    private static final String DbGetVzVoicemailByUidSql = COLUMN_UID + " = ?";
    private static final String DbGetVzVoicemailByIdSql = COLUMN_ID + " = ?";
    /**
     * Both bounds are inclusive; for example 1000 and 2000 match rows whose InitialTimeMillis is
     * 1000, 1500 or 2000.
     */
    private static final String DbGetVzVoicemailByInitialSql = COLUMN_INITIALTIMEMILLIS + " >= ? AND " + COLUMN_INITIALTIMEMILLIS + " <= ?";
    private static final String DbGetVzVoicemailByUpdateSql = COLUMN_UPDATETIMEMILLIS + " >= ? AND " + COLUMN_UPDATETIMEMILLIS + " <= ?";
    private static final String DbGetVzVoicemailByOriginalUidSql = COLUMN_ORIGINALUID + " = ?";
	private static final String DbGetVzGreetingByUidSql = COLUMN_UID + " = ?";
	private static final String DbGetVzGreetingByIdSql = COLUMN_ID + " = ?";
	/**
	 * LIKE matches the type case-insensitively for ASCII text and treats percent and underscore in
	 * the argument as wildcards, unlike the = lookups by id and uid.
	 */
	private static final String DbGetVzGreetingByTypeSql = COLUMN_TYPE + " LIKE ?";

	private static final String DbDeleteVzVoicemailByUidSql = COLUMN_UID + " = ?";
    private static final String DbDeleteVzVoicemailByIdSql = COLUMN_ID + " = ?";
    /**
     * Updates select the row with LIKE on Id, so an id holding percent or underscore can match
     * more than one row.
     */
    private static final String DbUpdateVzVoicemailSql = COLUMN_ID + " LIKE ?";

	private static final String DbDeleteVzGreetingByUidSql = COLUMN_UID + " = ?";
	private static final String DbDeleteVzGreetingByIdSql = COLUMN_ID + " = ?";

    private static final String DbGetVzAttachmentByIdSql = COLUMN_ID + " = ?";
    private static final String DbDeleteVzAttachmentByIdSql = COLUMN_ID + " = ?";

    private static final String DbGetVmsServerConfigByKeySql = COLUMN_KEY + " = ?";
    /**
     * Same LIKE matching as the voicemail update: a key with wildcard characters can update
     * several usage rows.
     */
    private static final String DbUpdateVmsServerUsageSql = COLUMN_KEY + " LIKE ?";
    private static final String DbGetVmsServerUsageByKeySql = COLUMN_KEY + " = ?";

    private static final String DbStatusConfigTableName = "StatusConfig";

    private static final String DbGetStatusConfigByKeySql = COLUMN_KEY + " = ?";
    private static final String DbUpdateStatusConfigSql = COLUMN_KEY + " = ?";
    private static final String DbDeleteAllStatusConfigSql = "DELETE FROM " + DbStatusConfigTableName;

    private Context context = null;
    private DbAndroidHelper dbHelper = null;
    private String dbDirectory = null;
    /**
     * Serialises all use of dbHelper within this instance; every read and write path takes this
     * lock before opening the database.
     */
    private final Object dbLock = new Object();

    /**
     * Static, so it is shared by every instance of this class, unlike dbLock which only guards one
     * instance.
     */
    private static final Object cryptoLock = new Object();

    /**
     * Stays false until set elsewhere in this class; while false, inserts never trigger the usage
     * update.
     */
    private boolean serverConfigUsed = false;
    private boolean serverUsageUsed = false;

	private static final String DbUpdateVzGreetingByIdSql = COLUMN_ID + " LIKE ?";

    @SuppressWarnings("WeakerAccess")
    public DbAndroidImpl(Object context) {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::ctor:", System.currentTimeMillis());

        // Anything that is not an Android Context is ignored and context stays null, so the
        // constructor never throws on the wrong argument type.
        if (context instanceof Context) {
            this.context = (Context)context;
        }
    }

    /**
     * Copies the fields of an already built attachment into addAttachmentImpl with usage updates
     * turned off, so loading attachments does not change the stored usage figures.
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
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The existence check and the insert run under the same dbLock hold, so two
                // threads adding the same attachment id cannot both pass the check; a duplicate id
                // is logged and reported as false, never overwritten.
                IVzAttachment existingA = getAttachmentInternal(attachmentId, db);
                if (existingA != null) {
                    Logger.getInstance().warn("DbAndroidImpl::" + methodName + "Cannot add attachment. Id exists. " +
                            "existingA = " + existingA.toDebugString());
                } else {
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

                    // SQLiteDatabase.insert reports failure as -1 rather than throwing, so a
                    // negative row id is the only sign the attachment row was not written; ret
                    // stays false in that case.
                    if (newRowId < 0) {
                        Logger.getInstance().error("DbAndroidImpl::" + "addVoicemailMessageImpl: Did not add attachment");
                    } else {
                        // The row is in; a failure while updating usage below keeps ret true
                        ret = true;

                        // Usage is only recalculated when the caller asks for it and the usage
                        // table has been marked as in use; bootstrap callers pass false so loading
                        // stored attachments never touches usage.
                        if (updateUsage && serverUsageUsed) {
                            ArrayList<ServerUsageKey> key = new ArrayList<>(1);
                            key.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                            updateVoicemailServerUsageInternal(key, db);
                        }
                    }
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
     * Both default sets are written on one writable handle while dbLock is held; an exception from
     * the first call skips the second, and the error goes to the startup log only.
     */
    private void addDefaultEntries() {
        synchronized (dbLock) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                dbHelper.addDefaultStatusConfig(database);

                dbHelper.addDefaultPhoneNumberGreeting(database);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::" + "addDefaultEntries: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
            }
        }
    }

    /**
     * Inserts one server config pair only if the key is not stored yet; returns true just when a
     * new row was written.
     */
    private boolean addServerConfigBootstrap(String key, String value) {
        final String methodName = "addServerConfigBootstrap: ";
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::" + methodName + "key = " + key + ", value = " + value, System.currentTimeMillis());
        boolean ret = false;

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String existingValue = getServerConfigValueInternal(key, db);

                // A null value means the key has no row yet; an existing key is left as it is and
                // reported as false, so bootstrap never replaces a stored config value.
                if (existingValue == null) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KEY, key);
                    values.put(COLUMN_VALUE, value);

                    // Insert the new row, returning the primary key value of the new row
                    long newRowId = db.insert(DbVmsServerConfigTableName, null, values);
                    Logger.getInstance().debug("DbAndroidImpl::" + methodName + "newRowId = " + newRowId);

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
     * The value is boxed, and ContentValues accepts a null Long, but the Value column is NOT NULL,
     * so a null value makes the insert fail and the method return false.
     */
    private boolean addServerUsageBootstrap(String key, Long value) {
        final String methodName = "addServerUsageBootstrap: ";
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbAndroidImpl::" + methodName + "key = " + key + ", value = " + value, System.currentTimeMillis());
        boolean ret = false;

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Same rule as the config table: null means the key is absent and may be inserted,
                // otherwise the stored usage value wins and the call returns false.
                Long existingValue = getServerUsageValueInternal(key, db);

                if (existingValue == null) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KEY, key);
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
     * Forwards the greeting fields with a zero size argument and fixed true and false flags; the
     * result is the list of DataStatus values that addVoicemailGreetingImpl returns.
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

}
