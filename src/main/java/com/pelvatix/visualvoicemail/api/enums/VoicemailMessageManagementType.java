/*
 * Names the add, update and delete operations on a voicemail message by wire string; create
 * converts a string back by exact, case-sensitive lookup.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum VoicemailMessageManagementType {
    ADD("Add"),
    UPDATE("Update"),
    DELETE("Delete");

    private String value;

    VoicemailMessageManagementType(String value) {
        this.value = value;
    }

    /**
     * Returns null for null or unmatched input, such as "ADD" in capitals, so callers must handle
     * a missing operation.
     */
    public static VoicemailMessageManagementType create(String value) {
        if (null != value) {
            if (value.equals(ADD.value)) {
                return ADD;
            }

            if (value.equals(UPDATE.value)) {
                return UPDATE;
            }

            if (value.equals(DELETE.value)) {
                return DELETE;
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
