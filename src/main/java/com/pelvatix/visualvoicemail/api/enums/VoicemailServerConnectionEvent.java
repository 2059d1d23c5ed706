/*
 * Connection event kinds for a voicemail server (sync begin, sync end, error or unknown), each
 * tied to a wire string that create looks up and toString returns.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum VoicemailServerConnectionEvent {
    UNKNOWN("Unknown"),
    SYNCH_BEGIN("SynchBegin"),
    SYNCH_END("SynchEnd"),
    ERROR("Error");

    private String value;

    VoicemailServerConnectionEvent(String value) {
        this.value = value;
    }

    /**
     * Returns null for null or any unmatched string; "SyncBegin" without the h gives null, and
     * only the exact spelling "SynchBegin" gives SYNCH_BEGIN.
     */
    public static VoicemailServerConnectionEvent create(String value) {
        if (null != value) {
            if (value.equals(UNKNOWN.value)) {
                return UNKNOWN;
            }

            if (value.equals(SYNCH_BEGIN.value)) {
                return SYNCH_BEGIN;
            }

            if (value.equals(SYNCH_END.value)) {
                return SYNCH_END;
            }

            if (value.equals(ERROR.value)) {
                return ERROR;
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
