package oblafen.ft;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.messaging.MessagingListener;

/**
 * this service handles file transfer operations (send, download, etc...)
 */
public interface FileTransferService extends OblafenClientListener {

    /**
     * Key under which this service is registered and returned by getName.
     */
    String SERVICE_NAME = "filetransfer";
    String EXTRA_FILE_TRANSFER_DOWNLOADED = "EXTRA_FILE_TRANSFER_DOWNLOADED";
    String EXTRA_FILE_TRANSFER_THUMBNAIL_DOWNLOADED = "EXTRA_FILE_TRANSFER_THUMBNAIL_DOWNLOADED";
    String FILES_FOLDER_SDK = "verizon_media";
    String FILES_FOLDER_INTERNAL = "summit_media";
    /**
     * Size limit in bytes for a preview thumbnail file: 100 * 1024 = 102400.
     */
    int PREVIEW_THUMB_FILE_SIZE = 100 * 1024; //100 KB

    @Override
    String getName();

    /**
     * State value of this service; its meaning is set by the implementation.
     */
    int getState();

    /**
     * release resources allocated by this service
     */
    @Override
    void release();

    /**
     * Client lifecycle callbacks inherited from OblafenClientListener; implementations react to
     * init, provisioning and sign in or out.
     */
    @Override
    void onClientStateChanged(ClientState clientState);

    @Override
    void onInit(OblafenClient oblafenClient);

    @Override
    void onProvisioned();

    @Override
    void onSignIn();

    @Override
    void onSignOut();

    /**
     * register the listener for progress callbacks
     * @param listener the listener to register
     */
    void addListener(FileTransferListener listener);

    /**
     * unregister the listener for progress callbacks
     * @param listener the listener to unregister
     */
    void removeListener(FileTransferListener listener);

    /**
     * test if the Service is currently in a state where downloading a file
     * should begin shortly after the application is started or re-started
     *
     * @param originalUri the uri of the file that is to be downloaded
     * @return true if the File should be downloaded
     */
    boolean canDownloadFile(String originalUri);

    /**
     * download a file from the server, in Foreground mode.
     *
     * @param originalUri the file uri from OblaFen
     * @return true if the download was successfully started, false otherwise
     */
    boolean downloadFile(String originalUri) throws OblafenException;

    /**
     * send a file
     *
     * @param messageId   the message id related to the file to be uploaded
     * @param filePath    the file path
     * @param description the custom text description related to the file
     * @return the uploaded media OblaFen URI
     */
    String sendFile(long messageId, String filePath, String description);

    /**
     * send a file
     *
     * @param messageId      the message id related to the file to be uploaded
     * @param filePath       the file path
     * @param description    the custom text description related to the file
     * @param groupChatObjId the group chat object id
     * @return the uploaded media OblaFen URI
     */
    String sendFileToGroupChat(long messageId, String filePath, String description, String groupChatObjId);

    /**
     * retries the sending of the current message
     *
     * @param fileId the media id
     */
    boolean retrySending(String fileId);

    /**
     * cancels a file download or upload
     *
     * @param fileId the file id
     */
    void cancelFileTransfer(String fileId) throws OblafenException;

    /**
     * gets the current downloading or uploading progress for the given file
     *
     * @param fileId the file id
     * @return the progress of the transfer
     */
    double getProgress(String fileId);

    /**
     * Checks whether there is enough available space for the requested file size at the given path.
     *
     * @param path           file url
     * @param requestedSpace the file size in byte
     * @return true if enough space is available, false if not
     */
    boolean checkDiskSpace(String path, String requestedSpace);

    /**
     * register a messaging listener
     * @param listener the listener to register
     */
    void addMessagingListener(MessagingListener listener);

    /**
     * unregister a messaging listener
     * @param listener the listener to unregister
     */
    void removeMessagingListener(MessagingListener listener);

    /**
     * Sms API
     */

    /**
     * resume a paused download of an Mms message
     *
     * @param messageId the messageId for the Mms message
     */
    void resumeFileTransfer(final String messageId);
    /**
     * handle a file transfer fallback message to SMS
     *
     * @param messageId the message id
     * @param fallbackUrl the file transfer fallback url
     */
    void handleSmsFallbackUrl(long messageId, String fallbackUrl);

    /**
     * reject a file transfer
     * only used for incoming file tranfsers
     *
     * @param mediaFileId file transfer id
     */
    void rejectIncoming(String mediaFileId) throws OblafenException;
}
