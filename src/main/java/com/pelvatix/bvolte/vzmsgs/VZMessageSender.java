package com.pelvatix.bvolte.vzmsgs;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.Uri;

import com.pelvatix.bvolte.mms.transaction.MessageSender;
import com.pelvatix.bvolte.mms.transaction.MmsMessageSender;
import com.pelvatix.bvolte.mms.transaction.SmsMessageSender;
import com.pelvatix.bvolte.vzmsgs.wifi.messaging.VMASmsMessageSender;

/**
 * This class is intended as a factory for {@link MmsMessageSender} and {@link SmsMessageSender}.
 *
 */
public class VZMessageSender {

    /**
     * Holds whichever context was passed on the first getInstance call; later calls never replace
     * it.
     */
    private final Context context;
    private static VZMessageSender instance;

    private VZMessageSender(Context context) {
        this.context = context;
    }

    /**
     * Get hold of the message sender.
     * 
     * @param context context used when the single instance is first created
     * @return the shared {@link VZMessageSender} instance.
     */
    public synchronized static VZMessageSender getInstance(Context context) {
        // Lazy creation under the class lock, so concurrent first calls build exactly one instance
        // and later context arguments are ignored.
        if (instance == null) {
            instance = new VZMessageSender(context);
        }
        return instance;
    }

    /**
     * Sends an mms message via default telephony or via VMA
     * 
     * @param mmsUri uri of the message to send
     * @param messageId id of the message
     * @param useVMASend true to send via VMA, false to send via telephony
     * @return sender to the outgoing message
     */
    public MessageSender sendMms(Uri mmsUri, long messageId, boolean useVMASend) {
        // Both branches build an MmsMessageSender; only the final flag differs, choosing VMA or
        // telephony delivery.
        if (useVMASend) {
            Log2.d(VZMessageSender.class, "sendMms() via VMA");
            return new MmsMessageSender(context, mmsUri, messageId, true);
        } else {
            Log2.d(VZMessageSender.class, "sendMms() via  Telephony");
            return new MmsMessageSender(context, mmsUri, messageId, false);
        }
    }

    /**
     * SMS picks a different sender class per route: VMASmsMessageSender for VMA, SmsMessageSender
     * for telephony.
     */
    public MessageSender sendSms(String[] dest, String msgText, long messageId,
            boolean useVMASend) {
        if (useVMASend) {
            Log2.d(VZMessageSender.class, "sendSms() via VMA");
            return new VMASmsMessageSender(context, dest, msgText, messageId);
        } else {
            Log2.d(VZMessageSender.class, "sendSms() via  Telephony");
            return new SmsMessageSender(context, dest, msgText, messageId);
        }
    }

}
