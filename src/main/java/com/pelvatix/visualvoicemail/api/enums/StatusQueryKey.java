/*
 * Maps status query keys to their wire strings and back; create matches exactly and
 * case-sensitively, and toString returns the same string, so the two round-trip.
 */
package com.pelvatix.visualvoicemail.api.enums;

public enum StatusQueryKey {
    FQDN("FQDN"),
    FQDN_SITE1("FQDNSite1"),
    FQDN_SITE2("FQDNSite2"),
    MESSAGE_PAYLOAD("MessagePayload");

    private String value;

    StatusQueryKey(String value) {
        this.value = value;
    }

    /**
     * Returns null for null or unmatched input: "FQDNSite1" yields FQDN_SITE1, but the constant
     * name "FQDN_SITE1" yields null.
     */
    public static StatusQueryKey create(String value){
        if(null != value){
            if(value.equals(FQDN.value)){
                return FQDN;
            }

            if(value.equals(FQDN_SITE1.value)){
                return FQDN_SITE1;
            }

            if(value.equals(FQDN_SITE2.value)){
                return FQDN_SITE2;
            }

            if(value.equals(MESSAGE_PAYLOAD.value)){
                return MESSAGE_PAYLOAD;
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
