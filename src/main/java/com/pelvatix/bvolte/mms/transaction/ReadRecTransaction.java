/*
 * Builds and sends an MMS read report (M-Read-Rec.Ind) for one message. The constructor pulls the
 * message id, original sender and read status from the transaction bundle and rejects incomplete
 * input. run composes the PDU with the local number as the From address, sends it, and records
 * SUCCESS or FAILED. Attached observers, including the retry scheduler, are notified once the
 * attempt ends.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.ReadRecInd;
import com.pelvatix.bvolte.mms.ui.MessageUtils;

import java.io.IOException;

public class ReadRecTransaction extends Transaction
        implements Runnable {
    /**
     * Bundle keys the caller must use when filling the TransactionBundle read by the constructor.
     */
    public static final String SENDER = "sender";
    public static final String STATUS = "status";
    public static final String MESSAGE_ID = "mid";
    private final String sender;
    private final int status;
    private final String messageId;

    public ReadRecTransaction(Context context, int serviceId, TransactionSettings connectionSettings, TransactionBundle data) {
        super(context, serviceId, connectionSettings, data);
        Bundle parameters = data.getBundle();
        // The message id also becomes the base transaction id, so observers see this read report
        // under the id of the message it reports on.
        this.messageId = parameters.getString(MESSAGE_ID);
        super.mId = this.messageId;
        this.sender = parameters.getString(SENDER);
        this.status = parameters.getInt(STATUS);
        // Bundle.getInt returns 0 for a missing key, so a status of 0 counts as absent; for
        // example, a bundle with only "mid" and "sender" is rejected here.
        if (this.messageId == null || this.sender == null || this.status == 0) {
            throw new IllegalArgumentException("Invalid arguments: " + parameters);
        }
        // Registering the retry scheduler here lets the notifyObservers call at the end of run
        // reach it after either outcome.
        attach(RetryScheduler.getInstance(context));
    }

    @Override
    public int getType() {
        // Fixed type code reported for read-report transactions.
        return 3;
    }

    @Override
    public void run() {
        Log2.d(ReadRecTransaction.class, "run: serviceId = " + getServiceId() + ", mId = " + super.mId + ", sender = " + this.sender + ", status = " + this.status);
        try {
            String phoneNumber = MessageUtils.getLocalNumber();
            if (phoneNumber == null || phoneNumber.length() == 0) {
                // With no known local number, the MMS placeholder token goes in the From header
                // instead of a real address.
                phoneNumber = "insert-address-token";
            }
            ReadRecInd readRecInd = new ReadRecInd(new EncodedStringValue(phoneNumber), this.messageId.getBytes(), PduHeaders.CURRENT_MMS_VERSION, this.status, new EncodedStringValue[]{new EncodedStringValue(this.sender)});
            // MMS PDU dates are in seconds, so milliseconds are divided by 1000; for example,
            // 1700000000123 ms becomes 1700000000.
            readRecInd.setDate(System.currentTimeMillis() / 1000);
            sendPdu(new PduComposer(this.mContext, readRecInd).make());
            this.mTransactionState.setState(TransactionState.SUCCESS);
        } catch (IOException e) {
            Log2.d(getClass(), "Failed to send M-Read-Rec.Ind.", e);
        } catch(Exception runtimeException) {
            Log2.warn(getClass(), "Unexpected RuntimeException.", runtimeException);
        } finally {
            // Any path that did not reach SUCCESS, whether an IOException or another exception,
            // ends as FAILED before observers are notified.
            if (mTransactionState.getState() != TransactionState.SUCCESS) {
                mTransactionState.setState(TransactionState.FAILED);
            }
            notifyObservers();
        }
    }
}
