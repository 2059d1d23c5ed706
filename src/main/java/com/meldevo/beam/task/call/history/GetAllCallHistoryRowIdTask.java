/*
 * Reads a map from call-log row id to an integer out of the call-history database and hands it to
 * a listener. The callback runs on whatever thread executes run, and it is skipped when the query
 * returns null or no listener was supplied.
 */
package com.meldevo.beam.task.call.history;

import android.content.Context;

import com.meldevo.utils.Log;

import java.util.HashMap;

import oblafen.callhistory.db.CallHistoryDBFacade;

public class GetAllCallHistoryRowIdTask implements Runnable {

    private final static String TAG = "GetAllCallHistoryRowIdTask";
    private final Context context;
    /**
     * Starts empty, then run replaces it with the query result, which may be null.
     */
    private HashMap<Long, Integer> callHistoryRowIds;
    private GetAllCallHistoryRowIdsListener listener;

    public GetAllCallHistoryRowIdTask(Context context, GetAllCallHistoryRowIdsListener listener) {
        this.context = context;
        this.listener = listener;
        this.callHistoryRowIds = new HashMap<Long, Integer>();
    }

    private HashMap<Long, Integer> getAllCallLogsRowIdList() {
        // A new facade is created on every run, so the task holds no database object between runs.
        final CallHistoryDBFacade callHistoryDBHelper = new CallHistoryDBFacade(this.context);
        return callHistoryDBHelper.getAllCallLogsRowIdList();
    }

    @Override
    public void run() {
        Log.add(TAG, ": run");
        this.callHistoryRowIds = getAllCallLogsRowIdList();

        if (this.callHistoryRowIds != null && this.listener != null) {
            // The listener receives the map object itself, not a copy.
            this.listener.onCallHistoryRowIdsFetched(this.callHistoryRowIds);
        }
    }

    public interface GetAllCallHistoryRowIdsListener {
        void onCallHistoryRowIdsFetched(HashMap<Long, Integer> rowIds);
    }
}
