/*
 * Stores and looks up VMAMapping rows through the content provider at VMAMapping.CONTENT_URI, with
 * every read, insert, update and delete going through SqliteWrapper and the context and resolver
 * captured at construction. Lookups build a selection string and hand it to processQuery for a
 * single first row or processBatchQuery for a list, and both turn each cursor row into a
 * VMAMapping with populateResult. Writes go through the private insert, update and delete helpers,
 * and single-row updates target a row by its _id column. The class keeps no state besides its two
 * final fields, so its methods need no set order of calls.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping;

import app.platform.common.util.logging.Log2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MessageMapperDaoImpl.
 */
public class MessageMapperDaoImpl implements MessageMapperDao {
	/**
	 * Passed to every SqliteWrapper call; the constructor also takes the resolver from it.
	 */
	private final Context context;
	private final ContentResolver resolver;

	/**
	 * Instantiates a new message mapper dao impl.
	 *
	 * @param context
	 *            the ctx
	 */
	public MessageMapperDaoImpl(Context context) {
		this.context = context;
		// The resolver is fetched once here and reused by every helper that takes one explicitly.
		this.resolver = context.getContentResolver();
	}

	/**
	 * Returns the row count SqliteWrapper.delete reports; the where clause and its arguments are
	 * passed through unchanged.
	 */
	private int delete(String where, String[] selectionArgs) {
		return SqliteWrapper.delete(context, resolver,
				VMAMapping.CONTENT_URI, where, selectionArgs);
	}

	private Uri insert(ContentValues values) {
		return SqliteWrapper.insert(context, resolver,
				VMAMapping.CONTENT_URI, values);
	}

	/**
	 * Copies one cursor row into a new VMAMapping, reading each column by name, so the cursor must
	 * carry all sixteen columns read here; every query in this class that reaches this method uses
	 * a null projection, which returns all columns. The cursor position is left unchanged, so the
	 * caller drives iteration.
	 */
	private static VMAMapping populateResult(Cursor cursor) {
		VMAMapping mapping = new VMAMapping();

		mapping.setId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		mapping.setTimeCreated(cursor.getLong(cursor
				.getColumnIndex("time_created")));
		mapping.setTimeUpdated(cursor.getLong(cursor
				.getColumnIndex("time_updated")));
		mapping.setSourceCreatedFrom(cursor
				.getInt(cursor
						.getColumnIndex("source_created_from")));
		mapping.setType(cursor.getInt(cursor
				.getColumnIndex("type")));
		mapping.setLuid(cursor.getLong(cursor
				.getColumnIndex("luid")));
		mapping.setThreadId(cursor.getLong(cursor
				.getColumnIndex("tid")));
		mapping.setMsgid(cursor.getString(cursor
				.getColumnIndex("msgid")));
		mapping.setUid(cursor.getLong(cursor
				.getColumnIndex("uid")));
		mapping.setTimeofmessage(cursor.getLong(cursor
				.getColumnIndex("timeofmessage")));
		mapping.setSmschecksum(cursor.getLong(cursor
				.getColumnIndex("smschecksum")));
		mapping.setVmaflags(cursor.getInt(cursor
				.getColumnIndex("vmaflags")));
		 mapping.setPendingUievents(cursor.getInt(cursor
				.getColumnIndex("pending_ui_events")));
		mapping.setSource(cursor.getInt(cursor
				.getColumnIndex("source")));
		mapping.setMessageBox(cursor.getInt(cursor
				.getColumnIndex("msgbox")));
		mapping.setTransportType(cursor.getInt(cursor
				.getColumnIndex("transport_type")));

		return mapping;
	}

	/**
	 * Collects every matching row in sortOrder and closes the cursor when done; a null cursor or
	 * no matches gives an empty list, never null.
	 */
	private List<VMAMapping> processBatchQuery(String[] columns,
			String selection, String[] selectionArgs, String sortOrder) {
		List<VMAMapping> mappings = new ArrayList<VMAMapping>();
		Cursor cursor = SqliteWrapper.query(context, resolver,
				VMAMapping.CONTENT_URI, columns, selection, selectionArgs,
				sortOrder);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				mappings.add(populateResult(cursor));
			}
			cursor.close();
		}

		return mappings;
	}

	/**
	 * Returns only the first matching row, or null when the cursor is null or empty; with a null
	 * sortOrder, which row comes first is left to the provider.
	 */
	private VMAMapping processQuery(String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = SqliteWrapper.query(context, resolver,
				VMAMapping.CONTENT_URI, columns, selection, selectionArgs,
				sortOrder);

		VMAMapping vmaMapping = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				vmaMapping = populateResult(cursor);
			}
			cursor.close();
		}
		return vmaMapping;
	}

	/**
	 * Puts the same fifteen columns that createMapping writes, leaving _id out so the provider
	 * assigns it; used for each insert in addInBatch.
	 */
	private ContentValues toValues(VMAMapping mapping) {
		final ContentValues values = new ContentValues(14);
		values.put("time_created",
				mapping.getTimeCreated());
		values.put("time_updated",
				mapping.getTimeUpdated());
		values.put("source_created_from",
				mapping.getSourceCreatedFrom());
		values.put("type", mapping.getType());
		values.put("luid", mapping.getLuid());
		values.put("tid",
				mapping.getThreadId());
		values.put("msgid", mapping.getMsgid());
		values.put("uid", mapping.getUid());
		values.put("timeofmessage",
				mapping.getTimeofmessage());
		values.put("smschecksum",
				mapping.getSmschecksum());
		values.put("vmaflags", mapping.getVmaflags());
		values.put("pending_ui_events",
				mapping.getPendingUievents());
		values.put("source",
				mapping.getSource());
		values.put("msgbox",
				mapping.getMessageBox());
		values.put("transport_type", mapping.getTransportType());
		return values;
	}

	/**
	 * Throws before anything is written when the message box is 0; otherwise inserts fifteen
	 * columns, all but _id, and returns the Uri that SqliteWrapper.insert gives for the new row.
	 */
	@Override
	public Uri createMapping(VMAMapping mapping) {
		// A message box value of 0 is invalid.
		if (mapping.getMessageBox() == 0) {
			throw new RuntimeException("messageBox value is 0");
		}
		ContentValues values = new ContentValues(14);
		values.put("time_created",
				mapping.getTimeCreated());
		values.put("time_updated",
				mapping.getTimeUpdated());
		values.put("source_created_from",
				mapping.getSourceCreatedFrom());
		values.put("type", mapping.getType());
		values.put("luid", mapping.getLuid());
		values.put("tid",
				mapping.getThreadId());
		values.put("msgid", mapping.getMsgid());
		values.put("uid", mapping.getUid());
		values.put("timeofmessage",
				mapping.getTimeofmessage());
		values.put("smschecksum",
				mapping.getSmschecksum());
		values.put("vmaflags", mapping.getVmaflags());
		values.put("pending_ui_events",
				mapping.getPendingUievents());
		values.put("source",
				mapping.getSource());
		values.put("msgbox",
				mapping.getMessageBox());
		values.put("transport_type", mapping.getTransportType());

		return insert(values);
	}

	@Override
	public int deleteMapping(long id) {
		// The id is concatenated into the clause, so no selection arguments are needed; the result
		// is the number of rows removed.
		String where = "_id" + "=" + id;
		return delete(where, null);
	}

	/**
	 * Unlike processQuery, this uses the SqliteWrapper.query overload without a resolver and
	 * moveToFirst, but still returns the first row or null; the clause is used as given, with no
	 * arguments.
	 */
	@Override
	public VMAMapping findMapping(String whereClause) {
		VMAMapping vmaMapping = null;
		Cursor cursor = SqliteWrapper.query(context, VMAMapping.CONTENT_URI,
				null, whereClause, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				vmaMapping = populateResult(cursor);
			}
			cursor.close();
		}
		return vmaMapping;
	}

	/**
	 * Same first-row lookup, but with bound arguments and an ordering, so the caller decides which
	 * row counts as first.
	 */
	@Override
	public VMAMapping findMapping(String whereClause, String[] args,
			String orderBy) {
		VMAMapping vmaMapping = null;
		Cursor cursor = SqliteWrapper.query(context, VMAMapping.CONTENT_URI,
				null, whereClause, args, orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				vmaMapping = populateResult(cursor);
			}
			cursor.close();
		}
		return vmaMapping;
	}

	@Override
	public VMAMapping findMappingByLuid(long localId) {
		// The luid is bound as a string argument; the first match or null is returned.
		String where = "luid" + "=?";
		String[] selectionArgs = { String.valueOf(localId) };
		return processQuery(null, where, selectionArgs, null);
	}

	@Override
	public VMAMapping findMappingByMessageId(String messageId, int type) {
		// The message id is bound as an argument while the type is concatenated as a number; for
		// example "abc" with type 2 gives msgid=? AND type=2 with "abc" bound.
		String where = "msgid" + "=?" + " AND "
				+ "type" + "=" + type;
		return processQuery(null, where, new String[] { String.valueOf(messageId) }, null);
	}

	@Override
	public VMAMapping findMappingByMsgIdAndBoxType(String messageId,
			int type, int boxType) {
		// Adds an msgbox condition to the filter that findMappingByMessageId uses.
		String where = "msgid" + "=?" + " AND "
				+ "type" + "=" + type + " AND "
				+ "msgbox" + "=" + boxType;
		return processQuery(null, where, new String[] { String.valueOf(messageId) }, null);
	}

	@Override
	public List<VMAMapping> findMappingByThreadId(long threadId) {
		// A positive thread id selects that thread exactly, so 5 gives tid=5; zero or a negative
		// id turns the test into greater-than, so 0 gives tid>0 and lists the mappings of every
		// positive thread.
		final String SELECTION = "tid"
				+ (threadId > 0 ? "=" : ">") + threadId;
		return processBatchQuery(null, SELECTION, null, null);
	}

	@Override
	public VMAMapping findMappingByUid(long uid) {
		// The uid is concatenated into the clause; the first match or null is returned.
		String where = "uid" + "=" + uid;
		return processQuery(null, where, null, null);
	}

	@Override
	public VMAMapping findMappingByUidAndMsgId(long uid, String msgId) {
		// Both conditions must hold; the uid is inlined and the message id bound.
		String where = "uid" + "=" + uid + " AND "
				+ "msgid" + "=?";
		return processQuery(null, where, new String[] { String.valueOf(msgId) }, null);
	}

	@Override
	public VMAMapping findMappingByChecksum(int type, long mask, long checksum) {
		return null;
	}

	@Override
	public List<VMAMapping> findMappingsByChecksum(long smsCheckSum, long box,
			boolean noUid, boolean noLuid) {
		// Always limited to type 1 in the given box, and each true flag adds a test that its
		// column is zero or below; for example checksum 77, box 2, noLuid true and noUid false
		// give smschecksum=77 AND msgbox = 2 AND type=1 AND luid <= 0.
		String where = "smschecksum" + "=" + smsCheckSum + " AND "
				+ "msgbox" + " = " + box + " AND "
				+ "type" + "=" + 1;
		if (noLuid) { // Does not have local sms
			where += " AND " + "luid" + " <= 0";
		}
		if (noUid) { // Does not have online sms
			where += " AND " + "uid" + " <= 0";
		}

		// Newest timeofmessage first, so a caller taking the first element gets the latest match.
		String orderBy = "timeofmessage" + " DESC ";
		return processBatchQuery(null, where, null, orderBy);
	}

	@Override
	public List<VMAMapping> findMappingsByChecksum(String where,
			String[] selectionArgs) {
		// The caller's selection and arguments pass straight through, with no ordering.
		return processBatchQuery(null, where, selectionArgs, null);
	}

	@Override
	public List<VMAMapping> findSmsMapping(long threadId, long smsCheckSum,
			int boxType) {
		// Unlike the flag-based checksum lookup, only rows whose luid and uid are both above 0 are
		// returned, within the given thread, checksum, box and type 1.
		final StringBuffer where = new StringBuffer();
		where.append("tid" + "=" + threadId + " AND ");
		where.append("smschecksum" + "=" + smsCheckSum + " AND ");
		where.append("type" + "=" + 1
				+ " AND ");
		where.append("msgbox" + "=" + boxType + " AND ");
		where.append("luid" + " > 0 AND ");
		where.append("uid" + " > 0  ");

		return processBatchQuery(null, where.toString(), null, null);
	}

	@Override
	public long findMaxUidMapping(long threadId) {
		String where = "tid" + "=" + threadId;
		// Delegates to SqliteWrapper.getMax for the largest uid among the rows of this thread.
		return SqliteWrapper.getMax(context, VMAMapping.CONTENT_URI,
				"uid", where);
	}

	@Override
	public VMAMapping findMmsMapping(String messageId, boolean isOutbox) {
		// True maps to msgbox 1 and false to 2; for example false gives msgid=? AND msgbox=2.
		final String where = "msgid" + "=?" + " AND "
				+ "msgbox" + "=" + (isOutbox ? 1 : 2);
		return processQuery(null, where, new String[] { String.valueOf(messageId) }, null);
	}

	@Override
	public int addInBatch(List<VMAMapping> mappings) {

		// Each mapping becomes one insert operation, and all of them are applied in a single
		// applyBatch call.
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderResult[] results;
		int result = -1;

		for (VMAMapping mapping : mappings) {

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(VMAMapping.CONTENT_URI);
			builder.withValues(toValues(mapping));
			ops.add(builder.build());
		}
		try {
			// On success the number of results is returned; either checked exception is logged and
			// the method falls through to return -1, so -1 marks a batch that threw.
			results = SqliteWrapper.applyBatch(context, resolver,
					"bvolte.v4b.vma", ops);
			Log2.d(this.getClass(),
					"createMappings :returns=" + results.length);

			return results.length;
		} catch (RemoteException e) {
			Log2.logError(false, e);
		} catch (OperationApplicationException e) {
			Log2.logError(false, e);
		}
		Log2.d(MessageMapperDaoImpl.class,
				"createMappings :returns=" + result);
		return result;

	}
	@Override
	public int updateSentMessage(long mappedId, String messageId, int transportType) {
		// Sets msgid and transport_type on the row with this _id and returns the number of rows
		// updated.
		ContentValues values = new ContentValues(4);
		values.put("msgid", messageId);
		values.put("transport_type", transportType);
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	@Override
	public int updateFields(long mappedId, String messageId) {
		// Only msgid changes; other columns keep their stored values.
		ContentValues values = new ContentValues(1);
		values.put("msgid", messageId);
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	@Override
	public int updateFields(long mappedId, long uid, String messageId) {
		// Writes uid and msgid together in one update.
		ContentValues values = new ContentValues(3);
		values.put("uid", uid);
		values.put("msgid", messageId);
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	@Override
	public int updateUID(long mappedId, long uid) {
		ContentValues values = new ContentValues(1);
		values.put("uid", uid);
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	@Override
	public int updateFallBackMMS(long mappedId, long luid, long threadId,
			long timeOfMessage) {
		// Writes the same three columns as the four-argument updateFields, plus transport_type set
		// to 1.
		ContentValues values = new ContentValues(4);
		values.put("luid", luid);
		values.put("timeofmessage", timeOfMessage);
		values.put("tid", threadId);
		values.put("transport_type", 1);
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	@Override
	public int updateFields(long mappedId, long luid, long threadId,
			long timeOfMessage) {
		// Writes luid, timeofmessage and tid in one update on the row with this _id.
		ContentValues values = new ContentValues(3);
		values.put("luid", luid);
		values.put("timeofmessage", timeOfMessage);
		values.put("tid", threadId);
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	/**
	 * Every update in this class funnels through here and returns the row count from
	 * SqliteWrapper.update.
	 */
	private int update(ContentValues values, String where, String[] selectionArgs) {
		return SqliteWrapper.update(context, resolver,
				VMAMapping.CONTENT_URI, values, where,
				selectionArgs);

	}

	@Override
	public int updateFields(String columnName, long timeofMessage, long _id) {
		ContentValues values = new ContentValues(1);
		// The caller names the column, so any column can be set to the given long, whatever the
		// parameter name suggests.
		values.put(columnName, timeofMessage);
		String where = "_id" + "=" + _id;

		return update(values, where, null);
	}

	@Override
	public int updateMappingWithLuid(long mappedId, long luid, long threadId) {
		ContentValues values = new ContentValues(3);
		values.put("luid", luid);
		values.put("tid", threadId);
		// Stamps time_updated with the device clock at the time of this update.
		values.put("time_updated", System.currentTimeMillis());
		String where = "_id" + "=" + mappedId;
		return update(values, where, null);
	}

	@Override
	public VMAMapping findMappingByUidOrMsgId(long thisUid,
			String getOnlineMessageId, int messageBox) {
		// The third argument, when above 0, is compared with the type column, not msgbox, in both
		// the uid query and the fallback.
		String where = "uid" + "=" + thisUid;
		if (messageBox > 0)
			where += " AND " + "type" + "=" + messageBox;
		String[] columns = null;

		VMAMapping vmaMapping = processQuery(columns, where, null, null);
		// The fallback runs only when no row has this uid and the message id is non-null and not
		// two digit runs joined by a hyphen; for example "123-456" skips the requery and null is
		// returned, while "abc" queries msgid=? with the same type filter.
		if (vmaMapping == null) {
			// No Message in DB for the given UID.
			// Verify here to see if message exist with MSG ID.
			if (getOnlineMessageId != null
					&& !getOnlineMessageId.matches("(\\d+)-(\\d+)")) {
				Log2.d(MessageMapperDaoImpl.class, " No mapping found for UID="
						+ thisUid + "Requery using MSG ID="
						+ getOnlineMessageId);
				where = "msgid" + "=?";
				if (messageBox > 0)
					where += " AND " + "type" + "=" + messageBox;
				vmaMapping = processQuery(columns, where,
						new String[] { getOnlineMessageId }, null);
			}
		}
		return vmaMapping;
	}

	@Override
	public String getMessageId(long luid) {
		String[] args = new String[] { String.valueOf(luid) };
		String messageId = null;
		Cursor cursor = null;

		try {
			// Reads only the msgid column of the first row with this luid, leaving null when none
			// exists; the finally block closes the cursor even if reading throws.
			cursor = SqliteWrapper.query(context, resolver,
					VMAMapping.CONTENT_URI, new String[] { "msgid" },
					"luid" + "=?", args, null);
			if (cursor != null && cursor.moveToFirst()) {
				messageId = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageId;
	}

	@Override
	public int addPendingUiReadEvent(long mappedId, int pendingUIActionCode) {
		// Overwrites pending_ui_events with the given code instead of combining it with the stored
		// value.
		ContentValues values = new ContentValues(1);
		values.put("pending_ui_events", pendingUIActionCode);

		return update(values, "_id" + "=" + mappedId,
				null);

	}

	@Override
	public int addPendingUiDeleteEventCode(long mappedId, long newLuid,
			long oldLuid, int pendingUIActionCode) {
		// In one update, sets the pending code, writes the new luid and keeps the previous luid in
		// the oldLuid column.
		ContentValues values = new ContentValues(3);
		values.put("pending_ui_events", pendingUIActionCode);
		values.put("luid", newLuid);
		values.put("oldLuid", oldLuid);
		final String where = "_id" + "=" + mappedId;
		return update(values, where, null);

	}

	@Override
	public int getPendingEvents(long mappedId) {
		// Returns 0 both when the stored value is 0 and when the row or cursor is missing, so
		// callers cannot tell these apart.
		final String[] columns = { "pending_ui_events" };
		Cursor cursor = SqliteWrapper.query(context, resolver,
				VMAMapping.CONTENT_URI, columns, "_id" + "=" + mappedId,
				null, null);

		int result = 0;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}

		return result;
	}

	@Override
	public int getVMAMappingCount(long threadID) {
		// Counts only rows of this thread whose luid and uid are both above 0; the cursor is used
		// just for its row count.
		final String selection = "luid" + " > 0 AND "
				+ "uid" + " > 0 AND " + "tid"
				+ "=" + threadID;
		Cursor cursor = SqliteWrapper.query(context,
				VMAMapping.CONTENT_URI, null, selection, null, null);

		int result = 0;
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	@Override
	public boolean hasMapping(String selection) {
		// The selection is used as given, with no arguments; the result is true when at least one
		// row matches.
		Cursor c = SqliteWrapper.query(context,
				VMAMapping.CONTENT_URI, null, selection, null, null);
		boolean result = false;
		if (c != null) {
			result = (c.getCount() > 0);
			c.close();
		}
		return result;
	}

	@Override
	public int updateMessageIdAndFlags(long mappedId, String messageId,
			int flags) {
		// Writes msgid and vmaflags in one update, replacing the stored flags rather than merging
		// them.
		ContentValues values = new ContentValues(2);
		values.put("msgid", messageId);
		values.put("vmaflags", flags);

		return update(values, "_id" + "=" + mappedId,
				null);

	}
}
