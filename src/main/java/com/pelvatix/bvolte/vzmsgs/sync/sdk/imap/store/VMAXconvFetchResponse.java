package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

/**
 * One message of a conversation fetched from the message store, by uid.
 */
public class VMAXconvFetchResponse {

    private final long uid;

    public VMAXconvFetchResponse(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
