/*
 * Reads a vCard from a content uri in the constructor, so a failure to open or parse it comes out
 * as the constructor's exception. getContactPicture later decodes the card's first photo that
 * carries inline bytes.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Photo;

/**
 * A vCard attachment of a message, read from its uri.
 */
public class VCardModel extends MediaModel {
    private final VCard vcard;

    /** contentType: the part's content type when known, else null (then text/x-vCard). */
    public VCardModel(Context context, Uri uri, String contentType) throws Exception {
        // The uri's last path segment is the source name; the superclass opens the uri once for
        // its size before the card is read.
        super(context, contentType != null ? contentType : "text/x-vCard", uri.getLastPathSegment(), uri);
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // first() keeps only the first card of the stream; no card, or no stream from the
            // resolver, leaves vcard null.
            vcard = in != null ? Ezvcard.parse(in).first() : null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** The first photo of the card, or null when it has none. */
    public Bitmap getContactPicture() {
        if (vcard == null) {
            return null;
        }
        List<Photo> photos = vcard.getPhotos();
        // Photos with no inline data are skipped.
        for (Photo photo : photos) {
            byte[] data = photo.getData();
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        Log2.d(VCardModel.class, "getContactPicture: no photo");
        return null;
    }
}
