package com.pelvatix.visualvoicemail.android.internal.impl;

import com.pelvatix.common.utils.CryptoUtils;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Android specific implementation of the {@link IVzVisualVoicemailDb} interface.
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb
{
    private DbAndroidHelper dbHelper = null;
    private String dbDirectory = null;

    /**
     * Guards every use of dbHelper and the opened database files within this instance. Callers of
     * the Internal helpers are expected to hold it already.
     */
    private final Object dbLock = new Object();
    /**
     * Static, so it is shared by every instance. Only one attachment file is encrypted at a time
     * across the whole process.
     */
    private static final Object cryptoLock = new Object();

    //private::deleteAttachmentInternal
    /**
     * Delete the {@link VzAttachment} associated with the attachment Id in the database using the
     * given {@link SQLiteDatabase} instance.
     * @param attachmentId The attachment Id.
     * @param db The {@link SQLiteDatabase} instance.
     * @return true if delete successful, false otherwise.
     */
    private boolean deleteAttachmentInternal(String attachmentId, SQLiteDatabase db)
    {
        boolean ret = false;

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteAttachmentInternal: attachmentId = " +
                attachmentId);

        // Any exception is logged and the method returns false. Nothing is thrown to the caller.
        try
        {
            // The Id is passed as a bound argument, not joined into the SQL text.
            int rowCount = db.delete("VzAttachment",
                    "Id = ?",
                    new String[] { attachmentId });

            // Only exactly one deleted row counts as success. Zero rows or several rows both
            // return false.
            if (rowCount == 1)
            {
                //set the return flag
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::deleteAttachmentInternal: Exception caught: " +
                    e.getMessage(), e);
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteAttachmentInternal: ret = " +
                ret);

        //return the result
        return ret;
    }

    //private::deleteVoicemailGreetingInternal
    /**
     * Delete the greeting associated with the voicemail uid in the database using the
     * given {@link SQLiteDatabase} instance.
     * @param uid The voicemail uid.
     * @param db The {@link SQLiteDatabase} instance.
     * @return true if delete successful, false otherwise.
     */
    private boolean deleteVoicemailGreetingInternal(long uid, SQLiteDatabase db)
    {
        boolean ret = false;

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailGreetingInternal: uid = " +
                uid);

        try
        {
            int rowCount = db.delete("VzGreeting",
                    "Uid = ?",
                    new String[] { uid + "" });

            // Success means exactly one greeting row was removed for this uid.
            if (rowCount == 1)
            {
                //set the return flag
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::deleteVoicemailGreetingInternal: Exception caught: " +
                    e.getMessage(), e);
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailGreetingInternal: ret = " +
                ret);

        //return the result
        return ret;
    }

    //private::deleteVoicemailMessageInternal
    /**
     * Delete the voicemail associated with the voicemail uid in the database using the
     * given {@link SQLiteDatabase} instance.
     * @param uid The voicemail uid.
     * @param db The {@link SQLiteDatabase} instance.
     * @return true if delete successful, false otherwise.
     */
    private boolean deleteVoicemailMessageInternal(long uid, SQLiteDatabase db)
    {
        boolean ret = false;

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailMessageInternal: uid = " +
                uid);

        try
        {
            int rowCount = db.delete("VzVoicemail",
                    "Uid = ?",
                    new String[] { uid + "" });

            // Success means exactly one voicemail row was removed for this uid.
            if (rowCount == 1)
            {
                //set the return flag
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::deleteVoicemailMessageInternal: Exception caught: " +
                    e.getMessage(), e);
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::deleteVoicemailMessageInternal: ret = " +
                ret);

        //return the result
        return ret;
    }

    //private::encryptAllAttachments(String)
    /**
     * Encrypt all attachment records in the database.
     * @param passwdString The password string.
     */
    private void encryptAllAttachments(String passwdString)
    {
        //time to log at start
        long timeStart = System.currentTimeMillis();

        //debug
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbAndroidImpl::encryptAllAttachments:",
                timeStart);

        boolean unencryptedFilesExist = false;
        // A VzVisualVoicemailException from the directory lookup or the file check is ignored. The
        // flag stays false.
        try
        {
            String attachmentPath = VzVisualVoicemailClient.getInstance().getAttachmentDirectory();
            unencryptedFilesExist = FileUtils.getInstance().existsFileEndsWith(attachmentPath,
                    ".enc", true);

            //debug
            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::encryptAllAttachments: unencryptedExists = " +
                    unencryptedFilesExist,
                    timeStart);
        }
        catch (VzVisualVoicemailException e) { }

        // Attachment records are read and processed only when the file check above returned true.
        // If that check threw, the flag stays false and nothing is encrypted.
        if (unencryptedFilesExist)
        {
            //convenience variables
            ArrayList<VzAttachment> attachments = null;

            //need synchronized access to database
            synchronized (dbLock)
            {
                try
                {
                    //get the database instance
                    SQLiteDatabase db = dbHelper.getReadableDatabase();

                    // The records are read while holding dbLock. The per-file encryption below
                    // runs outside dbLock and takes cryptoLock for each file instead.
                    attachments = getAttachmentsInternal(db);

                    //info
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptAllAttachments: num attachments to check to encrypt = " +
                            (attachments != null ? attachments.size() : 0),
                            timeStart);
                } catch (Exception e)
                {
                    e.printStackTrace();

                    //error
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::encryptAllAttachments: Exception caught: " +
                            e.getMessage(), System.currentTimeMillis(), e);
                }
            }

            // getAttachmentsInternal returns null rather than an empty list when there are no
            // rows, so both cases are checked.
            if (attachments != null &&
                    attachments.size() > 0)
            {
                //counter
                int attachmentCount = 0;

                //iterate
                for (VzAttachment attachment : attachments)
                {
                    // The counter is 1-based and is used only for log text. For three attachments
                    // the logs show [1/3], [2/3], [3/3].
                    ++attachmentCount;

                    //encrypt the attachment
                    encryptAttachment(attachment,
                            attachmentCount,
                            attachments.size(),
                            passwdString);
                }
            }
        }
    }

    //private::encryptAttachment(VzAttachment, int, int, String)
    /**
     * Encrypt the attachment.
     * @param attachment The {@link VzAttachment}.
     * @param attachmentIndex The attachment index.
     * @param numAttachments The number of total attachments.
     * @param passwdString The password string.
     */
    private void encryptAttachment(VzAttachment attachment,
                                   int attachmentIndex,
                                   int numAttachments,
                                   String passwdString)
    {
        //aquire crypto lock
        synchronized (cryptoLock)
        {
            //get the time at start
            long timeStart = System.currentTimeMillis();

            //get the file path
            String attachmentFilePath = attachment.getPath() +
                    File.separator + attachment.getFilename();

            try
            {
                // encrypt only if the unencrypted file exists
                if (FileUtils.getInstance().isFile(attachmentFilePath))
                {
                    //encrypt the attachment

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptAttachment: " +
                            "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                            "path = " + attachment.getPath() + ", " +
                            "filename = " + attachment.getFilename() + ", " +
                            "encrypting",
                            timeStart);

                    //get the content of unencrypted file
                    ByteArrayOutputStream byteArrOs = FileUtils.getInstance().getFileContent(attachment.getPath(),
                            attachment.getFilename(),
                            false);

                    // encrypt the data
                    if (byteArrOs != null &&
                            byteArrOs.size() > 0)
                    {
                        byte[] bytesToEncrypt = byteArrOs.toByteArray();

                        byte[] bytesEncrypted = CryptoUtils.getInstance().encryptData(bytesToEncrypt,
                                passwdString, Logger.MODULE_NAME);

                        // write the encrypted file
                        if (bytesEncrypted != null &&
                                bytesEncrypted.length > 0)
                        {
                            ByteArrayInputStream byteArrIs = new ByteArrayInputStream(bytesEncrypted);
                            // The encrypted output goes next to the original as <filename>.enc,
                            // and the original is not overwritten.
                            long bytesWritten = FileUtils.getInstance().storeFileContent(byteArrIs,
                                    attachment.getPath(),
                                    attachment.getFilename() + ".enc",
                                    false);

                            //debug
                            Logger.getInstance().logStartup(LogLevel.INFO,
                                    "DbAndroidImpl::encryptAttachment: " +
                                    "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                    "path = " + attachment.getPath() + ", " +
                                    "filename = " + attachment.getFilename() + ", " +
                                    "encryptedSize = " + bytesWritten,
                                    timeStart);

                            // The plain file is deleted only after a non-empty .enc file was
                            // written. A failed write leaves the plain file in place, so a later
                            // pass retries it.
                            if (bytesWritten > 0)
                            {
                                // encrypted file written; remove unencrypted file
                                boolean attDeleted = FileUtils.getInstance().deleteFile(attachmentFilePath);

                                //debug
                                Logger.getInstance().logStartup(LogLevel.INFO,
                                        "DbAndroidImpl::encryptAttachment: " +
                                        "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                        "path = " + attachment.getPath() + ", " +
                                        "filename = " + attachment.getFilename() + ", " +
                                        "deletedOrig = " + attDeleted,
                                        timeStart);
                            }
                        }
                        else
                        {
                            //debug
                            Logger.getInstance().logStartup(LogLevel.ERROR,
                                    "DbAndroidImpl::encryptAttachment: " +
                                    "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                    "path = " + attachment.getPath() + ", " +
                                    "filename = " + attachment.getFilename() + ", " +
                                    "unable to encrypt",
                                    timeStart);
                        }
                    }
                    else
                    {
                        //debug
                        Logger.getInstance().logStartup(LogLevel.ERROR,
                                "DbAndroidImpl::encryptAttachment: " +
                                "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                                "path = " + attachment.getPath() + ", " +
                                "filename = " + attachment.getFilename() + ", " +
                                "unencrypted attachment not found",
                                timeStart);
                    }
                }
                else
                {
                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptAttachment: " +
                            "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                            "path = " + attachment.getPath() + ", " +
                            "filename = " + attachment.getFilename() + ", " +
                            "already encrypted",
                            timeStart);
                }
            }
            catch (Exception e)
            {
                // Any failure for one file is logged at WARN and does not stop the loop over the
                // remaining attachments.
                e.printStackTrace();

                //error
                Logger.getInstance().logStartup(LogLevel.WARN,
                        "DbAndroidImpl::encryptAttachment: " +
                        "attachment [" + attachmentIndex + "/" + numAttachments + "] " +
                        "Exception caught: attachment file not encrypted, file = " +
                        attachmentFilePath,
                        timeStart, e);
            }
        }
    }

    //private::encryptDb
    private boolean encryptDb(String passwdString)
    {
        // Starts true, and any failed step below sets it to false. A fully successful run is the
        // only case that returns true.
        boolean ret = true;

        // check if encrypted db exists; if yes, delete it
        boolean dbEncExists = existsDb(".enc");

        //debug
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbAndroidImpl::encryptDb: " +
                "dbEncExists = " + dbEncExists,
                System.currentTimeMillis());

        //convenience variable
        boolean dbEncExistsRemoved = true;

        if (dbEncExists)
        {
            try
            {
                // This is the same path that existsDb(".enc") checked, for example
                // dbDirectory/vvm.db.enc.
                String dbEncFile = dbDirectory +
                        File.separator +
                        "vvm.db" + ".enc";

                // Within this block dbEncExists is true, so the else branch always sets
                // dbEncExistsRemoved to false.
                if (FileUtils.getInstance().deleteFile(dbEncFile))
                {
                    //assign
                    dbEncExistsRemoved = true;
                }
                else
                {
                    //assign
                    dbEncExistsRemoved = !dbEncExists;
                }
            }
            catch (VzVisualVoicemailException e)
            {
                //error
                Logger.getInstance().logStartup(LogLevel.ERROR,
                        "DbAndroidImpl::encryptDb: " +
                        "Exception caught: " +
                        e.getMessage(),
                        System.currentTimeMillis(), e);

                //assign
                dbEncExistsRemoved = false;
            }
        }

        //debug
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbAndroidImpl::encryptDb: dbEncExistsRemoved = " +
                dbEncExistsRemoved,
                System.currentTimeMillis());

        // Encryption runs only when no stale vvm.db.enc remains. ATTACH then writes into a new
        // file instead of one that already holds data.
        if (dbEncExistsRemoved)
        {
            //convenience variables
            String dbFileName = dbDirectory +
                    File.separator +
                    "vvm.db";

            //flag to track success
            boolean dbEncSuccess = false;

            //need synchronized access to database
            synchronized (dbLock)
            {
                //db
                SQLiteDatabase db = null;

                try
                {
                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "opending db = " + dbFileName,
                            System.currentTimeMillis());

                    // open the unencrypted db
                    db = SQLiteDatabase.openDatabase(dbFileName, "",
                            null, SQLiteDatabase.CREATE_IF_NECESSARY);

                    // quotes doubled so they stay inside the SQL string literals
                    db.rawExecSQL("ATTACH DATABASE '" + (dbFileName + ".enc").replace("'", "''")
                            + "' AS encrypted KEY '" + String.valueOf(passwdString).replace("'", "''") + "';");
                    // sqlcipher_export copies the schema and data of the main database into the
                    // attached 'encrypted' database. The ATTACH must have succeeded before this
                    // runs.
                    db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                    db.rawExecSQL("DETACH DATABASE encrypted;");

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "encryption sql complete",
                            System.currentTimeMillis());
                    
                    // The schema version is read from the unencrypted database here and written
                    // into the encrypted copy further down. The encrypted copy is then opened at
                    // the same version as the original.
                    int version = db.getVersion();

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "version = " + version,
                            System.currentTimeMillis());

                    //close the db
                    db.close();
                    // Cleared after closing so the finally block does not close this handle a
                    // second time.
                    db = null;

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "opending db = " + dbFileName + ".enc",
                            System.currentTimeMillis());

                    //open the encrypted db and set version
                    db = SQLiteDatabase.openDatabase(dbFileName + ".enc",
                                    passwdString,
                                    null,
                                    SQLiteDatabase.OPEN_READWRITE);

                    // This has to run on a separate open with the key, after the first handle is
                    // closed. The version is applied to the .enc file, not to the original.
                    db.setVersion(version);

                    //close the db
                    db.close();
                    // Cleared for the same reason, now for the encrypted handle.
                    db = null;

                    //assign
                    dbEncSuccess = true;

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "encryption complete",
                            System.currentTimeMillis());
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    //error
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::getTableNamesInternal: " +
                            "Exception caught: " +
                            e.getMessage(),
                            System.currentTimeMillis(), e);
                }
                finally
                {
                    // On an exception part way through, this closes whichever handle is still
                    // open: the plain one or the encrypted one.
                    if (db != null)
                    {
                        db.close();
                        db = null;
                    }
                }
            }

            //debug
            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::encryptDb: " +
                    "encrypted = " + dbEncSuccess,
                    System.currentTimeMillis());

            // The order below is: delete the plain database, delete its journal, copy vvm.db.enc
            // over vvm.db, then delete vvm.db.enc. If the copy fails after the delete, the data
            // exists only in vvm.db.enc and ret becomes false.
            if (dbEncSuccess)
            {
                //convenience variables
                boolean unencrDbDeleted = false;
                boolean encrDbCopied = false;

                try
                {
                    // delete the original db
                    unencrDbDeleted = FileUtils.getInstance().deleteFile(dbFileName);

                    //debug
                    Logger.getInstance().logStartup(LogLevel.INFO,
                            "DbAndroidImpl::encryptDb: " +
                            "deleted = " + unencrDbDeleted,
                            System.currentTimeMillis());

                    if (unencrDbDeleted)
                    {
                        // The journal belongs to the deleted plain file. It is removed so it is
                        // not paired with the encrypted copy at the same name.
                        if (existsDb("-journal"))
                        {
                            //delete journal file
                            boolean deleted = FileUtils.getInstance().deleteFile(dbFileName + "-journal");

                            //debug
                            Logger.getInstance().logStartup(LogLevel.INFO,
                                    "DbAndroidImpl::encryptDb: " +
                                    "deletedJ = " + deleted,
                                    System.currentTimeMillis());
                        }

                        //copy the file
                        encrDbCopied = FileUtils.getInstance().copyFile(
                                dbDirectory,
                                "vvm.db" + ".enc",
                                dbDirectory,
                                "vvm.db",
                                false
                        );

                        //debug
                        Logger.getInstance().logStartup(LogLevel.INFO,
                                "DbAndroidImpl::encryptDb: " +
                                "copied = " + encrDbCopied,
                                System.currentTimeMillis());

                        // The .enc file is deleted only after a successful copy. If the copy
                        // fails, vvm.db.enc is kept as the only copy.
                        if (encrDbCopied)
                        {
                            // delete encrypted database file
                            boolean deleted = FileUtils.getInstance().deleteFile(dbFileName + ".enc");
                            
                            //debug
                            Logger.getInstance().logStartup(LogLevel.INFO,
                                    "DbAndroidImpl::encryptDb: " +
                                    "deleted2 = " + deleted,
                                    System.currentTimeMillis());

                            // A leftover vvm.db.enc does not stop use of the copied vvm.db. The
                            // next call to encryptDb deletes it first, in the dbEncExists branch.
                            if (deleted == false)
                            {
                                //error
                                Logger.getInstance().logStartup(LogLevel.ERROR,
                                        "DbAndroidImpl::encryptDb: " +
                                        "cannot delete encrypted db file",
                                        System.currentTimeMillis());

                                // keep going but reset the flag
                                ret = false;
                            }
                        }
                        else
                        {
                            //error
                            Logger.getInstance().logStartup(LogLevel.ERROR,
                                    "DbAndroidImpl::encryptDb: " +
                                    "cannot copy encrypted db file",
                                    System.currentTimeMillis());

                            //assign
                            ret = false;
                        }
                    }
                    else
                    {
                        //error
                        Logger.getInstance().logStartup(LogLevel.ERROR,
                                "DbAndroidImpl::encryptDb: " +
                                "cannot delete unencrypted db file",
                                System.currentTimeMillis());

                        //assign
                        ret = false;
                    }
                }
                catch (VzVisualVoicemailException e)
                {
                    //error
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::encryptDb: " +
                            "Exception caught: " +
                            e.getMessage(),
                            System.currentTimeMillis(), e);

                    //assign
                    ret = false;
                }
            }
            else
            {
                //error
                Logger.getInstance().logStartup(LogLevel.ERROR,
                        "DbAndroidImpl::encryptDb: " +
                        "cannot encrypt db file",
                        System.currentTimeMillis());

                //assign
                ret = false;
            }
        }
        else
        {
            //assign
            ret = false;
        }

        //return the result
        return ret;
    }

    //private::existsDb(String)
    /**
     * Return true if the file exists, false otherwise.
     * @param extension The file extension.
     * @return true if the file exists, false otherwise.
     */
    private boolean existsDb(String extension)
    {
        // The initial value is always replaced: by the isFile result, or by false if that throws.
        boolean ret = true;

        try
        {
            // The extension is appended directly to vvm.db. For example, "-journal" gives
            // dbDirectory/vvm.db-journal.
            String dbFileUnencryptedName = dbDirectory +
                    File.separator +
                    "vvm.db" + extension;

            ret = FileUtils.getInstance().isFile(dbFileUnencryptedName);
        }
        catch (VzVisualVoicemailException e)
        {
            //error
            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbAndroidImpl::existsDb: " +
                    "Exception caught: " +
                    e.getMessage(),
                    System.currentTimeMillis(), e);

            //assign
            ret = false;
        }

        //return the result
        return ret;
    }

    //private::getAttachmentInternal
    /**
     * Get the {@link VzAttachment} object for the given Id from the database using the given
     * {@link SQLiteDatabase} instance. Caller should hold the lock instance.
     * @param attachmentId The attachment Id.
     * @param db The {@link SQLiteDatabase} instance.
     * @return The {@link VzAttachment} object for the given attachment Id, null if no record found.
     */
    private VzAttachment getAttachmentInternal(String attachmentId,
                                               SQLiteDatabase db)
    {
        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentInternal: attachmentId = " +
                attachmentId);

        //convenience variables
        Cursor cursor = null;
        // Stays null when no row matches or when the query fails.
        VzAttachment ret = null;

        try
        {
            cursor = db.query("VzAttachment",
                    null,
                    "Id = ?",
                    new String[] { attachmentId },
                    null,
                    null,
                    null);

            //check to ensure that we got valid cursor from the database
            if (cursor != null)
            {
                //check if cursor move to next record
                if (cursor.moveToNext())
                {
                    ret = getVzAttachmentInternal(cursor);
                }
            }
            else
            {
                //error
                Logger.getInstance().error(
                        "DbAndroidImpl::getAttachmentInternal: Got null cursor:");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::getAttachmentInternal: Exception caught: " +
                    e.getMessage(), e);
        }
        finally
        {
            if (cursor != null)
            {
                // The cursor is closed on every path, including after an exception.
                cursor.close();
            }
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentInternal: ret = " +
                (ret != null ? ret.toDebugString() : null));

        //return the result
        return ret;
    }

    //private::getAttachmentsInternal(SQLiteDatabase)
    /**
     * Get the list of {@link VzAttachment} objects from the database using the given
     * {@link SQLiteDatabase} instance. Caller should hold the lock instance.
     * @param db The {@link SQLiteDatabase} instance.
     * @return The list of {@link VzAttachment} objects, null if not found.
     */
    private ArrayList<VzAttachment> getAttachmentsInternal(SQLiteDatabase db)
    {
        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentsInternal:");

        //convenience variables
        Cursor cursor = null;
        // Created lazily, so no rows gives null rather than an empty list.
        ArrayList<VzAttachment> ret = null;

        try
        {
            cursor = db.query("VzAttachment",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            //check to ensure that we got valid cursor from the database
            if (cursor != null)
            {
                //read all records
                while (cursor.moveToNext())
                {
                    // Rows are appended in cursor order. If an exception occurs part way through,
                    // the rows read so far are returned.
                    VzAttachment vzAttachment = getVzAttachmentInternal(cursor);

                    //check to ensure valid list
                    if (ret == null)
                    {
                        ret = new ArrayList<>();
                    }

                    //add to the list
                    ret.add(vzAttachment);
                }
            }
            else
            {
                //error
                Logger.getInstance().error(
                        "DbAndroidImpl::getAttachmentsInternal: Got null cursor:");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            //error
            Logger.getInstance().error(
                    "DbAndroidImpl::getAttachmentsInternal: Exception caught: " +
                    e.getMessage(), e);
        }
        finally
        {
            if (cursor != null)
            {
                // The cursor is closed on every path, including after an exception.
                cursor.close();
            }
        }

        //debug
        Logger.getInstance().debug(
                "DbAndroidImpl::getAttachmentsInternal: ret = " +
                VisualVoicemailUtils.getInstance().toAttachmentConcatStr(ret, ","));

        //return the result
        return ret;
    }
}
