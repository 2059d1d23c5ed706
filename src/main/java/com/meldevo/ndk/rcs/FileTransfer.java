/*
 * Read-only view of a single file transfer exposed to clients. It reports the file's identity,
 * size and thumbnail, the remote user, state, progress and failure reason, and its direction and
 * request kind. setContributionId is the only mutator.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public interface FileTransfer {

    public long getFileSize();

    public String getDisplayName();

    public Constants.FileTransferType getTransferType();

    public byte[] getJpegThumb();

    /**
     * Check this before relying on getJpegThumb.
     */
    public boolean hasThumbnail();

    public String getSessionId();

    public SipUri getRemoteUser();

    public Constants.FileTransferState getState();

    public String getContributionId();

    public String getMimeType();

    public boolean isRecvOnly();

    public boolean isSendOnly();

    public long getProgress();

    public String getPath();

    public String getTxFilename();

    public String getExternalUrl();

    public String getDateTime();

    /**
     * Numeric form of the same moment that getDateTime gives as a string.
     */
    public long getDateTimeInt();

    public Constants.FileTransferReason getFailReason();

    public boolean isIncomingRequest();

    public boolean isDeferred();

    public boolean isPullRequest();

    public boolean isInGroupChat();

    public String getImdnMessageId();

    public boolean hasPendingHttpThumbnail();

    public void setContributionId(String contributionId);
}
