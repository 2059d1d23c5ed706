/*
 * Narrows incoming broadcasts down to MMS WAP pushes and forwards each one as a start of
 * TransactionService; nothing in the push is parsed here.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * WAP push (MMS notification) receiver, registered with priority by ReceiverManager; hands the
 * push to the TransactionService, which retrieves what is pending.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(PushReceiver.class, "onReceive: " + intent);
        if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction())
                && "application/vnd.wap.mms-message".equals(intent.getType())) {
            // The copy keeps the action, type and extras, and setClass makes it an explicit
            // intent. The service only logs the action before handling every pending item,
            // whatever the push held.
            Intent service = new Intent(intent);
            service.setClass(context, TransactionService.class);
            context.startService(service);
        }
    }
}
