/*
 * Receives content-change notifications through ContentObserver, with callbacks dispatched on the
 * Handler passed to the constructor. Each onChange runs the base implementation and then logs the
 * selfChange flag.
 */
package com.meldevo.beam.database;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;

import com.meldevo.beam.customlistener.EndlessScrollCallHistoryListener;
import com.meldevo.utils.Log;

public class CallHistoryContentObserver extends ContentObserver {
    private static final String TAG = "CallHistoryContentObserver";

    private final Activity activity;
    private final EndlessScrollCallHistoryListener listener;

    public CallHistoryContentObserver(Activity context, Handler handler, EndlessScrollCallHistoryListener listener) {
        super(handler);
        this.activity = context;
        this.listener = listener;
    }

    /**
     * Defers to ContentObserver, so whether changes made through this observer's own notifier are
     * delivered follows the base class default.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.add(TAG + ": onChange: selfChange=", selfChange);
    }
}
