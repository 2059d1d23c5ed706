package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbJavaImpl implements IVzVisualVoicemailDb {
    private boolean serverConfigUsed;
    private boolean serverUsageUsed;
    private final Object dbLock = new Object();

    /**
     * The greeting insert is reported as added only when exactly one row changed. The caller owns
     * the connection and this method closes only its statement, so it can run inside a larger unit
     * of work on the same connection.
     */
    private boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid);
        boolean ret = false;
        PreparedStatement resetStatement = null;
        try {
            resetStatement = conn.prepareStatement("INSERT INTO VzGreeting(Id, Type, InitialTimeMillis, UpdateTimeMillis, DurationSecs, ActiveFlag, AttachmentId, Uid) VALUES(?,?,?,?,?,?,?,?)");
            resetStatement.setString(1, voicemailGreetingId);
            // A null type is stored as UNKNOWN's value, which keeps the column from taking a null
            // and avoids calling getValue on null.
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
            // Closing happens on each exit path; Exception is logged and swallowed so the method
            // returns false, while any other Throwable is rethrown after the statement is closed.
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
     * Bootstrap rows are stored with uid and originalUid 0 and without a usage update, so loading
     * existing messages does not change the inbox usage count.
     */
    private boolean addVoicemailMessageBootstrap(IVzVoicemail vzVoicemail) {
        // Logged through the startup logger with the current time, unlike the regular debug log
        // used by the insert itself.
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addVoicemailMessageBootstrap: voicemailMessageId = " + vzVoicemail.getId() + ", fromEndpoint = " + vzVoicemail.getFromEndpoint() + ", toEndpoint = " + vzVoicemail.getToEndpoint() + ", initialTimeMillis = " + vzVoicemail.getInitialTimeMillis() + ", updateTimeMillis = " + vzVoicemail.getUpdateTimeMillis() + ", durationSecs = " + vzVoicemail.getDurationSecs() + ", priority = " + vzVoicemail.getPriority() + ", sensitivity = " + vzVoicemail.getSensitivity() + ", unseenFlag = " + vzVoicemail.getUnseenFlag() + ", attachmentId = " + vzVoicemail.getAttachmentId() + ", transcriptionState = " + vzVoicemail.getTranscriptionState() + ", transcriptionResult = " + vzVoicemail.getTranscriptionResult() + ", transcriptionText = " + vzVoicemail.getTranscriptionText(), System.currentTimeMillis());
        return addVoicemailMessageImpl(vzVoicemail.getId(), vzVoicemail.getFromEndpoint(), vzVoicemail.getToEndpoint(), vzVoicemail.getInitialTimeMillis(), vzVoicemail.getUpdateTimeMillis(), vzVoicemail.getDurationSecs(), vzVoicemail.getPriority(), vzVoicemail.getSensitivity(), vzVoicemail.getUnseenFlag(), vzVoicemail.getAttachmentId(), vzVoicemail.getTranscriptionState(), vzVoicemail.getTranscriptionResult(), vzVoicemail.getTranscriptionText(), 0, 0, false);
    }

    /**
     * Lookup and insert run under dbLock so two callers cannot both find the id missing and then
     * both insert it. Returns false when no connection is obtained, when the id already exists,
     * when the row count is not 1, or on an exception.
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
                    // An existing row with the same id is left untouched and only logged; this
                    // method never overwrites a stored message.
                    IVzVoicemail vm = getVoicemailMessageInternal(voicemailMessageId, conn);
                    if (vm == null) {
                        resetStatement = conn.prepareStatement("INSERT INTO VzVoicemail(Id, FromEndpoint, ToEndpoint, InitialTimeMillis, UpdateTimeMillis, DurationSecs, Priority, Sensitivity, UnseenFlag, AttachmentId, TranscriptionState, TranscriptionResult, TranscriptionText, Uid, OriginalUid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        resetStatement.setString(1, voicemailMessageId);
                        resetStatement.setString(2, fromEndpoint);
                        resetStatement.setString(3, toEndpoint);
                        resetStatement.setLong(4, initialTimeMillis);
                        resetStatement.setLong(5, updateTimeMillis);
                        resetStatement.setInt(6, durationSecs);
                        // Null enums are replaced with their UNKNOWN value before getValue, so
                        // stored columns always hold an enum value rather than null.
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
                            // The usage counter is refreshed only when the caller asks for it and
                            // the usage table was created at startup. It shares this connection,
                            // which stays open until closeAll below.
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
     * Each resource is closed in its own try so a failure closing one does not stop the others
     * from closing; close errors are dropped. Any argument may be null and is then skipped.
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
        } catch (SQLException e2) {
        }
        try {
            if (connection != null) {
                // Autocommit is switched back on before close, so a caller that turned it off for
                // a multi-step change does not leave that mode on the connection.
                connection.setAutoCommit(true);
                connection.close();
            }
        } catch (SQLException e3) {
        }
    }

    /**
     * serverConfigUsed is set only after the create statement runs without an exception; if no
     * connection is available or creation fails it keeps its prior value.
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
     * serverUsageUsed becomes true only after this table exists; addVoicemailMessageImpl checks it
     * before touching usage counts, so a failed creation turns usage updates off instead of
     * letting them fail.
     */
    private void createServerUsageTable() {
        Connection conn = null;
        PreparedStatement resetStatement = null;
        try {
            conn = getConnection();
            if (conn != null) {
                // The key column is the primary key, so each usage key has at most one row.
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
     * Returns true only when exactly one row was removed; a missing id gives 0 rows and false. The
     * connection belongs to the caller and stays open.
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
     * Deletes by uid, not by id; true needs exactly one matching row, so none or several matches
     * give false even though every match is removed.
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
     * Same rule as the greeting delete: every row with this uid is removed, but true is returned
     * only for exactly one.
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

    private VzAttachment getAttachmentInternal(String attachmentId, Connection conn) {
        Logger.getInstance().debug("DbJavaImpl::getAttachmentInternal: attachmentId = " + attachmentId);
        VzAttachment ret = null;
        ResultSet resultSet = null;
        PreparedStatement resetStatement = null;
        try {
            // LIKE is used with the raw id, so a '%' or '_' in attachmentId acts as a wildcard and
            // only the first matching row is returned.
            resetStatement = conn.prepareStatement("SELECT * FROM VzAttachment WHERE Id LIKE ?");
            resetStatement.setString(1, attachmentId);
            resultSet = resetStatement.executeQuery();
            // No match leaves ret null, which callers see the same way as a query that failed with
            // an exception.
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

}
