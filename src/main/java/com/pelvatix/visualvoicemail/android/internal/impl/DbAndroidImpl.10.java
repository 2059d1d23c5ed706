package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.ContentValues;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.util.ArrayList;
import java.util.HashMap;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database access for voicemail messages, greetings, status config and server data. Every public
 * method serializes its work on dbLock and catches all exceptions, so a failure shows up only as a
 * null or false result plus a log entry.
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb
{
    /**
     * Must be set before any query runs. While it is null, each method's call on it throws inside
     * the try, so the method logs and returns its default (null or false).
     */
    private DbAndroidHelper dbHelper = null;
    /**
     * A single lock guards every read and write. The private overloads take the open database as a
     * parameter, so one public call can run several steps under one lock hold and one transaction.
     */
    private final Object dbLock = new Object();
    /**
     * While false, getVoicemailServerConfig returns null without opening the database.
     */
    private boolean serverConfigUsed = false;
    /**
     * While false, getVoicemailServerUsage returns null without opening the database.
     */
    private boolean serverUsageUsed = false;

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
                // The lookup is delegated to the overload that takes an open database, the same
                // one the update methods call while they hold the writable handle.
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
                ArrayList<VzVoicemail> arrayList = this.getVoicemailMessagesInternal(notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType, dbHelper.getReadableDatabase());
                // An empty result is reported as null, not as an empty list, so callers see one
                // value for "nothing found".
                if (arrayList != null && arrayList.size() > 0)
                {
                    // The list is copied into a list of the interface type because
                    // ArrayList<VzVoicemail> cannot be returned as ArrayList<IVzVoicemail>.
                    ret = new ArrayList<IVzVoicemail>(arrayList.size());
                    ret.addAll(arrayList);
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
        // The flag is checked outside the lock. When it is false, this returns null with no
        // database access.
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
        // Same gating as the config read: when the flag is false, this returns null.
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
        // Only records a startup log entry. Opening the database is left to dbHelper on first use.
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
        // A null config is a no-op that returns false.
        if (statusConfig != null)
        {
            synchronized (dbLock)
            {
                try
                {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    // Null enums are replaced with fixed defaults, so these four columns are never
                    // written as null. For example, a missing return code is stored as the
                    // SYSTEM_ERROR value.
                    contentValues.put("ClientType", (statusConfig.getClientType() != null ? statusConfig.getClientType() : ClientType.TEST).getValue());
                    contentValues.put("EnvironmentType", (statusConfig.getEnvironmentType() != null ? statusConfig.getEnvironmentType() : EnvironmentType.TEST).getValue());
                    contentValues.put("ProvisioningStatus", (statusConfig.getProvisioningStatus() != null ? statusConfig.getProvisioningStatus() : StatusProvisioningStatus.UNKNOWN).getValue());
                    contentValues.put("ReturnCode", (statusConfig.getReturnCode() != null ? statusConfig.getReturnCode() : StatusReturnCode.SYSTEM_ERROR).getValue());
                    // Unlike the four columns above, DeviceType has no default and is stored as
                    // null when it is absent.
                    contentValues.put("DeviceType", statusConfig.getDeviceType() != null ? statusConfig.getDeviceType().getValue() : null);
                    contentValues.put("Server", statusConfig.getServer());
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
                    // Status config lives in one row whose Key is 0. This only updates and never
                    // inserts, so the row must already exist. Success means exactly one row
                    // changed.
                    int rows = db.update("StatusConfig", contentValues, "Key = ?", new String[]{Integer.toString(0)});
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
                // The greeting is read through the writable handle so that the read and the later
                // writes use the same connection.
                VzGreeting vzGreeting = this.getVoicemailGreetingInternal(voicemailGreetingId, db);
                if (vzGreeting == null)
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailGreeting: Cannot update voicemail greeting. Id not found");
                }
                else if (activeFlag == vzGreeting.getActiveFlag())
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailGreeting: Cannot update voicemail greeting. No fields changed");
                }
                else
                {
                    // The change to the target greeting and the deactivation of the others commit
                    // or roll back together.
                    db.beginTransaction();
                    // Set immediately after beginTransaction so the finally block ends only a
                    // transaction that really started, including when an exception comes later.
                    inTransaction = true;
                    if (this.updateVoicemailGreetingInternal(voicemailGreetingId, activeFlag, updateTimeMillis, db))
                    {
                        DbUtils.DataStatus rec = new DbUtils.DataStatus();
                        rec.greetingUpdated = true;
                        // The in-memory copy is updated to match the row, so callers get the new
                        // state without a second read.
                        vzGreeting.setActiveFlag(activeFlag);
                        vzGreeting.setUpdateTimeMillis(updateTimeMillis);
                        rec.greeting = vzGreeting;
                        ret = new ArrayList<DbUtils.DataStatus>();
                        ret.add(rec);
                        // Activating one greeting deactivates every other active one, so at most
                        // one greeting is active after commit. Deactivating a greeting leaves the
                        // others as they are.
                        if (activeFlag)
                        {
                            //Set all other greetings to not active!
                            ArrayList<VzGreeting> voicemailGreetings = this.getVoicemailGreetingsInternal(db);
                            if (voicemailGreetings != null && voicemailGreetings.size() > 0)
                            {
                                for (VzGreeting voicemailGreeting : voicemailGreetings)
                                {
                                    // The target greeting is skipped by id. Only greetings that
                                    // are currently active get written and reported.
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
                                            // The result holds the target greeting first, followed
                                            // by one entry for each greeting that was switched
                                            // off.
                                            ret.add(rec);
                                        }
                                        else
                                        {
                                            // A failed deactivation is only logged. The
                                            // transaction still commits, so the target greeting
                                            // stays active.
                                            Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreeting: not updated2");
                                        }
                                    }
                                }
                            }
                        }
                        // Marked successful only when the target update succeeded. Otherwise
                        // endTransaction rolls the transaction back.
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
                // A standalone entry point that takes the lock and the writable database for a
                // single greeting update with no transaction.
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
                // The current record supplies values for the arguments passed as null. An unknown
                // id returns false without writing.
                VzVoicemail vzVoicemail = this.getVoicemailMessageInternal(voicemailMessageId, db);
                if (vzVoicemail == null)
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                }
                else
                {
                    ContentValues contentValues = new ContentValues();
                    // This assumes the stored record has a non-null transcription state and
                    // result. If it does not, the exception is caught and false is returned.
                    String currentState = vzVoicemail.getTranscriptionState().getValue();
                    // A null argument keeps the stored value, so callers can change one
                    // transcription field without resending the others.
                    contentValues.put("TranscriptionState", transcriptionState != null ? transcriptionState.getValue() : currentState);
                    String currentResult = vzVoicemail.getTranscriptionResult().getValue();
                    contentValues.put("TranscriptionResult", transcriptionResult != null ? transcriptionResult.getValue() : currentResult);
                    contentValues.put("TranscriptionText", transcriptionText != null ? transcriptionText : vzVoicemail.getTranscriptionText());
                    // The timestamp and both uids are always overwritten, even when only
                    // transcription fields were meant to change.
                    contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                    contentValues.put("Uid", Long.valueOf(uid));
                    contentValues.put("OriginalUid", Long.valueOf(originalUid));
                    // Success requires that exactly one row changed. Any other count logs an error
                    // and returns false.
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
                VzVoicemail vzVoicemail = this.getVoicemailMessageInternal(voicemailMessageId, db);
                if (vzVoicemail == null)
                {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailMessage: Cannot update voicemail message. Id not found");
                }
                else
                {
                    // The flag is stored as an integer, 1 for unseen and 0 for seen. For example,
                    // true is written as 1.
                    int tempUnseenFlag = unseenFlag ? 1 : 0;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("UnseenFlag", Integer.valueOf(tempUnseenFlag));
                    contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                    // Only UnseenFlag and UpdateTimeMillis change. The transcription and uid
                    // columns keep their values.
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
}
