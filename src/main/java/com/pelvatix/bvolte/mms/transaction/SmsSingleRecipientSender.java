/*
 * Sends one stored outgoing SMS to a single address through SmsManager. The constructor reads the
 * delivery-report preference and resolves the row's store URI. sendMessage rewrites email or alias
 * destinations for the email gateway, splits the text, moves the row to SENDING and submits the
 * parts with sent and delivery PendingIntents keyed by the row id. Sent broadcasts go to
 * SmsReceiver with MESSAGE_SENT_ACTION and reach SmsReceiverService.handleSmsSent.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.pelvatix.bvolte.mms.MmsConfig;
import com.google.android.mms.MmsException;
import com.pelvatix.bvolte.mms.TelephonyUtil;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.bvolte.mms.util.Prefs;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;

public class SmsSingleRecipientSender extends SmsMessageSender {
    private final boolean mRequestDeliveryReport;
    private final MessageStore mStore;
    private final long mRowId;
    private final Uri mUri;
    /**
     * Not final because sendMessage replaces it with the gateway address when the destination is
     * an email or alias.
     */
    private String mDest;

    public SmsSingleRecipientSender(Context context, String dest, String msgText, long threadId,
            long rowId) {
        super(context, null, msgText, threadId);
        // Delivery reports are requested unless the preference is turned off.
        mRequestDeliveryReport = Prefs.getBoolean("pref_key_delivery_reports", true);

        // Get the message store instance
        mStore = ApplicationSettings.getInstance(context).getMessageStore();
        mDest = dest;
        mUri = mStore.getMessageStoreUri(rowId);
        mRowId = rowId;
    }

    @Override
    public long[] sendMessage(long token) throws MmsException {
        if (mMessageText == null) {
            // Don't try to send a message without a body.
            throw new MmsException("Null message body or have multiple destinations.");
        }
        SmsManager smsManager = SmsManager.getDefault();

        String messageText;
        if (MmsConfig.getEmailGateway() != null
                && (TelephonyUtil.isEmailAddress(mDest) || MessageUtils.isAlias(mDest))) {
            messageText = mDest + " " + mMessageText;
            mDest = MmsConfig.getEmailGateway();
        } else {
            messageText = mMessageText;
        }

        ArrayList<String> messages = smsManager.divideMessage(messageText);

        int msgCount = messages.size();

        // This check runs before the status change, so a failed split leaves the row untouched.
        if (msgCount == 0) {
            throw new MmsException("SmsMessageSender.sendMessage: divideMessage returned "
                    + "empty messages. Original message is \"" + mMessageText + "\"");
        }

        // The row moves to SENDING before anything is submitted. If the update fails, sendMessage
        // throws and nothing is sent.
        boolean moved = mStore.setMessageStatus(mRowId, MessageType.SMS, null, MessageStatus.SENDING, false, 0, 0, null, false, true, null , null);
        if (!moved) {
            throw new MmsException(SmsSingleRecipientSender.class.getName()
                    + ".sendMessage: couldn't change message to outbox: " + mRowId);
        }
        // On tablet devices nothing is handed to SmsManager, and the row stays in SENDING while
        // its id is still returned.
        if (!MmsConfig.isTabletDevice()) {
	        ArrayList<PendingIntent> deliveryIntents =  new ArrayList<PendingIntent>(msgCount);
	        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(msgCount);
	        for (int i = 0; i < msgCount; i++) {
	            if (mRequestDeliveryReport) {
	                Log2.d(SmsSingleRecipientSender.class, "SMS: asking for delivery report");
	                Intent intent = new Intent("com.android.mms.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED",
	                        mUri, mContext, MessageStatusReceiver.class);
	                intent.putExtra(SmsReceiverService.INTENT_ROW_ID, mRowId);
	                deliveryIntents.add(PendingIntent.getBroadcast(mContext, 0, intent, 0));
	            }
	            Intent intent = new Intent(SmsReceiverService.MESSAGE_SENT_ACTION,
	                    mUri, mContext, SmsReceiver.class);
	            intent.putExtra(SmsReceiverService.INTENT_ROW_ID, mRowId);
	            if (i == msgCount -1) {
	                intent.putExtra(SmsReceiverService.EXTRA_MESSAGE_SENT_SEND_NEXT, true);
	            } else {
	                intent.putExtra(SmsReceiverService.EXTRA_MESSAGE_SENT_SEND_NEXT, false);
	            }
	            // The last part uses request code 1. This keeps its PendingIntent apart from those
	            // of the earlier parts, which share the same action, data and class, so that its
	            // SEND_NEXT=true extra is not merged into theirs.
	            sentIntents.add(PendingIntent.getBroadcast(mContext, i == msgCount - 1 ? 1 : 0, intent, 0));
	        }
	
	        try {
	        	 String checkSumAddress = ApplicationSettings.parseAdddressForChecksum(mDest);
	
	            smsManager.sendMultipartTextMessage(mDest, mServiceCenter, messages, sentIntents,
	                    deliveryIntents);
	
	            Log2.d(getClass(), "sendMessage: address=" + mDest + ",address="
	                + checkSumAddress + ",threadId="
	                + mThreadId + ", rowId=" + mRowId + ", msgs.count=" + msgCount);
	        } catch (Exception ex) {
	            // Any exception from SmsManager is wrapped in an MmsException, which
	            // sendFirstQueuedMessage turns into a FAILED row. The row has already been moved
	            // to SENDING at this point.
	            throw new MmsException("SmsMessageSender.sendMessage: caught " + ex +
	                    " from SmsManager.sendTextMessage()");
	        }
        }

        Log2.d(SmsSingleRecipientSender.class, "sendMessage: address=" + mDest + ",threadId="
                + mThreadId + ", rowId=" + mRowId + ", msgs.count=" + msgCount);

         // The token is ignored, and the result is always a single-element array holding the row
         // id.
         return new long[] { mRowId };
    }
}
