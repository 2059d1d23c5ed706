package com.pelvatix.bvolte.mms.util;

import app.platform.common.util.logging.Log2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm receiver of the old-message recycler: the SDK arms it at launch, and it re-arms itself
 * once a day.
 */
public class RecyclerScheduleReceiver extends BroadcastReceiver {
    private static final long INTERVAL = AlarmManager.INTERVAL_DAY;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(RecyclerScheduleReceiver.class, "onReceive: " + intent);
        scheduleOnLaunchAlarm(context);
    }

    /** Replaces any armed alarm (same request code and intent). */
    public static void scheduleOnLaunchAlarm(Context context) {
        Intent intent = new Intent(context, RecyclerScheduleReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, pendingIntent);
        Log2.d(RecyclerScheduleReceiver.class, "scheduleOnLaunchAlarm: in " + INTERVAL + " ms");
    }
}
