/*
 * Runs message-database queries off the main thread and hands each result back on the main thread.
 * A subclass supplies the SQL through getQuery and the loading flag through getLoading. startQuery
 * wraps the caller's arguments in a QueryArgs and posts it, keyed by an int token, to a single
 * worker looper shared by all instances. The worker runs runQuery, which fills in the cursor and
 * flags on that QueryArgs, then forwards the same object to resultHandler, which calls the
 * listener. Static helpers strip column names down to bare names and cache the result, so query
 * column lists and cursor checks use the same names.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelvatix.bvolte.mms.util.DbUtil;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class MessageDbHandler {

    /**
     * One looper for the whole process, created lazily by the first constructor; all handlers
     * queue their queries on this one thread, so queries run one at a time.
     */
    private static Looper looper;

    /**
     * Carries one request to the worker thread and its results back: the final fields are inputs,
     * and cursor, partial, loading and hadUnread are set during the query.
     */
    protected static class QueryArgs {

        protected final Object args;
        protected final Object cookie;
        protected final int limit;
        protected final int offset;
        protected final long timestamp;
        /**
         * Written by runQuery on the worker thread and read on the main thread once the result
         * message arrives.
         */
        protected Cursor cursor;
        protected boolean partial;
        protected boolean checkForPartials;
        protected boolean loading;
        protected boolean filterForUI;
        protected boolean hadUnread;

        public QueryArgs(Object args, int limit) {
            this(null, args, limit);
        }

        /**
         * Only this constructor, and the two-argument one that delegates to it, turn on
         * checkForPartials; the offset and timestamp constructors leave it false.
         */
        public QueryArgs(Object cookie, Object args, int limit) {
            this.cookie = cookie;
            this.args = args;
            this.limit = limit;
            this.offset = 0;
            this.timestamp = 0;
            this.checkForPartials = true;
        }

        public QueryArgs(Object cookie, Object args, int limit, int offset, boolean filterForUI) {
            this.cookie = cookie;
            this.args = args;
            this.limit = limit;
            this.offset = offset;
            this.timestamp = 0;
            this.filterForUI = filterForUI;
        }

        public QueryArgs(Object cookie, Object args, int limit, long timestamp, boolean filterForUI) {
            this.cookie = cookie;
            this.args = args;
            this.limit = limit;
            this.offset = 0;
            this.timestamp = timestamp;
            this.filterForUI = filterForUI;
        }
    }

    protected class Query {

        protected final String sql;
        protected final String[] args;
        protected final long threadId;
        protected final boolean oldestFirst;

        protected Query(String sql, String[] args, long threadId, boolean oldestFirst) {
            this.sql = sql;
            this.args = args;
            this.threadId = threadId;
            this.oldestFirst = oldestFirst;
        }
    }

    public interface MessageDbListener {

        void onQueryComplete(int token, Object cookie, Cursor cursor, boolean partial, boolean hadUnread,
                             boolean loading);
    }

    protected final Context context;
    /**
     * Bound to the main looper, so onQueryComplete always runs on the main thread, whichever
     * thread started the query.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // With no listener the result is dropped, but the query has still run.
            MessageDbListener listener = MessageDbHandler.this.listener;

            if (listener != null) {
                QueryArgs args = (QueryArgs) msg.obj;

                listener.onQueryComplete(msg.what, args.cookie, args.cursor, args.partial, args.hadUnread, args.loading);
            }
        }
    };
    private final MessageDbListener listener;
    protected static final MessageStore msgStore = ApplicationSettings.getInstance().getMessageStore();

    // Matches a table prefix ("t.") or everything up to an alias (" AS "), leaving the bare column name
    private final static Pattern columnPattern = Pattern.compile("^(.* AS \\s*|[^\\.]*\\.)");
    /**
     * Keyed by array identity, because arrays use Object equals and hashCode. Callers get a cache
     * hit only when they pass the same array instance again, such as a static projection constant.
     * An equal but separate array is stripped again and adds a new entry.
     */
    private final static HashMap<String[], String[]> strippedCols = new HashMap<String[], String[]>(16);

    private Handler queryHandler;

    protected static final String AS = " AS ";
    private static final String LIMIT = " LIMIT ?";
    private static final String OFFSET = " OFFSET ?";

    protected MessageDbHandler(Context context) {
        this(context, null);
    }

    protected MessageDbHandler(Context context, MessageDbListener listener) {
        this.context = context;
        this.listener = listener;

        // Guarded by the class lock so that two handlers built at the same time cannot each start
        // their own thread.
        synchronized (MessageDbHandler.class) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("MessageDbHandler");
                thread.start();
                looper = thread.getLooper();
            }
        }

        queryHandler = new QueryHandler(looper);
    }

    private class QueryHandler extends Handler {

        public QueryHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the shared worker thread. The message token (msg.what) is passed through
         * unchanged, so the listener can tell which query finished.
         */
        @Override
        public void handleMessage(Message msg) {
            QueryArgs args = (QueryArgs) msg.obj;

            runQuery(args);

            Handler resultHandler = MessageDbHandler.this.resultHandler;
            Message resultMsg = Message.obtain(resultHandler, msg.what, args);

            resultHandler.sendMessage(resultMsg);
        }
    }

    /**
     * Accepts a cursor only if its stripped column names match, in order, one of the allowed
     * projections; null passes without a check. Because the result of getColumns is cached by
     * array identity, getColumnNames should hand back a stable array, or each check adds a new
     * cache entry.
     */
    protected static void checkCursor(Cursor cursor, String[][] allowedColumns) {
        if (cursor != null) {
            String[] cols = getColumns(cursor.getColumnNames());
            boolean wasValid = false;

            for (String[] ac : allowedColumns) {
                if (Arrays.equals(cols, getColumns(ac))) {
                    wasValid = true;

                    break;
                }
            }

            if (!wasValid) {
                throw new IllegalArgumentException("Invalid cursor " + cursor + ": columns = " + Arrays.toString(cols));
            }
        }
    }

    /**
     * Builds a SELECT column list. With asAs, each column is aliased to its bare name, so
     * "t.address" becomes "t.address AS address".
     */
    protected static String getColumnList(String[] columns, boolean asAs) {
        String[] strippedCols = asAs ? getColumns(columns) : null;
        StringBuilder sb = new StringBuilder();
        int len = columns.length;

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            String col = columns[i];

            sb.append(col);

            if (asAs) {
                sb.append(AS);
                sb.append(strippedCols[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Strips each column to the name a cursor reports. A "t." prefix is removed, and everything up
     * to and including the last " AS " is removed. For example, "t.addr" gives "addr" and "x.a AS
     * b" gives "b"; a plain "body" is left as it is.
     */
    protected static String[] getColumns(String[] columns) {
        synchronized (strippedCols) {
            String[] strippedCols = MessageDbHandler.strippedCols.get(columns);

            if (strippedCols == null) {
                int len = columns.length;

                strippedCols = new String[len];

                Matcher m;
                HashSet<String> set = new HashSet<String>(len);

                for (int i = 0; i < len; i++) {
                    String col = columns[i];

                    // A repeated input string is rejected before anything is cached. Two different
                    // inputs that strip to the same name are not caught here.
                    if (set.contains(col)) {
                        throw new RuntimeException("Duplicate column name " + col);
                    }

                    set.add(col);

                    m = columnPattern.matcher(col);
                    strippedCols[i] = m.replaceFirst("");
                }

                MessageDbHandler.strippedCols.put(columns, strippedCols);
            }

            return strippedCols;
        }
    }

    protected void preQuery(SQLiteDatabase msgdb, QueryArgs args) {
    }

    protected void postQuery(SQLiteDatabase msgdb, QueryArgs args) {
    }

    protected abstract Query getQuery(QueryArgs args);

    protected abstract boolean getLoading(SQLiteDatabase msgdb, QueryArgs args);

    // Hook for subclasses to rewrite a query that has a LIMIT appended
    protected String processLimitQuery(String sql, QueryArgs args) {
        return sql;
    }

    /**
     * Runs on the worker thread. The order is preQuery, then getQuery, then the LIMIT is appended
     * and bound, then the raw query runs, then the cursor is wrapped, then getLoading, then
     * postQuery. The result goes into args, and the cursor is also returned.
     */
    protected Cursor runQuery(QueryArgs args) {
        Cursor cursor = null;

        try {
            SQLiteDatabase msgdb = MessageDbHelper.getInstance().getReadableDatabase();

            preQuery(msgdb, args);

            Query query = getQuery(args);
            String sql = query.sql;
            String[] selectionArgs = query.args;
            int limit = args.limit;

            // A limit of 0 means no LIMIT clause and no extra bound argument, and partial stays
            // false.
            if (limit != 0) {
                int len = 0;

                // The limit value is bound as the last argument, so it lines up with the LIMIT "?"
                // appended at the end of the SQL.
                if (selectionArgs == null) {
                    selectionArgs = new String[1];
                }
                else {
                    len = selectionArgs.length;

                    String[] selArgs = new String[len + 1];

                    System.arraycopy(selectionArgs, 0, selArgs, 0, len);
                    selectionArgs = selArgs;
                }

                sql = processLimitQuery(sql + LIMIT, args);

                if (args.checkForPartials) {
                    // One extra row is asked for so that truncation can be seen. With limit 50 the
                    // query binds 51; if 51 rows come back, count > limit and partial becomes
                    // true.
                    selectionArgs[len] = ((Integer) (limit + 1)).toString();
                }
                else {
                    selectionArgs[len] = ((Integer) limit).toString();
                }
            }

            // The readable database is marked as having a waiter only while rawQuery runs; finally
            // clears the mark even if the query throws.
            DbUtil.addWaiter(msgdb);

            try {
                cursor = SqliteWrapper.rawQuery(msgdb, sql, selectionArgs);
            }
            finally {
                DbUtil.removeWaiter(msgdb);
            }

            if (cursor != null) {
                int count = cursor.getCount();

                args.partial = (limit != 0) && (count > limit);

                if (args.checkForPartials) {
                    // MessageDbCursor wraps the cursor only on the checkForPartials path, and it
                    // gets the thread id, the ordering and the partial flag.
                    cursor = new MessageDbCursor(cursor, query.threadId, query.oldestFirst, args.partial);
                    args.cursor = cursor;
                }
                else {
                    args.cursor = cursor;
                }
            }
            else {
                Log2.error(getClass(), "runQuery: null cursor");
            }

            // Runs even when the cursor is null.
            args.loading = getLoading(msgdb, args);

            postQuery(msgdb, args);
        }
        catch (Throwable t) {
            Log2.error(getClass(), "runQuery:", t);
        }

        return cursor;
    }

    /**
     * Returns at once; the result comes later through onQueryComplete with the same token and
     * cookie.
     */
    protected void startQuery(int token, Object cookie, Object args, int limit) {
        QueryArgs queryArgs = new QueryArgs(cookie, args, limit);
        Handler handler = queryHandler;
        Message msg = Message.obtain(handler, token, queryArgs);

        handler.sendMessage(msg);
    }

    protected void startQuery(int token, Object cookie, Object args, int limit, int offset, boolean filterForUI) {
        QueryArgs queryArgs = new QueryArgs(cookie, args, limit, offset, filterForUI);
        Handler handler = queryHandler;
        Message msg = Message.obtain(handler, token, queryArgs);

        handler.sendMessage(msg);
    }

    protected void startQuery(int token, Object cookie, Object args, int limit, long timestamp, boolean filterForUI) {
        QueryArgs queryArgs = new QueryArgs(cookie, args, limit, timestamp, filterForUI);
        Handler handler = queryHandler;
        Message msg = Message.obtain(handler, token, queryArgs);

        handler.sendMessage(msg);
    }

    /**
     * Removes only the queued messages with this token. A query that is already running on the
     * worker still finishes and is still delivered.
     */
    public final void cancelOperation(int token) {
        queryHandler.removeMessages(token);
    }
}
