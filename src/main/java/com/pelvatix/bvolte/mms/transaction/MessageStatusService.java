/*
 * Records the delivery status carried in an SMS status-report PDU against a stored message row.
 * Each intent supplies a raw "pdu" byte array and a "rowId". The PDU is parsed, its status code is
 * mapped to a MessageStatus, and the SMS row is updated in the message store obtained from
 * ApplicationSettings.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.app.IntentService;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class MessageStatusService extends IntentService
{
    public MessageStatusService()
	{
        super(MessageStatusService.class.getName());
        // If the process dies before onHandleIntent returns, the intent is redelivered, so the
        // status update is retried.
        setIntentRedelivery(true);
    }

    /** @see android.app.IntentService#onHandleIntent(android.content.Intent) */
    @Override
    protected void onHandleIntent(Intent intent)
	{
        byte[] pdu = intent.getByteArrayExtra("pdu");
        long rowId = intent.getLongExtra("rowId", 0);
        // 0 is the default when the extra is absent, so such intents are dropped without touching
        // the store.
        if(rowId == 0)
		{
            Log2.w(MessageStatusService.class, "onHandleIntent: no rowId in intent: " + intent);
            return;
        }
        Log2.d(MessageStatusService.class, "onHandleIntent: intent = " + intent + ", rowId = " + rowId);
        SmsMessage sms = pdu != null ? SmsMessage.createFromPdu (pdu) : null;
        // A missing pdu extra, or one for which createFromPdu returns null, ends handling with no
        // store update.
        if(sms == null)
		{
            Log2.w(MessageStatusService.class, "onHandleIntent: no parsable pdu in intent: " + intent + ", rowId = " + rowId);
            return;
        }
        int statusCode = sms.getStatus();
        MessageStatus status = MessageStatus.getSmsStatus (0, statusCode, true);
        boolean isStatusMessage = sms.isStatusReportMessage ();
        boolean updated = ApplicationSettings.getInstance(MessageStatusService.this).getMessageStore().setMessageStatus (
			rowId, MessageType.SMS, null, status, false, statusCode, 0, null, true, true, null, null);

        Log2.d(MessageStatusService.class, "onHandleIntent: rowId = " + rowId + ", status = " + status + ", statusCode = " + statusCode +
			", isStatusMessage = " + isStatusMessage + ", updated = " + updated);
    }
}
