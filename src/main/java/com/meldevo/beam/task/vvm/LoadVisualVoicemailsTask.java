/*
 * Reads the visual voicemail list from VerizonSDK's voicemail manager in doInBackground and passes
 * it to a VisualVoicemailLoadingListener in onPostExecute, on the main thread. The listener is
 * held only weakly, so a screen that closes while the load runs is not kept alive; it is simply
 * not called.
 */
package com.meldevo.beam.task.vvm;

import android.os.AsyncTask;

import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import oblafen.voicemail.VoicemailEntry;

/**
 * Reads the visual voicemails from the SDK off the main thread (the SDK refuses the main thread)
 * and hands them to the listener on the main thread.
 */
public class LoadVisualVoicemailsTask extends AsyncTask<Void, Void, List<VoicemailEntry>> {

    private static final String TAG = "LoadVisualVoicemailsTask";

    public interface VisualVoicemailLoadingListener {
        void onVoicemailsFetched(List<VoicemailEntry> voicemails);
    }

    private final WeakReference<VisualVoicemailLoadingListener> listener;

    public LoadVisualVoicemailsTask(VisualVoicemailLoadingListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected List<VoicemailEntry> doInBackground(Void... voids) {
        List<VoicemailEntry> voicemails = null;
        try {
            voicemails = VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemails();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": doInBackground: voicemails=" + (voicemails != null ? voicemails.size() : null));
        // A thrown exception and a null from the SDK both become an empty list, so the listener
        // always gets a non-null list but cannot tell an error from no voicemails.
        return voicemails != null ? voicemails : new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<VoicemailEntry> voicemails) {
        VisualVoicemailLoadingListener loadingListener = listener.get();
        // Null once the listener has been garbage-collected, in which case the result is dropped.
        if (loadingListener != null) {
            loadingListener.onVoicemailsFetched(voicemails);
        }
    }
}
