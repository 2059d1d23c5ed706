package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

public class MsgSearchQuery extends MessageDbHandler {
	public static final int ROW_ID = 0, TIME = 1, THREAD_ID = 2, FROM = 3, BODY = 4, SUBJECT = 5, EXTRA = 6;
	private static final String[] COLS = {
		"message._id", "message.time", "message.thread_id", "message.from_addr", "text.body", "text.subject", "text.extra"
	};
	private static final int NUM_COLS = COLS.length;
	private static final String[][] colsList = { COLS };
	private static final String ORDER_BY = " ORDER BY message.thread_id ASC, message.time DESC";
	private static final String BASE_QUERY = "SELECT "+getColumnList(COLS, true)
			+ " FROM message INNER JOIN text ON message._id = text.rowid WHERE text MATCH ? AND ";
	private static final String ALL_THREADS_QUERY = BASE_QUERY+"message.user_id = ?"+ORDER_BY;
	private static final String THREAD_QUERY = BASE_QUERY+"message.thread_id = ?"+ORDER_BY;
	
	private static int textCols[] = { BODY, SUBJECT, EXTRA };
	private static String textColNames[] = { "body", "subject", "extra" };

	public static String getMatchContext(Cursor c, String search) {
		String s = "";
		if (c == null)
			return s;
		
		checkCursor(c, colsList);
		
		try {
			search = search.toLowerCase();
			for (int col : textCols) {
				s = c.getString(col);
				if (s != null && s.toLowerCase().contains(search))
					return s;
			}
			
			Log2.warn(MsgSearchQuery.class, "getSearchContext: text not found: "+search+", cols = "
					+ c.getString(BODY) +" | "+ c.getString(SUBJECT) +" | "+ c.getString(EXTRA));
		} catch (Exception e) {
			Log2.warn(MsgSearchQuery.class, "getSearchContext: cursor = "+c+", cols = "+Arrays.toString(c.getColumnNames()), e);
		}
		return "";
	}
	
	public MsgSearchQuery(Context ctx, MessageDbListener l) {
		super(ctx, l);
	}
	
	private String getMatchTerm(String search) {
		StringBuilder match = new StringBuilder();
		String phrase = '"' + search.replace('"', ' ') + '"';
		for (int i = 0, n = textColNames.length; i < n; ++i) {
			if (i > 0)
				match.append(" OR ");
			match.append(textColNames[i]).append(':').append(phrase);
		}
		return match.toString();
	}
	
	public static Object[] getRow(long rowId, long time, long threadId, String body) {
		Object[] row = new Object[NUM_COLS];
		row[ROW_ID] = rowId;
		row[TIME] = time;
		row[THREAD_ID] = threadId;
		row[BODY] = MessageDb.noNull(body);
		return row;
	}

	@Override
	protected boolean getLoading(SQLiteDatabase db, QueryArgs args) {
		long threadId = ((Args)args.args).threadId;
		return threadId > 0 ? !msgStore.isThreadLoaded(threadId)
				: !msgStore.areAllMessagesLoaded();
	}

	@Override
	protected Query getQuery(QueryArgs args) {
		Args searchArgs = (Args)args.args;
		String query;
		long threadId = searchArgs.threadId;
		String scopeArg;
		
		if (threadId > 0) {
			query = THREAD_QUERY;
			scopeArg = Long.valueOf(threadId).toString();
		} else {
			query = ALL_THREADS_QUERY;
			scopeArg = msgStore.getCurrentUserIdString();
		}
		
		String[] selectionArgs = { getMatchTerm(searchArgs.search), scopeArg };
		return new Query(query.toString(), selectionArgs, threadId, false);
	}
	
	public Cursor runQuery(String search, long threadId, int limit) {
		return runQuery(new QueryArgs(new Args(search, threadId), limit));
	}

	public void startQuery(int token, Object cookie, String search, long threadId, int limit) {
		startQuery(token, cookie, new Args(search, threadId), limit);
	}
	
	private static class Args {
		private final String search;
		private final long threadId;
		
		public Args(String search, long threadId) {
			this.search = search;
			this.threadId = threadId;
		}
	}
}
