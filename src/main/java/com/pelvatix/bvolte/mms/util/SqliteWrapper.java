package com.pelvatix.bvolte.mms.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import app.platform.common.util.logging.Log2;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Wraps the content resolver and database calls of the messaging engine: a SQLite error is logged
 * and the call answers null, 0 or -1 instead of throwing.
 */
public final class SqliteWrapper {

    private SqliteWrapper() {
    }

    private static void checkSQLiteException(Context context, Exception e) {
        Log2.error(SqliteWrapper.class, "catch a SQLiteException when accessing the db", e);
    }

    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            checkSQLiteException(context, e);
            return null;
        }
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return query(context, context.getContentResolver(), uri, projection, selection, selectionArgs, sortOrder);
    }

    public static int update(Context context, ContentResolver resolver, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (SQLiteException e) {
            checkSQLiteException(context, e);
            return -1;
        }
    }

    public static int update(Context context, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return update(context, context.getContentResolver(), uri, values, where, selectionArgs);
    }

    public static int delete(Context context, ContentResolver resolver, Uri uri, String where,
            String[] selectionArgs) {
        try {
            return resolver.delete(uri, where, selectionArgs);
        } catch (SQLiteException e) {
            checkSQLiteException(context, e);
            return -1;
        }
    }

    public static int delete(Context context, Uri uri, String where, String[] selectionArgs) {
        return delete(context, context.getContentResolver(), uri, where, selectionArgs);
    }

    public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues values) {
        try {
            return resolver.insert(uri, values);
        } catch (SQLiteException e) {
            checkSQLiteException(context, e);
            return null;
        }
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return insert(context, context.getContentResolver(), uri, values);
    }

    /** Returns the number of rows matching the selection, 0 when the query fails. */
    public static int getCount(Context context, Uri uri, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = query(context, uri, new String[] { "_id" }, selection, selectionArgs, sortOrder);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Returns the largest value of column among the rows matching where, 0 when there is none. */
    public static long getMax(Context context, Uri uri, String column, String where) {
        Cursor c = query(context, uri, new String[] { column }, where, null, column + " DESC");
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public static ContentProviderResult[] applyBatch(Context context, ContentResolver resolver, String authority,
            ArrayList<ContentProviderOperation> ops) throws RemoteException, OperationApplicationException {
        try {
            return resolver.applyBatch(authority, ops);
        } catch (SQLiteException e) {
            checkSQLiteException(context, e);
            return new ContentProviderResult[0];
        }
    }

    public static ContentProviderResult[] applyBatch(Context context, String authority,
            ArrayList<ContentProviderOperation> ops) throws RemoteException, OperationApplicationException {
        return applyBatch(context, context.getContentResolver(), authority, ops);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (net.sqlcipher.database.SQLiteException e) {
            checkSQLiteException(null, e);
            return null;
        }
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (net.sqlcipher.database.SQLiteException e) {
            checkSQLiteException(null, e);
        }
    }

    public static int executeUpdateDelete(SQLiteDatabase db, SQLiteStatement statement) {
        try {
            return statement.executeUpdateDelete();
        } catch (net.sqlcipher.database.SQLiteException e) {
            checkSQLiteException(null, e);
            return -1;
        }
    }

    public static long insertWithOnConflict(SQLiteDatabase db, String table, ContentValues values,
            int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, null, values, conflictAlgorithm);
        } catch (net.sqlcipher.database.SQLiteException e) {
            checkSQLiteException(null, e);
            return -1;
        }
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where,
            String[] whereArgs) {
        try {
            return db.update(table, values, where, whereArgs);
        } catch (net.sqlcipher.database.SQLiteException e) {
            checkSQLiteException(null, e);
            return -1;
        }
    }

    /** Returns the number of rows of the table matching where, 0 when the query fails. */
    public static int getCount(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        Cursor c = rawQuery(db, "SELECT COUNT(*) FROM " + table + (where != null ? " WHERE " + where : ""),
                whereArgs);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Returns the number of rows changed by the last statement on db. */
    public static int getChanges(SQLiteDatabase db) {
        Cursor c = rawQuery(db, "SELECT changes()", null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
