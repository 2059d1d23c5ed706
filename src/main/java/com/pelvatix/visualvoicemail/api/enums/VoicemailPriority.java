/*
 * Voicemail priority level with wire strings "Unknown", "Normal" and "High"; toString gives the
 * string and create maps it back.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum VoicemailPriority {
    UNKNOWN("Unknown"),
    NORMAL("Normal"),
    HIGH("High");

    private String value;

    VoicemailPriority(String value) {
        this.value = value;
    }

    /**
     * Only exact matches map: null or "high" gives null, and only "Unknown" gives UNKNOWN.
     */
    public static VoicemailPriority create(String value) {
        if (null != value) {
            if (value.equals(UNKNOWN.value)) {
                return UNKNOWN;
            }

            if (value.equals(NORMAL.value)) {
                return NORMAL;
            }

            if (value.equals(HIGH.value)) {
                return HIGH;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
