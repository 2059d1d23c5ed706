/*
 * Holds the message's uri and id from construction; sendMessage checks the uri and takes one of
 * two paths. The telephony path marks the message pending, registers the progress token under the
 * uri's id and starts the transaction on a thread of its own, so the send and any retry happen
 * after sendMessage has returned.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.google.android.mms.MmsException;
import com.pelvatix.bvolte.mms.util.SendingProgressTokenManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.sync.SyncClient;

/**
 * The MessageSender for an MMS already stored: over VMA it is handed to the sync manager, over
 * telephony a SendTransaction posts it to the MMSC of the current APN, and the retry scheduler
 * takes over if that fails.
 */
public class MmsMessageSender implements MessageSender {

    private final Context mContext;
    private final Uri mMessageUri;
    private final long mMessageId;
    private final boolean mUseVMASend;

    /**
     * @param mmsUri uri of the stored message (its M-Send.req)
     * @param messageId row id of the message in the message store
     * @param useVMASend true to send over VMA, false over telephony
     */
    public MmsMessageSender(Context context, Uri mmsUri, long messageId, boolean useVMASend) {
        mContext = context;
        mMessageUri = mmsUri;
        mMessageId = messageId;
        mUseVMASend = useVMASend;
    }

    /**
     * Starts the send and returns at once, with the row id of the message.
     *
     * @param token the token the progress of the send is reported with
     */
    @Override
    public long[] sendMessage(long token) throws MmsException {
        if (mMessageUri == null) {
            throw new MmsException("Null message uri.");
        }
        Log2.d(MmsMessageSender.class, "sendMessage: uri = " + mMessageUri + ", id = " + mMessageId
                + ", vma = " + mUseVMASend);
        if (mUseVMASend) {
            // The VMA path neither marks the message pending nor registers the token.
            SyncClient.getInstance().getSyncManager().sendMMS(mMessageId);
        } else {
            // pending until the send succeeds, so the retry scheduler finds it when it fails
            ApplicationSettings.getInstance(mContext).getMessageStore().addPendingMessage(mMessageId);
            // The token is keyed by the uri's numeric last segment, not by mMessageId; a uri
            // without a numeric end makes parseId throw.
            SendingProgressTokenManager.put(ContentUris.parseId(mMessageUri), token);
            SendTransaction transaction = new SendTransaction(mContext, 0, new TransactionSettings(mContext),
                    mMessageUri.toString(), mMessageId);
            // A new thread is started for each send, so several sends can run at once.
            new Thread(transaction, "SendTransaction").start();
        }
        return new long[] { mMessageId };
    }
}
