/*
 * Exposes a local FileTransferService to other processes as an IFileTransferService binder stub.
 * Remote calls go straight into the service on the binder thread that received them, and some
 * OblafenExceptions are logged and turned into a plain return. In the other direction, the
 * constructor registers two adapters on the service. They relay transfer and messaging events to
 * at most one remote listener of each kind, set through setListener and setMessagingListener. An
 * adapter that hits a DeadObjectException clears its slot, so events stop going to a process that
 * has gone away.
 */
package android.aidl.oblafen.ft;

import android.aidl.oblafen.chat.IMessagingListener;
import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.ft.FileTransferListener;
import oblafen.ft.FileTransferService;
import oblafen.messaging.MessagingListener;

public class IFileTransferServiceBinder extends IFileTransferService.Stub {
    /*
     * CONSTRUCTORS
     */

    public IFileTransferServiceBinder(FileTransferService service) {
        Log.add(TAG, ": <INIT>: service="
                + service);

        // init service
        this.service = service;

        // set listener
        service.addListener(new FileTransferListenerImpl());
        // Both adapters are added before any remote listener exists, so until setListener or
        // setMessagingListener is called the null checks in the adapters drop every event.
        service.addMessagingListener(new MessagingListenerImpl());
    }

    /*
     * implements IFileTransferService
     */

    @Override
    public boolean canDownloadFile(String fileId) {
        return service.canDownloadFile(fileId);
    }

    /**
     * OblafenException is logged and swallowed, so the remote caller gets no signal that the cancel
     * failed.
     */
    @Override
    public void cancelFileTransfer(String fileId) {
        try {
            service.cancelFileTransfer(fileId);
        }
        catch (OblafenException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * A OblafenException turns into false, the same result as a download that was refused.
     */
    @Override
    public boolean downloadFile(String fileId) {
        try {
            return service.downloadFile(fileId);
        }
        catch (OblafenException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * This method and the ones after it have no try block, so any unchecked exception from the
     * service propagates out of the binder method unchanged.
     */
    @Override
    public double getProgress(String fileId) {
        return service.getProgress(fileId);
    }

    @Override
    public void handleSmsFallbackUrl(long conversationId, String url) {
        service.handleSmsFallbackUrl(conversationId, url);
    }

    /**
     * Handled like cancelFileTransfer: the failure is only logged, and the remote caller sees a
     * normal return.
     */
    @Override
    public void rejectIncoming(String messageId) {
        try {
            service.rejectIncoming(messageId);
        }
        catch (OblafenException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void resumeFileTransfer(String fileId) {
        service.resumeFileTransfer(fileId);
    }

    @Override
    public boolean retrySending(String fileId) {
        return service.retrySending(fileId);
    }

    @Override
    public String sendFile(long recipientId, String filePath, String fileName) {
        return service.sendFile(recipientId, filePath, fileName);
    }

    @Override
    public String sendFileToGroupChat(long recipientsId, String filePath, String fileName, String groupId) {
        return service.sendFileToGroupChat(recipientsId, filePath, fileName, groupId);
    }

    /**
     * Holds a single remote listener. A second call replaces the first, and null turns transfer
     * event forwarding off.
     */
    @Override
    public void setListener(IFileTransferListener listener) {
        this.fileTransferListener = listener;
    }

    @Override
    public void setMessagingListener(IMessagingListener listener) {
        this.messagingListener = listener;
    }

    /*
     * PRIVATE FIELDS AND CLASSES
     */

    /**
     * Stores the ft listener
     */
    private IFileTransferListener fileTransferListener = null;

    /**
     * Single slot like fileTransferListener, for conversation and message events; null means those
     * events are dropped.
     */
    private IMessagingListener messagingListener = null;

    /**
     * the service
     */
    private FileTransferService service = null;

    /**
     * the tag for debug purpose
     */
    private static final String TAG = "IFileTransferServiceBinder";

    /**
     * Forwards file transfer events of the service to the remote listener
     */
    private class FileTransferListenerImpl implements FileTransferListener {

        /**
         * Each callback reads the slot for the null check and again for the call. A
         * DeadObjectException means the remote process is gone, so the slot is cleared and later
         * events skip the call.
         */
        @Override
        public void onFileTransferDownloaded(String messageId) {
            if (fileTransferListener != null) {
                try {
                    fileTransferListener.onFileTransferDownloaded(messageId);
                }
                catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    // Goes through the outer setListener, so the slot is emptied exactly as a
                    // remote client would empty it; a listener registered later receives events
                    // again.
                    setListener(null);
                }
                catch (Throwable e) {
                    // Any other failure is only logged and the listener stays in place, so one bad
                    // callback neither stops later events nor propagates into the service that
                    // fired it.
                    Log.printStackTrace(e);
                }
            }
        }

        /**
         * Progress events follow the same pattern, passing fraction through exactly as the service
         * gives it.
         */
        @Override
        public void onFileTransferProgress(String messageId, double fraction) {
            if (fileTransferListener != null) {
                try {
                    fileTransferListener.onFileTransferProgress(messageId, fraction);
                }
                catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setListener(null);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onFileTransferThumbnailDownloaded(String messageId) {
            if (fileTransferListener != null) {
                try {
                    fileTransferListener.onFileTransferThumbnailDownloaded(messageId);
                }
                catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setListener(null);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Relays conversation and message events to the remote messaging listener with the same
     * dead-process handling as FileTransferListenerImpl, but it clears messagingListener instead.
     */
    private class MessagingListenerImpl implements MessagingListener {

        @Override
        public void onConversationAdded(long cid) {
            if (messagingListener != null) {
                try {
                    messagingListener.onConversationAdded(cid);
                }
                catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    // Only the messaging slot is cleared; a registered file transfer listener
                    // keeps receiving its events.
                    setMessagingListener(null);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConversationDeleted(long cid) {
            if (messagingListener != null) {
                try {
                    messagingListener.onConversationDeleted(cid);
                }
                catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setMessagingListener(null);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConversationUpdated(long cid) {
            if (messagingListener != null) {
                try {
                    messagingListener.onConversationUpdated(cid);
                }
                catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setMessagingListener(null);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        /**
         * Message events pass both the conversation id and the message id through unchanged.
         */
        @Override
        public void onMessageAdded(long cid, String messageId) {
            if (messagingListener != null) {
                try {
                    messagingListener.onMessageAdded(cid, messageId);
                } catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setMessagingListener(null);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageDeleted(long cid, String messageId) {
            if (messagingListener != null) {
                try {
                    messagingListener.onMessageDeleted(cid, messageId);
                } catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setMessagingListener(null);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageUpdated(long cid, String messageId) {
            if (messagingListener != null) {
                try {
                    messagingListener.onMessageUpdated(cid, messageId);
                } catch (DeadObjectException e) {
                    Log.printStackTrace(e);
                    setMessagingListener(null);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }
}
