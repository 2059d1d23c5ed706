/*
 * Tracks transcription progress (unknown, in process or ready) by wire string, with create and
 * toString converting in each direction.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum TranscriptionState {
    UNKNOWN("Unknown"),
    IN_PROCESS("InProcess"),
    READY("Ready");

    private String value;

    TranscriptionState(String value) {
        this.value = value;
    }

    /**
     * Null, or an unmatched string such as "In Process" with a space, gives null rather than
     * UNKNOWN.
     */
    public static TranscriptionState create(String value) {
        if(null != value) {
            if(value.equals(UNKNOWN.value)) {
                return UNKNOWN;
            }

            if(value.equals(IN_PROCESS.value)) {
                return IN_PROCESS;
            }

            if(value.equals(READY.value)) {
                return READY;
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
