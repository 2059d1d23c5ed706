/*
 * Serves one SQLite table, preferences, with _id, name and value columns, through the
 * ContentProvider interface. onCreate creates the DatabaseHelper that every operation uses to open
 * the database. The static UriMatcher sorts incoming URIs into the whole table ("preference") or a
 * single row ("preference/<id>"). delete and update accept both forms, insert accepts only the
 * table form, and query reads the table whatever the URI. Each write notifies observers, and query
 * registers its cursor on the request URI so those notifications reach it.
 */
package com.meldevo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import oblafen.settings.UserPreferencesTable;

public class UserPreferencesProvider extends ContentProvider {
    // Database
    private static final String DATABASE_NAME = "com.meldevo.oblafen.user.preferences.db";
    /**
     * Changing this runs onUpgrade, which drops and recreates the table and discards the stored
     * rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Null until onCreate runs; every other operation opens the database through it.
     */
    private DatabaseHelper mOpenHelper;  
    private static final UriMatcher sUriMatcher;
    
    /**
     * Codes returned by sUriMatcher.match; NO_MATCH for any other URI ends in
     * IllegalArgumentException in delete, update, insert and getType.
     */
    public static final int PREFERENCE_ENTRIES = 1;
    public static final int PREFERENCE_ENTRIES_ID = 2;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // name has no uniqueness constraint, so inserting the same name twice produces two
            // rows.
            db.execSQL("CREATE TABLE preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.addLog("DatabaseHelper: onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
            db.execSQL("DROP TABLE IF EXISTS preferences");
            onCreate(db);
        }

    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case PREFERENCE_ENTRIES:
                count = db.delete("preferences", whereClause, whereArgs);
                break;
            case PREFERENCE_ENTRIES_ID:
                // For the path preference/5 the segments are ["preference", "5"], so index 1 is
                // "5"; the "#" pattern guarantees it is numeric.
                String id = uri.getPathSegments().get(1);
                count = db.delete("preferences",
                        "_id=" 
                        + id
                        + (!TextUtils.isEmpty(whereClause) ? " AND (" + whereClause + ')' : ""), 
                        				whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a string describing the type of URI provided
     *
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case PREFERENCE_ENTRIES:
                return UserPreferencesTable.CONTENT_TYPE;
            case PREFERENCE_ENTRIES_ID:
                return UserPreferencesTable.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        
        // Row URIs are rejected because SQLite assigns the new row's id.
        if (sUriMatcher.match(uri) != PREFERENCE_ENTRIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
               
        if (initialValues == null) {
            throw new IllegalArgumentException("A value of initialValues must be specified");
        }

        values = new ContentValues(initialValues);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert("preferences", null, values);

        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException.
        if (rowId > 0) {
            // The returned URI is built from UserPreferencesTable.CONTENT_URI, not from the
            // request URI.
            Uri favoriteUri = ContentUris.withAppendedId(UserPreferencesTable.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(favoriteUri, null);
            return favoriteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Creates the database helper
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    /**
     * Queries the local database.
     *
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("preferences");

        // sUriMatcher is not consulted here, so the selection alone decides the rows, and the id
        // in a row URI does not narrow the result.
        Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI so that notifyChange calls from writes on that URI
        // reach its observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case PREFERENCE_ENTRIES:
                count = db.update("preferences", values, where, whereArgs);
                break;
            case PREFERENCE_ENTRIES_ID:
                String id = uri.getPathSegments().get(1);
                count = db.update("preferences", values, "_id=" 
                        + id
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "preference/#" matches only numeric ids: preference/7 gives PREFERENCE_ENTRIES_ID, while
        // preference/abc gives NO_MATCH.
        sUriMatcher.addURI(UserPreferencesTable.AUTHORITY,
                            "preference", PREFERENCE_ENTRIES);
        sUriMatcher.addURI(UserPreferencesTable.AUTHORITY,
                "preference/#", PREFERENCE_ENTRIES_ID);

    }
}
