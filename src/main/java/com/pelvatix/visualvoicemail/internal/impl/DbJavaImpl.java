/*
 * Keeps visual voicemail data in a SQLite file: voicemail messages, greetings, attachment records,
 * one status configuration row, and optional server config and server usage key/value tables.
 * Public methods are thin wrappers that obtain a connection and pass it to private helpers taking
 * a Connection parameter. Those helpers leave the connection open, so several of them can share
 * one transaction. Greeting add, greeting delete and the active-flag update run as transactions,
 * and setting a greeting active clears ActiveFlag on every other greeting in the same transaction.
 * Server usage counters are recomputed from table contents after inserts and deletes, but only
 * once bootstrapDb has created the usage table in this instance. JDBC exceptions are caught,
 * printed and logged, and callers receive false, null or whatever result was built before the
 * failure.
 */
package com.pelvatix.visualvoicemail.internal.impl;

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
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads greetings, voicemails and server config over a Connection supplied by the caller. Every
 * reader closes only its own ResultSet and PreparedStatement, never the connection, and returns
 * null rather than throwing when the query fails.
 *
 * Database access for visual voicemail. Operations on the tables are serialised through dbLock.
 *
 * DbJavaImpl is the Java implementation of the {@link IVzVisualVoicemailDb} interface.
 * DbJavaImpl acts as a wrapper for low level database calls
 *
 * Every public method takes dbLock, opens its own connection and closes it in finally, so calls
 * are serialized and no connection outlives a call.
 *
 * Read-side lookups for voicemail greetings, voicemail messages and server
 * configuration, each guarded by a shared lock and a managed connection.
 *
 * Every public method here holds dbLock, opens its own connection and closes it in finally.
 * Failures are logged and returned as false or null rather than thrown.
 */
public class DbJavaImpl implements IVzVisualVoicemailDb {

    /**
     * Greeting schema. Id is the primary key, so a second insert with the same Id fails. Type
     * stores the value string of a GreetingType, and ActiveFlag stores 1 for active and 0
     * otherwise. AttachmentId is NOT NULL, so a greeting without an attachment stores an empty
     * string, as the default greeting from createDb does. Uid is a plain column, not a key, so
     * several rows may share one uid.
     */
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
     * The Id, Type and Key lookups match with LIKE. A parameter containing no % or _ matches only
     * the same text, except that SQLite's default LIKE ignores ASCII letter case, so ids that
     * differ only in case find the same row. A % or _ inside a parameter acts as a wildcard.
     */
    private static final String DbGetVzGreetingByIdSql = "SELECT * FROM VzGreeting WHERE Id LIKE ?";

    private static final String DbGetVzGreetingByTypeSql = "SELECT * FROM VzGreeting WHERE Type LIKE ?";

    private static final String DbGetVzGreetingByUidSql = "SELECT * FROM VzGreeting WHERE Uid = ?";

    private static final String DbCountVzGreetingSql = "SELECT COUNT(*) FROM VzGreeting";

    /**
     * ActiveFlag and UpdateTimeMillis are written together, so every active-flag change also
     * stamps the row with the caller's time.
     */
    private static final String DbUpdateVzGreetingByIdSql =
            "UPDATE VzGreeting SET ActiveFlag = ?, UpdateTimeMillis = ? WHERE Id = ?";

    private static final String DbInsertVzGreetingSql =
            "INSERT INTO VzGreeting(Id, Type, InitialTimeMillis, UpdateTimeMillis, DurationSecs, " +
            "ActiveFlag, AttachmentId, Uid) VALUES(?,?,?,?,?,?,?,?)";

    /**
     * Voicemail schema. Every column is NOT NULL, so inserting or updating with a null endpoint,
     * attachment id or transcription text makes the statement fail. The enum columns hold the
     * value strings of VoicemailPriority, VoicemailSensitivity, TranscriptionState and
     * TranscriptionResult, and UnseenFlag holds 1 or 0. Uid and OriginalUid are not keys;
     * getVoicemailMessageInternal(long) searches both.
     */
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

    private static final String DbGetVzVoicemailByInitialSql =
            "SELECT * FROM VzVoicemail WHERE InitialTimeMillis >= ? AND InitialTimeMillis <= ? " +
            "ORDER BY InitialTimeMillis";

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

    /**
     * Attachment schema. Path and Filename are kept as separate columns, and clearDb joins them
     * with the platform separator to locate the file on disk. Size is summed over all rows to
     * produce the INBOX_STORAGE_USED_KB usage value.
     */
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
     * The server config and usage tables are plain key/value tables keyed by enum value strings.
     * They are created only by bootstrapDb, through createServerConfigTable and
     * createServerUsageTable, and never by createDb.
     */
    private static final String DbCreateVmsServerConfigSql = "CREATE TABLE IF NOT EXISTS " +
            "VmsServerConfig (Key VARCHAR(32) PRIMARY KEY, Value VARCHAR(32) NOT NULL)";

    private static final String DbDeleteAllVmsServerConfigSql = "DELETE FROM VmsServerConfig";

    private static final String DbGetAllVmsServerConfigSql = "SELECT * FROM VmsServerConfig";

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
     * StatusConfig holds a single row under key 0, which is StatusConfigKey. The first four enum
     * columns are NOT NULL and always receive a value, falling back to defaults. The remaining
     * columns are nullable and read back as null fields of StatusConfig when empty.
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
    private static final String DB_NAME = "/vvm.db";
    /**
     * Guards the driver load in the constructor. It is an instance field that starts false, so
     * every newly constructed instance loads the driver class once.
     */
    private boolean init = false;
    /**
     * When false, server config writes skip any follow-up bookkeeping.
     *
     * The server config and usage tables are read or updated only while these flags are set.
     */
    private boolean serverConfigUsed = false;
    /**
     * Set only by createServerUsageTable during bootstrapDb. While it is false, the add methods
     * and deleteVoicemailGreeting and deleteVoicemailMessage skip recounting usage, and
     * getVoicemailServerUsage returns null without opening a connection. The flag is never reset,
     * not even by clearDb.
     */
    private boolean serverUsageUsed = false;
    /**
     * Monitor taken by the data methods. Java monitors are reentrant, so bootstrapDb can hold it
     * while each bootstrap helper takes it again on the same thread.
     */
    private final Object dbLock = new Object();
    /**
     * Set by createDb. Until then, string concatenation in getConnection turns the null into the
     * text null, so createDb must run before any other call can reach the intended database file.
     */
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

        // A missing driver class is only printed and logged. Later connections then fail inside
        // getConnection, which logs the error and returns null to its caller.
        try {
            synchronized (dbLock) {
                if (init == false) {
                    // Loading the class by name runs its static initialiser, which registers the
                    // SQLite driver with DriverManager. getConnection's jdbc:sqlite: URL depends
                    // on that registration.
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
        // Copies a bootstrap attachment into VzAttachment with updateUsage false, so no usage
        // counter is recomputed during bootstrap. An id that already matches a row is skipped with
        // a warning inside addAttachmentImpl.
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
     * Inserts one key/value pair into VmsServerConfig unless the key is already present, and
     * returns true only when exactly one row was inserted. The presence check uses
     * getServerConfigValueInternal, which matches with LIKE, so a stored key differing only in
     * ASCII case also counts as present. An existing value is never overwritten.
     */
    private boolean addServerConfigBootstrap(String key, String value) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addServerConfigBootstrap: "
                + "key = " + key + ", value = " + value, System.currentTimeMillis());

        boolean ret = false;

        // Re-entering dbLock succeeds because bootstrapDb already holds the same monitor on this
        // thread. Each pair still gets a connection of its own, which closeAll releases below.
        synchronized (dbLock) {
            Connection c = null;
            PreparedStatement ps = null;

            try {
                c = getConnection();
                if (c != null) {
                    String existingValue = getServerConfigValueInternal(key, c);

                    if (existingValue == null) {
                        ps = c.prepareStatement(DbInsertVmsServerConfigSql);

                        ps.setString(1, key);
                        ps.setString(2, value);
                        int rows = ps.executeUpdate();
                        // executeUpdate returns the number of inserted rows. Any count other than
                        // 1 leaves ret false.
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
                closeAll(null, ps, c);
            }
        }

        Logger.getInstance().logStartup(LogLevel.DEBUG,
                "DbJavaImpl::addServerConfigBootstrap: ret = " + ret, System.currentTimeMillis());
        return ret;
    }

    /**
     * Inserts one VzAttachment row if no row matches the id yet. The lookup and the insert run on
     * one connection under dbLock, so no other method of this class can insert the same id between
     * them. Returns false for a duplicate id, a missing connection or an SQL failure, for example
     * a null path or filename hitting a NOT NULL column.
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

                    if (existingA == null) {
                        ps = c.prepareStatement(DbInsertVzAttachmentSql);

                        ps.setString(1, attachmentId);
                        ps.setString(2, path);
                        ps.setString(3, filename);
                        ps.setString(4, contentType);
                        ps.setLong(5, size);
                        ps.setString(6, contentId);
                        int rows = ps.executeUpdate();
                        if (rows == 1) {
                            // The insert counts as a success even if the usage update fails
                            ret = true;
                            if (updateUsage && serverUsageUsed) {
                                // The connection is still in auto-commit mode, so the inserted row
                                // is already committed and is included when INBOX_STORAGE_USED_KB
                                // is summed over all attachment rows.
                                ArrayList<ServerUsageKey> keyList = new ArrayList<>(1);

                                keyList.add(ServerUsageKey.INBOX_STORAGE_USED_KB);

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
                closeAll(null, ps, c);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::addAttachmentImpl: ret = " + ret);
        return ret;
    }

    /**
     * Works like addServerConfigBootstrap, but for VmsServerUsage: an existing key is left
     * untouched and reported with a warning. A null value fails when it is unboxed for setLong;
     * the NullPointerException is caught below and the method returns false.
     */
    private boolean addServerUsageBootstrap(String key, Long value) {
        Connection conn = null;
        PreparedStatement statement = null;
        boolean ret = false;
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addServerUsageBootstrap: key = " + key + ", value = " + value, System.currentTimeMillis());
        synchronized (dbLock) {
            try {
                conn = getConnection();
                if (conn != null) {
                    Long existingValue = getServerUsageValueInternal(key, conn);
                    if (existingValue == null) {
                        statement = conn.prepareStatement("INSERT INTO VmsServerUsage(Key, Value) VALUES(?,?)");
                        statement.setString(1, key);
                        statement.setLong(2, value);
                        int executed = statement.executeUpdate();
                        if (executed == 1) {
                            ret = true;
                        }
                    } else {
                        Logger.getInstance().logStartup(LogLevel.WARN, "DbJavaImpl::addServerUsageBootstrap: Cannot add server usage item. Key exists. existingValue = " + existingValue, System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::addServerUsageBootstrap: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
            } finally {
                closeAll(null, statement, conn);
            }
        }
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addServerUsageBootstrap: ret = " + ret, System.currentTimeMillis());
        return ret;
    }

    /**
     * Passes a bootstrap greeting to addVoicemailGreetingImpl with uid 0,
     * deleteGreetingsOfSameTypeFlag true and updateUsage false. So a bootstrapped greeting
     * replaces one earlier greeting of its type and, if it is active, switches all others off. No
     * uid is taken from the greeting object.
     */
    private ArrayList<DbUtils.DataStatus> addVoicemailGreetingBootstrap(IVzGreeting greeting) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addVoicemailGreetingBootstrap: voicemailGreetingId = " + greeting.getId() +
                ", greetingType = " + greeting.getType() + ", initialTimeMillis = " + greeting.getInitialTimeMillis() +
                ", updateTimeMillis = " + greeting.getUpdateTimeMillis() + ", durationSecs = " + greeting.getDurationSecs() +
                ", activeFlag = " + greeting.getActiveFlag() + ", attachmentId = " + greeting.getAttachmentId() +
                ", uid = " + greeting.getUpdateTimeMillis(), System.currentTimeMillis());
        return addVoicemailGreetingImpl(greeting.getId(), greeting.getType(), greeting.getInitialTimeMillis(), greeting.getUpdateTimeMillis(),
                greeting.getDurationSecs(), greeting.getActiveFlag(), greeting.getAttachmentId(), 0L, true, false);
    }

    /**
     * Adds a greeting as one transaction and returns the changes as DataStatus entries, or null
     * when nothing was committed. Steps, in order: refuse an id that already matches; optionally
     * delete the first stored greeting of the same type along with its attachment row; if the new
     * greeting is active, switch off every other active greeting; insert the new row; commit. A
     * failure in any step rolls everything back. After a commit, usage counters are recomputed
     * when updateUsage is set and the usage table exists.
     */
    private ArrayList<DbUtils.DataStatus> addVoicemailGreetingImpl(String voicemailGreetingId, GreetingType type, long initialTimeMillis, long updateTimeMillis, int durationSecs,
                                                           boolean activeFlag, String attachmentId, long uid, boolean deleteGreetingsOfSameTypeFlag, boolean updateUsage) {
        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + type +
                ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs +
                ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid + ", deleteGreetingsOfSameTypeFlag = " +
                deleteGreetingsOfSameTypeFlag + ", updateUsage = " + updateUsage);
        Connection conn = null;
        PreparedStatement statement = null;
        ArrayList<DbUtils.DataStatus> ret = null;
        synchronized (dbLock) {
            try {
                conn = getConnection();
                if (conn != null) {
                    // The duplicate check runs before auto-commit is turned off, so an id that
                    // already matches returns null without opening a transaction.
                    VzGreeting exG = getVoicemailGreetingInternal(voicemailGreetingId, conn);
                    if (exG == null) {
                        // From here on, every change belongs to one transaction, and the commit or
                        // rollBack below settles it. Under JDBC, turning auto-commit back on in
                        // closeAll would commit any change still pending, so each path must settle
                        // first.
                        conn.setAutoCommit(false);
                        DbUtils.DataStatus dataStatus;
                        boolean ok = true;

                        //if we are deleting other greetings of same type
                        ArrayList<String> deletedIds = new ArrayList<>();
                        // The list of all greetings is read once and reused by both loops, so the
                        // deactivation loop still sees the greeting deleted by the first loop.
                        // deletedIds is what stops that loop from updating the deleted row.
                        ArrayList<VzGreeting> gs = getVoicemailGreetingsInternal(conn);
                        if (deleteGreetingsOfSameTypeFlag && gs != null && gs.size() > 0) {
                            for (VzGreeting g: gs) {
                                if (g.getType() == type) {
                                    deletedIds.add(g.getId());
                                    //remove greeting
                                    statement = conn.prepareStatement("DELETE FROM VzGreeting WHERE Id = ?");
                                    statement.setString(1, g.getId());
                                    int executed = statement.executeUpdate();
                                    if (executed == 1) {
                                        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Deleted greeting = " + g.getId() );
                                        dataStatus = new DbUtils.DataStatus();
                                        dataStatus.greetingDeleted = true;
                                        // The returned copy is marked inactive and given the
                                        // caller's updateTimeMillis, so receivers of the
                                        // DataStatus see the deleted greeting as switched off at
                                        // that time.
                                        g.setActiveFlag(false);
                                        g.setUpdateTimeMillis(updateTimeMillis);
                                        dataStatus.greeting = g;
                                        if (ret == null) {
                                            ret = new ArrayList<>();
                                        }
                                        ret.add(dataStatus);
                                        //remove attachment
                                        String deleteAttachmentId = g.getAttachmentId();
                                        // A null or empty AttachmentId means the greeting has no
                                        // attachment, as with the default greeting from createDb,
                                        // and is skipped. A non-empty id whose row is missing or
                                        // cannot be deleted sets ok to false, so the new greeting
                                        // is not inserted and the transaction rolls back.
                                        if ((deleteAttachmentId != null) && !deleteAttachmentId.equals("")) {
                                            VzAttachment a = getAttachmentInternal(deleteAttachmentId, conn);
                                            if (a != null) {
                                                if (deleteAttachmentInternal(deleteAttachmentId, conn)) {
                                                    Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Deleted attachmentId = " + deleteAttachmentId);
                                                    dataStatus = new DbUtils.DataStatus();
                                                    dataStatus.attachmentDeleted = true;
                                                    dataStatus.attachment = a;
                                                    if (ret == null) {
                                                        ret = new ArrayList<>();
                                                    }
                                                    ret.add(dataStatus);
                                                } else {
                                                    Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Couldn't delete attachmentId = " + deleteAttachmentId);
                                                    ok = false;
                                                }
                                            } else {
                                                Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: attachmentId not found = " + deleteAttachmentId);
                                                ok = false;
                                            }
                                        }
                                    } else {
                                        // Failing to delete the matched greeting clears the list
                                        // at once. ok is false, so the insert below is skipped and
                                        // the rollback discards the earlier changes.
                                        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Couldn't delete greetingId = " + g.getId() );
                                        ok = false;
                                        ret = null;
                                    }
                                    // only the first greeting of the same type is removed
                                    break;
                                }
                            }
                        }

                        // Deactivation walks the list taken at the start, so every greeting that
                        // was active then, apart from the deleted one, is switched off and
                        // reported with greetingUpdated. Example: stored greetings A (active) and
                        // B (inactive) with a new active C: A is updated to inactive, B is left
                        // alone, then C is inserted as active.
                        if (activeFlag && gs != null && gs.size() > 0) {
                            //update every active to false
                            for (VzGreeting g: gs) {
                                // deletedIds holds at most one id, because the delete loop stops
                                // after its first match.
                                if (!deletedIds.contains(g.getId())) {
                                    if (g.getActiveFlag()) {
                                        String greetingId = g.getId();
                                        if (updateVoicemailGreetingInternal(greetingId, false, updateTimeMillis, conn)) {
                                            dataStatus = new DbUtils.DataStatus();
                                            dataStatus.greetingUpdated = true;
                                            g.setActiveFlag(false);
                                            g.setUpdateTimeMillis(updateTimeMillis);
                                            dataStatus.greeting = g;
                                            if (ret == null) {
                                                ret = new ArrayList<>();
                                            }
                                            ret.add(dataStatus);
                                        } else {
                                            Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Couldn't update active to false for greetingId = " + g.getId());
                                            ok = false;
                                        }
                                    }
                                }
                            }
                        }
                        if (ok) {
                            // Releases the delete-loop statement before the insert prepares its
                            // own. Under JDBC, closing an already closed statement in the finally
                            // block has no effect.
                            closeAll(null, statement, null);
                            boolean ret2 = addVoicemailGreetingInternal(voicemailGreetingId, type, initialTimeMillis, updateTimeMillis, durationSecs,
                                    activeFlag, attachmentId, uid, conn);
                            if (ret2) {
                                dataStatus = new DbUtils.DataStatus();
                                dataStatus.greetingAdded = true;
                                // The reported greeting is built from the arguments rather than
                                // read back from the table, so its type is the argument as given,
                                // even when it is null and the row stores UNKNOWN.
                                VzGreeting greeting = new VzGreeting();
                                greeting.setId(voicemailGreetingId);
                                greeting.setType(type);
                                greeting.setInitialTimeMillis(initialTimeMillis);
                                greeting.setUpdateTimeMillis(updateTimeMillis);
                                greeting.setDurationSecs(durationSecs);
                                greeting.setActiveFlag(activeFlag);
                                greeting.setAttachmentId(attachmentId);
                                greeting.setUid(uid);
                                dataStatus.greeting = greeting;
                                if (ret == null) {
                                    ret = new ArrayList<>();
                                }
                                ret.add(dataStatus);
                                // The commit happens only after the insert succeeded and every
                                // earlier step left ok true. It makes the delete, the
                                // deactivations and the insert durable together.
                                conn.commit();
                            } else {
                                // A failed insert undoes the same-type delete and the
                                // deactivations made above, and the caller gets null.
                                rollBack(conn);
                                ret = null;
                                Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Couldn't add greetingId = " + voicemailGreetingId);
                            }
                        } else {
                            rollBack(conn);
                            ret = null;
                        }
                        //update server usage stats
                        if ((ret != null) && updateUsage) {
                            // Runs after the commit while auto-commit is still off, so the
                            // rewritten usage rows are committed only when closeAll switches
                            // auto-commit back on. The recount reads the tables on this same
                            // connection, so the new greeting and any deleted attachment row are
                            // already counted.
                            if (serverUsageUsed) {
                                ArrayList<ServerUsageKey> keys = new ArrayList<>(2);
                                keys.add(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM);
                                keys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                                updateVoicemailServerUsageInternal(keys, conn);
                            }
                        }
                    } else {
                        Logger.getInstance().warn("DbJavaImpl::addVoicemailGreetingImpl: Cannot add voicemail greeting. Id exists. existingG = " + exG.toDebugStringInternal());
                    }
                }
            } catch (Exception e) {
                // Any exception, even one thrown after some rows were deleted or deactivated,
                // undoes the whole transaction and reports null.
                rollBack(conn);
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::addVoicemailGreetingImpl: Exception caught: " + e.getMessage(), e);
                ret = null;
            } finally {
                closeAll(null, statement, conn);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }

    /**
     * Inserts one greeting row on the caller's connection and leaves that connection open, so the
     * insert joins whatever transaction the caller has started. A null type is stored as
     * GreetingType.UNKNOWN, and the flag is stored as 1 or 0. Returns true only when exactly one
     * row was inserted, and false when the insert throws, for example on a duplicate primary key
     * or a null attachment id.
     */
    private boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid);
        boolean ret = false;
        PreparedStatement resetStatement = null;
        try {
            resetStatement = conn.prepareStatement("INSERT INTO VzGreeting(Id, Type, InitialTimeMillis, UpdateTimeMillis, DurationSecs, ActiveFlag, AttachmentId, Uid) VALUES(?,?,?,?,?,?,?,?)");
            resetStatement.setString(1, voicemailGreetingId);
            if (greetingType == null) {
                greetingType = GreetingType.UNKNOWN;
            }
            resetStatement.setString(2, greetingType.getValue());
            resetStatement.setLong(3, initialTimeMillis);
            resetStatement.setLong(4, updateTimeMillis);
            resetStatement.setInt(5, durationSecs);
            resetStatement.setInt(6, activeFlag ? 1 : 0);
            resetStatement.setString(7, attachmentId);
            resetStatement.setLong(8, uid);
            if (resetStatement.executeUpdate() == 1) {
                ret = true;
            }
            closeAll(null, resetStatement, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            closeAll(null, resetStatement, null);
        } catch (Throwable th) {
            closeAll(null, resetStatement, null);
            throw th;
        }
        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }

    /**
     * Inserts a bootstrap voicemail with uid and originalUid both set to 0 and without a usage
     * recount. An id that already matches a row is skipped with a warning inside
     * addVoicemailMessageImpl.
     */
    private boolean addVoicemailMessageBootstrap(IVzVoicemail vzVoicemail) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addVoicemailMessageBootstrap: voicemailMessageId = " + vzVoicemail.getId() + ", fromEndpoint = " + vzVoicemail.getFromEndpoint() + ", toEndpoint = " + vzVoicemail.getToEndpoint() + ", initialTimeMillis = " + vzVoicemail.getInitialTimeMillis() + ", updateTimeMillis = " + vzVoicemail.getUpdateTimeMillis() + ", durationSecs = " + vzVoicemail.getDurationSecs() + ", priority = " + vzVoicemail.getPriority() + ", sensitivity = " + vzVoicemail.getSensitivity() + ", unseenFlag = " + vzVoicemail.getUnseenFlag() + ", attachmentId = " + vzVoicemail.getAttachmentId() + ", transcriptionState = " + vzVoicemail.getTranscriptionState() + ", transcriptionResult = " + vzVoicemail.getTranscriptionResult() + ", transcriptionText = " + vzVoicemail.getTranscriptionText(), System.currentTimeMillis());
        return addVoicemailMessageImpl(vzVoicemail.getId(), vzVoicemail.getFromEndpoint(), vzVoicemail.getToEndpoint(), vzVoicemail.getInitialTimeMillis(), vzVoicemail.getUpdateTimeMillis(), vzVoicemail.getDurationSecs(), vzVoicemail.getPriority(), vzVoicemail.getSensitivity(), vzVoicemail.getUnseenFlag(), vzVoicemail.getAttachmentId(), vzVoicemail.getTranscriptionState(), vzVoicemail.getTranscriptionResult(), vzVoicemail.getTranscriptionText(), 0, 0, false);
    }

    /**
     * Inserts one voicemail row unless its id already matches, under dbLock on a fresh auto-commit
     * connection. Null enum arguments are stored as the UNKNOWN value of their enum. Null strings
     * violate the NOT NULL columns, so the insert fails, which is logged and returns false. When
     * updateUsage is set and the usage table exists, INBOX_MESSAGE_USED_NUM is recomputed as the
     * number of VzVoicemail rows.
     */
    private boolean addVoicemailMessageImpl(String voicemailMessageId, String fromEndpoint, String toEndpoint, long initialTimeMillis, long updateTimeMillis, int durationSecs, VoicemailPriority priority, VoicemailSensitivity sensitivity, boolean unseenFlag, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid, boolean updateUsage) {
        Logger.getInstance().debug("DbJavaImpl::addVoicemailMessageImpl: voicemailMessageId = " + voicemailMessageId + ", fromEndpoint = " + fromEndpoint + ", toEndpoint = " + toEndpoint + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", priority = " + priority + ", sensitivity = " + sensitivity + ", unseenFlag = " + unseenFlag + ", attachmentId = " + attachmentId + ", transcriptionState = " + transcriptionState + ", transcriptionResult = " + transcriptionResult + ", transcriptionText = " + transcriptionText + ", uid = " + uid + ", originalUid = " + originalUid + ", updateUsage = " + updateUsage);
        boolean ret = false;
        synchronized (this.dbLock) {
            PreparedStatement resetStatement = null;
            Connection conn = null;
            try {
                conn = getConnection();
                if (conn != null) {
                    IVzVoicemail vm = getVoicemailMessageInternal(voicemailMessageId, conn);
                    if (vm == null) {
                        resetStatement = conn.prepareStatement("INSERT INTO VzVoicemail(Id, FromEndpoint, ToEndpoint, InitialTimeMillis, UpdateTimeMillis, DurationSecs, Priority, Sensitivity, UnseenFlag, AttachmentId, TranscriptionState, TranscriptionResult, TranscriptionText, Uid, OriginalUid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        resetStatement.setString(1, voicemailMessageId);
                        resetStatement.setString(2, fromEndpoint);
                        resetStatement.setString(3, toEndpoint);
                        resetStatement.setLong(4, initialTimeMillis);
                        resetStatement.setLong(5, updateTimeMillis);
                        resetStatement.setInt(6, durationSecs);
                        if (priority == null) {
                            priority = VoicemailPriority.UNKNOWN;
                        }
                        resetStatement.setString(7, priority.getValue());
                        if (sensitivity == null) {
                            sensitivity = VoicemailSensitivity.UNKNOWN;
                        }
                        resetStatement.setString(8, sensitivity.getValue());
                        resetStatement.setInt(9, unseenFlag ? 1 : 0);
                        resetStatement.setString(10, attachmentId);
                        if (transcriptionState == null) {
                            transcriptionState = TranscriptionState.UNKNOWN;
                        }
                        resetStatement.setString(11, transcriptionState.getValue());
                        if (transcriptionResult == null) {
                            transcriptionResult = TranscriptionResult.UNKNOWN;
                        }
                        resetStatement.setString(12, transcriptionResult.getValue());
                        resetStatement.setString(13, transcriptionText);
                        resetStatement.setLong(14, uid);
                        resetStatement.setLong(15, originalUid);
                        int rowCount = resetStatement.executeUpdate();
                        Logger.getInstance().debug("DbJavaImpl::addVoicemailMessageImpl: rowCount = " + rowCount);
                        if (rowCount == 1) {
                            // The row is added; a failing usage update below does not change the result
                            ret = true;
                            if (updateUsage && this.serverUsageUsed) {
                                ArrayList<ServerUsageKey> keysToUpdate = new ArrayList<>(1);
                                keysToUpdate.add(ServerUsageKey.INBOX_MESSAGE_USED_NUM);
                                updateVoicemailServerUsageInternal(keysToUpdate, conn);
                            }
                        } else {
                            Logger.getInstance().error("DbJavaImpl::addVoicemailMessageImpl: Did not add voicemail message");
                        }
                    } else {
                        Logger.getInstance().warn("DbJavaImpl::addVoicemailMessageImpl: Cannot add voicemail message. Id exists. existingVm = " + vm.toDebugString());
                    }
                }
                closeAll(null, resetStatement, conn);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::addVoicemailMessageImpl: Exception caught: " + e.getMessage(), e);
                closeAll(null, resetStatement, conn);
            } catch (Throwable th) {
                closeAll(null, resetStatement, conn);
                throw th;
            }
        }
        Logger.getInstance().debug("DbJavaImpl::addVoicemailMessageImpl: ret = " + ret);
        return ret;
    }

    /**
     * Releases resources in dependency order, result set, statement, then connection, and ignores
     * the SQLException from each step so one failing close never skips the next. Any argument may
     * be null, which lets helpers pass null for a connection they do not own. Auto-commit is
     * turned back on before closing. Under JDBC, that commits an open transaction, so callers must
     * commit or roll back first unless pending changes should be kept.
     */
    private void closeAll(ResultSet resultSet, PreparedStatement preparedStatement, Connection connection) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (connection != null) {
                connection.setAutoCommit(true);
                connection.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Creates VmsServerConfig if it is missing. serverConfigUsed is set only after the statement
     * has run, so a failed creation leaves the table treated as absent. Only bootstrapDb calls
     * this, while holding dbLock, so the method does not take the lock itself.
     */
    private void createServerConfigTable() {
        Connection conn = null;
        PreparedStatement resetStatement = null;
        try {
            conn = getConnection();
            if (conn != null) {
                resetStatement = conn.prepareStatement("CREATE TABLE IF NOT EXISTS VmsServerConfig (Key VARCHAR(32) PRIMARY KEY, Value VARCHAR(32) NOT NULL)");
                resetStatement.execute();
                this.serverConfigUsed = true;
            }
            closeAll(null, resetStatement, conn);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::createServerConfigTable: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
            closeAll(null, resetStatement, conn);
        } catch (Throwable th) {
            closeAll(null, resetStatement, conn);
            throw th;
        }
    }

    /**
     * Counterpart of createServerConfigTable for VmsServerUsage. serverUsageUsed becomes true only
     * after the CREATE statement has run, and that enables the usage recounts in the add methods
     * and in deleteVoicemailGreeting and deleteVoicemailMessage.
     */
    private void createServerUsageTable() {
        Connection conn = null;
        PreparedStatement resetStatement = null;
        try {
            conn = getConnection();
            if (conn != null) {
                resetStatement = conn.prepareStatement("CREATE TABLE IF NOT EXISTS VmsServerUsage (Key VARCHAR(32) PRIMARY KEY, Value BIGINT(20) NOT NULL)");
                resetStatement.execute();
                this.serverUsageUsed = true;
            }
            closeAll(null, resetStatement, conn);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::createServerUsageTable: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
            closeAll(null, resetStatement, conn);
        } catch (Throwable th) {
            closeAll(null, resetStatement, conn);
            throw th;
        }
    }

    /**
     * Deletes the attachment row with exactly this Id on the caller's connection and leaves the
     * connection open, so the delete can join the caller's transaction. Only the database row is
     * removed, never the file. Returns true only when exactly one row was deleted, so an unknown
     * id gives false.
     */
    private boolean deleteAttachmentInternal(String attachmentId, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::deleteAttachmentInternal: attachmentId = " + attachmentId);
        boolean ret = false;
        PreparedStatement resetStatement = null;
        try {
            resetStatement = conn.prepareStatement("DELETE FROM VzAttachment WHERE Id = ?");
            resetStatement.setString(1, attachmentId);
            if (resetStatement.executeUpdate() == 1) {
                ret = true;
            }
            closeAll(null, resetStatement, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::deleteAttachmentInternal: Exception caught: " + e.getMessage(), e);
            closeAll(null, resetStatement, null);
        } catch (Throwable th) {
            closeAll(null, resetStatement, null);
            throw th;
        }
        Logger.getInstance().debug("DbJavaImpl::deleteAttachmentInternal: ret = " + ret);
        return ret;
    }

    /**
     * Deletes greetings by Uid on the caller's connection. Uid is not unique, so every matching
     * row is removed, but true comes back only when exactly one row went. Example: two greetings
     * with uid 0 are both deleted and the result is false. Attachments and the flags of other
     * greetings are left unchanged.
     */
    private boolean deleteVoicemailGreetingInternal(long uid, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreetingInternal: uid = " + uid);
        boolean ret = false;
        PreparedStatement resetStatement = null;
        try {
            resetStatement = conn.prepareStatement("DELETE FROM VzGreeting WHERE Uid = ?");
            resetStatement.setLong(1, uid);
            if (resetStatement.executeUpdate() == 1) {
                ret = true;
            }
            closeAll(null, resetStatement, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::deleteVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            closeAll(null, resetStatement, null);
        } catch (Throwable th) {
            closeAll(null, resetStatement, null);
            throw th;
        }
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }

    /**
     * Deletes voicemail rows by Uid using the same count rule: all rows with that uid are removed,
     * and true means exactly one was. The attachment row and the usage counters are left as they
     * are.
     */
    private boolean deleteVoicemailMessageInternal(long uid, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessageInternal: uid = " + uid);
        boolean ret = false;
        PreparedStatement resetStatement = null;
        try {
            resetStatement = conn.prepareStatement("DELETE FROM VzVoicemail WHERE Uid = ?");
            resetStatement.setLong(1, uid);
            if (resetStatement.executeUpdate() == 1) {
                ret = true;
            }
            closeAll(null, resetStatement, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::deleteVoicemailMessageInternal: Exception caught: " + e.getMessage(), e);
            closeAll(null, resetStatement, null);
        } catch (Throwable th) {
            closeAll(null, resetStatement, null);
            throw th;
        }
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessageInternal: ret = " + ret);
        return ret;
    }

    /**
     * Returns the first attachment whose Id matches with LIKE, mapped by getVzAttachmentInternal,
     * or null when nothing matches or the query fails. A null id matches no row, because NULL LIKE
     * anything is never true in SQL.
     */
    private VzAttachment getAttachmentInternal(String attachmentId, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::getAttachmentInternal: attachmentId = " + attachmentId);
        VzAttachment ret = null;
        ResultSet resultSet = null;
        PreparedStatement resetStatement = null;
        try {
            resetStatement = conn.prepareStatement("SELECT * FROM VzAttachment WHERE Id LIKE ?");
            resetStatement.setString(1, attachmentId);
            resultSet = resetStatement.executeQuery();
            if (resultSet.next()) {
                ret = getVzAttachmentInternal(resultSet);
            }
            closeAll(resultSet, resetStatement, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getAttachmentInternal: Exception caught: " + e.getMessage(), e);
            closeAll(resultSet, resetStatement, null);
        } catch (Throwable th) {
            closeAll(resultSet, resetStatement, null);
            throw th;
        }
        StringBuilder append = new StringBuilder().append("DbJavaImpl::getAttachmentInternal: ret = ");
        Logger.getInstance().debug(append.append(ret != null ? ret.toDebugString() : "null").toString());
        return ret;
    }

    /**
     * Get attachments in internal (wrapper) form.
     */
    private ArrayList<VzAttachment> getAttachmentsInternal(Connection c) {
        // Maps every VzAttachment row in the order SQLite returns them. Returns null rather than
        // an empty list when the table is empty, and a partial list if a failure occurs midway, so
        // callers check for null before size.
        Logger.getInstance().debug("DbJavaImpl::getAttachmentsInternal:");

        ArrayList<VzAttachment> ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM VzAttachment";

            ps = c.prepareStatement(sql);

            resultSet = ps.executeQuery();

            while (resultSet.next()) {

                VzAttachment attachment = getVzAttachmentInternal(resultSet);

                if (ret == null) {
                    ret = new ArrayList<VzAttachment>();
                }

                ret.add(attachment);

            }


        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getAttachmentsInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getAttachmentsInternal: ret = " + VisualVoicemailUtils.getInstance().toAttachmentConcatStr(ret, ","));

        return (ret);
    }

    /**
     * Open and return the connection to the database.
     */
    private Connection getConnection() {

        // Opens a new SQLite connection on every call, and the caller owns it and releases it
        // through closeAll. The SQLite driver creates the database file when it is missing.
        // Example: dbDirectory /data/vvm gives the URL jdbc:sqlite:/data/vvm/vvm.db. Failures are
        // logged and return null, and every caller checks for that.
        Connection c = null;

        try {

            c = DriverManager.getConnection("jdbc:sqlite:" + dbDirectory + "/vvm.db");

        } catch (SQLException ex) {

            ex.printStackTrace();

            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbJavaImpl::getConnection: Exception caught: " + ex.getMessage(),
                    System.currentTimeMillis(),
                    ex);

        }

        return(c);
    }

    /**
     * Get the server config value, as a String.
     */
    private String getServerConfigValueInternal(String key, Connection c) {

        // Returns the Value of the first VmsServerConfig row whose Key matches with LIKE, or null
        // when there is none. A failed query also returns null, so callers cannot tell it apart
        // from a missing key.
        Logger.getInstance().debug("DbJavaImpl::getServerConfigValueInternal: key = " + key);

        String ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM VmsServerConfig WHERE Key LIKE ?";

            ps = c.prepareStatement(sql);

            ps.setString(1, key);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                ret = resultSet.getString("Value");

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getServerConfigValueInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getServerConfigValueInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get the server usage value, as a Long.
     */
    private Long getServerUsageValueInternal(String key, Connection c) {

        // Returns the stored counter boxed as a Long, or null when no row matches the key. The
        // null is how updateVoicemailServerUsageInternal and addServerUsageBootstrap tell a
        // missing key from a stored zero.
        Logger.getInstance().debug("DbJavaImpl::getServerUsageValueInternal: key = " + key);

        Long ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM VmsServerUsage WHERE Key LIKE ?";

            ps = c.prepareStatement(sql);

            ps.setString(1, key);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                resultSet.getString("Key");

                long value = resultSet.getLong("Value");

                ret = Long.valueOf(value);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getServerUsageValueInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getServerUsageValueInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get the status config in internal (wrapper) form.
     */
    private StatusConfig getStatusConfigInternal(Connection c) {
        // Reads the first row of StatusConfig without filtering on the key; with the single row
        // created by createDb, that is the key 0 row. Unrecognised text in the four enum columns
        // falls back to a default: TEST for client and environment type, UNKNOWN for provisioning
        // status, SYSTEM_ERROR for return code. Returns null when the table is empty or the query
        // fails.
        Logger.getInstance().debug("DbJavaImpl::getStatusConfigInternal:");

        StatusConfig ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM StatusConfig";

            ps = c.prepareStatement(sql);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                ClientType clientType = ClientType.create(resultSet.getString("ClientType"));
                if (clientType == null) {
                    clientType = ClientType.TEST;
                }

                EnvironmentType environmentType = EnvironmentType.create(resultSet.getString("EnvironmentType"));
                if (environmentType == null) {
                    environmentType = EnvironmentType.TEST;
                }

                StatusProvisioningStatus provisioningStatus = StatusProvisioningStatus.create(resultSet.getString("ProvisioningStatus"));
                if (provisioningStatus == null) {
                    provisioningStatus = StatusProvisioningStatus.UNKNOWN;
                }

                StatusReturnCode returnCode = StatusReturnCode.create(resultSet.getString("ReturnCode"));
                if (returnCode == null) {
                    returnCode = StatusReturnCode.SYSTEM_ERROR;
                }

                String deviceType = resultSet.getString("DeviceType");
                if (resultSet.wasNull()) {
                    deviceType = null;
                }
                MessageDeviceType messageDeviceType = MessageDeviceType.create(deviceType);

                String server = resultSet.getString("Server");
                if (resultSet.wasNull()) {
                    server = null;
                }

                // getInt returns 0 for SQL NULL, so wasNull has to be checked right after it to
                // tell a stored 0 from an empty column. For example, a NULL ImapPort becomes null
                // here, not 0.
                Integer imapPort = resultSet.getInt("ImapPort");
                if (resultSet.wasNull()) {
                    imapPort = null;
                }

                String imapUser = resultSet.getString("ImapUser");
                if (resultSet.wasNull()) {
                    imapUser = null;
                }

                String imapPassword = resultSet.getString("ImapPassword");
                if (resultSet.wasNull()) {
                    imapPassword = null;
                }

                Integer smtpPort = resultSet.getInt("SmtpPort");
                if (resultSet.wasNull()) {
                    smtpPort = null;
                }

                String smtpUser = resultSet.getString("SmtpUser");
                if (resultSet.wasNull()) {
                    smtpUser = null;
                }

                String smtpPassword = resultSet.getString("SmtpPassword");
                if (resultSet.wasNull()) {
                    smtpPassword = null;
                }

                String languages = resultSet.getString("Languages");
                if (resultSet.wasNull()) {
                    languages = null;
                }

                Integer greetingLength = resultSet.getInt("GreetingLength");
                if (resultSet.wasNull()) {
                    greetingLength = null;
                }

                Integer voiceSignatureLength = resultSet.getInt("VoiceSignatureLength");
                if (resultSet.wasNull()) {
                    voiceSignatureLength = null;
                }

                Integer cliDependentGreetingLength = resultSet.getInt("CliDependentGreetingLength");
                if (resultSet.wasNull()) {
                    cliDependentGreetingLength = null;
                }

                Integer passwordLengthMin = resultSet.getInt("PasswordLengthMin");
                if (resultSet.wasNull()) {
                    passwordLengthMin = null;
                }

                Integer passwordLengthMax = resultSet.getInt("PasswordLengthMax");
                if (resultSet.wasNull()) {
                    passwordLengthMax = null;
                }

                String gatewayUrl = resultSet.getString("GatewayUrl");
                if (resultSet.wasNull()) {
                    gatewayUrl = null;
                }

                ret = new StatusConfig();

                ret.setClientType(clientType);
                ret.setEnvironmentType(environmentType);
                ret.setProvisioningStatus(provisioningStatus);
                ret.setReturnCode(returnCode);
                ret.setDeviceType(messageDeviceType);
                ret.setServer(server);
                ret.setImapPort(imapPort);
                ret.setImapUser(imapUser);
                ret.setImapPassword(imapPassword);
                ret.setSmtpPort(smtpPort);
                ret.setSmtpUser(smtpUser);
                ret.setSmtpPassword(smtpPassword);
                ret.setLanguages(languages);
                ret.setGreetingLength(greetingLength);
                ret.setVoiceSignatureLength(voiceSignatureLength);
                ret.setCliDependentGreetingLength(cliDependentGreetingLength);
                ret.setPasswordLengthMin(passwordLengthMin);
                ret.setPasswordLengthMax(passwordLengthMax);
                ret.setGatewayUrl(gatewayUrl);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getStatusConfigInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getStatusConfigInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get a count of unseen messages.
     */
    private Integer getUnseenVoicemailMessageCountInternal(boolean unseenFlag, Connection c) {
        // Counts rows whose UnseenFlag is 1 or 0, chosen by the flag; the public caller always
        // passes true. The count is read by the label COUNT(*), which is the name SQLite gives an
        // aggregate column that has no alias.
        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCountInternal: unseenFlag = " + unseenFlag);

        Integer ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT COUNT(*) FROM VzVoicemail WHERE UnseenFlag = ?";

            ps = c.prepareStatement(sql);

            ps.setInt(1, unseenFlag ? 1 : 0);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                ret = Integer.valueOf(resultSet.getInt("COUNT(*)"));

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getUnseenVoicemailMessageCountInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCountInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get the voicemail greeting.
     */
    private VzGreeting getVoicemailGreetingInternal(long uid, Connection c) {

        // Uid is not unique, so this returns whichever matching row SQLite yields first. Greetings
        // added by bootstrap and the default greeting from createDb all carry uid 0.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: uid = " + uid);

        VzGreeting ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM VzGreeting WHERE Uid = ?";

            ps = c.prepareStatement(sql);

            ps.setLong(1, uid);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                ret = getVzGreetingInternal(resultSet);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: ret = " + (ret != null ? ret.toDebugStringInternal() : null));

        return (ret);
    }

    private VzGreeting getVoicemailGreetingInternal(GreetingType greetingType, Connection connection) {
        // Returns the first greeting stored with the given type. A null type is searched as
        // GreetingType.UNKNOWN, which is how addVoicemailGreetingInternal stores a null type.
        // createDb uses this to decide whether the default PHONENUMBER greeting already exists.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: greetingType = " + greetingType);
        VzGreeting greeting = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VzGreeting WHERE Type LIKE ?");
            preparedStatement.setString(1, greetingType != null ? greetingType.getValue() : GreetingType.UNKNOWN.getValue());
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                greeting = getVzGreetingInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailGreetingInternal: ret = ");
        sb.append(greeting != null ? greeting.toDebugStringInternal() : null);
        logger.debug(sb.toString());
        return greeting;
    }

    private VzGreeting getVoicemailGreetingInternal(String voicemailGreetingId, Connection connection) {
        // Serves as the duplicate check before inserts and as the existence check before updates
        // and deletes of greetings. Returns the first matching row, or null when there is none or
        // the query fails.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId);
        VzGreeting greeting = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VzGreeting WHERE Id LIKE ?");
            preparedStatement.setString(1, voicemailGreetingId);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                greeting = getVzGreetingInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailGreetingInternal: ret = ");
        sb.append(greeting != null ? greeting.toDebugStringInternal() : null);
        logger.debug(sb.toString());
        return greeting;
    }

    private Integer getVoicemailGreetingsCountInternal(Connection connection) {
        // Supplies GREETINGS_MESSAGE_USED_NUM. Returns null when the count cannot be read, and the
        // usage counter is then left unchanged.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsCountInternal:");
        Integer num = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM VzGreeting");
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                num = Integer.valueOf(resultSet.getInt("COUNT(*)"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingsCountInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsCountInternal: ret = " + num);
        return num;
    }

    private ArrayList<VzGreeting> getVoicemailGreetingsInternal(Connection connection) {
        // Returns every greeting row in table order, or null for an empty table or a failed query.
        // The add, delete and update paths walk this list to find greetings of one type or the
        // active ones.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsInternal:");
        ArrayList<VzGreeting> greetings = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VzGreeting");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                VzGreeting vzGreetingInternal = getVzGreetingInternal(resultSet);
                if (greetings == null) {
                    greetings = new ArrayList<>();
                }
                greetings.add(vzGreetingInternal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingsInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsInternal: ret = "
         + VisualVoicemailUtils.getInstance().toGreetingConcatStr(greetings, ","));
        return greetings;
    }
    private Integer getVoicemailMessageCountInternal(Connection connection) {
        // Supplies INBOX_MESSAGE_USED_NUM with the total number of VzVoicemail rows, seen or
        // unseen.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageCountInternal:");
        Integer num = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM VzVoicemail");
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                num = Integer.valueOf(resultSet.getInt("COUNT(*)"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessageCountInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageCountInternal: ret = " + num);
        return num;
    }

    private VzVoicemail getVoicemailMessageInternal(String sql, long uid, Connection connection) {
        // Runs one of the two voicemail uid queries passed in by the caller, binds uid to its only
        // parameter and maps the first row. The log names the column by comparing the SQL text
        // with the Uid query, so any other text is logged as OriginalUid.
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailMessageInternal: dbGetBySql = ");
        sb.append(sql.equals("SELECT * FROM VzVoicemail WHERE Uid = ?") ? "Uid" : "OriginalUid");
        sb.append(", uid = ");
        sb.append(uid);
        logger.debug(sb.toString());
        VzVoicemail voicemail = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement(sql);
            preparedStatement.setLong(1, uid);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                voicemail = getVzVoicemailInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger2 = Logger.getInstance();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("DbJavaImpl::getVoicemailMessageInternal: ret = ");
        sb2.append(voicemail != null ? voicemail.toDebugStringInternal() : null);
        logger2.debug(sb2.toString());
        return voicemail;
    }


    private VzVoicemail getVoicemailMessageInternal(String voicemailMessageId, Connection connection) {
        // Resolves a voicemail by id for reads, and as the existence check in the add, delete,
        // transcription and unseen paths.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);
        VzVoicemail voicemail = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VzVoicemail WHERE Id LIKE ?");
            preparedStatement.setString(1, voicemailMessageId);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                voicemail = getVzVoicemailInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailMessageInternal: ret = ");
        sb.append(voicemail != null ? voicemail.toDebugStringInternal() : null);
        logger.debug(sb.toString());
        return voicemail;
    }

    /**
     * Selects voicemails whose chosen timestamp lies in the closed range from notBefore to
     * notAfter. TimestampType.UPDATE filters and sorts on UpdateTimeMillis; any other value, null
     * included, uses InitialTimeMillis. Example: bounds 1000 and 2000 with INITIAL and DESCENDING
     * return rows stamped 2000, 1500 and 1000 in that order. Returns null rather than an empty
     * list when no row matches.
     */
    private ArrayList<VzVoicemail> getVoicemailMessagesInternal(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType, Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessagesInternal: notBeforeTimestampMillis = " + notBeforeTimestampMillis + ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType);
        ArrayList<VzVoicemail> voicemails = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            String query = "SELECT * FROM VzVoicemail WHERE InitialTimeMillis >= ? AND InitialTimeMillis <= ? ORDER BY InitialTimeMillis";
            if (timestampType == TimestampType.UPDATE) {
                query = "SELECT * FROM VzVoicemail WHERE UpdateTimeMillis >= ? AND UpdateTimeMillis <= ? ORDER BY UpdateTimeMillis";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(query);
            // Only the fixed words DESC or ASC are appended after the ORDER BY column. DESCENDING
            // gives DESC, and any other value, null included, gives ASC.
            sb.append(orderByType == OrderByType.DESCENDING ? " DESC" : " ASC");
            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.setLong(1, notBeforeTimestampMillis);
            preparedStatement.setLong(2, notAfterTimestampMillis);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                VzVoicemail vzVoicemailInternal = getVzVoicemailInternal(resultSet);
                if (voicemails == null) {
                    voicemails = new ArrayList<>();
                }
                voicemails.add(vzVoicemailInternal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessagesInternal: ret = "
                + VisualVoicemailUtils.getInstance().toVoicemailConcatStr(voicemails, ","));
        return voicemails;
    }

    /**
     * Builds a map from recognised ServerConfigKey values to their stored strings. A row whose key
     * text ServerConfigKey.create does not map is skipped with a warning. Returns null, not an
     * empty map, when no row is recognised or the query fails.
     */
    private HashMap<ServerConfigKey, String> getVoicemailServerConfigInternal(Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfigInternal:");
        HashMap<ServerConfigKey, String> serverConfig = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VmsServerConfig");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String keyString = resultSet.getString("Key");
                ServerConfigKey key = ServerConfigKey.create(keyString);
                if (key != null) {
                    String value = resultSet.getString("Value");
                    if (serverConfig == null) {
                        serverConfig = new HashMap<>();
                    }
                    serverConfig.put(key, value);
                } else {
                    Logger.getInstance().warn("DbJavaImpl::getVoicemailServerConfigInternal: Key found invalid: " + keyString);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailServerConfigInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfigInternal: ret = "
               + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(serverConfig));
        return serverConfig;
    }

	/**
	 * Same as getVoicemailServerConfigInternal, but for VmsServerUsage, with each value read as a
	 * long and boxed. Unrecognised keys are skipped with a warning, and an empty result is null.
	 */
	private HashMap<ServerUsageKey, Long> getVoicemailServerUsageInternal(Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::getVoicemailServerUsageInternal:");

		HashMap<ServerUsageKey, Long> ret = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String query = "SELECT * FROM VmsServerUsage";
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				String key = rs.getString("Key");
				ServerUsageKey serverUsageKey = ServerUsageKey.create(key);

				if (serverUsageKey != null)
				{
					Long value = rs.getLong("Value");

					if (ret == null)
					{
						ret = new HashMap<ServerUsageKey, Long>();
					}
					ret.put(serverUsageKey, value);
				}
				else
				{
					Logger.getInstance().warn("DbJavaImpl::getVoicemailServerUsageInternal: Key found invalid: " + key);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("DbJavaImpl::getVoicemailServerUsageInternal: Exception caught: " + e.getMessage(), e);
		}
		finally
		{
			closeAll(rs, stmt, null);
		}

		Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfig: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));

		return ret;
	}

	/**
	 * Maps the current row of a ResultSet; the caller must already have advanced it with next().
	 * SQLExceptions propagate to the caller's catch block.
	 */
	private VzAttachment getVzAttachmentInternal(ResultSet rs) throws SQLException
	{
		Logger.getInstance().debug("DbJavaImpl::getVzAttachmentInternal:");

		String id = rs.getString("Id");
		String path = rs.getString("Path");
		String filename = rs.getString("Filename");
		String contentType = rs.getString("ContentType");
		long size = rs.getLong("Size");
		String contentId = rs.getString("ContentId");

		VzAttachment ret = new VzAttachment();
		ret.setId(id);
		ret.setPath(path);
		ret.setFilename(filename);
		ret.setContentType(contentType);
		ret.setSize(size);
		ret.setContentId(contentId);

		Logger.getInstance().debug("DbJavaImpl::getVzAttachmentInternal: ret = " + ret.toDebugString());

		return ret;
	}

	/**
	 * Maps the current greeting row. An unrecognised Type becomes GreetingType.UNKNOWN. ActiveFlag
	 * counts as active only when it is exactly 1, so any other stored number reads as inactive.
	 */
	private VzGreeting getVzGreetingInternal(ResultSet rs) throws SQLException
	{
		Logger.getInstance().debug("DbJavaImpl::getVzGreetingInternal:");

		String id = rs.getString("Id");
		GreetingType type = GreetingType.create(rs.getString("Type"));
		if (type == null)
		{
			type = GreetingType.UNKNOWN;
		}
		long initialTimeMillis = rs.getLong("InitialTimeMillis");
		long updateTimeMillis = rs.getLong("UpdateTimeMillis");
		int durationSecs = rs.getInt("DurationSecs");
		boolean activeFlag = rs.getInt("ActiveFlag") == 1;
		String attachmentId = rs.getString("AttachmentId");
		long uid = rs.getLong("Uid");

		VzGreeting ret = new VzGreeting();
		ret.setId(id);
		ret.setType(type);
		ret.setInitialTimeMillis(initialTimeMillis);
		ret.setUpdateTimeMillis(updateTimeMillis);
		ret.setDurationSecs(durationSecs);
		ret.setActiveFlag(activeFlag);
		ret.setAttachmentId(attachmentId);
		ret.setUid(uid);

		Logger.getInstance().debug("DbJavaImpl::getVzGreetingInternal: ret = " + ret.toDebugStringInternal());

		return ret;
	}

	/**
	 * Maps the current voicemail row. Each enum column falls back to its UNKNOWN value when the
	 * stored text is not recognised, and UnseenFlag counts as unseen only when it equals 1.
	 */
	private VzVoicemail getVzVoicemailInternal(ResultSet rs) throws SQLException
	{
		Logger.getInstance().debug("DbJavaImpl::getVzVoicemailInternal:");

		String id = rs.getString("Id");
		String fromEndpoint = rs.getString("FromEndpoint");
		String toEndpoint = rs.getString("ToEndpoint");
		long initialTimeMillis = rs.getLong("InitialTimeMillis");
		long updateTimeMillis = rs.getLong("UpdateTimeMillis");
		int durationSecs = rs.getInt("DurationSecs");
		VoicemailPriority priority = VoicemailPriority.create(rs.getString("Priority"));
		if (priority == null)
		{
			priority = VoicemailPriority.UNKNOWN;
		}
		VoicemailSensitivity sensitivity = VoicemailSensitivity.create(rs.getString("Sensitivity"));
		if (sensitivity == null)
		{
			sensitivity = VoicemailSensitivity.UNKNOWN;
		}
		boolean unseenFlag = rs.getInt("UnseenFlag") == 1;
		String attachmentId = rs.getString("AttachmentId");
		TranscriptionState transcriptionState = TranscriptionState.create(rs.getString("TranscriptionState"));
		if (transcriptionState == null)
		{
			transcriptionState = TranscriptionState.UNKNOWN;
		}
		TranscriptionResult transcriptionResult = TranscriptionResult.create(rs.getString("TranscriptionResult"));
		if (transcriptionResult == null)
		{
			transcriptionResult = TranscriptionResult.UNKNOWN;
		}
		String transcriptionText = rs.getString("TranscriptionText");
		long uid = rs.getLong("Uid");
		long originalUid = rs.getLong("OriginalUid");

		VzVoicemail ret = new VzVoicemail();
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
		ret.setUid(uid);
		ret.setOriginalUid(originalUid);

		Logger.getInstance().debug("DbJavaImpl::getVzVoicemailInternal: ret = " + ret.toDebugStringInternal());

		return ret;
	}

	/**
	 * Rolls back the current transaction when a connection exists. A failing rollback is printed
	 * rather than rethrown, so this can run inside catch blocks without hiding the first
	 * exception.
	 */
	private void rollBack(Connection conn)
	{
		if (conn != null)
		{
			try
			{
				conn.rollback();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets ActiveFlag and UpdateTimeMillis of the greeting with exactly this Id on the caller's
	 * connection, leaving it open so the change joins the caller's transaction. execute() returns
	 * false for an UPDATE, and getUpdateCount then gives the number of matched rows. Returns true
	 * only when that number is 1, so an unknown id yields false.
	 */
	private boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis, Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);

		boolean ret = false;
		PreparedStatement stmt = null;

		try
		{
			String query = "UPDATE VzGreeting SET ActiveFlag = ?, UpdateTimeMillis = ? WHERE Id = ?";
			stmt = conn.prepareStatement(query);
			stmt.setInt(1, activeFlag ? 1 : 0);
			stmt.setLong(2, updateTimeMillis);
			stmt.setString(3, voicemailGreetingId);
			boolean haveResultSet = stmt.execute();
			ret = !haveResultSet && stmt.getUpdateCount() == 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("DbJavaImpl::updateVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
		}
		finally
		{
			closeAll(null, stmt, null);
		}

		Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreetingInternal: ret = " + ret);

		return ret;
	}

	/**
	 * Recomputes each requested counter from the tables on the given connection and writes it
	 * through the key/value overload. INBOX_MESSAGE_USED_NUM is the voicemail row count,
	 * GREETINGS_MESSAGE_USED_NUM the greeting row count, and INBOX_STORAGE_USED_KB the sum of Size
	 * over all attachment rows. Other keys are ignored, and a null or empty list does nothing.
	 * Results are only logged, never returned.
	 */
	private void updateVoicemailServerUsageInternal(ArrayList<ServerUsageKey> keysToUpdate, Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: keysToUpdate = " + (keysToUpdate == null ? null : Arrays.toString(keysToUpdate.toArray())));

		if (keysToUpdate != null && keysToUpdate.size() > 0)
		{
			for (ServerUsageKey key : keysToUpdate)
			{
				if (key == ServerUsageKey.INBOX_MESSAGE_USED_NUM)
				{
					// A null count means the count query failed, and the stored counter is then
					// left alone.
					Integer value = getVoicemailMessageCountInternal(conn);
					if (value != null)
					{
						boolean ret = updateVoicemailServerUsageInternal(key.getValue(), Long.valueOf(value.longValue()), conn);
						Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: key = " + key + ", value = " + value + ", updated = " + ret);
					}
				}
				else if (key == ServerUsageKey.GREETINGS_MESSAGE_USED_NUM)
				{
					Integer value = getVoicemailGreetingsCountInternal(conn);
					if (value != null)
					{
						boolean ret = updateVoicemailServerUsageInternal(key.getValue(), Long.valueOf(value.longValue()), conn);
						Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: key = " + key + ", value = " + value + ", updated = " + ret);
					}
				}
				else if (key == ServerUsageKey.INBOX_STORAGE_USED_KB)
				{
					// Example: attachment rows with sizes 1200 and 800 store 2000. With no
					// attachment rows nothing is written, so the stored value stays as it was.
					Long value = 0L;
					ArrayList<VzAttachment> attachments = getAttachmentsInternal(conn);
					if (attachments != null && attachments.size() > 0)
					{
						for (VzAttachment attachment : attachments)
						{
							value += attachment.getSize();
						}
						boolean ret = updateVoicemailServerUsageInternal(key.getValue(), value, conn);
						Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: key = " + key + ", value = " + value + ", updated = " + ret);
					}
				}
			}
		}
	}

	/**
	 * Overwrites an existing usage counter and never inserts one. A key with no row in
	 * VmsServerUsage is logged as an error and returns false, and rows are inserted only by
	 * addServerUsageBootstrap. Returns true only when exactly one row was updated.
	 */
	private boolean updateVoicemailServerUsageInternal(String key, Long value, Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsageInternal: key = " + key + ", value = " + value);

		boolean ret = false;
		PreparedStatement stmt = null;

		try
		{
			Long existingValue = getServerUsageValueInternal(key, conn);
			if (existingValue != null)
			{
				String query = "UPDATE VmsServerUsage SET Value = ? WHERE Key = ?";
				stmt = conn.prepareStatement(query);
				stmt.setLong(1, value);
				stmt.setString(2, key);
				boolean haveResultSet = stmt.execute();
				int updateCount = haveResultSet ? 0 : stmt.getUpdateCount();
				if (!haveResultSet && updateCount == 1)
				{
					ret = true;
				}
				else
				{
					Logger.getInstance().error("DbJavaImpl::updateVoicemailServerUsageInternal: Update count = " + updateCount + ", tmp = " + haveResultSet);
				}
			}
			else
			{
				Logger.getInstance().error("DbJavaImpl::updateVoicemailServerUsageInternal: existingValue doesn't exist for key = " + key);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("DbJavaImpl::updateVoicemailServerUsageInternal: Exception caught: " + e.getMessage(), e);
		}
		finally
		{
			closeAll(null, stmt, null);
		}

		Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsageInternal: ret = " + ret);

		return ret;
	}

	/**
	 * Public insert of an attachment row with usage recounting on, so INBOX_STORAGE_USED_KB is
	 * refreshed after a successful insert once the usage table exists.
	 */
	@Override
	public boolean addAttachment(String id, String path, String filename, String contentType, long size, String contentId)
	{
		Logger.getInstance().debug("DbJavaImpl::addAttachment: attachmentId = " + id + ", path = " + path + ", filename = " + filename + ", contentType = " + contentType + ", size = " + size + ", contentId = " + contentId);

		return addAttachmentImpl(id, path, filename, contentType, size, contentId, true);
	}

	/**
	 * Public entry to addVoicemailGreetingImpl with updateUsage true. The returned list describes
	 * every deleted, deactivated and added row. It is null when the id already matches or when the
	 * transaction was rolled back.
	 */
	@Override
	public ArrayList<DbUtils.DataStatus> addVoicemailGreeting(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, boolean deleteGreetingsOfSameTypeFlag)
	{
		Logger.getInstance().debug("DbJavaImpl::addVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag);

		return addVoicemailGreetingImpl(voicemailGreetingId, greetingType, initialTimeMillis, updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, deleteGreetingsOfSameTypeFlag, true);
	}

	/**
	 * Inserts a single greeting row on an auto-commit connection. It does not delete greetings of
	 * the same type, does not switch off other active greetings and does not recount usage.
	 * Callers that need those rules use addVoicemailGreeting.
	 */
	@Override
	public boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid)
	{
		Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid);

		boolean ret = false;

		synchronized (dbLock)
		{
			Connection conn = null;
			try
			{
				conn = DbJavaImpl.this.getConnection();
				if (conn != null)
				{
					ret = addVoicemailGreetingInternal(voicemailGreetingId, greetingType, initialTimeMillis, updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, conn);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logger.getInstance().error("DbJavaImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
			}
			finally
			{
				closeAll(null, null, conn);
			}
		}

		Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: ret = " + ret);

		return ret;
	}

	/**
	 * Public insert of a voicemail with updateUsage true. Duplicate ids and null arguments are
	 * handled as described at addVoicemailMessageImpl.
	 */
	@Override
	public boolean addVoicemailMessage(String voicemailId, String fromEndpoint, String toEndpoint, long initialTimeMillis, long updateTimeMillis, int durationSecs, VoicemailPriority priority, VoicemailSensitivity sensitivity, boolean unseenFlag, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid)
	{
		return addVoicemailMessageImpl(voicemailId, fromEndpoint, toEndpoint, initialTimeMillis, updateTimeMillis, durationSecs, priority, sensitivity, unseenFlag, attachmentId, transcriptionState, transcriptionResult, transcriptionText, uid, originalUid, true);
	}

	/**
	 * Loads initial content under one hold of dbLock, in a fixed order: server config, server
	 * usage, voicemails, greetings, attachments. The config and usage tables are created only when
	 * their maps are non-empty, and that creation switches serverConfigUsed and serverUsageUsed on
	 * for this instance. Each item goes through its own helper and connection, so a failing item
	 * is logged and skipped while the rest continue. Rows whose id or key already exists are left
	 * unchanged.
	 */
	@Override
	public void bootstrapDb(HashMap<ServerConfigKey, String> serverConfig, HashMap<ServerUsageKey, Long> serverUsage, ArrayList<IVzVoicemail> voicemails, ArrayList<IVzGreeting> greetings, ArrayList<IVzAttachment> attachments)
	{
		Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::bootstrapDb:", System.currentTimeMillis());

		synchronized (dbLock)
		{
			if (serverConfig != null && serverConfig.size() > 0)
			{
				createServerConfigTable();

				for (ServerConfigKey key : serverConfig.keySet())
				{
					String value = serverConfig.get(key);
					addServerConfigBootstrap(key.getValue(), value);
				}
			}

			if (serverUsage != null && serverUsage.size() > 0)
			{
				createServerUsageTable();

				for (ServerUsageKey key : serverUsage.keySet())
				{
					Long value = serverUsage.get(key);
					addServerUsageBootstrap(key.getValue(), value);
				}
			}

			if (voicemails != null && voicemails.size() > 0)
			{
				for (IVzVoicemail voicemail : voicemails)
				{
					addVoicemailMessageBootstrap(voicemail);
				}
			}

			if (greetings != null && greetings.size() > 0)
			{
				for (IVzGreeting greeting : greetings)
				{
					addVoicemailGreetingBootstrap(greeting);
				}
			}

			if (attachments != null && attachments.size() > 0)
			{
				for (IVzAttachment attachment : attachments)
				{
					addAttachmentBootstrap(attachment);
				}
			}
		}
	}

  /**
   * Empties the data tables in this order: voicemails, greetings, attachment files when
   * deleteAttachments is set, attachment rows, the status row when clearStatusTable is set, then
   * server config and server usage. Files are deleted before the attachment rows because their
   * paths are read from those rows. Every delete runs in auto-commit mode and is final on its own.
   * A failure stops the rest of the first block, but the config and usage deletes still run.
   * Returns true once a connection was obtained.
   */
  @Override
  public boolean clearDb(boolean clearStatusTable, boolean deleteAttachments) {
    try {
      long start = System.currentTimeMillis();
      Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::clearDb: clearStatusTable = " + clearStatusTable + ", deleteAttachments = " + deleteAttachments, start);

      boolean success = false;
      int updateCount;
      synchronized (dbLock) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
          connection = getConnection();

          // Delete all voicemail rows
          if (connection != null) {
            // Once a connection is available the result stays true, even if a later step fails
            success = true;
            preparedStatement = connection.prepareStatement("DELETE FROM VzVoicemail");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::clearDb: cleared " + updateCount + " VzVoicemail row" + s, start);
            }
            // Each statement is closed before the variable is reused for the next table; otherwise
            // only the last one would reach the finally block.
            closeAll(null, preparedStatement, null);

            // Delete all greeting rows
            preparedStatement = connection.prepareStatement("DELETE FROM VzGreeting");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VzGreeting row" + s, start);
            }
            closeAll(null, preparedStatement, null);

            // Delete all attachment files for all voicemails
            if (deleteAttachments) {
              // 1. get all the attachments
              ArrayList<VzAttachment> attachments = getAttachmentsInternal(connection);

              if (attachments != null && attachments.size() > 0) {
                // 2. determine the attachment file suffix
                String discriminator = FileUtils.getInstance().isCryptoEnabled() ? ".enc" : "";

                // 3. delete the file
                for (VzAttachment attachment : attachments) {
                  // The file name gets an .enc suffix when FileUtils reports encryption enabled,
                  // and that setting is read once for all attachments. Example: path /data/att,
                  // filename m1.amr and encryption on give /data/att/m1.amr.enc where the
                  // separator is /. A file that cannot be deleted is only logged, and the loop
                  // continues.
                  String filename = attachment.getPath() +
                          File.separator +
                          attachment.getFilename() +
                          discriminator;
                  try {
                    if (FileUtils.getInstance().deleteFile(filename)) {
                      Logger.getInstance().logStartup(LogLevel.INFO,
                          "DbJavaImpl::clearDb: attachment file deleted, file = " + filename,
                              start);
                    } else {
                      Logger.getInstance().logStartup(LogLevel.WARN,
                          "DbJavaImpl::clearDb: attachment file not deleted, file = " + filename,
                              start);
                    }
                  } catch (VzVisualVoicemailException e) {
                    e.printStackTrace();
                    Logger.getInstance().logStartup(LogLevel.WARN,
                        "DbJavaImpl::clearDb: Exception caught: attachment file not deleted, file = " + filename,
                            start, e);
                  }
                }
              }
            }

            // Delete all attachment rows
            preparedStatement = connection.prepareStatement("DELETE FROM VzAttachment");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VzAttachment row" + s, start);
            }

            // Without clearStatusTable the status row survives, so the configuration set up by
            // createDb and updateStatusConfig stays in place after a clear.
            if (clearStatusTable) {
              // Delete all rows in StatusConfig table
              closeAll(null, preparedStatement, null);
              preparedStatement = connection.prepareStatement("DELETE FROM StatusConfig");
              updateCount = preparedStatement.executeUpdate();
              if (updateCount > 0) {
                String s = (updateCount > 1) ? "s" : "";
                Logger.getInstance().logStartup(LogLevel.INFO,
                        "DbJavaImpl::clearDb: cleared " + updateCount + " StatusConfig row" + s, start);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::clearDb: Exception caught: " + e.getMessage(), start, e);
        } finally {
          closeAll(null, preparedStatement, null);
        }

        // Delete all rows in VmsServerConfig table
        try {
          // These two tables exist only when bootstrapDb created them at some point, so the delete
          // can fail on a missing table. Each delete is therefore wrapped on its own, logged as a
          // warning, and its outcome does not change the returned result.
          if (connection != null) {
            preparedStatement = connection.prepareStatement("DELETE FROM VmsServerConfig");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VmsServerConfig row" + s, System.currentTimeMillis());
            }
          }
        } catch (Exception e) {
          Logger.getInstance().logStartup(LogLevel.WARN, "DbJavaImpl::clearDb: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
        } finally {
          closeAll(null, preparedStatement, null);
        }

        // Delete all rows in VmsServerUsage table
        try {
          if (connection != null) {
            preparedStatement = connection.prepareStatement("DELETE FROM VmsServerUsage");
            updateCount = preparedStatement.executeUpdate();
            if (updateCount > 0) {
              String s = (updateCount > 1) ? "s" : "";
              Logger.getInstance().logStartup(LogLevel.INFO,
                      "DbJavaImpl::clearDb: cleared " + updateCount + " VmsServerUsage row" + s, System.currentTimeMillis());
            }
          }
        } catch (Exception e) {
          Logger.getInstance().logStartup(LogLevel.WARN, "DbJavaImpl::clearDb: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
        } finally {
          // The connection opened at the start is closed only here, after the last delete.
          closeAll(null, preparedStatement, connection);
        }
      }

      return success;
    } catch (Throwable undeclared$) {
      // Anything thrown outside the inner catches, such as an Error, is passed on unchanged
      // through rethrow$.
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Only logs. No connection is kept between calls, because every operation opens and closes its
   * own, so there is nothing to release.
   */
  @Override
  public void closeDb() {
    Logger.getInstance().info("DbJavaImpl::closeDb:");

  }

    /**
     * Records the database directory, then under dbLock creates VzVoicemail, VzGreeting,
     * VzAttachment and StatusConfig if they are missing. It seeds two defaults where absent: an
     * active PHONENUMBER greeting with no attachment, uid 0 and duration 0, and the key 0 status
     * row. Existing rows are never changed. Failures are logged, and the method returns true in
     * every case.
     */
    @Override public boolean createDb(String dbDirectory, int dbVersion, String cryptoKey,
                                      ClientType clientType, EnvironmentType envType)
    {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::createDb: dbDirectory = " + dbDirectory
                                                                + ", dbVersion = " + dbVersion + ", cryptoKey specified = " + (cryptoKey != null && !cryptoKey.equals(""))
                                                                + ", clientType = " + clientType + ", environmentType = " + envType, System.currentTimeMillis());
        // Both fields are set before dbLock is taken. getConnection, in this call and in every
        // later one, builds its URL from this directory.
        this.dbDirectory = dbDirectory;
        this.dbVersion = dbVersion;

        synchronized (dbLock)
        {
            Connection connection = null;
            PreparedStatement setup = null;
            ResultSet query = null;
            try
            {
                connection = getConnection();
                if (connection != null)
                {
                    // CREATE TABLE IF NOT EXISTS keeps existing tables and their rows, so a
                    // repeated call loses no data. An existing table with a different layout is
                    // not altered.
                    setup = connection.prepareStatement("CREATE TABLE IF NOT EXISTS VzVoicemail (Id VARCHAR(32) PRIMARY KEY, FromEndpoint VARCHAR(255) NOT NULL, ToEndpoint VARCHAR(255) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, Priority VARCHAR(16) NOT NULL, Sensitivity VARCHAR(16) NOT NULL, UnseenFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, TranscriptionState VARCHAR(16) NOT NULL, TranscriptionResult VARCHAR(32) NOT NULL, TranscriptionText VARCHAR(4096) NOT NULL, Uid BIGINT(20) NOT NULL, OriginalUid BIGINT(20) NOT NULL)");
                    setup.execute();
                    closeAll(null, setup, null);

                    setup = connection.prepareStatement("CREATE TABLE IF NOT EXISTS VzGreeting (Id VARCHAR(32) PRIMARY KEY, Type VARCHAR(16) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, ActiveFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, Uid BIGINT(20) NOT NULL)");
                    setup.execute();
                    closeAll(null, setup, null);


                    // The default greeting is inserted in auto-commit mode on this connection, so
                    // it stays even if a later table creation fails.
                    VzGreeting greeting = getVoicemailGreetingInternal(GreetingType.PHONENUMBER, connection);
                    if (greeting == null)
                    {
                        long curTimeMillis = System.currentTimeMillis();
                        // The id comes from VisualVoicemailUtils based on the current time, and
                        // that same time stamps both InitialTimeMillis and UpdateTimeMillis.
                        String greetId = VisualVoicemailUtils.getInstance().generateUniqueGreetingId(curTimeMillis);
                        boolean ret = addVoicemailGreetingInternal(greetId, GreetingType.PHONENUMBER, curTimeMillis, curTimeMillis, 0, true, "", 0L, connection);
                        Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::createDb: default phonenumber greeting inserted = " + ret, curTimeMillis);
                    }

                    setup = connection.prepareStatement("CREATE TABLE IF NOT EXISTS VzAttachment (Id VARCHAR(32) PRIMARY KEY, Path VARCHAR(512) NOT NULL, Filename VARCHAR(128) NOT NULL, ContentType VARCHAR(128) NOT NULL, Size BIGINT(20) NOT NULL, ContentId VARCHAR(32) NOT NULL)");
                    setup.execute();
                    closeAll(null, setup, null);

                    setup = connection.prepareStatement("CREATE TABLE IF NOT EXISTS StatusConfig (Key INTEGER PRIMARY KEY, ClientType VARCHAR(4) NOT NULL, EnvironmentType VARCHAR(16) NOT NULL, ProvisioningStatus VARCHAR(4) NOT NULL, ReturnCode VARCHAR(4) NOT NULL, DeviceType VARCHAR(4), Server VARCHAR(64), ImapPort INTEGER, ImapUser VARCHAR(64), ImapPassword VARCHAR(64), SmtpPort INTEGER, SmtpUser VARCHAR(64), SmtpPassword VARCHAR(64), Languages VARCHAR(64), GreetingLength INTEGER, VoiceSignatureLength INTEGER, CliDependentGreetingLength INTEGER, PasswordLengthMin INTEGER, PasswordLengthMax INTEGER, GatewayUrl VARCHAR(128))");
                    setup.execute();
                    closeAll(null, setup, null);
                    // StatusConfigKey is 0, the only key this class inserts or updates.
                    int Key = StatusConfigKey;
                    setup = connection.prepareStatement("SELECT * FROM StatusConfig WHERE Key = ?");
                    setup.setInt(1, Key);
                    query = setup.executeQuery();
                    // An existing key 0 row is left untouched, so clientType and envType take
                    // effect only when the row is created here. Later changes go through
                    // updateStatusConfig.
                    if (!query.next())
                    {
                        setup = connection.prepareStatement("INSERT INTO StatusConfig(Key, ClientType, EnvironmentType, ProvisioningStatus, ReturnCode, DeviceType, Server, ImapPort, ImapUser, ImapPassword, SmtpPort, SmtpUser, SmtpPassword, Languages, GreetingLength, VoiceSignatureLength, CliDependentGreetingLength, PasswordLengthMin, PasswordLengthMax, GatewayUrl) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        setup.setInt(1, Key);
                        String clientTypeStr = ClientType.TEST.getValue();
                        if (clientType != null)
                        {
                            clientTypeStr = clientType.getValue();
                        }
                        setup.setString(2, clientTypeStr);
                        String envTypeStr = EnvironmentType.TEST.getValue();
                        if (envType != null)
                        {
                            envTypeStr = envType.getValue();
                        }
                        setup.setString(3, envTypeStr);
                        setup.setString(4, StatusProvisioningStatus.UNKNOWN.getValue());
                        setup.setString(5, StatusReturnCode.SYSTEM_ERROR.getValue());
                        // Parameters 6 to 20 are the nullable columns, bound as typed SQL NULLs
                        // until updateStatusConfig fills them.
                        setup.setNull(6, Types.VARCHAR);
                        setup.setNull(7, Types.VARCHAR);
                        setup.setNull(8, Types.INTEGER);
                        setup.setNull(9, Types.VARCHAR);
                        setup.setNull(10, Types.VARCHAR);
                        setup.setNull(11, Types.INTEGER);
                        setup.setNull(12, Types.VARCHAR);
                        setup.setNull(13, Types.VARCHAR);
                        setup.setNull(14, Types.VARCHAR);
                        setup.setNull(15, Types.INTEGER);
                        setup.setNull(16, Types.INTEGER);
                        setup.setNull(17, Types.INTEGER);
                        setup.setNull(18, Types.INTEGER);
                        setup.setNull(19, Types.INTEGER);
                        setup.setNull(20, Types.VARCHAR);

                        int num = setup.executeUpdate();
                        if (num != 1)
                        {
                            Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::createDb: Default StatusConfig record not created", System.currentTimeMillis());
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().logStartup(LogLevel.ERROR, "DbJavaImpl::createDb: Exception caught: " + e.getMessage(), System.currentTimeMillis(), e);
            }
            finally
            {
                closeAll(query, setup, connection);
            }
        }

        return true;
    }

    /**
     * Deletes one attachment row by exact id. It leaves alone the file on disk, any voicemail or
     * greeting that names the attachment, and the usage counters.
     */
    @Override public boolean deleteAttachmentInternal(String attachmentId)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteAttachmentInternal: attachmentId = " + attachmentId);
        boolean ret = false;
        synchronized (dbLock)
        {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ret = deleteAttachmentInternal(attachmentId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteAttachmentInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::deleteAttachmentInternal: ret = " + ret);
        return ret;
    }

    /**
     * Deletes a greeting and its attachment row in one transaction and returns a DataStatus entry
     * for each change. Returns null when the id is unknown or the transaction rolls back. When the
     * deleted greeting was active, the first PHONENUMBER greeting found is switched active; if
     * that update fails, everything is rolled back. Usage counters are recomputed afterwards on a
     * second connection.
     */
    @Override public ArrayList<DbUtils.DataStatus> deleteVoicemailGreeting(String voicemailGreetingId)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId);
        ArrayList<DbUtils.DataStatus> ret = null;
        synchronized (dbLock)
        {
            Connection connection = null;
            PreparedStatement statement = null;
            try
            {
                connection = getConnection();
                if (connection != null)
                {

                    VzGreeting greeting = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                    if (greeting != null)
                    {
                        // From here, the greeting delete, the attachment delete and any
                        // re-activation form one transaction.
                        connection.setAutoCommit(false);
                        boolean status = true;
                        long updateTimeMillis = System.currentTimeMillis();

                        boolean wasActive = greeting.getActiveFlag();

                        statement = connection.prepareStatement("DELETE FROM VzGreeting WHERE Id = ?");
                        statement.setString(1, voicemailGreetingId);
                        int num = statement.executeUpdate();
                        if (num == 1)
                        {
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: Deleted voicemailGreetingId = " + voicemailGreetingId);
                            DbUtils.DataStatus sts = new DbUtils.DataStatus();
                            sts.greetingDeleted = true;
                            // The deletion time is read once, so the deleted greeting and any
                            // re-activated greeting of this call report the same update time.
                            greeting.setUpdateTimeMillis(updateTimeMillis);
                            sts.greeting = greeting;
                            ret = new ArrayList<DbUtils.DataStatus>();
                            ret.add(sts);

                            String attachmentId = greeting.getAttachmentId();
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: attachmentId = " + attachmentId);
                            if (attachmentId != null && !attachmentId.equals(""))
                            {
                                // A missing or undeletable attachment row does not stop the
                                // greeting delete. A missing row is only warned about, and a
                                // failed delete is simply left out of the result.
                                VzAttachment attachment = getAttachmentInternal(attachmentId, connection);
                                if (attachment != null)
                                {
                                    boolean delRet = deleteAttachmentInternal(attachmentId, connection);
                                    if (delRet)
                                    {
                                        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: Deleted attachmentId = " + attachmentId);
                                        sts = new DbUtils.DataStatus();
                                        sts.attachmentDeleted = true;
                                        sts.attachment = attachment;

                                        ret.add(sts);
                                    }
                                }
                                else
                                {
                                    Logger.getInstance().warn("DbJavaImpl::deleteVoicemailGreeting: attachment not found");
                                }
                            }

                            // Example: deleting the active greeting G1 while an inactive
                            // PHONENUMBER greeting P exists sets P active and reports it with
                            // greetingUpdated. If the deleted greeting was the only PHONENUMBER
                            // greeting, no greeting is switched on.
                            if (wasActive)
                            {
                                // The list is read after the delete, inside the same transaction,
                                // so it no longer contains the deleted greeting.
                                ArrayList<VzGreeting> greetings = getVoicemailGreetingsInternal(connection);
                                if (greetings != null && greetings.size() > 0)
                                {
                                    for (VzGreeting g : greetings)
                                    {
                                        if (g.getType() == GreetingType.PHONENUMBER)
                                        {
                                            boolean activeRet = updateVoicemailGreetingInternal(g.getId(), true, updateTimeMillis, connection);
                                            if (activeRet)
                                            {
                                                sts = new DbUtils.DataStatus();
                                                sts.greetingUpdated = true;
                                                g.setActiveFlag(true);
                                                g.setUpdateTimeMillis(updateTimeMillis);
                                                sts.greeting = g;
                                                ret.add(sts);
                                            }
                                            else
                                            {
                                                status = false;
                                                Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: Couldn't update active to true for greetingId = " + g.getId());
                                            }

                                            // Only the first PHONENUMBER greeting found is
                                            // considered, whether or not its update succeeds.
                                            break;
                                        }
                                    }
                                }
                            }

                            // Commit or rollback happens before the finally block, where closeAll
                            // re-enables auto-commit. The rollback also discards the attachment
                            // delete made above.
                            if (status)
                            {
                                connection.commit();
                            }
                            else
                            {
                                connection.rollback();
                                ret = null;
                            }
                        }
                    }
                    else
                    {
                        Logger.getInstance().warn("DbJavaImpl::deleteVoicemailGreeting: Cannot delete voicemail greeting. Id not found");
                    }
                }
            }
            catch (Exception e)
            {
                rollBack(connection);
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteVoicemailGreeting: Exception caught: " + e.getMessage(), e);
                ret = null;
            }
            finally
            {
                closeAll(null, statement, connection);
            }

            // The recount runs only after the first connection is closed, on a fresh auto-commit
            // connection, and still under dbLock, so no other method of this class can change the
            // tables between the commit and the recount. A failure here is logged and does not
            // change the returned list.
            if (ret != null && serverUsageUsed)
            {
                try
                {
                    connection = getConnection();
                    if (connection != null)
                    {
                        ArrayList<ServerUsageKey> keys = new ArrayList<ServerUsageKey>(2);
                        keys.add(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM);
                        keys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                        updateVoicemailServerUsageInternal(keys, connection);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::deleteVoicemailGreeting: Exception caught: " + e.getMessage(), e);
                }
                finally
                {
                    closeAll(null, null, connection);
                }
            }
        }

        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }

    /**
     * Public wrapper that deletes greeting rows by uid on its own connection. Unlike
     * deleteVoicemailGreeting, it leaves attachments, the active flags of other greetings and the
     * usage counters unchanged.
     */
    @Override public boolean deleteVoicemailGreetingInternal(long uid)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreetingInternal: uid = " + uid);
        boolean ret = false;
        synchronized (dbLock)
        {
            Connection connection = null;
            try
            {
                connection = getConnection();
                if (connection != null)
                {
                    ret = deleteVoicemailGreetingInternal(uid, connection);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            finally
            {
                closeAll(null, null, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }

    /**
     * Deletes a voicemail and its attachment row in one transaction and reports each change as a
     * DataStatus entry. When the usage table exists, it then recounts INBOX_MESSAGE_USED_NUM and
     * INBOX_STORAGE_USED_KB on a new connection. Returns null when the id is unknown or an
     * exception rolls the transaction back. The attachment file on disk is not deleted here.
     */
    @Override
    public ArrayList<DbUtils.DataStatus> deleteVoicemailMessage(String voicemailMessageId)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: voicemailMessageId = " + voicemailMessageId);
        ArrayList<DbUtils.DataStatus> ret = null;

        synchronized (dbLock)
        {
            Connection conn = null;
            PreparedStatement ps = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    // first get the voicemail and then others
                    VzVoicemail voicemail = getVoicemailMessageInternal(voicemailMessageId, conn);

                    if (voicemail == null)
                    {
                        Logger.getInstance().warn("DbJavaImpl::deleteVoicemailMessage: Cannot delete voicemail message. Id not found");
                    }
                    else
                    {
                        // delete voicemail and start a transaction
                        conn.setAutoCommit(false);
                        ps = conn.prepareStatement("DELETE FROM VzVoicemail WHERE Id = ?");
                        ps.setString(1, voicemailMessageId);

                        // If the delete affects no row, neither commit nor rollback runs and ret
                        // stays null. closeAll then turns auto-commit back on, which ends the
                        // transaction, and that transaction holds no changes.
                        if (ps.executeUpdate() == 1)
                        {
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: Deleted voicemailMessageId = " + voicemailMessageId);
                            DbUtils.DataStatus dataStatus = new DbUtils.DataStatus();
                            dataStatus.voicemailDeleted = true;
                            // The returned copy carries the deletion time as its update time,
                            // since the row itself no longer exists.
                            voicemail.setUpdateTimeMillis(System.currentTimeMillis());
                            dataStatus.voicemail = voicemail;
                            ret = new ArrayList<DbUtils.DataStatus>();
                            ret.add(dataStatus);

                            // get attachment if present
                            String attachmentId = voicemail.getAttachmentId();
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: attachmentId = " + attachmentId);

                            if (attachmentId != null && !attachmentId.equals(""))
                            {
                                VzAttachment attachment = getAttachmentInternal(attachmentId, conn);

                                if (attachment != null)
                                {
                                    if (deleteAttachmentInternal(attachmentId, conn))
                                    {
                                        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: Deleted attachmentId = " + attachmentId);
                                        dataStatus = new DbUtils.DataStatus();
                                        dataStatus.attachmentDeleted = true;
                                        dataStatus.attachment = attachment;
                                        ret.add(dataStatus);
                                    }
                                }
                                else
                                {
                                    Logger.getInstance().warn("DbJavaImpl::deleteVoicemailMessage: attachment not found");
                                }
                            }

                            // The commit covers the voicemail delete and, when the attachment row
                            // was found and deleted, that delete too. A missing attachment row is
                            // only warned about and does not block the commit.
                            conn.commit();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                rollBack(conn);
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteVoicemailMessage: Exception caught: " + ex.getMessage(), ex);
                ret = null;
            }
            finally
            {
                closeAll(null, ps, conn);
            }

            // The message count and storage total are recomputed after the commit, on a fresh
            // connection. A failure here is logged and leaves the returned list unchanged.
            if (ret != null && serverUsageUsed)
            {
                try
                {
                    conn = getConnection();

                    if (conn != null)
                    {
                        // update number used and storage used
                        ArrayList<ServerUsageKey> toBeUpdatedList = new ArrayList<ServerUsageKey>(2);
                        toBeUpdatedList.add(ServerUsageKey.INBOX_MESSAGE_USED_NUM);
                        toBeUpdatedList.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                        updateVoicemailServerUsageInternal(toBeUpdatedList, conn);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::deleteVoicemailMessage: Exception caught: " + ex.getMessage(), ex);
                }
                finally
                {
                    closeAll(null, null, conn);
                }
            }
        }

        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }

    /**
     * Public wrapper that deletes voicemail rows by uid on its own connection. It does not touch
     * attachment rows or usage counters and returns true only when exactly one row was removed.
     */
    @Override
    public boolean deleteVoicemailMessageInternal(long uid)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessageInternal: uid = " + uid);
        boolean ret = false;

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    ret = deleteVoicemailMessageInternal(uid, conn);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessageInternal: ret = " + ret);
        return ret;
    }

    /**
     * Logs the full database content at verbose level: voicemails with InitialTimeMillis between 0
     * and now in ascending order, all greetings, all attachments, the status row, and, when this
     * instance created their tables, server config and usage. Entries are numbered from 1 for each
     * table. Nothing is returned or changed.
     */
    @Override
    public void dumpDb()
    {
        Logger.getInstance().info("DbJavaImpl::dumpDb:");

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    int count = 1;
                    ArrayList<VzVoicemail> voicemailList = getVoicemailMessagesInternal(0L, System.currentTimeMillis(),
                                                                                        TimestampType.INITIAL,
                                                                                        OrderByType.ASCENDING, conn);
                    Logger.getInstance().verbose("DbJavaImpl::dumpDb: VzVoicemail count = " + (voicemailList == null ? 0 : voicemailList.size()));

                    if (voicemailList != null && voicemailList.size() > 0)
                    {
                        for (VzVoicemail voicemail : voicemailList)
                        {
                            Logger.getInstance().verbose("DbJavaImpl::dumpDb: VzVoicemail[" + count++ + "] = " + voicemail.toDebugStringInternal());
                        }
                    }

                    ArrayList<VzGreeting> greetingList = getVoicemailGreetingsInternal(conn);
                    Logger.getInstance().verbose("DbJavaImpl::dumpDb: VzGreeting count = " + (greetingList == null ? 0 : greetingList.size()));

                    if (greetingList != null && greetingList.size() > 0)
                    {
                        count = 1;
                        for (VzGreeting greeting : greetingList)
                        {
                            Logger.getInstance().verbose("DbJavaImpl::dumpDb: VzGreeting[" + count++ + "] = " + greeting.toDebugStringInternal());
                        }
                    }

                    ArrayList<VzAttachment> attachmentList = getAttachmentsInternal(conn);
                    Logger.getInstance().verbose("DbJavaImpl::dumpDb: VzAttachment count = " + (attachmentList == null ? 0 : attachmentList.size()));

                    if (attachmentList != null && attachmentList.size() > 0)
                    {
                        count = 1;
                        for (VzAttachment attachment : attachmentList)
                        {
                            Logger.getInstance().verbose("DbJavaImpl::dumpDb: VzAttachment[" + count++ + "] = " + attachment.toDebugString());
                        }
                    }

                    StatusConfig sc = getStatusConfigInternal(conn);
                    Logger.getInstance().verbose("DbJavaImpl::dumpDb: StatusConfig = " + sc);
                    String value;

                    if (serverConfigUsed)
                    {
                        HashMap<ServerConfigKey, String> configMap = getVoicemailServerConfigInternal(conn);
                        Logger.getInstance().verbose("DbJavaImpl::dumpDb: ServerConfig count = " + (configMap == null ? 0 : configMap.size()));

                        if (configMap != null && configMap.size() > 0)
                        {
                            for (ServerConfigKey key : configMap.keySet())
                            {
                                value = configMap.get(key);
                                Logger.getInstance().verbose("DbJavaImpl::dumpDb: ServerConfig[" + key + "] = " + value);
                            }
                        }
                    }

                    if (serverUsageUsed)
                    {
                        HashMap<ServerUsageKey, Long> usageMap = getVoicemailServerUsageInternal(conn);
                        Logger.getInstance().verbose("DbJavaImpl::dumpDb: ServerUsage count = " + (usageMap == null ? 0 : usageMap.size()));

                        if (usageMap != null && usageMap.size() > 0)
                        {
                            for (ServerUsageKey key : usageMap.keySet())
                            {
                                Long lvalue = usageMap.get(key);
                                Logger.getInstance().verbose("DbJavaImpl::dumpDb: ServerUsage[" + key + "] = " + lvalue);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::dumpDb: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }
    }

    /**
     * Returns the internal greeting objects for every row, or null when the table is empty or
     * cannot be read.
     */
    @Override
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal()
    {
        Logger.getInstance().debug("DbJavaImpl::getAllVoicemailGreetingsInternal:");
        ArrayList<VzGreeting> ret = null;

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    ret = getVoicemailGreetingsInternal(conn);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getAllVoicemailGreetingsInternal: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getAllVoicemailGreetingsInternal: ret = " + VisualVoicemailUtils.getInstance().toGreetingConcatStr(ret, ","));
        return ret;
    }

    /**
     * Returns voicemails whose InitialTimeMillis lies between 0 and the current time, in ascending
     * order. Rows stamped later than now or before 0 are not included.
     */
    @Override
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal()
    {
        Logger.getInstance().debug("DbJavaImpl::getAllVoicemailMessagesInternal:");
        ArrayList<VzVoicemail> ret = null;

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    ret = getVoicemailMessagesInternal(0L, System.currentTimeMillis(), TimestampType.INITIAL, OrderByType.ASCENDING, conn);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getAllVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getAllVoicemailMessagesInternal: ret = " + VisualVoicemailUtils.getInstance().toVoicemailConcatStr(ret, ","));
        return ret;
    }

    /**
     * Looks up one attachment with the LIKE match of getAttachmentInternal and returns it as the
     * interface type, or null.
     */
    @Override
    public IVzAttachment getAttachment(String attachmentId)
    {
        Logger.getInstance().debug("DbJavaImpl::getAttachment: attachmentId = " + attachmentId);
        IVzAttachment ret = null;

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    ret = getAttachmentInternal(attachmentId, conn);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getAttachment: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getAttachment: ret = " + (ret == null ? "null" : ret.toDebugString()));
        return ret;
    }

    /**
     * Copies the internal list into a list of the interface type. Returns null rather than an
     * empty list when there are no attachments.
     */
    @Override
    public ArrayList<IVzAttachment> getAttachments()
    {
        Logger.getInstance().debug("DbJavaImpl::getAttachments:");
        ArrayList<IVzAttachment> ret = null;

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    ArrayList<VzAttachment> tmpList = getAttachmentsInternal(conn);

                    if (tmpList != null && tmpList.size() > 0)
                    {
                        ret = new ArrayList<IVzAttachment>(tmpList.size());
                        ret.addAll(tmpList);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getAttachments: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getAttachments: ret = " + VisualVoicemailUtils.getInstance().toIAttachmentConcatStr(ret, ","));
        return ret;
    }

    /**
     * Returns the status row read by getStatusConfigInternal, or null when the table is empty, no
     * connection could be opened or the query failed.
     */
    @Override
    public StatusConfig getStatusConfig()
    {
        Logger.getInstance().debug("DbJavaImpl::getStatusConfig:");
        StatusConfig ret = null;

        synchronized (dbLock)
        {
            Connection conn = null;

            try
            {
                conn = getConnection();

                if (conn != null)
                {
                    ret = getStatusConfigInternal(conn);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getStatusConfig: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getStatusConfig: ret = " + ret);
        return ret;
    }

    // ##################### Getter #######################

    @Override
    public Integer getUnseenVoicemailMessageCount() {
        // Counts voicemails whose UnseenFlag is 1. Returns null, not 0, when the count could not
        // be read.
        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCount:");

        Integer ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ret = getUnseenVoicemailMessageCountInternal(true, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getUnseenVoicemailMessageCount: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCount: ret = " + ret);
        return ret;
    }

    /**
     * Returns the first greeting of the given type as the interface type; a null type is searched
     * as UNKNOWN.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(GreetingType greetingType) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: greetingType = " + greetingType);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(greetingType, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreeting: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        IVzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: ret = " + ((ret != null) ? ret.toDebugString() : null));
        return ret;
    }

    /**
     * Returns the first greeting whose Id matches with LIKE, as the interface type, or null.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(String voicemailGreetingId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreeting: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        IVzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreeting: ret = " + ((ret != null) ? ret.toDebugString() : null));
        return ret;
    }

    /**
     * Returns the first greeting with this uid. Uid is not unique, and greetings from bootstrap
     * and the default from createDb all share uid 0.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(long uid) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: uid = " + uid);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(uid, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Same lookup as getVoicemailGreeting(String), but it returns the internal VzGreeting type.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(String voicemailGreetingId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId);

        VzGreeting ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzGreeting ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Widens the internal list to the interface type. Returns null instead of an empty list when
     * there are no greetings.
     */
    @Override
    public ArrayList<IVzGreeting> getVoicemailGreetings() {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetings:");

        ArrayList<IVzGreeting> ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                ArrayList<VzGreeting> ies = (connection != null) ? getVoicemailGreetingsInternal(connection) : null;
                if (ies != null && ies.size() > 0) {
                    ret = new ArrayList<>(ies.size());
                    ret.addAll(ies);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailGreetings: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetings: ret = " + VisualVoicemailUtils.getInstance().toIGreetingConcatStr(ret, ","));
        return ret;
    }

    /**
     * Returns the first voicemail whose Id matches with LIKE, or null.
     */
    @Override
    public IVzVoicemail getVoicemailMessage(String voicemailMessageId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessage: voicemailMessageId = " + voicemailMessageId);

        VzVoicemail ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailMessageInternal(voicemailMessageId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessage: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzVoicemail ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessage: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Finds a voicemail by uid, trying Uid first and OriginalUid second, each time taking the
     * first matching row. Example: a row with Uid 7 and OriginalUid 3 is found by both 7 and 3,
     * but if another row has Uid 3, a search for 3 returns that row instead.
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(long uid) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: uid = " + uid);

        VzVoicemail ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailMessageInternal("SELECT * FROM VzVoicemail WHERE Uid = ?", uid, connection);
                    // No row with this uid: look it up as an original uid instead
                    if (ie == null) {
                        ie = getVoicemailMessageInternal("SELECT * FROM VzVoicemail WHERE OriginalUid = ?", uid, connection);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzVoicemail ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Same lookup as getVoicemailMessage, but it returns the internal VzVoicemail type.
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(String voicemailMessageId) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);

        VzVoicemail ie = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ie = getVoicemailMessageInternal(voicemailMessageId, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        VzVoicemail ret = ie;
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: ret = " + ((ret != null) ? ret.toDebugStringInternal() : null));
        return ret;
    }

    /**
     * Public form of getVoicemailMessagesInternal, with the same inclusive range, timestamp choice
     * and ordering. Returns null rather than an empty list when no voicemail falls in the range.
     */
    @Override
    public ArrayList<IVzVoicemail> getVoicemailMessages(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessages: notBeforeTimestampMillis = " + notBeforeTimestampMillis + ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType);

        ArrayList<IVzVoicemail> ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                ArrayList<VzVoicemail> ies = (connection != null) ? getVoicemailMessagesInternal(notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType, connection) : null;
                if (ies != null && ies.size() > 0) {
                    ret = new ArrayList<>(ies.size());
                    ret.addAll(ies);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::getVoicemailMessages: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessages: ret = " + VisualVoicemailUtils.getInstance().toIVoicemailConcatStr(ret, ","));
        return ret;
    }

    /**
     * Returns null without opening a connection unless bootstrapDb created the config table in
     * this instance. Otherwise it returns the map of recognised keys, or null when none are
     * stored.
     */
    @Override
    public HashMap<ServerConfigKey, String> getVoicemailServerConfig() {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfig: serverConfigUsed = " + serverConfigUsed);

        HashMap<ServerConfigKey, String> ret = null;
        if (serverConfigUsed) {
            synchronized (dbLock) {
                Connection connection = null;
                try {
                    connection = getConnection();
                    ret = (connection != null) ? getVoicemailServerConfigInternal(connection) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::getVoicemailServerConfig: Exception caught: " + e.getMessage(), e);
                } finally {
                    closeAll(null, null, connection);
                }
            }
        }

        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfig: ret = " + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(ret));
        return ret;
    }

    /**
     * Returns null without opening a connection unless bootstrapDb created the usage table in this
     * instance. Otherwise it returns the stored counters for recognised keys, or null when none
     * are stored.
     */
    @Override
    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage() {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerUsage: serverUsageUsed = " + serverUsageUsed);
        HashMap<ServerUsageKey, Long> ret = null;
        if (serverUsageUsed) {
            synchronized (dbLock) {
                Connection connection = null;
                try {
                    connection = getConnection();
                    ret = connection != null ? getVoicemailServerUsageInternal(connection) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::getVoicemailServerUsage: Exception caught: " + e.getMessage(), e);
                } finally {
                    closeAll(null, null, connection);
                }
            }
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerUsage: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));
        return ret;
    }

    /**
     * Only logs. The tables and defaults are set up by createDb.
     */
    @Override
    public void initDb() {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::initDb:", System.currentTimeMillis());
    }

    /**
     * Overwrites every column of the key 0 status row from the given object. Null enum fields get
     * the same defaults createDb uses, and null optional fields become SQL NULL. A null argument
     * does nothing and returns false. True only when exactly one row was updated, so with no key 0
     * row, for example after clearDb with clearStatusTable, it returns false and inserts nothing.
     */
    @Override
    public boolean updateStatusConfig(StatusConfig statusConfig) {
        Logger.getInstance().debug("DbJavaImpl::updateStatusConfig: statusConfig = " + statusConfig);
        boolean ret = false;
        if (statusConfig != null) {
            synchronized (dbLock) {
                Connection connection = null;
                PreparedStatement preparedStatement = null;
                try {
                    connection = getConnection();
                    if (connection != null) {
                        preparedStatement = connection.prepareStatement("UPDATE StatusConfig SET ClientType = ?, EnvironmentType = ?, ProvisioningStatus = ?, ReturnCode = ?, DeviceType = ?, Server = ?, ImapPort = ?, ImapUser = ?, ImapPassword = ?, SmtpPort = ?, SmtpUser = ?, SmtpPassword = ?, Languages = ?, GreetingLength = ?, VoiceSignatureLength = ?, CliDependentGreetingLength = ?, PasswordLengthMin = ?, PasswordLengthMax = ?, GatewayUrl = ? WHERE Key = ?");
                        // index advances once per bound value, so these calls must follow the
                        // column order of the SET clause. The key is bound last, as parameter 20,
                        // for the WHERE clause.
                        int index = 1;
                        preparedStatement.setString(index++, statusConfig.getClientType() != null ? statusConfig.getClientType().getValue() : ClientType.TEST.getValue());
                        preparedStatement.setString(index++, statusConfig.getEnvironmentType() != null ? statusConfig.getEnvironmentType().getValue() : EnvironmentType.TEST.getValue());
                        preparedStatement.setString(index++, statusConfig.getProvisioningStatus() != null ? statusConfig.getProvisioningStatus().getValue() : StatusProvisioningStatus.UNKNOWN.getValue());
                        preparedStatement.setString(index++, statusConfig.getReturnCode() != null ? statusConfig.getReturnCode().getValue() : StatusReturnCode.SYSTEM_ERROR.getValue());
                        if (statusConfig.getDeviceType() != null) {
                            preparedStatement.setString(index++, statusConfig.getDeviceType().getValue());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getServer() != null) {
                            preparedStatement.setString(index++, statusConfig.getServer());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getImapPort() != null) {
                            preparedStatement.setInt(index++, statusConfig.getImapPort());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getImapUser() != null) {
                            preparedStatement.setString(index++, statusConfig.getImapUser());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getImapPassword() != null) {
                            preparedStatement.setString(index++, statusConfig.getImapPassword());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getSmtpPort() != null) {
                            preparedStatement.setInt(index++, statusConfig.getSmtpPort());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getSmtpUser() != null) {
                            preparedStatement.setString(index++, statusConfig.getSmtpUser());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getSmtpPassword() != null) {
                            preparedStatement.setString(index++, statusConfig.getSmtpPassword());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getLanguages() != null) {
                            preparedStatement.setString(index++, statusConfig.getLanguages());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        if (statusConfig.getGreetingLength() != null) {
                            preparedStatement.setInt(index++, statusConfig.getGreetingLength());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getVoiceSignatureLength() != null) {
                            preparedStatement.setInt(index++, statusConfig.getVoiceSignatureLength());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getCliDependentGreetingLength() != null) {
                            preparedStatement.setInt(index++, statusConfig.getCliDependentGreetingLength());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getPasswordLengthMin() != null) {
                            preparedStatement.setInt(index++, statusConfig.getPasswordLengthMin());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getPasswordLengthMax() != null) {
                            preparedStatement.setInt(index++, statusConfig.getPasswordLengthMax());
                        } else {
                            preparedStatement.setNull(index++, Types.INTEGER);
                        }
                        if (statusConfig.getGatewayUrl() != null) {
                            preparedStatement.setString(index++, statusConfig.getGatewayUrl());
                        } else {
                            preparedStatement.setNull(index++, Types.VARCHAR);
                        }
                        preparedStatement.setInt(index++, StatusConfigKey);
                        // For an UPDATE, execute() returns false, and getUpdateCount then holds
                        // the number of matched rows.
                        boolean haveResultSet = preparedStatement.execute();
                        int updateCount = preparedStatement.getUpdateCount();
                        if (!haveResultSet && (updateCount == 1)) {
                            ret = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::updateStatusConfig: Exception caught: " + e.getMessage(), e);
                } finally {
                    closeAll(null, preparedStatement, connection);
                }
            }
        }
        Logger.getInstance().debug("DbJavaImpl::updateStatusConfig: ret = " + ret);
        return ret;
    }

    /**
     * Changes the active flag of one greeting in a transaction. Returns DataStatus entries for
     * that greeting and for every other greeting switched off as a result. Returns null when the
     * id is unknown, the flag already has the requested value, or the update fails. Setting a
     * greeting inactive touches no other greeting, so that can leave no greeting active.
     */
    @Override
    public ArrayList<DbUtils.DataStatus> updateVoicemailGreeting(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis) {
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);
        ArrayList<DbUtils.DataStatus> ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    VzGreeting oldGreeting = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                    if (oldGreeting == null) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailGreeting: Cannot update voicemail greeting. Id not found");
                    } else if (activeFlag == oldGreeting.getActiveFlag()) {
                        // The requested flag equals the stored one, so nothing is written and null
                        // is returned.
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailGreeting: Cannot update voicemail greeting. No fields changed");
                    } else {
                        // If the first update fails, neither commit nor rollback runs. Nothing was
                        // changed, and closeAll re-enabling auto-commit ends the empty
                        // transaction.
                        connection.setAutoCommit(false);
                        if (updateVoicemailGreetingInternal(voicemailGreetingId, activeFlag, updateTimeMillis, connection)) {
                            DbUtils.DataStatus dataStatusGreeting = new DbUtils.DataStatus();
                            dataStatusGreeting.greetingUpdated = true;
                            oldGreeting.setActiveFlag(activeFlag);
                            oldGreeting.setUpdateTimeMillis(updateTimeMillis);
                            dataStatusGreeting.greeting = oldGreeting;
                            ret = new ArrayList<>();
                            ret.add(dataStatusGreeting);
                            // Activating a greeting switches off every other active one. A
                            // switch-off that fails is left out of the result but does not stop
                            // the commit.
                            if (activeFlag) {
                                ArrayList<VzGreeting> otherGreetings = getVoicemailGreetingsInternal(connection);
                                if (otherGreetings != null && otherGreetings.size() > 0) {
                                    for (VzGreeting otherGreeting : otherGreetings) {
                                        // The equality test on Id keeps the greeting just
                                        // activated from being switched off again by this loop.
                                        if (!otherGreeting.getId().equals(voicemailGreetingId) && otherGreeting.getActiveFlag()) {
                                            if (updateVoicemailGreetingInternal(otherGreeting.getId(), false, updateTimeMillis, connection)) {
                                                DbUtils.DataStatus dataStatusOtherGreeting = new DbUtils.DataStatus();
                                                dataStatusOtherGreeting.greetingUpdated = true;
                                                otherGreeting.setActiveFlag(false);
                                                otherGreeting.setUpdateTimeMillis(updateTimeMillis);
                                                dataStatusOtherGreeting.greeting = otherGreeting;
                                                ret.add(dataStatusOtherGreeting);
                                            }
                                        }
                                    }
                                }
                            }
                            connection.commit();
                        }
                    }
                }
            } catch (Exception e) {
                rollBack(connection);
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::updateVoicemailGreeting: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreeting: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }

    /**
     * Sets the flag and update time of one greeting on an auto-commit connection without touching
     * other greetings. updateVoicemailGreeting is the variant that also switches the other
     * greetings off.
     */
    @Override
    public boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis) {
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    ret = updateVoicemailGreetingInternal(voicemailGreetingId, activeFlag, updateTimeMillis, connection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::updateVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, null, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }

    /**
     * Rewrites the transcription fields, the update time, uid and originalUid of an existing
     * voicemail. Null enum arguments are stored as UNKNOWN. A null transcriptionText violates the
     * NOT NULL column, so the update fails and returns false. The existence check runs first, so
     * an unknown id is logged as a warning and no update is attempted.
     */
    @Override
    public boolean updateVoicemailMessage(String voicemailMessageId,
                                          TranscriptionState transcriptionState,
                                          TranscriptionResult transcriptionResult,
                                          String transcriptionText,
                                          long uid, long originalUid, long updateTimeMillis) {
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailMessage: voicemailMessageId = " + voicemailMessageId +
                ", transcriptionState = " + transcriptionState +
                ", transcriptionResult = " + transcriptionResult +
                ", transcriptionText = " + transcriptionText +
                ", uid = " + uid +
                ", originalUid = " + originalUid +
                ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock) {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    if (getVoicemailMessageInternal(voicemailMessageId, connection) == null) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                    } else {
                        preparedStatement = connection.prepareStatement("UPDATE VzVoicemail SET TranscriptionState = ?, TranscriptionResult = ?, TranscriptionText = ?, UpdateTimeMillis = ?, Uid = ?, OriginalUid = ? WHERE Id = ?");
                        int index = 1;
                        preparedStatement.setString(index++, transcriptionState != null ? transcriptionState.getValue() : TranscriptionState.UNKNOWN.getValue());
                        preparedStatement.setString(index++, transcriptionResult != null ? transcriptionResult.getValue() : TranscriptionResult.UNKNOWN.getValue());
                        preparedStatement.setString(index++, transcriptionText);
                        preparedStatement.setLong(index++, updateTimeMillis);
                        preparedStatement.setLong(index++, uid);
                        preparedStatement.setLong(index++, originalUid);
                        preparedStatement.setString(index++, voicemailMessageId);
                        boolean haveResultSet = preparedStatement.execute();
                        int updateCount = preparedStatement.getUpdateCount();
                        if (!haveResultSet && (updateCount == 1)) {
                            ret = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::updateVoicemailMessage: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, preparedStatement, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailMessage: ret = " + ret);
        return ret;
    }

    /**
     * Sets UnseenFlag to 1 or 0 and stamps the update time, which changes what
     * getUnseenVoicemailMessageCount counts. Returns false for an unknown id without running the
     * update.
     */
    @Override
    public boolean updateVoicemailMessage(String voicemailMessageId, boolean unseenFlag, long updateTimeMillis) {
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailMessage: voicemailMessageId = " + voicemailMessageId +
                ", unseenFlag = " + unseenFlag +
                ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock) {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    if (getVoicemailMessageInternal(voicemailMessageId, connection) == null) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                    } else {
                        preparedStatement = connection.prepareStatement("UPDATE VzVoicemail SET UnseenFlag = ?, UpdateTimeMillis = ? WHERE Id = ?");
                        int index = 1;
                        preparedStatement.setInt(index++, unseenFlag ? 1 : 0);
                        preparedStatement.setLong(index++, updateTimeMillis);
                        preparedStatement.setString(index++, voicemailMessageId);
                        boolean haveResultSet = preparedStatement.execute();
                        int updateCount = preparedStatement.getUpdateCount();
                        if (!haveResultSet && (updateCount == 1)) {
                            ret = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::updateVoicemailMessage: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, preparedStatement, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailMessage: ret = " + ret);
        return ret;
    }

    /**
     * Points a voicemail at another attachment id without first checking that the voicemail or the
     * attachment row exists. An unknown voicemail id matches no row and returns false. A null
     * attachmentId violates the NOT NULL column and also returns false.
     */
    @Override
    public boolean updateVoicemailMessage(String voicemailMessageId, String attachmentId, long updateTimeMillis) {
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailMessage: voicemailMessageId = " + voicemailMessageId +
                ", attachmentId = " + attachmentId +
                ", updateTimeMillis = " + updateTimeMillis);
        boolean ret = false;
        synchronized (dbLock) {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    preparedStatement = connection.prepareStatement("UPDATE VzVoicemail SET AttachmentId = ?, UpdateTimeMillis = ? WHERE Id = ?");
                    int index = 1;
                    preparedStatement.setString(index++, attachmentId);
                    preparedStatement.setLong(index++, updateTimeMillis);
                    preparedStatement.setString(index++, voicemailMessageId);
                    boolean haveResultSet = preparedStatement.execute();
                    int updateCount = preparedStatement.getUpdateCount();
                    if (!haveResultSet && (updateCount == 1)) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::updateVoicemailMessage: Exception caught: " + e.getMessage(), e);
            } finally {
                closeAll(null, preparedStatement, connection);
            }
        }
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailMessage: ret = " + ret);
        return ret;
    }

  /**
   * Throws the given throwable unchanged, checked or not, for the methods that pass checked
   * exceptions through without declaring them.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
    // Generics erase the cast to T at runtime, so the original throwable propagates unchanged. The
    // RuntimeException return type only lets callers write throw rethrow$(...).
    throw (T) throwable;
  }
}
