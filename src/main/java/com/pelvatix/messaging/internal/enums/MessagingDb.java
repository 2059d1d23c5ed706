/*
 * Known database files, each with a label and a file name; the two lookups map either string back
 * to its constant, and DbUtils builds paths and sibling files such as the name plus ".enc" or
 * "-journal" from getDbFileName.
 */
package com.pelvatix.messaging.internal.enums;

public enum MessagingDb {
    VMA("Vma", "vma.db"),
    MMSSMS("MMSSMS", "mmssms.db"),
    MESSAGE("Message", "message.db"),
    LINK_DETAILS("LinkDetails", "link_details.db"),
    BITMAP_INDEX("BitmapIndex", "bitmap_index.db");

    private String value;
    private String dbFileName;

    MessagingDb(String val, String name) {
        value = val;
        dbFileName = name;
    }

    /**
     * Label lookup, case-sensitive: create("MMSSMS") gives MMSSMS but "mmssms" gives null, as does
     * null input.
     */
    public static MessagingDb create(String s) {
        if (s != null) {
            if (s.equals(VMA.value)) {
                return VMA;
            } else if (s.equals(MMSSMS.value)) {
                return MMSSMS;
            } else if (s.equals(MESSAGE.value)) {
                return MESSAGE;
            } else if (s.equals(LINK_DETAILS.value)) {
                return LINK_DETAILS;
            } else if (s.equals(BITMAP_INDEX.value)) {
                return BITMAP_INDEX;
            }
        }

        return null;
    }

    /**
     * File-name lookup: "link_details.db" gives LINK_DETAILS; a full path, a suffixed name such as
     * "vma.db.enc", or null gives null.
     */
    public static MessagingDb createFromDbFileName(String s) {
        if (s != null) {
            if (s.equals(VMA.dbFileName)) {
                return VMA;
            } else if (s.equals(MMSSMS.dbFileName)) {
                return MMSSMS;
            } else if (s.equals(MESSAGE.dbFileName)) {
                return MESSAGE;
            } else if (s.equals(LINK_DETAILS.dbFileName)) {
                return LINK_DETAILS;
            } else if (s.equals(BITMAP_INDEX.dbFileName)) {
                return BITMAP_INDEX;
            }
        }

        return null;
    }

    public String getDbFileName() {
        return dbFileName;
    }

    public String getValue(){
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
