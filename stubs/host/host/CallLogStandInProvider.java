package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.shadows.ShadowSystem;

/**
 * Stand-in for the phone's own call log provider (authority call_log, {@link CallLog#AUTHORITY}),
 * for the host under Robolectric. One in-memory SQLite table of calls with the
 * {@link CallLog.Calls} columns the code writes and reads; it keeps what is inserted and answers
 * queries, updates and deletes on it. As on a phone, voicemail rows (type 4) are only seen,
 * changed or added through the URI with allow_voicemails=true
 * ({@link CallLog.Calls#CONTENT_URI_WITH_VOICEMAIL}).
 *
 * URIs: calls, calls/# (each with or without ?allow_voicemails=true).
 */
public class CallLogStandInProvider extends ContentProvider {

    private static final int CALLS = 1;
    private static final int CALLS_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
    }

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // A null name gives an in-memory database, which is emptied when shutdown closes the
            // helper; the phone keeps its call log on disk.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The phone's table has more columns, such as voicemail_uri, countryiso and
            // geocoded_location. Here a projection or value naming one of them fails in SQLite.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " presentation INTEGER DEFAULT 1, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER,"
                    + " features INTEGER DEFAULT 0, new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0, name TEXT,"
                    + " numbertype INTEGER, numberlabel TEXT, lookup_uri TEXT, normalized_number TEXT,"
                    + " formatted_number TEXT, photo_id INTEGER DEFAULT 0, photo_uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return CallLog.Calls.CONTENT_TYPE;
            case CALLS_ID:
                return CallLog.Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /** The rows the URI reaches: one row for calls/#, no voicemail unless the URI allows them. */
    private String where(Uri uri, String selection) {
        String where = null;
        if (MATCHER.match(uri) == CALLS_ID) {
            where = "_id = ?";
        } else if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (!allowsVoicemails(uri)) {
            where = ContactsStandInProvider.and(where, "type != ?");
        }
        return ContactsStandInProvider.and(where, selection);
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String[] args = MATCHER.match(uri) == CALLS_ID ? new String[]{uri.getLastPathSegment()} : null;
        if (!allowsVoicemails(uri)) {
            args = ContactsStandInProvider.join(args, new String[]{String.valueOf(CallLog.Calls.VOICEMAIL_TYPE)});
        }
        return ContactsStandInProvider.join(args, selectionArgs);
    }

    private static boolean allowsVoicemails(Uri uri) {
        return uri.getBooleanQueryParameter(CallLog.Calls.ALLOW_VOICEMAILS_PARAM_KEY, false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query("calls", projection, where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Integer type = values.getAsInteger(CallLog.Calls.TYPE);
        if (type != null && type == CallLog.Calls.VOICEMAIL_TYPE && !allowsVoicemails(uri)) {
            throw new IllegalArgumentException("Voicemail call only through " + CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(CallLog.Calls.DATE)) {
            row.put(CallLog.Calls.DATE, ShadowSystem.currentTimeMillis());
        }
        long rowId = db().insertOrThrow("calls", null, row);
        changed();
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update("calls", values, where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete("calls", where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            changed();
        }
        return count;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
    }
}
