/*
 * Inserts a requested number of testing call log entries off the UI thread and reports the start
 * and end of the work to an optional listener. onPreExecute notifies the listener on the UI
 * thread, doInBackground records the start time and hands the count and client ID to the call
 * history facade, and onPostExecute logs the elapsed time and signals completion.
 */
package com.meldevo.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.meldevo.utils.Log;

import oblafen.callhistory.db.CallHistoryDBFacade;

public class AddTestingCallLogsTask extends AsyncTask<Void, Void, Void> {
    
    /**
     * Both callbacks run on the UI thread, one before and one after the background insert.
     */
    public interface AddTestingCallLogsTaskListener {
        public void onPreAddTestingCallLogs();
        public void onTestingCallLogsAdded();
    }
    
    private static final String TAG = "AddTestingCallLogsTask";
    
    private int callLogsCount;
    private String oblafenClientId;
    
    private AddTestingCallLogsTaskListener listener;
    
    private CallHistoryDBFacade callHistoryDBFacade;
    
    /**
     * Set in doInBackground, so the logged duration covers only the database work and not the time
     * the task spent queued.
     */
    private long startTime;
    
    public AddTestingCallLogsTask(Context context, int callLogsCount, String oblafenClientId, AddTestingCallLogsTaskListener listener) {
    	this.callHistoryDBFacade = new CallHistoryDBFacade(context);
        this.oblafenClientId = oblafenClientId;
    	this.callLogsCount = callLogsCount;
    	this.listener = listener;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        // Lowers this worker thread's priority so the bulk insert competes less with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        startTime = System.currentTimeMillis();
        Log.addLog(TAG + ": doInBackground: callLogsCount=", callLogsCount);
        callHistoryDBFacade.addTestingCallLogs(callLogsCount, oblafenClientId);
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.addLog(TAG + ": onPostExecute: taskDuration=", (System.currentTimeMillis() - startTime), " ms");
        if (listener != null) {
            listener.onTestingCallLogsAdded();
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreAddTestingCallLogs();
        }
    }
}
