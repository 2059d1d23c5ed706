/*
 * Outcomes of checking or encrypting a database, each tied to a string label;
 * DbUtils.verifyEncryptDb returns one of these, and create turns a label back into its constant,
 * giving null for null or unmatched text.
 */
package com.pelvatix.messaging.internal.enums;

public enum DbEncryptionState {
    UNKNOWN("Unknown"),
    /**
     * As set in verifyEncryptDb: OK_NOW means a plain db was just encrypted with the key, OK_NONE
     * a readable plain db with no key given, and the OK_START pair no db file yet, with or without
     * a key.
     */
    OK_NOW("OkNow"),
    OK_NONE("OkNone"),
    OK_START_NO("OkStartNo"),
    OK_START_YES("OkStartYes"),
    OK("Ok"),
    ERROR("Error"),
    ERROR_NO_KEY("ErrorNoKey"),
    ERROR_INVALID_KEY("ErrorInvalidKey");

    private String value;

    DbEncryptionState(String val) {
        value = val;
    }

    public static DbEncryptionState create(String s) {
        if (s != null) {
            if (s.equals(UNKNOWN.value)) {
                return UNKNOWN;
            } else if (s.equals(OK_NOW.value)) {
                return OK_NOW;
            } else if (s.equals(OK_NONE.value)) {
                return OK_NONE;
            } else if (s.equals(OK_START_NO.value)) {
                return OK_START_NO;
            } else if (s.equals(OK_START_YES.value)) {
                return OK_START_YES;
            } else if (s.equals(OK.value)) {
                return OK;
            } else if (s.equals(ERROR.value)) {
                return ERROR;
            } else if (s.equals(ERROR_NO_KEY.value)) {
                return ERROR_NO_KEY;
            } else if (s.equals(ERROR_INVALID_KEY.value)) {
                return ERROR_INVALID_KEY;
            }
        }

        return null;
    }

    public String getValue(){
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
