/*
 * Adapts a remote chatbot service, reached through IChatbotService, to the local ChatbotService
 * interface. Requests go straight to the remote object. Any RemoteException is printed and
 * rethrown as a RuntimeException, so callers never handle the checked type. In the other
 * direction, the constructor registers two binder callback objects. When the remote side calls
 * them, they pass each event on to the chatbot or messaging listeners that are registered at that
 * moment. The two listener lists are the only shared mutable state, and this object's monitor
 * guards them.
 */
package android.aidl.oblafen.chat;

import android.os.RemoteException;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotRichCardType;
import oblafen.chatbot.ChatbotService;
import oblafen.chatbot.SpamType;
import oblafen.messaging.MessagingListener;

public class IChatbotServiceImpl implements ChatbotService {

    private static final String TAG = "IChatbotServiceImpl";

    /**
     * The value 5 is only the initial capacity, and the lists grow past five entries. Field
     * initializers run before the constructor body, so a callback that arrives during registration
     * finds an empty list rather than null.
     */
    private final ArrayList<ChatbotListener> chatbotListeners = new ArrayList<>(5);
    private final ArrayList<MessagingListener> messagingListeners = new ArrayList<>(5);

    /**
     * Remote service that every request is forwarded to; it is fixed for the object's lifetime.
     */
    private final IChatbotService iService;

    /**
     * Chatbot callbacks are registered first, then messaging callbacks. If either call throws
     * RemoteException, no object is returned, even though the first registration may already have
     * reached the remote side.
     */
    public IChatbotServiceImpl(IChatbotService iService) throws RemoteException {

        Log.add(TAG, ": <INIT>: iService=" + iService);

        this.iService = iService;

        iService.setListener(new ChatbotListenerImpl());
        this.iService.setMessagingListener(new MessagingListenerImpl());
    }

    /**
     * Returns a snapshot array so callbacks can iterate while listeners are added or removed.
     */
    private synchronized ChatbotListener[] getChatbotListeners() {

        return chatbotListeners.toArray(new ChatbotListener[0]);
    }

    /**
     * Same snapshot approach as getChatbotListeners, applied to the messaging listeners.
     */
    private synchronized MessagingListener[] getMessagingListeners() {

        return messagingListeners.toArray(new MessagingListener[0]);
    }

    @Override
    public synchronized void addListener(ChatbotListener listener) {

        // Removing before adding keeps each listener at most once. Adding a listener that is
        // already present moves it to the end instead of duplicating it, so it is never notified
        // twice for one event.
        this.chatbotListeners.remove(listener);
        this.chatbotListeners.add(listener);
    }

    @Override
    public synchronized void addListener(MessagingListener listener) {

        this.messagingListeners.remove(listener);
        this.messagingListeners.add(listener);
    }

    @Override
    public ChatbotInfoResult getChatbotInfo(String chatbotId) {

        // A RemoteException, such as a dead remote process, reaches the caller as an unchecked
        // RuntimeException after its stack trace is printed. The other forwarding methods below
        // handle it the same way.
        try {
            return this.iService.getChatbotInfo(chatbotId);

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {

        return "chatbot";
    }

    @Override
    public ChatbotRichCardType getRichCardType(String chatbotId) {

        try {
            // The remote call returns a plain value, which is mapped back to ChatbotRichCardType
            // here.
            return ChatbotRichCardType.valueOf(this.iService.getRichCardType(chatbotId));

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getState() {

        // Reports a fixed state of 4, since none of the lifecycle hooks below change anything.
        return 4;
    }

    /**
     * The lifecycle hooks are no-ops; no local state is set up or torn down by them.
     */
    @Override
    public void onClientStateChanged(ClientState clientState) {
    }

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
    public ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery query, boolean emptyCache) {

        try {
            // emptyCache is passed through unchanged, and its effect is decided by the remote
            // service.
            return this.iService.queryChatbotDirectory(query, emptyCache);

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public synchronized void removeListener(ChatbotListener chatbotListener) {

        // Removing a listener that was never added does nothing, because ArrayList.remove matches
        // by equals and returns false.
        this.chatbotListeners.remove(chatbotListener);
    }

    @Override
    public synchronized void removeListener(MessagingListener messagingListener) {

        this.messagingListeners.remove(messagingListener);
    }

    @Override
    public void reportSpam(long convId, String[] msgIds, SpamType spamType, String detail) {

        try {
            // The spam type crosses the binder as its numeric code. Results coming back are turned
            // into a SpamType again in onChatbotSpamResult.
            this.iService.reportSpam(convId, msgIds, spamType.code, detail);

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public ChatbotInfoResult requestChatbotInfo(String chatbotId) {

        try {
            return this.iService.requestChatbotInfo(chatbotId);

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean retrySendMessage(String messageId) {

        try {
            return this.iService.retrySendMessage(messageId);

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendMessage(long convId, ChatbotResponse chatbotResponse) {

        try {
            return this.iService.sendMessage(convId, chatbotResponse);

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Binder callback registered with the remote service by the constructor. Each method iterates
     * over a snapshot, so listeners added or removed during delivery take effect from the next
     * event. Throwable is caught per listener, so one failing listener neither stops the rest nor
     * throws back to the remote caller.
     */
    private class ChatbotListenerImpl extends IChatbotListener.Stub {

        @Override
        public void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult chatbotDirectoryQueryResult) {

            for (ChatbotListener cl : getChatbotListeners()) {
                try {
                    cl.onChatbotDirectoryFetch(chatbotDirectoryQueryResult);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onChatbotInfo(ChatbotInfoResult chatbotInfoResult) {

            for (ChatbotListener cl : getChatbotListeners()) {
                try {
                    cl.onChatbotInfo(chatbotInfoResult);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onChatbotSpamResult(boolean success, String chatbotId, int spamTypeCode, String detail) {

            for (ChatbotListener cl : getChatbotListeners()) {
                try {
                    // SpamType.valueOf runs inside the try. If it throws for a given code, each
                    // iteration logs the failure and no listener receives that event; with three
                    // listeners, that is three logged stack traces.
                    cl.onChatbotSpamResult(success, chatbotId, SpamType.valueOf(spamTypeCode), detail);

                } catch (Throwable th) {
                    Log.printStackTrace(th);
                }
            }
        }
    }

    /**
     * Binder callback for messaging events, registered by the constructor. It delivers events in
     * the same way as ChatbotListenerImpl: a snapshot, with per-listener exception logging.
     */
    private class MessagingListenerImpl extends IMessagingListener.Stub {

        @Override
        public void onConversationAdded(long convId) {

            for (MessagingListener ml : getMessagingListeners()) {
                try {
                    ml.onConversationAdded(convId);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onConversationDeleted(long convId) {

            for (MessagingListener ml : getMessagingListeners()) {
                try {
                    ml.onConversationDeleted(convId);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onConversationUpdated(long convId) {

            for (MessagingListener ml : getMessagingListeners()) {
                try {
                    ml.onConversationUpdated(convId);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onMessageAdded(long convId, String msgId) {

            for (MessagingListener ml : getMessagingListeners()) {
                try {
                    ml.onMessageAdded(convId, msgId);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onMessageDeleted(long convId, String msgId) {

            for (MessagingListener ml : getMessagingListeners()) {
                try {
                    ml.onMessageDeleted(convId, msgId);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }

        @Override
        public void onMessageUpdated(long convId, String msgId) {

            for (MessagingListener ml : getMessagingListeners()) {
                try {
                    ml.onMessageUpdated(convId, msgId);

                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }
        }
    }
}
