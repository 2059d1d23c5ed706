/*
 * IntentService that sends an SMS reply for RESPOND_VIA_MESSAGE intents. On API 18 and later it
 * checks the action and extras, reads recipients from the intent's data URI and the text from
 * EXTRA_TEXT, and returns early if either is empty. The recipients are split on ';' and one SMS is
 * sent through VZMessageSender. Send failures are logged, not rethrown.
 */
package com.pelvatix.bvolte.mms.ui;

import app.platform.common.util.logging.Log2;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.transaction.MessageSender;
import com.pelvatix.bvolte.vzmsgs.VZMessageSender;

/**
 * Background service that handles Respond via Message intents from other apps
 * and sends the reply as an SMS.
 */
public class NoConfirmationSendService extends IntentService {
    private static final String TAG = "Mms/NoConfirmationSendService";
    private static final String ACTION_RESPOND_VIA_MESSAGE = "android.intent.action.RESPOND_VIA_MESSAGE";

    public NoConfirmationSendService() {
        super(NoConfirmationSendService.class.getName());

        // Ensure that if this service's process is killed while processing an intent, the intent
        // is redelivered to this service and processing continues.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log2.d("NoConfirmationSendService onHandleIntent");

        // Only handled on API 18 and later
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log2.d(NoConfirmationSendService.class,
                    ".onHandleIntent returning as this is pre API18 device");
            return;
        }
        
        final String action = intent.getAction();

        if (ACTION_RESPOND_VIA_MESSAGE.equals(action) == false)
        {
            Log2.d("NoConfirmationSendService onHandleIntent wrong action: " + action);
            return;
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Log2.d("Called to send SMS but no extras");
            return;
        }
        final String message = extras.getString(Intent.EXTRA_TEXT);
        // Recipients come from the intent data URI, not from the extras.
        final String recipients = Conversation.getRecipients(intent.getData());
        if (TextUtils.isEmpty(recipients)) {
            Log2.d("Recipient(s) cannot be empty");
            return;
        }
        // For example, "a;b" becomes two destinations, and the same text goes to both in a single
        // sendSms call.
        final String[] dests = TextUtils.split(recipients, ";");
        if (TextUtils.isEmpty(message)) {
            Log2.d("Message cannot be empty");
            return;
        }

        final MessageSender sender = VZMessageSender.getInstance(this).sendSms(dests,
                                                                                   message,
                                                                                   0L, false);
        // Exceptions are caught and logged, so onHandleIntent returns normally even when sending
        // fails.
        try {
            sender.sendMessage(0L);
        } catch (final Exception e) {
            Log2.error(TAG, "Failed to send SMS message, threadId=" + 0L, e);
        }
    }
}
