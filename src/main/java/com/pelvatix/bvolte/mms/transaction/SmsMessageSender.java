package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvatix.bvolte.mms.MmsConfig;
import com.google.android.mms.MmsException;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SmsMessageSender class is the MessageSender implementation for sending
 * SMS messages.
 */
public class SmsMessageSender implements MessageSender {

    protected final Context mContext;
    protected final String mMessageText;
    protected final String[] mDests;
    protected final int mNumberOfDests;
    protected final long mThreadId;
    protected long mTimestamp;
    protected final String mServiceCenter;
    protected final LocalBroadcastManager mBcastMgr;
    /**
     * Guards a one-time, process-wide registration of SmsReceiver for the send action.
     */
    private static final AtomicBoolean inited = new AtomicBoolean();
    /**
     * Boxed once and reused for the read and seen columns.
     */
    private static Integer zero = 0, one = 1;

    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        mMessageText = msgText;

        // The destinations are copied so later changes to the caller's array do not affect this
        // sender; null becomes zero destinations.
        if (dests != null) {
            mNumberOfDests = dests.length;
            mDests = new String[mNumberOfDests];
            System.arraycopy(dests, 0, mDests, 0, mNumberOfDests);
        } else {
            mNumberOfDests = 0;
            mDests = null;
        }

        mTimestamp = System.currentTimeMillis();
        mThreadId = threadId;
        // The service center is looked up once, from the thread, when the sender is built.
        mServiceCenter = getOutgoingServiceCenter(threadId);
        mBcastMgr = LocalBroadcastManager.getInstance(context);

        // compareAndSet ensures that only the first instance registers the receiver, even when
        // several are built at once.
        if (inited.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter("com.pelvatix.sms.transaction.SEND_MESSAGE");
            LocalBroadcastManager.getInstance(context).registerReceiver(SmsReceiver.getInstance(),
                    filter);
        }
    }

    /**
     * Gets the outgoing service center to use.
     * 
     * @param threadId
     *            the thread id
     * @return the outgoing service center of the thread
     */
    private String getOutgoingServiceCenter(long threadId) {
        // use the service specified by the recipient.
        return MsgThreadQuery.getContentLocation(mContext, threadId,
                MessageType.SMS);
    }

    protected MessageData addMessageToStore(Context context, int msgType, String address, String body,
            String subject, Long date, boolean isRead, long threadId) {
        ContentValues values = new ContentValues(7);

        values.put("type", msgType);
        values.put("address", address);
        if (date != null)
            values.put("date", date);
        values.put("read", isRead ? one : zero);
        values.put("seen", isRead ? one : zero);
        values.put("subject", subject);
        values.put("body", body);
        values.put("status", -1);

        // -1 means no thread is known; the thread_id column is then left out.
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }

        return ApplicationSettings.getInstance(context).getMessageStore()
                .addMessage(MessageType.SMS, values, false, null, null, null, true, null, null);
    }


    /**
     * Stores the message for each destination and requests it to be sent.
     * 
     * @param token the token to represent this send request
     * @return the row ids of the stored messages
     */
    protected long[] queueMessage(long token) throws MmsException {
        // A null body or no destinations is rejected before anything is stored; an empty string
        // body is still accepted.
        if (mMessageText == null || mNumberOfDests == 0) {
            // Don't try to send an empty message.
            throw new MmsException("Null message body or dest.");
        }

        // A store failure leaves 0 in that slot of rowIds instead of aborting the rest of the
        // destinations.
        long[] rowIds = new long[mNumberOfDests];
        for (int i = 0; i < mNumberOfDests; i++) {

            String dest = mDests[i];

            /*
             * store the message as queued (type 6) and remember its row id.
             */
            MessageData msgData = addMessageToStore(mContext, 6, dest, mMessageText, null, mTimestamp, true,
                    mThreadId);

            if (msgData != null) {
                rowIds[i] = msgData.rowId;
            } else{
                Log2.warn(getClass(), "queueMessage: failed to queue message for " + mThreadId + " / " + dest);
            }
        }

        // broadcast a request to send the message.
        if(!MmsConfig.isTabletDevice()) {
            // One broadcast covers all queued rows, and it is never sent on tablets, so the rows
            // stay queued there.
            mBcastMgr.sendBroadcast(new Intent("com.pelvatix.sms.transaction.SEND_MESSAGE", null, mContext,
                    SmsReceiver.class));
        }

        return rowIds;
    }

    @Override
    public long[] sendMessage(final long token) throws MmsException {
        // The token is not used for SMS; the row ids are returned once the messages are queued,
        // before any send happens.
        return queueMessage(token);
    }
}
