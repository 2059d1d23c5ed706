/*
 * Decides, after a failed MMS send or download transaction, whether to schedule another attempt,
 * and arms one alarm for the next pending retry. Transactions attach the shared instance as an
 * observer. When one notifies, update reads its final state. On failure, scheduleRetry finds the
 * message's pending entry by the id in the state's content URI, raises its try count, and either
 * records a next retry time or marks the entry as given up. Every notification ends with
 * setRetryAlarm, which scans the pending entries and sets an alarm that wakes TransactionService
 * for the first entry, in the returned order, whose time is still ahead.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.mms.pdu.PduHeaders;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.PendingData;
import com.pelvatix.bvolte.mms.util.DownloadManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.List;

public class RetryScheduler implements Observer {

    private final Context mContext;
    private final DownloadManager mDownloadMgr;

    private final MessageStore mStore;

    private static RetryScheduler sInstance;

    private RetryScheduler(Context context) {
        mContext = context;
        mDownloadMgr = DownloadManager.getInstance();
        mStore = ApplicationSettings.getInstance(context).getMessageStore();
    }

    /**
     * Lazily created singleton, synchronized so concurrent callers share one instance; only the
     * context passed on the first call is kept.
     */
    public static synchronized RetryScheduler getInstance(Context context) {
        if (sInstance == null)
            sInstance = new RetryScheduler(context);

        return sInstance;
    }

    @SuppressLint("InlinedApi")
	private void scheduleRetry(Uri uri, TransactionState state) {
        // The last segment of the content URI is the message store row id that keys the pending
        // entry; SendTransaction sets that URI before notifying.
        long id = ContentUris.parseId(uri);

        List<PendingData> pendingData = mStore.getPendingMessages(id, 0);

        Log2.d(RetryScheduler.class, "scheduleRetry: uri = " + uri + " error = "
                + state.getError() + ", data = " + pendingData);

        if (pendingData.size() == 0) {
            Log2.d(RetryScheduler.class, "scheduleRetry: failed to get pending status for: " + id);
            return;
        }

        PendingData data = pendingData.get(0);
        // Tries counts earlier attempts, so this attempt is one more. An entry with 2 tries gives
        // currentTry 3: with a retry limit of 5 another retry is scheduled, while with a limit of
        // 3 the entry is given up.
        int currentTry = data.getTries() + 1;
        DefaultRetryScheme scheme = new DefaultRetryScheme(mContext, currentTry);
        // M-Notification.ind, i.e. a pending download
        boolean isDownload = data.getMessageType() == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND;

        MessageStatus status = data.getStatus();
        // errors from 224 upwards are permanent
        boolean permanentErr = status == MessageStatus.FAILED || status == MessageStatus.FAILED_RECEIVE ||
                state.getError() >= PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_FAILURE ? true : false;

        //retry if not permanent error and still under limit => try again!
        if (!permanentErr && currentTry < scheme.getRetryLimit()) {
            // The next attempt time is absolute wall-clock milliseconds, which setRetryAlarm later
            // compares against the current time.
            long retryAt = System.currentTimeMillis() + scheme.getWaitingInterval();

            mStore.updatePendingMessage(id, 1, currentTry, retryAt);

            if (isDownload)
                mDownloadMgr.markState(uri, DownloadManager.STATE_TRANSIENT_FAILURE, false);

            Log2.d(RetryScheduler.class, "scheduleRetry: retry for " + uri + " scheduled for "
                    + scheme.getWaitingInterval() / 1000 + " secs from now");
        } else {
            /*
             * Reached retry limit or is a permanent failure. Do not schedule another retry.
             */
            Log2.d(RetryScheduler.class, "scheduleRetry: marking error as permanent, downloading = "
                            + isDownload);

            // Zero tries and a zero retry time are written when giving up, so setRetryAlarm skips
            // this entry because its time is in the past.
            mStore.updatePendingMessage(id, 10, 0, 0);

            if (isDownload) {
                mDownloadMgr.markState(uri, DownloadManager.STATE_PERMANENT_FAILURE, permanentErr);
                // A download that only ran out of tries, rather than hitting a permanent error,
                // still gets the permanent-failure error code in the state this transaction
                // carries.
                if (!permanentErr)
                    state.setError(PduHeaders.RESPONSE_STATUS_ERROR_PERMANENT_FAILURE);
            } else {
                // Sends, unlike downloads, are marked failed in the message store directly.
                mStore.setMessageStatus(id, MessageType.MMS, null, MessageStatus.FAILED, true, 0,
                        10, null, true, true, null, null);
             }
        }
    }

    /**
     * Runs after every observed transaction. Each alarm uses the same intent and request code, so
     * a later set replaces the earlier alarm and only one wake-up is outstanding.
     */
    public void setRetryAlarm(Context context) {

        List<PendingData> pendingData = mStore.getPendingMessages(0, 0);
        long now = System.currentTimeMillis();

        for (PendingData s : pendingData) {
            long retryAt = s.getRetryTime();
            // Entries whose time has passed are skipped, and the loop stops at the first one still
            // in the future. For example, a retry 1500 ms ahead is logged as 2 secs after
            // rounding.
            if (retryAt >= now) {
                Intent intent = new Intent("verizon.intent.action.ACTION_ONALARM",
                        null, context, TransactionService.class);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                        intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                        Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, retryAt, pendingIntent);
                Log2.d(RetryScheduler.class, "setRetryAlarm: scheduled retry for "
                        + Math.round((retryAt - now) / 1000F) + " secs from now for " + s);
                break;
            } else {
                Log2.d(RetryScheduler.class, "setRetryAlarm: ignoring past retry: " + s);
            }
        }
    }

    @Override
    public void update(Observable observable) {
        try {
            // The cast throws for an observable that is not a transaction, yet the outer finally
            // still rearms the alarm.
            Transaction transaction = (Transaction) observable;
            Log2.d(getClass(), "update: " + observable);
            // RetrieveTransaction extends NotificationTransaction, so it already passes the first
            // check.
            if (transaction instanceof NotificationTransaction ||
                    transaction instanceof RetrieveTransaction ||
                    transaction instanceof SendTransaction) {

                try {
                    TransactionState state = transaction.getState();

                    // Only failed transactions reach scheduleRetry. A state without a content URI
                    // cannot be matched to a pending entry and is skipped.
                    if (state.getState() == TransactionState.FAILED) 
                    {
                        Uri uri = state.getContentUri();
                        if (uri != null) {
                            scheduleRetry(uri, state);
                        }
                    }
                } finally {
                    // Detach the scheduler after the final action has
                    // been performed.
                    transaction.detach(this);
                }
            }

        } finally {
            setRetryAlarm(mContext);
        }
    }

}
