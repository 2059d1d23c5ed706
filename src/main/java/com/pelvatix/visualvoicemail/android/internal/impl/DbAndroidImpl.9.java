package com.pelvatix.visualvoicemail.android.internal.impl;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.util.ArrayList;
import java.util.HashMap;
import net.sqlcipher.database.SQLiteDatabase;

// An implementation of IVzVisualVoicemailDb which stores data in SQLite
public class DbAndroidImpl implements IVzVisualVoicemailDb {

    private DbAndroidHelper dbHelper = null;

    /**
     * Every public method holds this monitor for its whole database access, so reads never
     * overlap. The *Internal helpers that take a SQLiteDatabase argument do not lock on their own;
     * call them only while holding dbLock.
     */
    private final Object dbLock = new Object();  // use this object as a monitor for synchronization
                                                 // so methods do not collide...

    private boolean serverConfigUsed = false;

    /**
     * When false, dumpDb skips the server usage section.
     */
    private boolean serverUsageUsed = false;

    // This is a special function which can be used to dump the database to the log.
    @Override
    public void dumpDb() {
        Logger.getInstance().info("DbAndroidImpl::dumpDb:");
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                {
                    final String dbVersion = getDbVersionInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: dbVersion = " + dbVersion);
                }
                {
                    // This is the same 0-to-now, INITIAL, ASCENDING query used by
                    // getAllVoicemailMessagesInternal, so the dump lists the same messages in the
                    // same order.
                    final ArrayList<VzVoicemail> vzVoicemailList = getVoicemailMessagesInternal(0L,
                            System.currentTimeMillis(), TimestampType.INITIAL, OrderByType.ASCENDING, db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzVoicemail count = "
                        + ((vzVoicemailList == null) ? 0 : vzVoicemailList.size()));
                    // The index is 1-based and only labels the log lines.
                    int i = 1;
                    if (vzVoicemailList != null && vzVoicemailList.size() > 0) {
                        for (final VzVoicemail vzVoicemail : vzVoicemailList) {
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzVoicemail[" + i
                                + "] = " + vzVoicemail.toDebugStringInternal());
                            ++i;
                        }
                    }
                }
                {
                    final ArrayList<VzGreeting> vzGreetingList = getVoicemailGreetingsInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzGreeting count = "
                        + ((vzGreetingList == null) ? 0 : vzGreetingList.size()));
                    int i = 1;
                    if (vzGreetingList != null && vzGreetingList.size() > 0) {
                        for (final VzGreeting vzGreeting : vzGreetingList) {
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzGreeting[" + i
                                + "] = " + vzGreeting.toDebugStringInternal());
                            ++i;
                        }
                    }
                }
                {
                    final ArrayList<VzAttachment> attachmentList = getAttachmentsInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzAttachment count = "
                        + ((attachmentList == null) ? 0 : attachmentList.size()));
                    int i = 1;
                    if (attachmentList != null && attachmentList.size() > 0) {
                        for (final VzAttachment attachment : attachmentList) {
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: VzAttachment[" + i
                                + "] = " + attachment.toDebugString());
                            ++i;
                        }
                    }
                }
                {
                    final StatusConfig statusConfig = getStatusConfigInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: StatusConfig = "
                        + statusConfig);
                }
                // The server config is read only when this flag is set, which keeps that query out
                // of dumps that do not need it.
                if (this.serverConfigUsed) {
                    final HashMap<ServerConfigKey, String> serverConfig = getVoicemailServerConfigInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerConfig count = "
                        + ((serverConfig == null) ? 0 : serverConfig.size()));
                    if (serverConfig != null && serverConfig.size() > 0) {
                        for (final ServerConfigKey key : serverConfig.keySet()) {
                            final String value = serverConfig.get(key);
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerConfig[" + key
                                + "] = " + value);
                        }
                    }
                }
                // The server usage is read only when this flag is set.
                if (this.serverUsageUsed) {
                    final HashMap<ServerUsageKey, Long> serverUsage = getVoicemailServerUsageInternal(db);
                    Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerUsage count = "
                        + ((serverUsage == null) ? 0 : serverUsage.size()));
                    if (serverUsage != null && serverUsage.size() > 0) {
                        for (final ServerUsageKey key : serverUsage.keySet()) {
                            final Long value = serverUsage.get(key);
                            Logger.getInstance().verbose("DbAndroidImpl::dumpDb: ServerUsage[" + key
                                + "] = " + value);
                        }
                    }
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::dumpDb: Exception caught: " + ex.getMessage(), ex);
            }
        }
    }



    // IVzVisualVoicemailDb Methods

    /**
     * getAllVoicemailGreetingsInternal
     * Used to get all voicemail greetings (via VzGreeting objects) from storage database.
     *
     * @return An ArrayList of VzGreeting objects or null on error
     */
    @Override
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal() {
        // Returns the concrete VzGreeting list from the helper as it is, with no copy or retyping.
        // It is null on error.
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailGreetingsInternal:");
        ArrayList<VzGreeting> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retList = getVoicemailGreetingsInternal(db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAllVoicemailGreetingsInternal: Exception caught: " + ex.getMessage(), ex);
                retList = null;
            }
        }
        // This logging runs after the lock is released. It only formats the local result, and a
        // null list is passed straight to the formatter.
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailGreetingsInternal: ret = "
            + VisualVoicemailUtils.getInstance().toGreetingConcatStr(retList, ","));
        return retList;
    }

    /**
     * getAllVoicemailMessagesInternal
     * Used to get all voicemail messages (via VzVoicemail objects) from storage database,
     * ordered ascending by their initial timestamp.
     *
     * @return An ArrayList of VzVoicemail objects or null on error
     */
    @Override
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal() {
        // The range starts at 0 (the epoch) and ends at the moment of the call.
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailMessagesInternal:");
        ArrayList<VzVoicemail> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // The current time is taken inside the lock, so the upper bound is fixed when the
                // query runs rather than when the call was made.
                final long timestamp = System.currentTimeMillis();
                retList = getVoicemailMessagesInternal(0L, timestamp, TimestampType.INITIAL, OrderByType.ASCENDING, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAllVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
                retList = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getAllVoicemailMessagesInternal: ret = "
            + VisualVoicemailUtils.getInstance().toVoicemailConcatStr(retList, ","));
        return retList;
    }

    /**
     * getAttachment
     * Used to get attachment from storage database based upon an attachmentId.
     *
     * @param attachmentId A String which is the attachmentId associated with the attachment
     *     of the requested voicemail.
     *
     * @return An IVzAttachment object or null if attachmentId not found in voicemail storage
     *     database or on error.
     */
    @Override
    public IVzAttachment getAttachment(final String attachmentId) {
        Logger.getInstance().debug("DbAndroidImpl::getAttachment: attachmentId = " + attachmentId);
        IVzAttachment retObj = null;
        // Reads go through getReadableDatabase under dbLock, like every other accessor. A failure
        // at any step turns into a null result.
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getAttachmentInternal(attachmentId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAttachment: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        // A null result can mean either "not found" or "error"; only the error log tells them
        // apart.
        Logger.getInstance().debug("DbAndroidImpl::getAttachment: ret = "
            + ((retObj == null) ? null : retObj.toDebugString()));
        return retObj;
    }

    /**
     * getAttachments
     * Used to get all attachments from storage database.
     *
     * @return An ArrayList of IVzAttachment objects or null if none found. Note that in order
     *     to access an object's data, you will need to cast the object into a VzAttachment
     *     object.
     */
    @Override
    public ArrayList<IVzAttachment> getAttachments() {
        // Returns null both when there are no attachments and on error, never an empty list.
        // Callers must check for null before iterating.
        Logger.getInstance().debug("DbAndroidImpl::getAttachments:");
        ArrayList<IVzAttachment> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                ArrayList<VzAttachment> rawList = null;
                rawList = getAttachmentsInternal(db);
                // An empty helper result is treated like a missing one, so retList stays null.
                if (rawList != null && rawList.size() > 0) {
                    // ArrayList<VzAttachment> cannot be assigned to ArrayList<IVzAttachment>
                    // because Java generics are invariant. Copying into a list of the interface
                    // type is how the result gets widened.
                    retList = new ArrayList<IVzAttachment>(rawList.size());
                    retList.addAll(rawList);
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getAttachments: Exception caught: " + ex.getMessage(), ex);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getAttachments: ret = "
            + VisualVoicemailUtils.getInstance().toIAttachmentConcatStr(retList, ","));
        return retList;
    }

    /**
     * getStatusConfig
     * Used to get the Status Configuration from storage database.
     *
     * @return A StatusConfig POJO (Plain old java object) data class object or null on error
     */
    @Override
    public StatusConfig getStatusConfig() {
        // Returns null on error. Any other result comes straight from getStatusConfigInternal.
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfig:");
        StatusConfig retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getStatusConfigInternal(db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getStatusConfig: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfig: ret = " + retObj);
        return retObj;
    }

    /**
     * getUnseenVoicemailMessageCount
     * Used to query the total number of voicemail messages that are considered "unseen".
     *
     * @return An Integer which is the number of unseen voicemail messages in the storage
     *     database or null on error
     */
    @Override
    public Integer getUnseenVoicemailMessageCount() {
        // A null return means the query failed, which is different from a count of 0.
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCount:");
        Integer retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // The true flag is passed as it is to the internal count query.
                retObj = getUnseenVoicemailMessageCountInternal(true, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getUnseenVoicemailMessageCount: Exception caught: "
                    + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCount: ret = " + retObj);
        return retObj;
    }

    /**
     * getVoicemailGreeting
     * Used to get a voicemail greeting of the specified GreetingType from storage database.
     *
     * @return An IVzGreeting object or null if a suitable Greeting was not found. Note
     *     that in order to access an object's data, you will need to cast the object into
     *     a VzGreeting object.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(GreetingType greetingType) {
        // Looks up by greeting type; the String overload below looks up by greetingId instead.
        // With a null argument the call becomes ambiguous between the two, so the caller has to
        // cast.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: greetingType = " + greetingType);
        IVzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getVoicemailGreetingInternal(greetingType, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreeting: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: ret = "
            + ((retObj == null) ? null : retObj.toDebugString()));
        return retObj;
    }

    /**
     * getVoicemailGreeting
     * Used to get a voicemail greeting record (via an IVzGreeting object) from storage
     * database by its greetingId.
     *
     * @param greetingId A String which is the voicemail greetingId to query within the database
     *
     * @return An IVzGreeting object or null if greetingId not found. Note that in order
     *     to access an object's data, you will need to cast the object into a VzGreeting
     *     object.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(String greetingId) {
        // Same lookup path as the GreetingType overload, but keyed by greetingId.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: voicemailGreetingId = " + greetingId);
        IVzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getVoicemailGreetingInternal(greetingId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreeting: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreeting: ret = "
            + ((retObj == null) ? null : retObj.toDebugString()));
        return retObj;
    }

    /**
     * getVoicemailGreetingInternal
     * Used to get a voicemail greeting record (via a VzGreeting object) from storage
     * database by its uid.
     *
     * @param uid A long which is the voicemail greeting uid to query within the database
     *
     * @return A VzGreeting object or null if greeting uid not found.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(final long uid) {
        // Looks up by the numeric uid, not by greetingId. The result is the concrete VzGreeting
        // type, so it is logged with toDebugStringInternal.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: uid = " + uid);
        VzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getVoicemailGreetingInternal(uid, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "
                    + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * getVoicemailGreetingInternal
     * Used to get a voicemail greeting record (via a VzGreeting object) from storage
     * database by its greetingId.
     *
     * @param greetingId A String which is the voicemail greetingId to query within the database
     *
     * @return A VzGreeting object or null if greetingId not found.
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(final String greetingId) {
        // String-keyed twin of the uid lookup above. It returns the concrete type, whereas
        // getVoicemailGreeting(String) returns the interface.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: voicemailGreetingId = " + greetingId);
        VzGreeting retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getVoicemailGreetingInternal(greetingId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "
                    + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * getVoicemailGreetings
     * Used to get all voicemail greetings from storage database.
     *
     * @return An ArrayList of IVzGreeting objects or null if none found. Note that in
     *     order to access an object's data, you will need to cast the object into a
     *     VzGreeting object.
     */
    @Override
    public ArrayList<IVzGreeting> getVoicemailGreetings() {
        // Like getAttachments, this returns null both when there are no greetings and on error,
        // never an empty list.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetings:");
        ArrayList<IVzGreeting> retList = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                final ArrayList<VzGreeting> rawList = getVoicemailGreetingsInternal(db);
                if (rawList != null && rawList.size() > 0) {
                    // The list is copied into the interface-typed list because
                    // ArrayList<VzGreeting> is not an ArrayList<IVzGreeting>.
                    retList = new ArrayList<IVzGreeting>(rawList.size());
                    retList.addAll(rawList);
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetings: Exception caught: " + ex.getMessage(), ex);
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetings: ret = "
            + VisualVoicemailUtils.getInstance().toIGreetingConcatStr(retList, ","));
        return retList;
    }

    /**
     * getVoicemailMessage
     * Used to get a voicemail message (via an IVzVoicemail object) from storage database.
     *
     * @param messageId A String which is the voicemail Id to query within the database.
     *
     * @return An IVzVoicemail object or null if message Id not found. Note that in order
     *     to access an object's data, you will need to cast the object into an
     *     VzVoicemail object.
     */
    @Override
    public IVzVoicemail getVoicemailMessage(final String messageId) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessage: voicemailMessageId = " + messageId);
        // Held as the concrete VzVoicemail so that toDebugStringInternal can be logged. It is
        // widened to IVzVoicemail only at return.
        VzVoicemail retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                retObj = getVoicemailMessageInternal(messageId, db);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessage: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessage: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

    /**
     * getVoicemailMessageInternal
     * Used to get a voicemail message (via a VzVoicemail object) from storage database.
     * The uid is matched against the message uid first and then against the original uid.
     *
     * @param messageUid A long which is the voicemail message uid to query within the database.
     *
     * @return A VzVoicemail object or null if message uid not found.
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(final long messageUid) {
        // Tries the two uid columns in turn inside one lock hold, so no write can slip in between
        // the two queries.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: uid = " + messageUid);
        VzVoicemail retObj = null;
        synchronized (this.dbLock) {
            try {
                final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                // Uid is tried first. If one row's Uid and another row's OriginalUid both equal
                // messageUid, the row matched by Uid is returned. Swapping the two queries would
                // change which row wins.
                retObj = getVoicemailMessageInternal("Uid = ?", messageUid, db);
                // The OriginalUid query runs only when nothing matched on Uid. If it fails, the
                // result stays null.
                if (retObj == null)
                    retObj = getVoicemailMessageInternal("OriginalUid = ?", messageUid, db);
            }
            catch (final Exception ex) {
                // An exception in either query discards any partial result and returns null.
                ex.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
                retObj = null;
            }
        }
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = "
            + ((retObj == null) ? null : retObj.toDebugStringInternal()));
        return retObj;
    }

}
