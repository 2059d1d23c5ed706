/*
 * Keeps the DRM type and uri as given and parses the inner media type once, in the constructor.
 * getContentType falls back to the DRM type. Forwarding is refused only for the message type,
 * compared ignoring case.
 */
package com.pelvatix.bvolte.mms.drm;

import android.net.Uri;

import java.nio.charset.StandardCharsets;

/**
 * An OMA DRM v1 message (application/vnd.oma.drm.message) read without the DRM framework: the
 * content type of the media inside it, taken from the headers of its one body part. Forward-lock
 * content (every such message without separate rights) may not be forwarded.
 */
public class DrmWrapper {
    private static final String DRM_MESSAGE = "application/vnd.oma.drm.message";

    private final String mDrmContentType;
    private final Uri mUri;
    private final String mContentType;

    public DrmWrapper(String drmContentType, Uri uri, byte[] data) {
        mDrmContentType = drmContentType;
        mUri = uri;
        // Null data leaves the inner type unknown, so getContentType returns the DRM type.
        mContentType = data != null ? findContentType(data) : null;
    }

    /** The first Content-Type header inside the message, or null. */
    private static String findContentType(byte[] data) {
        // Only the first 1024 bytes are scanned. ISO-8859-1 maps each byte to one char, so indexes
        // into the text match byte offsets.
        String text = new String(data, 0, Math.min(data.length, 1024), StandardCharsets.ISO_8859_1);
        // The header name is matched ignoring case through a lower-cased copy; the index found
        // there is then used on the original text.
        int start = text.toLowerCase().indexOf("content-type:");
        if (start < 0) {
            return null;
        }
        start += "content-type:".length();
        // The value ends at the first CR after the header, else at an LF, else at the end of the
        // scanned text.
        int end = text.indexOf('\r', start);
        if (end < 0) {
            end = text.indexOf('\n', start);
        }
        String type = (end < 0 ? text.substring(start) : text.substring(start, end)).trim();
        int semi = type.indexOf(';');
        // Parameters are dropped, so "Content-Type: image/jpeg; name=a.jpg" gives "image/jpeg".
        return semi >= 0 ? type.substring(0, semi).trim() : type;
    }

    /** The media's own content type; the DRM type when it cannot be read. */
    public String getContentType() {
        return mContentType != null ? mContentType : mDrmContentType;
    }

    public boolean isAllowedToForward() {
        return !DRM_MESSAGE.equalsIgnoreCase(mDrmContentType);
    }
}
