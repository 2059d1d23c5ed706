/*
 * Maps each server task to the fixed string used to name it, and back again. create walks the
 * constants in declaration order and compares the input with each stored string by exact,
 * case-sensitive equality, returning the first match. getValue and toString both return that same
 * string, so a constant printed with toString round-trips through create.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum ServerTask {
    UNKNOWN("Unknown"),
    GET_SERVER_MESSAGE_VOICEMAILS("GetServerMessageVoicemails"),
    GET_SERVER_MESSAGE_GREETINGS("GetServerMessageGreetings"),
    GET_VOICEMAIL_SERVER_CONFIG("GetVoicemailServerConfig"),
    GET_VOICEMAIL_SERVER_USAGE("GetVoicemailServerUsage"),
    UPDATE_VOICEMAIL_SEEN("UpdateVoicemaiSeen"),
    UPDATE_GREETING_ACTIVE("UpdateGreetingActive"),
    NEW_GREETING_ACTIVE("NewGreetingActive"),
    DELETE_VOICEMAIL("DeleteVoicemail"),
    DELETE_GREETING("DeleteGreeting"),
    SYNC_SERVER_MESSAGES("SyncServerMessages"),
    SYNC_SERVER_MESSAGE_VOICEMAILS("SyncServerMessageVoicemails"),
    SYNC_SERVER_MESSAGE_GREETINGS("SyncServerMessageGreetings"),
    GET_SERVER_MESSAGE_VOICEMAILS_SINCE("GetServerMessageVoicemailsSince"),
    GET_SERVER_MESSAGE_GREETINGS_SINCE("GetServerMessageGreetingsSince");



    /**
     * Wire string for the constant, set once by the constructor; getValue, toString and create all
     * work from it.
     */
    private String value;

    ServerTask(String value) {
        this.value = value;
    }

    /**
     * Returns null, not UNKNOWN, for a null input or any string with no exact match, so callers
     * must check for null; UNKNOWN comes back only for the literal "Unknown". Matching is
     * case-sensitive: "deleteVoicemail" gives null while "DeleteVoicemail" gives DELETE_VOICEMAIL.
     * A new constant needs its own branch here, or create returns null for its string.
     */
    public static ServerTask create(String value) {
        if(null != value) {
            if(value.equals(UNKNOWN.value)) {
                return UNKNOWN;
            }

            if(value.equals(GET_SERVER_MESSAGE_VOICEMAILS.value)) {
                return GET_SERVER_MESSAGE_VOICEMAILS;
            }

            if(value.equals(GET_SERVER_MESSAGE_GREETINGS.value)) {
                return GET_SERVER_MESSAGE_GREETINGS;
            }

            if(value.equals(GET_VOICEMAIL_SERVER_CONFIG.value)) {
                return GET_VOICEMAIL_SERVER_CONFIG;
            }

            if(value.equals(GET_VOICEMAIL_SERVER_USAGE.value)) {
                return GET_VOICEMAIL_SERVER_USAGE;
            }

            if(value.equals(UPDATE_VOICEMAIL_SEEN.value)) {
                return UPDATE_VOICEMAIL_SEEN;
            }

            if(value.equals(UPDATE_GREETING_ACTIVE.value)) {
                return UPDATE_GREETING_ACTIVE;
            }

            if(value.equals(NEW_GREETING_ACTIVE.value)) {
                return NEW_GREETING_ACTIVE;
            }

            if(value.equals(DELETE_VOICEMAIL.value)) {
                return DELETE_VOICEMAIL;
            }

            if(value.equals(DELETE_GREETING.value)) {
                return DELETE_GREETING;
            }

            if(value.equals(SYNC_SERVER_MESSAGES.value)) {
                return SYNC_SERVER_MESSAGES;
            }

            if(value.equals(SYNC_SERVER_MESSAGE_VOICEMAILS.value)) {
                return SYNC_SERVER_MESSAGE_VOICEMAILS;
            }

            if(value.equals(SYNC_SERVER_MESSAGE_GREETINGS.value)) {
                return SYNC_SERVER_MESSAGE_GREETINGS;
            }

            if(value.equals(GET_SERVER_MESSAGE_VOICEMAILS_SINCE.value)) {
                return GET_SERVER_MESSAGE_VOICEMAILS_SINCE;
            }

            if(value.equals(GET_SERVER_MESSAGE_GREETINGS_SINCE.value)) {
                return GET_SERVER_MESSAGE_GREETINGS_SINCE;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the wire string rather than the constant name, so concatenation and logging show
        // "SyncServerMessages", not SYNC_SERVER_MESSAGES.
        return value;
    }
}
