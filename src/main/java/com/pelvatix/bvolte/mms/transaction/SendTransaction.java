/*
 * Sends one stored outgoing MMS to the MMSC and records the outcome. run loads the M-Send.req from
 * the URI given at construction, stamps its date and sender, and posts the composed PDU. It then
 * parses the reply as an M-Send.conf and checks that its transaction id matches the request and
 * its status is OK. Only then is the message marked sent, its pending entry removed, its sync
 * mapping created or paired, and the state set to success. Every other path ends in a failed
 * state. The finally block always sets the message-store URI and notifies observers, including the
 * RetryScheduler attached in the constructor, which decides on a retry.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.MmsConfig;
import com.google.android.mms.MmsException;
import com.pelvatix.bvolte.mms.TimeOutException;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.pelvatix.bvolte.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendConf;
import com.google.android.mms.pdu.SendReq;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.bvolte.mms.util.SendingProgressTokenManager;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.IOException;
import java.util.Arrays;

/**
 * The SendTransaction is responsible for sending multimedia messages (MMS) to
 * the MMSC server. This transaction is used to send M-Send.req PDU and receive
 * M-Send.conf PDU from the server.
 */
public class SendTransaction extends Transaction implements Runnable {

    /**
     * URI of the stored M-Send.req. Its id also keys the sending progress token, and it may differ
     * from mRowId.
     */
    private final Uri mSendReqURI;
    private final long mRowId;
    private final MessageStore mStore;

    /**
     * Instantiates a new send transaction.
     *
     * @param context        the context
     * @param serviceId      the service id
     * @param settings       the settings
     * @param sendReqUri    the content uri
     */
    public SendTransaction(Context context, int serviceId, TransactionSettings settings,
            String sendReqUri) {
        // Uses the id at the end of the URI as the message store row id, for callers whose two ids
        // are the same.
        this(context, serviceId, settings, sendReqUri, ContentUris.parseId(Uri.parse(sendReqUri)));
    }

    /**
     * @param rowId the row id of the message in the message store, where it is not the id of
     *              its uri in the MMS store
     */
    public SendTransaction(Context context, int serviceId, TransactionSettings settings,
            String sendReqUri, long rowId) {
        super(context, serviceId, settings);

        /*
         * save the message uri and not the pdu.
         */
        mSendReqURI = Uri.parse(sendReqUri);
        // The row id is used for every store update.
        mRowId = rowId;
        // The request URI string also serves as this transaction's identifier.
        mId = sendReqUri;

        mStore = ApplicationSettings.getInstance(context).getMessageStore();

        // Because the scheduler is attached here, the final notifyObservers of every run reaches
        // it, and it detaches itself after handling the notification.
        attach(RetryScheduler.getInstance(context));
    }

    private void createOrUpdateMapping(long msgId, String mid, long threadId, long timestamp) {

        Log2.d(SendTransaction.class, "createOrUpdateMapping: luid=" + msgId);

        // Mapping is skipped entirely unless the account is provisioned for sync.
        if (!ApplicationSettings.getInstance().isVmaProvisioned()) {
            return;
        }

        VMASyncMessageMapper mapper = VMASyncMessageMapper.getInstance();
        // The write lock spans both the lookup and the pair-or-create step, so no other holder of
        // the lock can add a mapping for the same message id between them. The finally block
        // releases it even if either call throws.
        mapper.acquireWriteLock();
        try {

            VMAMapping mapping = mapper.findMmsMapping(mid, true);

            if (mapping != null) {
                Log2.d(getClass(), "createOrUpdateMapping: pairing with existing mapping: " + mapping);
                mapper.pairWithExistingVMAMapping(mapping, msgId, MessageType.MMS, threadId, timestamp);
            } else {
                Log2.d(getClass(), "createOrUpdateMapping: creating new mapping");
               mapper.createMmsMapping(msgId, threadId, mid, timestamp, 1);
            }
        } finally {
            mapper.releaseWriteLock();
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void run() {
        Log2.d(SendTransaction.class, "run: processing transaction: type=" + getType()
                + ", serviceId=" + getServiceId() + ", mId=" + mId);

        SendReq sendReq;
        try {
            sendReq = (SendReq) PduPersister.getPduPersister(mContext).load(mSendReqURI);

            long timestamp = System.currentTimeMillis();
            // The PDU date is in seconds while the store keeps milliseconds; for example, 12345 ms
            // becomes 12 s by integer division.
            sendReq.setDate(timestamp / 1000);

            /*
             * remember the send date in the database
             */
            mStore.updateMessage(mRowId, MessageType.MMS, timestamp, null, null, 0, null, null,
                    null, true, null, null);

            String lineNumber = MessageUtils.getLocalNumber();
            if (!TextUtils.isEmpty(lineNumber)) {
                sendReq.setFrom(new EncodedStringValue(lineNumber));
            }

            Log2.d(getClass(), "run: sending: " + Util.dumpPdu(mContext, sendReq));

            // The progress token is keyed by the URI's id, not mRowId, and is removed once sendPdu
            // returns.
            long rowId = ContentUris.parseId(mSendReqURI);
            byte[] response = sendPdu(SendingProgressTokenManager.get(rowId),
                    new PduComposer(mContext, sendReq).make());
            SendingProgressTokenManager.remove(rowId);

            Log2.d(getClass(), "run: send mms msg (" + mId + "), resp=" + new String(response));

            // A reply that does not parse yields null. Returning leaves the state unset, so
            // finally marks the transaction failed.
            SendConf conf = (SendConf) new PduParser(response, false).parse();
            if (conf == null) {
                Log2.warn(getClass(), "No M-Send.conf received.");
                return;
            }

            byte[] reqId = sendReq.getTransactionId();
            byte[] resId = conf.getTransactionId();
            // Arrays.equals also treats two null ids as equal, so a request and a reply that both
            // lack an id pass this check.
            if (!Arrays.equals(reqId, resId)) {
                Log2.warn(getClass(), "Inconsistent Transaction-ID: req=" + new String(reqId) + ", conf="
                        + new String(resId));
                return;
            }

            int respStatus = conf.getResponseStatus();
            if (respStatus != PduHeaders.RESPONSE_STATUS_OK) {
                // Whether the error is final depends on the reply text, not only its status code.
                // Fatal errors store FAILED, while others pass a null status, and respStatus is
                // recorded either way. The early return then lets finally mark the transaction
                // failed, so RetryScheduler considers a retry.
                boolean fatal = (AppUtils.shoudMmsRetry(getResponseText(response)) == false);
                MessageStatus status = fatal ? MessageStatus.FAILED : null;
                
                mStore.setMessageStatus(mRowId, MessageType.MMS, null, status, 
                        status == MessageStatus.FAILED, respStatus, 10, 
                        null, fatal, true, null, null);
                
                Log2.d(getClass(), "run: Server returned an error code: " + respStatus + " isFatalError: "
                        + fatal);

                return;
            }

            // The server's message id is stored with the sent status and used as the key of the
            // sync mapping.
            String messageId = PduPersister.toIsoString(conf.getMessageId());
            mStore.setMessageStatus(mRowId, MessageType.MMS, null, MessageStatus.SENT, false, 0, 0,
                    messageId, true, true, null, null);
            // sent: no longer pending (see MmsMessageSender)
            mStore.deletePendingMessage(mRowId);

            createOrUpdateMapping(mRowId, messageId, mStore.getThreadId(mRowId), timestamp);

            // Only this line sets success; any return or exception above it leaves the state for
            // finally to turn into failed.
            mTransactionState.setState(TransactionState.SUCCESS);
        } catch (TimeOutException e) {
            Log2.warn(getClass(), "run: TimeOut occured. Resize Media and try again");
            try {
                // A timeout shrinks the message's media to the timed-out size limit, so a retry
                // sends a smaller PDU. A resize failure is only logged, and in both cases the
                // unset state is turned into failed by finally.
                SlideshowModel.createFromMessageUri(mContext, mSendReqURI).finalResize(
                        mSendReqURI, MmsConfig.getMaxTimedOutMessageSize());
            } catch (MmsException e2) {
                Log2.warn(e2);
            }
        } catch (IOException e) {
            Log2.logError(false, getClass(), "Error sending:", e);
        } catch (Throwable t) {
            Log2.warn(getClass(), t);
        } finally {
            // Always runs: sets the URI that RetryScheduler needs (the message store's, whose id
            // its pending entry has) and turns any state other than success into failed before
            // notifying observers.
            mTransactionState.setContentUri(mStore.getMessageStoreUri(mRowId));
            if (mTransactionState.getState() != TransactionState.SUCCESS) {
                mTransactionState.setState(TransactionState.FAILED);
                Log2.error(SendTransaction.class, "run: delivery failed");
            }

            notifyObservers();
        }
    }
}
