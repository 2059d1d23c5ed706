/*
 * Presents a remote ILocationService as a local LocationService, as the counterpart of a binder
 * that exposes such a service. Calls go straight to the binder proxy. retrySending turns a
 * RemoteException into false, while both send methods rethrow it wrapped in a RuntimeException.
 * The constructor registers an inner IMessagingListener stub with the remote side, and each event
 * that arrives through it is fanned out to the local MessagingListener list. That list is guarded
 * by this object's lock. Dispatch iterates over a copy, so listeners can be added or removed while
 * an event is being delivered.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.chat.LocationService;
import oblafen.messaging.MessagingListener;

public class ILocationServiceImpl implements LocationService {
    private static final String TAG = "ILocationServiceImpl";
    private final ILocationService iService;
    /**
     * These are the local subscribers that receive remote events in list order. The initial
     * capacity of 5 is only a sizing hint.
     */
    private final ArrayList<MessagingListener> messagingListeners = new ArrayList<>(5);

    public ILocationServiceImpl(ILocationService locationService) throws RemoteException {
        Log.add(TAG, ": <INIT>: iService=" + locationService);
        this.iService = locationService;
        // If this registration fails, the RemoteException leaves the constructor, so no instance
        // exists without a remote listener in place.
        locationService.setMessagingListener(new MessagingListenerImpl());
    }

    private synchronized MessagingListener[] getMessagingListeners() {
        // Copying under the lock lets dispatch run without holding it. The list can then change
        // during a callback without a ConcurrentModificationException, and changes take effect
        // from the next event.
        return this.messagingListeners.toArray(new MessagingListener[0]);
    }

    @Override // oblafen.messaging.MessagingService
    public synchronized void addMessagingListener(MessagingListener listener) {
        // Removing first keeps each listener registered once and moves it to the end of the
        // dispatch order. These mutations hold the same lock as the snapshot.
        this.messagingListeners.remove(listener);
        this.messagingListeners.add(listener);
    }

    @Override // oblafen.service.Service
    public String getName() {
        return "location";
    }

    @Override // oblafen.service.Service
    public int getState() {
        return 4;
    }

    @Override // oblafen.service.Service
    public void onClientStateChanged(ClientState state) {
    }

    @Override // oblafen.service.Service
    public void onInit(OblafenClient client) {
    }

    @Override // oblafen.service.Service
    public void onProvisioned() {
    }

    @Override // oblafen.service.Service
    public void onSignIn() {
    }

    @Override // oblafen.service.Service
    public void onSignOut() {
    }

    @Override // oblafen.service.Service
    public synchronized void release() {
        Log.add(TAG, ": release");
        // Only the local list is emptied. The listener registered with the remote side stays in
        // place, and the events it still receives are delivered to no one.
        this.messagingListeners.clear();
    }

    @Override // oblafen.messaging.MessagingService
    public synchronized void removeMessagingListener(MessagingListener listener) {
        // Removing a listener that is not registered has no effect.
        this.messagingListeners.remove(listener);
    }

    @Override // oblafen.chat.LocationService
    public boolean retrySending(String chatId, String messageId) {
        try {
            // A RemoteException, such as one caused by the remote process dying, is logged and
            // reported as false, just like a failed retry.
            return this.iService.retrySending(chatId, messageId);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    @Override // oblafen.chat.LocationService
    public String sendLocationShare(long id, String recipient, double latitude, double longitude) {
        try {
            return this.iService.sendLocationShare(id, recipient, latitude, longitude);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            // Unlike retrySending, a binder failure here reaches the caller as an unchecked
            // RuntimeException whose cause is the RemoteException.
            throw new RuntimeException(e);
        }
    }

    @Override // oblafen.chat.LocationService
    public String sendLocationShareToGroupChat(long id, String groupId, String label, double latitude, double longitude) {
        try {
            return this.iService.sendLocationShareToGroupChat(id, groupId, label, latitude, longitude);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on this process's binder threads when the remote side reports an event, and each
     * callback delivers to a copy of the local listener list.
     */
    private class MessagingListenerImpl extends IMessagingListener.Stub {
        private MessagingListenerImpl() {
        }

        @Override // android.aidl.oblafen.chat.IMessagingListener
        public void onMessageAdded(long id, String messageId) {
            for (MessagingListener listener : ILocationServiceImpl.this.getMessagingListeners()) {
                try {
                    listener.onMessageAdded(id, messageId);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // android.aidl.oblafen.chat.IMessagingListener
        public void onMessageUpdated(long id, String messageId) {
            for (MessagingListener listener : ILocationServiceImpl.this.getMessagingListeners()) {
                try {
                    listener.onMessageUpdated(id, messageId);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // android.aidl.oblafen.chat.IMessagingListener
        public void onMessageDeleted(long id, String messageId) {
            for (MessagingListener listener : ILocationServiceImpl.this.getMessagingListeners()) {
                try {
                    listener.onMessageDeleted(id, messageId);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // android.aidl.oblafen.chat.IMessagingListener
        public void onConversationAdded(long id) {
            for (MessagingListener listener : ILocationServiceImpl.this.getMessagingListeners()) {
                try {
                    listener.onConversationAdded(id);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // android.aidl.oblafen.chat.IMessagingListener
        public void onConversationUpdated(long id) {
            for (MessagingListener listener : ILocationServiceImpl.this.getMessagingListeners()) {
                try {
                    listener.onConversationUpdated(id);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // android.aidl.oblafen.chat.IMessagingListener
        public void onConversationDeleted(long id) {
            // This is the same fan-out as the other events: each listener in the copy is called
            // once, and its errors are logged.
            for (MessagingListener listener : ILocationServiceImpl.this.getMessagingListeners()) {
                try {
                    listener.onConversationDeleted(id);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
