/*
 * Runs asynchronous conversation-list queries through a ThreadQuery and hands each resulting
 * cursor to a ConversationsQueryResultsListener. ConversationManager owns one inner
 * ThreadListQueryHandler, which both starts the queries and receives their completion callbacks.
 * Each start records the caller's token, and a completion is forwarded only when its token equals
 * the most recently started one; any other completion is logged and dropped.
 */
package com.pelvatix.bvolte.mms.ui;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.db.MessageDbHandler;
import com.pelvatix.bvolte.mms.db.ThreadQuery;

import java.util.concurrent.atomic.AtomicInteger;

public class ConversationManager {
    private final static int DEFAULT_QUERY_LIMIT = 30;
    private static final int QUERY_GET_ALL = 0;

    /**
     * Read by the inner handler's constructor, so it has to be assigned before the handler is
     * built.
     */
    private Context _context;

    private ThreadListQueryHandler _conversationsQueryHandler;
    private ConversationsQueryResultsListener _listener;

    public ConversationManager(ConversationsQueryResultsListener listener){
        this._context = VMASDK.getApplicationContext().getApplicationContext();
        this._listener = listener;
        // Created after _context is set, because the inner constructor passes _context on to
        // ThreadQuery.
        _conversationsQueryHandler = new ThreadListQueryHandler();
    }

    public void getAllConversations(int queryToken){
        if(_conversationsQueryHandler == null) return;
        // Passes zero for both count and start position; ThreadQuery decides what zero means.
        _conversationsQueryHandler.startThreadListQuery(queryToken, 0, 0);
    }

    public void getConversations(int queryToken, int count, int startFrom){
        if(_conversationsQueryHandler == null) return;
        _conversationsQueryHandler.startThreadListQuery(queryToken, count, startFrom);
    }

    /**
     * Same as the int overload, but the count may be a long; Java picks this one when the argument
     * is a long.
     */
    public void getConversations(int queryToken, long count, int startFrom){
        if(_conversationsQueryHandler == null) return;
        _conversationsQueryHandler.startThreadListQuery(queryToken, count, startFrom);
    }



    public final class ThreadListQueryHandler implements MessageDbHandler.MessageDbListener {
        private final ThreadQuery query;
        private int _token;
        /**
         * Starts at zero and is incremented on each start, so every started query gets the next
         * value as its query id.
         */
        private final AtomicInteger lastQuery = new AtomicInteger(QUERY_GET_ALL);

        @Override
        public void onQueryComplete(int queryToken, Object cookie, Cursor cursor, boolean reverse, boolean remove, boolean maxReached) {
            // Only results under the latest started token reach the listener, so results from an
            // earlier token cannot replace newer ones.
            if(queryToken == _token) {
                if (_listener != null) {
                    _listener.onQueryResults(queryToken, cursor);
                }
            }else{
                Log2.log(ThreadListQueryHandler.class, "onQueryComplete: called with unknown token " + queryToken);
            }
        }


        public ThreadListQueryHandler() {
            this.query = new ThreadQuery( _context, null, null, this );
        }

        /**
         * Start an asychronous query to get the list of conversations.
         */
        public void startThreadListQuery(int queryToken, int count, int startFrom ) {
            // Cancels any pending operation under the same token before the replacement query
            // starts.
            query.cancelOperation(queryToken);
            final int queryId = lastQuery.incrementAndGet();

            _token = queryToken;
            query.startQuery(queryToken, queryId, QUERY_GET_ALL, startFrom, count, true);
        }

        /**
         * Start an asychronous query to get the list of conversations.
         */
        public void startThreadListQuery(int queryToken, long count, int startFrom ) {
            query.cancelOperation(queryToken);
            final int queryId = lastQuery.incrementAndGet();

            _token = queryToken;
            query.startQuery(queryToken, queryId, QUERY_GET_ALL, startFrom, count, true);
        }

    }
}
