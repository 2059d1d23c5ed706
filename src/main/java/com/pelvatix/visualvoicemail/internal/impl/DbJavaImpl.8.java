package com.pelvatix.visualvoicemail.internal.impl;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

/**
 * DbJavaImpl is the Java implementation of the {@link IVzVisualVoicemailDb} interface.
 * DbJavaImpl acts as a wrapper for low level database calls
 */
public class DbJavaImpl  implements IVzVisualVoicemailDb
{
    private boolean serverUsageUsed = false;

    private final Object dbLock = new Object();
    private String dbDirectory = null;
    private int dbVersion = 1;

    @Override public boolean createDb(String dbDirectory, int dbVersion, String cryptoKey,
                                      ClientType clientType, EnvironmentType envType)
    {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::createDb: dbDirectory = " + dbDirectory
                                                                + ", dbVersion = " + dbVersion + ", cryptoKey specified = " + (cryptoKey != null && !cryptoKey.equals(""))
                                                                + ", clientType = " + clientType + ", environmentType = " + envType, System.currentTimeMillis());
        // createDb records the directory and version before taking the lock, and it returns true
        // even when a step fails. Failures are only logged, so callers cannot tell from the result
        // whether the schema exists.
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
                    setup = connection.prepareStatement("CREATE TABLE IF NOT EXISTS VzVoicemail (Id VARCHAR(32) PRIMARY KEY, FromEndpoint VARCHAR(255) NOT NULL, ToEndpoint VARCHAR(255) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, Priority VARCHAR(16) NOT NULL, Sensitivity VARCHAR(16) NOT NULL, UnseenFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, TranscriptionState VARCHAR(16) NOT NULL, TranscriptionResult VARCHAR(32) NOT NULL, TranscriptionText VARCHAR(4096) NOT NULL, Uid BIGINT(20) NOT NULL, OriginalUid BIGINT(20) NOT NULL)");
                    setup.execute();
                    closeAll(null, setup, null);

                    setup = connection.prepareStatement("CREATE TABLE IF NOT EXISTS VzGreeting (Id VARCHAR(32) PRIMARY KEY, Type VARCHAR(16) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, ActiveFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, Uid BIGINT(20) NOT NULL)");
                    setup.execute();
                    closeAll(null, setup, null);


                    // The VzGreeting table must exist before this lookup runs. A PHONENUMBER
                    // greeting is seeded once, active and with no attachment, so that
                    // deleteVoicemailGreeting always has a greeting to fall back on. Because of
                    // the lookup first, repeated startups do not add duplicates.
                    VzGreeting greeting = getVoicemailGreetingInternal(GreetingType.PHONENUMBER, connection);
                    if (greeting == null)
                    {
                        long curTimeMillis = System.currentTimeMillis();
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
                    // StatusConfig holds a single row under key 0. The default row is inserted
                    // only when that key is missing, so a later createDb leaves any saved
                    // provisioning data as it is.
                    int Key = 0;
                    setup = connection.prepareStatement("SELECT * FROM StatusConfig WHERE Key = ?");
                    setup.setInt(1, Key);
                    query = setup.executeQuery();
                    if (!query.next())
                    {
                        // If the SELECT finds no row, this reassigns setup while the SELECT
                        // statement is still open and never closes it. The finally block closes
                        // only the INSERT statement and the result set.
                        setup = connection.prepareStatement("INSERT INTO StatusConfig(Key, ClientType, EnvironmentType, ProvisioningStatus, ReturnCode, DeviceType, Server, ImapPort, ImapUser, ImapPassword, SmtpPort, SmtpUser, SmtpPassword, Languages, GreetingLength, VoiceSignatureLength, CliDependentGreetingLength, PasswordLengthMin, PasswordLengthMax, GatewayUrl) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        setup.setInt(1, Key);
                        // A null clientType or envType falls back to TEST, because both columns
                        // are NOT NULL.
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
                        // The provisioning status starts as UNKNOWN with return code SYSTEM_ERROR.
                        // Every server and credential column stays NULL until real status data is
                        // stored.
                        setup.setString(4, StatusProvisioningStatus.UNKNOWN.getValue());
                        setup.setString(5, StatusReturnCode.SYSTEM_ERROR.getValue());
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

                        // Exactly one row is expected here. Any other count is logged, and
                        // createDb still returns true.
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

    @Override public boolean deleteAttachmentInternal(String attachmentId)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteAttachmentInternal: attachmentId = " + attachmentId);
        boolean ret = false;
        // All database access in this class is serialized on dbLock, and each call opens its own
        // connection and closes it afterwards.
        synchronized (dbLock)
        {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    // The shared-connection overload does the work, so this entry point just wraps
                    // it with locking, connection handling and exception logging. Any exception
                    // becomes false.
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

                    // The greeting is read before the delete so that its active flag and
                    // attachment id are still available once the row is gone. An unknown id
                    // returns null without opening a transaction.
                    VzGreeting greeting = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                    if (greeting != null)
                    {
                        // Auto-commit is turned off so that the greeting delete, the attachment
                        // delete and the reactivation of the fallback greeting commit or roll back
                        // as one unit.
                        connection.setAutoCommit(false);
                        boolean status = true;
                        long updateTimeMillis = System.currentTimeMillis();

                        boolean wasActive = greeting.getActiveFlag();

                        statement = connection.prepareStatement("DELETE FROM VzGreeting WHERE Id = ?");
                        statement.setString(1, voicemailGreetingId);
                        int num = statement.executeUpdate();
                        // When no row is deleted, nothing is committed or rolled back and ret
                        // stays null.
                        if (num == 1)
                        {
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: Deleted voicemailGreetingId = " + voicemailGreetingId);
                            // The returned list always begins with the deleted-greeting status.
                            // The attachment and reactivation entries follow only when those steps
                            // happen.
                            DbUtils.DataStatus sts = new DbUtils.DataStatus();
                            sts.greetingDeleted = true;
                            greeting.setUpdateTimeMillis(updateTimeMillis);
                            sts.greeting = greeting;
                            ret = new ArrayList<DbUtils.DataStatus>();
                            ret.add(sts);

                            String attachmentId = greeting.getAttachmentId();
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: attachmentId = " + attachmentId);
                            // An empty attachment id means the greeting has no recording, which is
                            // how the seeded PHONENUMBER greeting is stored.
                            if (attachmentId != null && !attachmentId.equals(""))
                            {
                                VzAttachment attachment = getAttachmentInternal(attachmentId, connection);
                                if (attachment != null)
                                {
                                    boolean delRet = deleteAttachmentInternal(attachmentId, connection);
                                    // If the attachment delete returns false, no entry is added,
                                    // but status is left unchanged, so the greeting delete still
                                    // commits.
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

                            // Deleting the active greeting would leave none active, so the first
                            // PHONENUMBER greeting found is set active again. If none is found,
                            // the delete still commits with no greeting active.
                            if (wasActive)
                            {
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
                                                // If reactivation fails, status becomes false, the
                                                // whole transaction rolls back, and the method
                                                // returns null. This keeps the deleted greeting from
                                                // leaving the account without an active one.
                                                status = false;
                                                Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: Couldn't update active to true for greetingId = " + g.getId());
                                            }

                                            // Only one PHONENUMBER greeting is reactivated, even
                                            // if several exist.
                                            break;
                                        }
                                    }
                                }
                            }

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
                // An exception rolls back any partial changes and returns null, so callers see the
                // same result as for an id that was not found.
                rollBack(connection);
                e.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteVoicemailGreeting: Exception caught: " + e.getMessage(), e);
                ret = null;
            }
            finally
            {
                closeAll(null, statement, connection);
            }

            // Server usage is refreshed only after a successful commit. It uses a new connection,
            // because the transactional one was closed in the finally block above, and this still
            // runs inside dbLock.
            if (ret != null && serverUsageUsed)
            {
                try
                {
                    connection = getConnection();
                    if (connection != null)
                    {
                        // Deleting a greeting changes both the greeting count and the inbox
                        // storage figure, so both usage keys are recomputed.
                        ArrayList<ServerUsageKey> keys = new ArrayList<ServerUsageKey>(2);
                        keys.add(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM);
                        keys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                        updateVoicemailServerUsageInternal(keys, connection);
                    }
                }
                catch (Exception e)
                {
                    // A failure to refresh usage is only logged. The delete has already been
                    // committed, and ret is still returned.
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
                    // This delegates to the shared-connection overload, with the same locking and
                    // close-in-finally handling. Any exception becomes false.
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

}
