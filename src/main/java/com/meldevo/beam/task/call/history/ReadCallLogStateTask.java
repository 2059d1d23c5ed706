/*
 * Calls readCallLogFromRowId for one row on a new call-history facade. When it returns true, the
 * row id is passed back to the listener on whatever thread executes run.
 */
package com.meldevo.beam.task.call.history;

import android.content.Context;

import com.meldevo.utils.Log;

import oblafen.callhistory.db.CallHistoryDBFacade;

public class ReadCallLogStateTask implements Runnable {

    private final static String TAG = "ReadCallLogStateTask";
    /**
     * Used both for the database call and as the listener argument, so the caller can match the
     * callback to its row.
     */
    private final long rowId;
    private final Context context;
    private ReadCallLogStateTaskListener listener;

    public ReadCallLogStateTask(Context context, long rowId, ReadCallLogStateTaskListener listener) {
        this.context = context;
        this.rowId = rowId;
        this.listener = listener;
    }

    @Override
    public void run() {
        final CallHistoryDBFacade callHistoryDBHelper = new CallHistoryDBFacade(this.context);
        boolean result = callHistoryDBHelper.readCallLogFromRowId(this.rowId);

        Log.add(TAG + ": run result=", result);

        // A false result or a missing listener ends silently after the log line.
        if (result && this.listener != null) {
            this.listener.onCallHistoryRead(this.rowId);
        }
    }

    public interface ReadCallLogStateTaskListener {
        void onCallHistoryRead(long rowId);
    }
}
