package com.meldevo.messaging.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.meldevo.messaging.helper.VmaMessagingUtils;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.ui.ConversationManager;
import com.pelvatix.bvolte.mms.ui.ConversationsQueryResultsListener;

import java.util.ArrayList;
import java.util.List;

import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.vma.ConversationListToken;
import oblafen.vma.ConversationsQueryListener;
import oblafen.vma.VmaConversation;

/**
 * Android messaging Conversation list controller operations. This controller acts as a layer between
 * MMS SDK and response conversation results to application.
 */
public class VmaConversationListController implements ConversationsQueryResultsListener {

    private static final String TAG = "VmaConversationListController";
    /**
     * Row caps for a conversation-list query. The top-only cap of 20 is used for the unfiltered
     * first page.
     */
    private static int MESSAGE_HISTORY_LOAD_TOP_ONLY = 20;
    /**
     * Used when a filter or search is active so that matching is done over the whole list.
     */
    private static int MESSAGE_HISTORY_LOAD_ALL = 10000;
    /**
     * Page size for each loadMore() call.
     */
    private static int MESSAGE_HISTORY_LOAD_MORE = 50;
    private Context context = null;
    private ConversationManager conversationMgr = null;
    private ArrayList<ConversationsQueryListener> listeners = null;
    private boolean isInit = false;


    public VmaConversationListController(Context context) {
        this.context = context;
        this.listeners = new ArrayList();
    }

    /**
     * Returns a copy, so a listener that adds or removes listeners while being notified does not
     * change the list being iterated.
     */
    private ConversationsQueryListener[] getListeners() {
        return this.listeners.toArray(new ConversationsQueryListener[0]);
    }

    /**
     * Add listener for conversation query response from {@link VmaConversationListController}.
     *
     * @param listener listener to add
     */
    public void addConversationQueryListener(ConversationsQueryListener listener) {
        Log.addLog(TAG, ": registerConversationsQueryResultsListener: conversationsQueryResultsListener=", listener);
        // A listener is stored once, so it receives each result once however often it is added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Delete conversation for thread id.
     *
     * @param threadId thread id of the conversation.
     * @param deleteLocked delete whether locked messages
     */
    public void deleteConversation(long threadId, boolean deleteLocked) {
        Log.addLog(TAG, ": deleteConversation: threadId=", threadId);
        // The result is not delivered through onQueryResults here, and no handler is passed for
        // it.
        Conversation.startDelete(context, null,
                ConversationListToken.DELETE_SINGLE_CONVERSATION_QUERY.code, deleteLocked, threadId);
    }

    /**
     * Delete the conversations matching the given thread ids.
     *
     * @param asyncQueryHandler handler for notifying query result
     * @param deleteThreadIds threadIds of the conversations
     * @param deleteLocked delete whether locked messages
     */
    public void deleteSelectedConversations(final Handler asyncQueryHandler, List<Long> deleteThreadIds, boolean deleteLocked) {
        Log.addLog(TAG, ": deleteSelectedConversations: ");
        // Passes a copy of the ids, so later changes to the caller's list do not reach the pending
        // delete. -1 is passed as the fixed argument alongside the token.
        Conversation.asyncDeleteSelected(context, null, asyncQueryHandler,
                ConversationListToken.DELETE_MULTIPLE_CONVERSATIONS_QUERY.code, -1, new ArrayList<Long>(deleteThreadIds), deleteLocked);
    }

    /**
     * Initialise the controller with a ConversationManager using this controller as listener
     */
    public void init() {
        Log.add(TAG, ": init");
        // Each call builds a new ConversationManager with this controller as its results listener.
        conversationMgr = new ConversationManager(this);
        isInit = true;
    }

    /**
     * @return flag to check init
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * load message history list based on offset and limit
     *
     * @param offset paging offset
     * @param limit paging limit
     * @param loadAll  load the whole message history list instead of the most recent only
     */
    public void loadChunkOfMessageHistory(int offset, int limit, final boolean loadAll) {
        Log.addLog(TAG, ": loadChunkOfMessageHistory: offset=", offset, " limit=", limit);
        // Before init() the manager is null, and the request is dropped without any callback.
        if (conversationMgr != null) {
            // loadAll picks the token only; the caller's offset and limit are passed through
            // unchanged.
            conversationMgr.getConversations((loadAll ? ConversationListToken.LOAD_ALL_QUERY : ConversationListToken.TOP_20_QUERY).code, offset, limit);
        }
    }

    /**
     * load message history list based on last time stamp and limit
     *
     * @param lastTimeStamp paging lastTimeStamp
     * @param limit paging limit
     * @param loadAll   load the whole message history list instead of the most recent only
     */
    public void loadChunkOfMessageHistory(final long lastTimeStamp, int limit, final boolean loadAll) {
        Log.addLog(TAG, ": loadChunkOfMessageHistory: timeStamp=", lastTimeStamp, " limit=", limit);
        if (conversationMgr != null) {
            // Same token choice as the offset variant, but paging is keyed on the timestamp of the
            // last loaded entry.
            conversationMgr.getConversations((loadAll ? ConversationListToken.LOAD_ALL_QUERY : ConversationListToken.TOP_20_QUERY).code, lastTimeStamp, limit);
        }
    }

    /**
     * load message history list based on filter and search items
     *
     * @param currentFilter      filter type
     * @param currentSearch      filter search key
     */
    public void loadChunkOfMessageHistory(MessageHistoryEntry.FILTER_TYPE currentFilter, final String currentSearch) {
        Log.addLog(TAG, ": loadChunkOfMessageHistory: currentFilter=", currentFilter, " currentSearch=", currentSearch);
        if (conversationMgr != null) {
            int limit = MESSAGE_HISTORY_LOAD_TOP_ONLY;
            boolean loadAll = false;
            // A null filter counts the same as ALL, and a null or empty search counts as no
            // search. Either a real filter or a non-empty search switches to loading everything,
            // up to 10000 rows.
            if ((currentFilter != null && currentFilter != MessageHistoryEntry.FILTER_TYPE.ALL) ||
                    (currentSearch != null && currentSearch.length() > 0)) {
                limit = MESSAGE_HISTORY_LOAD_ALL;
                loadAll = true;
            }
            // Always starts from offset 0, so a filter or search change reloads from the top
            // instead of appending.
            loadChunkOfMessageHistory(0, limit, loadAll);
        }
    }

    /**
     * load more message history list based on last time stamp
     *
     * @param lastTimeStamp paging lastTimeStamp
     */
    public void loadMore(final long lastTimeStamp) {
        Log.addLog(TAG, ": loadMore: lastTimeStamp=", lastTimeStamp);
        if (conversationMgr != null) {
            // Results come back with the LOAD_MORE_SECTION token, so listeners can append them
            // instead of replacing the list.
            conversationMgr.getConversations(ConversationListToken.LOAD_MORE_SECTION_QUERY.code, lastTimeStamp, MESSAGE_HISTORY_LOAD_MORE);
        }
    }

    /**
     * Marking the messages of a conversation as read.
     *
     * @param threadId thread id of the conversation.
     */
    public void markConversationRead(final Context context, final long threadId) {
        Log.addLog(TAG, ": markConversationRead: threadId=", threadId);
        // Marking runs on a new thread, so the caller returns at once and gets no completion
        // signal. The context parameter shadows the field.
        new Thread() {
            @Override
            public void run() {
                Log.addLog(TAG, ": markConversationRead: in thread, threadId=", threadId);
                Conversation.markAsRead(context, threadId);
            }
        }.start();
    }

    @Override
    public void onQueryResults(final int token, final Cursor cursor) {
        // A null cursor produces no callback, so listeners get no empty list for that token.
        if (cursor != null) {
            // The cursor is read and listeners are called on this worker thread, not the main
            // thread. Listeners must switch threads themselves before touching UI.
            new Thread() {
                @Override
                public void run() {
                    try {
                        List<VmaConversation> vmaConversations = new ArrayList<>();
                        // Reads from the cursor's current position, which is before the first row
                        // for a fresh query.
                        while (cursor.moveToNext()) {
                            Conversation conversation = Conversation.from(context, cursor);
                            VmaConversation vmaConversation = VmaMessagingUtils.convertToVmaConversation(conversation);
                            vmaConversations.add(vmaConversation);
                        }
                        for (ConversationsQueryListener listener : getListeners()) {
                            // The raw int token is mapped back to its ConversationListToken. Every
                            // listener receives the same list instance.
                            listener.onQueryResults(ConversationListToken.valueOf(token), vmaConversations);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Remove listener for conversation query response.
     *
     * @param listener listener to remove
     */
    public void removeConversationQueryListener(ConversationsQueryListener listener) {
        Log.addLog(TAG, ": unregisterConversationsQueryResultsListener");
        // Removing a listener that was never added has no effect.
        listeners.remove(listener);
    }
}
