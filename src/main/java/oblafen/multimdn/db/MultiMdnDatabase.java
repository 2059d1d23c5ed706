/*
 * Opens an SQLCipher-encrypted database holding one table of phone-number entries, and converts
 * between its rows and MDNEntry objects. The constructor runs in a fixed order: it loads the
 * native libraries, fetches the password, migrates the plain-text file into the encrypted one,
 * then opens a writable handle that it keeps in a field. The helper's onCreate builds the table,
 * and onUpgrade drops and rebuilds it. The static helpers read entries from cursor rows and build
 * ContentValues for inserts and updates.
 */
package oblafen.multimdn.db;

import com.getkeepsafe.relinker.ReLinker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.multimdn.MDNActivationState;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNPhoneType;
import oblafen.multimdn.MDNState;
import oblafen.utils.DatabaseUtils;

public class MultiMdnDatabase extends SQLiteOpenHelper {

    /**
     * Assigned only in the constructor; it stays null if any setup step threw, so callers of
     * getDatabase must handle null.
     */
    private SQLiteDatabase database;
    private static final int DATABASE_VERSION = 7;
    /**
     * Must be assigned before getWritableDatabaseInternal runs, because that method passes it as
     * the passphrase.
     */
    private String pwd;

    private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.mdn.db";
    private static final String DATABASE_NAME = "com.meldevo.oblafen.mdn.encrypted.db";

    private static final String TAG = "MultiMdnDB";

    public static final String AUTHORITY = FlavorConfig.getMultiMdnContentProviderAuthority();
    public static final String TABLE_NAME = "MDN_TABLE";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String _ID = "_id";
    public static final String COL_OBLAFEN_CLIENT_ID = "oblafen_client_id";
    public static final String COL_NORMALIZED_MDN = "normalized_mdn";
    public static final String COL_DISPLAY_MDN = "display_mdn";
    public static final String COL_NAME = "name";
    public static final String COL_TYPE = "type";
    public static final String COL_ACTIVATED = "activated";
    public static final String COL_STATE = "state";
    public static final String COL_COLOR = "color";
    public static final String COL_SELECTED = "selected";

    MultiMdnDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.addLog(TAG + ": MDNDatabaseHelper creation");
        // Steps run in this order because SQLCipher calls need the loaded libraries, and the open
        // must see the file the migrations produced; any exception is logged and swallowed.
        try {
            // Load the SQLCipher native libraries through the linker helper
            SQLiteDatabase.loadLibs(context, libs -> {
                for (String lib : libs) {
                    ReLinker.loadLibrary(context, lib);
                }
            });

            // Migrate the plain-text database to the encrypted one if needed
            pwd = DatabaseUtils.getDbPassword(context);
            DatabaseUtils.migrateDatabase(context, DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);
            DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);
            database = getWritableDatabaseInternal();
        } catch (Exception ex) {
            Log.addLog(TAG + ": SQLiteDatabase Init exception");
            Log.printStackTrace(ex);
        }
    }

    /**
     * Precondition: the cursor sits on a row whose projection includes every column read here,
     * because each value is looked up by column name. Type, activation and state are stored as
     * integer codes and mapped back with valueOf. Selected is true only for a stored 1, so a
     * stored 2 reads as false. A negative id yields null instead of an entry.
     */
    static MDNEntry convertToMdnEntry(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(_ID));

        String oblafenClientId = cursor.getString(cursor.getColumnIndex(COL_OBLAFEN_CLIENT_ID));
        String normalizedMdn = cursor.getString(cursor.getColumnIndex(COL_NORMALIZED_MDN));
        String displayMdn = cursor.getString(cursor.getColumnIndex(COL_DISPLAY_MDN));
        String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        MDNPhoneType type = MDNPhoneType.valueOf(cursor.getInt(cursor.getColumnIndex(COL_TYPE)));
        MDNActivationState activationState = MDNActivationState.valueOf(cursor.getInt(cursor.getColumnIndex(COL_ACTIVATED)));
        MDNState state = MDNState.valueOf(cursor.getInt(cursor.getColumnIndex(COL_STATE)));
        int color = cursor.getInt(cursor.getColumnIndex(COL_COLOR));
        boolean isSelected = cursor.getInt(cursor.getColumnIndex(COL_SELECTED)) == 1;
        if (id >= 0) {
            return new MDNEntry(id, oblafenClientId, normalizedMdn, displayMdn, name, type, color, isSelected,
                            state, activationState);
        }
        return null;
    }

    private void createHistoryTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes a repeated call do nothing. SQL errors are logged rather than
            // thrown, so onCreate itself does not fail.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COL_OBLAFEN_CLIENT_ID + " TEXT,"
                    + COL_NORMALIZED_MDN + " TEXT,"
                    + COL_DISPLAY_MDN + " TEXT,"
                    + COL_NAME + " TEXT,"
                    + COL_TYPE + " INTEGER,"
                    + COL_COLOR + " INTEGER,"
                    + COL_SELECTED + " INTEGER,"
                    + COL_STATE + " INTEGER,"
                    + COL_ACTIVATED + " INTEGER);");
        } catch (SQLException ex) {
            Log.printStackTrace(ex);
        }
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

    /**
     * Mirror of convertToMdnEntry. No _ID is put, so an insert gets a fresh AUTOINCREMENT id.
     * Enums are stored by their code, and selected is stored as 1 or 0 to match the == 1 check on
     * read.
     */
    static ContentValues getContentValue(MDNEntry mdn) {
        android.content.ContentValues contentValues = new android.content.ContentValues();

        contentValues.put(COL_OBLAFEN_CLIENT_ID, mdn.getOblafenClientUUID());
        contentValues.put(COL_NORMALIZED_MDN, mdn.getNormalizedNumber());
        contentValues.put(COL_DISPLAY_MDN, mdn.getDisplayMdn());
        contentValues.put(COL_NAME, mdn.getName());
        contentValues.put(COL_TYPE, mdn.getType().code);
        contentValues.put(COL_COLOR, mdn.getColor());
        contentValues.put(COL_SELECTED, mdn.isSelected() ? 1 : 0);
        contentValues.put(COL_STATE, mdn.getState().code);
        contentValues.put(COL_ACTIVATED, mdn.getActivationState().code);

        return contentValues;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Always create the history table on the onCreate
        createHistoryTable(db);
    }

    /**
     * Runs when the file's stored version is lower than 7, for example 6 to 7. It does not migrate
     * columns: every existing row is discarded and the empty table is recreated through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.addLog(TAG + ": onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        } catch (SQLException ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Opens with the stored password first. If that throws, it logs the error and makes a second
     * open call with a different passphrase. If the retry also throws, the exception reaches the
     * constructor's catch and database stays null. The elapsed milliseconds are logged either way.
     */
    private SQLiteDatabase getWritableDatabaseInternal() {
        long startTime = System.currentTimeMillis();
        SQLiteDatabase db;
        try {
            Log.add(TAG + ": getWritableDatabaseInternal: try encrypted");
            db = getWritableDatabase(pwd);
            Log.add(TAG + ": getWritableDatabaseInternal: open encrypted");
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add(TAG + ": getWritableDatabaseInternal: retry plain text");
            db = getWritableDatabase("");
            Log.add(TAG + ": getWritableDatabaseInternal: open plain text");
        }
        long endTime = System.currentTimeMillis();
        Log.add(TAG, ": getWritableDatabaseInternal: performance=" + (endTime - startTime));
        return db;
    }
}
