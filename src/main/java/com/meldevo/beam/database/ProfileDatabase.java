/*
 * Holds the user profile in an encrypted SQLCipher database, set up like the meeting rooms one:
 * load the native libraries, get the password, run both migrations, then open and keep the handle
 * for getDatabase. The table has no primary key and createContentValues always writes 0 as _id, so
 * the row id a provider insert returns is SQLite's own rowid. ProfileContentProvider does all
 * reads and writes on the held handle. Raising DATABASE_VERSION drops and recreates the table,
 * which discards the stored profile.
 */
package com.meldevo.beam.database;

import com.getkeepsafe.relinker.ReLinker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.meldevo.beam.models.ProfileEntry;
import com.meldevo.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.utils.DatabaseUtils;

public class ProfileDatabase extends SQLiteOpenHelper {
    public static final String AUTHORITY = "com.meldevo.oblafen.profile.db";
    /**
     * TABLE_NAME is a compile-time constant, so using it above its declaration still yields the
     * full path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ProfileDatabase.TABLE_NAME);
    public static final String TABLE_NAME = "PROFILE_TABLE";

    public static final String _ID = "_id";
    public static final String COL_PREFIX_NAME = "prefix_name";
    public static final String COL_FIRST_NAME = "first_name";
    public static final String COL_MIDDLE_NAME = "middle_name";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_SUFFIX_NAME = "suffix_name";
    public static final String COL_COMPANY = "company";
    public static final String COL_POSITION = "position";
    private static final String TAG = "ProfileDatabaseHelper";
    private static final String DATABASE_NAME = "com.meldevo.oblafen.profile.encrypted.db";
    private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.profile.db";
    /**
     * A file stored at a lower version, such as 3, goes through onUpgrade on open.
     */
    private static final int DATABASE_VERSION = 4;

    private SQLiteDatabase database;
    private String pwd;

    /**
     * The context is not stored, because onCreate only creates an empty table and needs no
     * resources.
     */
    ProfileDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.addLog(TAG + ": ProfileDatabaseHelper creation");

        try {
            SQLiteDatabase.loadLibs(context, libraries -> {
                for(String library : libraries) {
                    ReLinker.loadLibrary(context, library);
                }
            });

            pwd = DatabaseUtils.getDbPassword(context);
            DatabaseUtils.migrateDatabase(context, DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);
            DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);

            // Opening here runs onCreate or onUpgrade as the stored version requires. If this or
            // an earlier step throws, database stays null and getDatabase returns null.
            database = getWritableDatabaseInternal();
        } catch (Exception e) {
            Log.addLog(TAG + ": SQLiteDatabase Init exception");
            Log.printStackTrace(e);
        }
    }

    /**
     * The cursor must sit on a row whose projection holds all eight columns, as
     * PROFILE_ENTRY_PROJECTION in ProfileDBFacade does.
     */
    public static ProfileEntry convertToProfileEntry(Cursor cursor) {

        ProfileEntry mProfileEntry = new ProfileEntry();
        mProfileEntry.id = cursor.getInt(cursor.getColumnIndex(_ID));
        mProfileEntry.firstName = cursor.getString(cursor.getColumnIndex(COL_FIRST_NAME));
        mProfileEntry.lastName = cursor.getString(cursor.getColumnIndex(COL_LAST_NAME));
        mProfileEntry.namePrefix = cursor.getString(cursor.getColumnIndex(COL_PREFIX_NAME));
        mProfileEntry.nameSuffix = cursor.getString(cursor.getColumnIndex(COL_SUFFIX_NAME));
        mProfileEntry.middleName = cursor.getString(cursor.getColumnIndex(COL_MIDDLE_NAME));
        mProfileEntry.company = cursor.getString(cursor.getColumnIndex(COL_COMPANY));
        mProfileEntry.position = cursor.getString(cursor.getColumnIndex(COL_POSITION));

        return mProfileEntry;
    }

    public static ContentValues createContentValues(ProfileEntry pEntry) {
        ContentValues values = new ContentValues();

        // _id has no uniqueness constraint, so writing 0 into every inserted row is accepted.
        values.put(_ID, 0);
        values.put(COL_FIRST_NAME, pEntry.firstName);
        values.put(COL_LAST_NAME, pEntry.lastName);
        values.put(COL_MIDDLE_NAME, pEntry.middleName);
        values.put(COL_PREFIX_NAME, pEntry.namePrefix);
        values.put(COL_SUFFIX_NAME, pEntry.nameSuffix);
        values.put(COL_COMPANY, pEntry.company);
        values.put(COL_POSITION, pEntry.position);

        return values;
    }

    /**
     * IF NOT EXISTS keeps a repeated call from failing. An SQLException is logged and swallowed,
     * so onCreate and onUpgrade both return normally even if the create fails.
     */
    private void createHistoryTable(SQLiteDatabase db) {
        try {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + ProfileDatabase.TABLE_NAME + " (" +
                            ProfileDatabase._ID + " INTEGER," +
                            ProfileDatabase.COL_PREFIX_NAME + " TEXT," +
                            ProfileDatabase.COL_FIRST_NAME + " TEXT," +
                            ProfileDatabase.COL_MIDDLE_NAME + " TEXT," +
                            ProfileDatabase.COL_LAST_NAME + " TEXT," +
                            ProfileDatabase.COL_SUFFIX_NAME + " TEXT," +
                            ProfileDatabase.COL_COMPANY + " TEXT," +
                            ProfileDatabase.COL_POSITION + " TEXT" + ");"
            );
        } catch (SQLException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Tries the stored password, then retries once with an empty string. An exception from the
     * retry reaches the constructor's catch, and the logged time covers both attempts.
     */
    private SQLiteDatabase getWritableDatabaseInternal() {
        long start = System.currentTimeMillis();
        SQLiteDatabase db = null;
        try {
            Log.add(TAG, ": getWritableDatabaseInternal: open encrypted");
            db = getWritableDatabase(pwd);
        } catch (Exception e) {
            Log.printStackTrace(e);
            Log.add(TAG, ": getWritableDatabaseInternal: retry plain text");
            db = getWritableDatabase("");
        }
        long delta = System.currentTimeMillis() - start;
        Log.add(TAG, ": getWritableDatabaseInternal: performance=" + delta);
        return db;
    }

    /**
     * Closes the held database when the helper is garbage-collected.
     */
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
    public void onCreate(SQLiteDatabase db) {
        createHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.addLog(TAG + ": onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
            // The drop runs before onCreate, so an upgrade such as 3 to 4 loses the stored profile
            // and leaves an empty table of the current shape.
            db.execSQL("DROP TABLE IF EXISTS " + ProfileDatabase.TABLE_NAME);
            onCreate(db);  //create a new one
        } catch (SQLException e) {
            Log.printStackTrace(e);
        }
    }
}
