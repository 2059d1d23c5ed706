/*
 * Handles a broadcast by moving its work onto a named background thread and branching on the
 * integer "x-status" extra. Depending on that value it cancels notification id 32, logs the
 * "x-addrs" extra, stores an SMS row with body "ERROR" for a fixed address in the message store,
 * or asks the sync client to check gifting availability.
 */
package com.pelvatix.bvolte.mms.receiver;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.sync.SyncClient;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class SyncNotification extends BroadcastReceiver {
    /**
     * Filled lazily from the worker thread the first time it is still null.
     */
    private NotificationManager manager;
    private static Notification alert;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The work runs on a new thread, so onReceive returns at once; the thread is started but
        // never joined.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps the store and client calls below from competing with
                // foreground threads.
                Process
                        .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (manager == null) {
                    manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }


                Log2.d("SyncNotification : onReceive "
                        + Util.dumpIntent(intent, null));
                
                // A missing extra reads as 0, which matches no case, so only the log line above
                // runs.
                int action = intent.getIntExtra("x-status", 0);
                switch (action) {

                    case 8550:
                        clearSyncNotification(context, 32);

                        String syncAppName = context.getString(R.string.app_name);
                        // -1 is the value logged when the intent has no "x-addrs" extra.
                        int networkType = intent.getIntExtra("x-addrs", -1);
                        Log2.d(getClass(),"SHOW_WIFIMESSAGING_NOTIFICATION , networktype: "+ networkType);
                        break;

                    case 8549:
                        int code = intent.getIntExtra("errorCode", 0);

                        MessageStore store=ApplicationSettings.getInstance().getMessageStore();
                        ArrayList<String> toList=new ArrayList<>(1);
                        String addr="5555";
                        toList.add(addr);

                        // Resolves the telephony thread for the one-address list; the id is stored
                        // below as thread_id so the new row joins that thread.
                        long threadId = store.getThreadId(ThreadType.TELEPHONY, null, toList, true);
                        // The five columns put below match this capacity; the "errorCode" extra
                        // reaches only the log, not the stored row.
                        ContentValues values = new ContentValues(5);
                        values.put("date", System.currentTimeMillis());
                        values.put("address", addr);
                        values.put("thread_id", threadId);
                        values.put("body", "ERROR");
                        values.put("type", 1);

                        MessageData msgData = store.addMessage(MessageType.SMS,
                                values, true,
                                null, null, null,
                                true, null, null);
                        Log2.d(getClass(),
                                "onReceive: added message: " + msgData + ", response: " + code
                                        + ", msg" + "ERROR");
                        break;

                    case 8553:
                        Log2.d(getClass(), "perfomed the scheduled gifting call to server");
                        SyncClient syncClient = SyncClient.getInstance();
                        syncClient.checkGiftingAvailability();
                        break;

                    case 8551:
                        // Cancels the same notification id 32 that the first case clears.
                        clearSyncNotification(context, 32);
                        break;
                }
            }

        },"SYNC_NOTIFCATION").start();
    }

    /**
     * Fetches its own manager instead of reading the field; requestId is the notification id
     * handed to cancel.
     */
    private void clearSyncNotification(Context act, int requestId) {

        NotificationManager notificationManager = (NotificationManager) act
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(requestId);
    }
}
