/*
 * Holds the single SQLCipher open helper for the message database: one static instance, built with
 * a key and a fixed schema version. Reads and writes open the database with the stored key. On
 * first create, every schema table is built along with its indexes. An older file is handed to
 * MessageSchema.upgrade. The first open of this helper starts the message store with the open
 * database.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    /**
     * When this is higher than the version stored in the file, opening the database calls
     * onUpgrade.
     */
    private static final int DB_VERSION = 129;

    private static MessageDbHelper instance;

    private volatile boolean opening;
    private final AtomicBoolean started;
    private String mCryptoKey = null;

    private MessageDbHelper(Context context, String cryptoKey) {
        super(context, MessagingDb.MESSAGE.getDbFileName(), null, DB_VERSION);
        mCryptoKey = cryptoKey;
        started = new AtomicBoolean();
    }

    /**
     * Whichever getInstance call runs first fixes the key for the whole process; later calls, with
     * or without a key, get the existing helper and their key is ignored.
     */
    public static synchronized MessageDbHelper getInstance() {
        if (instance == null) {
            instance = new MessageDbHelper(ApplicationSettings.getInstance().getContext(),"");
        }

        return instance;
    }

    public static synchronized MessageDbHelper getInstance(String cryptoKey) {
        if (instance == null) {
            instance = new MessageDbHelper(ApplicationSettings.getInstance().getContext(), cryptoKey);
        }

        return instance;
    }

    public String getDatabaseName() {
        return MessagingDb.MESSAGE.getDbFileName();
    }

    /**
     * Every open passes the key stored at construction.
     */
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase(mCryptoKey);
    }

    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase(mCryptoKey);
    }


    /**
     * True only while msgStore.start runs inside the first onOpen.
     */
    public boolean isOpening() {
        return opening;
    }

    @Override
    public void onCreate(SQLiteDatabase msgdb) {
        createTables(msgdb);
        Log2.d(MessageDbHelper.class, "onCreate: done");
    }

    @Override
    public void onOpen(SQLiteDatabase msgdb) {
        Log2.d(MessageDbHelper.class, "onOpen: started = " + started);

        // compareAndSet lets only the first open of this helper start the message store. Later
        // opens, including reopens, skip it.
        if (started.compareAndSet(false, true)) {
            opening = true;
            MessageStore msgStore = ApplicationSettings.getInstance().getMessageStore();

            // If start throws, opening stays true and started stays true, so the start is not
            // tried again.
            msgStore.start(msgdb);
            opening = false;

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase msgdb, int oldVersion, int newVersion) {
        Log2.d(MessageDbHelper.class, "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        MessageSchema.upgrade(msgdb, oldVersion, newVersion);
        Log2.d(MessageDbHelper.class, "onUpgrade: done");
    }

    /**
     * Each table is created before its indexes, in the order MessageSchema.getTables returns.
     */
    public void createTables(SQLiteDatabase msgdb) {
        for (MessageSchema.Table table : MessageSchema.getTables()) {
            table.createTable(msgdb, false);
            Log2.d(MessageDbHelper.class, "createTable " +table.getTableName());
            table.createIndexes(msgdb, false);
        }
    }

    public void dropTables(SQLiteDatabase msgdb) {
        for (MessageSchema.Table table : MessageSchema.getTables()) {
            Log2.d(MessageDbHelper.class, "droptalbe " +table.getTableName());
            table.drop(msgdb);
        }
    }
}
