package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.Context;
import android.os.Process;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.DbEncryptionState;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils.DataStatus;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.io.File;
import java.util.ArrayList;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Android implementation of the voicemail database. Every write path takes dbLock, so at most one
 * transaction per instance is open at a time.
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb {

    /**
     * Applicable for Android only.
     */
    private Context context = null;

    private DbAndroidHelper dbHelper = null;

    /**
     * The directory of the database.
     */
    private String dbDirectory = null;

    /**
     * Guards all database transactions of this instance.
     */
    private final Object dbLock = new Object();

    /**
     * While this is false, deletes do not recalculate the stored server usage counters.
     */
    private boolean serverUsageUsed = false;


    // create database
    @Override
    public boolean createDb(String dbDir, int dbVersion, final String cryptoKey,
            ClientType clientType, EnvironmentType environmentType) {
        // Only whether a key is present is logged, never the key itself.
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::createDb: dbDirectory = " + dbDir +
                ", dbVersion = " + dbVersion+ ", cryptoKey specified = " + ((cryptoKey != null && cryptoKey.equals("") == false)) +
                ", clientType = " + clientType + ", environmentType = " + environmentType, System.currentTimeMillis());

        boolean ret = true;
        // This is stored before verifyEncryptDb runs and before the helper is created, so both see
        // the new directory.
        dbDirectory = dbDir;

        // mandatory for SQLCipher
        SQLiteDatabase.loadLibs(context);

        // Verify and fix a potentially set/unset encryption state at the DB.
        DbEncryptionState dbEncryptionState = verifyEncryptDb(cryptoKey);

		// Every OK state lets setup go ahead. Any other state leaves dbHelper null, so later calls
		// on this instance throw inside their try blocks, which log the error and return false or
		// null.
		if (dbEncryptionState == DbEncryptionState.OK_NOW || dbEncryptionState == DbEncryptionState.OK_NONE ||
				dbEncryptionState == DbEncryptionState.OK_START_NO || dbEncryptionState == DbEncryptionState.OK_START_YES ||
				dbEncryptionState == DbEncryptionState.OK) {
			Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::createDb: dbEncryptionState = " + dbEncryptionState.toString(), System.currentTimeMillis());
			// The database file is always named vvm.db inside the given directory.
			dbHelper = new DbAndroidHelper(context, (dbDirectory + File.separator + "vvm.db"), dbVersion, cryptoKey, clientType, environmentType);

			// add default entries
			addDefaultEntries();

			// Background encryption starts only for OK_NOW and OK. The thread holds cryptoKey
			// through the final parameter and is not joined, so createDb returns before encryption
			// finishes.
			if (dbEncryptionState == DbEncryptionState.OK_NOW || dbEncryptionState == DbEncryptionState.OK) {
				// Start encryption handler
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Background priority keeps the bulk encryption from competing with the
						// caller's thread.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						encryptAllAttachments(cryptoKey);
					}
				}, "Encrypt-All-Atts").start();
			}
		} else {
			ret = false;
			Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::createDb: dbEncryptionState = " + dbEncryptionState.toString(), System.currentTimeMillis());
		}

		return ret;
    }



    // delete an attachment by the attachment id
    @Override
    public boolean deleteAttachmentInternal(String attachmentId) {
        boolean ret = false;

        Logger.getInstance().debug("DbAndroidImpl::deleteAttachmentInternal: attachmentId = " + attachmentId);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            try {
                // This delegates to the overload that takes a database handle and runs under
                // dbLock. A null dbHelper or an open failure is caught and reported as false.
                ret = deleteAttachmentInternal(attachmentId, dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteAttachmentInternal: Exception caught: "+e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteAttachmentInternal: ret = " + ret);
        return ret;
    }


    // delete a voicemail greeting by the greeting id, take care of deleting the corresponding attachment if there's any
    @Override
    public ArrayList<DataStatus> deleteVoicemailGreeting(final String voicemailGreetingId) {
        ArrayList<DataStatus> ret = null;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            SQLiteDatabase writableDb = null;
            boolean transactionStarted = false;
            try {
                writableDb = dbHelper.getWritableDatabase();

                // The lookup happens before the transaction begins, so an unknown id returns null
                // without starting a transaction.
                VzGreeting vzGreeting = getVoicemailGreetingInternal(voicemailGreetingId, writableDb);
                if (vzGreeting != null) {
                    writableDb.beginTransaction();
                    transactionStarted = true;

                    long timestamp = System.currentTimeMillis();
                    boolean wasActive = vzGreeting.getActiveFlag();
                    boolean isDeletedGreeting = false;
                    boolean isUpdateActiveFailed = false;

                    // Initially delete the greeting entry
                    int deletedGreetingEntriesCount = writableDb.delete("VzGreeting", "Id = ?", new String [] {voicemailGreetingId});
                    // Only exactly one deleted row counts as success. Zero rows, as when another
                    // path removed the entry after the lookup, leaves ret null and the transaction
                    // uncommitted.
                    if (deletedGreetingEntriesCount == 1) {
                        isDeletedGreeting = true;
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: Deleted voicemailGreetingId = " + voicemailGreetingId);
                        ret = new ArrayList<DataStatus>();
                        DataStatus status = new DataStatus();
                        status.greetingDeleted = true;
                        // The timestamp is set on the returned copy only, so all statuses from
                        // this call share one update time; the row itself is gone.
                        vzGreeting.setUpdateTimeMillis(timestamp);
                        status.greeting = vzGreeting;
                        ret.add(status);
                    }

                    // Take care of the corresponding attachment
                    if (isDeletedGreeting) {
                        String attachmentId = vzGreeting.getAttachmentId();
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: attachmentId = " + attachmentId);
                        // An empty or null attachment id means the greeting has no attachment; the
                        // lookup is skipped and no warning is logged.
                        if (attachmentId != null && attachmentId.equals("") == false) {
                            // Get attachment
                            VzAttachment vzAtt = getAttachmentInternal(attachmentId, writableDb);
                            if (vzAtt != null) {
                                // Delete the attachment
                                if (deleteAttachmentInternal(attachmentId, writableDb)) {
                                    Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: Deleted attachmentId = " + attachmentId);
                                    DataStatus status = new DataStatus();
                                    status.attachmentDeleted = true;
                                    status.attachment = vzAtt;
                                    ret.add(status);
                                }
                            } else {
                                Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailGreeting: attachment not found");
                            }
                        }
                    }

                    // Is the deleted greeting active?
                    if (isDeletedGreeting && wasActive) {
                        // Take care of the old/current phone number greeting and set it active again
                        ArrayList<VzGreeting> vzGreetings = getVoicemailGreetingsInternal(writableDb);
                        if (vzGreetings != null && vzGreetings.size() > 0) {
                            for (VzGreeting greeting : vzGreetings) {
                                if (greeting.getType() == GreetingType.PHONENUMBER) {
                                    if (updateVoicemailGreetingInternal(greeting.getId(), true, timestamp, writableDb) == true) {
                                        DataStatus status = new DataStatus();
                                        status.greetingUpdated = true;
                                        greeting.setActiveFlag(true);
                                        greeting.setUpdateTimeMillis(timestamp);
                                        status.greeting = greeting;
                                        ret.add(status);
                                    } else {
                                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreeting: Couldn't update active to true for greetingId = " + greeting.getId());
                                        isUpdateActiveFailed = true;
                                    }
                                    // Only the first PHONENUMBER greeting in the list is
                                    // reactivated. If its update fails, the flag set here makes
                                    // the whole transaction roll back, so the deleted active
                                    // greeting comes back as well.
                                    break;
                                }
                            }
                        }
                    }

                    // This transaction is successful iff the greeting was deleted and a needed re-activation didn't fail.
                    if (isDeletedGreeting && isUpdateActiveFailed == false) {
                        writableDb.setTransactionSuccessful();
                    } else {
                        // Setting ret to null here means the caller sees the same result for a
                        // failed delete as for a missing id, and it also skips the usage update
                        // below.
                        ret = null;
                    }
                } else {
                    Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailGreeting: Cannot delete voicemail greeting. Id not found");
                }
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailGreeting: Exception caught: "+e.getMessage(), e);
            } finally {
                // endTransaction runs only when beginTransaction was reached; without
                // setTransactionSuccessful it rolls back the greeting delete, the attachment
                // delete and any re-activation together.
                if (writableDb != null && transactionStarted) {
                    writableDb.endTransaction();
                }
            }

            // Usage is refreshed only after the transaction has ended and only when it committed,
            // so a rolled-back delete never changes the stored usage counters.
            if (ret != null) {
                // Update the server usage
                if (serverUsageUsed) {
                    ArrayList<ServerUsageKey> usageKeys = new ArrayList<ServerUsageKey>(2);
                    usageKeys.add(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM);
                    usageKeys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                    // This reuses the handle from the try block; when ret is non-null that handle
                    // was assigned. Unlike deleteVoicemailMessage, nothing here catches an
                    // exception thrown by this call, so it reaches the caller while dbLock is
                    // released by the synchronized block.
                    updateVoicemailServerUsageInternal(usageKeys, writableDb);
                }
            }
        }

        Logger.getInstance().debug("DbJavaImpl::deleteVoicemailGreeting: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }


    // delete a voicemail greeting by the uid
    @Override
    public boolean deleteVoicemailGreetingInternal(long uid) {
        boolean ret = false;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreetingInternal: uid = " + uid);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            try {
                // The uid overload runs without an explicit transaction here; any exception is
                // logged and becomes false.
                ret = deleteVoicemailGreetingInternal(uid, dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailGreetingInternal: ret = " + ret);
        return ret;
    }


    // delete a voicemail message by the voicemail message id, take care of deleting the corresponding attachment if there's any
    @Override
    public ArrayList<DataStatus> deleteVoicemailMessage(final String voicemailMessageId) {
        ArrayList<DataStatus> ret = null;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: voicemailMessageId = " + voicemailMessageId);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            SQLiteDatabase writableDb = null;
            boolean transactionStarted = false;
            try {
                writableDb = dbHelper.getWritableDatabase();

                VzVoicemail vzVoicemail = getVoicemailMessageInternal(voicemailMessageId, writableDb);
                if (vzVoicemail != null) {
                    writableDb.beginTransaction();
                    transactionStarted = true;

                    // Initially delete the voicemail entry
                    int deletedVoicemailEntriesCount = writableDb.delete("VzVoicemail", "Id = ?", new String [] {voicemailMessageId});
                    if (deletedVoicemailEntriesCount == 1) {
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: Deleted voicemailMessageId = " + voicemailMessageId);
                        ret = new ArrayList<DataStatus>();
                        DataStatus status = new DataStatus();
                        status.voicemailDeleted = true;
                        vzVoicemail.setUpdateTimeMillis(System.currentTimeMillis());
                        status.voicemail = vzVoicemail;
                        ret.add(status);
                    }

                    // Take care of the corresponding attachment
                    if (deletedVoicemailEntriesCount == 1) {
                        String attachmentId = vzVoicemail.getAttachmentId();
                        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: attachmentId = " + attachmentId);
                        if (attachmentId != null && attachmentId.equals("") == false) {
                            // Get attachment
                            VzAttachment vzAtt = getAttachmentInternal(attachmentId, writableDb);
                            if (vzAtt != null) {
                                // Delete the attachment
                                if (deleteAttachmentInternal(attachmentId, writableDb)) {
                                    Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: Deleted attachmentId = " + attachmentId);
                                    DataStatus status = new DataStatus();
                                    status.attachmentDeleted = true;
                                    status.attachment = vzAtt;
                                    ret.add(status);
                                }
                            } else {
                                Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailMessage: attachment not found");
                            }
                        }
                    }

                    // This transaction is successful iff the voicemail entry was deleted.
                    if (deletedVoicemailEntriesCount == 1) {
                        writableDb.setTransactionSuccessful();
                    } else {
                        ret = null;
                    }
                } else {
                    Logger.getInstance().warn("DbAndroidImpl::deleteVoicemailMessage: Cannot delete voicemail message. Id not found");
                }
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailMessage: Exception caught: "+e.getMessage(), e);
            } finally {
                if (writableDb != null && transactionStarted) {
                    writableDb.endTransaction();
                }
            }

            // Usage is recalculated only after a committed delete; a failure here is caught and
            // logged without touching ret, so the delete result is still returned.
            if (ret != null) {
                // Update the server usage
                if (serverUsageUsed) {
                    try {
                        // The handle is fetched again because the transaction has already ended;
                        // this call runs outside it, so a usage failure cannot undo the committed
                        // delete.
                        writableDb = dbHelper.getWritableDatabase();
                        ArrayList<ServerUsageKey> usageKeys = new ArrayList<ServerUsageKey>(2);
                        usageKeys.add(ServerUsageKey.INBOX_MESSAGE_USED_NUM);
                        usageKeys.add(ServerUsageKey.INBOX_STORAGE_USED_KB);
                        updateVoicemailServerUsageInternal(usageKeys, writableDb);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.getInstance().error("DbAndroidImpl::deleteVoicemailMessage: Exception caught: "+e.getMessage(), e);
                    }
                }
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessage: ret = " + VisualVoicemailUtils.getInstance().toDataStatusConcatStr(ret, ","));
        return ret;
    }


    // delete a voicemail message by the uid
    @Override
    public boolean deleteVoicemailMessageInternal(long uid) {
        boolean ret = false;

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessageInternal: uid = " + uid);

        // Aquire the dbLock for complete synchronizing of transaction scope
        synchronized (dbLock) {
            try {
                // Same pattern as the greeting uid delete: on any exception the result is false
                // and nothing is rethrown.
                ret = deleteVoicemailMessageInternal(uid, dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::deleteVoicemailMessageInternal: Exception caught: "+e.getMessage(), e);
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::deleteVoicemailMessageInternal: ret = " + ret);
        return ret;
    }


}
