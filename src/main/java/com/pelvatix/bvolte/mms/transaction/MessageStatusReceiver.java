/*
 * Works in two steps: the broadcast arrives here, and the same intent is started again as a
 * service command, so the status is written outside onReceive.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.platform.common.util.logging.Log2;

/**
 * Receives the delivery report of a sent SMS (the "pdu" extra, the row id of the message) and hands
 * it to {@link MessageStatusService}, which records the status in the message store.
 */
public class MessageStatusReceiver extends BroadcastReceiver {

    public static final String MESSAGE_STATUS_RECEIVED_ACTION =
            "com.android.mms.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(MessageStatusReceiver.class, "onReceive: " + intent);
        if (MESSAGE_STATUS_RECEIVED_ACTION.equals(intent.getAction())) {
            // setClass keeps the action and the extras; intents with other actions are ignored.
            intent.setClass(context, MessageStatusService.class);
            context.startService(intent);
        }
    }
}
