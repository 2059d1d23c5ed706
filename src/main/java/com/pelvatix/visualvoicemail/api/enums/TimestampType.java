/*
 * Two-valued timestamp kind with wire strings "Initial" and "Update", which create converts back
 * from a string.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum TimestampType {
    INITIAL("Initial"),
    UPDATE("Update");

    private String value;

    TimestampType(String value) {
        this.value = value;
    }

    /**
     * Null, or any other string including "initial" in lower case, gives null.
     */
    public static TimestampType create(String value) {
        if (null != value) {
            if (value.equals(INITIAL.value)) {
                return INITIAL;
            }

            if (value.equals(UPDATE.value)) {
                return UPDATE;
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
