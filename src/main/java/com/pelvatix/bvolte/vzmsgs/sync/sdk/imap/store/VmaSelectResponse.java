package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

/**
 * State of the mailbox when it is selected: last uid, highest modification sequences and the change
 * counts of the auto-forward and auto-reply settings.
 */
public class VmaSelectResponse {

    private final long lastUid;
    private final long primaryHighestMCR;
    private final long secondaryHighestMCR;
    private final long autoForwardChangeCount;
    private final long autoReplyChangeCount;

    public VmaSelectResponse(long lastUid, long primaryHighestMCR, long secondaryHighestMCR,
            long autoForwardChangeCount, long autoReplyChangeCount) {
        this.lastUid = lastUid;
        this.primaryHighestMCR = primaryHighestMCR;
        this.secondaryHighestMCR = secondaryHighestMCR;
        this.autoForwardChangeCount = autoForwardChangeCount;
        this.autoReplyChangeCount = autoReplyChangeCount;
    }

    public long getLastUid() {
        return lastUid;
    }

    public long getPrimaryHighestMCR() {
        return primaryHighestMCR;
    }

    public long getSecondaryHighestMCR() {
        return secondaryHighestMCR;
    }

    public long getAutoForwardChangeCount() {
        return autoForwardChangeCount;
    }

    public long getAutoReplyChangeCount() {
        return autoReplyChangeCount;
    }

    @Override
    public String toString() {
        return "VmaSelectResponse [lastUid=" + lastUid + ", pMcr=" + primaryHighestMCR + ", sMcr="
                + secondaryHighestMCR + ", autoForward=" + autoForwardChangeCount + ", autoReply="
                + autoReplyChangeCount + "]";
    }
}
