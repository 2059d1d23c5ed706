/*
 * Checks whether a messaging database on disk can be read with a given SQLCipher key and, when a
 * readable plain database is found while a key is supplied, rewrites it encrypted in place.
 * verifyEncryptDb locates the file through FileUtils, probes it by listing tables with and without
 * the key, and calls encryptDb only in that plain-with-key case. Every database open in these
 * methods happens inside dbLock. The class is a lazily created singleton that deleteInstance
 * discards.
 */
package com.pelvatix.messaging.internal.utils;

import app.platform.common.util.logging.Log2;

import com.pelvatix.messaging.internal.enums.DbEncryptionState;
import com.pelvatix.messaging.internal.enums.FileStorageLocation;
import com.pelvatix.messaging.internal.enums.MessagingDb;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DbUtils {
    /**
     * Serializes every probe and encryption of a database file made through this instance.
     */
    private final Object dbLock = new Object();

    private static DbUtils instance;

    /**
     * Drops the shared instance so the next getInstance call builds a new one, with its own
     * dbLock.
     */
    public static void deleteInstance() {
        if (instance !=null) {
            instance = null;
        }
    }

    public static synchronized DbUtils getInstance() {
        if(instance == null) {
            instance = new DbUtils();
        }
        return instance;
    }

    private DbUtils(){
    }

    /**
     * No file gives OK_START_YES or OK_START_NO; with a key, tables readable with it give OK,
     * tables readable only without a key lead to encryption (OK_NOW or ERROR), and unreadable both
     * ways gives ERROR_INVALID_KEY; with no key, readable gives OK_NONE, otherwise ERROR_NO_KEY.
     */
    public DbEncryptionState verifyEncryptDb(MessagingDb db, String key) {
        DbEncryptionState ret = DbEncryptionState.UNKNOWN;

        // Null and empty keys are treated alike as no key.
        boolean dbKeySpecified = (key != null) && !key.equals("");
        Log2.info(DbUtils.class, "verifyEncryptDb: (" + db + "): keySpecified = " + dbKeySpecified);

        // An empty suffix looks for the db file itself; the result is used as the directory
        // holding it, and null means none was found or the lookup threw.
        String dbExistsDir = existsFileDb(db, "");
        Log2.info(DbUtils.class, "verifyEncryptDb: (" + db + "): dbExistsDir = " + dbExistsDir);
        if (dbExistsDir != null) {
            String dbFilePath = dbExistsDir + File.separator + db.getDbFileName();

            boolean isEncrypted;
            if (dbKeySpecified) {
                ArrayList<String> tableNames = getTableNames(db, dbFilePath, key);
                // A null list counts as failure, and getTableNamesInternal returns null when there
                // are no tables, so a db with no tables is never verified with any key.
                boolean dbKeyVerified = ((tableNames != null) && (tableNames.size() > 0));
                Log2.info(DbUtils.class, "verifyEncryptDb: (" + db + "): dbKeyVerified = " + dbKeyVerified);
                if (dbKeyVerified) {
                    ret = DbEncryptionState.OK;
                } else {
                    // Retrying with an empty key tells a wrong key apart from a plain db: if the
                    // plain open also lists no tables, the file is taken to be encrypted with some
                    // other key.
                    tableNames = getTableNames(db, dbFilePath, "");
                    isEncrypted = ((tableNames == null) || (tableNames.size() == 0));
                    Log2.info(DbUtils.class, "verifyEncryptDb: (" + db + "): isEncrypted = " + isEncrypted);
                    if (isEncrypted) {
                        ret = DbEncryptionState.ERROR_INVALID_KEY;
                    } else {
                        // The file is plain but a key was supplied, so it is rewritten encrypted
                        // with that key; a false result gives ERROR.
                        boolean nowEncrypted = encryptDb(dbFilePath, db, key);
                        Log2.info(DbUtils.class, "verifyEncryptDb: (" + db + "): nowEncrypted = " + nowEncrypted);
                        ret = nowEncrypted ? DbEncryptionState.OK_NOW : DbEncryptionState.ERROR;
                    }
                }
            } else {
                ArrayList<String> tableNames = getTableNames(db, dbFilePath, "");
                // Example: a plain db with two tables yields a list of size 2, so isEncrypted is
                // false and the result is OK_NONE.
                isEncrypted = ((tableNames == null) || (tableNames.size() == 0));
                Log2.info(DbUtils.class, "verifyEncryptDb: (" + db + "): isEncrypted = " + isEncrypted);
                ret = isEncrypted ? DbEncryptionState.ERROR_NO_KEY : DbEncryptionState.OK_NONE;
            }
        } else {
            ret = dbKeySpecified ? DbEncryptionState.OK_START_YES : DbEncryptionState.OK_START_NO;
        }

        return ret;
    }

    /**
     * Appends the suffix to the db's file name, e.g. MESSAGE with ".enc" becomes "message.db.enc",
     * and asks FileUtils for it under DATABASES; exceptions are logged and give null.
     */
    private String existsFileDb(MessagingDb db, String extension) {
        Log2.info(DbUtils.class, "existsDb: (" + db + "): suffix = " + extension);
        String ret = null;
        try {
            String fileName = db.getDbFileName() + extension;
            ret = FileUtils.getInstance().existsFile(fileName, FileStorageLocation.DATABASES);
        } catch (Exception e) {
            Log2.error(DbUtils.class, "existsDb: (" + db + "): Exception caught: " + e.getMessage(), e);
        }
        Log2.info(DbUtils.class, "existsDb: (" + db + "): ret = " + ret);

        return ret;
    }

    /**
     * Opens the db with the given key and returns its table names,
     * or null if no table could be listed.
     * */
    private ArrayList<String> getTableNames(MessagingDb db, String dbFilePath, String key) {
        ArrayList<String> ret = null;

        // Held across open, listing and close so no other probe or encryption on this instance
        // touches a db meanwhile.
        synchronized (dbLock) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = SQLiteDatabase.openDatabase(dbFilePath, key, null, SQLiteDatabase.OPEN_READWRITE);

                ret = getTableNamesInternal(db, key, sqLiteDatabase);
            } catch (Exception e) {
                if ((key != null) && !key.equals("")) {
                    Log2.error(getClass(), "getTableNames: (" + db + "): exception when listing "
                            + "tables with key, meaning the key is incorrect OR the db is not encrypted: " + e.getMessage(), e);
                } else {
                    Log2.info(getClass(), "getTableNames: (" + db + "): exception when listing "
                            + "tables with no key, meaning the db is encrypted");
                }
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            }
        }

        return ret;
    }

    /**
     * Reads table names from sqlite_master; ret stays null rather than empty on zero rows, a null
     * cursor or an exception, so callers see all three as one failure.
     */
    private ArrayList<String> getTableNamesInternal(MessagingDb db, String key, SQLiteDatabase sqLiteDatabase) {
        Log2.debug(DbUtils.class, "getTableNamesInternal: (" + db + ")");
        ArrayList<String> ret = null;

        Cursor cursor = null;
        try {
            sqLiteDatabase.execSQL("PRAGMA KEY='" + escapeSqlLiteral(key) + "';");
            final String query = String.format("SELECT name FROM sqlite_master WHERE type='table';");
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    if (ret == null) {
                        ret = new ArrayList<String>();
                    }

                    ret.add(tableName);
                }
            } else {
                Log2.error(getClass(), "getTableNamesInternal: (" + db + "): Got null cursor");
            }
        } catch (Exception e) {
            Log2.error(getClass(), "getTableNamesInternal: (" + db + "): Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log2.debug(DbUtils.class, "getTableNamesInternal: (" + db + "): ret = " + ret);
        return ret;
    }

    /**
     * Exports the plain db into a sibling ".enc" file under the key, copies that file back over
     * the original path and removes the temporary; returns true only if every step up to deleting
     * the .enc file succeeded.
     */
    private boolean encryptDb(String dbFilePath, MessagingDb db, String key) {
        boolean ret = false;

        // A leftover .enc file is deleted first because the export attaches that same path; if it
        // cannot be removed, nothing else is tried and false is returned.
        String dbEncExistsDir = existsFileDb(db, ".enc");
        Log2.info(DbUtils.class, "encryptDb: (" + db + "): dbEncExistsDir = " + dbEncExistsDir);
        boolean dbEncExistsRemoved = true;
        if (dbEncExistsDir != null) {
            try {
                String dbEncFilePath = dbEncExistsDir + File.separator + db.getDbFileName() + ".enc";
                dbEncExistsRemoved = FileUtils.getInstance().deleteFile(dbEncFilePath);
            } catch (Exception e) {
                dbEncExistsRemoved = false;
                Log2.error(DbUtils.class, "encryptDb: (" + db + "): Exception caught: " + e.getMessage(), e);
            }
        }
        Log2.info(DbUtils.class, "encryptDb: (" + db + "): dbEncExistsRemoved = " + dbEncExistsRemoved);

        if (dbEncExistsRemoved) {
            boolean encrypted = false;
            synchronized (dbLock) {
                // holds whichever db is currently open, so it can be closed on failure
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    Log2.info(getClass(), "encryptDb: (" + db + "): opending db = " + dbFilePath);
                    sqLiteDatabase = SQLiteDatabase.openDatabase(dbFilePath, "", null, SQLiteDatabase.CREATE_IF_NECESSARY);
                    String attachedCommand;
                    String encryptCommand;
                    String detachedCommand;

                    // Attaches the .enc path as a database named encrypted, keyed with the key;
                    // path and key are escaped, e.g. a key ab'c is written as 'ab''c'.
                    attachedCommand = "ATTACH DATABASE '" + escapeSqlLiteral(dbFilePath) + ".enc' AS encrypted KEY '"
                            + escapeSqlLiteral(key) + "';";
                    sqLiteDatabase.rawExecSQL(attachedCommand);

                    // sqlcipher_export copies the schema and data of the main db into the attached
                    // encrypted one.
                    encryptCommand = "SELECT sqlcipher_export('encrypted')";
                    sqLiteDatabase.rawExecSQL(encryptCommand);

                    detachedCommand = "DETACH DATABASE encrypted;";
                    sqLiteDatabase.rawExecSQL(detachedCommand);

                    Log2.info(getClass(), "encryptDb: (" + db + "): encryption sql complete");

                    // The version is read from the plain db and written onto the encrypted copy
                    // below so both carry the same number.
                    int version = sqLiteDatabase.getVersion();
                    Log2.info(getClass(), "encryptDb: (" + db + "): version = " + version);

                    sqLiteDatabase.close();

                    Log2.info(getClass(), "encryptDb: (" + db + "): opending db = " + dbFilePath + ".enc");
                    // Reopening with the key makes any failure to open the new file land in the
                    // catch, leaving encrypted false, and allows setVersion on it.
                    sqLiteDatabase = SQLiteDatabase.openDatabase(dbFilePath + ".enc", key, null, SQLiteDatabase.OPEN_READWRITE);

                    sqLiteDatabase.setVersion(version);

                    sqLiteDatabase.close();
                    // Nulling the handle after a clean close keeps the finally block from closing
                    // it again.
                    sqLiteDatabase = null;

                    Log2.info(getClass(), "encryptDb: (" + db + "): encryption complete");
                    encrypted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log2.error(getClass(), "encryptDb: (" + db + "): Exception caught: " + e.getMessage(), e);
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.close();
                    }
                }
            }
            Log2.info(DbUtils.class, "encryptDb: (" + db + "): encrypted = " + encrypted);

            if (encrypted) {
                try {
                    // Order matters: the plain file and its journal go first, the .enc copy is
                    // then written to the original path, and the .enc file is deleted only after a
                    // successful copy, so a failed copy leaves it in place.
                    boolean deleted = FileUtils.getInstance().deleteFile(dbFilePath);
                    Log2.info(getClass(), "encryptDb: (" + db + "): deleted = " + deleted);
                    if (deleted) {
                        // A failure to delete the journal is only logged and does not change the
                        // result.
                        String dbJournalDir = existsFileDb(db, "-journal");
                        if (dbJournalDir != null) {
                            String dbJournalFilePath = dbJournalDir + File.separator + db.getDbFileName() + "-journal";
                            boolean deletedJ = FileUtils.getInstance().deleteFile(dbJournalFilePath);
                            Log2.info(getClass(), "encryptDb: (" + db + "): deletedJ = " + deletedJ);
                        }

                        boolean copied = FileUtils.getInstance().copyFile(dbFilePath + ".enc", dbFilePath, false);
                        Log2.info(getClass(), "encryptDb: (" + db + "): copied = " + copied);
                        if (copied) {
                            boolean deleted2 = FileUtils.getInstance().deleteFile(dbFilePath + ".enc");
                            Log2.info(getClass(), "encryptDb: (" + db + "): deleted2 = " + deleted2);
                            if (deleted2) {
                                ret = true;
                            } else {
                                Log2.error(getClass(), "encryptDb: (" + db + "): cannot delete encrypted db file");
                            }
                        } else {
                            Log2.error(getClass(), "encryptDb: (" + db + "): cannot copy encrypted db file");
                        }
                    } else {
                        Log2.error(getClass(), "encryptDb: (" + db + "): cannot delete unencrypted db file");
                    }
                } catch (Exception e) {
                    Log2.error(DbUtils.class, "encryptDb: (" + db + "): Exception caught: " + e.getMessage(), e);
                }
            } else {
                Log2.error(DbUtils.class, "encryptDb: (" + db + "): cannot encrypt db file");
            }
        }

        return ret;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private static String escapeSqlLiteral(String value) {
        // Example: O'Brien becomes O''Brien; null input returns null.
        return value == null ? null : value.replace("'", "''");
    }
}
