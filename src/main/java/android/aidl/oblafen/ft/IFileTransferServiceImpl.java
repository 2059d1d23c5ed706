/*
 * Lets local code use a remote IFileTransferService as if it were a local FileTransferService.
 * Each call is forwarded through the binder proxy, and remote failures come back as
 * RuntimeExceptions that wrap the cause. At construction, one stub for transfer events and one for
 * messaging events are handed to the remote side. When they fire, each copies the current local
 * listener list and calls every entry, logging and skipping any that throw. The transfer list is
 * guarded by this object's lock and the messaging list by the Vector itself, because both are
 * touched from caller threads and from binder threads.
 */
package android.aidl.oblafen.ft;

import android.aidl.oblafen.chat.IMessagingListener;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.ft.FileTransferListener;
import oblafen.ft.FileTransferService;
import oblafen.messaging.MessagingListener;

public class IFileTransferServiceImpl implements FileTransferService {
    private static final String TAG = "IFileTransferServiceImpl";

    /**
     * @param iService the remote file transfer service
     * @throws RemoteException if registering the listeners fails
     */
    public IFileTransferServiceImpl(IFileTransferService iService) throws RemoteException {
        // Only one listener of each kind is set on the remote side; local listeners are
        // multiplexed here, so adding more of them locally makes no extra remote calls.
        Log.add(TAG, ": <INIT>: iService="
                + iService);

        // init service
        this.iService = iService;

        // set listener
        this.iService.setListener(new FileTransferListenerImpl());
        // If this call throws, the constructor fails even though the transfer stub was already set
        // on the remote service by the line above.
        this.iService.setMessagingListener(new MessagingListenerImpl());
    }

    /**
     * @return listener
     */
    private synchronized FileTransferListener[] getListener() {
        // The copy is taken under the lock so that dispatch can iterate without holding it; a
        // listener added or removed during a dispatch only affects the next event.
        return listeners.toArray(new FileTransferListener[0]);
    }

    /**
     * @return messaging listeners
     */
    private MessagingListener[] getMessagingListeners() {
        // Vector.toArray locks the Vector itself, so this snapshot needs no method lock.
        return messagingListeners.toArray(new MessagingListener[0]);
    }

    /*
     * implements FileTransferService
     */

    @Override
    public synchronized void addListener(FileTransferListener listener) {
        // Removing first keeps each listener in the list at most once and moves a re-added one to
        // the end. Example: with [a, b], adding a gives [b, a].
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public void addMessagingListener(MessagingListener listener) {
        messagingListeners.remove(listener);
        messagingListeners.add(listener);
    }

    @Override
    public boolean canDownloadFile(String fileId) {
        try {
            return iService.canDownloadFile(fileId);
        }
        catch (RemoteException e) {
            Log.printStackTrace(e);
            // Turning the RemoteException into an unchecked exception lets the method keep the
            // FileTransferService signature with no throws clause, and the cause stays attached.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void cancelFileTransfer(String fileId) {
        // Catching Exception rather than only RemoteException also rewraps any unchecked exception
        // thrown by the proxy.
        try {
            iService.cancelFileTransfer(fileId);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean checkDiskSpace(String cachedFile, String sourceFile) {
        // No disk check is made and neither path is looked at.
        return true;
    }

    @Override
    public boolean downloadFile(String fileId) {
        try {
            return iService.downloadFile(fileId);
        }
        catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        return "filetransfer";
    }

    @Override
    public double getProgress(String fileId) {
        try {
            return iService.getProgress(fileId);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getState(){
        return 4;
    }

    @Override
    public void handleSmsFallbackUrl(long conversationId, String url) {
        try {
            iService.handleSmsFallbackUrl(conversationId, url);
        }
        catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * No state is kept for client lifecycle events, so these callbacks do nothing.
     */
    @Override
    public void onClientStateChanged(ClientState newState) {}

    @Override
    public void onInit(OblafenClient client) {}

    @Override
    public void onProvisioned() {}

    @Override
    public void onSignIn() {}

    @Override
    public void onSignOut() {}

    @Override
    public void rejectIncoming(String messageId) {
        try {
            iService.rejectIncoming(messageId);
        }
        catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void release() {
        // Only the local lists are cleared. The stubs set on the remote service in the constructor
        // stay registered, and events they still receive find empty lists.
        Log.add(TAG, ": release");
        listeners.clear();
        messagingListeners.clear();
    }

    @Override
    public synchronized void removeListener(FileTransferListener l) {
        // Removes the first equal entry, and addListener keeps at most one of those.
        listeners.remove(l);
    }

    @Override
    public void removeMessagingListener(MessagingListener l) {
        messagingListeners.remove(l);
    }

    @Override
    public void resumeFileTransfer(String fileId) {
        try {
            iService.resumeFileTransfer(fileId);
        }
        catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean retrySending(String msgId) {
        try {
            return iService.retrySending(msgId);
        }
        catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendFile(long recipientId, String filePath, String fileName) {
        try {
            return iService.sendFile(recipientId, filePath, fileName);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendFileToGroupChat(long recipientsId, String filePath, String fileName, String groupId) {
        try {
            return iService.sendFileToGroupChat(recipientsId, filePath, fileName, groupId);
        }
        catch (Exception e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /*
     * Private fields and classes
     */

    private IFileTransferService iService = null;

    /**
     * Plain ArrayList: calls from binder threads and from local code hold this object's lock for
     * this list; the Vector below locks itself.
     */
    private final List<FileTransferListener> listeners = new ArrayList<FileTransferListener>();

    private final Vector<MessagingListener> messagingListeners = new Vector<MessagingListener>(5);

    /**
     * Binder stub handed to the remote service. Its methods run on binder threads of this process
     * and deliver each event to every local listener in registration order.
     */
    private class FileTransferListenerImpl extends IFileTransferListener.Stub {
        @Override
        public void onFileTransferDownloaded(String msgId) {
            for (FileTransferListener lst : getListener()) {
                try {
                    lst.onFileTransferDownloaded(msgId);
                }
                catch (Exception e) {
                    // A listener that throws is logged and the loop moves on. Only Exception is
                    // caught here, so an Error ends the loop, and the listeners after it miss that
                    // event.
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onFileTransferProgress(String msgId, double fraction) {
            for (FileTransferListener lst : getListener()) {
                try {
                    // Progress fractions are passed through unchanged to every listener in the
                    // snapshot.
                    lst.onFileTransferProgress(msgId, fraction);
                }
                catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onFileTransferThumbnailDownloaded(String msgId) {
            for (FileTransferListener lst : getListener()) {
                try {
                    lst.onFileTransferThumbnailDownloaded(msgId);
                }
                catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Delivers messaging events the same way, over a snapshot of the Vector.
     */
    private class MessagingListenerImpl extends IMessagingListener.Stub {
        @Override
        public void onConversationAdded(long cid) {
            for (MessagingListener lst : getMessagingListeners()) {
                try {
                    lst.onConversationAdded(cid);
                }
                catch (Throwable e) {
                    // Catching Throwable means that even an Error from one listener does not stop
                    // delivery to the rest.
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConversationDeleted(long cid) {
            for (MessagingListener lst : getMessagingListeners()) {
                try {
                    lst.onConversationDeleted(cid);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConversationUpdated(long cid) {
            for (MessagingListener lst : getMessagingListeners()) {
                try {
                    lst.onConversationUpdated(cid);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageAdded(long cid, String messageId) {
            for (MessagingListener lst : getMessagingListeners()) {
                try {
                    lst.onMessageAdded(cid, messageId);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageDeleted(long cid, String messageId) {
            for (MessagingListener lst : getMessagingListeners()) {
                try {
                    lst.onMessageDeleted(cid, messageId);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageUpdated(long cid, String messageId) {
            for (MessagingListener lst : getMessagingListeners()) {
                try {
                    lst.onMessageUpdated(cid, messageId);
                }
                catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }
}
