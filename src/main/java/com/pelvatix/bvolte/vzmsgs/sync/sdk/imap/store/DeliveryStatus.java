package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import java.io.Serializable;

/**
 * Delivery report of one recipient of a sent message, as the message store gives it.
 */
public class DeliveryStatus implements Serializable {

    public static final int DELIVERED = 1;
    public static final int READ = 2;
    public static final int FAILED = 3;

    private final String recipient;
    private final int status;

    public DeliveryStatus(String recipient, int status) {
        this.recipient = recipient;
        this.status = status;
    }

    public String getRecipient() {
        return recipient;
    }

    /** A read message was delivered too. */
    public boolean isDelivered() {
        return status == DELIVERED || status == READ;
    }

    public boolean isRead() {
        return status == READ;
    }

    public boolean isFailed() {
        return status == FAILED;
    }

    @Override
    public String toString() {
        return "DeliveryStatus [recipient=" + recipient + ", status=" + status + "]";
    }
}
