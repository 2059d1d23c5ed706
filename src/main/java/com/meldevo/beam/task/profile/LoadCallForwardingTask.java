/*
 * Reads the call-forwarding state in the background and reports it to a listener on the UI thread.
 * It checks three forwarding types by key and counts forwarding as enabled if any of them is on.
 * It picks one summary label in the order always, busy, no answer, disabled, and fetches the
 * forward number from the controller. If the context or controller has been collected,
 * doInBackground returns early, and onPostExecute still calls the listener with false and two
 * nulls.
 */
package com.meldevo.beam.task.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class LoadCallForwardingTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = LoadCallForwardingTask.class.getSimpleName();

    public interface LoadCallForwardingListener {
        void onCallForwardingLoaded(boolean callForwardingEnabled, String callForwardingStr, String forwardNumber);
    }

    /**
     * Held weakly; doInBackground returns before any lookup once it has been collected.
     */
    private WeakReference<Context> context;
    private boolean isCallForwardingEnabled;
    private String forwardNumber;
    /**
     * Held strongly and called only from onPostExecute.
     */
    private LoadCallForwardingListener listener;

    private WeakReference<ProfileSettingsController> profileSettingsController;

    private String callForwardingStr;

    public LoadCallForwardingTask(Context context, LoadCallForwardingListener listener,
                                       ProfileSettingsController profileSettingsController) {
        this.context = new WeakReference<>(context);
        this.listener = listener;
        this.profileSettingsController = new WeakReference<>(profileSettingsController);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.add(TAG, ": doInBackground");
        // An early return leaves isCallForwardingEnabled false and both strings null, and the
        // listener still receives those values.
        if (this.context.get() == null) {
            return null;
        }
        if (this.profileSettingsController.get() == null) {
            return null;
        }

        boolean callForwardingBusy = ProfileSettingsController.isCallForwardingTypeEnabled(
                "forwardBusy", this.context.get());
        boolean callForwardingNoAnswer = ProfileSettingsController.isCallForwardingTypeEnabled(
                "forwardNoAns", this.context.get());

        boolean callForwardingAlways = ProfileSettingsController.isCallForwardingTypeEnabled(
                "forwardImmediate", this.context.get());

        Log.add(TAG, ": doInBackground: callForwardingBusy="
                , callForwardingBusy
                , " callForwardingNoAnswer="
                , callForwardingNoAnswer,
                " callForwardingAlways="
                , callForwardingAlways);

        // For example, busy on and the other two off gives true.
        this.isCallForwardingEnabled = (callForwardingBusy || callForwardingNoAnswer || callForwardingAlways);
        Log.add(TAG, ": doInBackground: isCallForwardingEnabled=", this.isCallForwardingEnabled);
        this.forwardNumber = this.profileSettingsController.get().getCallForwardingNumber();
        // Label priority: with always and busy both on, the always label wins. With all three off,
        // the disabled label is used.
        this.callForwardingStr = callForwardingAlways ? this.context.get().getString(R.string.main_menu_always_forward) :
                callForwardingBusy ? this.context.get().getString(R.string.main_menu_busy_forward) :
                        callForwardingNoAnswer ? this.context.get().getString(R.string.main_menu_no_answer_forward) :
                                this.context.get().getString(R.string.main_menu_call_forward_disabled);
        Log.add(TAG, ": doInBackground: forwardNumber=", this.forwardNumber, " callForwardingStr=",
                this.callForwardingStr);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.add(TAG, ": onPostExecute");
        // Runs whether or not doInBackground returned early.
        if (this.listener != null) {
            this.listener.onCallForwardingLoaded(this.isCallForwardingEnabled, this.callForwardingStr, this.forwardNumber);
        }
    }
}
