/*
 * Names the sync scope (voicemails, greetings or all) by wire string, converting in both
 * directions through create and toString.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum SynchType {
    VOICEMAILS("Voicemails"),
    GREETINGS("Greetings"),
    ALL("All");

    private String value;

    SynchType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive lookup; "all" in lower case, or null, gives null rather than ALL.
     */
    public static SynchType create(String value) {
        if (null != value) {
            if (value.equals(VOICEMAILS.value)) {
                return VOICEMAILS;
            }

            if (value.equals(GREETINGS.value)) {
                return GREETINGS;
            }

            if (value.equals(ALL.value)) {
                return ALL;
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
