/*
 * Lists the media element kinds, each tied to a tag string, and finds a type from its tag.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.HashMap;

public enum MediaType {

    TEXT("text"), IMAGE("img"), VIDEO("video"), AUDIO(
            "audio"), VCARD("vcard"), LOCATION("location"),
            GENERIC("ref"), SMIL("smil");

    public static final String ELEMENT_TAG_TEXT = "text";
    public static final String ELEMENT_TAG_IMAGE = "img";
    public static final String ELEMENT_TAG_VIDEO = "video";
    public static final String ELEMENT_TAG_AUDIO = "audio";
    public static final String ELEMENT_TAG_REF = "ref";
    public static final String ELEMENT_TAG_VCARD = "vcard";
    public static final String ELEMENT_TAG_LOCATION = "location";
    public static final String ELEMENT_TAG_SMIL = "smil";

    /**
     * Filled once by the static block from each constant's tag, and sized to the number of
     * constants.
     */
    private static final HashMap<String, MediaType> map = new HashMap<String, MediaType>(
            MediaType.values().length);

    private final String tag;

    static {
        for (MediaType type : MediaType.values()) {
            map.put(type.tag, type);
        }
    }

    private MediaType(String tag) {
        this.tag = tag;
    }

    /**
     * Matches the tag exactly and case-sensitively; for example "img" gives IMAGE. An unknown or
     * null tag gives null.
     */
    public static MediaType get(String tag) {
        return map.get(tag);
    }
}
