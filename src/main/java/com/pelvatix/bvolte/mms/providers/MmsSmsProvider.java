package com.pelvatix.bvolte.mms.providers;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.messaging.internal.enums.DbEncryptionState;
import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.internal.utils.DbUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Tablet (over-the-top) mode keeps its own SMS/MMS store in the encrypted mmssms.db instead of the
 * phone's. This class opens it with the key and owns the conversation tables; SmsProvider and
 * MmsProvider add their tables to the same db afterwards.
 */
public class MmsSmsProvider {
    private static final int DB_VERSION = 1;

    private static DatabaseHelper helper;

    static final class DatabaseHelper extends SQLiteOpenHelper {
        private final String cryptoKey;

        private DatabaseHelper(Context context, String cryptoKey) {
            super(context, MessagingDb.MMSSMS.getDbFileName(), null, DB_VERSION);
            this.cryptoKey = cryptoKey == null ? "" : cryptoKey;
        }

        SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase(cryptoKey);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log2.info(MmsSmsProvider.class, "onCreate");
            db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0, recipient_ids TEXT,"
                    + " snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                    + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS canonical_addresses (_id INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT, address TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Checks the file against the key (a plain db is encrypted in place) and opens it; false when
     * the key does not fit or the db cannot be opened. Only the first call fixes the key.
     */
    public static synchronized boolean createDb(Context context, String key) {
        if (helper == null) {
            SQLiteDatabase.loadLibs(context);
            DbEncryptionState state = DbUtils.getInstance().verifyEncryptDb(MessagingDb.MMSSMS, key);
            Log2.info(MmsSmsProvider.class, "createDb: dbEncryptionState = " + state);
            if (state != DbEncryptionState.OK_NOW && state != DbEncryptionState.OK_NONE
                    && state != DbEncryptionState.OK_START_NO && state != DbEncryptionState.OK_START_YES
                    && state != DbEncryptionState.OK) {
                return false;
            }
            helper = new DatabaseHelper(context.getApplicationContext(), key);
        }
        try {
            return helper.getWritableDatabase() != null;
        } catch (Exception e) {
            Log2.error(MmsSmsProvider.class, "createDb: failed", e);
            return false;
        }
    }

    /** The open mmssms db, or null until {@link #createDb} has opened it. */
    static synchronized SQLiteDatabase getDb() {
        return helper != null ? helper.getWritableDatabase() : null;
    }

    /** Runs the CREATE statements of one provider's tables on the shared db. */
    static boolean createTables(Class<?> owner, String... statements) {
        try {
            SQLiteDatabase db = getDb();
            if (db == null) {
                Log2.warn(owner, "createDb: mmssms db not created");
                return false;
            }
            for (String sql : statements) {
                db.execSQL(sql);
            }
            return true;
        } catch (Exception e) {
            Log2.error(owner, "createDb: failed", e);
            return false;
        }
    }
}
