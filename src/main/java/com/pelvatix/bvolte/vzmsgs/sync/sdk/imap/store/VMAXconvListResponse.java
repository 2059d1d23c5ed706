package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

/**
 * One conversation of the message store's conversation list: its id and highest uid.
 */
public class VMAXconvListResponse {

    private final String conversationThreadId;
    private final long highestUid;

    public VMAXconvListResponse(String conversationThreadId, long highestUid) {
        this.conversationThreadId = conversationThreadId;
        this.highestUid = highestUid;
    }

    public String getConversationThreadId() {
        return conversationThreadId;
    }

    public long getHighestUid() {
        return highestUid;
    }
}
