/*
 * Queues an outgoing SMS by storing one message row per destination, then passing each stored row
 * id to the sync client's sync manager for sending.
 */
package com.pelvatix.bvolte.vzmsgs.wifi.messaging;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.google.android.mms.MmsException;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.transaction.SmsMessageSender;
import com.pelvatix.sync.SyncClient;

public class VMASmsMessageSender extends SmsMessageSender {

    /**
     * @param context            The context.
     * @param dests              The destination addresses.
     * @param msgText            The message body.
     * @param threadId           The thread id.
     */
    public VMASmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        super(context, dests, msgText , threadId);
    }

    @Override
    protected long[] queueMessage(long sendTime) throws MmsException {

        // Checks before anything is written to the store, so an empty text or an empty destination
        // list leaves no partial rows.
        if ((mMessageText == null) || (mNumberOfDests == 0)) {
            throw new MmsException("Null message body or dest.");
        }

        // Slot i matches mDests[i]. If the store returns null for a destination, that slot stays 0
        // and no send is requested for it, so callers cannot assume every id is real.
        long[] messageIds = new long[mNumberOfDests];
        for (int i = 0; i < mNumberOfDests; i++) {

            // Each row is marked read and uses the sender's timestamp and thread id.
            MessageData messageData = addMessageToStore(mContext, 4, mDests[i],
                    mMessageText, null /* subject */,
                    mTimestamp, true /* read */, mThreadId);
            if (messageData != null) {
                messageIds[i] = messageData.rowId;
                Log2.d(VMASmsMessageSender.class , "queueMessage: tid = " + mThreadId + ", dest = " + mDests[i] + ", rowId = " + messageIds[i]);
                // Sending is requested only after the row exists, so the sync manager always
                // receives a stored row id.
                SyncClient.getInstance().getSyncManager().sendSMS(messageIds[i]);
            }
        }
        return messageIds;
    }
}
