/*
 * Exposes a local LocationService to other processes by implementing the ILocationService binder
 * stub on top of it. Calls arriving through onTransact are passed straight to the wrapped service.
 * Send failures signalled by OblafenException become a null result. In the other direction, the
 * constructor registers an inner MessagingListener with the service. Each event it receives is
 * forwarded to the remote IMessagingListener most recently set through setMessagingListener. When
 * forwarding finds that the remote process has died, the listener is cleared, so later events are
 * dropped.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.chat.LocationService;
import oblafen.messaging.MessagingListener;

public class ILocationServiceBinder extends ILocationService.Stub {
    private static final String TAG = "ILocationServiceBinder";
    /**
     * This is the remote listener that events are forwarded to, and null means events are dropped.
     * Each setMessagingListener call replaces it, and it is cleared when its process dies.
     */
    private IMessagingListener messagingListener = null;
    private final LocationService service;

    public ILocationServiceBinder(LocationService locationService) {
        Log.add(TAG, ": <INIT>: service=" + locationService);
        this.service = locationService;
        // Registering in the constructor means events flow from the moment the object exists, but
        // they reach no one until a remote listener is set.
        locationService.addMessagingListener(new MessagingListenerImpl());
    }

    @Override // android.aidl.oblafen.chat.ILocationService
    public boolean retrySending(String chatId, String messageId) {
        // There is no exception handling here, so the service's result, or whatever it throws,
        // goes straight back through onTransact.
        return this.service.retrySending(chatId, messageId);
    }

    @Override // android.aidl.oblafen.chat.ILocationService
    public String sendLocationShare(long id, String recipient, double latitude, double longitude) {
        try {
            // keeps the OblafenException handler valid for the compiler
            if (false) {
                // Never runs; it exists so the catch below stays a valid handler for
                // OblafenException.
                throw (OblafenException) null;
            }
            return this.service.sendLocationShare(id, recipient, latitude, longitude);
        } catch (OblafenException e) {
            // The failure is logged, and the remote caller receives a null result instead of an
            // exception.
            Log.printStackTrace(e);
            return null;
        }
    }

    @Override // android.aidl.oblafen.chat.ILocationService
    public String sendLocationShareToGroupChat(long id, String groupId, String label, double latitude, double longitude) {
        try {
            // keeps the OblafenException handler valid for the compiler
            if (false) {
                throw (OblafenException) null;
            }
            return this.service.sendLocationShareToGroupChat(id, groupId, label, latitude, longitude);
        } catch (OblafenException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    @Override // android.aidl.oblafen.chat.ILocationService
    public synchronized void setMessagingListener(IMessagingListener listener) {
        this.messagingListener = listener;
    }

    /**
     * Adapts the service's callbacks to the remote listener. All six methods follow the same
     * steps: check for null, forward the event, then handle any error.
     */
    private class MessagingListenerImpl implements MessagingListener {
        private MessagingListenerImpl() {
        }

        @Override // oblafen.messaging.MessagingListener
        public void onConversationAdded(long id) {
            if (ILocationServiceBinder.this.messagingListener != null) {
                try {
                    ILocationServiceBinder.this.messagingListener.onConversationAdded(id);
                } catch (DeadObjectException e) {
                    ILocationServiceBinder.this.setMessagingListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // oblafen.messaging.MessagingListener
        public void onConversationDeleted(long id) {
            if (ILocationServiceBinder.this.messagingListener != null) {
                try {
                    ILocationServiceBinder.this.messagingListener.onConversationDeleted(id);
                } catch (DeadObjectException e) {
                    ILocationServiceBinder.this.setMessagingListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // oblafen.messaging.MessagingListener
        public void onConversationUpdated(long id) {
            if (ILocationServiceBinder.this.messagingListener != null) {
                try {
                    ILocationServiceBinder.this.messagingListener.onConversationUpdated(id);
                } catch (DeadObjectException e) {
                    ILocationServiceBinder.this.setMessagingListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // oblafen.messaging.MessagingListener
        public void onMessageAdded(long id, String messageId) {
            if (ILocationServiceBinder.this.messagingListener != null) {
                try {
                    ILocationServiceBinder.this.messagingListener.onMessageAdded(id, messageId);
                } catch (DeadObjectException e) {
                    ILocationServiceBinder.this.setMessagingListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // oblafen.messaging.MessagingListener
        public void onMessageDeleted(long id, String messageId) {
            if (ILocationServiceBinder.this.messagingListener != null) {
                try {
                    ILocationServiceBinder.this.messagingListener.onMessageDeleted(id, messageId);
                } catch (DeadObjectException e) {
                    ILocationServiceBinder.this.setMessagingListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override // oblafen.messaging.MessagingListener
        public void onMessageUpdated(long id, String messageId) {
            if (ILocationServiceBinder.this.messagingListener != null) {
                try {
                    ILocationServiceBinder.this.messagingListener.onMessageUpdated(id, messageId);
                } catch (DeadObjectException e) {
                    // This uses the same handling as the other events: a dead process clears the
                    // listener, and other errors are logged.
                    ILocationServiceBinder.this.setMessagingListener(null);
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
