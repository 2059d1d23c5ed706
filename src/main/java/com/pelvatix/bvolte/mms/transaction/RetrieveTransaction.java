package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.bvolte.mms.MmsConfig;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.AcknowledgeInd;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.RetrieveConf;
import com.pelvatix.bvolte.mms.ui.MessageUtils;

import java.io.IOException;

/**
 * Retrieves the MM and then sends the M-Acknowledge.ind to the MMSC.
 */
public class RetrieveTransaction extends NotificationTransaction implements
        Runnable {

    /**
     * Constructor.
     * 
     * @param context
     *            Context.
     * @param serviceId
     *            Service ID.
     * @param settings
     *            Settings related to connection.
     * @param contentLocation
     *            Url location of the MM to retrieve.
     * @param bundle
     *            The Transaction bundle.
     */
    public RetrieveTransaction(Context context, int serviceId,
            TransactionSettings settings, String contentLocation,
            TransactionBundle bundle) {
                    super(context, serviceId, settings, contentLocation, bundle);
    }

    /**
     * Sends the M-Acknowledge.ind pdu to the MMSC.
     * @param conf The M-Retrieve.conf pdu sent from the MMSC.
     * @throws IOException if failed to send the M-Acknowledge.ind.
     * @throws MmsException if the M-Acknowledge.ind cannot be made.
     */
    private void sendAcknowledgeInd(RetrieveConf conf) throws IOException, MmsException {
        // Send M-Acknowledge.ind to MMSC if required.
        // If the Transaction-ID isn't set in the M-Retrieve.conf, it means
        // the MMS proxy-relay doesn't require an ACK.
        byte[] tranId = conf.getTransactionId();
        // A null Transaction-ID means no acknowledgement is sent at all; this method then returns
        // without touching the network.
        if (tranId != null) {
            // Create M-Acknowledge.ind (MMS version 1.2)
            GenericPdu ind = new AcknowledgeInd(
                    18, tranId);

            // insert the 'from' address per spec
            String lineNumber = MessageUtils.getLocalNumber();
            // The From header is optional here: a null or empty local number leaves it unset
            // rather than sending an empty address.
            if ((lineNumber != null) && (lineNumber.length() != 0)) {
                ind.setFrom(new EncodedStringValue(lineNumber));
            }

            // Pass a Content Location header to the server
            if (MmsConfig.getNotifyWapMMSC()) {
                // The two branches build the same PDU and differ only in whether the content
                // location is passed to sendPdu as the target.
                byte[] response = (new PduComposer(mContext, ind)).make();
                sendPdu(response, mContentLocation);
            } else {
                byte[] response = (new PduComposer(mContext, ind)).make();
                sendPdu(response);
            }
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Checks if a NotificationTransaction is equivalent to this request. The request must be
     * retrieving the same message and defined by the MultiMedia Message Notification (m-notify)
     * object OR target the same message retrieval action in a RetrieveTransaction.
     * 
     * @param r RetrieveTransaction to match against
     * @return TRUE if there is a match, FALSE otherwise
     */
    @Override
    public boolean isEquivalent(Transaction r) {
        // Equivalence needs an exact class match (subclasses do not count) plus an equal mId, so a
        // retrieve and a notification for the same message collapse into one request.
        if ((RetrieveTransaction.class.equals(r.getClass()) || NotificationTransaction.class.equals(r.getClass())) 
                && mId.equals(r.mId)) { 
            return true;
        }
        return false;
    }

    @Override
    protected void processPdu(GenericPdu pdu) {
        // save the actual content-location (header 0x83) with the stored message; the PDU
        // classes keep their headers to themselves, so it goes into the stored row.
        // The lock flag is copied from the notification so a retrieved message keeps the locked
        // state the notification already had.
        updateContentLocation(mRetrieveUri, mContentLocation, mLocked);
    }


    @Override
    public void run() {
        try {
            Log2.d(getClass(), "run: launched: " + this);
            retrieve();
            // The acknowledgement is only sent once retrieve() produced a stored URI; a failed
            // acknowledgement throws into the catch below, even after a successful retrieve.
            if (mRetrieveUri != null) sendAcknowledgeInd(mRetrieveConf);
        } catch (Throwable t) {
            Log2.warn(getClass(), t);
        } finally {
            // The finally block always records the URI and notifies observers, so RetryScheduler
            // sees every outcome, including thrown errors; any state other than 1 is forced to 2.
            mTransactionState.setContentUri(mUri);
            if (mTransactionState.getState() != TransactionState.SUCCESS) {
                mTransactionState.setState(TransactionState.FAILED);
                Log2.logError(false, RetrieveTransaction.class, "run: transaction failed");
            }
            notifyObservers();
        }
    }
}
