/*
 * Posts notifications while keeping the number of active ones near MAX_NOTIFICATIONS_COUNT. On API
 * 23 and above it reads the currently active notifications. When the cap is reached and the new id
 * is not already showing, it sorts them so the least important, oldest one comes first, and may
 * cancel that one before posting. Posting an id that already exists counts as an update and never
 * evicts anything.
 */
package com.meldevo.ims.module.corecommon.helper;

import a.q.a.a.b.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;

public class NotificationHelper extends BroadcastReceiver {
    private static final String TAG = "NotificationHelper";
    private static final int MAX_NOTIFICATIONS_COUNT = 50;

    public static NotificationManager getManager(Context base) {
        return (NotificationManager) base.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void notify(Context context, int notificationId, Notification notification) {
        Logger.debug("NotificationHelper notify: notificationId=" + notificationId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = null;
        // getActiveNotifications exists only from API 23. Below that the array stays null, so no
        // eviction happens and the notification is simply posted.
        if (Build.VERSION.SDK_INT >= 23) {
            notifications = notificationManager.getActiveNotifications();
        }
        if (notifications != null && notifications.length >= MAX_NOTIFICATIONS_COUNT) {
            boolean isUpdate = false;
            // Reposting an existing id replaces that notification in place, so the count does not
            // grow and nothing needs removing.
            for (StatusBarNotification stat : notifications) {
                if (stat.getId() == notificationId) {
                    isUpdate = true;
                }
            }
            if (!isUpdate) {
                // On API 26 and above the sort is by channel importance, lowest first, with ties
                // broken by post time, oldest first. For example, two items on a LOW channel
                // posted at t=5 and t=9 come before any DEFAULT one, with t=5 first. Earlier
                // versions sort only by post time, oldest first.
                Arrays.sort(notifications, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (stat1, stat2) -> {
                    NotificationChannel channel1 = notificationManager.getNotificationChannel(stat1.getNotification().getChannelId());
                    NotificationChannel channel2 = notificationManager.getNotificationChannel(stat2.getNotification().getChannelId());
                    if (channel1.getImportance() < channel2.getImportance()) {
                        return -1;
                    } else if (channel1.getImportance() > channel2.getImportance()) {
                        return 1;
                    } else {
                        return Long.compare(stat1.getPostTime(), stat2.getPostTime());
                    }
                } : (o1, o2) -> Long.compare(o1.getPostTime(), o2.getPostTime()));
                StatusBarNotification notificationToRemove = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel lowestExistingNotificationChannelImportance = notificationManager.getNotificationChannel(notifications[0].getNotification().getChannelId());
                    NotificationChannel newNotificationChannelImportance = notificationManager.getNotificationChannel(notification.getChannelId());
                    // The candidate is cancelled only if its importance is not above the new
                    // one's. If the lowest existing channel is LOW and the new one is DEFAULT, the
                    // oldest LOW item is cancelled. If the new one is MIN, nothing is cancelled,
                    // yet the new notification is still posted.
                    if (lowestExistingNotificationChannelImportance.getImportance() <= newNotificationChannelImportance.getImportance()) {
                        notificationToRemove = notifications[0];
                    }
                } else {
                    notificationToRemove = notifications[0];
                }
                if (notificationToRemove != null) {
                    notificationManager.cancel(notificationToRemove.getId());
                }
            }
            Logger.debug("NotificationHelper notify: notificationId=" + notificationId + " isUpdate=" + isUpdate + " notify");
        } else {
            Logger.debug("NotificationHelper notify: notificationId=" + notificationId + " notify");
        }
        // Posted in every case, whether or not something was evicted.
        notificationManager.notify(notificationId, notification);
    }

}
