/*
 * Builds and sends a "call" cap request carrying a user's rating of one call, then reports success
 * or failure to a weakly held listener on the UI thread. Facts about the call are read from a
 * Bundle at construction. doInBackground passes the rating, comment and checkbox flags through
 * saveData to uploadCallStatToCapTask. That method merges them with the duration into a string map
 * and sends it with the session id as the request id. onPostExecute maps the returned boolean to
 * onFeedbackSent or onFeedbackError.
 */
package com.meldevo.beam.task.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.beam.customlistener.FeedbackListener;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Task - sends user call feedback as a cap request.
 */
public class SendFeedbackCallTask extends AsyncTask<Void, Void, Boolean> {
    private String rating;
    private String comment;
    /**
     * Read only when it has exactly five entries, in this fixed order: noisy audio, choppy audio,
     * call disconnected, call never established, volume too low. A null array or any other length
     * sends no flag keys at all.
     */
    private boolean[] checkBoxVal;
    private final int connectivity;
    private final int errorCode;
    private final String remoteUri;
    private final long duration;
    private final String sessionId;
    private final Context context;
    private String version;
    private WeakReference<FeedbackListener> listener;

    public SendFeedbackCallTask(final FeedbackListener listener,
                                final Context context,
                                final Bundle callTaskBundle, String rating,
                                String comment, boolean[] checkBoxVal) {
        this.listener = new WeakReference<>(listener);
        this.context = context;
        // Bundle getters return null for a missing string key and 0 for a missing int or long key,
        // so an absent sessionId leads to a request with a null id.
        sessionId = callTaskBundle.getString("sessionId");
        duration = callTaskBundle.getLong("duration");
        remoteUri = callTaskBundle.getString("remoteUri");
        errorCode = callTaskBundle.getInt("errorCode");
        connectivity = callTaskBundle.getInt("connectivity");
        version = callTaskBundle.getString("version");
        this.rating = rating;
        this.comment = comment;
        this.checkBoxVal = checkBoxVal;
        version = "7.4.3";
    }

    /**
     * Called from doInBackground in SendFeedbackCallTask
     * 
     * @param rating
     * @param comment
     * @param checkBoxVal
     */
    private boolean saveData(String rating, String comment,
            boolean[] checkBoxVal) {

        final boolean saveToCap = uploadCallStatToCapTask(rating, comment, checkBoxVal);

        return saveToCap;
    }

    /**
     * Upload CallStat to Cap.
     * 
     * @param rating
     * @param comment
     * @param checkBoxVal
     */
    private boolean uploadCallStatToCapTask(String rating, String comment,
            boolean[] checkBoxVal) {

        Map<String, String> values = new HashMap<>();
        values.put("Rating", rating);
        values.put("duration", String.valueOf(duration));

        ArrayList<String> checkBoxList = new ArrayList<>();

        // boolean values
        if (checkBoxVal != null && checkBoxVal.length == 5) {
            // Each flag is sent as "true" or "false" under its own key. The names of the flags
            // that are set are also collected so they can be appended to the comment text.
            values.put("noisy_audio", String.valueOf(checkBoxVal[0]));
            if (checkBoxVal[0])
                checkBoxList.add("noisy_audio");

            values.put("choppy_audio", String.valueOf(checkBoxVal[1]));
            if (checkBoxVal[1])
                checkBoxList.add("choppy_audio");

            values.put("call_disconnected", String.valueOf(checkBoxVal[2]));
            if (checkBoxVal[2])
                checkBoxList.add("call_disconnected");

            values.put("call_never_established", String.valueOf(checkBoxVal[3]));
            if (checkBoxVal[3])
                checkBoxList.add("call_never_established");

            values.put("volume_was_too_low", String.valueOf(checkBoxVal[4]));
            if (checkBoxVal[4])
                checkBoxList.add("volume_was_too_low");
        }

        // put everything together to form comment string
        if (!TextUtils.isEmpty(comment) && !checkBoxList.isEmpty()) {
            // A newline separates the user's text from the flag list only when both are present.
            comment += "\n";
        }

        if (!checkBoxList.isEmpty()) {
            // ArrayList.toString renders the selected names in brackets, separated by commas. For
            // example, flags {true,false,true,false,false} with comment "bad" produce
            // "bad\n[noisy_audio, call_disconnected]".
            comment += checkBoxList.toString();
        }

        if (!TextUtils.isEmpty(comment)) {
            // The Comment key is left out entirely when there is neither typed text nor a selected
            // flag, while Rating and duration are always sent.
            values.put("Comment", comment);
        }
        String id;

        id = sessionId;

        // The boolean returned here becomes the task result that onPostExecute turns into a
        // listener callback.
        final boolean saveToCapSuccess = VerizonSDK.getInstance().getClientManager().sendCapRequest("call", id, values);
        Log.addLog("SendCallStatsToCap: doRun : values.toString() = ", values.toString());
        Log.addLog("SendCallStatsToCap: doRun : upload to cap success=", saveToCapSuccess);

        return saveToCapSuccess;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveData(rating, comment, checkBoxVal);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The listener is told the outcome only if it has not been collected; otherwise the result
        // is discarded.
        if (listener.get() != null) {
            if (result) {
                listener.get().onFeedbackSent();
            } else {
                listener.get().onFeedbackError();
            }
        }
    }

}
