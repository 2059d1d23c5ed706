/*
 * Serves every table of the engine's SQLCipher database through one content provider, taking the
 * first path segment as the table name and an optional numeric second segment as the row id. The
 * database is not opened in onCreate; createDb must open it with its key first, and until then
 * queries and inserts answer null while updates and deletes answer 0. Before each operation the
 * checker registered for the table, if any, sees the access type, selection, arguments and values.
 * Changes that touched rows are announced on the content resolver, so cursors watching the URI
 * refresh.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvatix.messaging.internal.enums.MessagingDb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.platform.common.util.logging.Log2;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The engine's own provider (authority bvolte.v4b.vma) over the tables of {@link AppDatabaseHelper}:
 * content://bvolte.v4b.vma/&lt;table&gt; for the table, .../&lt;table&gt;/&lt;id&gt; for one row.
 * A table may have an access checker that is told of each access.
 */
public class ApplicationProvider extends ContentProvider {

    public static final String AUTHORITY = "bvolte.v4b.vma";

    /**
     * Schema version passed to the helper each time createDb opens the database.
     */
    private static final int DB_VERSION = 18;

    public enum AccessType {
        QUERY, INSERT, UPDATE, DELETE
    }

    /**
     * Told of each access to the table it was added for.
     */
    public interface AccessChecker {
        void checkTable(String tableName, AccessType accessType, String where, String[] args, ContentValues values);
    }

    /**
     * Shared by all provider instances and callers; there is one checker per table, and adding
     * another for the same table replaces the first.
     */
    private static final Map<String, AccessChecker> checkers = new HashMap<String, AccessChecker>();

    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    private static volatile boolean loadingMdb;

    /**
     * Opens (creating when needed) the engine's database with the key; false when it cannot be
     * opened with it.
     */
    public static boolean createDb(Context context, String key) {
        // The key is handed to the helper together with the database file name; false covers both
        // a missing helper and no writable database.
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context,
                MessagingDb.VMA.getDbFileName(), null, DB_VERSION, key);
        return helper != null && helper.getWritableDatabase() != null;
    }

    /** While the message store loads, the mapping table is being renumbered. */
    public static void setLoadingMdb(boolean loading) {
        Log2.d(ApplicationProvider.class, "setLoadingMdb: " + loading);
        loadingMdb = loading;
    }

    public static void addAccessChecker(String table, AccessChecker checker) {
        synchronized (checkers) {
            checkers.put(table, checker);
        }
    }

    private static void check(String table, AccessType type, String where, String[] args, ContentValues values) {
        AccessChecker checker;
        // The checker is fetched under the lock but called outside it, so a slow checker does not
        // hold up registrations; it runs before the database is touched, so anything it throws
        // stops the access.
        synchronized (checkers) {
            checker = checkers.get(table);
        }
        if (checker != null) {
            checker.checkTable(table, type, where, args, values);
        }
    }

    @Override
    public boolean onCreate() {
        // Opening is left to createDb, which needs a key that this method does not have.
        return true;
    }

    /** The database, or null until {@link #createDb} has opened it. */
    private SQLiteDatabase getDb() {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance();
        if (helper == null) {
            Log2.warn(ApplicationProvider.class, "getDb: database not created");
            return null;
        }
        return helper.getWritableDatabase();
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(0);
    }

    /** Adds the row id of .../table/id to the selection. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        // For .../sync_items/42 with the selection "priority > 0" the result is "_id=42 AND
        // (priority > 0)"; the parentheses keep an OR in the caller's selection from escaping the
        // id test, and a non-numeric second segment is ignored.
        if (segments.size() > 1 && TextUtils.isDigitsOnly(segments.get(1))) {
            String idWhere = "_id=" + Long.parseLong(segments.get(1));
            return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
        }
        return selection;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String where = where(uri, selection);
        check(table, AccessType.QUERY, where, selectionArgs, null);
        SQLiteDatabase db = getDb();
        if (db == null) {
            return null;
        }
        Cursor c = db.query(table, projection, where, selectionArgs, null, null, sortOrder);
        if (c != null && getContext() != null) {
            // The cursor watches the request URI, so the notifyChange calls from insert, update
            // and delete refresh it.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        check(table, AccessType.INSERT, null, null, values);
        SQLiteDatabase db = getDb();
        // SQLite reports -1 when the insert fails, and -1 is also used when the database is not
        // open; both give a null answer.
        long id = db != null ? db.insert(table, null, values) : -1;
        if (id < 0) {
            return null;
        }
        Uri ret = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
        notifyChange(ret);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        check(table, AccessType.UPDATE, where, selectionArgs, values);
        SQLiteDatabase db = getDb();
        if (db == null) {
            return 0;
        }
        int count = db.update(table, values, where, selectionArgs);
        // Observers are told only when rows changed, on the URI as it was requested.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        check(table, AccessType.DELETE, where, selectionArgs, null);
        SQLiteDatabase db = getDb();
        if (db == null) {
            return 0;
        }
        int count = db.delete(table, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, row URIs included, is typed as a directory, for example
        // vnd.android.cursor.dir/bvolte.v4b.vma.settings.
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }
}
