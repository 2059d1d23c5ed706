/*
 * Location slide part, built as a plain media part. Its static helpers read a vCard part into a
 * ContactStruct and pick the text to send for the location, preferring the card's address.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.mms.pdu.CharacterSets;
import com.pelvatix.vcard.android.syncml.pim.vcard.ContactStruct;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A shared location: a vCard part whose card holds a place.
 */
public class LocationModel extends MediaModel {

    public LocationModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
    }

    /**
     * The contact of a vCard part, from its data when held in memory, else from its uri; null when
     * neither can be read as a card.
     */
    public static ContactStruct getContact(Context context, Uri dataUri, byte[] data, int charset) {
        try {
            // In-memory data wins. The uri is read only when data is null, and then fully into
            // memory in 4096-byte reads.
            if (data == null && dataUri != null) {
                InputStream in = context.getContentResolver().openInputStream(dataUri);
                if (in != null) {
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        data = out.toByteArray();
                    } finally {
                        in.close();
                    }
                }
            }
            // data is still null here when there was no uri or the resolver gave no stream.
            if (data == null) {
                return null;
            }
            // A known charset is decoded by its MIME name; ANY_CHARSET falls back to UTF-8.
            String text = charset != CharacterSets.ANY_CHARSET
                    ? new String(data, CharacterSets.getMimeName(charset)) : new String(data, "UTF-8");
            return ContactStruct.constructContactFromVCard(text);
        } catch (Exception e) {
            Log2.w(LocationModel.class, "getContact: " + dataUri + ": " + e);
            return null;
        }
    }

    /**
     * The text a location is sent with: the address of the place, else the place itself.
     */
    public static String getFormattedMsg(ContactStruct contact) {
        // contact must not be null. A null or empty address falls back to getVZWLocation.
        return !TextUtils.isEmpty(contact.getAddress()) ? contact.getAddress() : contact.getVZWLocation();
    }
}
