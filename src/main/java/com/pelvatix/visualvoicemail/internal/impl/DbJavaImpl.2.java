package com.pelvatix.visualvoicemail.internal.impl;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class DbJavaImpl implements IVzVisualVoicemailDb {
    private boolean serverUsageUsed = false;

    private final Object dbLock = new Object();

    /**
     * Inserts a usage row only when the key is absent; an existing key is left untouched and false
     * is returned.
     */
    private boolean addServerUsageBootstrap(String key, Long value) {
        Connection conn = null;
        PreparedStatement statement = null;
        boolean ret = false;
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addServerUsageBootstrap: key = " + key + ", value = " + value, System.currentTimeMillis());
        // All database work in this class is serialized on dbLock.
        synchronized (dbLock) {
            try {
                conn = getConnection();
                if (conn != null) {
                    // The lookup and insert run under dbLock on one connection, so two callers
                    // cannot both see the key as missing and insert it twice.
                    Long existingValue = getServerUsageValueInternal(key, conn);
                    if (existingValue == null) {
                        statement = conn.prepareStatement("INSERT INTO VmsServerUsage(Key, Value) VALUES(?,?)");
                        statement.setString(1, key);
                        statement.setLong(2, value);
                        int executed = statement.executeUpdate();
                        // Success requires exactly one inserted row.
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
                // The connection is closed on every path, including failures, because each call
                // opens its own.
                closeAll(null, statement, conn);
            }
        }
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addServerUsageBootstrap: ret = " + ret, System.currentTimeMillis());
        return ret;
    }

    private ArrayList<DbUtils.DataStatus> addVoicemailGreetingBootstrap(IVzGreeting greeting) {
        Logger.getInstance().logStartup(LogLevel.DEBUG, "DbJavaImpl::addVoicemailGreetingBootstrap: voicemailGreetingId = " + greeting.getId() +
                ", greetingType = " + greeting.getType() + ", initialTimeMillis = " + greeting.getInitialTimeMillis() +
                ", updateTimeMillis = " + greeting.getUpdateTimeMillis() + ", durationSecs = " + greeting.getDurationSecs() +
                ", activeFlag = " + greeting.getActiveFlag() + ", attachmentId = " + greeting.getAttachmentId() +
                ", uid = " + greeting.getUpdateTimeMillis(), System.currentTimeMillis());
        // Bootstrap adds use uid 0, replace any greeting of the same type and skip usage updates.
        return addVoicemailGreetingImpl(greeting.getId(), greeting.getType(), greeting.getInitialTimeMillis(), greeting.getUpdateTimeMillis(),
                greeting.getDurationSecs(), greeting.getActiveFlag(), greeting.getAttachmentId(), 0L, true, false);
    }

    /**
     * Returns a list of DataStatus entries describing every delete, deactivation and the add, or
     * null when nothing was committed, the id already exists, there is no connection, or an
     * exception occurred.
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
                    VzGreeting exG = getVoicemailGreetingInternal(voicemailGreetingId, conn);
                    // An existing greeting with the same id blocks the add entirely; nothing is
                    // deleted or deactivated and null is returned.
                    if (exG == null) {
                        // Auto-commit is switched off so the deletes, deactivations and insert
                        // form one transaction.
                        conn.setAutoCommit(false);
                        DbUtils.DataStatus dataStatus;
                        boolean ok = true;

                        //if we are deleting other greetings of same type
                        ArrayList<String> deletedIds = new ArrayList<>();
                        // The greeting list is read once before any change, so both loops work
                        // from the state as it was before this call.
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
                                        // The returned copy is marked inactive with the new update
                                        // time so callers can mirror the deletion without
                                        // rereading the row.
                                        g.setActiveFlag(false);
                                        g.setUpdateTimeMillis(updateTimeMillis);
                                        dataStatus.greeting = g;
                                        if (ret == null) {
                                            ret = new ArrayList<>();
                                        }
                                        ret.add(dataStatus);
                                        //remove attachment
                                        String deleteAttachmentId = g.getAttachmentId();
                                        // An empty or null attachment id means the greeting had no
                                        // attachment; only a real id is looked up and deleted.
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
                                        // A failed greeting delete discards any statuses gathered
                                        // so far, so callers never see a partial change list.
                                        Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingImpl: Couldn't delete greetingId = " + g.getId() );
                                        ok = false;
                                        ret = null;
                                    }
                                    // only the first greeting of the same type is removed
                                    break;
                                }
                            }
                        }

                        // Adding an active greeting clears the active flag on every other active
                        // greeting, so at most one greeting stays active after a commit.
                        if (activeFlag && gs != null && gs.size() > 0) {
                            //update every active to false
                            for (VzGreeting g: gs) {
                                // Greetings removed above are skipped here; deactivating a row
                                // that no longer exists would fail and wrongly clear ok.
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
                            // The last delete statement is closed here because the insert helper
                            // uses its own statement on the same connection.
                            closeAll(null, statement, null);
                            boolean ret2 = addVoicemailGreetingInternal(voicemailGreetingId, type, initialTimeMillis, updateTimeMillis, durationSecs,
                                    activeFlag, attachmentId, uid, conn);
                            if (ret2) {
                                dataStatus = new DbUtils.DataStatus();
                                dataStatus.greetingAdded = true;
                                VzGreeting greeting = new VzGreeting();
                                greeting.setId(voicemailGreetingId);
                                greeting.setType(type);
                                greeting.setInitialTimeMillis(initialTimeMillis);
                                greeting.setUpdateTimeMillis(updateTimeMillis);
                                greeting.setDurationSecs(durationSecs);
                                greeting.setActiveFlag(activeFlag);
                                greeting.setAttachmentId(attachmentId);
                                greeting.setUid(uid);
                                // The in-memory greeting is rebuilt from the arguments rather than
                                // read back, so the returned status reflects exactly what was
                                // inserted.
                                dataStatus.greeting = greeting;
                                if (ret == null) {
                                    ret = new ArrayList<>();
                                }
                                ret.add(dataStatus);
                                // Commit happens only after every delete, deactivation and the
                                // insert succeeded; any earlier failure leaves ok false and rolls
                                // back the whole batch.
                                conn.commit();
                            } else {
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
                            // Stats are touched only once server usage has been switched on for
                            // this instance.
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
                // Rollback also runs on exceptions, so a failure between auto-commit being turned
                // off and the commit leaves no partial rows.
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

}
