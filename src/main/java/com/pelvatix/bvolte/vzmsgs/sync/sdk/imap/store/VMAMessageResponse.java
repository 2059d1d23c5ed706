package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;

/**
 * A message fetched from the message store with its uid.
 */
public class VMAMessageResponse {

    private final long uid;
    private final VMAMessage message;

    public VMAMessageResponse(long uid, VMAMessage message) {
        this.uid = uid;
        this.message = message;
    }

    public long getUid() {
        return uid;
    }

    public VMAMessage getMessage() {
        return message;
    }
}
