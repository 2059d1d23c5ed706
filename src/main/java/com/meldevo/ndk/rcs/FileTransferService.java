/*
 * Controls file transfers keyed by session ID. Outgoing transfers take an ID from
 * generateFileTransferId and pass it to one of the sendFile overloads. Incoming transfers are
 * accepted, rejected or downloaded later with their session ID, and getTransfer and getSessionIds
 * look up current transfers. Listeners registered with addListener receive the events.
 */
package com.meldevo.ndk.rcs;

import com.meldevo.ndk.sip.SipUri;

public interface FileTransferService
{
    /**
     * The returned ID is the fileTransferId passed to sendFile.
     */
    public String generateFileTransferId(Constants.FileTransferType fileTransferType, boolean isInGroupChat);

    public void addListener(FileTransferListener listener);

    public void removeListener(FileTransferListener listener);

    /**
     * Takes the same session ID and data arguments as acceptTransfer and downloadDeferredFile.
     */
    public boolean diskSpaceCheck(String sessionId, String data, boolean inGroupChat);

    public boolean canResume(String sessionId);

    public boolean downloadDeferredFile(String sessionId, String data);

    public boolean rejectTransfer(String sessionId);

    public boolean acceptTransfer(String sessionId, String data);

    public boolean hangupTransfer(String sessionId);

    public FileTransfer getTransfer(String sessionId);

    public String[] getSessionIds();

    public boolean isGcMsrpFtAvailable();

    public boolean isFtHttpAvailable();

    public FileTransfer resumeFileTransfer(String filePath, String sessionId);

    /**
     * One-to-one form with a single remoteUri; the overload below takes a targetList of
     * recipients.
     */
    public FileTransfer sendFile(String fileTransferId, SipUri remoteUri, String filePath, Constants.FileTransferType fileTransferType,
                                 byte[] jpegThumb, String contributionId, String messageId);

    public FileTransfer sendFile(String fileTransferId, SipUri[] targetList, String filePath, Constants.FileTransferType fileTransferType,
                                 byte[] jpegThumb, String contributionId, String messageId);

    public void handleSmsFallbackUrl(SipUri remoteUser, String url, String fileName);

    public void quit();

    public String stateToString(Constants.FileTransferState state);

    /**
     * Group form addressed by conversationId and a to string rather than SipUri values.
     */
    public FileTransfer sendGroupFile(String filePath, String contributionId, String conversationId, String to,
                                      String messageId, String fileName);
}
