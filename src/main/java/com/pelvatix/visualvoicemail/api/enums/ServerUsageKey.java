/*
 * Names the three server usage counters by their wire strings; create turns a string back into its
 * constant by exact, case-sensitive match, and toString gives the string out.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum ServerUsageKey {
    INBOX_STORAGE_USED_KB("InboxStorageUsedKb"),
    INBOX_MESSAGE_USED_NUM("InboxMessageUsedNum"),
    GREETINGS_MESSAGE_USED_NUM("GreetingsMessageUsedNum");

    private String value;

    ServerUsageKey(String value) {
        this.value = value;
    }

    /**
     * Gives null for a null input or any unmatched string, such as "inboxstorageusedkb" in lower
     * case.
     */
    public static ServerUsageKey create(String value){
        if(null != value){
            if(value.equals(INBOX_STORAGE_USED_KB.value)){
                return INBOX_STORAGE_USED_KB;
            }

            if(value.equals(INBOX_MESSAGE_USED_NUM.value)){
                return INBOX_MESSAGE_USED_NUM;
            }

            if(value.equals(GREETINGS_MESSAGE_USED_NUM.value)){
                return GREETINGS_MESSAGE_USED_NUM;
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
