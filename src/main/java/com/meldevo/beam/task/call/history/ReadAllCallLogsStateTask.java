/*
 * Calls readAllCallLogs on a new call-history facade and notifies the listener only when it
 * returns true. The callback runs on whatever thread executes run.
 */
package com.meldevo.beam.task.call.history;

import android.content.Context;

import com.meldevo.utils.Log;

import oblafen.callhistory.db.CallHistoryDBFacade;

/**
 * Task to update all call log states on database
 *
 */
public class ReadAllCallLogsStateTask implements Runnable {
    private final static String TAG = "ReadAllCallLogsStateTask";
    private final Context context;
    private ReadAllCallLogsStateTaskListener listener;

    public ReadAllCallLogsStateTask(Context context, ReadAllCallLogsStateTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        final CallHistoryDBFacade callHistoryDBHelper = new CallHistoryDBFacade(this.context);
        // The facade is built here rather than in the constructor, so the database is touched only
        // on the thread that runs the task.
        boolean result = callHistoryDBHelper.readAllCallLogs();

        Log.add(TAG + ": run result=", result);

        // A false result or a missing listener ends silently after the log line.
        if (result && this.listener != null) {
            this.listener.onAllCallHistoryRead();
        }
    }

    public interface ReadAllCallLogsStateTaskListener {
        void onAllCallHistoryRead();
    }
}
