package com.pelvatix.bvolte.mms.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.SendReq;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import app.platform.common.util.logging.Log2;

/**
 * Text dumps of intents, bundles and messages for the logs, and media helpers.
 */
public class Util {

    public static String dumpBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /** Returns the intent and its extras as text, the extras each on a line after indent when given. */
    public static String dumpIntent(Intent intent, String indent) {
        if (intent == null) {
            return "null";
        }
        if (indent == null) {
            return intent + " extras = " + dumpBundle(intent.getExtras());
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append('\n').append(indent).append(key).append(" = ").append(extras.get(key));
            }
        }
        return sb.toString();
    }

    public static String dumpPdu(Context context, SendReq req) {
        if (req == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("SendReq: to = ");
        EncodedStringValue[] to = req.getTo();
        if (to != null) {
            for (EncodedStringValue addr : to) {
                sb.append(addr.getString()).append(' ');
            }
        }
        EncodedStringValue subject = req.getSubject();
        sb.append(", subject = ").append(subject != null ? subject.getString() : null);
        sb.append(", parts = ").append(req.getBody() != null ? req.getBody().getPartsNum() : 0);
        return sb.toString();
    }

    public static String dumpSms(SmsMessage sms) {
        if (sms == null) {
            return "null";
        }
        return "SmsMessage: from = " + sms.getOriginatingAddress() + ", time = " + sms.getTimestampMillis()
                + ", length = " + (sms.getMessageBody() != null ? sms.getMessageBody().length() : 0);
    }

    /** Returns the length of the ringtone in ms, 0 when it cannot be read. */
    public static long getRingtoneDuration(Uri uri) {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        if (settings == null || uri == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(settings.getContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            Log2.warn(Util.class, "getRingtoneDuration: " + uri, e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
