/*
 * Exposes the package's file-transfer operations as a public class by overriding each inherited
 * method and delegating straight to the superclass, so every result, exception and side effect
 * comes from there. The chat manager fetches this instance from the controller's internal manager
 * registry under the FILE_TRANSFER key and calls its inherited large-mode check before sending
 * 1-to-1 text, so the object registered there must be of this type for that cast to succeed.
 */
package com.meldevo.sdk.managers.chat;

import android.content.Context;

import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.sdk.exceptions.SDKException;

import oblafen.ft.FileTransferListener;

/**
 * Manage files exchange (Send,Receive,...)
 */
public class FileTransferManager extends FileTransferManagerAbstract {

    /**
     * @hide
     */
    public FileTransferManager(Context context) {
        // The context is passed up unchanged; this class keeps no state of its own.
        super(context);
    }

    @Override
    public void addListener(FileTransferListener listener) {
        super.addListener(listener);
    }

    @Override
    public boolean canDownloadFile(String messageId) {
        return super.canDownloadFile(messageId);
    }

    @Override
    public void checkIfFileAboveMaxFileSize(long conversationId, String filePath) throws SDKException {
        // Returns nothing, so a failure can surface only as the SDKException the superclass may
        // throw.
        super.checkIfFileAboveMaxFileSize(conversationId, filePath);
    }

    @Override
    public boolean downloadFile(String messageId) {
        return super.downloadFile(messageId);
    }

    @Override
    public long geCurrentMaxFileSize(long conversationId) {
        // The method name must match the superclass spelling exactly; renaming it here alone would
        // break the @Override and fail to compile.
        return super.geCurrentMaxFileSize(conversationId);
    }

    @Override
    public double getProgress(String messageId) {
        return super.getProgress(messageId);
    }

    @Override
    public void handleSmsFallbackUrl(long conversationId, String url) {
        super.handleSmsFallbackUrl(conversationId, url);
    }

    @Override
    public boolean isFileTransferDownloaded(String messageId) {
        return super.isFileTransferDownloaded(messageId);
    }

    @Override
    public boolean isFileTransferThumbnailDownloaded(String messageId) {
        return super.isFileTransferThumbnailDownloaded(messageId);
    }

    @Override
    public boolean isLocationShareSupported(Conversation conversation) {
        return super.isLocationShareSupported(conversation);
    }

    @Override
    public void removeListener(FileTransferListener listener) {
        super.removeListener(listener);
    }

    @Override
    public void resumeDownload(String messageId) {
        super.resumeDownload(messageId);
    }

    @Override
    public String sendFile(long conversationId, String filePath) throws SDKException {
        // This two-argument overload delegates to the superclass's own two-argument form, not to
        // the three-argument overload below.
        return super.sendFile(conversationId, filePath);
    }

    @Override
    public String sendFile(long conversationId, String filePath, String fileName) throws SDKException {
        return super.sendFile(conversationId, filePath, fileName);
    }

    @Override
    public String sendLocationShare(long conversationId, String label, double latitude, double longitude) {
        return super.sendLocationShare(conversationId, label, latitude, longitude);
    }

    @Override
    public void setAutoAcceptFileTransfers(boolean enabled) {
        super.setAutoAcceptFileTransfers(enabled);
    }

    @Override
    public void setDisableAutoAcceptFileTransfersWhileRoaming(boolean disabled) {
        super.setDisableAutoAcceptFileTransfersWhileRoaming(disabled);
    }

    @Override
    public void setMaximumFileSizeAutoDownload(int maxFileSize) {
        // The value is passed through without range checks here, in whatever units the superclass
        // uses.
        super.setMaximumFileSizeAutoDownload(maxFileSize);
    }

}
