/*
 * Opens the app's own SQLCipher-encrypted call-history database, which holds one table whose
 * columns mirror the platform call log plus client, call and lookup fields. The constructor loads
 * the native libraries, fetches the passphrase, runs the two DatabaseUtils migration steps and
 * then opens the writable handle that getDatabase returns. SQLiteOpenHelper calls onCreate or
 * onUpgrade during that open. Any failure in this chain is only logged, which leaves the handle
 * null.
 */
package oblafen.callhistory.db;

import com.getkeepsafe.relinker.ReLinker;

import android.content.Context;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.utils.DatabaseUtils;

public class CallHistoryDatabase extends SQLiteOpenHelper {

  private static final String TAG = "CallHistoryCustomDBHandler";

  /**
   * Raising this number triggers onUpgrade on existing files, so each new version needs a matching
   * oldVersion branch there and the same column in createHistoryTable.
   */
  private static final int DATABASE_VERSION = 8;
  private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.history.custom.db";
  private static final String DATABASE_NAME = "com.meldevo.oblafen.history.custom.encrypted.db";
  protected static final String TABLE_NAME = "CUSTOM_CALL_HISTORY_TABLE";

  public static final String AUTHORITY = FlavorConfig.getCallHistoryContentProviderAuthority();
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

  // custom Oblafen call history related columns
  public static final String OBLAFEN_CLIENT_ID = "oblafen_client_id";

  private final Context context;
  private SQLiteDatabase database;
  private String pwd;

  CallHistoryDatabase(Context c) {
    super(c, DATABASE_NAME, null, DATABASE_VERSION);
    context = c;

    // These steps must run in this order: the native libraries before any SQLCipher call, the
    // passphrase before the migrations and the open, and the migrations before the open so the
    // helper sees the file they leave behind.
    try {
      SQLiteDatabase.loadLibs(c, libs -> {
        for (String lib : libs) {
          ReLinker.loadLibrary(c, lib);
        }
      });

      pwd = DatabaseUtils.getDbPassword(c);

      DatabaseUtils.migrateDatabase(context, DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);

      DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);

      database = getWritableDatabaseInternal();
    } catch (Exception e) {
      Log.addLog(TAG + ": SQLiteDatabase Init exception");
      Log.printStackTrace(e);
    }
  }

  /**
   * Holds the full current schema, including the columns that onUpgrade adds, so a freshly created
   * file never needs upgrading; IF NOT EXISTS makes a repeated call harmless.
   */
  private void createHistoryTable(SQLiteDatabase database) {
    try {
      database.execSQL(
          "CREATE TABLE IF NOT EXISTS "
              + TABLE_NAME
              + " "
              + "(_id INTEGER,"
              + "type INTEGER,"
              + "date INTEGER,"
              + "duration INTEGER,"
              + "number TEXT,"
              + "name TEXT,"
              + "numbertype INTEGER,"
              + "numberlabel TEXT,"
              + "new INTEGER,"
              + "formatted_number TEXT,"
              + "normalized_number TEXT,"
              + "photo_id INTEGER,"
              + "extra_is_custom_contact INTEGER,"
              + "oblafen_client_id TEXT,"
              + "call_id TEXT,"
              + "lookup_uri TEXT DEFAULT NULL,"
              + "extra_content TEXT);");
    } catch (SQLException e) {
      Log.printStackTrace(e);
    }
  }

  /**
   * Tries the stored passphrase first and, if that throws, retries with an empty passphrase; an
   * exception from the retry propagates to the constructor's catch. The elapsed open time in
   * milliseconds is logged.
   */
  private SQLiteDatabase getWritableDatabaseInternal() {
    long timeBefore = System.currentTimeMillis();

    SQLiteDatabase db;

    try {
      Log.add(TAG + ": getWritableDatabaseInternal: open encrypted");
      db = getWritableDatabase(pwd);
    } catch (Exception e) {
      Log.printStackTrace(e);

      Log.add(TAG + ": getWritableDatabaseInternal: retry plain text");
      db = getWritableDatabase("");
    }

    long timeAfter = System.currentTimeMillis();

    Log.add(TAG, ": getWritableDatabaseInternal: performance=" + (timeAfter - timeBefore));

    return db;
  }

  @Override
  protected void finalize() throws Throwable {
    Log.add(TAG + ": finalize");

    if (database != null) {
      Log.add(TAG + ": finalize: closing writableDB");
      database.close();
    }

    super.finalize();
  }

  public SQLiteDatabase getDatabase() {
    return database;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    createHistoryTable(database);
  }

  // This method is invoked when upgrading to a new version
  @Override
  public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.addLog(TAG + ": onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);

    // The steps are cumulative: a version 5 file runs all three ALTERs and a version 7 file runs
    // only the last. A failing ALTER is logged and the later steps still run.
    if (oldVersion < 6) {
      try {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + OBLAFEN_CLIENT_ID + " TEXT" + ";");
      } catch (SQLException e) {
        Log.printStackTrace(e);
      }
    }

    if (oldVersion < 7) {
      try {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + "call_id TEXT" + ";");
      } catch (SQLException e) {
        Log.printStackTrace(e);
      }
    }

    if (oldVersion < 8) {
      try {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + "lookup_uri TEXT DEFAULT NULL" + ";");
      } catch (SQLException e) {
        Log.printStackTrace(e);
      }
    }
  }
}
