/*
 * Classifies message content, mapping both stored ordinals and MIME type strings to a constant. It
 * also flags which kinds allow several attachments; only LOCATION and GIFT_RECEIVED set that flag.
 */
package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import java.util.Locale;

public enum MessageContent {

    /**
     * Ordinals are stored and matched in queries such as MediaQuery's, so adding or reordering
     * constants changes what stored numbers mean.
     */
    UNKNOWN(false),
    IMAGE(false),
    VIDEO(false),
    LINK(false),
    LOCATION(true),
    CONTACT(false),
    AUDIO(false),
    GIFT_RECEIVED(true),
    GIFT_SENT(false),
    GIFT_CANCELLED(false),
    GLYMPSE_RECEIVED(false),
    GLYMPSE_SENT(false);

    private final boolean multiAttach;

    private MessageContent(boolean multiAttach) {
        this.multiAttach = multiAttach;
    }

    /**
     * Any out-of-range ordinal, such as -1 or 12 with these twelve constants, is logged and mapped
     * to UNKNOWN instead of throwing.
     */
    public static MessageContent get(int ordinal) {
        MessageContent content;
        try {
            content = values()[ordinal];
        } catch (Exception e) {
            Log2.logException(MessageContent.class, e);
            content = UNKNOWN;
        }
        return content;
    }

    public static MessageContent get(String contentType) {
        if (contentType != null) {
            // The type is lowercased with Locale.US, so matching ignores case on any device
            // locale; for example "Image/PNG" gives IMAGE. Null or unmatched types give UNKNOWN.
            contentType = contentType.toLowerCase(Locale.US);
            if (contentType.startsWith("image/")) {
                return IMAGE;
            }
            if (contentType.startsWith("video/")) {
                return VIDEO;
            }
            if (contentType.startsWith("audio/") || contentType.equals("application/ogg")) {
                return AUDIO;
            }
            if (contentType.equals("text/link")) {
                return LINK;
            }
            if (contentType.equals("text/x-vcard")) {
                return LOCATION;
            }
            if (contentType.equals("text/namecard") || contentType.equals("text/tel")
                    || contentType.equals("text/mailto")) {
                return CONTACT;
            }
        }
        return UNKNOWN;
    }

    public boolean isMultiAttach() {
        return multiAttach;
    }
}
