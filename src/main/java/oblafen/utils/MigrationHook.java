package oblafen.utils;

import android.content.Context;
import android.database.Cursor;

import com.meldevo.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

import oblafen.settings.PreferencesController;

final class MigrationHook implements SQLiteDatabaseHook {
    final Context context;
    final String databaseName;

    MigrationHook(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Nothing is needed before the key is set.
     */
    @Override
    public void preKey(SQLiteDatabase database) {
    }

    @Override
    public void postKey(SQLiteDatabase database) {
        final long currentTimeMillis = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA cipher_migrate;", new String[]{});
            // When there is no result row, the preference is left unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(0);
                Log.add("DatabaseUtils", ": migrateSQLCipher: postKey: value=" + value);
                // Only the string "0" counts as success. Any other value, including null, stores
                // false.
                if ("0".equals(value)) {
                    PreferencesController.setPreference(context, "cipher_migration_" + databaseName, true);
                } else {
                    PreferencesController.setPreference(context, "cipher_migration_" + databaseName, false);
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the open and close in migrateSQLCipher
            // still go ahead.
            Log.printStackTrace(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.add("DatabaseUtils",
                ": migrateSQLCipher: postKey: databaseName=" + databaseName +
                        ", migration performance=" + (System.currentTimeMillis() - currentTimeMillis));
    }
}
