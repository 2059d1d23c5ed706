/*
 * Exposes two SQLite tables, each reached through its own database helper, via Android's
 * ContentProvider interface. Each call matches the URI against the two registered paths, picks
 * that helper's database and table, runs the operation, and notifies observers of the URI when
 * something changed. Single inserts and updates stamp the current time in milliseconds into the
 * values before writing. Bulk inserts put all rows into one transaction. The helpers are created
 * in onCreate, and every later method relies on them.
 */
package oblafen.contacts.db;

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

public class ContactsCustomContentProvider extends ContentProvider {

    private final static String TAG = "ContactsCustomContentProvider";

    // Database Helper instance
    private ContactsDatabase contactsDatabase;
    /**
     * The deleted-contacts table is reached only through this helper, never through
     * contactsDatabase.
     */
    private DeletedContactsDatabase deletedcontactsDatabase;

    // used for UriMatcher recognised URI calls.
    private static final int CONTACTS_URI = 1;
    /**
     * These codes are returned by sUriMatcher.match. Any unregistered URI yields
     * UriMatcher.NO_MATCH and falls to each switch's default.
     */
    private static final int DELETED_CONTACTS_URI = 2;

    // the Uri Matcher object
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // this is used at static init time to register URIs that UriMatcher recognises in
    //  the ContentProvider
    static {
        // Each path is registered under its helper's own AUTHORITY, so a URI needs that authority
        // and exactly this table name as its path. A URI with an appended row id does not match.
        sUriMatcher.addURI(ContactsDatabase.AUTHORITY, "CUSTOM_CONTACTS_TABLE", CONTACTS_URI);
        sUriMatcher.addURI(DeletedContactsDatabase.AUTHORITY, "CUSTOM_DELETED_CONTACTS_TABLE", DELETED_CONTACTS_URI);
    }

    @Override
    public boolean onCreate() {
        // Get our database connection instance
        contactsDatabase = new ContactsDatabase(getContext());
        // Every other method dereferences both helpers without a null check, so they must exist
        // before any call.
        deletedcontactsDatabase = new DeletedContactsDatabase(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the matched table name as the type string. An unmatched URI throws.
        switch (sUriMatcher.match(uri)) {

            case CONTACTS_URI:
                return "CUSTOM_CONTACTS_TABLE";
            case DELETED_CONTACTS_URI:
                return "CUSTOM_DELETED_CONTACTS_TABLE";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        Log.add(TAG, ": bulkInsert: uri = ", uri, ", match=", sUriMatcher.match(uri), ", values = ", values);

        // Counts only rows whose insert returned a positive id. A row whose insert returns -1 is
        // skipped, and the loop keeps going.
        int rowsInserted = 0;
        try {
            switch (sUriMatcher.match(uri)) {
                case CONTACTS_URI:
                    SQLiteDatabase db = contactsDatabase.getDatabase();
                    // listeners are notified unless ending the transaction fails
                    boolean transactionEnded = true;
                    try {
                        // All rows share one transaction. An exception inside the loop skips
                        // setTransactionSuccessful, so endTransaction rolls the whole batch back.
                        db.beginTransaction();

                        for(ContentValues contentValues: values) {
                            long rowId = db.insert("CUSTOM_CONTACTS_TABLE", null, contentValues);

                            if (rowId > 0)
                                rowsInserted++;
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    } finally {
                        try {
                            // endTransaction commits only if setTransactionSuccessful ran. Placing
                            // it in finally closes the transaction on every path.
                            db.endTransaction();
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                            transactionEnded = false;
                        }
                    }

                    if (rowsInserted > 0 && transactionEnded) {
                        // notifies any observing listeners (CursorLoader) that there's
                        //  new data available - will invoke a new query operation
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                    break;
                case DELETED_CONTACTS_URI:
                    // Same flow as the contacts branch, against the deleted-contacts database and
                    // table. The shared db and transactionEnded variables are reassigned here.
                    db = deletedcontactsDatabase.getDatabase();
                    transactionEnded = true;
                    try {
                        db.beginTransaction();

                        for(ContentValues contentValues: values) {
                            long rowId = db.insert("CUSTOM_DELETED_CONTACTS_TABLE", null, contentValues);

                            if (rowId > 0)
                                rowsInserted++;
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    } finally {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                            transactionEnded = false;
                        }
                    }

                    if (rowsInserted > 0 && transactionEnded) {
                        // notifies any observing listeners (CursorLoader) that there's
                        //  new data available - will invoke a new query operation
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                    break;
                default:
                    // This throw is caught by the outer catch below, so an unknown URI makes
                    // bulkInsert log the error and return 0 instead of propagating.
                    throw new IllegalArgumentException("No matching URI");
            }
        } catch(Exception e) {
            Log.printStackTrace(e);
        }

        return rowsInserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Log.add(TAG, ": insert: uri = ", uri, ", match=", sUriMatcher.match(uri), ", initialValues = ", initialValues);

        Uri newURI;
        long rowId;

        switch (sUriMatcher.match(uri)) {
            case CONTACTS_URI:
                SQLiteDatabase db = contactsDatabase.getDatabase();

                // Overwrites any caller-supplied last_updated with the current time. This modifies
                // the caller's ContentValues object, and a null initialValues throws here.
                initialValues.put("last_updated", System.currentTimeMillis());

                rowId = db.insert("CUSTOM_CONTACTS_TABLE", null, initialValues);

                // A failed insert gives rowId -1, which is still appended, so the URI ends in /-1;
                // row 42 would give /42. Only positive ids trigger the notification below.
                newURI = ContentUris.withAppendedId(ContactsDatabase.CONTENT_URI, rowId);
                break;
            case DELETED_CONTACTS_URI:
                db = deletedcontactsDatabase.getDatabase();

                // Deleted-contacts rows get the deletion time stamped instead of last_updated.
                initialValues.put("contact_deleted_timestamp", System.currentTimeMillis());

                rowId = db.insert("CUSTOM_DELETED_CONTACTS_TABLE", null, initialValues);

                newURI = ContentUris.withAppendedId(DeletedContactsDatabase.CONTENT_URI, rowId);
                break;
            default:
                throw new IllegalArgumentException("No matching URI");
        }

        // insert succeeded?
        if (rowId > 0) {
            // notifies any observing listeners (CursorLoader) that there's
            //  new data available - will invoke a new query operation
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return newURI;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.add(TAG, ": query: uri = ", uri, ", projection = ", (projection == null) ? null : TextUtils.join(", ", projection),
                ", selection = ", selection, ", selectionArgs = ", (selectionArgs != null) ? TextUtils.join(", ", selectionArgs) : null,
                ", sortOrder = ", sortOrder);

        switch (sUriMatcher.match(uri)) {
            case CONTACTS_URI:
                SQLiteDatabase db = contactsDatabase.getDatabase();

                // do the query
                return db.query("CUSTOM_CONTACTS_TABLE", projection, selection,
                        selectionArgs, null, null, sortOrder);
            case DELETED_CONTACTS_URI:
                db = deletedcontactsDatabase.getDatabase();

                // do the query
                return db.query("CUSTOM_DELETED_CONTACTS_TABLE", projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("No matching URI");
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        Log.add(TAG, ": update: uri = ", uri, ", selection = ", selection,
                ", selectionArgs = ", (selectionArgs == null) ? null : TextUtils.join(", ", selectionArgs), " values = ", values);

        SQLiteDatabase db;

        // A null values is replaced so the timestamp can still be written. Such a call then
        // changes only last_updated.
        if(values == null)
            values = new ContentValues();

        int rowsUpdated = 0;

        switch (sUriMatcher.match(uri)) {
            case CONTACTS_URI:
                db = contactsDatabase.getDatabase();
                values.put("last_updated", System.currentTimeMillis());
                // A null selection updates every row of the table, and each updated row gets the
                // new last_updated.
                rowsUpdated = db.update("CUSTOM_CONTACTS_TABLE", values, selection, selectionArgs);
                break;
            case DELETED_CONTACTS_URI:
                db = deletedcontactsDatabase.getDatabase();
                // Updates to the deleted-contacts table also write last_updated, not
                // contact_deleted_timestamp.
                values.put("last_updated", System.currentTimeMillis());
                rowsUpdated = db.update("CUSTOM_DELETED_CONTACTS_TABLE", values, selection, selectionArgs);
                break;
            default:
                // Unlike in bulkInsert, an unknown URI here propagates to the caller.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if(rowsUpdated > 0)
            getContext().getContentResolver().notifyChange(uri, null);


        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        Log.add(TAG, ": delete: uri = ", uri, ", selection = ", whereClause,
                ", selectionArgs = ", (whereArgs == null) ? null : TextUtils.join(", ", whereArgs));

        int count;

        SQLiteDatabase db;
        String table;

        // The switch only chooses the database and table, so the single delete call below serves
        // both URIs.
        switch (sUriMatcher.match(uri)) {
            case CONTACTS_URI:
                db = contactsDatabase.getDatabase();
                table = "CUSTOM_CONTACTS_TABLE";
                break;
            case DELETED_CONTACTS_URI:
                db = deletedcontactsDatabase.getDatabase();
                table = "CUSTOM_DELETED_CONTACTS_TABLE";
                break;
            default:
                // If the incoming pattern matches none of the allowed patterns, throws an exception.
                throw new IllegalArgumentException("No matching URI");
        }

        // A null whereClause deletes every row of the chosen table.
        count = db.delete(table, whereClause, whereArgs);

        if(count > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
