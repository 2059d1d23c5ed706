package oblafen.multimdn.db;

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
 * Content provider over the single table MDN_TABLE, reached through MultiMdnDatabase.AUTHORITY.
 * Every operation throws IllegalArgumentException for a URI other than the table path; no per-row
 * id path is registered, so row access goes through selection arguments.
 */
public class MultiMdnContentProvider extends ContentProvider {
	private static final String TAG = "MultiMdnContentProvider";

	// Database integer content Uri matching
	private static final int MULTI_MDN_URI = 1;
	
	private MultiMdnDatabase multiMdnDatabase;

	// Creates and initializes the URI matcher
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Only the bare table path matches; a URI with an appended id, such as the one insert
		// returns, falls to NO_MATCH in every method here.
		sUriMatcher.addURI(MultiMdnDatabase.AUTHORITY, "MDN_TABLE", MULTI_MDN_URI);
	}

	/**
	 * Deletes database record(s) for the given URI. The method matches the
	 * URI to the content provider authority and deletes the selected record(s).
	 */
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		Log.add(TAG, ": delete: uri = ",uri,
				", selection = ",selection, ", selectionArgs = ", (selectionArgs == null ? null : TextUtils.join(", ", selectionArgs)));
		
		// The database is fetched before the URI is matched, so an unmatched URI still opens it
		// before the exception.
		SQLiteDatabase database = multiMdnDatabase.getDatabase();
		int rowsDeleted = 0;
		
		switch (sUriMatcher.match(uri)) {
		case MULTI_MDN_URI:
			rowsDeleted = database.delete("MDN_TABLE", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("No matching URI");
		}
		// tell the content resolver that the URI has been notified of changes (e.g. inserted, deleted)
		if (0 < rowsDeleted) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return rowsDeleted;
	}

	/**
	 * Returns the type for the provider's data.
	 */
	@Override
	public String getType(final Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case MULTI_MDN_URI:
			// The returned type is the table name rather than a MIME string.
			return "MDN_TABLE";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Inserts the new row at the given URI matching against the content
	 * provider authority. Only MDN_TABLE is supported.
	 * 
	 * If the URI does not match to the content provider authority an exception is thrown.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues initialValues) {
		Log.add(TAG, ": insert: uri = ", uri, ", match=", sUriMatcher.match(uri), ", initialValues = ", initialValues);

		SQLiteDatabase database = multiMdnDatabase.getDatabase();
		long rowId = 0L;
		Uri resultUri = null;
		switch (sUriMatcher.match(uri)) {
		case MULTI_MDN_URI:
			// insert returns -1 on failure, and the URI built below then ends in "-1".
			rowId = database.insert("MDN_TABLE", null, initialValues);
			resultUri = ContentUris.withAppendedId(MultiMdnDatabase.CONTENT_URI, rowId);
			break;
		default:
			throw new IllegalArgumentException("No matching URI");
		}
		// tell the content resolver that the URI has been notified of changes (e.g. inserted, deleted)
		if (0 < rowId) {
			// The notification goes to the table URI passed in, not to the row URI returned.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return resultUri;
	}
	
	@Override
	public boolean onCreate() {
		// Returning false reports the provider as not loaded successfully, though the database
		// object has already been created.
		multiMdnDatabase = new MultiMdnDatabase(getContext());
		
		return false;
	}
	
	/**
	 * Queries the content provider for the matching URI and querying parameters.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		Log.add(TAG, ": query: uri = ",uri,
				", projection = ", (projection == null ? null : TextUtils.join(", ", projection)),
				", selection = ",selection, ", selectionArgs = ", (selectionArgs == null ? null : TextUtils.join(", ", selectionArgs)),
				", sortOrder = ", sortOrder);
		
		SQLiteDatabase database = multiMdnDatabase.getDatabase();
		Cursor tempCursor = null;
		switch (sUriMatcher.match(uri)) {

		case MULTI_MDN_URI:
			// No group-by or having clause; a projection such as COUNT(*) or MAX(_id) still works
			// because it passes straight into the SELECT.
			tempCursor = database.query("MDN_TABLE"
					, projection
					, selection
					, selectionArgs
					, null
					, null
					, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("No matching URI");
		}

		return tempCursor;
	}

	/**
	 * Updates the matching database records for the given URI, content values and
	 * selection statements.
	 */
	@Override
	public int update(@NonNull final Uri uri, @Nullable final ContentValues values,
	                  @Nullable final String selection, @Nullable final String[] selectionArgs) {

		Log.add(TAG, ": update: uri = ",uri, ", selection = ",selection,
				", selectionArgs = ", (selectionArgs == null ? null : TextUtils.join(", ", selectionArgs)),
				" values = ",values);

		SQLiteDatabase database = multiMdnDatabase.getDatabase();
		int updatedRows = 0;
		
		switch (sUriMatcher.match(uri)) {
		case MULTI_MDN_URI:
			updatedRows = database.update("MDN_TABLE", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// tell the content resolver that the URI has been notified of changes (e.g. inserted, deleted)
		if (0 < updatedRows) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return updatedRows;
	}
}
