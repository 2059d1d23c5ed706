/*
 * Handles the encrypted app databases. getDbPassword supplies a key, and migrateDatabase copies an
 * existing database file into a new file encrypted with that key. migrateSQLCipher opens a
 * database with MigrationHook, which runs the SQLCipher format migration and saves its outcome in
 * preferences.
 */
package oblafen.utils;

import android.content.Context;
import android.provider.Settings;

import com.meldevo.utils.Log;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {
    private static final String TAG = "DatabaseUtils";
    private static final int SQL_CIPHER_VERSION = 3;
    private static final String CIPHER_MIGRATION_PREFIX = "cipher_migration_";

    /**
     * The password is the device's ANDROID_ID secure setting, so it depends on that setting's
     * value on the device.
     */
    public static String getDbPassword(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Does nothing when the old file is absent. The steps run in order: clear the target, export,
     * copy the version, check that the new file opens with the key, then delete the original.
     */
    public static void migrateDatabase(Context context, String oldDbName, String newDbName, String password) {
        SQLiteDatabase newDb = null;
        SQLiteDatabase oldDb = null;
        try {
            File newFile = context.getDatabasePath(newDbName);
            // The old file is resolved in the same directory as the new database's path, not
            // through getDatabasePath.
            File originalFile = new File(newFile.getParentFile().getAbsolutePath() + "/" + oldDbName);
            Log.add(TAG, ": migrateDatabase: originalFile=", originalFile.getAbsolutePath());
            Log.add(TAG, ": migrateDatabase: newFile=", newFile.getAbsolutePath());
            if (originalFile.exists()) {
                // Make sure the target file is absent or empty before sqlcipher_export below.
                boolean createNewDb = false;
                if (!newFile.exists()) {
                    Log.add(TAG, ": migrateDatabase: file NOT found: ", newFile.getAbsolutePath());
                    // Creates the database directory so the ATTACH below can create the target
                    // file.
                    newFile.getParentFile().mkdirs();
                } else {
                    Log.add(TAG, ": migrateDatabase: file found: ", newFile.getAbsolutePath());
                    if (!newFile.delete()) {
                        Log.add(TAG, ": migrateDatabase: Unable to delete dummy db file!");
                        createNewDb = true;
                    }
                }

                // The existing target could not be deleted, so strip its metadata table instead.
                if (createNewDb) {
                    // Opened with an empty key, then closed before the export attaches the same
                    // file.
                    SQLiteDatabase dummyDb = SQLiteDatabase.openOrCreateDatabase(newFile, "", null);
                    dummyDb.rawExecSQL("drop table android_metadata;");
                    dummyDb.close();
                }
                Log.add(TAG, ": migrateDatabase: create tmp file");

                // Open original db
                oldDb = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

                // Export DB from original to new encrypted db
                Log.add(TAG, ": migrateDatabase: export encrypted DB");
                // ATTACH opens the target file under the password. sqlcipher_export then copies
                // the schema and data from the main database into it, and DETACH releases it
                // before the version is read.
                String sqlCommand = String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), password);
                oldDb.rawExecSQL(sqlCommand);
                oldDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                oldDb.rawExecSQL("DETACH DATABASE encrypted;");

                // Save version before closing
                int version = oldDb.getVersion();

                // Close olddb
                oldDb.close();
                // Nulled so the finally block does not close it a second time.
                oldDb = null;

                // Verify that db is encrypted
                Log.add(TAG, ": migrateDatabase: verify DB is encrypted");
                // Opening with the password throws if the key does not match, and that is how this
                // step checks the encryption. The exception leaves the method after the finally
                // block runs, so the original file is kept.
                newDb = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), password, null, SQLiteDatabase.OPEN_READWRITE);
                newDb.setVersion(version);
                newDb.close();
                newDb = null;

                // Delete old db
                Log.add(TAG, ": migrateDatabase: delete original file");
                // Reached only after the new file opened with the key. The return value of delete
                // is ignored.
                originalFile.delete();
            }
        } finally {
            // Closes any handle left open when an exception cut the steps short.
            if (oldDb != null) {
                oldDb.close();
            }
            if (newDb != null) {
                newDb.close();
            }
        }
    }

    /**
     * The file is created if it is missing and is closed right away. All of the work happens in
     * the hook while the database is open.
     */
    public static void migrateSQLCipher(final Context context, final String databaseName,
                                        final String password) {
        // Opening with the hook runs PRAGMA cipher_migrate and records the outcome
        String dbPath = context.getDatabasePath(databaseName).getAbsolutePath();
        SQLiteDatabase.openOrCreateDatabase(dbPath, password, null,
                new MigrationHook(context, databaseName)).close();
    }
}
