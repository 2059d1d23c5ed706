/*
 * Loads the voicemail greetings in doInBackground and collects them into two maps that the task
 * owns. One map takes each greeting to its attachment, or to null when it has none; the other
 * takes an attachment id to its audio bytes. onPostExecute hands both maps as they are to the
 * weakly held listener on the main thread. An AsyncTask runs only once, so the maps are never
 * filled twice.
 */
package com.meldevo.beam.task.vvm;

import android.os.AsyncTask;

import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.managers.voicemail.VoicemailManager;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailGreeting;

/**
 * Reads the voicemail greetings with their attachments and audio from the SDK off the main thread,
 * and hands them to the listener on the main thread: the attachments by greeting, the audio by
 * attachment id.
 */
public class LoadVoicemailGreetingsTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "LoadVoicemailGreetingsTask";

    public interface VoicemailGreetingsLoadingListener {
        void onVoicemailGreetingsFetched(Map<VoicemailGreeting, VoicemailAttachment> voicemailGreetingsMap,
                                         Map<String, byte[]> voicemailGreetingsData);
    }

    private final WeakReference<VoicemailGreetingsLoadingListener> listener;
    /**
     * Written only on the worker thread and read by the listener in onPostExecute, which AsyncTask
     * runs after doInBackground has returned.
     */
    private final Map<VoicemailGreeting, VoicemailAttachment> greetings = new HashMap<>();
    /**
     * Keyed by the greeting's attachment id rather than its greeting id, so the listener can look
     * the audio up with greeting.getAttachmentId().
     */
    private final Map<String, byte[]> greetingsData = new HashMap<>();

    public LoadVoicemailGreetingsTask(VoicemailGreetingsLoadingListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            VoicemailManager voicemailManager = VerizonSDK.getInstance().getVoicemailManager();
            List<VoicemailGreeting> voicemailGreetings = voicemailManager.getVisualVoicemailGreetings();
            Log.add(TAG, ": doInBackground: greetings=" + voicemailGreetings);
            // A null list from the SDK leaves both maps empty.
            if (voicemailGreetings != null) {
                for (VoicemailGreeting greeting : voicemailGreetings) {
                    VoicemailAttachment attachment = null;
                    // A greeting without an attachment id skips both SDK calls and is stored with
                    // a null attachment.
                    if (greeting.getAttachmentId() != null) {
                        attachment = voicemailManager.getVisualVoicemailAttachment(greeting.getId());
                        byte[] content = voicemailManager.getVisualVoicemailAttachmentContent(greeting.getId());
                        // Missing content adds no entry, so the listener has to allow for a
                        // greeting that has an attachment but no audio.
                        if (content != null) {
                            greetingsData.put(greeting.getAttachmentId(), content);
                        }
                    }
                    // Uses VoicemailGreeting's own equals and hashCode, so two greetings it treats
                    // as equal share one entry, and the later one replaces the earlier.
                    greetings.put(greeting, attachment);
                }
            }
        } catch (Exception e) {
            // An exception midway keeps whatever was collected before it, so the listener then
            // gets partial maps with no sign of the error.
            Log.printStackTrace(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        VoicemailGreetingsLoadingListener loadingListener = listener.get();
        if (loadingListener != null) {
            loadingListener.onVoicemailGreetingsFetched(greetings, greetingsData);
        }
    }
}
