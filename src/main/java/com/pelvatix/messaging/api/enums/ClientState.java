/*
 * Client states, each paired with a fixed string that toString and getValue return and that create
 * parses back.
 */
package com.pelvatix.messaging.api.enums;

public enum ClientState {
    UNKNOWN("Unknown"),
    OK("Ok"),
    DB_ENCRYPTION_ERROR("DbEncryptionError");

    private String value;

    ClientState(String val) {
        value = val;
    }

    /**
     * Exact, case-sensitive match on the stored string: create("Ok") gives OK, while "ok", any
     * other text or null gives null.
     */
    public static ClientState create(String s) {
        if (s != null) {
            if (s.equals(UNKNOWN.value)) {
                return UNKNOWN;
            } else if (s.equals(OK.value)) {
                return OK;
            } else if (s.equals(DB_ENCRYPTION_ERROR.value)) {
                return DB_ENCRYPTION_ERROR;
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
