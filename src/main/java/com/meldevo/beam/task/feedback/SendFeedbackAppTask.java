/*
 * Sends a user's rating and free-text comment in the background as a "feedback" cap request, then
 * reports the outcome on the UI thread. The constructor stores the two strings and holds the
 * listener weakly. doInBackground passes the strings to sendFeedBack. onPostExecute turns its
 * boolean into onFeedbackSent or onFeedbackError, but only while the listener is still reachable.
 */
package com.meldevo.beam.task.feedback;

import android.os.AsyncTask;

import com.meldevo.beam.customlistener.FeedbackListener;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Task - sends user feedback as a cap request.
 */
public class SendFeedbackAppTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SendFeedbackAppTask";
    /**
     * Held weakly so a pending task does not keep the listener alive; once it is collected, the
     * result is dropped without any callback.
     */
    final WeakReference<FeedbackListener> listener;
    final String comment;
    final String rate;

    public SendFeedbackAppTask(final FeedbackListener listener,
                               final String comment,
                               final String rate) {
        this.listener = new WeakReference<>(listener);
        this.comment = comment;
        this.rate = rate;
    }

    /**
     * Sends user feedback as a cap request.
     * @return true if successful, otherwise false.
     */
    private boolean sendFeedBack(final String comment, final String rating) {
        // Any Throwable from logging, the map or the SDK call is logged and turned into false, so
        // onPostExecute never gets a null result to unbox.
        try {
            Log.addLog(TAG, ": sendFeedBack: comment", comment, " rating: ", rating);
            Map<String, String> map = new HashMap<>();
            map.put("Rating", rating);
            map.put("Comment", comment);
            // The null second argument sends the request with no id attached, whereas the call
            // feedback task passes its session id there.
            return VerizonSDK.getInstance().getClientManager().sendCapRequest("feedback", null, map);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return sendFeedBack(comment, rate);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener.get() != null) {
            if (result) {
                listener.get().onFeedbackSent();
            } else {
                listener.get().onFeedbackError();
            }
        }
    }
}
