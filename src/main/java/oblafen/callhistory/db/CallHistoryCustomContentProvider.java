/*
 * Exposes one SQLCipher table, CUSTOM_CALL_HISTORY_TABLE, through Android's ContentProvider
 * interface. Each entry point logs its arguments, checks the URI against a static matcher that
 * knows a single path, and then runs the query, insert, update or delete against the database
 * handle obtained from CallHistoryDatabase. Methods that change rows notify observers of the
 * request URI only when at least one row changed. bulkInsert wraps its rows in one transaction
 * and, unlike the other methods, logs failures instead of throwing them.
 */
package oblafen.callhistory.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CallHistoryCustomContentProvider extends ContentProvider {
    private static final String TAG = "CallHistoryCustomContentProvider";
    private static final int CALL_HISTORY_URI = 1;
    /**
     * Maps only the authority from CallHistoryDatabase plus the path CUSTOM_CALL_HISTORY_TABLE to
     * CALL_HISTORY_URI; any other URI gives NO_MATCH and falls into the default branches below.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned only in onCreate; every request method reaches the database through it, so none can
     * run before onCreate.
     */
    private CallHistoryDatabase callHistoryDatabase;

    static {
        sUriMatcher.addURI(CallHistoryDatabase.AUTHORITY, "CUSTOM_CALL_HISTORY_TABLE",
                CALL_HISTORY_URI);
    }

    @Override
    public boolean onCreate() {
        callHistoryDatabase = new CallHistoryDatabase(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.add(TAG, ": query: uri = ", uri, ", projection = ",
                (projection == null) ? null : TextUtils.join(", ", projection), ", selection = ", selection,
                ", selectionArgs = ", (selectionArgs != null) ? TextUtils.join(", ", selectionArgs) : null,
                ", sortOrder = ", sortOrder);
        SQLiteDatabase db = callHistoryDatabase.getDatabase();
        // The switch only validates the URI; the query itself is the same for the one matched
        // path.
        int match = sUriMatcher.match(uri);
        switch (match) {
            case CALL_HISTORY_URI:
                break;
            default:
                throw new IllegalArgumentException("No matching URI");
        }
        String groupBy = null;
        String having = null;
        // No grouping or HAVING clause is used; projection, selection, arguments and sort order
        // pass straight through to the table.
        return db.query("CUSTOM_CALL_HISTORY_TABLE", projection, selection, selectionArgs,
                groupBy, having, sortOrder);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case CALL_HISTORY_URI:
                // The type reported for the matched URI is the bare table name.
                return "CUSTOM_CALL_HISTORY_TABLE";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        Log.add(TAG, ": insert: uri = ", uri, ", match=", sUriMatcher.match(uri), ", initialValues = ", initialValues);
        long rowId = -1;
        SQLiteDatabase db = callHistoryDatabase.getDatabase();
        int match = sUriMatcher.match(uri);
        switch (match) {
            case CALL_HISTORY_URI:
                // SQLite's insert returns -1 on failure, which leaves rowId at -1.
                rowId = db.insert("CUSTOM_CALL_HISTORY_TABLE", null, initialValues);
                break;
            default:
                throw new IllegalArgumentException("No matching URI");
        }
        // The returned URI appends the new row id to CONTENT_URI, not to the request URI; a row id
        // of 7 gives a URI ending in /7.
        Uri finalUri = ContentUris.withAppendedId(CallHistoryDatabase.CONTENT_URI, rowId);
        // Observers are told only when a row was added, so a failed insert sends no notification.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return finalUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Log.add(TAG, ": delete: uri = ", uri, ", selection = ", where, ", selectionArgs = ",
                (whereArgs == null) ? null : TextUtils.join(", ", whereArgs));
        SQLiteDatabase db = callHistoryDatabase.getDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case CALL_HISTORY_URI:
                // A null where clause makes the database delete every row in the table.
                count = db.delete("CUSTOM_CALL_HISTORY_TABLE", where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("No matching URI");
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        Log.add(TAG, ": update: uri = ", uri, ", selection = ", selection, ", selectionArgs = ",
                (selectionArgs == null) ? null : TextUtils.join(", ", selectionArgs), " values = ", values);
        SQLiteDatabase db = callHistoryDatabase.getDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case CALL_HISTORY_URI:
                count = db.update("CUSTOM_CALL_HISTORY_TABLE", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        Log.add(TAG, ": applyBatch: operations.size = ", operations.size());
        // Only logs the batch size; the base class then applies each operation in order.
        return super.applyBatch(operations);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Counts the rows inserted successfully; this count is the return value.
        int rowId = 0;

        // The outer try also catches the IllegalArgumentException for an unknown URI, so
        // bulkInsert logs it and returns 0 instead of throwing.
        try {
            int match = sUriMatcher.match(uri);
            Log.add(TAG, ": bulkInsert: uri = ", uri, ", match=", match, ", values = ", values);
            switch (match) {
                case CALL_HISTORY_URI:
                    SQLiteDatabase db = callHistoryDatabase.getDatabase();
                    try {
                        // One transaction covers the loop so the rows are committed together; for
                        // three values that all insert, the count ends at 3.
                        db.beginTransaction();
                        int len = values.length;
                        for (int i = 0; i < len; i++) {
                            if (db.insert("CUSTOM_CALL_HISTORY_TABLE", null, values[i]) > 0) {
                                rowId++;
                            }
                        }
                        // Reached only if no insert threw; otherwise endTransaction below rolls
                        // the batch back.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    } finally {
                        // Runs on every path so the transaction is never left open.
                        db.endTransaction();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("No matching URI");
            }

            // One notification for the whole batch rather than one per row.
            if (rowId > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return rowId;
    }
}
