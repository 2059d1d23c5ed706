package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.ContentValues;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.util.ArrayList;
import java.util.Iterator;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Android SQLCipher-backed store for voicemail messages and greetings. Every database access in
 * the methods below runs while holding dbLock, so callers on different threads are serialized.
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb {

    private DbAndroidHelper dbHelper = null;
    private final Object dbLock = new Object();
    /**
     * Gates every server usage counter update made by the add methods.
     */
    private boolean serverUsageUsed = false;

    /**
     * Adds a message taken from an IVzVoicemail object during startup. It also logs the full
     * message through the startup log.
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
        // Bootstrap entries are stored with uid 0 and originalUid 0, and they never update the
        // server usage counters.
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

        // The lock makes the duplicate-id lookup and the insert one step. Without it, two callers
        // with the same id could both see no existing row and both try to insert.
        synchronized (dbLock)
        {
            try
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // An id that already exists is rejected here. It is never overwritten, and the
                // method returns false.
                IVzVoicemail existingVm = getVoicemailMessageInternal(voicemailMessageId, db);
                if (null == existingVm)
                {
                    // Create a new map of values, where column names are the keys
                    ContentValues values = new ContentValues();
                    values.put("Id", voicemailMessageId);
                    values.put("FromEndpoint", fromEndpoint);
                    values.put("ToEndpoint", toEndpoint);
                    values.put("InitialTimeMillis", initialTimeMillis);
                    values.put("UpdateTimeMillis", updateTimeMillis);
                    values.put("DurationSecs", durationSecs);
                    // A null priority, sensitivity, transcription state or transcription result is
                    // stored as that enum's UNKNOWN value, so these columns are never written as
                    // null.
                    values.put("Priority", (null != priority) ? priority.getValue() : VoicemailPriority.UNKNOWN.getValue());
                    values.put("Sensitivity", (null != sensitivity) ? sensitivity.getValue() : VoicemailSensitivity.UNKNOWN.getValue());
                    values.put("UnseenFlag", unseenFlag);
                    values.put("AttachmentId", attachmentId);
                    values.put("TranscriptionState", (null != transcriptionState) ? transcriptionState.getValue() : TranscriptionState.UNKNOWN.getValue());
                    values.put("TranscriptionResult", (null != transcriptionResult) ? transcriptionResult.getValue() : TranscriptionResult.UNKNOWN.getValue());
                    values.put("TranscriptionText", transcriptionText);
                    values.put("Uid", uid);
                    values.put("OriginalUid", originalUid);

                    // newRowId is long and not db handle.
                    long newRowId = db.insert("VzVoicemail", null, values);

                    Logger.getInstance().debug("DbAndroidImpl::addVoicemailMessageImpl: " + "newRowId = " + newRowId);
                    // insert returns -1 when the row could not be written, so any non-negative row
                    // id means success.
                    if (newRowId >= 0)
                    {
                        // The message was inserted, so a failing usage update does not change the result
                        ret = true;

                        // The inbox message count is updated only when the caller asks for it and
                        // serverUsageUsed is set. A bootstrap add never changes the counters.
                        if ((updateUsage) && (serverUsageUsed)) {
                            // Server usage elements to update
                            ArrayList<ServerUsageKey> serverUsageKeys = new ArrayList<ServerUsageKey>(1);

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

        ArrayList<DbUtils.DataStatus> dataStatusArray = null;

        synchronized (dbLock)
        {
            SQLiteDatabase db = null;

            try
            {
                db = dbHelper.getWritableDatabase();
                // The duplicate check runs before the transaction starts. An existing id returns
                // null and changes nothing.
                VzGreeting existingGreeting = getVoicemailGreetingInternal(voicemailGreetingId, db);
                if (null == existingGreeting)
                {
                    // First we want to open a DB transaction, so that we can do a batch
                    db.beginTransaction();
                    // The list is read once, before any deletes. Both loops below work on this
                    // list, so it can still hold greetings that were deleted earlier in this call.
                    ArrayList<VzGreeting> allGreetings = getVoicemailGreetingsInternal(db);

                    // deletedGreetingIds array will hold greeting ids that were deleted
                    ArrayList<String> deletedGreetingIds;
                    deletedGreetingIds = new ArrayList<String>();

                    DbUtils.DataStatus dataStatus;
                    VzGreeting greeting;
                    GreetingType newGreetingType;
                    // Tracks every delete and deactivation step. If any step fails, the new
                    // greeting is not added and the transaction is never marked successful, so all
                    // earlier changes in it are rolled back.
                    boolean deletedOk = true;

                    // Handle deleting greetings of the same type
                    if ((deleteGreetingsOfSameTypeFlag) && (null != allGreetings))
                    {
                        if (allGreetings.size() > 0)
                        {
                            // go thru the list of all greetings
                            for (Iterator<VzGreeting> iter = allGreetings.iterator(); iter.hasNext();)
                            {
                                greeting = iter.next();
                                newGreetingType = greeting.getType();
                                // If the greeting has the same type, delete it
                                if (newGreetingType == greetingType)
                                {
                                    // add to the deletedGreetingIds
                                    deletedGreetingIds.add(greeting.getId());

                                    // Delete the greeting from the greeting table
                                    int count = db.delete("VzGreeting", "Id = ?",
                                            new String[]{greeting.getId()});
                                    // Greeting ids are looked up one at a time, so exactly one row
                                    // must be removed for the delete to count as done.
                                    if (count == 1)
                                    {
                                        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: Deleted greeting = " + greeting.getId());
                                        dataStatus = new DbUtils.DataStatus();
                                        dataStatus.greetingDeleted = true;
                                        // The in-memory copy is changed to match the database, so
                                        // the caller receives the greeting as it is after the
                                        // change.
                                        greeting.setActiveFlag(false);
                                        greeting.setUpdateTimeMillis(updateTimeMillis);
                                        dataStatus.greeting = greeting;
                                        // A new list is created here because this is always the
                                        // first status entry. The break below allows at most one
                                        // deletion per call.
                                        dataStatusArray = new ArrayList<DbUtils.DataStatus>();
                                        dataStatusArray.add(dataStatus);

                                        // If the delete succeeded, then also delete the attachment and its data
                                        String myAttachmentId = greeting.getAttachmentId();
                                        // A null or empty attachment id means the greeting has no
                                        // attachment. In that case only the greeting row is
                                        // deleted, and that counts as success.
                                        if ((null != myAttachmentId) && (!myAttachmentId.equals("")))
                                        {
                                            // Look up the attachment before deleting it from the attachment table
                                            VzAttachment attachment = getAttachmentInternal(myAttachmentId, db);
                                            if (null != attachment)
                                            {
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
                                                    deletedOk = false;
                                                }
                                            }
                                            else
                                            {
                                                // A greeting that points to a missing attachment is
                                                // treated as a failure, and the whole transaction is
                                                // rolled back.
                                                Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: " +
                                                        "attachmentId not found = " + myAttachmentId);
                                                deletedOk = false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: " +
                                                "Couldn't delete greetingId = " + greeting.getId());
                                        deletedOk = false;
                                        // Clearing the list makes the method return null, which is
                                        // its failure signal.
                                        dataStatusArray = null;
                                    }
                                    // Only the first greeting of the same type is deleted
                                    break;
                                }
                            }
                        }
                    }

                    // Deactivating every other active greeting leaves the new active greeting as
                    // the only one.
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
                                        // A failed deactivation also blocks the add, even though
                                        // the flag name refers only to deletes.
                                        deletedOk = false;
                                    }
                                }
                            }
                        }
                    }

                    if (deletedOk)
                    {
                        boolean addStatus = addVoicemailGreetingInternal(voicemailGreetingId, greetingType, initialTimeMillis,
                                updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, db);
                        if (addStatus)
                        {
                            dataStatus = new DbUtils.DataStatus();
                            dataStatus.greetingAdded = true;
                            // The returned greeting is built from the arguments instead of being
                            // read back from the database.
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

                            // The changes are committed only here, after every step has succeeded.
                            // The actual commit happens in endTransaction in the finally block.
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

                    // A non-null list at this point means the transaction was marked successful.
                    // The usage update runs inside the same open transaction, so it commits
                    // together with the greeting changes.
                    if ((null != dataStatusArray) && (updateUsage))
                    {
                        if (serverUsageUsed) {
                            // Server usage elements to update
                            ArrayList<ServerUsageKey> serverUsageKeys = new ArrayList<ServerUsageKey>(2);

                            // A greeting add changes both the greeting count and the inbox storage
                            // used, so both keys are refreshed.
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
                // An exception means the transaction was never marked successful, so
                // endTransaction rolls back everything done in this call.
                dataStatusArray = null;
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailGreetingImpl: Exception caught: " + e.getMessage(), e);
            }
            finally
            {
                // db is null only when getWritableDatabase failed.
                if (null != db)
                {
                    // endTransaction commits if setTransactionSuccessful was called and rolls back
                    // otherwise. This is how every failure path above undoes partial deletes and
                    // deactivations.
                    db.endTransaction();
                }
            }
        }

        // A null list is also logged here, so failures show up in the debug output next to
        // successful returns.
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingImpl: ret = " +
                VisualVoicemailUtils.getInstance().toDataStatusConcatStr(dataStatusArray, ","));
        return dataStatusArray;
    }

}
