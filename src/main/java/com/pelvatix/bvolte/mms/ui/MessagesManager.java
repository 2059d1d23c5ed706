package com.pelvatix.bvolte.mms.ui;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageDbHandler;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class  fetches the messages from db
 */
public class MessagesManager
{
    
	/**
	 * Default query limit.
	 */
	private static final int DEFAULT_QUERY_LIMIT=30;

	/**
	 * Query token to query all messages
	 */
	private static final int QUERY_GET_ALL=0;

	/** The messages query handler.*/
	private MessagesQueryHandler _messagesQueryHandler;
	/**
	 * May be null; results are then dropped silently.
	 */
	private MessagesQueryResultsListener _listener;
	private Context _context;
    
	
	/**
	 * 
	 * Constructor
	 * 
	 * @param listener 
	 * 		  messages query results listener
	 */
	public MessagesManager(MessagesQueryResultsListener listener)
	{
	    // Uses the application context so the manager does not hold on to an activity.
	    this._context=VMASDK.getApplicationContext().getApplicationContext();
	    this._listener=listener;
	    this._messagesQueryHandler = new MessagesQueryHandler();
	}
	
	/**
	 * Call to get all the messages from DB
	 */
	public void getAllMessages(long threadId, int token)
	{
		// Non-positive thread ids and a missing handler are ignored without any callback. A start
		// and limit of 0 are passed as-is to the query.
		if(0 < threadId && null != _messagesQueryHandler)
		{
			_messagesQueryHandler.startMessageListQuery(threadId, token,0,0);
            // Marks the thread as priority in MessageDb after the query is started.
            MessageDb.getInstance().setPriorityThread(threadId);
		}
	}
	
	
	/**
	 * Call to get messages from DB with limit 
	 */
	public void getMessages(long threadId,  int token,int start, int limit)
	{
		if(0 < threadId && null != _messagesQueryHandler)
		{
			_messagesQueryHandler.startMessageListQuery(threadId, token,start,limit);
            MessageDb.getInstance().setPriorityThread(threadId);
		}
	}
	
	
    /**
     * Call to get messages from DB with limit and since
     */
    public void getMessages(long threadId,  int token,long since, int limit)
    {
        if(0 < threadId && null != _messagesQueryHandler)
        {
            _messagesQueryHandler.startMessageListQuery(threadId, token,since,limit);
            MessageDb.getInstance().setPriorityThread(threadId);
        }
    }
	
    /**
     * 
     * Class MessagesQueryHandler
     *
     * This class is a wrapper class for the  DB queruy . 
     */
    private final class MessagesQueryHandler implements MessageDbHandler.MessageDbListener
    {
        private final MsgThreadQuery query = new MsgThreadQuery(_context, this);
        private final AtomicInteger lastQuery = new AtomicInteger(0);
        /**
         * Only the most recent token is accepted; results from an earlier query with a different
         * token are logged and dropped.
         */
        private int _token;  

        public MessagesQueryHandler() {}

        /* called after a query is completed */
        @Override
        public void onQueryComplete(final int token, //just a id for this query 
                                    final Object cookie, //unused
                                    final Cursor cursor, //resut of the query
                                    final boolean toBeContinued, //unused
                                    final boolean flush, //unused
                                    final boolean reorder) //unused
        {

            // Results are matched by token only, so a late result from a cancelled query with the
            // same token would still be delivered.
            if (token == _token)
            {
                if (null != _listener)
                {
                    _listener.onQueryResults(token, cursor);
                }
            }
            else
            {
                Log2.error(MessagesQueryHandler.class, "onQueryCompleted: bad token " + token);
            }
        }

        /**
         * Calls query for messages of a thread in an asJyn way
         * 
         * @param threadId the thread ID
         */
        public void startMessageListQuery(final long threadId,
                                   int token,final int startValue, final int endValue)
        {
            // Cancels any pending query with this token before starting the new one, then records
            // the token that onQueryComplete will accept.
            query.cancelOperation(token);
            final int qid = lastQuery.incrementAndGet();
            this._token = token;
             ApplicationSettings settings = ApplicationSettings.getInstance();
           
             // Defaults to auto-marking messages read when no settings instance is available.
             boolean autoMarkRead = true;
             
             if(settings != null){
                 autoMarkRead = settings.getAutoMarkMessagesRead();
             }
             
           
            // Passes the limit before the start value, in the order startQuery expects.
            query.startQuery(token,
                             qid,
                             threadId,
                             autoMarkRead,
                             endValue, 
                             startValue,
                             true);
        }
        
        /**
         * Calls query for messages of a thread in an asJyn way
         * 
         * @param threadId the thread ID
         */
        public void startMessageListQuery(final long threadId,
                                   int token,final long startValue, final int endValue)
        {
            query.cancelOperation(token);
            
             ApplicationSettings settings = ApplicationSettings.getInstance();
           
             boolean autoMarkRead = true;
             
             if(settings != null){
                 autoMarkRead = settings.getAutoMarkMessagesRead();
             }
             
            final int qid = lastQuery.incrementAndGet();
            this._token = token;
           
            query.startQuery(token,
                             qid,
                             threadId,
                             autoMarkRead,
                             endValue, 
                             startValue,
                             true);
        }
        
    }
}
