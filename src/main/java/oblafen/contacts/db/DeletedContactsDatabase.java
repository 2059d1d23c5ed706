/*
 * An SQLCipher-encrypted open helper for a two-column table that records a contact id with the
 * time it was deleted. The constructor follows the same order as ContactsDatabase: load native
 * libraries through ReLinker, fetch the password, migrate the plain-text file and SQLCipher
 * format, then open and cache one writable handle. getDatabase returns that handle, which is null
 * if initialization threw.
 */
package oblafen.contacts.db;

import com.getkeepsafe.relinker.ReLinker;

import android.content.Context;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.utils.DatabaseUtils;

public class DeletedContactsDatabase extends SQLiteOpenHelper {

    private static final String TAG = "DeletedContactsDatabase";

    public static final String AUTHORITY = FlavorConfig.getContactsContentProviderAuthority();

    /**
     * It shares the authority with ContactsDatabase, so the table name in the path is the only
     * thing that tells the two URIs apart.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DeletedContactsDatabase.TABLE_NAME);

    protected static final String TABLE_NAME = "CUSTOM_DELETED_CONTACTS_TABLE";

    private static final String DATABASE_NAME = "com.meldevo.oblafen.deleted.contacts.custom.encrypted.db";
    private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.deleted.contacts.custom.db";

    /**
     * The upgrade callback below has no steps, so raising this value alone leaves an existing
     * table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String CONTACT_ID = "_id";
    /**
     * Stored as an INTEGER. Nothing here fixes its unit; that is up to the code that writes it.
     */
    public static final String CONTACT_DELETED_TIMESTAMP = "contact_deleted_timestamp";


    private String pwd;

    private SQLiteDatabase database;


    public DeletedContactsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        Log.add(TAG, ": <init>");

        try {
            SQLiteDatabase.loadLibs(context, libNames -> {
                for (String libName : libNames) {
                    ReLinker.loadLibrary(context, libName);
                }
            });
            pwd = DatabaseUtils.getDbPassword(context);
            DatabaseUtils.migrateDatabase(context, DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);
            DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);
            // The first open runs onCreate on a new file, which creates the table before any
            // caller can use getDatabase.
            database = getWritableDatabaseInternal();
        }
        catch (Exception e) {
            Log.addLog("DeletedContactsDatabase: SQLiteDatabase Init exception");
            Log.printStackTrace(e);
        }
    }

    /**
     * IF NOT EXISTS lets this run on an existing file without error. Like the contacts table, _id
     * has no key or uniqueness constraint. SQL errors are logged instead of thrown.
     */
    private void createDeletedContactsTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");

        builder.append(TABLE_NAME);
        builder.append(" (");
        builder.append(CONTACT_ID + " INTEGER,");
        builder.append(CONTACT_DELETED_TIMESTAMP + " INTEGER");
        builder.append(");");

        try {
            db.execSQL(builder.toString());
        }
        catch (SQLException sqle) {
            Log.printStackTrace(sqle);
        }
    }

    /**
     * Tries the stored password, then an empty one. An exception from the second attempt goes up
     * to the constructor's catch, which leaves database null.
     */
    private SQLiteDatabase getWritableDatabaseInternal() {
        long start = System.currentTimeMillis();
        SQLiteDatabase database = null;
        try {
            Log.add(TAG, ": getWritableDatabaseInternal: open encrypted");
            database = this.getWritableDatabase(pwd);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            Log.add(TAG, ": getWritableDatabaseInternal: retry plain text");
            // Just in case we were not on encrypted db
            database = this.getWritableDatabase("");
        }
        long end = System.currentTimeMillis();
        Log.add(TAG, ": getWritableDatabaseInternal: performance=" + (end - start));
        return database;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.add(TAG + ": finalize");
        if (database != null) {
            Log.add(TAG + ": finalize: closing database");
            database.close();
        }
        super.finalize();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createDeletedContactsTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
