/*
 * Transcription outcome carrying two strings per constant: value, which create matches exactly and
 * toString returns, and headerValue, which createFromHeaderValue matches ignoring case. The two
 * forms differ only for the error constants, where the header form has a hyphen, for example
 * "Error-System" against "ErrorSystem".
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum TranscriptionResult {
    UNKNOWN("Unknown", "Unknown"),
    SUCCESSFUL("Successful", "Successful"),
    PARTIAL("Partial", "Partial"),
    ERROR_INTRANSCRIPTABLE("ErrorIntranscriptable", "Error-Intranscriptable"),
    ERROR_SYSTEM("ErrorSystem", "Error-System");

    private String value;
    private String headerValue;

    TranscriptionResult(String value, String headerValue) {
        this.value = value;
        this.headerValue = headerValue;
    }

    /**
     * Matches value, not headerValue: "ErrorSystem" gives ERROR_SYSTEM, while "Error-System" gives
     * null.
     */
    public static TranscriptionResult create(String value) {
        if(null != value) {
            if(value.equals(UNKNOWN.value)) {
                return UNKNOWN;
            }

            if(value.equals(SUCCESSFUL.value)) {
                return SUCCESSFUL;
            }

            if(value.equals(PARTIAL.value)) {
                return PARTIAL;
            }

            if(value.equals(ERROR_INTRANSCRIPTABLE.value)) {
                return ERROR_INTRANSCRIPTABLE;
            }

            if(value.equals(ERROR_SYSTEM.value)) {
                return ERROR_SYSTEM;
            }
        }

        return null;
    }

    /**
     * Recognises only the SUCCESSFUL, ERROR_INTRANSCRIPTABLE and ERROR_SYSTEM header strings,
     * ignoring case, so "error-system" gives ERROR_SYSTEM; "Partial", "Unknown", any other string
     * and null all give null.
     */
    public static TranscriptionResult createFromHeaderValue(String value) {
        if(null != value) {
            if(value.equalsIgnoreCase(SUCCESSFUL.headerValue)) {
                return SUCCESSFUL;
            }

            if(value.equalsIgnoreCase(ERROR_INTRANSCRIPTABLE.headerValue)) {
                return ERROR_INTRANSCRIPTABLE;
            }

            if(value.equalsIgnoreCase(ERROR_SYSTEM.headerValue)) {
                return ERROR_SYSTEM;
            }
        }

        return null;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
