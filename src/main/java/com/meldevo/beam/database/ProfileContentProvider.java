/*
 * Exposes ProfileDatabase's single profile table through a ContentProvider registered under
 * ProfileDatabase.AUTHORITY. onCreate builds the ProfileDatabase. Each query, insert, update and
 * delete then takes its open handle, matches the URI against the one registered table path and
 * runs the statement directly on PROFILE_TABLE. Write calls notify observers of the caller's URI
 * only when a row changed. Any other URI throws IllegalArgumentException.
 */
package com.meldevo.beam.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.utils.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class ProfileContentProvider extends ContentProvider {
    private static final String TAG = "ProfileContentProvider";
    // uri match code
    private static final int PROFILE_URI = 1;
    /**
     * Only the bare table path is registered, so a URI with a row id appended does not match and
     * is rejected.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // static initialization
    static {
        sUriMatcher.addURI(ProfileDatabase.AUTHORITY, ProfileDatabase.TABLE_NAME, PROFILE_URI);
    }

    // instance
    private ProfileDatabase profileDatabase;

    public ProfileContentProvider() {
    }

    @Override
    public int delete(Uri selectedUri, String selection, String[] selectionArgs) {
        Log.add(TAG, ": delete: uri = ", selectedUri, ", selection = ", selection, ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs));
        final SQLiteDatabase db = profileDatabase.getDatabase();
        int matchCode = sUriMatcher.match(selectedUri);

        switch (matchCode) {
            case PROFILE_URI:
                // A null selection deletes every row, which is how ProfileDBFacade clears the
                // stored profile.
                int count = db.delete(ProfileDatabase.TABLE_NAME, selection, selectionArgs);
                // notify on uri
                if (count>0)
                    getContext().getContentResolver().notifyChange(selectedUri, null);
                return count;
        }
        throw new IllegalArgumentException("No matching URI");
    }

    @Override
    public String getType(Uri uri) {
        int matchCode = sUriMatcher.match(uri);
        switch (matchCode) {
            case PROFILE_URI:
                // The table name serves as the type of the one known URI.
                return ProfileDatabase.TABLE_NAME;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Log.add(TAG, ": insert: uri = ", uri, ", match=", sUriMatcher.match(uri), ", initialValues = " , initialValues);
        final SQLiteDatabase db = profileDatabase.getDatabase();
        Uri nodeUri = null;

        int matchCode = sUriMatcher.match(uri);
        switch (matchCode) {
            case PROFILE_URI:
                long row_id = db.insert(ProfileDatabase.TABLE_NAME, null, initialValues);
                // The returned URI is CONTENT_URI with the row id from insert appended; for
                // example, row id 1 gives CONTENT_URI followed by /1.
                nodeUri = ContentUris.withAppendedId(ProfileDatabase.CONTENT_URI, row_id);
                // notify on uri
                if (row_id>0)
                    getContext().getContentResolver().notifyChange(uri, null);
                return nodeUri;
        }
        throw new IllegalArgumentException("No matching URI");
    }

    @Override
    public boolean onCreate() {
        // Building the helper opens the database at once, so the handle is ready before the first
        // call. If setup failed, getDatabase returns null here.
        profileDatabase = new ProfileDatabase(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String [] projection, String whereClause, String[] whereArgs, String sortOrder) {
        Log.add(TAG, ": query: uri = ", uri, ", projection = ", (projection == null ? null : TextUtils.join(", ", projection)),
                ", selection = ", whereClause, ", selectionArgs = ", (whereArgs != null ? TextUtils.join(", ", whereArgs) : null)
                , ", sortOrder = ", sortOrder);
        final SQLiteDatabase db = profileDatabase.getDatabase();

        int matchCode = sUriMatcher.match(uri);
        switch (matchCode) {
            case PROFILE_URI:
                // Projection, selection and sort order pass through unchanged, and the caller owns
                // and closes the returned cursor.
                return db.query(ProfileDatabase.TABLE_NAME, projection, whereClause, whereArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("No matching URI");
    }

    @Override
    public int update(@NonNull Uri selectedUri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.add(TAG, ": update: uri = ", selectedUri, ", selection = ", selection, ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs), " values = ", values);
        final SQLiteDatabase db = profileDatabase.getDatabase();
        int matchCode = sUriMatcher.match(selectedUri);
        switch (matchCode) {
            case PROFILE_URI:
                // Values and selection pass through unchanged, and the count-above-zero
                // notification rule matches delete.
                int count = db.update(ProfileDatabase.TABLE_NAME, values, selection, selectionArgs);
                // notify on uri
                if (count>0)
                    getContext().getContentResolver().notifyChange(selectedUri, null);
                return count;
        }
        throw new IllegalArgumentException("Unknown URI " + selectedUri);
    }
}
