/*
 * Exposes a GroupChatService to other processes as the server side of the IGroupChatService AIDL
 * interface. Each incoming call is passed straight to the wrapped service, and its result is
 * returned unchanged. In the other direction, the constructor registers three adapter listeners on
 * the service. Each adapter relays service events to the one remote listener currently held in the
 * matching field. A client installs a remote listener through the set methods, and the adapters
 * drop it once its process has died, so events stop flowing to it until a new listener is set.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.chat.GroupChatListener;
import oblafen.chat.GroupChatService;
import oblafen.chat.GroupChatUpdateFailure;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

public class IGroupChatServiceBinder extends IGroupChatService.Stub {

    private static final String TAG = IGroupChatServiceBinder.class.getSimpleName();

    /**
     * Every AIDL method delegates to this service with no checks of its own, so null arguments and
     * validation are handled, or not, by the service alone.
     */
    private final GroupChatService service;

    /**
     * One slot per event kind: setting a listener replaces the previous one, so only the most
     * recently set client receives that kind of event, and while the slot is null the adapters
     * drop events.
     */
    private IGroupChatListener groupChatListener = null;
    private IMessagingListener messagingListener = null;
    private IIsComposingListener isComposingListener = null;

    /**
     * The service must be non-null, because the constructor calls it straight away to register the
     * adapters.
     */
    public IGroupChatServiceBinder(final GroupChatService service) {

        Log.add(TAG, ": <INIT>: " + "service=" + service);

        this.service = service;

        // The adapters are registered once and never removed, and they read the listener fields on
        // every event, so events raised before a client calls a set method are dropped rather than
        // queued.
        this.service.addGroupChatListener(new GroupChatListenerImpl());
        this.service.addMessagingListener(new MessagingListenerImpl());
        this.service.addIsComposingListener(new IsComposingListenerImpl());
    }

    @Override
    public void acceptGroupChat(final String conversationUri) {

        service.acceptGroupChat(conversationUri);
    }

    /**
     * Passing null detaches the current listener. The adapters also call this with null themselves
     * after a DeadObjectException.
     */
    @Override
    public void setIsComposingListener(final IIsComposingListener isComposingListener) {

        this.isComposingListener = isComposingListener;
    }

    @Override
    public void setMessagingListener(final IMessagingListener messagingListener) {

        this.messagingListener = messagingListener;
    }

    @Override
    public void setGroupChatListener(final IGroupChatListener groupChatListener) {

        this.groupChatListener = groupChatListener;
    }

    @Override
    public Uri[] getComposingUris(final String cid) {

        return service.getComposingUris(cid);
    }

    /**
     * The returned long is the conversation id that the id-based methods below (addParticipants,
     * leaveGroupChat, sendMessage and others) take as input.
     */
    @Override
    public long getOrCreateGroupConversation(final String[] numbers, final boolean willMmsEncoded) {

        return service.getOrCreateGroupConversation(numbers, willMmsEncoded);
    }

    @Override
    public boolean isLocallyComposing(final String cid) {

        return service.isLocallyComposing(cid);
    }

    @Override
    public void setLocalIsComposing(final String cid, final boolean isComposing) {

        service.setLocalIsComposing(cid, isComposing);
    }

    @Override
    public void addParticipants(final long conversationId, final String[] numbers) {

        service.addParticipants(conversationId, numbers);
    }

    @Override
    public String createGroupChat(final String[] numbers, final String subject, final String iconUri, final boolean willMmsEncoded) {

        return service.createGroupChat(numbers, subject, iconUri, willMmsEncoded);
    }

    @Override
    public boolean changeParticipantRole(final long conversationId, final String number, final boolean makeAdmin) {

        return service.changeParticipantRole(conversationId, number, makeAdmin);
    }

    @Override
    public boolean updateGroupChat(final long conversationId, final String subject, final String iconUri) {

        return service.updateGroupChat(conversationId, subject, iconUri);
    }

    @Override
    public void removeParticipants(final long conversationId, final String[] numbers) {

        service.removeParticipants(conversationId, numbers);
    }

    @Override
    public void rejectGroupChat(final String conversationUri) {

        service.rejectGroupChat(conversationUri);
    }

    @Override
    public void leaveGroupChat(final long conversationId) {

        service.leaveGroupChat(conversationId);
    }

    @Override
    public String sendMessage(long conversationId, String body, String subject) {

        return service.sendMessage(conversationId, body, subject);
    }

    @Override
    public boolean retrySending(final String conversationId, final String messageId) {

        return service.retrySending(conversationId, messageId);
    }

    /**
     * Relays the service's messaging events to the remote messaging listener. Every method runs
     * the same null check, remote call and failure handling, so a change to that handling must be
     * repeated in each one.
     */
    private class MessagingListenerImpl implements MessagingListener {

        @Override
        public void onConversationAdded(long cid) {

            if (messagingListener != null) try {

                messagingListener.onConversationAdded(cid);

            } catch (final DeadObjectException deadObjectException) {

                // A DeadObjectException means the process holding the listener is gone, so the
                // slot is cleared and the dead client is not called again. Any other failure is
                // only logged, and that listener stays registered.
                Log.printStackTrace(deadObjectException);
                setMessagingListener(null);
            } catch (final Throwable throwable) {

                // Catching Throwable keeps a failing remote call from propagating back into the
                // service code that raised the event.
                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onConversationUpdated(long cid) {

            if (messagingListener != null) try {

                messagingListener.onConversationUpdated(cid);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setMessagingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onConversationDeleted(long cid) {

            if (messagingListener != null) try {

                messagingListener.onConversationDeleted(cid);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setMessagingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onMessageAdded(long cid, String messageUri) {

            if (messagingListener != null) try {

                messagingListener.onMessageAdded(cid, messageUri);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setMessagingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onMessageUpdated(long cid, String messageUri) {

            if (messagingListener != null) try {

                messagingListener.onMessageUpdated(cid, messageUri);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setMessagingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onMessageDeleted(long cid, String messageUri) {

            if (messagingListener != null) try {

                messagingListener.onMessageDeleted(cid, messageUri);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setMessagingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }
    }

    /**
     * Relays composing-state events to the remote composing listener. cid and the uris array are
     * passed through exactly as the service supplied them.
     */
    private class IsComposingListenerImpl implements IsComposingListener {

        @Override
        public void onGroupIsComposing(long cid, Uri[] uris) {

            if (isComposingListener != null) try {

                isComposingListener.onGroupIsComposing(cid, uris);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                // Clears only the composing slot. The messaging and group chat listeners of the
                // same client stay set until their own adapters hit a DeadObjectException.
                setIsComposingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onIsComposing(long cid, boolean isComposing) {

            if (isComposingListener != null) try {

                isComposingListener.onIsComposing(cid, isComposing);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setIsComposingListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }
    }

    /**
     * Relays group chat change events to the remote group chat listener, with the same dead-client
     * handling as the messaging adapter.
     */
    private class GroupChatListenerImpl implements GroupChatListener {

        @Override
        public void onGroupChatIconChanged(final long conversationId) {

            // Each event carries only the conversation id, not the changed subject, icon, roles or
            // status.
            if (groupChatListener != null) try {

                groupChatListener.onGroupChatIconChanged(conversationId);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setGroupChatListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatRolesChanged(final long conversationId) {

            if (groupChatListener != null) try {

                groupChatListener.onGroupChatRolesChanged(conversationId);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setGroupChatListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatStatusChanged(final long conversationId) {

            if (groupChatListener != null) try {

                groupChatListener.onGroupChatStatusChanged(conversationId);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setGroupChatListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatSubjectChanged(final long conversationId) {

            if (groupChatListener != null) try {

                groupChatListener.onGroupChatSubjectChanged(conversationId);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setGroupChatListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onGroupChatUpdateFailed(final long conversationId, final GroupChatUpdateFailure updateFailure) {

            if (groupChatListener != null) try {

                // GroupChatUpdateFailure is reduced to its int code for the AIDL call, and the
                // receiving side maps it back with GroupChatUpdateFailure.valueOf. A null
                // updateFailure would throw here and land in the Throwable branch, so the event is
                // lost but the listener is kept.
                groupChatListener.onGroupChatUpdateFailed(conversationId, updateFailure.code);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setGroupChatListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }

        @Override
        public void onParticipantListUpdated(final long conversationId) {

            if (groupChatListener != null) try {

                // Like the other group events, this sends only the id, not the participant list
                // itself.
                groupChatListener.onParticipantListUpdated(conversationId);

            } catch (final DeadObjectException deadObjectException) {

                Log.printStackTrace(deadObjectException);
                setGroupChatListener(null);
            } catch (final Throwable throwable) {

                Log.printStackTrace(throwable);
            }
        }
    }
}
