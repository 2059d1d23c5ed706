/*
 * Exposes a MessageStoreService over Binder: incoming calls are passed straight to the service,
 * and service events go back the other way through two inner relay objects to whichever remote
 * listener is set at that moment. The relays live as long as the service keeps them, while the two
 * listener fields change freely through the setters. Each relay reads its field once per event and
 * skips the event when nothing is set. A relay clears the field itself when it finds the remote
 * process dead.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.messaging.MessagingListener;

/**
 * Service-side adapter of the message store. It holds at most one remote listener of each kind;
 * each set call replaces it, and null clears it.
 */
public class IMessageStoreServiceBinder extends IMessageStoreService.Stub {

    private static final String TAG = "IMessageStoreServiceBinder";

    /**
     * Fixed for the binder's lifetime; every remote call and both relays work against this one
     * instance.
     */
    private final MessageStoreService service;

    /**
     * Written through the synchronized setListener, but the relays read it without taking the
     * lock, on whatever thread the service reports events on.
     */
    private IMessageStoreListener messageStoreListener = null;
    private IMessagingListener messagingListener = null;

    public IMessageStoreServiceBinder(MessageStoreService service) {
        Log.add(TAG, ": <INIT> service=" + service);
        this.service = service;
        // Registers once with the service; events are relayed to whichever remote listener is set.
        this.service.addListener(new MessageStoreListenerImpl());
        this.service.addListener(new MessagingListenerImpl());
    }

    @Override
    public boolean isSyncing() {
        return service.isSyncing();
    }

    @Override
    public void startSync() {
        service.startSync();
    }

    /**
     * The id is passed on unchecked, so a null or unknown id is left for the service to handle.
     */
    @Override
    public void deleteMessage(String messageId) {
        service.deleteMessage(messageId);
    }

    @Override
    public void deleteConversation(long conversationId) {
        service.deleteConversation(conversationId);
    }

    /**
     * Replaces any earlier listener without notifying it, and null stops sync events from being
     * relayed.
     */
    @Override
    public synchronized void setListener(IMessageStoreListener listener) {
        this.messageStoreListener = listener;
    }

    @Override
    public synchronized void setMessagingListener(IMessagingListener listener) {
        this.messagingListener = listener;
    }

    /**
     * Relays sync events. The DeadObjectException catch must come before the Throwable catch
     * because it is the narrower type. Only that case unregisters the listener; any other failure
     * is logged and the listener is kept.
     */
    private class MessageStoreListenerImpl implements MessageStoreListener {

        @Override
        public void onSyncStarted() {
            // Copied to a local once, so the null check and the call use the same reference even
            // if setListener runs between them.
            IMessageStoreListener listener = messageStoreListener;
            if (listener == null) {
                return;
            }
            try {
                listener.onSyncStarted();
            } catch (DeadObjectException doe) {
                // Unregister the listener on remote process death
                Log.printStackTrace(doe);
                // Goes through the synchronized setter, so it waits for any set call in progress
                // and then clears whatever listener is set at that moment.
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }

        @Override
        public void onSyncCompleted() {
            IMessageStoreListener listener = messageStoreListener;
            if (listener == null) {
                return;
            }
            try {
                listener.onSyncCompleted();
            } catch (DeadObjectException doe) {
                Log.printStackTrace(doe);
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }

        @Override
        public void onSyncFailed(int errorCode, String reason) {
            IMessageStoreListener listener = messageStoreListener;
            if (listener == null) {
                return;
            }
            try {
                listener.onSyncFailed(errorCode, reason);
            } catch (DeadObjectException doe) {
                Log.printStackTrace(doe);
                setListener(null);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    /**
     * Does the same relaying as above for message and conversation events, with the failure
     * handling shared in onFailure instead of repeated in each method.
     */
    private class MessagingListenerImpl implements MessagingListener {

        private IMessagingListener listener() {
            return messagingListener;
        }

        /**
         * Every failure is logged, but only a dead remote process clears the listener; any other
         * Throwable, such as a RuntimeException from the call, leaves the listener set for the
         * next event.
         */
        private void onFailure(Throwable t) {
            Log.printStackTrace(t);
            if (t instanceof DeadObjectException) {
                // Unregister the listener on remote process death
                setMessagingListener(null);
            }
        }

        @Override
        public void onMessageAdded(long conversationId, String messageId) {
            // Read once, as in the sync relay, so a concurrent set call cannot null it between the
            // check and the call.
            IMessagingListener l = listener();
            if (l != null) {
                try {
                    l.onMessageAdded(conversationId, messageId);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }
        }

        @Override
        public void onMessageUpdated(long conversationId, String messageId) {
            IMessagingListener l = listener();
            if (l != null) {
                try {
                    l.onMessageUpdated(conversationId, messageId);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }
        }

        @Override
        public void onMessageDeleted(long conversationId, String messageId) {
            IMessagingListener l = listener();
            if (l != null) {
                try {
                    l.onMessageDeleted(conversationId, messageId);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }
        }

        @Override
        public void onConversationAdded(long conversationId) {
            IMessagingListener l = listener();
            if (l != null) {
                try {
                    l.onConversationAdded(conversationId);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }
        }

        @Override
        public void onConversationUpdated(long conversationId) {
            IMessagingListener l = listener();
            if (l != null) {
                try {
                    l.onConversationUpdated(conversationId);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }
        }

        @Override
        public void onConversationDeleted(long conversationId) {
            IMessagingListener l = listener();
            if (l != null) {
                try {
                    l.onConversationDeleted(conversationId);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }
        }
    }
}
