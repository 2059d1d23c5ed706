/*
 * Holds the base URIs of the SMS, MMS and combined stores in static fields that init switches. The
 * MMS box, part and conversation URIs are built from the current bases. Each getter reads the
 * field when it is called, so a URI obtained before init keeps the old base.
 */
package com.pelvatix.common;

import android.net.Uri;
import android.provider.Telephony;

/**
 * URIs of the SMS/MMS store the engine works on: the phone's telephony providers on a handset, the
 * engine's own providers in over-the-top mode (tablet).
 */
public class VZUris {

    /**
     * These start at the telephony providers, so the getters work even if init is never called.
     */
    private static Uri smsUri = Telephony.Sms.CONTENT_URI;
    private static Uri mmsUri = Telephony.Mms.CONTENT_URI;
    private static Uri mmsSmsUri = Telephony.MmsSms.CONTENT_URI;

    public static void init(boolean overTheTopMode) {
        // init(false) sets the telephony providers again, so the mode can be switched back.
        if (overTheTopMode) {
            smsUri = Uri.parse("content://bvolte.v4b.sms");
            mmsUri = Uri.parse("content://bvolte.v4b.mms");
            mmsSmsUri = Uri.parse("content://bvolte.v4b.mms-sms");
        } else {
            smsUri = Telephony.Sms.CONTENT_URI;
            mmsUri = Telephony.Mms.CONTENT_URI;
            mmsSmsUri = Telephony.MmsSms.CONTENT_URI;
        }
    }

    public static Uri getSmsUri() {
        return smsUri;
    }

    public static Uri getMmsUri() {
        return mmsUri;
    }

    public static Uri getMmsSentUri() {
        return Uri.withAppendedPath(mmsUri, "sent");
    }

    public static Uri getMmsInboxUri() {
        return Uri.withAppendedPath(mmsUri, "inbox");
    }

    public static Uri getMmsOutboxUri() {
        return Uri.withAppendedPath(mmsUri, "outbox");
    }

    public static Uri getMmsPartUri() {
        return Uri.withAppendedPath(mmsUri, "part");
    }

    public static Uri getMmsSmsConversationUri() {
        return Uri.withAppendedPath(mmsSmsUri, "conversations");
    }

    /** The thread of the recipients given as its "recipient" parameters, created when there is none. */
    public static Uri getMmsSmsThreadIdUri() {
        return Uri.withAppendedPath(mmsSmsUri, "threadID");
    }

    public static Uri getMmsSmsCanonical() {
        return Uri.withAppendedPath(mmsSmsUri, "canonical-address");
    }
}
