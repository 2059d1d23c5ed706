package oblafen.ft;

/**
 * listener for partial file transfer progress updates
 */
public interface FileTransferListener {
    /**
     * invoked when a partial update is received for an in-progress file transfer
     *
     * @param fileTransferItemId the file transfer item id
     * @param progress           the updated progress of the in-transfer item
     */
    void onFileTransferProgress(String fileTransferItemId, double progress);

    /**
     * invoked when a file was fully downloaded
     *
     * @param fileTransferItemId the file transfer item id
     */
    void onFileTransferDownloaded(String fileTransferItemId);

    /**
     * invoked when the thumbnail of a file was downloaded
     *
     * @param fileTransferItemId the file transfer item id
     */
    void onFileTransferThumbnailDownloaded(String fileTransferItemId);
}
