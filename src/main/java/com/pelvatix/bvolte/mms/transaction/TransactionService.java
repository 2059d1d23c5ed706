/*
 * Each start command spawns one worker thread. The worker asks VMAServiceManager whether anything
 * is pending and, if so, tries to send or retrieve it all. The service never binds, and it stops
 * itself when the worker ends. Starts that overlap run their workers side by side.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;

/**
 * Woken by the system event receiver, the retry alarm and the SDK start: sends or retrieves the
 * pending MMS items that are due over VMA, then stops itself. Items that fail stay pending for
 * the next wake-up.
 */
public class TransactionService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log2.d(TransactionService.class, "onStartCommand: action = "
                + (intent != null ? intent.getAction() : null) + ", startId = " + startId);
        // The pending list is read from the message db, so the work runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VMAServiceManager mngr = VMAServiceManager.getInstance();
                    // The retrieve call runs only when something is pending, and a false answer is
                    // only logged.
                    if (mngr.isAnyPendingItem() && !mngr.retrieveAllPendingItemOverVma()) {
                        Log2.w(TransactionService.class, "onStartCommand: some pending items failed");
                    }
                } catch (Exception e) {
                    // Every exception is caught so the finally block still stops the service.
                    Log2.error(TransactionService.class, "onStartCommand: failed", e);
                } finally {
                    // stopSelf(startId) stops the service only when this is the latest start, so
                    // an earlier worker finishing does not end a newer one.
                    stopSelf(startId);
                }
            }
        }, "TransactionService").start();
        // If the service is killed, it is not restarted with this intent; unfinished items wait
        // for the next wake-up.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
