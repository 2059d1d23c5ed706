package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.pelvatix.bvolte.mms.util.DbUtil;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.AppUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ThreadQuery extends MessageDbHandler {
	public static final int
		ROW_ID = 0,
		TYPE = 1,
		NATIVE_ID = 2,
		UNIQUE_ID = 3,
		RECIPIENTS = 4,
		TIME = 5,
		COUNT = 6,
		UNREAD = 7,
		FAILED = 8,
		DRAFT = 9,
		MUTED = 10,
		SNIPPET = 11,
		LAST_MSG_DIRECTION = 12,
		LAST_MSG_CONTENT_TYPE = 13,
		GROUP_CREATED = 14,
		GROUP_CREATOR = 15,
		GROUP_NAME = 16,
		AVATAR = 17,
		BACKGROUND = 18,
		IS_NOTIFICATION = 19;
	private static final String[] COLS = {
		"_id",
		"type",
		"native_id",
		"unique_id",
		"recipients",
		"time",
		"count",
		"unread",
		"failed",
		"draft",
		"muted",
		"snippet",
		"last_msg_direction",
		"last_msg_content_type",
		"group_created",
		"group_creator",
		"group_name",
		"avatar",
		"background",
		"is_notification"
	};
	private static final int NUM_COLS = COLS.length;
	private static final String[][] colsList = { COLS };
	private static final String DEFAULT_SORT = "time DESC";
	private static final String
		THREAD_QUERY = " FROM thread WHERE _id = ? AND is_notification != \'YES\'",
		ALL_THREADS_QUERY = " FROM thread WHERE user_id = ? AND count > 0 AND is_notification != \'YES\'",
		ALL_THREADS_QUERY_BY_TIMESTAMP = " FROM thread WHERE user_id = ?"
			+" AND count > 0 AND is_notification != \'YES\'"+
			" AND time < ?",
		UNREAD_ALL_THREADS_QUERY = "SELECT SUM(unread) FROM thread WHERE unread > 0",
		UNREAD_THREAD_QUERY = "SELECT unread FROM thread WHERE _id = ?";
	
	public static Cursor getCursor(Object[] row) {
		// single-row cursor positioned on the given row
		MatrixCursor c = new MatrixCursor(getColumns(COLS), 1);
		c.addRow(row);
		c.moveToFirst();
		return c;
	}

	public static List<String> getRecipients(String jsonStr) {
		return AppUtils.decodeJSONStringArray(jsonStr);
	}

	public static Object[] getRow(Cursor c) {
		checkCursor(c, colsList);
		
		Object[] row = new Object[NUM_COLS];
		row[ROW_ID] = c.getLong(0);
		row[TYPE] = c.getLong(1);
		row[NATIVE_ID] = c.getLong(2);
		row[UNIQUE_ID] = c.getString(3);
		row[RECIPIENTS] = c.getString(4);
		row[TIME] = c.getLong(5);
		row[COUNT] = c.getInt(6);
		row[UNREAD] = c.getInt(7);
		row[FAILED] = c.getInt(8);
		row[DRAFT] = c.getInt(9);
		row[MUTED] = c.getInt(10);
		row[SNIPPET] = c.getString(11);
		row[LAST_MSG_DIRECTION] = c.getInt(12);
		row[LAST_MSG_CONTENT_TYPE] = c.getString(13);
		row[GROUP_CREATED] = c.getLong(14);
		row[GROUP_CREATOR] = c.getString(15);
		row[GROUP_NAME] = c.getString(16);
		row[AVATAR] = c.getString(17);
		row[BACKGROUND] = c.getString(18);
		
		return row;
	}

	public static int getUnreadMessageCount(Context context, long threadId) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = MessageDbHelper.getInstance().getReadableDatabase();
			String query;
			String[] args;
			
			if (threadId != 0) {
				query = UNREAD_THREAD_QUERY;
				args = new String[] { Long.valueOf(threadId).toString() };
			} else {
				query = UNREAD_ALL_THREADS_QUERY;
				args = null;
			}
			
			DbUtil.addWaiter(db);
			try {
				cursor = SqliteWrapper.rawQuery(db, query, args);
			} finally {
				DbUtil.removeWaiter(db);
			}
			
			if (cursor != null) {
				if (cursor.moveToFirst())
					count = cursor.getInt(0);
			} else {
				Log2.warn(ThreadQuery.class, "getUnreadMessageCount: null cursor");
			}
		} catch (Throwable t) {
			Log2.warn(ThreadQuery.class, "getUnreadMessageCount:", t);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable t) {
				}
			}
		}
		
		return count;
	}

	private final String queryStart, sort;
	
	public ThreadQuery(Context ctx) {
		this(ctx, null, null, null);
	}

	public ThreadQuery(Context ctx, String[] cols, String sort, MessageDbListener listener) {
		super(ctx, listener);
		cols = cols != null ? cols : COLS;
		queryStart = "SELECT "+getColumnList(cols, false);
		this.sort = sort;
	}
	
	@Override
	protected boolean getLoading(SQLiteDatabase db, QueryArgs args) {
		return !msgStore.areAllThreadsLoaded();
	}

	@Override
	protected Query getQuery(QueryArgs args) {
		long threadId = ((Args)args.args).threadId;
		String query, body;
		String[] selectionArgs;
		
		if (threadId > 0) {
			selectionArgs = new String[] {
				(Long.valueOf(threadId)).toString()
			};
			body = THREAD_QUERY;
		} else {
			if (0 < args.timestamp) {
				selectionArgs = new String[] {
						msgStore.getCurrentUserIdString(),
						Long.valueOf(args.timestamp).toString()
				};
				body = ALL_THREADS_QUERY_BY_TIMESTAMP;
			} else {
				selectionArgs = new String[] {
						msgStore.getCurrentUserIdString()
				};
				body = ALL_THREADS_QUERY;
			}
		}
		
		query = queryStart + body + " ORDER BY " + (sort != null ? sort : DEFAULT_SORT);
		return new Query(query, selectionArgs, threadId, false);
	}

	@Override
	protected String processLimitQuery(String query, QueryArgs args) {
		if (args.limit == 0)
			return query;
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM (");
		sb.append(query);
		if (args.offset > 0)
			sb.append(" OFFSET ").append(args.offset);
		sb.append(") ORDER BY ").append(DEFAULT_SORT);
		return sb.toString();
	}

	public Cursor runQuery(long threadId, int limit) {
		return runQuery(new QueryArgs(new Args(threadId), limit));
	}
	
	public void startQuery(int token, Object cookie, long threadId, int limit) {
		startQuery(token, cookie, new Args(threadId), limit);
	}

	public void startQuery(int token, Object cookie, long threadId, int limit, int offset, boolean background) {
		startQuery(token, cookie, new Args(threadId), limit, offset, background);
	}

	public void startQuery(int token, Object cookie, long threadId, int limit, long timestamp, boolean background) {
		startQuery(token, cookie, new Args(threadId), limit, timestamp, background);
	}
	
	private static class Args {
		private final long threadId;
		
		public Args(long threadId) {
			this.threadId = threadId;
		}
	}
}
