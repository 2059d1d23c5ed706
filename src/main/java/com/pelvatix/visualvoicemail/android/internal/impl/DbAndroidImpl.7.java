package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.ContentValues;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.DbEncryptionState;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import net.sqlcipher.database.SQLiteDatabase;

public class DbAndroidImpl implements IVzVisualVoicemailDb {
    private DbAndroidHelper dbHelper = null;
    private final Object dbLock = new Object();
    private boolean serverConfigUsed = false;
    private boolean serverUsageUsed = false;

    /**
     * Runs on the caller's database and takes no lock itself, so callers must already hold dbLock;
     * errors are logged and reported as false.
     */
    private boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag,
            long updateTimeMillis, SQLiteDatabase sQLiteDatabase) {
        boolean z = false;
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: voicemailGreetingId = "
                + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = "
                + updateTimeMillis);
        try {
            try {
                ContentValues contentValues = new ContentValues();
                // ActiveFlag is stored as 1 or 0.
                contentValues.put("ActiveFlag", Integer.valueOf(activeFlag ? 1 : 0));
                contentValues.put("UpdateTimeMillis", Long.valueOf(updateTimeMillis));
                // Success requires exactly one matching row; zero matches or several matches for
                // the id both return false.
                int update = sQLiteDatabase.update("VzGreeting", contentValues, "Id LIKE ?",
                        new String[]{voicemailGreetingId});
                Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: Update count = " + update);
                if (update == 1) {
                    z = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::updateVoicemailGreetingInternal: ret = " + z);
            return z;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Recomputes each requested usage value from the local tables and writes it to VmsServerUsage;
     * a null or empty list does nothing, and keys not handled here are skipped without a log
     * entry.
     */
    private void updateVoicemailServerUsageInternal(ArrayList<ServerUsageKey> arrayList,
            SQLiteDatabase sQLiteDatabase) {
        Number number;
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: keysToUpdate = "
                + (arrayList == null ? null : Arrays.toString(arrayList.toArray())));
        if (arrayList != null && arrayList.size() > 0) {
            for (ServerUsageKey serverUsageKey : arrayList) {
                if (serverUsageKey == ServerUsageKey.INBOX_MESSAGE_USED_NUM) {
                    number = getVoicemailMessageCountInternal(sQLiteDatabase);
                    // A null count means the count could not be read, so the stored value is left
                    // unchanged instead of being written as zero.
                    if (number == null) {
                    } else {
                        boolean updateVoicemailServerUsageInternal = updateVoicemailServerUsageInternal(serverUsageKey.getValue(), Long.valueOf(number.longValue()), sQLiteDatabase);
                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: key = " + serverUsageKey + ", value = " + number + ", updated = " + updateVoicemailServerUsageInternal);
                    }
                } else if (serverUsageKey == ServerUsageKey.GREETINGS_MESSAGE_USED_NUM) {
                    number = getVoicemailGreetingsCountInternal(sQLiteDatabase);
                    if (number == null) {
                    } else {
                        boolean updateVoicemailServerUsageInternal2 = updateVoicemailServerUsageInternal(serverUsageKey.getValue(), Long.valueOf(number.longValue()), sQLiteDatabase);
                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: key = " + serverUsageKey + ", value = " + number + ", updated = " + updateVoicemailServerUsageInternal2);
                    }
                } else if (serverUsageKey == ServerUsageKey.INBOX_STORAGE_USED_KB) {
                    ArrayList<VzAttachment> attachmentsInternal = getAttachmentsInternal(sQLiteDatabase);
                    // With no attachments the stored storage value is left as it was rather than
                    // set to zero.
                    if (attachmentsInternal != null && attachmentsInternal.size() > 0) {
                        Long l = 0L;
                        // Sizes are summed as stored, for example attachments of 1200 and 800 give
                        // 2000; the key name says kilobytes, but no unit conversion is applied.
                        for (VzAttachment vzAttachment : attachmentsInternal) {
                            l = Long.valueOf(l.longValue() + vzAttachment.getSize());
                        }
                        boolean updateVoicemailServerUsageInternal3 = updateVoicemailServerUsageInternal(serverUsageKey.getValue(), l, sQLiteDatabase);
                        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsage: key = " + serverUsageKey + ", value = " + l + ", updated = " + updateVoicemailServerUsageInternal3);
                    }
                }
            }
        }
    }

    /**
     * Only updates a key that already has a row; a missing key is logged as an error and never
     * inserted, so the row must be created during bootstrap first. An unchanged value is not
     * written again and returns false.
     */
    private boolean updateVoicemailServerUsageInternal(String str, Long l, SQLiteDatabase sQLiteDatabase) {
        boolean z = false;
        Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsageInternal: key = " + str + ", value = " + l);
        try {
            try {
                Long serverUsageValueInternal = getServerUsageValueInternal(str, sQLiteDatabase);
                if (serverUsageValueInternal == null) {
                    Logger.getInstance().error("DbAndroidImpl::updateVoicemailServerUsageInternal: existingValue doesn't exist for key = " + str);
                } else if (serverUsageValueInternal.equals(l)) {
                    Logger.getInstance().warn("DbAndroidImpl::updateVoicemailServerUsageInternal: existingValue already set to new value for key = " + str);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Value", l);
                    // LIKE is used for matching, so a key containing % or _ would match by pattern
                    // rather than exactly; success requires exactly one row changed.
                    int update = sQLiteDatabase.update("VmsServerUsage", contentValues, "Key LIKE ?", new String[]{str});
                    Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsageInternal: Update count = " + update);
                    if (update == 1) {
                        z = true;
                    } else {
                        Logger.getInstance().error("DbAndroidImpl::updateVoicemailServerUsageInternal: not updated");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::updateVoicemailServerUsageInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::updateVoicemailServerUsageInternal: ret = " + z);
            return z;
        } catch (Throwable th) {
            throw th;
        }
    }

    private DbEncryptionState verifyEncryptDb(String str) {
        // A null key and an empty key are treated the same: both mean no key was supplied.
        boolean keySpecified = (str == null || str.equals("")) ? false : true;
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: keySpecified = " + keySpecified, System.currentTimeMillis());
        DbEncryptionState dbEncryptionState = DbEncryptionState.UNKNOWN;
        // The existence check passes an empty key, so it only asks whether the database is
        // present, not whether it can be read.
        boolean existsDb = existsDb("");
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: dbExists = " + existsDb, System.currentTimeMillis());
        if (existsDb) {
            if (keySpecified) {
                // A key is judged correct when opening with it yields at least one table name; a
                // wrong key or a failed open gives null or an empty list.
                ArrayList<String> tableNames = getTableNames(str);
                boolean z = tableNames != null && tableNames.size() > 0;
                Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: dbKeyVerified = " + z, System.currentTimeMillis());
                if (z) {
                    dbEncryptionState = DbEncryptionState.OK;
                } else {
                    // The supplied key failed, so the database is opened without a key: if that
                    // also yields no tables, it is taken as encrypted with a different key; if it
                    // yields tables, it is plain and is encrypted now with the supplied key.
                    ArrayList<String> tableNames2 = getTableNames("");
                    boolean z2 = tableNames2 == null || tableNames2.size() == 0;
                    Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: isEncrypted = " + z2, System.currentTimeMillis());
                    if (z2) {
                        dbEncryptionState = DbEncryptionState.ERROR_INVALID_KEY;
                    } else {
                        boolean encryptDb = encryptDb(str);
                        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: nowEncrypted = " + encryptDb, System.currentTimeMillis());
                        dbEncryptionState = encryptDb ? DbEncryptionState.OK_NOW : DbEncryptionState.ERROR;
                    }
                }
            } else {
                // No key was supplied, so a database that cannot be read without one is reported
                // as needing a key.
                ArrayList<String> tableNames3 = getTableNames("");
                boolean z3 = tableNames3 == null || tableNames3.size() == 0;
                Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::verifyEncryptDb: isEncrypted = " + z3, System.currentTimeMillis());
                dbEncryptionState = z3 ? DbEncryptionState.ERROR_NO_KEY : DbEncryptionState.OK_NONE;
            }
        } else if (keySpecified) {
            dbEncryptionState = DbEncryptionState.OK_START_YES;
        } else {
            dbEncryptionState = DbEncryptionState.OK_START_NO;
        }
        return dbEncryptionState;
    }

    @Override
    public boolean addAttachment(String str, String str2, String str3, String str4, long j, String str5) {
        Logger.getInstance().debug("DbAndroidImpl::addAttachment: attachmentId = " + str + ", path = " + str2 + ", filename = " + str3 + ", contentType = " + str4 + ", size = " + j + ", contentId = " + str5);
        return addAttachmentImpl(str, str2, str3, str4, j, str5, true);
    }

    @Override
    public ArrayList<DbUtils.DataStatus> addVoicemailGreeting(String str, GreetingType greetingType, long j, long j2, int i, boolean z, String str2, long j3, boolean z2) {
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreeting: voicemailGreetingId = " + str + ", greetingType = " + greetingType + ", initialTimeMillis = " + j + ", updateTimeMillis = " + j2 + ", durationSecs = " + i + ", activeFlag = " + z + ", attachmentId = " + str2 + ", uid = " + j3 + ", deleteGreetingsOfSameTypeFlag = " + z2);
        return addVoicemailGreetingImpl(str, greetingType, j, j2, i, z, str2, j3, z2, true);
    }

    @Override
    public boolean addVoicemailGreetingInternal(String str, GreetingType greetingType, long j, long j2, int i, boolean z, String str2, long j3) {
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + str + ", greetingType = " + greetingType + ", initialTimeMillis = " + j + ", updateTimeMillis = " + j2 + ", durationSecs = " + i + ", activeFlag = " + z + ", attachmentId = " + str2 + ", uid = " + j3);
        synchronized (this.dbLock) {
            boolean z2 = false;
            try {
                z2 = addVoicemailGreetingInternal(str, greetingType, j, j2, i, z, str2, j3, this.dbHelper.getWritableDatabase());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: ret = " + z2);
            return z2;
        }
    }

    /**
     * Does not take dbLock; the public overload above wraps it in the lock and supplies the
     * writable database.
     */
    public boolean addVoicemailGreetingInternal(String str, GreetingType greetingType, long j, long j2, int i, boolean z, String str2, long j3, SQLiteDatabase sQLiteDatabase) {
        boolean z2 = false;
        Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + str + ", greetingType = " + greetingType + ", initialTimeMillis = " + j + ", updateTimeMillis = " + j2 + ", durationSecs = " + i + ", activeFlag = " + z + ", attachmentId = " + str2 + ", uid = " + j3);
        try {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("Id", str);
                // A null greeting type is stored as the UNKNOWN value instead of null.
                String str3 = GreetingType.UNKNOWN.getValue();
                if (greetingType != null) {
                    str3 = greetingType.getValue();
                }
                contentValues.put("Type", str3);
                contentValues.put("InitialTimeMillis", Long.valueOf(j));
                contentValues.put("UpdateTimeMillis", Long.valueOf(j2));
                contentValues.put("DurationSecs", Integer.valueOf(i));
                contentValues.put("ActiveFlag", Boolean.valueOf(z));
                contentValues.put("AttachmentId", str2);
                contentValues.put("Uid", Long.valueOf(j3));
                long insert = sQLiteDatabase.insert("VzGreeting", null, contentValues);
                Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: newRowId = " + insert);
                // insert returns -1 on failure, so any non-negative row id counts as success.
                if (insert >= 0) {
                    z2 = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().error("DbAndroidImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
            }
            Logger.getInstance().debug("DbAndroidImpl::addVoicemailGreetingInternal: ret = " + z2);
            return z2;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public boolean addVoicemailMessage(String str, String str2, String str3, long j, long j2, int i, VoicemailPriority voicemailPriority, VoicemailSensitivity voicemailSensitivity, boolean z, String str4, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String str5, long j3, long j4) {
        return addVoicemailMessageImpl(str, str2, str3, j, j2, i, voicemailPriority, voicemailSensitivity, z, str4, transcriptionState, transcriptionResult, str5, j3, j4, true);
    }

    @Override
    public void bootstrapDb(HashMap<ServerConfigKey, String> hashMap, HashMap<ServerUsageKey, Long> hashMap2, ArrayList<IVzVoicemail> arrayList, ArrayList<IVzGreeting> arrayList2, ArrayList<IVzAttachment> arrayList3) {
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::bootstrapDb:", System.currentTimeMillis());
        // Tables and rows are added under one lock so that no other database call interleaves with
        // bootstrap; the steps are not wrapped in a single transaction.
        synchronized (this.dbLock) {
            if (hashMap != null) {
                if (hashMap.size() > 0) {
                    // The config table is created only when there are entries to add; the flag
                    // records that it now exists for later use.
                    dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS VmsServerConfig (Key VARCHAR(32) PRIMARY KEY, Value VARCHAR(32) NOT NULL)");
                    serverConfigUsed = true;
                    for (ServerConfigKey key : hashMap.keySet()) {
                        addServerConfigBootstrap(key.getValue(), hashMap.get(key));
                    }
                }
            }
            if (hashMap2 != null && hashMap2.size() > 0) {
                // Same rule for the usage table: created on first non-empty bootstrap so the
                // update methods above find rows to change.
                dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS VmsServerUsage (Key VARCHAR(32) PRIMARY KEY, Value BIGINT(20) NOT NULL)");
                serverUsageUsed = true;
                for (ServerUsageKey key2 : hashMap2.keySet()) {
                    addServerUsageBootstrap(key2.getValue(), hashMap2.get(key2));
                }
            }
            if (arrayList != null && arrayList.size() > 0) {
                for (IVzVoicemail voicemail : arrayList) {
                    addVoicemailMessageBootstrap(voicemail);
                }
            }
            if (arrayList2 != null && arrayList2.size() > 0) {
                for (IVzGreeting greeting : arrayList2) {
                    addVoicemailGreetingBootstrap(greeting);
                }
            }
            if (arrayList3 != null && arrayList3.size() > 0) {
                for (IVzAttachment attachment : arrayList3) {
                    addAttachmentBootstrap(attachment);
                }
            }
        }
    }

    @Override
    public boolean clearDb(boolean z, boolean z2) {
        long currentTimeMillis = System.currentTimeMillis();
        Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::clearDb: clearStatusTable = " + z + ", deleteAttachments = " + z2, currentTimeMillis);
        synchronized (this.dbLock) {
            boolean z3 = false;
            SQLiteDatabase sQLiteDatabase = null;
            try {
                sQLiteDatabase = this.dbHelper.getWritableDatabase();
                sQLiteDatabase.beginTransaction();
                z3 = true;
                // The transaction is marked begun before any row is removed, so the method reports
                // true even when a later step throws and the rollback leaves every table as it
                // was.
                sQLiteDatabase.execSQL("DELETE FROM VzVoicemail");
                sQLiteDatabase.execSQL("DELETE FROM VzGreeting");
                if (z2) {
                    // Attachment rows are read before the VzAttachment table is emptied, because
                    // the file paths come only from those rows; once the delete below runs they
                    // can no longer be found.
                    ArrayList<VzAttachment> attachmentsInternal = getAttachmentsInternal(sQLiteDatabase);
                    if (attachmentsInternal != null && attachmentsInternal.size() > 0) {
                        boolean isCryptoEnabled = FileUtils.getInstance().isCryptoEnabled();
                        for (VzAttachment vzAttachment : attachmentsInternal) {
                            String filename = vzAttachment.getFilename();
                            // With crypto enabled the file on disk carries an extra ".enc" suffix,
                            // so for path "/a" and filename "m.amr" the file removed is
                            // "/a/m.amr.enc"; without it the name would not match.
                            if (isCryptoEnabled) {
                                filename = filename + ".enc";
                            }
                            String path = vzAttachment.getPath();
                            String str = path + File.separator + filename;
                            // A failed file delete is logged and skipped, so one missing or locked
                            // file neither stops the loop nor rolls back the row deletes.
                            try {
                                // keeps the catch below valid for the checked exception
                                if (false) {
                                    throw (VzVisualVoicemailException) null;
                                }
                                if (FileUtils.getInstance().deleteFile(str)) {
                                    Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::clearDb: attachment file deleted, file = " + str, currentTimeMillis);
                                } else {
                                    Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: attachment file not deleted, file = " + str, currentTimeMillis);
                                }
                            } catch (VzVisualVoicemailException e) {
                                e.printStackTrace();
                                Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: Exception caught: attachment file not deleted, file = " + str, currentTimeMillis, e);
                            }
                        }
                    }
                }
                sQLiteDatabase.execSQL("DELETE FROM VzAttachment");
                // The status table is kept unless the caller asks for it to be cleared.
                if (z) {
                    sQLiteDatabase.execSQL("DELETE FROM StatusConfig");
                }
                // These two tables are created only when bootstrapDb received a non-empty config
                // or usage map, so the delete may hit a missing table; the error is caught here so
                // it cannot abort the whole transaction.
                try {
                    sQLiteDatabase.execSQL("DELETE FROM VmsServerConfig");
                } catch (Exception e3) {
                    Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: Exception caught: " + e3.getMessage(), currentTimeMillis, e3);
                }
                try {
                    sQLiteDatabase.execSQL("DELETE FROM VmsServerUsage");
                } catch (Exception e4) {
                    Logger.getInstance().logStartup(LogLevel.WARN, "DbAndroidImpl::clearDb: Exception caught: " + e4.getMessage(), currentTimeMillis, e4);
                }
                // Only reached when every required delete succeeded; any exception before this
                // point ends the transaction without it, rolling back all the deletes, although
                // files already removed from disk stay removed.
                sQLiteDatabase.setTransactionSuccessful();
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.endTransaction();
                }
            } catch (Exception e5) {
                e5.printStackTrace();
                Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::clearDb: Exception caught: " + e5.getMessage(), currentTimeMillis, e5);
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.endTransaction();
                }
            } catch (Throwable th) {
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.endTransaction();
                }
                throw th;
            }
            return z3;
        }
    }

    @Override
    public void closeDb() {
        // The helper is only closed when it has been created; calling this again after closing
        // does not clear the field.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
