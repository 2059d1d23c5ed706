/*
 * Voicemail sensitivity label, one of four wire strings; create maps a string back to its constant
 * by exact, case-sensitive equality, and toString returns the string.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum VoicemailSensitivity {
    UNKNOWN("Unknown"),
    PRIVATE("Private"),
    CONFIDENTIAL("Confidential"),
    PERSONAL("Personal");

    private String value;

    VoicemailSensitivity(String value) {
        this.value = value;
    }

    /**
     * Null and unmatched strings give null rather than UNKNOWN; "Confidential" gives CONFIDENTIAL,
     * but "confidential" gives null.
     */
    public static VoicemailSensitivity create(String value) {
        if (null != value) {
            if (value.equals(UNKNOWN.value)) {
                return UNKNOWN;
            }

            if (value.equals(PRIVATE.value)) {
                return PRIVATE;
            }

            if (value.equals(CONFIDENTIAL.value)) {
                return CONFIDENTIAL;
            }

            if (value.equals(PERSONAL.value)) {
                return PERSONAL;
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
