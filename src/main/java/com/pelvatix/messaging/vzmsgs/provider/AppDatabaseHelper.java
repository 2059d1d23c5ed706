/*
 * Opens the app's SQLCipher-encrypted database through one shared helper. It builds the full
 * schema on first creation and brings older schemas forward step by step in onUpgrade. After the
 * first writable open, a background thread waits for the message store and registers a load
 * listener. Depending on the version upgraded from, it then rewrites customization recipient ids
 * or asks the store to resync. As the store loads threads and messages, the listener replaces
 * native SMS/MMS and thread ids kept in several tables with the store's row and thread ids, and
 * records each finished component in the upgrade table so it is skipped later.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageLoadData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreLoadListener;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadLoadData;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.internal.enums.DbEncryptionState;
import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.internal.utils.DbUtils;
import com.pelvatix.messaging.vzmsgs.AcraReports;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Creates and upgrades the app's encrypted database.
 *
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Id-conversion level written to the upgrade table for each migrated component, and the
     * threshold below which init rewrites customization ids. It is separate from the schema
     * version passed to getInstance, which onUpgrade compares against values up to 18.
     */
    private static final int MESSAGE_DB_VERSION = 13;

    /**
     * Native message ids stored in vma_sync_mapping are offset into the range
     * >= 1000000000: SMS ids by MDB_SMS_ID_OFFSET and MMS ids by
     * MDB_MMS_ID_OFFSET, until they are replaced by MDB row ids.
     */

    public static final long MDB_SMS_ID_OFFSET = 1000000000;
    /**
     * Equals 2000000000. An SMS native id 42 is stored as 1000000042 and an MMS native id 42 as
     * 2000000042, and isOffsetNativeId tells them apart by the range the luid falls in.
     */
    public static final long MDB_MMS_ID_OFFSET = MDB_SMS_ID_OFFSET + MDB_SMS_ID_OFFSET;

    /**
     * Any luid at or above this value still holds an offset native id. offsetVmaMessages only
     * shifts positive luids below it, so running it again never shifts an already offset id a
     * second time.
     */
    public static final long MDB_MIN_ID_OFFSET = MDB_SMS_ID_OFFSET;

    /**
     * Cache table removed when upgrading from below 13 and by dropAllTable.
     */
    private static final String MSB_MEDIA_CACHE = "msb_media_cache";

    /**
     * Cache table removed together with MSB_MEDIA_CACHE in dropMsb and dropAllTable.
     */
    private static final String MSB_THREAD_CACHE = "msb_thread_cache";

    /**
     * The table name is bound as a parameter, so one returned row means a table with exactly that
     * name exists.
     */
    private static final String TABLE_EXISTS_QUERY = "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?";

    /**
     * Key for the encrypted database.
     */
    private String mCryptoKey = null;

    /**
     * Set by onCreate when the schema is built in this process. The listener then skips every id
     * conversion, and onStarted marks all components done. The flag is not persisted, so later
     * launches rely on the upgrade table rows written by onCreate instead.
     */
    private volatile boolean created;

    /**
     * Version the database was upgraded from in this process, or 0 when onUpgrade did not run. The
     * AppDbInit thread and the listener read it outside the open call, which is why it is
     * volatile.
     */
    private volatile int oldVersion;

    /**
     * True while vma_sync_mapping may still hold offset luids. It is set after offsetting or by
     * hasOffsetVmaMessages, and it gates the per-message rewrite in onMessagesLoaded.
     */
    private volatile boolean hasOffsetVmaMessages;

    /**
     * Set by onUpgrade only for old versions 13 to 16, then read once by init, which clears it
     * before asking the store to resync.
     */
    private volatile boolean resyncMdb;

    /**
     * Runs once on the AppDbInit thread started from onOpen. It waits until app settings reach the
     * MDB_AVAILABLE phase, since the message store is only fetched after that. The store is then
     * published in the static msgStore that getVmaMessage, convertCustomizationIds and updateIds
     * read, so those depend on this having run.
     */
    private final Runnable init = new Runnable() {

        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            final AppSettings settings = ApplicationSettings.getInstance(context);
            settings.waitForInit(AppInitPhase.MDB_AVAILABLE);
            msgStore = settings.getMessageStore();
            msgStore.addLoadListener(loadListener);
            settings.setInited(AppInitComponent.APP_DB, AppInitPhase.INIT_START);
            // On a fresh install onUpgrade never ran and oldVersion is 0, so nothing happens. For
            // example, old version 9 converts customization ids, old version 14 resyncs because
            // onUpgrade set resyncMdb, and old version 17 does neither.
            if (oldVersion != 0) {
                if (oldVersion < MESSAGE_DB_VERSION) {
                    convertCustomizationIds();
                } else if (resyncMdb) {
                    resyncMdb = false;
                    msgStore.resyncDatabase();
                }
            }
        }
    };

    private final Context context;

    private static AppDatabaseHelper instance = null;

    private static MessageStore msgStore;

    private final AtomicBoolean started;

    /**
     * Receives the message store's load callbacks. It drives the one-time conversion of native ids
     * kept in this database into store ids, and the loading flag in ApplicationProvider.
     */
    private MessageStoreLoadListener loadListener = new MessageStoreLoadListener() {

        @Override
        public void threadsLoadedProgress(int progress, int total) {
        }

        @Override
        public void onThreadsLoaded(final Collection<ThreadLoadData> threads) {
            Log2.debug(getClass(), "onThreadsLoaded");
            final SQLiteDatabase db = getWritableDatabase();
            // Skipped for a database created in this process. Each component runs only if the
            // upgrade table has no row for it at version 13 or higher. Each conversion writes that
            // row inside its own transaction, so a finished component is not redone, while one
            // whose transaction threw stays unmarked.
            if (!created) {
                try {
                    final Set<String> comps = getUpdatedComps(db, MESSAGE_DB_VERSION);
                    // Glympse rows have msgid looked up as a native message and replaced by the
                    // store row id, with threadid filled from the found message. An issms value of
                    // 1 means SMS and any other value means MMS. With a null where clause, every
                    // row is read.
                    if (!comps.contains(UpgradeTable.COMP_GLYMPSE)) {
                        updateIds(db, UpgradeTable.COMP_GLYMPSE, MESSAGE_DB_VERSION,
                                "glympse_table", null, "_id",
                                "threadid", "msgid",
                                "issms", new int[] {
                                    1
                                }, null);
                    }
                    // Outgoing glympse rows only carry a thread id, so only threadid is remapped,
                    // using the threads the store just loaded.
                    if (!comps.contains(UpgradeTable.COMP_GLYMPSE_OUTGOING)) {
                        updateThreadIds(db, UpgradeTable.COMP_GLYMPSE_OUTGOING,
                                MESSAGE_DB_VERSION, threads, "outgoing_glympse",
                                "_id", "threadid");
                    }
                    // starBucks has no type column, so every msgId is looked up as an MMS and
                    // threadId is taken from the found message.
                    if (!comps.contains(UpgradeTable.COMP_STARBUCKS)) {
                        updateIds(db, UpgradeTable.COMP_STARBUCKS, MESSAGE_DB_VERSION,
                                "starBucks", null, "_id", "threadId",
                                "msgId", null, null, MessageType.MMS);
                    }
                    // Only rows with one of the four send actions are read. Rows whose action is
                    // SEND_SMS or SEND_SMS_OVER_WIFI are looked up as SMS, and the two MMS send
                    // actions fall through to MMS. No thread column is passed, so only luid
                    // changes.
                    if (!comps.contains(UpgradeTable.COMP_VMA_SYNC)) {
                        // _id, luid, type, action, priority, last_priority,
                        // retry_count, convid
                        final String where = "action IN (" + SyncItem.ItemAction.SEND_SMS.getValue() + ","
                                + SyncItem.ItemAction.SEND_MMS.getValue()
                                + ","
                                + SyncItem.ItemAction.SEND_SMS_OVER_WIFI.getValue()
                                + ","
                                + SyncItem.ItemAction.SEND_MMS_OVER_WIFI.getValue() + ")";
                        final int[] actions = { SyncItem.ItemAction.SEND_SMS.getValue(),
                                SyncItem.ItemAction.SEND_SMS_OVER_WIFI.getValue() };
                        updateIds(db, UpgradeTable.COMP_VMA_SYNC, MESSAGE_DB_VERSION,
                                "sync_items", where, "_id", null,
                                "luid", "action", actions, null);

                    }
                    // Mapping rows keep native thread ids in tid. Each one found among the loaded
                    // threads is replaced with the store thread id.
                    if (!comps.contains(UpgradeTable.COMP_VMA_MAP_THREADS)) {
                        updateThreadIds(db, UpgradeTable.COMP_VMA_MAP_THREADS,
                                MESSAGE_DB_VERSION, threads, "vma_sync_mapping",
                                "_id", "tid");
                    }
                    if (!comps.contains(UpgradeTable.COMP_VMA_MAP_MESSAGES)) {
                        // offset linked device mapping ids for SMS and MMS
                        final int linkedOffset = offsetVmaMessages(db,
                                UpgradeTable.COMP_VMA_MAP_MESSAGES, MESSAGE_DB_VERSION);
                        // A nonzero count means offset rows now exist. It turns on the per-message
                        // rewrite in onMessagesLoaded and marks the store as loading in
                        // ApplicationProvider until onLoadComplete clears it.
                        hasOffsetVmaMessages = linkedOffset != 0;
                        ApplicationProvider.setLoadingMdb(hasOffsetVmaMessages);
                    }
                    // Runs outside the component checks. It only acts while a mutecache table
                    // exists and drops that table afterwards, so the mute transfer happens once.
                    updateMutedThreads(db, threads);
                } catch (final Throwable e) {
                    // The failure is only logged. Components whose transactions already committed
                    // keep their rows, and the remaining ones stay unmarked for the next call made
                    // with created false.
                    Log2.error(getClass(), "onThreadsLoaded:", e);
                }
            }
        }

        @Override
        public void onMessagesLoaded(final Collection<MessageLoadData> messages, final int progress,
                final int total) {
            // Each loaded batch turns the offset luids of its messages back into row ids. A
            // message with no offset mapping row only logs a warning inside updateVmaMessage.
            if (hasOffsetVmaMessages) {
                updateVmaMessages(getWritableDatabase(), messages);
            }
        }

        @Override
        public void onLoadComplete() {
            Log2.debug(getClass(), "onLoadComplete");
            // Clears the loading flag whether or not every offset row was rewritten during the
            // load.
            ApplicationProvider.setLoadingMdb(false);
        }

        @Override
        public void onStarted(final boolean needUpdate) {
            Log2.debug(getClass(), "onStarted: loading = " + needUpdate);
            // When the store must load, the flag reflects whether offset mapping rows remain,
            // checked only for databases not created in this process. When no load is needed and
            // the schema was just created or upgraded, all components are marked at 19. Because 19
            // is at least 13, a later onThreadsLoaded skips every conversion.
            if (needUpdate) {
                final boolean hasVmaMessages = !created
                        && hasOffsetVmaMessages(getReadableDatabase());
                ApplicationProvider.setLoadingMdb(hasVmaMessages);
            } else if (created || oldVersion != 0) {
                setUpgradeVersion(getWritableDatabase(), 19);
            }
        }
    };

    /**
     * @param context
     *            context
     * @param name
     *            name
     * @param factory
     *            factory
     * @param version
     *            version
     * @param cryptoKey
     *            cryptoKey
     */
    private AppDatabaseHelper(final Context context, final String name,
            final SQLiteDatabase.CursorFactory factory,
            final int version, final String cryptoKey) {
        super(context, name, factory, version);
        this.context = context;
        this.mCryptoKey = cryptoKey;
        // started guards the single init thread launched from onOpen, so it is created once per
        // helper.
        started = new AtomicBoolean();
    }

    /**
     * @param context
     *            context
     * @param name
     *            name
     * @param factory
     *            factory
     * @param version
     *            version
     * @param cryptoKey
     *            cryptoKey
     * @return AppDatabaseHelper
     */
    public static synchronized AppDatabaseHelper getInstance(final Context context, final String
            name,
            final SQLiteDatabase.CursorFactory factory,
            final int version, final String cryptoKey) {
        {
            // Only the first successful call builds the helper, and later calls return it and
            // ignore their arguments. loadLibs loads SQLCipher's native libraries before any
            // database work below.
            if (instance == null) {
            	SQLiteDatabase.loadLibs(context);
                final MessagingDb db = MessagingDb.createFromDbFileName(name);
                final DbEncryptionState dbEncryptionState = DbUtils.getInstance()
                        .verifyEncryptDb(db,
                                cryptoKey);
                // Only these five encryption states produce a helper. Any other state is logged
                // and instance stays null, so this call returns null and the next call checks the
                // file again.
                if (dbEncryptionState == DbEncryptionState.OK_NOW ||
                        dbEncryptionState == DbEncryptionState.OK_NONE ||
                        dbEncryptionState == DbEncryptionState.OK_START_NO ||
                        dbEncryptionState == DbEncryptionState.OK_START_YES ||
                        dbEncryptionState == DbEncryptionState.OK) {
                    Log2.info("AppDatabaseHelper::getInstance: dbEncryptionState (" + db + ") = "
                            + dbEncryptionState.toString());

                    instance = new AppDatabaseHelper(context, name, factory, version, cryptoKey);
                } else {
                    Log2.error("AppDatabaseHelper::getInstance: dbEncryptionState (" + db + ") = "
                            + dbEncryptionState.toString());
                }
            }
        }
            return instance;

    }

    /**
     * @return instance
     */
    public static synchronized AppDatabaseHelper getInstance() {
        // Returns null until the five-argument getInstance has succeeded.
        return instance;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Both overrides pass the stored key to SQLCipher's keyed open. This lets callers use the
        // plain no-argument calls and still open the encrypted file.
        return super.getWritableDatabase(mCryptoKey);
    }

    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase(mCryptoKey);
    }

    /**
     * The method called first time database is created.
     *
     * @param database
     *            SQL database.
     */
    @Override
    public void onCreate(final SQLiteDatabase database) {
        // Builds every table at its current shape, including columns that upgrades add through
        // ALTER, such as oldLuid, transport_type, convid, uid and created_time. A new database
        // therefore needs none of onUpgrade's steps.
        Log2.info(AppDatabaseHelper.class, "onCreate");

        database.execSQL(this.createSettingsTable());
        database.execSQL(this.createACRATable());

        database.execSQL(this.createVmaDevicesTable());
        database.execSQL(this.createVmaFwdAddrTable());
        database.execSQL(this.createVmaReplyMsgTable());
        database.execSQL(this.createVmaSyncMappingTable());
        database.execSQL(this.createSyncItemsTable());
        database.execSQL(this.createSyncStatusTable());
        database.execSQL(this.createIndex());
        database.execSQL(this.createXConversationsTable());

        database.execSQL(this.createGlympseTable());
        database.execSQL(this.createLocationAddressCacheTable());
        database.execSQL(this.createOutgoingGlympseTable());
        // Glympse and customization indexes use IF NOT EXISTS, the same calls onUpgrade issues.
        createIndexes(database, getGlympseIndexes(), true);
        database.execSQL(this.createCancelFlagTable());
        database.execSQL(this.createCustomizationTable());
        database.execSQL(this.createThemeTable());
        createIndexes(database, getCustomizationIndexes(), true);
        database.execSQL(this.createStarBucktable());
        database.execSQL(this.createUpgradeTable());

        // ScheduleMessage and Attachment supply their own table, index and trigger DDL. onUpgrade
        // drops and rebuilds the same objects for versions below 16.
        database.execSQL(new ScheduleMessage().getCreateSQL());
        database.execSQL(new ScheduleMessage().getCreateSQLCreatRecipientsIndex());
        database.execSQL(new ScheduleMessage().getCreateSQLCreatSubjectIndex());
        database.execSQL(new ScheduleMessage().getCreateSQLCreatMessageIndex());
        database.execSQL(new Attachment().getCreateSQL());
        database.execSQL(new Attachment().getCreateSQLInsertTrigger());
        database.execSQL(new Attachment().getCreateSQLDeleteTrigger());

        created = true;
        // Marking all six components at 19 means the listener's id conversions never run on this
        // database on later launches, when created is false again.
        setUpgradeVersion(database, 19);
    }

    /**
     * Called each time database is opened.
     *
     * @param database
     *            SQL database.
     */
    @Override
    public void onOpen(final SQLiteDatabase database) {
        // Called after onCreate or onUpgrade on every open. Read-only opens are skipped because
        // creating an index needs a writable database. The smschecksum index uses IF NOT EXISTS,
        // so repeated opens leave it as it is.
        final boolean readOnly = database.isReadOnly();
        Log2.debug(AppDatabaseHelper.class, "onOpen: readOnly = " + readOnly + ", started = " + started);
        if (!readOnly) {
            createIndexes(database, getVmaSyncMappingIndexes(), true);
            // compareAndSet lets only the first writable open start the init thread, even if
            // several opens happen at once.
            if (this.started.compareAndSet(false, true)) {
                new Thread(this.init, "AppDbInit").start();
            }
        }
    }

    /**
     * Called each SW version change. This is not for installs or uninstalls
     * i.e. when old ver < new ver.
     *
     * @param database
     *            SQL database.
     * @param oldVersion
     *            old version of the DB.
     * @param newVersion
     *            new version of the DB.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Stored before the version check so init and the listener can tell an upgraded database
        // from a new one.
        this.oldVersion = oldVersion;
        if (newVersion > oldVersion) {
            Log2.info(AppDatabaseHelper.class, "onUpgrade: upgrading from "
                    + oldVersion + " to " + newVersion);
            boolean execComplete = false;
            // Each old version gets its own branch, and the shared steps below then run by range.
            // Branches 1 to 4 and the final else set execComplete, which skips the later convid
            // and cancel-column steps. For example, from 7: transport_type and the new tables are
            // added, convid is added, the caches are dropped and the upgrade table created, the
            // schedule tables are rebuilt, and cancel_queue gains uid and created_time.
            if (oldVersion == 1) {
                // Apart from this ALTER adding oldLuid to vma_sync_mapping, the steps are the same
                // as in the version 2 branch.
                final String alterMappingTableQuery = upgradeVMAMappingTableQuery(database);
                database.execSQL(alterMappingTableQuery);
                database.execSQL(this.createACRATable());
                database.execSQL(this.createGlympseTable());
                database.execSQL(this.createOutgoingGlympseTable());
                createIndexes(database, getGlympseIndexes(), true);
                database.execSQL(this.createLocationAddressCacheTable());
                database.execSQL(this.createCancelFlagTable());
                database.execSQL(this.createCustomizationTable());
                createIndexes(database, getCustomizationIndexes(), true);
                database.execSQL(this.createThemeTable());
                database.execSQL(this.createXConversationsTable());
                database.execSQL(this.createStarBucktable());

                execComplete = true;
            } else if (oldVersion == 2) {
                // Same as the version 3 steps plus the acrareports table.
                database.execSQL(this.createACRATable());
                database.execSQL(this.createGlympseTable());
                database.execSQL(this.createOutgoingGlympseTable());
                createIndexes(database, getGlympseIndexes(), true);
                database.execSQL(this.createLocationAddressCacheTable());
                database.execSQL(this.createCancelFlagTable());
                database.execSQL(this.createCustomizationTable());
                createIndexes(database, getCustomizationIndexes(), true);
                database.execSQL(this.createThemeTable());
                database.execSQL(this.createXConversationsTable());
                database.execSQL(this.createStarBucktable());

                execComplete = true;
            } else if (oldVersion == 3) {
                database.execSQL(this.createGlympseTable());
                database.execSQL(this.createOutgoingGlympseTable());
                createIndexes(database, getGlympseIndexes(), true);
                database.execSQL(this.createLocationAddressCacheTable());
                database.execSQL(this.createCancelFlagTable());
                database.execSQL(this.createCustomizationTable());
                createIndexes(database, getCustomizationIndexes(), true);
                database.execSQL(this.createThemeTable());
                database.execSQL(this.createXConversationsTable());
                database.execSQL(this.createStarBucktable());

                execComplete = true;
            } else if (oldVersion == 4) {
                database.execSQL(this.createGlympseTable());
                database.execSQL(this.createOutgoingGlympseTable());
                createIndexes(database, getGlympseIndexes(), true);
                database.execSQL(this.createLocationAddressCacheTable());
                database.execSQL(this.createCancelFlagTable());
                database.execSQL(this.createCustomizationTable());
                createIndexes(database, getCustomizationIndexes(), true);
                database.execSQL(this.createThemeTable());
                // Version 4 differs from version 3 only by adding transport_type to
                // vma_sync_mapping.
                final String alterMappingTableQuery = addTransportTypeColumn(database);
                database.execSQL(alterMappingTableQuery);
                database.execSQL(this.createXConversationsTable());
                database.execSQL(this.createStarBucktable());

                execComplete = true;
            } else if (oldVersion > 6 && oldVersion <= 7) {
                final String alterMappingTableQuery = addTransportTypeColumn(database);
                database.execSQL(alterMappingTableQuery);
                database.execSQL(this.createCustomizationTable());
                createIndexes(database, getCustomizationIndexes(), true);
                database.execSQL(this.createThemeTable());
                database.execSQL(this.createXConversationsTable());
                database.execSQL(this.createStarBucktable());
            } else if (oldVersion > 7) {
                if (oldVersion < 10) {
                    database.execSQL(this.createXConversationsTable());
                }

                if (oldVersion < 11) {
                    // table not present before version 11.
                    final String alterMappingTableQA = this.createStarBucktable();
                    database.execSQL(alterMappingTableQA);
                } else if (oldVersion < 12) {
                    // table present so need to alter table.
                    final String alterMappingTableQA = upgradeStarbuckTableQuery(database);
                    database.execSQL(alterMappingTableQA);
                }

                if (oldVersion < 12) {
                    createIndexes(database, getCustomizationIndexes(), true);
                    createIndexes(database, getGlympseIndexes(), true);
                }
            } else {
                // Reached by old versions 5 and 6, since versions 1 to 4 and 7 and up are handled
                // above.
                database.execSQL(this.createCancelFlagTable());
                database.execSQL(this.createCustomizationTable());
                createIndexes(database, getCustomizationIndexes(), true);
                database.execSQL(this.createThemeTable());
                final String alterMappingTableQuery = addTransportTypeColumn(database);
                database.execSQL(alterMappingTableQuery);
                database.execSQL(this.createXConversationsTable());
                database.execSQL(this.createStarBucktable());

                execComplete = true;
            }
            // Adds convid to sync_items for every path that left execComplete false. For example,
            // old version 12 gets it and old version 3 does not.
            if (oldVersion < 15 && !execComplete) {

                final String alterConversationIdInsyncItem = addConversationIdColumnInSyncItem();
                database.execSQL(alterConversationIdInsyncItem);

            }

            // Below 13 the cache tables are dropped and the upgrade table is created. This gives
            // getUpdatedComps and setUpgradeVersion a table to use, and with no rows yet, no
            // component counts as done.
            if (oldVersion < 13) {
                this.dropMsb(database);
                final String upgradeTable = this.createUpgradeTable();
                database.execSQL(upgradeTable);
                createIndexes(database, getVmaSyncMappingIndexes(), true);
            }
            // Below 16 the scheduled message and attachment tables are dropped and rebuilt from
            // current DDL, which discards their rows. Their indexes and triggers are recreated
            // with them.
            if (oldVersion < 16) {
                database.execSQL("DROP TABLE IF EXISTS schedule_message");
                database.execSQL("DROP TABLE IF EXISTS sm_attachment");
                final ScheduleMessage scheduleMessageTable = new ScheduleMessage();

                database.execSQL(scheduleMessageTable.getCreateSQL());
                database
                        .execSQL(scheduleMessageTable
                                .getCreateSQLCreatRecipientsIndex());
                database.execSQL(scheduleMessageTable
                        .getCreateSQLCreatSubjectIndex());
                database.execSQL(scheduleMessageTable
                        .getCreateSQLCreatMessageIndex());

                final Attachment attachmentTable = new Attachment();
                database.execSQL(attachmentTable.getCreateSQL());
                database.execSQL(attachmentTable.getCreateSQLInsertTrigger());
                database.execSQL(attachmentTable.getCreateSQLDeleteTrigger());
            }
            if (oldVersion < 17 && oldVersion >= 13) {
                // Mark all components as upgraded and resync the MDB
                setUpgradeVersion(database, 16);
                // Version 16 is at least 13, so getUpdatedComps treats every component as done.
                // init then finds resyncMdb set, and because oldVersion is not below 13, it calls
                // resyncDatabase instead of converting ids.
                resyncMdb = true;
            }
            // ALTER ADD COLUMN fails if the column exists, and createCancelFlagTable already
            // defines uid and created_time. So paths that just created cancel_queue skip this.
            if (oldVersion < 18 && !execComplete) {
                alterCancelFlagColumns(database);
            }
        }
    }

    /**
     * Query to create the table to store the settings
     *
     * @return the query to create settings table
     */
    private String createSettingsTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // The UNIQUE key with ON CONFLICT REPLACE makes inserting an existing key replace its row,
        // so the table holds one value per key.
        queryBuilder.append("CREATE TABLE settings(");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT " +
                " NOT NULL ,");
        queryBuilder.append("'" + Settings._KEY + "'  VARCHAR(25) NOT NULL ,");
        queryBuilder.append("'" + Settings._VALUE + "'  VARCHAR(255) ,");
        queryBuilder.append("UNIQUE ('" + Settings._KEY + "') ON CONFLICT " +
                "REPLACE )");

        Log2.debug(AppDatabaseHelper.class, "Settings :" + queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Creates a table to store ACRA reports
     *
     * @return query to execute.
     */
    private String createACRATable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Reports are unique by checksum, so inserting a report whose checksum is already present
        // replaces the earlier row. Numeric columns default to 0.
        queryBuilder.append("CREATE TABLE acrareports(");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT " +
                " NOT NULL ,");
        queryBuilder.append("'" + AcraReports._CHECK_SUM + "'  INTEGER DEFAULT 0,");
        queryBuilder.append("'" + AcraReports._REPORT_DATETIME + "'  INTEGER DEFAULT 0,");
        queryBuilder.append("'" + AcraReports._REPORT_STATUS + "'  INTEGER DEFAULT 0,");
        queryBuilder.append("'" + AcraReports._ERROR_MSG + "'  VARCHAR,");
        queryBuilder.append("UNIQUE ('" + AcraReports._CHECK_SUM + "') ON CONFLICT " +
                "REPLACE )");

        Log2.debug(AppDatabaseHelper.class, "ACRA :" + queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * This table stores the link devices details.
     *
     * @return query to create linked devices table
     */
    private String createVmaDevicesTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Uniqueness covers id, name and time together, so only a row repeating all three replaces
        // an existing one.
        queryBuilder.append("CREATE TABLE linked_devices"
                + " (");
        queryBuilder.append("'id' VARCHAR,");
        queryBuilder.append("'name' VARCHAR,");
        queryBuilder.append("'time' INTEGER,");
        queryBuilder.append(" UNIQUE ('id','"
                + "name','"
                + "time'");

        queryBuilder.append(" ) ON CONFLICT REPLACE )");

        Log2.debug(AppDatabaseHelper.class, " Creating Vma Linked device table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Stores the autoforward user configuration
     *
     * @return Query to create the autoForward address table.
     */
    private String createVmaFwdAddrTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // A single column with no key, so repeated values are kept as separate rows.
        queryBuilder.append("CREATE TABLE fwd_address (");
        queryBuilder.append("'autoForwardUsedAddr' VARCHAR)");
        Log2.debug(AppDatabaseHelper.class, " Creating Vma Forward Address table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Stores the auto reply messages
     *
     * @return Query to create the auto reply message table.
     */
    private String createVmaReplyMsgTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE reply_address (");
        queryBuilder.append("'autoReplyUsedMsgs' VARCHAR)");

        Log2.debug(AppDatabaseHelper.class, " Creating Vma Reply Message table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * This table maps linked device sync data to local messages and threads.
     *
     * @return query to create sync mapping table
     */
    private String createVmaSyncMappingTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // luid holds either a store row id or, until converted, a native id shifted by
        // MDB_SMS_ID_OFFSET for type 1 or MDB_MMS_ID_OFFSET for type 2. A row repeating uid, luid,
        // msgid and type replaces the existing one.
        queryBuilder.append("CREATE TABLE vma_sync_mapping (");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY " +
                "AUTOINCREMENT " +
                " NOT NULL,");
        queryBuilder.append("'time_created' INTEGER DEFAULT 0,");
        queryBuilder.append("'time_updated' INTEGER DEFAULT 0,");
        queryBuilder.append("'source_created_from' INTEGER DEFAULT 0, ");
        queryBuilder.append("'type' INTEGER DEFAULT 0,");
        queryBuilder.append("'luid' INTEGER DEFAULT 0,");
        queryBuilder.append("'tid' INTEGER DEFAULT 0,");
        queryBuilder.append("'msgid'  VARCHAR(128),");
        queryBuilder.append("'uid' INTEGER DEFAULT 0,");
        queryBuilder.append("'timeofmessage' INTEGER DEFAULT 0,");
        queryBuilder.append("'smschecksum' INTEGER DEFAULT 0,");
        queryBuilder.append("'vmaflags' INTEGER DEFAULT 0,");
        queryBuilder.append("'pending_ui_events' INTEGER DEFAULT 0,");
        queryBuilder.append("'source' INTEGER DEFAULT 0,");
        queryBuilder.append("'msgbox' INTEGER DEFAULT 0,");
        queryBuilder.append("'oldLuid' INTEGER DEFAULT 0,");
        queryBuilder.append("'transport_type' INTEGER DEFAULT 0,");
        queryBuilder.append(" UNIQUE ('uid','"
                + "luid','"
                + "msgid','"
                + "type'");

        queryBuilder.append(" ) ON CONFLICT REPLACE )");

        Log2.debug(AppDatabaseHelper.class, " Creating Vma Sync Mapping table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Creates the client side sync status table for VMA
     * @return Query to create the Vma sync status table.
     */
    private String createSyncStatusTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Keyless table of sync bounds. syncmode and procesed_maxmodseq start at -1 rather than 0.
        queryBuilder.append("CREATE  TABLE syncstatus (");
        queryBuilder.append("'min_uid' INTEGER,");
        queryBuilder.append("'min_mod_seq' INTEGER,");
        queryBuilder.append("'max_uid' INTEGER,");
        queryBuilder.append("'max_mod_seq' INTEGER,");
        queryBuilder.append("'syncmode' INTEGER DEFAULT -1,");
        queryBuilder.append("'procesed_maxmodseq' INTEGER DEFAULT -1)");
        Log2.debug(AppDatabaseHelper.class, " Creating Vma SyncStatusTable table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Creates the sync items table
     * @return Query to create sync items table
     */
    private String createSyncItemsTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // A row repeating luid, type, priority and action replaces the older one. updateIds later
        // rewrites luid only for pending send actions.
        queryBuilder.append("CREATE TABLE sync_items (");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY " +
                "AUTOINCREMENT " +
                " NOT NULL,");
        queryBuilder.append("'luid' INTEGER,");
        queryBuilder.append("'type' INTEGER,");
        queryBuilder.append("'action' INTEGER ,");
        queryBuilder.append("'priority' INTEGER ,");
        queryBuilder.append("'last_priority' INTEGER ,");
        queryBuilder.append("'retry_count' INTEGER ,");
        queryBuilder.append("'convid' TEXT ,");

        queryBuilder.append(" UNIQUE ('luid','"
                + "type','"
                + "priority','"
                + "action'");
        queryBuilder.append(" ) ON CONFLICT REPLACE )");

        Log2.debug(AppDatabaseHelper.class, " Creating sync items table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Creates the XConversation table.
     *
     * @return Query to create the XConversation table.
     */
    private String createXConversationsTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // One row per cid, so reinserting a cid replaces its counts.
        queryBuilder.append("CREATE TABLE xconversations (");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY " +
                "AUTOINCREMENT " +
                " NOT NULL,");
        queryBuilder.append("'cid' VARCHAR NOT NULL,");
        queryBuilder.append("'max_uid' INTEGER DEFAULT 0,");
        queryBuilder.append("'min_uid' INTEGER DEFAULT 0,");
        queryBuilder.append("'msg_count' INTEGER DEFAULT 0,");
        queryBuilder.append("'processed' INTEGER DEFAULT 0,");
        queryBuilder.append("UNIQUE ('cid') ON CONFLICT " +
                "REPLACE )");

        Log2.debug(AppDatabaseHelper.class, " createXConversationsTable:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Creates indexing on the mapping table.
     * @return query to create the index.
     */
    private String createIndex() {
        // Concatenates four CREATE INDEX statements on vma_sync_mapping, each ending in a
        // semicolon, into one string for a single execSQL call. They lack IF NOT EXISTS and are
        // only issued from onCreate.
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE INDEX IDXMAP_LUID ON vma_sync_mapping"
                + "( luid );");
        queryBuilder.append("CREATE INDEX IDXMAP_UID ON vma_sync_mapping"
                + "( uid );");
        queryBuilder.append("CREATE INDEX IDXMAP_MSGID ON vma_sync_mapping"
                + "( msgid );");
        queryBuilder.append("CREATE INDEX IDXMAP_CHECKSUM ON "
                + "vma_sync_mapping( "
                + "smschecksum );");
        Log2.debug(AppDatabaseHelper.class, " Creating indexing for mapping table:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * This table is used to store all the glympse details.
     * @return query to create the glympse table
     */
    private String createGlympseTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // IF NOT EXISTS lets several upgrade branches issue this without failing on an existing
        // table. updateIds treats msgid as a native id, chooses SMS or MMS by issms, and rewrites
        // msgid and threadid.
        queryBuilder.append("CREATE TABLE IF NOT EXISTS glympse_table" +
                "(");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,");
        queryBuilder.append("'threadid'  TEXT,");
        queryBuilder.append("'code'  TEXT,");
        queryBuilder.append("'type'  INTEGER,");
        queryBuilder.append("'responded'  INTEGER,");
        queryBuilder.append("'msgid'  INTEGER,");
        queryBuilder.append("'issms'  INTEGER,");
        queryBuilder.append("'forwarded'  INTEGER,");
        queryBuilder.append("'endtime'  TEXT,");
        queryBuilder.append("'starttime'  TEXT,");
        queryBuilder.append("'mdn'  TEXT)");

        Log2.debug(AppDatabaseHelper.class, "createGlympseTable :" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * @return Query to create the location address cache table.
     */
    private String createLocationAddressCacheTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Table and column names come from LocationAddressCache, and no uniqueness constraint
        // applies. dropAllTable drops it under the same name.
        queryBuilder.append("CREATE TABLE " + LocationAddressCache.TABLE_NAME + "( ");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY " +
                "AUTOINCREMENT,");
        queryBuilder.append("'" + LocationAddressCache.FAVORITE + "' INTEGER,");
        queryBuilder.append("'" + LocationAddressCache.DATE + "' INTEGER,");
        queryBuilder.append("'" + LocationAddressCache.LAT + "' FLOAT,");
        queryBuilder.append("'" + LocationAddressCache.LON + "' FLOAT,");
        queryBuilder.append("'" + LocationAddressCache.CITYSTATEZIP + "' TEXT ,");
        queryBuilder.append("'" + LocationAddressCache.ADDRESS + "' TEXT ,");
        queryBuilder.append("'" + LocationAddressCache.NAME + "' TEXT ");
        queryBuilder.append(" )");

        Log2.debug(AppDatabaseHelper.class, "createAddressTable :" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Stores the outgoing glympse message details
     * @return query to create outgoing glympse table.
     */
    private String createOutgoingGlympseTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Also IF NOT EXISTS. updateThreadIds later replaces its threadid values with store thread
        // ids.
        queryBuilder.append("CREATE TABLE IF NOT EXISTS " +
                "outgoing_glympse(");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,");
        queryBuilder.append("'threadid'  TEXT,");
        queryBuilder.append("'code'  TEXT,");
        queryBuilder.append("'endtime'  TEXT,");
        queryBuilder.append("'starttime'  TEXT)");

        Log2.debug(AppDatabaseHelper.class, "ACRA :" + queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Creates the cancel queue table.
     *
     * @return Query to create cancel table.
     */
    private String createCancelFlagTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Entries are unique by msgid, msgtype and from_address together, and a repeat replaces
        // the row. uid and created_time are part of this DDL, while older tables get them through
        // alterCancelFlagColumns.
        queryBuilder.append("CREATE TABLE cancel_queue (");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT " +
                " NOT NULL,");
        queryBuilder.append("'uid' INTEGER,");
        queryBuilder.append("'created_time' INTEGER,");
        queryBuilder.append("'msgid' VARCHAR(128),");
        queryBuilder.append("'from_address' VARCHAR(128),");
        queryBuilder.append("'msgtype' INTEGER,");
        queryBuilder.append("'retry' INTEGER ,");
        queryBuilder.append(" UNIQUE ('msgid','"
                + "msgtype'," +
                "'" +
                "from_address" +
                "'");

        queryBuilder.append(" ) ON CONFLICT REPLACE )");

        Log2.debug(AppDatabaseHelper.class, " createCancelFlagTable:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Runs two separate ALTER statements, reusing one builder cleared in between. If the first
     * throws, the second is not attempted and the exception leaves onUpgrade. Existing rows get 0
     * in both new columns.
     */
    private void alterCancelFlagColumns(final SQLiteDatabase database) {
        // Add a additional column for the uid
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("ALTER TABLE cancel_queue ADD COLUMN ");
        queryBuilder.append("'uid' INTEGER DEFAULT 0 ; ");
        Log2.debug(AppDatabaseHelper.class, " alterCancelFlagColumns():" + queryBuilder.toString());
        database.execSQL(queryBuilder.toString());

        queryBuilder.setLength(0);
        // Add a additional column for storing create time of Msg
        queryBuilder.append("ALTER TABLE cancel_queue ADD COLUMN ");
        queryBuilder.append("'created_time' INTEGER DEFAULT 0 ;");
        Log2.debug(AppDatabaseHelper.class, " alterCancelFlagColumns():" + queryBuilder.toString());
        database.execSQL(queryBuilder.toString());
    }

    private String createCustomizationTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // reciepient_id holds space-separated ids. convertCustomizationIds rewrites them from
        // native canonical address ids to sorted store address ids and leaves the value -1 as it
        // is.
        queryBuilder.append("CREATE TABLE customization (");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT " +
                " NOT NULL,");
        queryBuilder.append("'reciepient_id' TEXT,");
        queryBuilder.append("'bubble_style' TEXT,");
        queryBuilder.append("'bubble_color' TEXT,");
        queryBuilder.append("'ringtone' TEXT,");
        queryBuilder.append("'muted' INTEGER,");
        queryBuilder.append("'theme' TEXT,");
        queryBuilder.append("'show_avatar' INTEGER)");

        Log2.debug(AppDatabaseHelper.class, " createCustomizationTable:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * @return Query to create the custom theme table.
     */
    private String createThemeTable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // Each theme part pairs an INTEGER type column with a TEXT value column.
        queryBuilder.append("CREATE TABLE customtheme (");
        queryBuilder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT " +
                " NOT NULL,");
        queryBuilder.append("'background_type' INTEGER,");
        queryBuilder.append("'background_color' TEXT,");
        queryBuilder.append("'unread_type' INTEGER,");
        queryBuilder.append("'unread' TEXT,");
        queryBuilder.append("'footer_type' INTEGER,");
        queryBuilder.append("'footer' TEXT,");
        queryBuilder.append("'header_type' INTEGER,");
        queryBuilder.append("'header' TEXT,");
        queryBuilder.append("'is_predefined' TEXT)");

        Log2.debug(AppDatabaseHelper.class, " createCustomThemeTable:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    private String createStarBucktable() {
        final StringBuilder queryBuilder = new StringBuilder();
        // One row per msgId, replaced on repeat. updateIds rewrites msgId and threadId by looking
        // every row up as an MMS.
        queryBuilder.append("CREATE TABLE starBucks(");
        queryBuilder.append(
                "'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,");
        queryBuilder.append("'msgId'  VARCHAR(25) NOT NULL ,");
        queryBuilder.append("'messageId'  TEXT ,");
        queryBuilder.append("'artWorkUri'  TEXT ,");
        queryBuilder.append("'barcodeUri'  TEXT ,");
        queryBuilder.append("'cardNum'  TEXT ,");
        queryBuilder.append("'cardPin'  TEXT ,");
        queryBuilder.append("'recpMsg'  TEXT ,");
        queryBuilder.append("'redeemCode'  TEXT ,");
        queryBuilder.append("'address'  TEXT ,");
        queryBuilder.append("'date'  INTEGER DEFAULT 0 ,");
        queryBuilder.append("'lastUpdate'  INTEGER DEFAULT 0 ,");
        queryBuilder.append("'msgText'  TEXT ,");
        queryBuilder.append("'threadId' INTEGER DEFAULT 0,");
        queryBuilder.append("'msgbox' INTEGER DEFAULT 0,");
        queryBuilder.append("'redeem' REAL DEFAULT 0,");
        queryBuilder.append("'origBalanace' REAL DEFAULT 0,");

        queryBuilder.append("UNIQUE (" + "'msgId') ON CONFLICT " +
                "REPLACE )");

        Log2.debug(AppDatabaseHelper.class, "StarBucks._MSGID :" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Only builds the ALTER, and the caller executes it. Existing mapping rows get 0 for oldLuid.
     */
    private String upgradeVMAMappingTableQuery(final SQLiteDatabase database) {
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("ALTER TABLE vma_sync_mapping ADD COLUMN ");
        queryBuilder.append("'oldLuid' INTEGER DEFAULT 0 ;");

        Log2.debug(AppDatabaseHelper.class, " alterMappingTableQuery:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Issued for old versions 4 to 7 through the version 4 branch, the version 7 branch and the
     * else branch. Existing mapping rows get transport_type 0.
     */
    private String addTransportTypeColumn(final SQLiteDatabase database) {
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("ALTER TABLE vma_sync_mapping ADD COLUMN ");
        queryBuilder.append("'transport_type' INTEGER DEFAULT 0");

        Log2.debug(AppDatabaseHelper.class, " alterMappingTableQuery:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Used only for old version 11. Versions below 11 create starBucks already including
     * origBalanace.
     */
    private String upgradeStarbuckTableQuery(final SQLiteDatabase database) {

        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("ALTER TABLE starBucks ADD COLUMN ");
        queryBuilder.append("'origBalanace' INTEGER DEFAULT 0 ;");

        Log2.debug(AppDatabaseHelper.class, " alterstarbuck tableQuery:" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * Adds convid without a default, so existing sync_items rows get NULL.
     */
    private String addConversationIdColumnInSyncItem() {
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("ALTER TABLE sync_items ADD COLUMN ");
        queryBuilder.append("'convid' TEXT  ;");

        Log2.debug(AppDatabaseHelper.class, " addConversationIdInSyncItem():" +
                queryBuilder.toString());
        return queryBuilder.toString();
    }

    /**
     * @return number of VMA messages updated.
     */
    private int offsetVmaMessages(final SQLiteDatabase database, final String comp,
            final int idVersion) {
        // Shifts SMS (type 1) and MMS (type 2) luids and records the component in one transaction.
        // Either both shifts and the upgrade row commit, or on a throw the error is logged and all
        // of it is rolled back.
        int updated = 0;
        try {
            database.beginTransaction();
            updated += offsetVmaMessages(database, 1, MDB_SMS_ID_OFFSET);
            updated += offsetVmaMessages(database, 2, MDB_MMS_ID_OFFSET);
            setUpgradeVersion(database, comp, idVersion);
            database.setTransactionSuccessful();
        } catch (final Throwable e) {
            Log2.error(getClass(), "offsetVmaMessages:", e);
        } finally {
            database.endTransaction();
        }
        return updated;
    }

    /**
     * @return number of VMA messages offset.
     */
    private int offsetVmaMessages(final SQLiteDatabase database, final int type, final long offset) {
        // Only positive luids below MDB_MIN_ID_OFFSET are shifted, so zeros and already offset
        // values stay put and a second run changes nothing. For example, an SMS row with luid 42
        // becomes 1000000042. The count is read with getChanges right after this UPDATE.
        SqliteWrapper.execSQL(database, "UPDATE vma_sync_mapping" +
                " SET luid"
                + " = luid + " + offset + " WHERE "
                + "luid > 0 AND "
                + "luid < " + MDB_MIN_ID_OFFSET
                + " AND type = " + type);
        final int changes = SqliteWrapper.getChanges(database);
        Log2.debug(AppDatabaseHelper.class, "offsetVmaMessages: updated " + changes
                + " rows for type " + type);
        return changes;
    }

    /**
     * Counts mapping rows with luid at or above 1000000000 and stores the answer in the field of
     * the same name, which onMessagesLoaded reads.
     */
    private boolean hasOffsetVmaMessages(final SQLiteDatabase database) {
        final int count = SqliteWrapper.getCount(database, "vma_sync_mapping",
                "luid >= ?", new String[] { Long.toString(MDB_MIN_ID_OFFSET) });
        Log2.debug(AppDatabaseHelper.class, "hasOffsetVmaMessages: count = " + count);
        hasOffsetVmaMessages = count != 0;
        return hasOffsetVmaMessages;
    }

    /**
     * @return the native message id of an offset luid, or null if the luid is
     *         not offset.
     */
    private MessageId isOffsetNativeId(final long luid) {
        // For example, luid 7 returns null, 1000000042 returns SMS 42, and 2000000042 returns MMS
        // 42. Any value at or above MDB_MMS_ID_OFFSET is read as MMS.
        if (luid < MDB_MIN_ID_OFFSET) {
            return null;
        }
        if (luid < MDB_MMS_ID_OFFSET) {
            return new MessageId(luid - MDB_SMS_ID_OFFSET, MessageType.SMS);
        }
        return new MessageId(luid - MDB_MMS_ID_OFFSET, MessageType.MMS);
    }

    /**
     * Resolves a mapping luid to a store row id. A plain luid is returned unchanged. An offset one
     * is looked up in msgStore, which init must already have set. On success the mapping row is
     * rewritten, so the next call gets the plain id directly. If the store has no such message,
     * the result is 0.
     */
    public long getVmaMessage(final long rowId) {
        long id = rowId;
        final MessageId messageId = isOffsetNativeId(rowId);
        if (messageId != null) {
            final MessageItem message = msgStore.getMessage(messageId.rowId, messageId.type);
            if (message != null) {
                id = message.rowId;
                // Rebuilds the offset luid from the found message's own type and nativeId to
                // locate the mapping row.
                updateVmaMessage(getWritableDatabase(), message.type, message.nativeId, id);
            } else {
                id = 0;
                Log2.error(AppDatabaseHelper.class, "getVmaMessage: no message found for " +
                        messageId.type + ":" + messageId.rowId);
            }
        }
        Log2.debug(AppDatabaseHelper.class, "getVmaMessage: returning rowId " + id + " for luid "
                + rowId);
        return id;
    }

    /**
     * @return true if updated.
     */
    private boolean updateVmaMessage(final SQLiteDatabase database, final MessageType type,
            final long nativeId, final long rowId) {
        // Finds the row by its offset luid and replaces that luid with the row id. For example,
        // SMS native id 42 with row id 7 turns luid 1000000042 into 7. When no row changes, for
        // instance because it was already rewritten, it only logs a warning and returns false.
        final ContentValues values = new ContentValues(1);
        values.put("luid", rowId);
        final long offset = type.isSms() ? MDB_SMS_ID_OFFSET : MDB_MMS_ID_OFFSET;
        final int changed = SqliteWrapper.update(database, "vma_sync_mapping",
                values, "luid = ?", new String[] { Long.valueOf(nativeId + offset)
                        .toString() });
        final String id = type + ":" + nativeId + " to " + rowId + ": rows = " + changed;
        if (changed > 0) {
            Log2.debug(AppDatabaseHelper.class, "updateVmaMessages: updated " + id);
        } else {
            Log2.warn(AppDatabaseHelper.class, "updateVmaMessages: failed to update " + id);
        }
        return changed > 0;
    }

    private void updateVmaMessages(final SQLiteDatabase database,
            final Collection<MessageLoadData> messages) {
        // Rewrites one mapping row per loaded message, each as its own update with no explicit
        // transaction.
        for (final MessageLoadData message : messages) {
            updateVmaMessage(database, message.type, message.nativeId, message.rowId);
        }
    }

    /**
     * Rewrites each customization row's reciepient_id from native canonical address ids to store
     * address ids. Each id token is resolved through the canonical address URI to an address. Only
     * if every token resolves does the store map the addresses to ids, which are sorted and joined
     * with spaces; otherwise the row is deleted. For example, "3 7" resolving to addresses whose
     * store ids are 12 and 5 becomes "5 12".
     */
    @SuppressLint("InlinedApi")
    private void convertCustomizationIds() {
        final SQLiteDatabase database = getWritableDatabase();
        // Both statements are compiled once and rebound for each row.
        final SQLiteStatement update = database.compileStatement("UPDATE "
                + "customization SET "
                + "reciepient_id = ?  WHERE " +
                "_id"
                + " = ?");
        final SQLiteStatement delete = database.compileStatement("DELETE FROM "
                + "customization WHERE "
                + "_id = ?");
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(database, "SELECT _id,"
                    + "reciepient_id FROM "
                    + "customization", null);
            if (c != null) {
                if (c.getCount() != 0) {
                    final MessageStore store = msgStore;
                    final Uri uri = VZUris.getMmsSmsCanonical();
                    final String[] projection = { "address" };
                    final ContentResolver resolver = context.getContentResolver();
                    while (c.moveToNext()) {
                        final long id = c.getLong(0);
                        final String nativeIds = c.getString(1);
                        // Rows holding -1 are kept untouched. Other values are split on runs of
                        // whitespace into id tokens.
                        if (!"-1".equals(nativeIds)) {
                            final String[] splitAddrs = nativeIds.split("\\s+");
                            final List<String> addrs = new ArrayList<String>(splitAddrs.length);
                            for (final String address : splitAddrs) {
                                Cursor addrCursor = null;
                                // A token that is not a number, or has no canonical row, adds
                                // nothing to addrs. The size check below then fails and the row is
                                // deleted.
                                try {
                                    final Uri addressUri = ContentUris.withAppendedId(uri,
                                            Long.parseLong(address));
                                    addrCursor = SqliteWrapper.query(context, resolver, addressUri,
                                            projection, null, null, null);
                                    if (addrCursor != null) {
                                        if (addrCursor.moveToFirst()) {
                                            addrs.add(addrCursor.getString(0));
                                        }
                                    } else {
                                        Log2.error(getClass(), "updateCustomizationIds: null cursor for "
                                                + addressUri);
                                    }
                                } catch (final Throwable e) {
                                    Log2.error(getClass(), "updateCustomizationIds: error updating "
                                            + nativeIds, e);
                                } finally {
                                    if (addrCursor != null) {
                                        addrCursor.close();
                                    }
                                }
                            }
                            boolean fixed = false;
                            // Every token must have resolved, because a shorter list would store a
                            // different recipient set. A null id list from the store also leaves
                            // fixed false, so that row is deleted too.
                            if (addrs.size() == splitAddrs.length) {
                                final List<Long> ids = store.getAddressIds(addrs);
                                if (ids != null) {
                                    Collections.sort(ids);
                                    update.bindString(1, TextUtils.join(" ", ids));
                                    update.bindLong(2, id);
                                    SqliteWrapper.executeUpdateDelete(database, update);
                                    Log2.debug(getClass(),
                                            "updateCustomizationIds: updated " + nativeIds + " / " +
                                                    addrs + " to " + ids);
                                    fixed = true;
                                } else {
                                    Log2.error(getClass(),
                                            "updateCustomizationIds: error getting ids for " + addrs);
                                }
                            }
                            if (!fixed) {
                                delete.bindLong(1, id);
                                SqliteWrapper.executeUpdateDelete(database, delete);
                                Log2.warn(getClass(),
                                        "updateCustomizationIds: deleted " + id
                                                + " due to missing recipients "
                                                + nativeIds);
                            }
                        }
                    }
                }
            } else {
                Log2.error(getClass(),
                        "updateCustomizationIds: null cursor for SELECT _id"
                                + ",reciepient_id FROM "
                                + "customization");
            }
        } catch (final Throwable e) {
            // Any failure stops the scan. Rows already updated or deleted stay changed, since no
            // transaction wraps this method.
            Log2.error(getClass(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Resolves new values for ids from the message store.
     *
     * @param database
     *            database to use for query and update
     * @param comp
     *            upgrade component for upgrade comp table
     * @param version
     *            upgrade version for upgrade comp table
     * @param table
     *            table to get ids from and update
     * @param where
     *            optional select where clause
     * @param idCol
     *            id column
     * @param threadCol
     *            (optional) thread id column
     * @param msgIdCol
     *            msg id column
     * @param smsMsgTypeCol
     *            (optional) message type column, used to determine msg type
     * @param smsMsgTypes
     *            (optional) SMS type values, not used if smsMsgTypeCol == null
     * @param msgType
     *            (optional) message type, used if smsMsgTypeCol == null
     */
    private void updateIds(final SQLiteDatabase database, final String comp, final int version,
            final String table,
            final String where, final String idCol, final String threadCol, final String msgIdCol,
            final String smsMsgTypeCol, final int[] smsMsgTypes, final MessageType msgType) {
        Cursor c = null;
        try {
            // The row updates and the component's upgrade row commit together. A throw rolls back
            // both, so the component runs again on a later call.
            database.beginTransaction();
            // Example for glympse_table: the query is SELECT _id,msgid,issms FROM glympse_table. A
            // row with issms 1 and msgid 42 is looked up as SMS 42, then its msgid becomes the
            // store row id and threadid the store thread id.
            final StringBuilder query = new StringBuilder("SELECT ");
            query.append(idCol);
            query.append(',');
            query.append(msgIdCol);
            if (smsMsgTypeCol != null) {
                query.append(',');
                query.append(smsMsgTypeCol);
            }
            query.append(" FROM ");
            query.append(table);
            if (where != null) {
                query.append(" WHERE ");
                query.append(where);
            }
            c = SqliteWrapper.rawQuery(database, query.toString(), null);
            if (c != null) {
                if (c.moveToFirst()) {
                    final MessageStore store = msgStore;
                    // values and args are reused across rows, and each put overwrites the previous
                    // row's value for the same column.
                    final ContentValues values = new ContentValues(2);
                    final String idSelection = idCol + " = ?";
                    final String[] args = new String[1];
                    // type starts as msgType for tables without a type column. When a type column
                    // is given, it is recomputed for each row: MMS unless the row's value matches
                    // one of smsMsgTypes.
                    MessageType type = msgType;
                    do {
                        final long id = c.getLong(0);
                        long nativeId = c.getLong(1);
                        if (smsMsgTypeCol != null) {
                            final int rowMsgType = c.getInt(2);
                            type = MessageType.MMS;
                            for (final int smsType : smsMsgTypes) {
                                if (rowMsgType == smsType) {
                                    type = MessageType.SMS;
                                    break;
                                }
                            }
                        }
                        final MessageItem message = store.getMessage(nativeId, type);
                        if (message != null) {
                            values.put(msgIdCol, message.rowId);
                            if (threadCol != null) {
                                values.put(threadCol, message.threadId);
                            }
                            args[0] = Long.valueOf(id).toString();
                            final int rows = SqliteWrapper.update(database, table, values,
                                    idSelection, args);
                            // idCol identifies one row, so any count other than 1 is logged and
                            // the loop continues.
                            if (rows != 1) {
                                Log2.error(getClass(), "updateIds: update failed for " +
                                        table + ", id " + id + " (" + type + ":): rows = " + rows);
                            }
                        } else {
                            // A message missing from the store leaves its row unchanged. The
                            // upgrade row is still written below, so that row is not tried again.
                            Log2.error(getClass(), "updateIds: no message found for table "
                                    + table + ", msg " + type + ":" + nativeId);
                        }
                    } while (c.moveToNext());
                }
            } else {
                Log2.error(getClass(), "updateIds: null cursor for " + table);
            }
            // Written even when the cursor was null, so a table that could not be read is also
            // marked done.
            setUpgradeVersion(database, comp, version);
            database.setTransactionSuccessful();
        } catch (final Throwable e) {
            Log2.error(getClass(), "updateIds:", e);
        } finally {
            database.endTransaction();
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Replaces native thread ids in one table with store thread ids by matching rows against the
     * threads the store loaded. Rows whose thread column is 0 are ignored. Row updates and the
     * component's upgrade row commit in one transaction.
     */
    @SuppressLint("UseSparseArrays")
    private void updateThreadIds(final SQLiteDatabase database, final String comp,
            final int version,
            final Collection<ThreadLoadData> threads, final String table, final String idCol,
            final String threadCol) {
        Cursor c = null;
        try {
            database.beginTransaction();
            final String query = "SELECT " + idCol + "," + threadCol + " FROM " + table
                    + " WHERE " + threadCol + " != 0";
            c = SqliteWrapper.rawQuery(database, query, null);
            if (c != null) {
                final int count = c.getCount();
                if (count != 0) {
                    // Maps native thread id to row id. If two rows hold the same native thread id,
                    // put keeps only the last one read, so only that row is updated.
                    final HashMap<Long, Long> idsMap = new HashMap<Long, Long>(count);
                    while (c.moveToNext()) {
                        final long id = c.getLong(0);
                        idsMap.put(c.getLong(1), id);
                    }
                    final ContentValues values = new ContentValues(1);
                    final String colWhere = idCol + " = ?";
                    final String[] colWhereArgs = new String[1];
                    for (final ThreadLoadData thread : threads) {
                        // remove lets each native thread update at most one row and leaves
                        // unmatched ids in the map for the log below.
                        final Long id = idsMap.remove(thread.nativeId);
                        if (id != null) {
                            values.put(threadCol, thread.threadId);
                            colWhereArgs[0] = id.toString();
                            final int rows = SqliteWrapper.update(database, table, values, colWhere,
                                    colWhereArgs);
                            if (rows != 1) {
                                Log2.error(getClass(), "updateThreadIds: update failed for " +
                                        table
                                        + ", id " + id + ": rows = " + rows);
                            }
                        }
                    }
                    if (idsMap.size() != 0) {
                        Log2.error(getClass(), "updateThreadIds: no mappings found for " +
                                "table "
                                + table + ", native threads: " + idsMap);
                    }
                }
            } else {
                Log2.error(getClass(), "updateThreadIds: null cursor");
            }
            // The component is recorded as done even when some native threads had no loaded match.
            setUpgradeVersion(database, comp, version);
            database.setTransactionSuccessful();
        } catch (final Throwable e) {
            Log2.error(getClass(), "updateThreadIds:", e);
        } finally {
            database.endTransaction();
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Describes an index by table, columns and uniqueness. The name joins the table and each
     * column with underscores, so glympse_table with code gives glympse_table_code, and the same
     * Index always yields the same name for IF NOT EXISTS.
     */
    private static class Index {
        private final String name;

        private final String table;

        private final boolean unique;

        private final String[] cols;

        private Index(final String table, final boolean unique, final String[] cols) {
            this.table = table;
            this.unique = unique;
            this.cols = cols;
            final StringBuilder name = new StringBuilder(table);
            for (final String col : cols) {
                name.append('_');
                name.append(col);
            }
            this.name = name.toString();
        }
    }

    /**
     * Returns the components whose recorded version is at least the given one. For example, with
     * version 13 a row at 16 or 19 counts and a row at 12 does not. Errors, such as a missing
     * upgrade table, are logged and yield whatever was read, so unread components count as not
     * done.
     */
    private Set<String> getUpdatedComps(final SQLiteDatabase database, final int version) {
        final Set<String> comps = new HashSet<String>();
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(database, "SELECT " + UpgradeTable.COMPONENT + " FROM "
                    + UpgradeTable.TABLE + " WHERE " + UpgradeTable.VERSION
                    + " >= ?",
                    new String[] { Integer.toString(version) });
            if (c != null) {
                while (c.moveToNext()) {
                    final String cmp = c.getString(0);
                    comps.add(cmp);
                }
            }
        } catch (final Throwable e) {
            Log2.error(getClass(), "getUpdatedComps:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log2.debug(AppDatabaseHelper.class, "getUpdatedComps: version = " + version + ", comps = "
                + comps);
        return comps;
    }

    /**
     * @return true if the table exists in the database.
     */
    private boolean tableExists(final SQLiteDatabase database, final String table) {
        // Any exception counts as the table being absent, so callers skip their work instead of
        // failing.
        Cursor c = null;
        try {
            c = SqliteWrapper.rawQuery(database, TABLE_EXISTS_QUERY, new String[] { table });
            return c != null && c.moveToFirst();
        } catch (final Exception e) {
            Log2.error(getClass(), "tableExists:", e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Moves mute state from mutecache, which is keyed by native thread id, onto the store's
     * threads by store thread id, then drops mutecache. The drop happens even when the table was
     * empty or some ids matched no loaded thread, and those ids are only logged.
     */
    private void updateMutedThreads(final SQLiteDatabase database,
            final Collection<ThreadLoadData> threads) {
        if (tableExists(database, "mutecache")) {
            Cursor c = null;
            try {
                c = SqliteWrapper.rawQuery(database, "SELECT thread_id FROM mutecache", null);
                if (c != null) {
                    final int count = c.getCount();
                    if (count != 0) {
                        final MessageStore store = msgStore;
                        final Set<Long> nativeIds = new HashSet<Long>(count);
                        while (c.moveToNext()) {
                            nativeIds.add(c.getLong(0));
                        }
                        for (final ThreadLoadData thread : threads) {
                            if (nativeIds.remove(thread.nativeId)) {
                                Log2.debug(getClass(), "updateMutedThreads: found muted " +
                                        "thread: "
                                        + thread);
                                store.setThreadMuted(thread.threadId, true, null, null);
                            }
                        }
                        if (nativeIds.size() != 0) {
                            Log2.error(getClass(),
                                    "updateMutedThreads: no mappings found for native " +
                                            "threads: "
                                            + nativeIds);
                        }
                    }
                    // Once dropped, tableExists returns false on later calls, so this transfer
                    // runs only once.
                    SqliteWrapper.execSQL(database, "DROP TABLE IF EXISTS mutecache");
                } else {
                    Log2.error(getClass(), "updateMutedThreads: null cursor");
                }
            } catch (final Exception e) {
                Log2.error(getClass(), "updateMutedThreads:", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Builds one statement per Index, reusing the buffer after clearing it. For example, the
     * smschecksum index becomes CREATE INDEX IF NOT EXISTS vma_sync_mapping_smschecksum ON
     * vma_sync_mapping (smschecksum). With ifNotExists false, an existing index name makes the
     * statement fail.
     */
    private void createIndexes(final SQLiteDatabase database, final Index[] indexes,
            final boolean ifNotExists) {
        final StringBuilder query = new StringBuilder(512);
        for (final Index index : indexes) {
            query.delete(0, query.length());
            query.append("CREATE ");
            if (index.unique) {
                query.append("UNIQUE ");
            }
            query.append("INDEX ");
            if (ifNotExists) {
                query.append("IF NOT EXISTS ");
            }
            query.append(index.name);
            query.append(" ON ");
            query.append(index.table);
            query.append(" (");
            // sep puts a comma before every column except the first.
            boolean sep = false;
            for (final String col : index.cols) {
                if (sep) {
                    query.append(", ");
                } else {
                    sep = true;
                }
                query.append(col);
            }
            query.append(")");
            Log2.debug(AppDatabaseHelper.class, "createIndexes: executing: " + query);
            database.execSQL(query.toString());
        }
    }

    /**
     * Six single-column, non-unique indexes: four on glympse_table and two on outgoing_glympse.
     */
    private Index[] getGlympseIndexes() {
        return new Index[] {
                new Index("glympse_table", false, new String[] {
                    "code"
                }),
                new Index("glympse_table", false, new String[] {
                    "threadid"
                }),
                new Index("glympse_table", false, new String[] {
                    "msgid"
                }),
                new Index("glympse_table", false,
                        new String[] { "type" }),
                new Index("outgoing_glympse", false, new String[] {
                    "code"
                }),
                new Index("outgoing_glympse", false, new String[] {
                    "threadid"
                }) };
    }

    /**
     * Ensured on every writable open from onOpen and during upgrades from below 13.
     */
    private Index[] getVmaSyncMappingIndexes() {
        return new Index[] {
                new Index("vma_sync_mapping", false, new String[] {
                    "smschecksum"
                })
        };
    }

    /**
     * Created wherever the customization table is created, in onCreate and in several onUpgrade
     * branches.
     */
    private Index[] getCustomizationIndexes() {
        return new Index[] {
                new Index("customization", false,
                        new String[] { "reciepient_id" })
        };
    }

    /**
     * Produces CREATE TABLE IF NOT EXISTS upgrade(comp TEXT PRIMARY KEY,version INTEGER). With
     * comp as the primary key, each component has a single row.
     */
    private String createUpgradeTable() {
        final StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        query.append(UpgradeTable.TABLE);
        query.append('(');
        query.append(UpgradeTable.COMPONENT);
        query.append(" TEXT PRIMARY KEY,");
        query.append(UpgradeTable.VERSION);
        query.append(" INTEGER)");
        return query.toString();
    }

    /**
     * Interface defining component which are upgrade step for MDB.
     */
    public interface UpgradeTable {

        /**
         * Table name for the upgrade table.
         */
        String TABLE = "upgrade";

        /**
         * Upgrade table Component column.
         */
        String COMPONENT = "comp";

        /**
         * Upgrade table version column.
         */
        String VERSION = "version";

        /**
         * Upgrade table Glympse.
         */
        String COMP_GLYMPSE = "glympse";

        /**
         * Upgrade table Glympse outgoing.
         */
        String COMP_GLYMPSE_OUTGOING = "glympse_outgoing";

        /**
         * Upgrade table Starbucks.
         */
        String COMP_STARBUCKS = "starbucks";

        /**
         * Upgrade table VMA sync.
         */
        String COMP_VMA_SYNC = "vma_sync";

        /**
         * Upgrade table VMA map threads.
         */
        String COMP_VMA_MAP_THREADS = "vma_map_threads";

        /**
         * Upgrade table VMA map messages.
         */
        String COMP_VMA_MAP_MESSAGES = "vma_map_msgs";

        /**
         * The six components the bulk setUpgradeVersion marks, while the listener checks each one
         * individually.
         */
        String[] allComps = {
                COMP_GLYMPSE, COMP_GLYMPSE_OUTGOING, COMP_STARBUCKS, COMP_VMA_SYNC,
                COMP_VMA_MAP_THREADS, COMP_VMA_MAP_MESSAGES
        };
    }

    /**
     * Marks every component at one version. The values 16 and 19 are both at or above 13, so
     * either one makes the listener treat all components as done.
     */
    private void setUpgradeVersion(final SQLiteDatabase database, final int version) {
        for (final String comp : UpgradeTable.allComps) {
            setUpgradeVersion(database, comp, version);
        }
    }

    /**
     * Inserts with CONFLICT_REPLACE on the comp primary key, so a later call replaces the stored
     * version, even with a lower value.
     */
    @SuppressLint("InlinedApi")
    private void setUpgradeVersion(final SQLiteDatabase database, final String comp,
            final int version) {
        final ContentValues values = new ContentValues(2);
        values.put(UpgradeTable.COMPONENT, comp);
        values.put(UpgradeTable.VERSION, version);
        SqliteWrapper.insertWithOnConflict(database, UpgradeTable.TABLE, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * IF EXISTS lets the drop succeed whether or not the cache tables were ever created.
     */
    private void dropMsb(final SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + MSB_MEDIA_CACHE);
        database.execSQL("DROP TABLE IF EXISTS " + MSB_THREAD_CACHE);
    }

    /**
     * Drops the schema's tables by name with IF EXISTS, so missing tables are skipped. SQLite
     * drops indexes and triggers together with their tables.
     */
    private void dropAllTable(SQLiteDatabase database) {
        Log2.info(AppDatabaseHelper.class, " drop All tables.");
        database.execSQL("DROP TABLE IF EXISTS settings");
        database.execSQL("DROP TABLE IF EXISTS linked_devices");
        database.execSQL("DROP TABLE IF EXISTS fwd_address");
        database.execSQL("DROP TABLE IF EXISTS reply_address");
        database.execSQL("DROP TABLE IF EXISTS vma_sync_mapping");
        database.execSQL("DROP TABLE IF EXISTS sync_items");
        database.execSQL("DROP TABLE IF EXISTS syncstatus");
        database.execSQL("DROP TABLE IF EXISTS xconversations");
        database.execSQL("DROP TABLE IF EXISTS glympse_table");
        database.execSQL("DROP TABLE IF EXISTS " + LocationAddressCache.TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS outgoing_glympse");
        database.execSQL("DROP TABLE IF EXISTS " + MSB_MEDIA_CACHE);
        database.execSQL("DROP TABLE IF EXISTS " + MSB_THREAD_CACHE);
        database.execSQL("DROP TABLE IF EXISTS starBucks");
        database.execSQL("DROP TABLE IF EXISTS acrareports");
        database.execSQL("DROP TABLE IF EXISTS " + UpgradeTable.TABLE);
        database.execSQL("DROP TABLE IF EXISTS cancel_queue");
        database.execSQL("DROP TABLE IF EXISTS customtheme");
        database.execSQL("DROP TABLE IF EXISTS customization");
        database.execSQL("DROP TABLE IF EXISTS schedule_message");
        database.execSQL("DROP TABLE IF EXISTS sm_attachment");

    }

}
