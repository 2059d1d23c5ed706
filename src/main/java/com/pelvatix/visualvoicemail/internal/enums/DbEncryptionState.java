/*
 * Lists the database encryption states, each paired with a short string that toString returns and
 * create parses back. For create, a null or unmatched string yields Java null, which differs from
 * the UNKNOWN constant returned for the literal string "Unknown". Matching is exact and
 * case-sensitive, so "ok" returns null rather than OK.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * @exclude
 */
public enum DbEncryptionState {
    UNKNOWN("Unknown"),
    OK_NOW("OkNow"),
    OK_NONE("OkNone"),
    OK_START_NO("OkStartNo"),
    OK_START_YES("OkStartYes"),
    OK("Ok"),
    ERROR("Error"),
    ERROR_NO_KEY("ErrorNoKey"),
    ERROR_INVALID_KEY("ErrorInvalidKey");
    
    private String value;

    private DbEncryptionState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }

    /**
     * Compares the input against each value in declaration order; because the strings are
     * distinct, at most one branch can match.
     */
    public static DbEncryptionState create(String value) {
        DbEncryptionState dbEncryptionState = null;
        if (null != value) {
            if (value.equals(UNKNOWN.value)) {
                dbEncryptionState = UNKNOWN;
            } else if (value.equals(OK_NOW.value)) {
                dbEncryptionState = OK_NOW;
            } else if (value.equals(OK_NONE.value)) {
                dbEncryptionState = OK_NONE;
            } else if (value.equals(OK_START_NO.value)) {
                dbEncryptionState = OK_START_NO;
            } else if (value.equals(OK_START_YES.value)) {
                dbEncryptionState = OK_START_YES;
            } else if (value.equals(OK.value)) {
                dbEncryptionState = OK;
            } else if (value.equals(ERROR.value)) {
                dbEncryptionState = ERROR;
            } else if (value.equals(ERROR_NO_KEY.value)) {
                dbEncryptionState = ERROR_NO_KEY;
            } else if (value.equals(ERROR_INVALID_KEY.value)) {
                dbEncryptionState = ERROR_INVALID_KEY;
            }
        }
        return dbEncryptionState;
    }
}
