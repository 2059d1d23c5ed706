/*
 * Holds a text part with its content already decoded to a string, and decodes a PDU part's bytes
 * by the charset number the part carries.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduPart;

import java.io.UnsupportedEncodingException;

/**
 * A text part of a slide.
 */
public class TextModel extends MediaModel {
    private final String mText;

    public TextModel(Context context, String contentType, String src, Uri uri, String text) {
        super(context, contentType, src, uri);
        mText = text;
    }

    public String getText() {
        return mText;
    }

    /**
     * The text of a part held in memory, decoded with its charset (UTF-8 when it names none or one
     * unknown); null when the part holds no data.
     */
    public static String getText(PduPart part) {
        byte[] data = part.getData();
        if (data == null) {
            return null;
        }
        int charset = part.getCharset();
        // ANY_CHARSET means the part names none; otherwise the number's MIME name picks the
        // decoder, and a number that cannot be mapped or decoded is logged and falls through to
        // UTF-8.
        if (charset != CharacterSets.ANY_CHARSET) {
            try {
                return new String(data, CharacterSets.getMimeName(charset));
            } catch (UnsupportedEncodingException e) {
                Log2.w(TextModel.class, "getText: charset " + charset + ": " + e);
            }
        }
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }
}
