/*
 * Enumerates the operations of the voicemail API, pairing each with the method-style name used as
 * its string form and a per-entry futureResultTimeoutSecs value. The create method maps a name
 * string back to its constant, and toString returns that same string, so converting any constant
 * to a string and back yields the same constant. The timeout is only stored and returned here;
 * callers read it through getFutureResultTimeoutSecs.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * @exclude
 */
public enum ApiId {
    /**
     * The second argument is 0 for most entries; four entries carry 20 and three carry 40.
     */
    GET_CLIENT_TYPE("getClientType", 0),
    GET_ENVIRONMENT_TYPE("getEnvironmentType", 0),
    GET_VOICEMAIL_STATUS_QUERY_DATA("getVoicemailStatusQueryData", 0),
    SUBMIT_SET_INCOMING_MESSAGE_ASYNC("submitSetIncomingMessageAsync", 0),
    REGISTER_PROVISIONING_EVENTS("registerProvisioningEvents", 0),
    UNREGISTER_PROVISIONING_EVENTS("unregisterProvisioningEvents", 0),
    IS_PROVISIONED_ASYNC("isProvisionedAsync", 0),
    SUBMIT_RESET_ASYNC("submitResetAsync", 0),
    GET_PROVISIONING_STATE("getProvisioningState", 0),
    REGISTER_VOICEMAIL_SERVER_CONNECTION_EVENTS("registerVoicemailServerConnectionEvents", 0),
    UNREGISTER_VOICEMAIL_SERVER_CONNECTION_EVENTS("unregisterVoicemailServerConnectionEvents", 0),
    SUBMIT_BEGIN_VOICEMAIL_SERVER_SYNCHRONIZATION_ASYNC("submitBeginVoicemailServerSynchronizationAsync", 0),
    /**
     * Among the SUBMIT_ and non-SUBMIT pairs, the SUBMIT_ entry always carries 0, while its
     * counterpart, such as DELETE_VOICEMAIL_MESSAGE_ASYNC here, carries 20 or 40.
     */
    GET_VOICEMAIL_SERVER_CONFIG_ASYNC("getVoicemailServerConfigAsync", 20),
    GET_VOICEMAIL_SERVER_USAGE_ASYNC("getVoicemailServerUsageAsync", 20),
    REGISTER_VOICEMAIL_MANAGEMENT_EVENTS("registerVoicemailManagementEvents", 0),
    UNREGISTER_VOICEMAIL_MANAGEMENT_EVENTS("unregisterVoicemailManagementEvents", 0),
    SUBMIT_DELETE_VOICEMAIL_MESSAGE_ASYNC("submitDeleteVoicemailMessageAsync", 0),
    DELETE_VOICEMAIL_MESSAGE_ASYNC("deleteVoicemailMessageAsync", 20),
    SUBMIT_MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC("submitMarkVoicemailMessageSeenAsync", 0),
    MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC("markVoicemailMessageSeenAsync", 20),
    SUBMIT_SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC("submitSetVoicemailNewGreetingActiveAsync", 0),
    SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC("setVoicemailNewGreetingActiveAsync", 40),
    /**
     * create finds this entry through the string "submitSetVoicemailGreetingActiveAsync", while
     * Java code refers to it by the constant name as written, so renaming the constant would not
     * change what create accepts.
     */
    SUBMIT_SET_VOCIEMAIL_GREETING_ACTIVE_ASYNC("submitSetVoicemailGreetingActiveAsync", 0),
    SET_VOICEMAIL_GREETING_ACTIVE_ASYNC("setVoicemailGreetingActiveAsync", 40),
    SUBMIT_DELETE_VOICEMAIL_GREETING_ASYNC("submitDeleteVoicemailGreetingAsync", 0),
    DELETE_VOICEMAIL_GREETING_ASYNC("deleteVoicemailGreetingAsync", 40),
    GET_VOICEMAIL_MESSAGES_ASYNC("getVoicemailMessagesAsync", 0),
    GET_ATTACHMENT_ASYNC("getAttachmentAsync", 0),
    GET_UNSEEN_VOICEMAIL_MESSAGE_COUNT_ASYNC("getUnseenVoicemailMessageCountAsync", 0),
    GET_VOICEMAIL_GREETINGS_ASYNC("getVoicemailGreetingsAsync", 0),
    REGISTER_LOGGING_EVENTS("registerLoggingEvents", 0),
    UNREGISTER_LOGGING_EVENTS("unregisterLoggingEvents", 0),
    SET_LOGGING_LEVEL("setLoggingLevel", 0),
    GET_LOGGING_LEVEL("getLoggingLevel", 0);
    
    /**
     * Holds the method-style string, which is distinct for every constant, so create can never be
     * ambiguous.
     */
    private String name;
    /**
     * Stored as a long, although every entry passes a small int literal that widens to it.
     */
    private long futureResultTimeoutSecs;

    private ApiId(String name, long futureResultTimeoutSecs) {
        this.name = name;
        this.futureResultTimeoutSecs = futureResultTimeoutSecs;
    }

    public long getFutureResultTimeoutSecs() {
        return futureResultTimeoutSecs;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the method-style name rather than the constant name, so string concatenation and
     * logging show, for example, "getClientType" and not GET_CLIENT_TYPE.
     */
    public String toString() {
        return name;
    }

    /**
     * Walks an if-else chain comparing the input with each name using case-sensitive equals; for
     * example, create("getAttachmentAsync") returns GET_ATTACHMENT_ASYNC, while
     * create("GetAttachmentAsync") and create("GET_ATTACHMENT_ASYNC") both return null. Unlike
     * valueOf, it returns null instead of throwing. Any new constant needs its own branch here, or
     * create will never return it.
     */
    public static ApiId create(String value) {
        ApiId apiid = null;
        // A null input skips every comparison and falls through to return null.
        if (null != value) {
            if (value.equals(GET_CLIENT_TYPE.name)) {
                apiid = GET_CLIENT_TYPE;
            }
            else if (value.equals(GET_ENVIRONMENT_TYPE.name)) {
                apiid = GET_ENVIRONMENT_TYPE;
            }
            else if (value.equals(GET_VOICEMAIL_STATUS_QUERY_DATA.name)) {
                apiid = GET_VOICEMAIL_STATUS_QUERY_DATA;
            }
            else if (value.equals(SUBMIT_SET_INCOMING_MESSAGE_ASYNC.name)) {
                apiid = SUBMIT_SET_INCOMING_MESSAGE_ASYNC;
            }
            else if (value.equals(REGISTER_PROVISIONING_EVENTS.name)) {
                apiid = REGISTER_PROVISIONING_EVENTS;
            }
            else if (value.equals(UNREGISTER_PROVISIONING_EVENTS.name)) {
                apiid = UNREGISTER_PROVISIONING_EVENTS;
            }
            else if (value.equals(IS_PROVISIONED_ASYNC.name)) {
                apiid = IS_PROVISIONED_ASYNC;
            }
            else if (value.equals(SUBMIT_RESET_ASYNC.name)) {
                apiid = SUBMIT_RESET_ASYNC;
            }
            else if (value.equals(GET_PROVISIONING_STATE.name)) {
                apiid = GET_PROVISIONING_STATE;
            }
            else if (value.equals(REGISTER_VOICEMAIL_SERVER_CONNECTION_EVENTS.name)) {
                apiid = REGISTER_VOICEMAIL_SERVER_CONNECTION_EVENTS;
            }
            else if (value.equals(UNREGISTER_VOICEMAIL_SERVER_CONNECTION_EVENTS.name)) {
                apiid = UNREGISTER_VOICEMAIL_SERVER_CONNECTION_EVENTS;
            }
            else if (value.equals(SUBMIT_BEGIN_VOICEMAIL_SERVER_SYNCHRONIZATION_ASYNC.name)) {
                apiid = SUBMIT_BEGIN_VOICEMAIL_SERVER_SYNCHRONIZATION_ASYNC;
            }
            else if (value.equals(GET_VOICEMAIL_SERVER_CONFIG_ASYNC.name)) {
                apiid = GET_VOICEMAIL_SERVER_CONFIG_ASYNC;
            }
            else if (value.equals(GET_VOICEMAIL_SERVER_USAGE_ASYNC.name)) {
                apiid = GET_VOICEMAIL_SERVER_USAGE_ASYNC;
            }
            else if (value.equals(REGISTER_VOICEMAIL_MANAGEMENT_EVENTS.name)) {
                apiid = REGISTER_VOICEMAIL_MANAGEMENT_EVENTS;
            }
            else if (value.equals(UNREGISTER_VOICEMAIL_MANAGEMENT_EVENTS.name)) {
                apiid = UNREGISTER_VOICEMAIL_MANAGEMENT_EVENTS;
            }
            else if (value.equals(SUBMIT_DELETE_VOICEMAIL_MESSAGE_ASYNC.name)) {
                apiid = SUBMIT_DELETE_VOICEMAIL_MESSAGE_ASYNC;
            }
            else if (value.equals(DELETE_VOICEMAIL_MESSAGE_ASYNC.name)) {
                apiid = DELETE_VOICEMAIL_MESSAGE_ASYNC;
            }
            else if (value.equals(SUBMIT_MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC.name)) {
                apiid = SUBMIT_MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC;
            }
            else if (value.equals(MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC.name)) {
                apiid = MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC;
            }
            else if (value.equals(SUBMIT_SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC.name)) {
                apiid = SUBMIT_SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC;
            }
            else if (value.equals(SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC.name)) {
                apiid = SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC;
            }
            else if (value.equals(SUBMIT_SET_VOCIEMAIL_GREETING_ACTIVE_ASYNC.name)) {
                apiid = SUBMIT_SET_VOCIEMAIL_GREETING_ACTIVE_ASYNC;
            }
            else if (value.equals(SET_VOICEMAIL_GREETING_ACTIVE_ASYNC.name)) {
                apiid = SET_VOICEMAIL_GREETING_ACTIVE_ASYNC;
            }
            else if (value.equals(SUBMIT_DELETE_VOICEMAIL_GREETING_ASYNC.name)) {
                apiid = SUBMIT_DELETE_VOICEMAIL_GREETING_ASYNC;
            }
            else if (value.equals(DELETE_VOICEMAIL_GREETING_ASYNC.name)) {
                apiid = DELETE_VOICEMAIL_GREETING_ASYNC;
            }
            else if (value.equals(GET_VOICEMAIL_MESSAGES_ASYNC.name)) {
                apiid = GET_VOICEMAIL_MESSAGES_ASYNC;
            }
            else if (value.equals(GET_ATTACHMENT_ASYNC.name)) {
                apiid = GET_ATTACHMENT_ASYNC;
            }
            else if (value.equals(GET_UNSEEN_VOICEMAIL_MESSAGE_COUNT_ASYNC.name)) {
                apiid = GET_UNSEEN_VOICEMAIL_MESSAGE_COUNT_ASYNC;
            }
            else if (value.equals(GET_VOICEMAIL_GREETINGS_ASYNC.name)) {
                apiid = GET_VOICEMAIL_GREETINGS_ASYNC;
            }
            else if (value.equals(REGISTER_LOGGING_EVENTS.name)) {
                apiid = REGISTER_LOGGING_EVENTS;
            }
            else if (value.equals(UNREGISTER_LOGGING_EVENTS.name)) {
                apiid = UNREGISTER_LOGGING_EVENTS;
            }
            else if (value.equals(SET_LOGGING_LEVEL.name)) {
                apiid = SET_LOGGING_LEVEL;
            }
            else if (value.equals(GET_LOGGING_LEVEL.name)) {
                apiid = GET_LOGGING_LEVEL;
            }
        }
        // Still null when the input is null or matches no entry, so callers must check before
        // using the result.
        return apiid;
    }
}
