/*
 * Gives in-process code a GroupChatService that is backed by a remote IGroupChatService. Each
 * command is forwarded over that interface, and a RemoteException is logged and rethrown
 * unchecked. Events flow the other way: the constructor hands three Stub listeners to the remote
 * service, and each one fans an incoming event out to the local listeners kept in three Vectors.
 * Listener registration is purely local, so adding or removing a listener never makes a remote
 * call.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.Vector;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.chat.GroupChatListener;
import oblafen.chat.GroupChatService;
import oblafen.chat.GroupChatUpdateFailure;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

public class IGroupChatServiceImpl implements GroupChatService {

    private static final String TAG = IGroupChatServiceImpl.class.getSimpleName();

    /**
     * Every command method goes through this interface and can fail with RemoteException when the
     * remote process cannot be reached.
     */
    private final IGroupChatService iService;

    /**
     * Vector methods are synchronized, so add, remove and the toArray snapshots can run from
     * caller threads and incoming binder calls without corrupting the lists. The 5 is only the
     * starting capacity, and the lists grow past it.
     */
    private final Vector<GroupChatListener> listeners = new Vector<GroupChatListener>(5);
    private final Vector<MessagingListener> messagingListeners = new Vector<MessagingListener>(5);
    private final Vector<IsComposingListener> isComposingListeners = new Vector<IsComposingListener>(5);

    public IGroupChatServiceImpl(final IGroupChatService service) throws RemoteException {

        Log.add(TAG, ": <INIT>: " + "iService=" + service);

        this.iService = service;

        // Registration happens inside the constructor, so a failure here surfaces as the
        // constructor's RemoteException and no half-connected instance is returned.
        this.iService.setGroupChatListener(new GroupChatListenerImpl());
        this.iService.setMessagingListener(new MessagingListenerImpl());
        this.iService.setIsComposingListener(new IsComposingListenerImpl());
    }

    /**
     * Lifecycle callbacks are empty, so init, provisioning, sign-in, sign-out and state changes
     * have no effect on this proxy or on its listener lists.
     */
    @Override
    public void onInit(OblafenClient oblafenClient) {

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
    public void onClientStateChanged(ClientState state) {

    }

    /**
     * Returns a copy so dispatch loops walk a fixed snapshot. A listener that adds or removes
     * listeners during a callback changes the Vector, not the array being walked, so no
     * ConcurrentModificationException occurs, and the change takes effect from the next event.
     */
    private MessagingListener[] getMessagingListeners() {

        return messagingListeners.toArray(new MessagingListener[0]);
    }

    /**
     * Same snapshot rule as getMessagingListeners.
     */
    private IsComposingListener[] getIsComposingListeners() {

        return isComposingListeners.toArray(new IsComposingListener[0]);
    }

    /**
     * Same snapshot rule as getMessagingListeners.
     */
    private GroupChatListener[] getListeners() {

        return listeners.toArray(new GroupChatListener[0]);
    }

    /**
     * Every command method has this shape: the RemoteException is logged, then wrapped in a
     * RuntimeException so the failure reaches the caller instead of a default return value.
     */
    @Override
    public void acceptGroupChat(final String conversationUri) {

        try {

            iService.acceptGroupChat(conversationUri);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public void addGroupChatListener(final GroupChatListener listener) {

        // Remove-then-add keeps each listener in the list at most once and moves a re-added
        // listener to the end. For example, adding A, then B, then A again leaves [B, A], so A is
        // now notified after B.
        listeners.remove(listener);
        listeners.add(listener);
    }

    @Override
    public void addIsComposingListener(final IsComposingListener listener) {

        isComposingListeners.remove(listener);
        isComposingListeners.add(listener);
    }

    @Override
    public void addMessagingListener(final MessagingListener listener) {

        messagingListeners.remove(listener);
        messagingListeners.add(listener);
    }

    @Override
    public void addParticipants(final long conversationId, final String[] numbers) {

        try {

            iService.addParticipants(conversationId, numbers);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public boolean changeParticipantRole(final long conversationId, final String number, final boolean isAdmin) {

        try {

            return iService.changeParticipantRole(conversationId, number, isAdmin);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public String createGroupChat(final String[] numbers, final String subject, final String iconUri, final boolean willMmsEncoded) {

        try {

            return iService.createGroupChat(numbers, subject, iconUri, willMmsEncoded);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public Uri[] getComposingUris(final String cid) {

        try {

            return iService.getComposingUris(cid);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public long getOrCreateGroupConversation(final String[] numbers, final boolean willMmsEncoded) {

        try {

            return iService.getOrCreateGroupConversation(numbers, willMmsEncoded);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public boolean isLocallyComposing(final String cid) {

        try {

            return iService.isLocallyComposing(cid);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public void leaveGroupChat(final long conversationId) {

        try {

            iService.leaveGroupChat(conversationId);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public void rejectGroupChat(final String conversationUri) {

        try {

            iService.rejectGroupChat(conversationUri);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    /**
     * Only the local lists are emptied. The Stub listeners stay registered on the remote service,
     * so later events still arrive but reach no listener, and listeners added after release are
     * notified again.
     */
    @Override
    public void release() {

        Log.add(TAG, ": release");

        listeners.clear();
        messagingListeners.clear();
        isComposingListeners.clear();
    }

    @Override
    public void removeGroupChatListener(final GroupChatListener listener) {

        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    @Override
    public void removeIsComposingListener(final IsComposingListener listener) {

        isComposingListeners.remove(listener);
    }

    @Override
    public void removeMessagingListener(final MessagingListener listener) {

        messagingListeners.remove(listener);
    }

    @Override
    public void removeParticipants(final long conversationId, final String[] numbers) {

        try {

            iService.removeParticipants(conversationId, numbers);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public boolean retrySending(final String conversationId, final String messageId) {

        try {

            return iService.retrySending(conversationId, messageId);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public String sendMessage(final long cid, final String body, final String mimeType) {

        try {

            return iService.sendMessage(cid, body, mimeType);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public void setLocalIsComposing(final String cid, final boolean isComposing) {

        try {

            iService.setLocalIsComposing(cid, isComposing);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public boolean updateGroupChat(final long conversationId, final String subject, final String iconUri) {

        try {

            return iService.updateGroupChat(conversationId, subject, iconUri);

        } catch (final RemoteException remoteException) {

            Log.printStackTrace(remoteException);
            throw new RuntimeException(remoteException);
        }
    }

    @Override
    public String getName() {
        return "groupchat";
    }

    @Override
    public int getState() {
        // Returns a constant that is not read from the remote service, so it does not change when
        // calls to that service start failing.
        return 4;
    }

    /**
     * Receives messaging events from the remote service and repeats each one to every local
     * messaging listener, in list order.
     */
    private class MessagingListenerImpl extends IMessagingListener.Stub {

        @Override
        public void onConversationAdded(final long cid) {

            for (final MessagingListener listener : getMessagingListeners()) try {

                listener.onConversationAdded(cid);

            } catch (final Throwable throwable) {

                // A failing listener is logged and skipped, so the remaining listeners are still
                // notified and nothing is thrown back to the remote caller.
                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onConversationDeleted(final long cid) {

            for (final MessagingListener listener : getMessagingListeners()) try {

                listener.onConversationDeleted(cid);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onConversationUpdated(final long cid) {

            for (final MessagingListener listener : getMessagingListeners()) try {

                listener.onConversationUpdated(cid);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onMessageAdded(final long cid, final String messageUri) {

            for (final MessagingListener listener : getMessagingListeners()) try {

                listener.onMessageAdded(cid, messageUri);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onMessageDeleted(final long cid, final String messageUri) {

            for (final MessagingListener listener : getMessagingListeners()) try {

                listener.onMessageDeleted(cid, messageUri);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onMessageUpdated(final long cid, final String messageUri) {

            for (final MessagingListener listener : getMessagingListeners()) try {

                listener.onMessageUpdated(cid, messageUri);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }
    }

    /**
     * Fans composing-state events out to the local composing listeners, passing cid and the uris
     * array unchanged to each one.
     */
    private class IsComposingListenerImpl extends IIsComposingListener.Stub {

        @Override
        public void onGroupIsComposing(final long cid, final Uri[] uris) {

            for (final IsComposingListener listener : getIsComposingListeners()) try {

                listener.onGroupIsComposing(cid, uris);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onIsComposing(final long cid, final boolean isComposing) {

            for (final IsComposingListener listener : getIsComposingListeners()) try {

                listener.onIsComposing(cid, isComposing);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }
    }

    /**
     * Fans group chat events out to the local group chat listeners, with each listener's failure
     * isolated by its own try.
     */
    private class GroupChatListenerImpl extends IGroupChatListener.Stub {

        @Override
        public void onGroupChatIconChanged(final long conversationId) {

            for (final GroupChatListener listener : getListeners()) try {

                listener.onGroupChatIconChanged(conversationId);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatRolesChanged(final long conversationId) {

            for (final GroupChatListener listener : getListeners()) try {

                listener.onGroupChatRolesChanged(conversationId);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatStatusChanged(final long conversationId) {

            for (final GroupChatListener listener : getListeners()) try {

                listener.onGroupChatStatusChanged(conversationId);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatSubjectChanged(final long conversationId) {

            for (final GroupChatListener listener : getListeners()) try {

                listener.onGroupChatSubjectChanged(conversationId);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatUpdateFailed(final long conversationId, final int reason) {

            for (final GroupChatListener listener : getListeners()) try {

                // The int code is turned back into a GroupChatUpdateFailure separately for each
                // listener, inside that listener's try. If valueOf throws for a code, every
                // listener's call fails the same way and is logged, and the event reaches none of
                // them.
                listener.onGroupChatUpdateFailed(conversationId, GroupChatUpdateFailure.valueOf(reason));

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onParticipantListUpdated(final long conversationId) {

            for (final GroupChatListener listener : getListeners()) try {

                // Only the conversation id arrives, so a listener has to query elsewhere for the
                // updated participants.
                listener.onParticipantListUpdated(conversationId);

            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }
    }
}
