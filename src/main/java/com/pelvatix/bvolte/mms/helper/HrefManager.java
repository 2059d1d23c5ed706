/*
 * Singleton that opens the encrypted link_details db once per process. createDb first has DbUtils
 * verify the file against the key. It then builds a SQLCipher open helper that opens the db with
 * that key and creates the link_details table on first open. Later calls reuse the helper and only
 * open the db for writing again.
 */
package com.pelvatix.bvolte.mms.helper;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.messaging.internal.enums.DbEncryptionState;
import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.internal.utils.DbUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Keeps the details of links found in messages (title, description, image) in the encrypted
 * link_details db.
 */
public enum HrefManager {
    INSTANCE;

    private static final int DB_VERSION = 1;

    private DatabaseHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private final String cryptoKey;

        private DatabaseHelper(Context context, String cryptoKey) {
            super(context, MessagingDb.LINK_DETAILS.getDbFileName(), null, DB_VERSION);
            this.cryptoKey = cryptoKey == null ? "" : cryptoKey;
        }

        /**
         * Every open goes through the key stored at construction, so no caller has to pass it
         * again.
         */
        SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase(cryptoKey);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // url is UNIQUE, so each link has at most one row; a second insert of the same url
            // breaks the constraint.
            db.execSQL("CREATE TABLE IF NOT EXISTS link_details (_id INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT, url TEXT UNIQUE, title TEXT, description TEXT, image_url TEXT,"
                    + " date INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Checks the file against the key (a plain db is encrypted in place) and opens it; false when
     * the key does not fit or the db cannot be opened. Only the first call fixes the key.
     */
    public synchronized boolean createDb(Context context, String key) {
        if (helper == null) {
            // The SQLCipher native libraries must be loaded before any db call, including the
            // check below.
            SQLiteDatabase.loadLibs(context);
            DbEncryptionState state = DbUtils.getInstance().verifyEncryptDb(MessagingDb.LINK_DETAILS, key);
            Log2.info(HrefManager.class, "createDb: dbEncryptionState = " + state);
            // Only these five states let the db open. Any other state returns false with helper
            // still null, so the next call checks the file again.
            if (state != DbEncryptionState.OK_NOW && state != DbEncryptionState.OK_NONE
                    && state != DbEncryptionState.OK_START_NO && state != DbEncryptionState.OK_START_YES
                    && state != DbEncryptionState.OK) {
                return false;
            }
            // The application context is kept so that the long-lived helper does not hold an
            // activity.
            helper = new DatabaseHelper(context.getApplicationContext(), key);
        }
        try {
            // Opening is tried on every call; a failure is logged and gives false, but the helper
            // is kept.
            return helper.getWritableDatabase() != null;
        } catch (Exception e) {
            Log2.error(HrefManager.class, "createDb: failed", e);
            return false;
        }
    }
}
