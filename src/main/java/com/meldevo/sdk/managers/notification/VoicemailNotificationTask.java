/*
 * Reads the current badge count off the main thread, then asks NotificationManagerImpl on the main
 * thread to show the voicemail notification. The request carries that count, the voicemail count
 * and a priority flag fixed at construction.
 */
package com.meldevo.sdk.managers.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.helper.NotificationBadgeCountHelper;
import com.meldevo.utils.Log;

public class VoicemailNotificationTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "VoicemailNotificationTask";

    private Context context;
    private NotificationManagerImpl notificationManager;
    private boolean isHighPriority;
    private int voicemailCount;
    /**
     * Stays 0 when the helper throws, so the notification is still shown, with badge count 0.
     */
    private int badgeCount = 0;

    VoicemailNotificationTask(Context context, NotificationManagerImpl notificationManager, int threshold, int voicemailCount) {
        this.context = context;
        this.notificationManager = notificationManager;
        // Strictly greater: with threshold 5, five voicemails give normal priority and six give
        // high.
        isHighPriority = (voicemailCount > threshold);
        this.voicemailCount = voicemailCount;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        try {
            badgeCount = NotificationBadgeCountHelper.getCurrentBadgeNotificationCount(context);
        } catch (SDKException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": doInBackground: badgeCount=", badgeCount);
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);

        notificationManager.showVoicemailNotificationFromTask(context, isHighPriority, voicemailCount, badgeCount);
    }

}
