/*
 * Re-broadcasts every intent it receives, whatever its action or extras, as a new intent carrying
 * only the failed-scheduled-message action, so listeners for that action can react.
 */
package com.pelvatix.bvolte.vzmsgs.vma.sm;

import app.platform.common.util.logging.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FailedScheduleMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(FailedScheduleMessageReceiver.class , " got clear intent ");
        context.sendBroadcast(new Intent("com.pelvatix.messaging.vzmsgs.common.ACTION_FAILED_SCHEDMSG"));
    }
}
