/*
 * Exposes one SQLCipher table of meeting rooms through the ContentProvider interface. Every
 * operation is routed through a UriMatcher that accepts only the table path under its authority
 * and throws IllegalArgumentException for anything else. The database helper is built in onCreate,
 * and each operation fetches its database from it. Writes notify observers of the request URI only
 * when at least one row changed. A delete with no selection and no arguments is treated as a
 * reset: user rooms are removed, while predefined rows stay but are blanked.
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

public class MeetingRoomsContentProvider extends ContentProvider {
    private static final String TAG = "MeetingRoomsContentProvider";
    /**
     * Match code returned for the single registered path; any other URI yields UriMatcher.NO_MATCH
     * and falls to the default branches.
     */
    private static final int MEETING_ROOM_URI = 1;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("com.meldevo.oblafen.meeting.rooms.db",
                "MEETING_ROOMS_TABLE", MEETING_ROOM_URI);
    }

    private MeetingRoomsDatabase meetingRoomsDatabase;

    /**
     * Returns deleted rows plus blanked rows. Example: 3 user rooms and 2 predefined rooms give 3
     * + 2 = 5, so delete sends a change notification even when no user rooms existed.
     */
    private int clearDatabase() {
        Log.add(TAG, ": resetDatabase");
        int affectedRows = meetingRoomsDatabase.getDatabase().delete("MEETING_ROOMS_TABLE",
                "is_predefined=0", null);

        affectedRows += resetPredefinedRooms();

        Log.add(TAG, ": resetDatabase: affectedRows=", affectedRows);
        return affectedRows;
    }

    /**
     * Updates every predefined row, so the count includes rows that were already blank.
     */
    private int resetPredefinedRooms() {
        Log.add(TAG, ": resetPredefinedRooms");

        ContentValues cv = new ContentValues();
        cv.put("room_name", "");
        cv.put("room_url", "");

        int affectedRows = meetingRoomsDatabase.getDatabase().update("MEETING_ROOMS_TABLE", cv,
                "is_predefined=1", null);

        Log.add(TAG, ": resetPredefinedRooms: affectedRows=", affectedRows);
        return affectedRows;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.add(TAG, ": delete: uri = ", uri,
                ", selection = ", selection,
                ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs));

        SQLiteDatabase sqLiteDatabase = meetingRoomsDatabase.getDatabase();
        int numRowsDeleted = 0;
        switch (sUriMatcher.match(uri)) {
            case MEETING_ROOM_URI:
                // Only a null or empty selection together with null arguments takes the reset
                // path; an empty selection that has arguments goes to a plain delete.
                if (TextUtils.isEmpty(selection) && (selectionArgs == null)) {
                    numRowsDeleted = clearDatabase();
                } else {
                    numRowsDeleted = sqLiteDatabase.delete("MEETING_ROOMS_TABLE", selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("No matching URI");
        }

        // When nothing matched, no notification is sent and observers are not woken.
        if (numRowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsDeleted;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MEETING_ROOM_URI:
                return "MEETING_ROOMS_TABLE";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Log.add(TAG, ": insert: uri = ", uri,
                ", match=", sUriMatcher.match(uri),
                ", values = ", values);

        SQLiteDatabase sqLiteDatabase = meetingRoomsDatabase.getDatabase();

        long rowId;
        Uri result;
        switch (sUriMatcher.match(uri)) {
            case MEETING_ROOM_URI:
                // SQLiteDatabase.insert returns -1 on failure. The result URI is still built and
                // then ends in -1, and the check below skips the notification for it. The id is
                // appended to CONTENT_URI, not to the request URI.
                rowId = sqLiteDatabase.insert("MEETING_ROOMS_TABLE",
                        null,
                        values);
                result = ContentUris.withAppendedId(MeetingRoomsDatabase.CONTENT_URI, rowId);
                break;
            default:
                throw new IllegalArgumentException("No matching URI");
        }

        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * Only the helper object is built here; each operation asks it for the database.
     */
    @Override
    public boolean onCreate() {
        meetingRoomsDatabase = new MeetingRoomsDatabase(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.add(TAG, ": query: uri = ", uri,
                ", projection = ", projection == null ? null : TextUtils.join(", ", projection),
                ", selection = ", selection,
                ", selectionArgs = ", selectionArgs != null ? TextUtils.join(", ", selectionArgs) : null,
                ", sortOrder = ", sortOrder);

        SQLiteDatabase sqLiteDatabase = meetingRoomsDatabase.getDatabase();
        switch (sUriMatcher.match(uri)) {
            case MEETING_ROOM_URI:
                // Grouping and having clauses are always null. The projection is passed through as
                // given, so expressions such as COUNT(*) work as columns.
                return sqLiteDatabase.query("MEETING_ROOMS_TABLE",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
            default:
                throw new IllegalArgumentException("No matching URI");
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        Log.add(TAG, ": update: uri = ", uri,
                ", selection = ", selection,
                ", selectionArgs = ", selectionArgs == null ? null : TextUtils.join(", ", selectionArgs),
                " values = ", values);

        SQLiteDatabase sqLiteDatabase = meetingRoomsDatabase.getDatabase();

        int numRowsUpdated = 0;
        switch (sUriMatcher.match(uri)) {
            case MEETING_ROOM_URI:
                // The selection and its arguments are passed through unchanged, so a null
                // selection updates every row.
                numRowsUpdated = sqLiteDatabase.update("MEETING_ROOMS_TABLE",
                        values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (numRowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsUpdated;
    }
}
