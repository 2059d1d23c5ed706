/*
 * Starts VerizonSDK's voicemail sync in doInBackground, without waiting for a result or returning
 * one, and has no listener of its own.
 */
package com.meldevo.beam.task.vvm;

import android.os.AsyncTask;

import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

/**
 * Asks the SDK to sync the visual voicemails with the server, off the main thread. The results
 * come back through the VisualVoicemailListener events.
 */
public class SyncVoicemailsTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SyncVoicemailsTask";

    @Override
    protected Void doInBackground(Void... voids) {
        Log.add(TAG, ": doInBackground");
        try {
            VerizonSDK.getInstance().getVoicemailManager().syncVisualVoicemailMessages();
        } catch (Exception e) {
            // A failure is only logged and is not reported back to whoever started the task.
            Log.printStackTrace(e);
        }
        return null;
    }
}
