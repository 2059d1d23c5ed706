/*
 * Keeps one process-wide pair of high-priority receivers, one for SMS and one for MMS WAP push,
 * registered against the application context. Both static fields are set together on register and
 * cleared together on unregister, and the SMS receiver field serves as the flag for whether the
 * pair is registered. Both methods are synchronized on the class, so concurrent calls cannot
 * register twice or unregister a half-cleared pair.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.pelvatix.VMASDK;

public class ReceiverManager {
    /**
     * Non-null exactly when prioritySmsReceiver is non-null; both are assigned and cleared
     * together below.
     */
    private static PushReceiver priorityPushReceiver;
    private static PriorityPrivilegedSmsReceiver prioritySmsReceiver;

    public static synchronized void registerPriorityReceivers() {
        Context context = VMASDK.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context);
        boolean registerPrioriyHighReceiverEnabled = true;
        boolean alreadyRegistered = prioritySmsReceiver != null;
        Log2.d(ReceiverManager.class, "registerPriorityReceivers: receivers already registered: " + alreadyRegistered + ", register highpriorityreceiver enabled: " + registerPrioriyHighReceiverEnabled);

        // Skipping when already registered makes repeated calls harmless.
        if (prioritySmsReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // Priority 99 places this receiver ahead of lower-priority receivers of the ordered
            // broadcast.
            intentFilter.setPriority(99);
            intentFilter.addCategory("android.intent.category.DEFAULT");
            prioritySmsReceiver = new PriorityPrivilegedSmsReceiver();
            // Requiring BROADCAST_SMS limits delivery to senders holding that permission.
            context.registerReceiver(prioritySmsReceiver, intentFilter, "android.permission.BROADCAST_SMS", null);
            IntentFilter pushIntentFilter = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED");
            pushIntentFilter.setPriority(99);

            try {
                // addDataType declares a checked exception for malformed MIME types, hence the try
                // block; on failure the filter is still registered without the type.
                pushIntentFilter.addDataType("application/vnd.wap.mms-message");
            } catch (Exception e) {
                Log2.warn(e);
            }
            priorityPushReceiver = new PushReceiver();
            context.registerReceiver(priorityPushReceiver, pushIntentFilter, "android.permission.BROADCAST_WAP_PUSH", null);
        }
    }

    public static synchronized void unregisterPriorityReceiver() {
        Log2.d(ReceiverManager.class, "unregisterPriorityReceivers: registered: " + (prioritySmsReceiver != null));

        // Both receivers are unregistered and nulled together, so a later
        // registerPriorityReceivers call registers a fresh pair.
        if (prioritySmsReceiver != null) {
            Context context = VMASDK.getApplicationContext();
            context.unregisterReceiver(prioritySmsReceiver);
            context.unregisterReceiver(priorityPushReceiver);
            prioritySmsReceiver = null;
            priorityPushReceiver = null;
        }
    }
}
