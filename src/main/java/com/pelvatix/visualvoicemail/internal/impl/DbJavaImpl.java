package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class DbJavaImpl implements IVzVisualVoicemailDb {

    private static final String DbCreateVzGreetingSql = "CREATE TABLE IF NOT EXISTS VzGreeting (" +
            "Id VARCHAR(32) PRIMARY KEY, Type VARCHAR(16) NOT NULL, " +
            "InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, " +
            "DurationSecs INTEGER NOT NULL, ActiveFlag TINYINT(1) NOT NULL, " +
            "AttachmentId VARCHAR(32) NOT NULL, Uid BIGINT(20) NOT NULL)";

    private static final String DbDeleteAllVzGreetingSql = "DELETE FROM VzGreeting";

    private static final String DbDeleteVzGreetingByIdSql = "DELETE FROM VzGreeting WHERE Id = ?";

    private static final String DbDeleteVzGreetingByUidSql = "DELETE FROM VzGreeting WHERE Uid = ?";

    private static final String DbGetAllVzGreetingSql = "SELECT * FROM VzGreeting";

    /**
     * LIKE is used for id lookups, so a wildcard in the id argument can match more than one row.
     */
    private static final String DbGetVzGreetingByIdSql = "SELECT * FROM VzGreeting WHERE Id LIKE ?";

    private static final String DbGetVzGreetingByTypeSql = "SELECT * FROM VzGreeting WHERE Type LIKE ?";

    private static final String DbGetVzGreetingByUidSql = "SELECT * FROM VzGreeting WHERE Uid = ?";

    private static final String DbCountVzGreetingSql = "SELECT COUNT(*) FROM VzGreeting";

    private static final String DbUpdateVzGreetingByIdSql =
            "UPDATE VzGreeting SET ActiveFlag = ?, UpdateTimeMillis = ? WHERE Id = ?";

    private static final String DbInsertVzGreetingSql =
            "INSERT INTO VzGreeting(Id, Type, InitialTimeMillis, UpdateTimeMillis, DurationSecs, " +
            "ActiveFlag, AttachmentId, Uid) VALUES(?,?,?,?,?,?,?,?)";

    private static final String DbCreateVzVoicemailSql = "CREATE TABLE IF NOT EXISTS VzVoicemail (" +
            "Id VARCHAR(32) PRIMARY KEY, FromEndpoint VARCHAR(255) NOT NULL, " +
            "ToEndpoint VARCHAR(255) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, " +
            "UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, " +
            "Priority VARCHAR(16) NOT NULL, Sensitivity VARCHAR(16) NOT NULL, " +
            "UnseenFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, " +
            "TranscriptionState VARCHAR(16) NOT NULL, TranscriptionResult VARCHAR(32) NOT NULL, " +
            "TranscriptionText VARCHAR(4096) NOT NULL, Uid BIGINT(20) NOT NULL, " +
            "OriginalUid BIGINT(20) NOT NULL)";

    private static final String DbDeleteAllVzVoicemailSql = "DELETE FROM VzVoicemail";

    private static final String DbDeleteVzVoicemailByIdSql = "DELETE FROM VzVoicemail WHERE Id = ?";

    private static final String DbDeleteVzVoicemailByUidSql = "DELETE FROM VzVoicemail WHERE Uid = ?";

    private static final String DbGetVzVoicemailByIdSql = "SELECT * FROM VzVoicemail WHERE Id LIKE ?";

    private static final String DbGetVzVoicemailByOriginalUidSql =
            "SELECT * FROM VzVoicemail WHERE OriginalUid = ?";

    private static final String DbGetVzVoicemailByUidSql = "SELECT * FROM VzVoicemail WHERE Uid = ?";

    private static final String DbCountVzVoicemailSql = "SELECT COUNT(*) FROM VzVoicemail";

    private static final String DbCountVzVoicemailByUnseenSql =
            "SELECT COUNT(*) FROM VzVoicemail WHERE UnseenFlag = ?";

    /**
     * Both bounds are inclusive and results come back oldest first.
     */
    private static final String DbGetVzVoicemailByInitialSql =
            "SELECT * FROM VzVoicemail WHERE InitialTimeMillis >= ? AND InitialTimeMillis <= ? " +
            "ORDER BY InitialTimeMillis";

    /**
     * Both bounds are inclusive and results come back in update order.
     */
    private static final String DbGetVzVoicemailByUpdateSql =
            "SELECT * FROM VzVoicemail WHERE UpdateTimeMillis >= ? AND UpdateTimeMillis <= ? " +
            "ORDER BY UpdateTimeMillis";

    private static final String DbUpdateVzVoicemailUnseenByIdSql =
            "UPDATE VzVoicemail SET UnseenFlag = ?, UpdateTimeMillis = ? WHERE Id = ?";

    private static final String DbUpdateVzVoicemailTranscriptionByIdSql =
            "UPDATE VzVoicemail SET TranscriptionState = ?, TranscriptionResult = ?, " +
            "TranscriptionText = ?, UpdateTimeMillis = ?, Uid = ?, OriginalUid = ? WHERE Id = ?";

    private static final String DbInsertVzVoicemailSql =
            "INSERT INTO VzVoicemail(Id, FromEndpoint, ToEndpoint, InitialTimeMillis, " +
            "UpdateTimeMillis, DurationSecs, Priority, Sensitivity, UnseenFlag, " +
            "AttachmentId, TranscriptionState, TranscriptionResult, TranscriptionText, Uid, " +
            "OriginalUid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String DbCreateVzAttachmentSql = "CREATE TABLE IF NOT EXISTS VzAttachment (" +
            "Id VARCHAR(32) PRIMARY KEY, Path VARCHAR(512) NOT NULL, " +
            "Filename VARCHAR(128) NOT NULL, ContentType VARCHAR(128) NOT NULL, " +
            "Size BIGINT(20) NOT NULL, ContentId VARCHAR(32) NOT NULL)";

    private static final String DbDeleteAllVzAttachmentSql = "DELETE FROM VzAttachment";

    private static final String DbDeleteVzAttachmentByIdSql = "DELETE FROM VzAttachment WHERE Id = ?";

    private static final String DbGetAllVzAttachmentSql = "SELECT * FROM VzAttachment";

    private static final String DbGetVzAttachmentByIdSql = "SELECT * FROM VzAttachment WHERE Id LIKE ?";

    private static final String DbInsertVzAttachmentSql =
            "INSERT INTO VzAttachment(Id, Path, Filename, ContentType, Size, ContentId) " +
            "VALUES(?,?,?,?,?,?)";

    /**
     * Keys and values are both capped at 32 characters by the column types.
     */
    private static final String DbCreateVmsServerConfigSql = "CREATE TABLE IF NOT EXISTS " +
            "VmsServerConfig (Key VARCHAR(32) PRIMARY KEY, Value VARCHAR(32) NOT NULL)";

    private static final String DbDeleteAllVmsServerConfigSql = "DELETE FROM VmsServerConfig";

    private static final String DbGetAllVmsServerConfigSql = "SELECT * FROM VmsServerConfig";

    /**
     * Key lookup uses LIKE, so '%' or '_' in a key act as wildcards.
     */
    private static final String DbGetVmsServerConfigByKeySql =
            "SELECT * FROM VmsServerConfig WHERE Key LIKE ?";

    private static final String DbInsertVmsServerConfigSql =
            "INSERT INTO VmsServerConfig(Key, Value) VALUES(?,?)";

    private static final String DbCreateVmsServerUsageSql = "CREATE TABLE IF NOT EXISTS " +
            "VmsServerUsage (Key VARCHAR(32) PRIMARY KEY, Value BIGINT(20) NOT NULL)";

    private static final String DbDeleteAllVmsServerUsageSql = "DELETE FROM VmsServerUsage";

    private static final String DbGetAllVmsServerUsageSql = "SELECT * FROM VmsServerUsage";

    private static final String DbGetVmsServerUsageByKeySql =
            "SELECT * FROM VmsServerUsage WHERE Key LIKE ?";

    private static final String DbInsertVmsServerUsageSql =
            "INSERT INTO VmsServerUsage(Key, Value) VALUES(?,?)";

    private static final String DbUpdateVmsServerUsageSql =
            "UPDATE VmsServerUsage SET Value = ? WHERE Key = ?";

    /**
     * Holds a single row whose Key is StatusConfigKey; the columns after ReturnCode may be NULL.
     */
    private static final String DbCreateStatusConfigSql = "CREATE TABLE IF NOT EXISTS " +
            "StatusConfig (Key INTEGER PRIMARY KEY, ClientType VARCHAR(4) NOT NULL, " +
            "EnvironmentType VARCHAR(16) NOT NULL, ProvisioningStatus VARCHAR(4) NOT NULL, " +
            "ReturnCode VARCHAR(4) NOT NULL, DeviceType VARCHAR(4), Server VARCHAR(64), " +
            "ImapPort INTEGER, ImapUser VARCHAR(64), ImapPassword VARCHAR(64), " +
            "SmtpPort INTEGER, SmtpUser VARCHAR(64), SmtpPassword VARCHAR(64), " +
            "Languages VARCHAR(64), GreetingLength INTEGER, VoiceSignatureLength INTEGER, " +
            "CliDependentGreetingLength INTEGER, PasswordLengthMin INTEGER, " +
            "PasswordLengthMax INTEGER, GatewayUrl VARCHAR(128))";

    private static final String DbDeleteAllStatusConfigSql = "DELETE FROM StatusConfig";

    private static final String DbGetAllStatusConfigSql = "SELECT * FROM StatusConfig";

    private static final String DbGetStatusConfigByKeySql = "SELECT * FROM StatusConfig WHERE Key = ?";

    private static final String DbInsertStatusConfigSql =
            "INSERT INTO StatusConfig(Key, ClientType, EnvironmentType, ProvisioningStatus, " +
            "ReturnCode, DeviceType, Server, ImapPort, ImapUser, ImapPassword, SmtpPort, " +
            "SmtpUser, SmtpPassword, Languages, GreetingLength, VoiceSignatureLength, " +
            "CliDependentGreetingLength, PasswordLengthMin, PasswordLengthMax, GatewayUrl) VALUES" +
            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String DbUpdateStatusConfigSql =
            "UPDATE StatusConfig SET ClientType = ?, EnvironmentType = ?, " +
            "ProvisioningStatus = ?, ReturnCode = ?, DeviceType = ?, Server = ?, ImapPort = ?, " +
            "ImapUser = ?, ImapPassword = ?, SmtpPort = ?, SmtpUser = ?, SmtpPassword = ?, " +
            "Languages = ?, GreetingLength = ?, VoiceSignatureLength = ?, " +
            "CliDependentGreetingLength = ?, PasswordLengthMin = ?, PasswordLengthMax = ?, " +
            "GatewayUrl = ? WHERE Key = ?";

    //
    // SQLite JDBC driver / database
    //
    private static final String DB_URL = "jdbc:sqlite:";
    /**
     * Appended to dbDirectory to form the SQLite file path after the jdbc:sqlite: prefix.
     */
    private static final String DB_NAME = "/vvm.db";
    private boolean init = false;
    /**
     * When false, server config writes skip any follow-up bookkeeping.
     */
    private boolean serverConfigUsed = false;
    /**
     * When false, attachment inserts never trigger a usage recalculation.
     */
    private boolean serverUsageUsed = false;
    /**
     * Guards init and every database operation in this instance.
     */
    private final Object dbLock = new Object();
    private String dbDirectory = null;
    private int dbVersion = 1;

    //
    // Constants
    //
    // Special key values
    private static final int StatusConfigKey = 0;

    // Column names for VzGreeting table
    private static final String COLUMN_ID = "Id";
    private static final String COLUMN_TYPE = "Type";
    private static final String COLUMN_INITIALTIMEMILLIS = "InitialTimeMillis";
    private static final String COLUMN_UPDATETIMEMILLIS = "UpdateTimeMillis";
    private static final String COLUMN_DURATIONSECS = "DurationSecs";
    private static final String COLUMN_ACTIVEFLAG = "ActiveFlag";
    private static final String COLUMN_ATTACHMENTID = "AttachmentId";
    private static final String COLUMN_UID = "Uid";

    // Column names for VzVoicemail table
    private static final String COLUMN_FROMENDPOINT = "FromEndpoint";
    private static final String COLUMN_TOENDPOINT = "ToEndpoint";
    private static final String COLUMN_PRIORITY = "Priority";
    private static final String COLUMN_SENSITIVITY = "Sensitivity";
    private static final String COLUMN_UNSEENFLAG = "UnseenFlag";
    private static final String COLUMN_TRANSCRIPTIONSTATE = "TranscriptionState";
    private static final String COLUMN_TRANSCRIPTIONRESULT = "TranscriptionResult";
    private static final String COLUMN_TRANSCRIPTIONTEXT = "TranscriptionText";
    private static final String COLUMN_ORIGINALUID = "OriginalUid";

    // Column names for VzAttachment table
    private static final String COLUMN_PATH = "Path";
    private static final String COLUMN_FILENAME = "Filename";
    private static final String COLUMN_CONTENTTYPE = "ContentType";
    private static final String COLUMN_SIZE = "Size";
    private static final String COLUMN_CONTENTID = "ContentId";

    // Column names for VmsServerConfig and VmsServerUsage tables
    private static final String COLUMN_KEY = "Key";
    private static final String COLUMN_VALUE = "Value";

    // Column names for StatusConfig table
    private static final String COLUMN_CLIENTTYPE = "ClientType";
    private static final String COLUMN_ENVIRONMENTTYPE = "EnvironmentType";
    private static final String COLUMN_PROVISIONINGSTATUS = "ProvisioningStatus";
    private static final String COLUMN_RETURNCODE = "ReturnCode";
    private static final String COLUMN_DEVICETYPE = "DeviceType";
    private static final String COLUMN_SERVER = "Server";
    private static final String COLUMN_IMAPPORT = "ImapPort";
    private static final String COLUMN_IMAPUSER = "ImapUser";
    private static final String COLUMN_IMAPPASSWORD = "ImapPassword";
    private static final String COLUMN_SMTPPORT = "SmtpPort";
    private static final String COLUMN_SMTPUSER = "SmtpUser";
    private static final String COLUMN_SMTPPASSWORD = "SmtpPassword";
    private static final String COLUMN_LANGUAGES = "Languages";
    private static final String COLUMN_GREETINGLENGTH = "GreetingLength";
    private static final String COLUMN_VOICESIGNATURELENGTH = "VoiceSignatureLength";
    private static final String COLUMN_CLIDEPENDENTGREETINGLENGTH = "CliDependentGreetingLength";
    private static final String COLUMN_PASSWORDLENGTHMIN = "PasswordLengthMin";
    private static final String COLUMN_PASSWORDLENGTHMAX = "PasswordLengthMax";
    private static final String COLUMN_GATEWAYURL = "GatewayUrl";

    /**
     * Class Constructor.
     */
    public DbJavaImpl() {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::ctor:",
                System.currentTimeMillis());

        try {
            synchronized (dbLock) {
                // The driver class is loaded only once per instance; init guards repeat loading
                // within this object.
                if (init == false) {
                    // Loading org.sqlite.JDBC registers the SQLite driver with DriverManager so
                    // jdbc:sqlite: URLs can be opened.
                    Class.forName("org.sqlite.JDBC");
                    init = true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbJavaImpl::ctor: Exception caught: " + e.getMessage(),
                    System.currentTimeMillis(), e);
        }
    }

    //
    // Bootstrap methods
    //
    private boolean addAttachmentBootstrap(IVzAttachment attachment) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addAttachmentBootstrap: "
                + "attachmentId = " + attachment.getId() + ", path = " + attachment.getPath()
                + ", filename = " + attachment.getFilename() + ", contentType = "
                + attachment.getContentType() + ", size = " + attachment.getSize()
                + ", contentId = " + attachment.getContentId(), System.currentTimeMillis());

        return addAttachmentImpl(attachment.getId(), attachment.getPath(),
                attachment.getFilename(), attachment.getContentType(), attachment.getSize(),
                attachment.getContentId(), false);
    }

    /**
     * Bootstrap insert of one server config key/value pair; returns true only when the key was
     * absent and one row was written.
     */
    private boolean addServerConfigBootstrap(String key, String value) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addServerConfigBootstrap: "
                + "key = " + key + ", value = " + value, System.currentTimeMillis());

        boolean ret = false;

        // All database access in this class is serialised on dbLock, so check-then-insert
        // sequences cannot interleave.
        synchronized (dbLock) {
            Connection c = null;
            PreparedStatement ps = null;

            try {
                c = getConnection();
                if (c != null) {
                    // The lookup reuses the open connection under dbLock, so no other writer can
                    // add the same key between this check and the insert.
                    String existingValue = getServerConfigValueInternal(key, c);

                    // A key that already has a value is never overwritten here; the insert runs
                    // only when no value is stored, otherwise it warns and returns false.
                    if (existingValue == null) {
                        ps = c.prepareStatement(DbInsertVmsServerConfigSql);

                        ps.setString(1, key);
                        ps.setString(2, value);
                        int rows = ps.executeUpdate();
                        // Success means exactly one row was written; any other count leaves ret
                        // false.
                        if (rows == 1) {
                            ret = true;
                        }
                    } else {
                        Logger.getInstance().logStartup(LogLevel.WARN,
                                "DbJavaImpl::addServerConfigBootstrap: Cannot add server config "
                                        + "item. Key exists. existingValue = " + existingValue,
                                System.currentTimeMillis());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                Logger.getInstance().logStartup(LogLevel.ERROR,
                        "DbJavaImpl::addServerConfigBootstrap: Exception caught: "
                        + ex.getMessage(), System.currentTimeMillis(), ex);
            } finally {
                // Runs on every path, including an early exception or a null connection; the
                // result set argument is null because this method opens none.
                closeAll(null, ps, c);
            }
        }

        Logger.getInstance().logStartup(LogLevel.DEBUG,
                "DbJavaImpl::addServerConfigBootstrap: ret = " + ret, System.currentTimeMillis());
        return ret;
    }

    /**
     * Shared insert for attachments; returns true when the row is inserted, false on a duplicate
     * id, a null connection or any exception.
     */
    private boolean addAttachmentImpl(String attachmentId, String path, String filename,
                                      String contentType, long size, String contentId,
                                      boolean updateUsage) {
        Logger.getInstance().debug("DbJavaImpl::addAttachmentImpl: attachmentId = " + attachmentId
                + ", path = " + path + ", filename = " + filename + ", contentType = "
                + contentType + ", size = " + size + ", contentId = " + contentId
                + ", updateUsage = " + updateUsage);

        boolean ret = false;

        synchronized (dbLock) {
            Connection c = null;
            PreparedStatement ps = null;

            try {
                c = getConnection();
                if (c != null) {
                    IVzAttachment existingA = getAttachmentInternal(attachmentId, c);

                    // Insert only when the id is new; a duplicate id is logged and leaves ret
                    // false, so the existing row and usage are untouched.
                    if (existingA == null) {
                        ps = c.prepareStatement(DbInsertVzAttachmentSql);

                        ps.setString(1, attachmentId);
                        ps.setString(2, path);
                        ps.setString(3, filename);
                        ps.setString(4, contentType);
                        ps.setLong(5, size);
                        ps.setString(6, contentId);
                        int rows = ps.executeUpdate();
                        // Exactly one inserted row is required before the attachment counts as
                        // added.
                        if (rows == 1) {
                            // The insert counts as a success even if the usage update fails
                            ret = true;
                            // Usage is recomputed only when the caller asks for it and server
                            // usage tracking is on; bootstrap passes false so loading stored
                            // attachments does not touch usage.
                            if (updateUsage && serverUsageUsed) {
                                ArrayList<ServerUsageKey> keyList = new ArrayList<>(1);

                                keyList.add(ServerUsageKey.INBOX_STORAGE_USED_KB);

                                // Runs on the same connection while dbLock is still held, so the
                                // usage update sees the row just inserted.
                                updateVoicemailServerUsageInternal(keyList, c);
                            }
                        }
                    } else {
                        Logger.getInstance().warn("DbJavaImpl::addAttachmentImpl: Cannot add "
                                + "attachment. Id exists. existingA = " + existingA.toDebugString());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                Logger.getInstance().error("DbJavaImpl::addAttachmentImpl: Exception caught: "
                        + ex.getMessage(), ex);
            } finally {
                // Releases the statement and connection whether the insert succeeded, hit a
                // duplicate id or threw.
                closeAll(null, ps, c);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::addAttachmentImpl: ret = " + ret);
        return ret;
    }

}
