/*
 * Refreshes cached call history for contacts that were updated or deleted, then reports the count
 * the facade returns. The caller supplies both lists, doInBackground passes them to the call
 * history facade at reduced priority and stores the returned count, and onPostExecute forwards
 * that count to the listener on the UI thread.
 */
package com.meldevo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.DBContactPhoneEntry;

public class UpdateCallLogsTask extends AsyncTask<Void, Void, Void> {

    public interface UpdateCallLogsListener {
        public void onPreUpdateCallLogs();
        public void onCallLogsUpdated(int callLogsCount);
    }

    private static final String TAG = "UpdateCallLogsTask";

    private final ArrayList<DBContactPhoneEntry> recentlyUpdatedContacts;

    private final List<Integer> recentlyDeletedContacts;

    private UpdateCallLogsListener listener;

    private CallHistoryDBFacade callHistoryDBFacade;

    private long startTime;
    
    /**
     * Holds the facade's return value; onPostExecute passes it to onCallLogsUpdated.
     */
    int count = 0;


    /**
     * Both lists must be non-null, since doInBackground reads their sizes before any other work;
     * the task keeps the caller's references as given.
     */
    public UpdateCallLogsTask(Context context, ArrayList<DBContactPhoneEntry> recentlyUpdatedContacts, List<Integer> recentlyDeletedContacts, UpdateCallLogsListener listener) {
        this.callHistoryDBFacade = new CallHistoryDBFacade(context);
        this.recentlyUpdatedContacts = recentlyUpdatedContacts;
        this.recentlyDeletedContacts = recentlyDeletedContacts;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Passes the sum of the lowest and background priority constants, lowering this thread
        // further than the other tasks here, which use the background constant alone.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST + Process.THREAD_PRIORITY_BACKGROUND);
        startTime = System.currentTimeMillis();
        Log.addLog(TAG + ": doInBackground: recentlyUpdatedContacts.size=", recentlyUpdatedContacts.size(), " recentlyDeletedContacts.size=", recentlyDeletedContacts.size());
        count = callHistoryDBFacade.updateCallHistoryCache(recentlyDeletedContacts, recentlyUpdatedContacts);
        Log.addLog(TAG + ": doInBackground: count=", count);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.addLog(TAG + ": onPostExecute: taskDuration=", (System.currentTimeMillis() - startTime), " ms");
        if (listener != null) {
            listener.onCallLogsUpdated(count);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreUpdateCallLogs();
        }
    }
}
