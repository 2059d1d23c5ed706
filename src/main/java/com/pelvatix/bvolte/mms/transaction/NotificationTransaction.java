/*
 * Built from a content location and the stored notification's uri, the transaction loads the
 * notification and its lock flag up front. run() then does the work on whatever thread runs it:
 * retrieve() downloads and stores the message, sendNotifyRespInd answers the MMSC, and the finally
 * block publishes the result. Subclasses can hook processPdu, which sees the stored message
 * between its storage and the notification's removal. mTransactionState carries the outcome and
 * content uri to the observers, among them the attached retry scheduler.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.NotifyRespInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.RetrieveConf;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.pdu.PduPersister;
import com.pelvatix.common.VZUris;

import java.io.IOException;

/**
 * Handles an M-Notification.ind stored in the MMS store (VZUris's): fetches the message it announces
 * from its content location, stores it in the inbox in place of the notification and answers the
 * MMSC with an M-NotifyResp.ind (retrieved, or deferred when the download failed).
 */
public class NotificationTransaction extends Transaction implements Runnable {
    /** M-NotifyResp.ind status values. */
    private static final int STATUS_RETRIEVED = 0x81;
    private static final int STATUS_DEFERRED = 0x83;

    protected final String mContentLocation;
    /** The stored message: first the notification, once retrieved the message itself. */
    protected Uri mUri;
    protected NotificationInd mNotificationInd;
    /** Whether the user locked the notification before it was downloaded. */
    protected boolean mLocked;
    protected Uri mRetrieveUri;
    protected RetrieveConf mRetrieveConf;

    /**
     * @param contentLocation where the MMSC keeps the message
     * @param bundle holds the uri of the stored notification
     */
    public NotificationTransaction(Context context, int serviceId, TransactionSettings settings,
            String contentLocation, TransactionBundle bundle) {
        super(context, serviceId, settings, bundle);
        mContentLocation = contentLocation;
        // The content location also serves as the transaction's id.
        mId = contentLocation;
        String uri = bundle != null ? bundle.getUri() : null;
        if (uri != null) {
            mUri = Uri.parse(uri);
            try {
                // A load failure leaves mNotificationInd null, and then run() sends no
                // M-NotifyResp.ind at all.
                mNotificationInd = (NotificationInd) PduPersister.getPduPersister(context).load(mUri);
            } catch (MmsException e) {
                Log2.warn(NotificationTransaction.class, "NotificationTransaction: cannot load " + mUri, e);
            }
            // The lock flag is read now, from the notification, because the notification row is
            // deleted once the message is stored.
            mLocked = isLocked(context, mUri);
        }
        // every download attaches the retry scheduler, so a failed one is tried again
        attach(RetryScheduler.getInstance(context));
    }

    private static boolean isLocked(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, new String[] { Telephony.Mms.LOCKED }, null, null, null);
        try {
            // A null cursor or a missing row counts as unlocked.
            return c != null && c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public int getType() {
        return NOTIFICATION_TRANSACTION;
    }

    /**
     * Called with the retrieved message once it is stored (at mRetrieveUri), before the
     * notification is removed; stores the content location and the lock flag with it.
     */
    protected void processPdu(GenericPdu pdu) {
        updateContentLocation(mRetrieveUri, mContentLocation, mLocked);
    }

    /**
     * Stores the content location and the lock flag with a stored message.
     */
    protected void updateContentLocation(Uri uri, String contentLocation, boolean locked) {
        ContentValues values = new ContentValues(2);
        values.put(Telephony.Mms.CONTENT_LOCATION, contentLocation);
        values.put(Telephony.Mms.LOCKED, locked ? 1 : 0);
        mContext.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Downloads the message and stores it in the inbox. On success the state is 1, mRetrieveConf
     * and mRetrieveUri are set and mUri becomes the stored message; on failure nothing changes.
     */
    protected void retrieve() throws IOException, MmsException {
        byte[] resp = getPdu(mContentLocation);
        GenericPdu pdu = new PduParser(resp, false).parse();
        // Any other pdu type leaves the state unchanged, so run() answers deferred and then marks
        // the transaction failed.
        if (!(pdu instanceof RetrieveConf)) {
            Log2.warn(getClass(), "retrieve: invalid M-Retrieve.conf: " + pdu);
            return;
        }
        RetrieveConf conf = (RetrieveConf) pdu;
        PduPersister persister = PduPersister.getPduPersister(mContext);
        // The message is stored first, so if storing throws, the notification row is kept.
        Uri uri = persister.persist(conf, VZUris.getMmsInboxUri(), true, true, null);
        mRetrieveConf = conf;
        mRetrieveUri = uri;
        // processPdu runs before the delete, so the lock flag read from the notification reaches
        // the message before the notification is gone.
        processPdu(conf);
        if (mUri != null) {
            // the message takes the place of its notification
            mContext.getContentResolver().delete(mUri, null, null);
        }
        mUri = uri;
        Log2.d(getClass(), "retrieve: stored " + uri);
        // SUCCESS is set only after storage and cleanup have finished; an exception before this
        // line leaves the state as it was.
        mTransactionState.setState(TransactionState.SUCCESS);
    }

    /**
     * Tells the MMSC whether the message was retrieved or is left there for later.
     */
    private void sendNotifyRespInd(int status) throws MmsException, IOException {
        if (mNotificationInd == null) {
            return;
        }
        NotifyRespInd notifyRespInd = new NotifyRespInd(18, mNotificationInd.getTransactionId(), status);
        byte[] pdu = new PduComposer(mContext, notifyRespInd).make();
        // With getNotifyWapMMSC set, the response goes to the content location; otherwise sendPdu
        // is called without a URL.
        if (MmsConfig.getNotifyWapMMSC()) {
            sendPdu(pdu, mContentLocation);
        } else {
            sendPdu(pdu);
        }
    }

    @Override
    public void run() {
        try {
            Log2.d(getClass(), "run: launched: " + this);
            retrieve();
            // The status is retrieved (0x81) on success and deferred (0x83) otherwise; when
            // retrieve() throws, the catch skips the response entirely.
            sendNotifyRespInd(mTransactionState.getState() == TransactionState.SUCCESS
                    ? STATUS_RETRIEVED : STATUS_DEFERRED);
        } catch (Throwable t) {
            Log2.warn(getClass(), t);
        } finally {
            // mUri is the stored message after a success and the notification otherwise, so
            // observers get whichever row is left.
            mTransactionState.setContentUri(mUri);
            if (mTransactionState.getState() != TransactionState.SUCCESS) {
                // Anything but SUCCESS ends as FAILED; a failure while sending the response after
                // a successful download keeps SUCCESS.
                mTransactionState.setState(TransactionState.FAILED);
                Log2.logError(false, NotificationTransaction.class, "run: transaction failed");
            }
            // Observers, the retry scheduler included, are told in every case, also after an
            // exception.
            notifyObservers();
        }
    }
}
