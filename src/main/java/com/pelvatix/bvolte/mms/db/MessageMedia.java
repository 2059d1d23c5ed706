/*
 * Wraps a message's media parts, a Media array, and indexes it two ways when it is built: a set of
 * the parts' URIs and a bitmask of the media types present. Type checks read the bitmask. URI
 * checks read the set. Counting, searching and equality walk the array in order.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MessageMedia {

    private final Media[] media;

    private final HashSet<Uri> uris;

    /**
     * Bit n is set when some part has the MediaType whose ordinal is n. For example, a part at
     * ordinal 3 sets 8. Each ordinal needs to stay below 32 for its bit to be distinct.
     */
    private final int bits;

    public MessageMedia(List<Media> mediaList) {
        // Copies the list into an array, so later changes to the list do not reach this object.
        this(mediaList.toArray(new Media[mediaList.size()]));
    }

    public MessageMedia(Media[] media) {
        this.media = media;

        int nbrOfMediaItems = media.length;

        uris = new HashSet<Uri>(nbrOfMediaItems);

        int bits = 0;

        // A null array or a null element throws here, because every part's type and uri are read.
        for (Media m : media) {
            bits |= (1 << m.type.ordinal());
            uris.add(m.uri);
        }

        this.bits = bits;
    }

    /**
     * Counts the IMAGE, VIDEO and VCARD parts; needsLoading checks for the same three types.
     */
    public int getLoadableMedia() {
        int loadableMedia = 0;

        for (Media m : media) {
            MediaType mt = m.type;

            if ((mt == MediaType.IMAGE) || (mt == MediaType.VIDEO) || (mt == MediaType.VCARD)) {
                loadableMedia++;
            }
        }

        return loadableMedia;
    }

    /**
     * Returns the first part of the given type in array order, or null when there is none.
     */
    public Media getMedia(MediaType type) {
        for (Media m : media) {
            if (m.type == type) {
                return m;
            }
        }

        return null;
    }

    public Media[] getMedia() {
        return media;
    }

    /**
     * True if any part is something other than TEXT, GENERIC or SMIL.
     */
    public boolean hasMedia() {
        for (Media m : media) {
            MediaType mt = m.type;

            if ((mt != MediaType.TEXT) && (mt != MediaType.GENERIC) && (mt != MediaType.SMIL)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasMedia(Uri uri) {
        return uris.contains(uri);
    }

    public boolean hasMedia(MediaType type) {
        int bit = (1 << type.ordinal());

        return (bits & bit) != 0;
    }

    /**
     * Comparing the bitmasks first rejects different sets of types quickly. After that, the parts
     * are compared one by one in order, so the same parts in a different order are not equal.
     */
    public boolean isEqual(MessageMedia o) {
        if (o == this) {
            return true;
        }

        if ((o == null) || (o.bits != bits)) {
            return false;
        }

        Media[] oMedia = o.media;
        Media[] tMedia = media;

        if (oMedia == tMedia) {
            return true;
        }

        if ((oMedia == null) || (tMedia == null) || (oMedia.length != tMedia.length)) {
            return false;
        }

        int len = oMedia.length;

        for (int i = 0; i < len; i++) {
            if (!media[i].isEqual(o.media[i])) {
                return false;
            }
        }

        return true;
    }

    public boolean needsLoading() {
        for (Media m : media) {
            MediaType mt = m.type;

            if ((mt == MediaType.IMAGE) || (mt == MediaType.VIDEO) || (mt == MediaType.VCARD)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return Arrays.toString(media);
    }
}
