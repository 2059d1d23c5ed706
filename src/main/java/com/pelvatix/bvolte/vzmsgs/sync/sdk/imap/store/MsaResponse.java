package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import java.io.Serializable;

/**
 * A response of the message store carrying its primary and secondary modification sequences (MCR).
 */
public class MsaResponse implements Serializable {

    private final long primaryMCR;
    private final long secondaryMCR;

    public MsaResponse(long primaryMCR, long secondaryMCR) {
        this.primaryMCR = primaryMCR;
        this.secondaryMCR = secondaryMCR;
    }

    public long getPrimaryMCR() {
        return primaryMCR;
    }

    public long getSecondaryMCR() {
        return secondaryMCR;
    }
}
