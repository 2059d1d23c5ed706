/*
 * Maps each media element tag string to a constant and back. The static block fills a lookup table
 * from the tags after all constants exist, so get finds a constant by its tag in one map lookup.
 */
package oblafen.messaging.model;

import java.util.HashMap;

public enum MediaType {
    TEXT(MediaType.ELEMENT_TAG_TEXT),
    IMAGE(MediaType.ELEMENT_TAG_IMAGE),
    VIDEO(MediaType.ELEMENT_TAG_VIDEO),
    AUDIO(MediaType.ELEMENT_TAG_AUDIO),
    VCARD(MediaType.ELEMENT_TAG_VCARD),
    LOCATION(MediaType.ELEMENT_TAG_LOCATION),
    GENERIC(MediaType.ELEMENT_TAG_REF),
    SMIL(MediaType.ELEMENT_TAG_SMIL);

    public static final String ELEMENT_TAG_TEXT = "text";
    public static final String ELEMENT_TAG_IMAGE = "img";
    public static final String ELEMENT_TAG_VIDEO = "video";
    public static final String ELEMENT_TAG_AUDIO = "audio";
    public static final String ELEMENT_TAG_VCARD = "vcard";
    public static final String ELEMENT_TAG_LOCATION = "location";
    /**
     * GENERIC is looked up by "ref", not by its own name.
     */
    public static final String ELEMENT_TAG_REF = "ref";
    public static final String ELEMENT_TAG_SMIL = "smil";

    private final String tag;

    MediaType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    private static final HashMap<String, MediaType> map = new HashMap<String, MediaType>(MediaType.values().length);
    static {
        for (final MediaType e : MediaType.values()) {
            MediaType.map.put(e.getTag(), e);
        }
    }

    /**
     * The tag must match exactly and case matters: "img" gives IMAGE, while an unknown tag,
     * including "image", gives null.
     */
    public static MediaType get(String name) {
        return MediaType.map.get(name);
    }

}
