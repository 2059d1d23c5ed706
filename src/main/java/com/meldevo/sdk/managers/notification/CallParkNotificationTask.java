/*
 * Reads the current notification badge count on a background thread, then passes it to
 * NotificationManagerImpl on the UI thread, which shows the call-park notification with that
 * count.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.helper.NotificationBadgeCountHelper;
import com.meldevo.utils.Log;

public class CallParkNotificationTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "CallParkNotificationTask";

    private Context context;
    private NotificationManagerImpl notificationManager;

    /**
     * Written in doInBackground and read in onPostExecute. It stays 0 when the badge helper throws
     * SDKException, so the notification is still shown, with a zero count.
     */
    private int badgeCount = 0;

    CallParkNotificationTask(Context context, NotificationManagerImpl notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            badgeCount = NotificationBadgeCountHelper.getCurrentBadgeNotificationCount(context);
        } catch (SDKException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": doInBackground: badgeCount=", badgeCount);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // AsyncTask runs this on the main thread after doInBackground returns, so the badgeCount
        // set there is visible here.
        notificationManager.showCallParkNotificationFromTask(context, badgeCount);
    }
}
