package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every public method takes dbLock, opens its own connection and closes it in finally, so calls
 * are serialized and no connection outlives a call.
 */
public class DbJavaImpl implements IVzVisualVoicemailDb
{
    /**
     * The server config and usage tables are read or updated only while these flags are set.
     */
    private boolean serverConfigUsed = false;
    private boolean serverUsageUsed = false;
    private final Object dbLock = new Object();

    @Override
    public ArrayList<DbUtils.DataStatus> deleteVoicemailMessage(String voicemailMessageId)
    {
        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: voicemailMessageId = " + voicemailMessageId);
        ArrayList<DbUtils.DataStatus> ret = null;

        // The lock covers both the delete transaction and the usage update, so no other call can
        // see the message deleted while the usage counters are still old.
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

                        // Only an update count of exactly 1 builds the result and commits. Any
                        // other count leaves ret null and no commit is issued here.
                        if (ps.executeUpdate() == 1)
                        {
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: Deleted voicemailMessageId = " + voicemailMessageId);
                            DbUtils.DataStatus dataStatus = new DbUtils.DataStatus();
                            dataStatus.voicemailDeleted = true;
                            // The update time is stamped with the moment of deletion, so callers
                            // see when the message was removed rather than when it was last
                            // changed.
                            voicemail.setUpdateTimeMillis(System.currentTimeMillis());
                            dataStatus.voicemail = voicemail;
                            // The first element always describes the deleted voicemail. A second
                            // element is added only when the attachment row was also deleted.
                            ret = new ArrayList<DbUtils.DataStatus>();
                            ret.add(dataStatus);

                            // get attachment if present
                            String attachmentId = voicemail.getAttachmentId();
                            Logger.getInstance().debug("DbJavaImpl::deleteVoicemailMessage: attachmentId = " + attachmentId);

                            // A null or empty attachment id means the message has no attachment,
                            // so only the voicemail row is removed.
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

                            conn.commit();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception rolls back both deletes and makes the method return null, even if
                // a DataStatus was already added.
                rollBack(conn);
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::deleteVoicemailMessage: Exception caught: " + ex.getMessage(), ex);
                ret = null;
            }
            finally
            {
                closeAll(null, ps, conn);
            }

            // Runs only after the delete above succeeded and its connection was closed, so it uses
            // a fresh connection outside that transaction. A failure here is logged but does not
            // change the returned list, because the message is already gone.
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
     * Overload that opens and closes a connection around the connection-taking variant. Returns
     * false when no connection is available or an exception is thrown.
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
                    // The range 0 to the current time by initial timestamp, in ascending order, is
                    // the same query used by getAllVoicemailMessagesInternal.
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
                        // The index restarts at 1 for each table, so entries read as
                        // VzGreeting[1], VzGreeting[2], and so on.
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

                    // Config and usage are dumped only when those tables are in use, because
                    // otherwise there is nothing to read.
                    if (serverConfigUsed)
                    {
                        HashMap<ServerConfigKey, String> configMap = getVoicemailServerConfigInternal(conn);
                        Logger.getInstance().verbose("DbJavaImpl::dumpDb: ServerConfig count = " + (configMap == null ? 0 : configMap.size()));

                        if (configMap != null && configMap.size() > 0)
                        {
                            // HashMap key order is not fixed, so the config lines may come out in
                            // any order.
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
                // Any exception stops the dump at that point. Tables already logged stay logged.
                ex.printStackTrace();
                Logger.getInstance().error("DbJavaImpl::dumpDb: Exception caught: " + ex.getMessage(), ex);
            }
            finally
            {
                closeAll(null, null, conn);
            }
        }
    }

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
                    // Same range as dumpDb: every message with an initial timestamp from 0 up to
                    // now, oldest first.
                    ret = getVoicemailMessagesInternal(0L, System.currentTimeMillis(), TimestampType.INITIAL, OrderByType.ASCENDING, conn);
                }
            }
            catch (Exception ex)
            {
                // On failure the method returns null, the same value returned when no connection
                // could be opened.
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
                    // Returns null when the id is not found, when no connection is available, or
                    // when an exception is thrown.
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

                    // An empty table gives null rather than an empty list, so callers must check
                    // for null.
                    if (tmpList != null && tmpList.size() > 0)
                    {
                        // The list is copied into an IVzAttachment list because an ArrayList of
                        // VzAttachment cannot be returned as an ArrayList of IVzAttachment.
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
                    // A null result can mean no stored status config, no connection, or a failed
                    // read. Callers cannot tell these apart.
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
}
