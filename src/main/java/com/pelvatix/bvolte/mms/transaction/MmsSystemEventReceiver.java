/*
 * Reacts to system broadcasts so that pending MMS and SMS sending resumes as connectivity changes.
 * A single shared receiver instance is registered at runtime for the data-state action. onReceive
 * drops events until the application settings report that initialization is complete. It then
 * dispatches on the action: it purges a cached PDU for a deleted content URI, wakes the
 * transaction service or checks pending items over Wi-Fi on data-state changes, refreshes
 * notifications at boot, and starts the SMS send service on service-state, airplane-mode or
 * connectivity changes. A shared last-launch timestamp makes service launches within five seconds
 * of the previous one get skipped.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.pelvatix.bvolte.mms.MmsConfig;
import com.google.android.mms.util.PduCache;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class MmsSystemEventReceiver extends BroadcastReceiver {
    /**
     * Created lazily by registerForConnectionStateChanges and then reused, so getInstance returns
     * null until the first registration.
     */
    private static MmsSystemEventReceiver sMmsSystemEventReceiver;
    private static final String TAG = MmsSystemEventReceiver.class.getSimpleName();
     /**
      * Fetched once from whichever context first needs it, then shared by both the data-state
      * branch and checkNetworkAndSendPendingItems.
      */
     private static ConnectivityManager mConnMgr;
    /**
     * Wall-clock millis of the last service launch. The initial 0 makes the first throttle check
     * always pass. It is written both on the broadcast thread and on the background pending-item
     * thread.
     */
    private static long mLastTransactionTime = 0;
    /**
     * Minimum gap in milliseconds between launches, compared with a strict greater-than. Launches
     * at exactly 5000 ms apart are still skipped.
     */
    private static final int TRANSACTION_LAUNCH_DELTA = 5 * 1000;

    /**
     * Looks up the network type chosen by MmsConfig and returns quietly if the platform reports no
     * such network. It goes on to processPendingItems only when that network is unavailable and
     * the throttle window has passed; processPendingItems then also requires Wi-Fi.
     */
    private void checkNetworkAndSendPendingItems(final Context context) {
        Log2.d(TAG, "Got connectivity change broadcast");

        if (mConnMgr == null) {
            mConnMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo mmsNetworkInfo = mConnMgr.getNetworkInfo(MmsConfig
                .getNetworkConnectivityMode());
        if (mmsNetworkInfo == null) {
            return;
        }

        boolean hasDataConnection = mmsNetworkInfo.isAvailable();
        Log2.d(TAG, "TYPE_MOBILE_MMS available = " + hasDataConnection);
        // checking if MMS network is available, as this is the network MMS needs
        // to sent data
        if (!hasDataConnection) {
            long currentTime = System.currentTimeMillis();
            Log2.d(TAG, "MMSOVERWIFI Wifi Connectivity Change: currentTime: " + currentTime
                    + " lasttransactiointime: " + mLastTransactionTime);
            // Example: with a last launch at 10,000 and now at 14,000, the gap of 4,000 is not
            // above 5,000, so nothing runs. At 15,001 the check proceeds.
            if ((currentTime - mLastTransactionTime) > TRANSACTION_LAUNCH_DELTA) {
                processPendingItems(context);
            }
        }
    }

    public static MmsSystemEventReceiver getInstance() {
        return sMmsSystemEventReceiver;
    }

    /**
     * Does nothing unless Wi-Fi data is up. The pending-item query runs on a new thread so that
     * the broadcast callback returns without waiting on it. The timestamp is updated only after
     * the service is actually started, so a check that finds nothing does not throttle later
     * checks.
     */
    private void processPendingItems(final Context context) {
        if (ApplicationSettings.getInstance(context).getConnectionManager().hasWiFiDataConnectivity()) {
            Thread checkPendingItem = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (VMAServiceManager.getInstance().isAnyPendingItem()) {
                        Log2.d(TAG, "MMSOVERWIFI has wifi and has pending item, wake up "
                                + "TransactionService to process pending item");
                        wakeUpService(context);
                        mLastTransactionTime = System.currentTimeMillis();
                    } else {
                        Log2.d(TAG, "MMSOVERWIFI No pending item to process");
                    }
                }
            }, "CHECK_PENDING_ITEM");

            checkPendingItem.start();

        } else {
            Log2.d(TAG, "MMSOVERWIFI Device not connected to Wifi ,ignore broadcast");
        }
    }

    /**
     * Unregisters first so that repeated calls do not stack registrations. Because the same
     * instance is always reused, register and unregister refer to the same object.
     */
    public static void registerForConnectionStateChanges(Context context) {
        unRegisterForConnectionStateChanges(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
        Log2.d(TAG, "registerForConnectionStateChanges");

        if (sMmsSystemEventReceiver == null) {
            sMmsSystemEventReceiver = new MmsSystemEventReceiver();
        }
        context.registerReceiver(sMmsSystemEventReceiver, intentFilter);
    }

    public static void unRegisterForConnectionStateChanges(Context context) {
        Log2.d(TAG, "unRegisterForConnectionStateChanges");

        if (sMmsSystemEventReceiver != null) {
            try {
                // Throws IllegalArgumentException if the instance is not currently registered.
                // That case is swallowed so callers may unregister freely.
                context.unregisterReceiver(sMmsSystemEventReceiver);
            } catch (IllegalArgumentException e) {
                // Allow un-matched register-unregister calls
            }
        }
    }

    /**
     * Triggered when the device needs to be wake up to start the transaction
     * service
     */
    private static void wakeUpService(Context context) {
        Log2.d(TAG, "wakeUpService: start transaction service ...");
        // Starts TransactionService with a bare explicit intent, carrying no action or extras.
        context.startService(new Intent(context, TransactionService.class));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(TAG, "received intent: " + Util.dumpIntent(intent, "    "));
        if (intent == null || intent.getAction() == null) {
            return;
        }


        // Before the SDK is initialized, the settings lookup either returns null or throws
        // IllegalStateException. Both outcomes drop the event the same way.
        try {
            ApplicationSettings applicationSettings = ApplicationSettings.getInstance();
            if (applicationSettings == null || (!applicationSettings.hasInitCompleted())) {
                Log2.warn(getClass(), "onReceive: VMASDK is not initialized, ignoring event.");
                return;
            }
        } catch (IllegalStateException ex) {
            Log2.warn(MmsSystemEventReceiver.class, "onReceive: VMASDK is not initialized, ignoring event.");
            return;
        }

        String action = intent.getAction();
        if (action.equals("android.intent.action.CONTENT_CHANGED")) {
            PduCache pduCache = PduCache.getInstance();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only a Uri value under this extra triggers a purge; other types or a missing
                // value are ignored.
                Object uri = extras.get("deleted_contents");
                if (uri instanceof Uri) {
                    pduCache.purge((Uri) uri);
                }
            }
        } else if (action.equals("android.intent.action.ANY_DATA_STATE")) {
            Log2.d(TAG, "Got DATA Connection State Change Action");
            if (mConnMgr == null) {
                mConnMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            NetworkInfo mmsNetworkInfo = mConnMgr.getNetworkInfo(MmsConfig
                    .getNetworkConnectivityMode());
            if (mmsNetworkInfo == null) {
                return;
            }
            // isAvailable says whether the MMS network could be used, while
            // isConnectedOrConnecting says whether it is already up or coming up.
            boolean hasDataConnection = mmsNetworkInfo.isAvailable();
            boolean dataEnabled = mmsNetworkInfo.isConnectedOrConnecting();

            Log2.d(TAG, "TYPE_MOBILE_MMS available = " + hasDataConnection + ", isConnected = "
                    + dataEnabled);
            // checking if MMS network is available, as this is the network MMS needs
            // to sent data
            if (hasDataConnection && !dataEnabled) {
                long currentTime = System.currentTimeMillis();
                Log2.d(TAG, " currentTime: " + currentTime
                        + " lasttransactiointime: " + mLastTransactionTime);
                if ((currentTime - mLastTransactionTime) > TRANSACTION_LAUNCH_DELTA) {
                    wakeUpService(context);
                    mLastTransactionTime = currentTime;
                }
            }

            // The Wi-Fi check here duplicates the one inside processPendingItems. No timestamp is
            // written on this path unless the background thread finds a pending item.
            if (!hasDataConnection) {

                if (ApplicationSettings.getInstance().getConnectionManager().hasWiFiDataConnectivity()) {

                    long currentTime = System.currentTimeMillis();

                    Log2.d(TAG, "MMSOVERWIFI No Mobile, but Wifi Available: currentTime: " + currentTime
                            + " lasttransactiointime: " + mLastTransactionTime);

                    if ((currentTime - mLastTransactionTime) > TRANSACTION_LAUNCH_DELTA) {
                        processPendingItems(context);
                    }

                }
            }
        }
        else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // On boot, only the notifications are refreshed, without blocking the receiver.
            MessagingNotification.getInstance().nonBlockingUpdateAll();
            Log2.d(TAG, "start VideoTrimTransaction service ...");
        }
        else if ("android.intent.action.SERVICE_STATE".equals(action) || Intent.ACTION_AIRPLANE_MODE_CHANGED.equalsIgnoreCase(action))
        {
            // Non-handset devices ignore both service-state and airplane-mode changes.
            if (!ApplicationSettings.getInstance(context).isHandset()) {
                Log2.d("Ignoring action of " + action + ", due to being OTT device");
                return;
            }

            // Before Android N, this branch stops here, so neither the pending-item check nor the
            // send service runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }

            // Runs the MMS pending-item check first, then independently decides on starting SMS
            // sending below.
            checkNetworkAndSendPendingItems(context);

            // If Data or wifi are available, start sending.
            if (ApplicationSettings.getInstance().getConnectionManager().hasMobileDataConnectivity() ||
                    ApplicationSettings.getInstance().getConnectionManager().hasWiFiDataConnectivity())
            {
                // Explicit intent with the send action aimed at SmsReceiverService. It is started
                // whenever mobile or Wi-Fi data is reported, and unlike MMS it is not throttled by
                // the timestamp.
                Intent serviceIntent = new Intent("com.pelvatix.sms.transaction.SEND_MESSAGE", null, context, SmsReceiverService.class);
                Log2.d("Starting SmsReceiverService.ACTION_SEND_MESSAGE, due to " + action);
                context.startService(serviceIntent);
            }
        }
        else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            // Same handset-only rule as the service-state branch.
            if (!ApplicationSettings.getInstance(context).isHandset()) {
                Log2.d("Ignoring action of " + action + ", due to being OTT device");
                return;
            }

            checkNetworkAndSendPendingItems(context);

            // Unlike the service-state branch, the pending-item check above has already run, so
            // pre-N devices still get the Wi-Fi MMS path but never start the SMS send service.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }

            // If Data or wifi are available, start sending.
            if (ApplicationSettings.getInstance().getConnectionManager().hasMobileDataConnectivity() ||
                    ApplicationSettings.getInstance().getConnectionManager().hasWiFiDataConnectivity())
            {
                // Same send-service start as the service-state branch, gated on mobile or Wi-Fi
                // data being reported.
                Intent serviceIntent = new Intent("com.pelvatix.sms.transaction.SEND_MESSAGE", null, context, SmsReceiverService.class);
                Log2.d("Starting SmsReceiverService.ACTION_SEND_MESSAGE, due to " + action);
                context.startService(serviceIntent);
            }
        }
    }
}
