package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

/**
 * A changed-since answer of the message store, ordered by its primary modification sequence.
 */
public class VMAChangedSinceResponse extends MsaResponse {

    public VMAChangedSinceResponse(long primaryMCR, long secondaryMCR) {
        super(primaryMCR, secondaryMCR);
    }
}
