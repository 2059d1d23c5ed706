/*
 * Adapts a remote message-store binder service to the local MessageStoreService contract. The
 * constructor registers two binder callback stubs with the remote service, and those stubs fan
 * sync events and data-change events out to locally registered listeners. Both listener lists are
 * guarded by the instance monitor and copied to arrays before each dispatch, so callbacks run
 * without holding the lock. Remote failures in commands are logged; isSyncing and startSync also
 * rethrow them unchecked.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.messaging.MessagingListener;

/**
 * Proxy implementation of the service wrapping the remote AIDL service for IPC.
 */
public class IMessageStoreServiceImpl implements MessageStoreService {

    private static final String TAG = "IMessageStoreServiceImpl";

    private final IMessageStoreService iService;
    /**
     * Sync-event listeners; one that throws during a sync callback is dropped from this list.
     */
    private final ArrayList<MessageStoreListener> messageStoreListeners = new ArrayList<>(5);
    /**
     * Data-change listeners; unlike sync listeners, they stay registered after throwing.
     */
    private final ArrayList<MessagingListener> messagingListeners = new ArrayList<>(5);

    public IMessageStoreServiceImpl(IMessageStoreService service) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + service);
        iService = service;
        // Events may arrive on binder threads as soon as these calls return, before any local
        // listener is added; such events reach nobody. If the first registration throws, the
        // second never happens.
        iService.setListener(new IMessageStoreListenerImpl());
        iService.setMessagingListener(new MessagingListenerImpl());
    }

    /**
     * The snapshot lets dispatch loops iterate without the lock, and lets removeListener run
     * mid-loop without a ConcurrentModificationException.
     */
    private synchronized MessageStoreListener[] getListeners() {
        return messageStoreListeners.toArray(new MessageStoreListener[0]);
    }

    private synchronized MessagingListener[] getMessagingListeners() {
        return messagingListeners.toArray(new MessagingListener[0]);
    }

    @Override
    public synchronized void addListener(MessageStoreListener listener) {
        // Removing first means a repeated registration moves the listener to the end rather than
        // notifying it twice.
        messageStoreListeners.remove(listener);
        messageStoreListeners.add(listener);
    }

    @Override
    public synchronized void addListener(MessagingListener messagingListener) {
        messagingListeners.remove(messagingListener);
        messagingListeners.add(messagingListener);
    }

    /**
     * The RemoteException is logged and swallowed, so callers get no signal that the delete did
     * not reach the service.
     */
    @Override
    public void deleteConversation(long conversationId) {
        try {
            iService.deleteConversation(conversationId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void deleteMessage(String messageId) {
        try {
            iService.deleteMessage(messageId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public String getName() {
        return "message_store";
    }

    @Override
    public int getState() {
        // Fixed value, not queried from the remote service.
        return 4;
    }

    @Override
    public boolean isSyncing() {
        try {
            return iService.isSyncing();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // Wrapping in an unchecked exception means callers never receive a made-up false when
            // the remote call fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * The lifecycle hooks below do nothing in this proxy.
     */
    @Override
    public void onClientStateChanged(ClientState state) {

    }

    @Override
    public void onInit(OblafenClient client) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public synchronized void release() {
        // Only the local lists are cleared; the stubs stay registered with the remote service, so
        // later events are dispatched to empty lists.
        Log.add(TAG, ": release");
        messageStoreListeners.clear();
        messagingListeners.clear();
    }

    @Override
    public synchronized void removeListener(MessageStoreListener listener) {
        messageStoreListeners.remove(listener);
    }

    @Override
    public synchronized void removeListener(MessagingListener messagingListener) {
        messagingListeners.remove(messagingListener);
    }

    @Override
    public void startSync() {
        try {
            iService.startSync();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Receives sync callbacks from the remote service on binder threads and relays them to every
     * MessageStoreListener in the current snapshot.
     */
    private class IMessageStoreListenerImpl extends IMessageStoreListener.Stub {

        @Override
        public void onSyncCompleted() {
            for (MessageStoreListener l : getListeners()) {
                try {
                    l.onSyncCompleted();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    // The loop walks the earlier snapshot, so the remaining listeners still
                    // receive this event.
                    removeListener(l);
                }
            }
        }

        @Override
        public void onSyncFailed(int errorCode, String reason) {
            for (MessageStoreListener l : getListeners()) {
                try {
                    l.onSyncFailed(errorCode, reason);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    removeListener(l);
                }
            }
        }

        @Override
        public void onSyncStarted() {
            for (MessageStoreListener l : getListeners()) {
                try {
                    l.onSyncStarted();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    removeListener(l);
                }
            }
        }
    }

    /**
     * Receives data-change callbacks and relays them to each MessagingListener; a Throwable from
     * one listener is logged and delivery continues to the rest, with no removal.
     */
    private class MessagingListenerImpl extends IMessagingListener.Stub {

        @Override
        public void onConversationAdded(long conversationId) {
            for (MessagingListener l : getMessagingListeners()) {
                try {
                    l.onConversationAdded(conversationId);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConversationDeleted(long conversationId) {
            for (MessagingListener l : getMessagingListeners()) {
                try {
                    l.onConversationDeleted(conversationId);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onConversationUpdated(long conversationId) {
            for (MessagingListener l : getMessagingListeners()) {
                try {
                    l.onConversationUpdated(conversationId);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageAdded(long conversationId, String messageId) {
            // For example, with listeners A and B where A throws, the failure is logged, B is
            // still notified, and A still gets the next event.
            for (MessagingListener l : getMessagingListeners()) {
                try {
                    l.onMessageAdded(conversationId, messageId);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageDeleted(long conversationId, String messageId) {
            for (MessagingListener l : getMessagingListeners()) {
                try {
                    l.onMessageDeleted(conversationId, messageId);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }

        @Override
        public void onMessageUpdated(long conversationId, String messageId) {
            for (MessagingListener l : getMessagingListeners()) {
                try {
                    l.onMessageUpdated(conversationId, messageId);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }
}
