package oblafen.quickresponse.db;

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

/**
 * Content provider for the single quick response table; every URI other than the table URI is
 * rejected with IllegalArgumentException.
 */
public class QuickResponseContentProvider extends ContentProvider {
    private final static String TAG = "QuickResponseContentProvider";
    private final static int QUICK_RESPONSE_URI = 1;
    private final static UriMatcher sUriMatcher;
    private QuickResponseDatabase quickResponseDatabase;

    static{
        // The matcher's root code is -1, so any URI not added below matches -1 and falls to the
        // default branches.
        sUriMatcher = new UriMatcher(-1);
        sUriMatcher.addURI(QuickResponseDatabase.AUTHORITY, QuickResponseDatabase.TABLE_NAME, QUICK_RESPONSE_URI);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Selection arguments are joined into one string only for the log; a null array is logged
        // as null.
        Log.add(TAG, ": delete: uri = ", uri, ", selection = ", where, ", selectionArgs = ", whereArgs==null?null:TextUtils.join(", ", whereArgs));
        int count = 0;
        SQLiteDatabase db = quickResponseDatabase.getDatabase();

        switch (sUriMatcher.match(uri)) {
            case QUICK_RESPONSE_URI:
                // A null where clause deletes every row of the table.
                count = db.delete(QuickResponseDatabase.TABLE_NAME, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("No matching URI");

        }
        // Observers are notified only when at least one row was removed, so a delete that matches
        // nothing stays silent.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {

        switch (sUriMatcher.match(uri)) {
            case QUICK_RESPONSE_URI:
                // The type returned is the bare table name, not a MIME type string.
                return QuickResponseDatabase.TABLE_NAME;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // The leading plus sign applies unary plus to the int match code; it does not concatenate
        // strings.
        Log.add(TAG, ": insert: uri = ", url, ", match=", +sUriMatcher.match(url), ", initialValues = ", initialValues);
        SQLiteDatabase db = quickResponseDatabase.getDatabase();
        Uri uri;
        long rowID;

        switch (sUriMatcher.match(url)) {
            case QUICK_RESPONSE_URI:
                // Performs the insert and returns the ID of the new row
                rowID = db.insert(
                        QuickResponseDatabase.TABLE_NAME,   // The table to insert into.
                        null,                           // A hack, SQLite sets this column value to null
                        // if nullColumnHack is null.
                        initialValues                   // A map of column names, and the values to insert
                        // into the columns.
                );

                // If the insert succeeded, the row ID exists.
                if (rowID > 0) {
                    // Creates a URI with the content URI and the new row ID appended to it.
                    Uri bdUri = ContentUris.withAppendedId(QuickResponseDatabase.CONTENT_URI, rowID);

                    // Notifies observers registered against this provider that the data changed.
                    getContext().getContentResolver().notifyChange(url, null);
                    return bdUri;
                }
                // Reached only when the insert returned zero or less; SQLite's insert returns -1
                // on failure.
                break;
            default:
                throw new IllegalArgumentException("No matching URI");
        }

        // A failed insert still yields a URI, with the row id appended, so callers must check the
        // id rather than null.
        uri = ContentUris.withAppendedId(QuickResponseDatabase.CONTENT_URI, rowID);

        return uri;
    }
    @Override
    public boolean onCreate() {
        quickResponseDatabase = new QuickResponseDatabase(getContext());
        // Returning false here does not stop the provider from serving calls; the database is
        // built before any request.
        return false;
    }

    @Override
    public int update(@NonNull Uri uri,
                      @Nullable ContentValues values,
                      @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        Log.add(TAG, ": update: uri = ", uri, ", selection = ", selection, ", selectionArgs = ", selectionArgs==null?null:TextUtils.join(", ", selectionArgs)," values = ", values);
        int count = 0;
        SQLiteDatabase db = quickResponseDatabase.getDatabase();

        switch (sUriMatcher.match(uri)) {
            case QUICK_RESPONSE_URI:
                count = db.update(
                        QuickResponseDatabase.TABLE_NAME,   // The database table name
                        values,                         // A map of column names and new values to use.
                        selection,                      // The where clause column names.
                        selectionArgs                   // The where clause column values to select on.
                );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As with delete, observers are notified only when some row changed.
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.add(TAG, ": query: uri = ", uri, ", projection = ", projection==null?null:TextUtils.join(", ", projection),
                ", selection = ", selection, ", selectionArgs = ", selectionArgs==null?null:TextUtils.join(", ", selectionArgs),
                ", sortOrder = ", sortOrder);
        SQLiteDatabase db = quickResponseDatabase.getDatabase();

        switch (sUriMatcher.match(uri)) {
            case QUICK_RESPONSE_URI:
                // The returned cursor stays open and belongs to the caller, who must close it.
                return db.query(
                        QuickResponseDatabase.TABLE_NAME,   // The database table name
                        projection,                     // The array of columns to return (pass null to get all)
                        selection,                      // The selection column
                        selectionArgs,                  // The selection columns values
                        null,                           // don't group the rows
                        null,                            // don't filter by row groups
                        sortOrder                       // The sort order
                );
            default:
                throw new IllegalArgumentException("No matching URI");
        }
    }
}
