/*
 * Owns the one SQLCipher database behind the quick-response provider and hands it out through
 * getDatabase. The constructor loads the native libraries, fetches the password and runs
 * DatabaseUtils' two migration steps. It then opens a single writable handle that the provider
 * uses for every insert, query, update and delete. When the database file is first created,
 * onCreate builds the table and seeds three default responses from string resources in one
 * transaction. A version change drops the table and reseeds it, and the name, column and URI
 * constants are shared with the provider and the facade.
 */
package oblafen.quickresponse.db;

import com.getkeepsafe.relinker.ReLinker;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.QuickResponseSettingsRowItem;
import com.meldevo.nexosmodel.R;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.utils.DatabaseUtils;

public class QuickResponseDatabase extends SQLiteOpenHelper {
    private static final String TAG = "QuickResponseDB";

    /**
     * Name of the file that is opened. DATABASE_NAME_PLAIN_TEXT is only passed to migrateDatabase
     * as its source.
     */
    private static final String DATABASE_NAME = "com.meldevo.oblafen.messaging.quick.response.encrypted";

    private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.messaging.quick.response";
    /**
     * Raising this makes the helper call onUpgrade, which deletes every stored response.
     */
    private static final int DATABASE_VERSION = 1;
    protected static final String TABLE_NAME = "QUICK_RESPONSE_TABLE";

    public static final String AUTHORITY = FlavorConfig.getQuickResponseContentProviderAuthority();
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String RESPONSE_TEXT = "response_text";
    public static final String ID = "_id";


    /**
     * Opened once in the constructor and shared by all provider calls. It stays null if
     * initialisation threw.
     */
    private SQLiteDatabase database;
    private String pwd;
    private final Context context;

    QuickResponseDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The native libraries are loaded before any SQLCipher call, and both migration steps run
        // before the file is opened here.
        try {
            // loadLibs passes in the names of the native libraries it needs, and each one is
            // loaded through ReLinker.
            SQLiteDatabase.loadLibs(context, strings -> {
                for (String string : strings) {
                    ReLinker.loadLibrary(context, string);
                }
            });
            pwd = DatabaseUtils.getDbPassword(context);
            DatabaseUtils.migrateDatabase(context,
                    DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);
            DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);
            // getWritableDatabase can invoke onCreate or onUpgrade, so on first run the table is
            // created and seeded inside this constructor.
            database = getWritableDatabaseInternal();
        } catch (Exception e) {
            // Every failure lands here, leaving database null, so getDatabase then returns null.
            Log.addLog(TAG + ": SQLiteDatabase Init exception");
            Log.printStackTrace(e);
        }
    }
    private void createTable(SQLiteDatabase DB) {
        try {
            Log.add(TAG,": createTable");
            //create table
            final String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RESPONSE_TEXT + " TEXT);";

            // IF NOT EXISTS keeps this statement harmless if the table is already present.
            DB.execSQL(createTableQuery);
            ArrayList<QuickResponseSettingsRowItem> quickResponse = new ArrayList<>();
            quickResponse.add(getQuickResponseSettingsRowItem(context.getString(R.string.settings_quick_response_1)));
            quickResponse.add(getQuickResponseSettingsRowItem(context.getString(R.string.settings_quick_response_2)));
            quickResponse.add(getQuickResponseSettingsRowItem(context.getString(R.string.settings_quick_response_3)));
            // Seeds the three default responses, whose text comes from string resources at
            // creation time.
            insertMultipleResponses(DB, quickResponse);
        } catch (SQLException e) {
            Log.printStackTrace(e);
        }
    }
    private QuickResponseSettingsRowItem getQuickResponseSettingsRowItem(String response) {
        QuickResponseSettingsRowItem quickResponse = new QuickResponseSettingsRowItem();
        quickResponse.settingName = response;
        return quickResponse;
    }

    private SQLiteDatabase getWritableDatabaseInternal() {
        long getWriteDBTime = System.currentTimeMillis();
        SQLiteDatabase db = null;
        try {
            Log.add(TAG + ": getWritableDatabaseInternal: open encrypted");
            db = getWritableDatabase(pwd);
        } catch (Exception e) {
            Log.printStackTrace(e);
            Log.add(TAG + ": getWritableDatabaseInternal: retry plain text");
            // Runs only if opening with the stored password throws. If this attempt fails as well,
            // its exception reaches the constructor's catch.
            db = getWritableDatabase("");
        }
        Log.add(TAG, ": getWritableDatabaseInternal: performance=" + (System.currentTimeMillis() - getWriteDBTime));
        return db;
    }
    private boolean insertMultipleResponses(SQLiteDatabase sqLiteDatabase, ArrayList<QuickResponseSettingsRowItem> responses) {
        sqLiteDatabase.beginTransaction();
        boolean result = false;
        try {
            // One ContentValues is reused, and each put replaces the previous text, so every
            // insert carries only the current response.
            ContentValues contentValues = new ContentValues();
            for (QuickResponseSettingsRowItem response : responses) {
                contentValues.put(RESPONSE_TEXT, response.settingName);
                sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
            }
            // Marked successful only after every insert has run. If anything in the loop throws,
            // endTransaction rolls back all of the inserts and the result stays false.
            sqLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        Log.add(TAG, ": insertMultipleResponses: result=", result);
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.add(TAG + ": finalize");
        // Closes the shared handle when the garbage collector finalises this helper.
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
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            Log.addLog(TAG + ": onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
            // Dropping the table and then calling onCreate discards user-added responses and
            // reinserts the three defaults. An SQLException here is only logged.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            Log.printStackTrace(e);
        }
    }
}
