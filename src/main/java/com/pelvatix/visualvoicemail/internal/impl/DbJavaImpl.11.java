package com.pelvatix.visualvoicemail.internal.impl;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every public method here holds dbLock, opens its own connection and closes it in finally.
 * Failures are logged and returned as false or null rather than thrown.
 */
public class DbJavaImpl implements IVzVisualVoicemailDb {
    private final Object dbLock = new Object();
    private boolean serverUsageUsed = false;

    @Override
    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage() {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerUsage: serverUsageUsed = " + serverUsageUsed);
        HashMap<ServerUsageKey, Long> ret = null;
        // When serverUsageUsed is false, the database is not touched and null is returned.
        if (serverUsageUsed) {
            synchronized (dbLock) {
                Connection connection = null;
                try {
                    connection = getConnection();
                    // A missing connection gives null, the same result as an exception, so callers
                    // cannot tell the two apart.
                    ret = connection != null ? getVoicemailServerUsageInternal(connection) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().error("DbJavaImpl::getVoicemailServerUsage: Exception caught: " + e.getMessage(), e);
                } finally {
                    // Null is passed for the result set and statement slots this method never
                    // opens.
                    closeAll(null, null, connection);
                }
            }
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerUsage: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));
        return ret;
    }

    @Override
    public void initDb() {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::initDb:", System.currentTimeMillis());
    }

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
                        // The placeholder order here must match the setter sequence below: 19 SET
                        // columns, then Key as parameter 20.
                        preparedStatement = connection.prepareStatement("UPDATE StatusConfig SET ClientType = ?, EnvironmentType = ?, ProvisioningStatus = ?, ReturnCode = ?, DeviceType = ?, Server = ?, ImapPort = ?, ImapUser = ?, ImapPassword = ?, SmtpPort = ?, SmtpUser = ?, SmtpPassword = ?, Languages = ?, GreetingLength = ?, VoiceSignatureLength = ?, CliDependentGreetingLength = ?, PasswordLengthMin = ?, PasswordLengthMax = ?, GatewayUrl = ? WHERE Key = ?");
                        // Every branch below advances index exactly once, whether it binds a value
                        // or NULL, so positions stay aligned. For example, with DeviceType null,
                        // Server is still bound at position 6.
                        int index = 1;
                        // The four enum columns never receive NULL from this method. A null enum
                        // is replaced by a default value (TEST, TEST, UNKNOWN, SYSTEM_ERROR).
                        preparedStatement.setString(index++, statusConfig.getClientType() != null ? statusConfig.getClientType().getValue() : ClientType.TEST.getValue());
                        preparedStatement.setString(index++, statusConfig.getEnvironmentType() != null ? statusConfig.getEnvironmentType().getValue() : EnvironmentType.TEST.getValue());
                        preparedStatement.setString(index++, statusConfig.getProvisioningStatus() != null ? statusConfig.getProvisioningStatus().getValue() : StatusProvisioningStatus.UNKNOWN.getValue());
                        preparedStatement.setString(index++, statusConfig.getReturnCode() != null ? statusConfig.getReturnCode().getValue() : StatusReturnCode.SYSTEM_ERROR.getValue());
                        // From here on, a null field is written as SQL NULL with the column's JDBC
                        // type, so an update can clear a stored value.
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
                        // The config lives in a single row whose Key is 0.
                        preparedStatement.setInt(index++, 0);
                        // For an UPDATE, execute returns false and getUpdateCount then gives the
                        // number of rows changed.
                        boolean haveResultSet = preparedStatement.execute();
                        int updateCount = preparedStatement.getUpdateCount();
                        // Success means exactly one row changed. If no row has Key 0, the count is
                        // 0 and this returns false.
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

    @Override
    public ArrayList<DbUtils.DataStatus> updateVoicemailGreeting(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis) {
        Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);
        ArrayList<DbUtils.DataStatus> ret = null;
        synchronized (dbLock) {
            Connection connection = null;
            try {
                connection = getConnection();
                if (connection != null) {
                    // The current row is read first so an unknown id or an unchanged flag can be
                    // reported without writing.
                    VzGreeting oldGreeting = getVoicemailGreetingInternal(voicemailGreetingId, connection);
                    if (oldGreeting == null) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailGreeting: Cannot update voicemail greeting. Id not found");
                    } else if (activeFlag == oldGreeting.getActiveFlag()) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailGreeting: Cannot update voicemail greeting. No fields changed");
                    } else {
                        // Auto-commit is turned off so the target greeting and any greetings it
                        // deactivates are committed together.
                        connection.setAutoCommit(false);
                        // The first entry in the returned list is always the requested greeting.
                        // Its in-memory copy is updated to match what was written.
                        if (updateVoicemailGreetingInternal(voicemailGreetingId, activeFlag, updateTimeMillis, connection)) {
                            DbUtils.DataStatus dataStatusGreeting = new DbUtils.DataStatus();
                            dataStatusGreeting.greetingUpdated = true;
                            oldGreeting.setActiveFlag(activeFlag);
                            oldGreeting.setUpdateTimeMillis(updateTimeMillis);
                            dataStatusGreeting.greeting = oldGreeting;
                            ret = new ArrayList<>();
                            ret.add(dataStatusGreeting);
                            // Activating one greeting deactivates every other active one, so at
                            // most one greeting stays active. Deactivating a greeting changes
                            // nothing else.
                            if (activeFlag) {
                                ArrayList<VzGreeting> otherGreetings = getVoicemailGreetingsInternal(connection);
                                if (otherGreetings != null && otherGreetings.size() > 0) {
                                    for (VzGreeting otherGreeting : otherGreetings) {
                                        // Only other greetings that are currently active are
                                        // written. An update that returns false is skipped and
                                        // left out of the returned list.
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
                            // The commit happens only after the requested greeting was updated.
                            // The deactivations ride in the same transaction.
                            connection.commit();
                        }
                    }
                }
            } catch (Exception e) {
                // On an exception, rolling back undoes both the target update and any
                // deactivations already made.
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
     * This overload opens its own connection and does a single update, without deactivating other
     * greetings.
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
                    // The existence check runs first, so an unknown id logs a warning and returns
                    // false instead of running an UPDATE that matches nothing.
                    if (getVoicemailMessageInternal(voicemailMessageId, connection) == null) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                    } else {
                        // Uid and OriginalUid are overwritten on every call, together with the
                        // transcription fields.
                        preparedStatement = connection.prepareStatement("UPDATE VzVoicemail SET TranscriptionState = ?, TranscriptionResult = ?, TranscriptionText = ?, UpdateTimeMillis = ?, Uid = ?, OriginalUid = ? WHERE Id = ?");
                        int index = 1;
                        // A null state or result is stored as UNKNOWN rather than NULL.
                        preparedStatement.setString(index++, transcriptionState != null ? transcriptionState.getValue() : TranscriptionState.UNKNOWN.getValue());
                        preparedStatement.setString(index++, transcriptionResult != null ? transcriptionResult.getValue() : TranscriptionResult.UNKNOWN.getValue());
                        // The transcription text is bound as given, so a null text stores NULL.
                        preparedStatement.setString(index++, transcriptionText);
                        preparedStatement.setLong(index++, updateTimeMillis);
                        preparedStatement.setLong(index++, uid);
                        preparedStatement.setLong(index++, originalUid);
                        preparedStatement.setString(index++, voicemailMessageId);
                        boolean haveResultSet = preparedStatement.execute();
                        int updateCount = preparedStatement.getUpdateCount();
                        // Success requires exactly one matched row, so duplicate ids or a row
                        // deleted after the check both give false.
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
                    // The lookup shares the same connection and lock, so no other call in this
                    // class can change the row between the check and the update.
                    if (getVoicemailMessageInternal(voicemailMessageId, connection) == null) {
                        Logger.getInstance().warn("DbJavaImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                    } else {
                        preparedStatement = connection.prepareStatement("UPDATE VzVoicemail SET UnseenFlag = ?, UpdateTimeMillis = ? WHERE Id = ?");
                        int index = 1;
                        // The flag is stored as the integer 1 or 0.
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

}
