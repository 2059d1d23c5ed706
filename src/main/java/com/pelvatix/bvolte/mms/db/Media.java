/*
 * Describes one media part with final fields; isEqual compares two of them field by field.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

public class Media {

    public final MediaType type;
    public final String source;
    public final Uri uri;
    public final String contentId;
    public final String contentType;

    public Media(MediaType type, String source, Uri uri, String contentId, String contentType) {
        this.type = type;
        this.source = source;
        this.uri = uri;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    /**
     * True when type matches and source, contentId, contentType and uri are equal, with two nulls
     * counting as equal; a null argument gives false. Because equals and hashCode are not
     * overridden, lists and hash-based collections still compare Media by identity.
     */
    public boolean isEqual(Media other) {
        if (other == this) {
            return true;
        } else if (other == null) {
            return false;
        } else {
            Media o = other;
            return o.type == type
                    && (source == null ? o.source == null : source.equals(o.source))
                    && (contentId == null ? o.contentId == null : contentId.equals(o.contentId))
                    && (contentType == null ? o.contentType == null : contentType.equals(o.contentType))
                    && (uri == null ? o.uri == null : uri.equals(o.uri));
        }
    }

    @Override
    public String toString() {
        return "{" + "type = " + type + ", source = " +
                source + ", contentId = " + contentId + ", contentType = " + contentType +
                ", uri = " + uri + '}';
    }
}
