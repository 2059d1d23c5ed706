/*
 * Keeps a table of phone-number entries behind the content resolver at
 * MultiMdnDatabase.CONTENT_URI, and turns each add, delete, flag change and lookup into one or two
 * resolver calls. Each query for full entries uses MDN_ENTRY_PROJECTION, and each row is turned
 * into an MDNEntry by MultiMdnDatabase.convertToMdnEntry. Most changes to a single entry select
 * its row by "_id", so they need an entry whose rowId is zero or more, as returned by a lookup or
 * by addMdn. Selection is kept as a "selected" column: setSelectedMdnEntry clears it on every row
 * before setting one, and deactivateMdn and addMdn call into that path.
 */
package oblafen.multimdn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNPhoneType;

public class MultiMdnDBFacade {
	public final static String TAG = "MultiMdnDBFacade";
	
	/**
	 * Shared by every query that returns full entries, so convertToMdnEntry always receives the
	 * same set of columns.
	 */
	private static final String[] MDN_ENTRY_PROJECTION = {
			"_id",
			"oblafen_client_id",
			"normalized_mdn",
			"display_mdn",
			"name",
			"type",
			"activated",
			"state",
			"color",
			"selected" };
	
	/**
	 * Used only to reach the content resolver; every read and write goes through it rather than
	 * opening the database directly.
	 */
	private final Context context;

	public MultiMdnDBFacade(Context context) {
		super();

		this.context = context;

		com.meldevo.utils.Log.add(TAG, ": packageName=", this.context.getPackageName());
	}
	
	
	/**
	 * Asks for COUNT(*), which yields exactly one row, so the first column of the first row is the
	 * number of matching entries.
	 */
	private boolean doesNumberExist(String normalizedNumber) {
		Cursor cursor = null;
		boolean numberExist = false;

		try {
			String[] selectionArgs = {normalizedNumber};
			String[] columns = {"COUNT(*)"};
			// LIKE is used here, while getMdnEntryByNormalizedPhoneNumber uses "=", so "%" and "_"
			// in the argument act as SQLite wildcards and ASCII letters compare without case.
			cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
					, columns
					, "normalized_mdn" + " LIKE ?"
					, selectionArgs
					, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				com.meldevo.utils.Log.add(TAG + ": doesNumberExist: count=", count);

				// if count > 0 -> number does already exist
				if (0 < count) {
					numberExist = true;
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return numberExist;
	}
	
	/**
	 * Moves the selection to another entry: the first activated entry, or, if none is activated,
	 * the first stored entry in whatever order the provider returns, since no sort order is given.
	 * If the table is empty, no entry gets selected.
	 */
	private void switchSelectedMdn() {
		com.meldevo.utils.Log.add(TAG, ": switchSelectedMdn");
		
		ArrayList<MDNEntry> activatedMdns = getActivatedMdns();
		if (0 >= activatedMdns.size()) {
			activatedMdns = getAllMDNEntry();
		}

		if (0 < activatedMdns.size()) {
			MDNEntry entry = activatedMdns.get(0);
			
			setSelectedMdnEntry(entry);
		}		
	}

	
	public boolean activateMdn(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": activateMdn: entry.normalizedNumber=", entry.getNormalizedNumber());
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId()) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("activated", 1);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				int updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
				
				if (0 < updateCount) {
					isUpdated = true;
				}
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG, ": activateMdn: entry.rowId invalid");
		}
		
		return isUpdated;
	}

	/**
	 * Returns the new row id, or -1 when the number already matches a stored entry or the insert
	 * fails.
	 */
	public long addMdn(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": addMdn: entry.normalizedNumber=", entry.getNormalizedNumber());
		
		long rowId = -1;
		
		// The duplicate check uses the LIKE match from doesNumberExist.
		if (!doesNumberExist(entry.getNormalizedNumber())) {
			MDNEntry deactivatedMdnEntry = getMdnEntryByOblafenClientId(entry.getOblafenClientUUID());
			// If the client id is already stored, deleteMdn is called with the new entry. It
			// removes rows matching either the new number or that client id, so the insert below
			// replaces the old row instead of adding a second one for the same client.
			if (null != deactivatedMdnEntry) {
				deleteMdn(entry);
			}			

			ContentValues contentValues = MultiMdnDatabase.getContentValue(entry);
			Uri insertUri = context.getContentResolver().insert(MultiMdnDatabase.CONTENT_URI, contentValues);
			// Successful insert, so get the rowId at the end of the Uri
			if (insertUri != null && null != insertUri.getLastPathSegment()) {
				rowId = Long.parseLong(insertUri.getLastPathSegment());
			}
			
			if (-1 != rowId) {
				if (entry.isSelected()) {
					// The entry is read back by client id because the caller's MDNEntry does not
					// carry the new row id, and setSelectedMdnEntry needs a rowId of zero or more.
					MDNEntry newEntry = getMdnEntryByOblafenClientId(entry.getOblafenClientUUID());
					setSelectedMdnEntry(newEntry);
				}
			}
			
			com.meldevo.utils.Log.add(TAG + ": addMdn: rowId=", rowId);
		}
		else {
			com.meldevo.utils.Log.add(TAG + ": addMdn: doestExist already");
		}
		
		return rowId;
	}

	
	/**
	 * Sets "activated" to 0 for the row. When the caller's entry is marked selected, the selection
	 * is then moved elsewhere.
	 */
	public boolean deactivateMdn(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": deactivateMdn: entry.normalizedNumber=", entry.getNormalizedNumber());
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId()) {
			int updateCount = 0;
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("activated", 0);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
			
			if (0 < updateCount) {
				isUpdated = true;
				
				// Uses the selected flag held in the passed entry, not the stored one. The
				// deactivated row no longer matches "activated=1", so switchSelectedMdn only falls
				// back to it when no other entry is activated.
				if (entry.isSelected()) {
					switchSelectedMdn();
				}
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG, ": deactivateMdn: entry.rowId invalid");
		}
		
		return isUpdated;
	}

	/**
	 * Delete all stored MDNs
	 * 
	 * @return true on success, else false
	 */
	public boolean deleteAllMdns() {
		com.meldevo.utils.Log.add(TAG + ": deleteAllMdns");

		// A null selection deletes every row. The result is false when the table was already
		// empty, not only on failure.
		int result = context.getContentResolver().delete(MultiMdnDatabase.CONTENT_URI, null, null);

		return 0 < result;
	}
	
	@SuppressWarnings("WeakerAccess")
	public boolean deleteMdn(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": deleteMdn: entry.oblafenClientId=", entry.getOblafenClientUUID());
		
		boolean isRemoved = false;
		
		// check entry integrity
		if (null != entry.getOblafenClientUUID()) {
			// The OR can remove several rows at once. For an entry with number A and client id X,
			// it deletes every row whose number is A and every row whose client id is X.
			String selection = "normalized_mdn" + "=?" + " OR "
					+ "oblafen_client_id" + "=?";

			String [] selectionArgs = {entry.getNormalizedNumber(), entry.getOblafenClientUUID()};
			
			int deletedCount = context.getContentResolver().delete(MultiMdnDatabase.CONTENT_URI
					, selection
					, selectionArgs);
			
			if (0 < deletedCount) {
				isRemoved = true;
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG, ": deleteMdn: oblafenClientId invalid");
		}
		
		return isRemoved;				
	}
	
	
	/**
	 * Changes only the "state" column (0 here, 1 in enableMdn). This is separate from "activated",
	 * which activateMdn and deactivateMdn set.
	 */
	public boolean disableMdn(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": disableMdn: entry.normalizedNumber=", entry.getNormalizedNumber());
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId()) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("state", 0);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				int updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
				
				if (0 < updateCount) {
					isUpdated = true;
				}
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG + ": disableMdn: entry.rowId invalid");
		}
		
		return isUpdated;
	}
	
	public boolean enableMdn(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": enableMdn: entry.normalizedNumber=", entry.getNormalizedNumber());
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId()) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("state", 1);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				int updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
				
				if (0 < updateCount) {
					isUpdated = true;
				}
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG, ": enableMdn: entry.rowId invalid");
		}
		
		return isUpdated;
	}

	/**
	 * query activated Phone Numbers
	 * 
	 * @return ArrayList<MDNEntry>, empty on error or if no enabled phone number exist
	 */
	public ArrayList<MDNEntry> getActivatedMdns() {
		com.meldevo.utils.Log.add(TAG, ": getActivatedMdns");

		ArrayList<MDNEntry> entries = new ArrayList<>();

		String selection = "activated" + "=1";

		Cursor cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
				, MDN_ENTRY_PROJECTION
				, selection
				, null
				, null);

		try {
			// Each converted entry is added as returned. If a row fails to convert, the exception
			// is logged and the entries gathered so far are returned.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					// add MdnEntry to list
					entries.add(MultiMdnDatabase.convertToMdnEntry(cursor));
				} while (cursor.moveToNext());
			}
		}
		catch (Exception exception) {
			com.meldevo.utils.Log.printStackTrace(exception);
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return entries;
	}
	
	/**
	 * query all stored phone numbers
	 * 
	 * @return ArrayList<MDNEntry>, empty if no number stored or if an error occurs
	 */
	public ArrayList<MDNEntry> getAllMDNEntry() {
		com.meldevo.utils.Log.add(TAG, ": getAllMDNEntry");
		
		ArrayList<MDNEntry> entries = new ArrayList<>();

		Cursor cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
				, MDN_ENTRY_PROJECTION
				, null
				, null
				, null);
		
		try {
			if (null != cursor && cursor.moveToFirst()) {
				do {
					MDNEntry entry = MultiMdnDatabase.convertToMdnEntry(cursor);
					// Unlike getActivatedMdns, this drops entries that convert to null or have a
					// negative rowId, so callers can pass every returned entry to the rowId-based
					// setters.
					if (null != entry) {
						com.meldevo.utils.Log.add(TAG + ": getAllMDNEntry: rowId=", Integer.valueOf(entry.getRowId()));
						if (0 <= entry.getRowId()) {
							entries.add(entry);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		catch (Exception exception) {
			com.meldevo.utils.Log.printStackTrace(exception);
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return entries;		
	}
	
	
	/**
	 * Returns the first row with this client id, or null when there is none or the query fails.
	 */
	public MDNEntry getMdnEntryByOblafenClientId(String oblafenClientId) {
		MDNEntry mdnEntry = null;

		String selection = "oblafen_client_id" + "=?";
		
		String[] selectionArgs = {oblafenClientId};
		
		Cursor cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
				, MDN_ENTRY_PROJECTION
				, selection
				, selectionArgs
				, null);
		
		try {
			if (null != cursor && cursor.moveToFirst()) {
				mdnEntry = MultiMdnDatabase.convertToMdnEntry(cursor);			
			}
		}
		catch (Exception exception) {
			com.meldevo.utils.Log.printStackTrace(exception);
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return mdnEntry;
	}

	@SuppressWarnings("WeakerAccess")
	public MDNEntry getMdnEntryByNormalizedPhoneNumber(String normalizedNumber) {
		com.meldevo.utils.Log.add(TAG, ": getMdnEntryByNormalizedPhoneNumber normalizedNumber=", normalizedNumber);
		
		MDNEntry mdnEntry = null;

		String selection = "normalized_mdn" + "=?";
		
		String[] selectionArgs = {normalizedNumber};
		
		Cursor cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
				, MDN_ENTRY_PROJECTION
				, selection
				, selectionArgs
				, null);
		
		try {
			if (null != cursor && cursor.moveToFirst()) {
				mdnEntry = MultiMdnDatabase.convertToMdnEntry(cursor);			
			}
		}
		catch (Exception exception) {
			com.meldevo.utils.Log.printStackTrace(exception);
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return mdnEntry;
	}

	public MDNEntry getMdnEntryBySession(MMtelSession session) {
		com.meldevo.utils.Log.add(TAG, ": getMdnEntryBySession: session=", session);
		
		MDNEntry entry = null;
		
		// A null session gives null. Otherwise the session's local URI is parsed, and its username
		// part is looked up as a normalized number.
		if (null != session) {
			String localVoiceSessionUri = session.getLocalURI();
			com.meldevo.utils.Log.add(TAG, ": getMdnEntryBySession: localVoiceSessionUri=", localVoiceSessionUri);
			
			oblafen.Uri uri = new oblafen.Uri(localVoiceSessionUri); 
			String normalizedNumber = uri.getUsername();
			com.meldevo.utils.Log.add(TAG, ": getMdnEntryBySession: normalizedNumber=", normalizedNumber);
			
			entry = getMdnEntryByNormalizedPhoneNumber(normalizedNumber);
		}
		
		return entry;
	}
	
	
	/**
	 * Returns MAX(_id) + 1. For example, a largest id of 7 gives 8. When the cursor is null or has
	 * no row, rowId stays 0, so the result is 1. The value is only computed, not reserved in the
	 * table.
	 */
	public int getNextRowId() {
		com.meldevo.utils.Log.add(TAG, ": getNextRowId");
		
		int rowId = 0;
		
		Cursor cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
				, new String[]{"MAX(" + "_id" + ")"}
				, null
				, null
				, null);

		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					rowId = cursor.getInt(0);
				}
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
			finally {
				cursor.close();
			}			
		}
		
		return rowId + 1;
	}
	
	
	public MDNEntry getSelectedMDNEntry() {
		com.meldevo.utils.Log.add(TAG + ": getSelectedMdnEntry");
		
		MDNEntry entry = null;

		// Returns the first row flagged selected, or null. setSelectedMdnEntry is what keeps that
		// flag on at most one row.
		String selection = "selected" + "=1";

		Cursor cursor = context.getContentResolver().query(MultiMdnDatabase.CONTENT_URI
				, MDN_ENTRY_PROJECTION
				, selection
				, null
				, null);

		try {
			if (null != cursor && cursor.moveToFirst()) {
				entry = MultiMdnDatabase.convertToMdnEntry(cursor);			
			}
		}
		catch (Exception exception) {
			com.meldevo.utils.Log.printStackTrace(exception);
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		com.meldevo.utils.Log.add(TAG + ": getSelectedMdnEntry: entry=", entry);

		return entry;
	}
	
	
	public boolean setColor(MDNEntry entry, int color) {
		com.meldevo.utils.Log.add(TAG, ": setColor: entry.normalizedNumber=", entry.getNormalizedNumber(), " color=", color);
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId()) {
			int updateCount = 0;
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("color", color);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
			
			// The count is logged even when the update threw, in which case it is still 0.
			com.meldevo.utils.Log.add(TAG + ": setColor: updated rows=", updateCount);
			
			if (0 < updateCount) {
				isUpdated = true;
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG, ": setColor: entry.rowId invalid");
		}
		
		return isUpdated;
	}

	
	public boolean setName(MDNEntry entry, String name) {
		com.meldevo.utils.Log.add(TAG, ": setName: entry.normalizedNumber=", entry.getNormalizedNumber(), " name=", name);
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId()) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("name", name);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				int updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
				
				if (0 < updateCount) {
					isUpdated = true;
				}
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG + ": setName: entry.rowId invalid");
		}
		
		return isUpdated;
	}
		
	
	public boolean setSelectedMdnEntry(MDNEntry entry) {
		com.meldevo.utils.Log.add(TAG, ": setSelectedMdnEntry: entry.normalizedNumber=",
                entry.getNormalizedNumber());
		
		boolean isUpdated = false;
		
		// Done as two separate updates with no transaction. First every selected row is cleared,
		// then only the target row is set.
		if (0 <= entry.getRowId()) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("selected", 0);
				
				String selection = "selected" + "=1";
						
				int updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, selection
						, null);
				
				// This value is overwritten below. The method's result reflects only the second
				// update, unless that update throws, in which case the result of clearing is kept.
				isUpdated = 0 < updateCount;
				
				com.meldevo.utils.Log.add(TAG + ": setSelectedMdnEntry: removed selected state of ", Integer.valueOf(updateCount), " entry");
				
				updateValues = new ContentValues();
				updateValues.put("selected", 1);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				// If this update changes no row, for example because the row was deleted
				// meanwhile, the first update has already cleared the old selection, so no entry
				// stays selected.
				updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
				
				isUpdated = 0 < updateCount;
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG + ": setSelectedMdnEntry: entry.rowId invalid");
		}
		
		return isUpdated;
	}

	
	public boolean setType(MDNEntry entry, MDNPhoneType type) {
		com.meldevo.utils.Log.add(TAG, ": setType: entry.normalizedNumber=", entry.getNormalizedNumber(), " type=", type);
		
		boolean isUpdated = false;
		
		// check entry integrity
		if (0 <= entry.getRowId() && null != type) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("type", type.code);
				
				String [] selectionArgs = {String.valueOf(entry.getRowId())};
				
				int updateCount = context.getContentResolver().update(MultiMdnDatabase.CONTENT_URI
						, updateValues
						, "_id" + "=?"
						, selectionArgs);
				
				if (0 < updateCount) {
					isUpdated = true;
				}
			}
			catch (Exception exception) {
				com.meldevo.utils.Log.printStackTrace(exception);
			}
		}
		else {
			com.meldevo.utils.Log.add(TAG + ": setType: entry.rowId invalid");
		}
		
		return isUpdated;
	}
}
