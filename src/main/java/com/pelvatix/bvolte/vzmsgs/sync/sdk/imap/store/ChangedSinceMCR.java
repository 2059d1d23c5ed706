package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import java.util.List;

/**
 * A message whose flags changed in the message store since the last known modification sequence:
 * the sequences of the change, its uid, message id, flags and delivery reports.
 */
public class ChangedSinceMCR extends MsaResponse {

    private final long uid;
    private final String messageId;
    private final boolean seen;
    private final boolean deleted;
    private final boolean sent;
    private final List<DeliveryStatus> reports;

    public ChangedSinceMCR(long primaryMCR, long secondaryMCR, long uid, String messageId, boolean seen,
            boolean deleted, boolean sent, List<DeliveryStatus> reports) {
        super(primaryMCR, secondaryMCR);
        this.uid = uid;
        this.messageId = messageId;
        this.seen = seen;
        this.deleted = deleted;
        this.sent = sent;
        this.reports = reports;
    }

    public long getUID() {
        return uid;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSent() {
        return sent;
    }

    public List<DeliveryStatus> getReports() {
        return reports;
    }

    @Override
    public String toString() {
        return "ChangedSinceMCR [uid=" + uid + ", messageId=" + messageId + ", seen=" + seen + ", deleted=" + deleted
                + ", sent=" + sent + ", reports=" + reports + "]";
    }
}
