/*
 * Classifies message content either from a stored ordinal or from a file's mime type, falling back
 * to UNKNOWN.
 */
package oblafen.messaging.model;

import com.meldevo.utils.FileUtils;

public enum MessageContent {
    /**
     * This order fixes the ordinals that get(int) maps from: 0 is UNKNOWN and 2 is IMAGE.
     */
    UNKNOWN,TEXT, IMAGE, VIDEO, LINK, CONTACT, AUDIO;

    public static MessageContent get(int i) {
        // An index outside 0..6, negative ones included, throws and is caught, which gives
        // UNKNOWN.
        try {
            return MessageContent.values()[i];
        } catch (Exception e) {
        }
        return UNKNOWN;
    }

    public static MessageContent get(String filename, String filepath) {
        String mimetype = FileUtils.getMimeType(filename, filepath);
        if (mimetype != null) {
            // This is a prefix match, so "text/plain; charset=utf-8" is TEXT, and it runs before
            // the exact text/ checks below.
            if (mimetype.startsWith("text/plain")) {
                return TEXT;
            } else if (mimetype.startsWith("image/")) {
                return IMAGE;
            } else if (mimetype.startsWith("video/")) {
                return VIDEO;
            } else if (mimetype.startsWith("audio/")
                    || mimetype.equals("application/ogg")) {
                return AUDIO;
            } else if (mimetype.equals("text/link")) {
                return LINK;
            } else if (mimetype.equals("text/x-vcard")
                    || mimetype.equals("text/namecard")
                    || mimetype.equals("text/tel")
                    || mimetype.equals("text/mailto")
                    || mimetype.equals("text/vcard")) {
                return CONTACT;
            }
        }
        return UNKNOWN;
    }
}
