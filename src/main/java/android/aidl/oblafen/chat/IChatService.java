/*
 * Defines the chat service's cross-process contract and the Binder plumbing that carries every
 * call between a client and the service. A client turns an IBinder into an IChatService with
 * Stub.asInterface. Inside the same process it gets the service object itself, and across
 * processes it gets a Proxy that writes each call into a Parcel and sends it with transact. On the
 * service side, Stub.onTransact reads the arguments back in the same order, calls the concrete
 * method and writes the result into the reply. Proxy and Stub must agree on the descriptor token,
 * the transaction codes and the order of every read and write. A process-wide default
 * implementation, stored in Proxy.sDefaultImpl, answers calls whose transaction the remote side
 * did not handle.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the chat service.
 */
public interface IChatService extends IInterface {
    /**
     * Sets the listener for the typing notification IsComposing. This
     * message tells if a remote user is currently writing a message to me.
     *
     * @param listener is-composing listener
     * @throws RemoteException .
     */
    void setIsComposingListener(IIsComposingListener listener) throws RemoteException;

    /**
     * Sets the listener that receives messaging events.
     *
     * @param listener Event listener
     * @throws RemoteException .
     */
    void setMessagingListener(IMessagingListener listener) throws RemoteException;

    /**
     * This method is used to send a message.
     *
     * @param conversationId Conversation ID, returned by getOrCreateConversation()
     * @param text message text
     * @return messageId
     */
    String sendMessage(long conversationId, String text) throws RemoteException;

    /**
     * Sends a conversation ID and two strings, in that order, and returns whatever string the
     * service hands back; the Proxy names the strings labelId and content, but only their position
     * matters on the wire.
     */
    String sendLargeModeFile(long conversationId, String path, String message) throws RemoteException;

    /**
     * The flag crosses the process boundary as an int, 1 for true and 0 for false, and is turned
     * back into a boolean by testing for non-zero.
     */
    void setLocalIsComposing(String contact, boolean isComposing) throws RemoteException;

    /**
     * This method is used to know if remote party is currently composing a
     * message.
     *
     * @param conversationId Conversation ID, returned by getOrCreateConversation()
     * @return true if remote party is currently composing a message.
     * 		 	   false in any other case
     */
    boolean isComposing(long conversationId) throws RemoteException;

    /**
     * This method is used to know if local party is currently composing a
     * message.
     *
     * @param contact the destination contact
     * @return true if local party is currently composing a message to this contact.
     * 		 	   false in any other case
     */
    boolean isLocallyComposing(String contact) throws RemoteException;

    /**
     * Mark a received message as "displayed".
     *
     * @param messageId Message ID
     * @return result code
     */
    int markMessageAsDisplayed(String messageId) throws RemoteException;

    /**
     * Conversation-wide counterpart of markMessageAsDisplayed, keyed by the long ID from
     * getOrCreateConversation and returning the service's int result code unchanged.
     */
    int markConversationAsDisplayed(long conversationId) throws RemoteException;

    /**
     * Disconnect the chat session associated to this contact.
     *
     * @param contact Contact ID
     */
    void disconnectChatSession(String contact) throws RemoteException;

    /**
     * Takes the same contact string as disconnectChatSession; nothing is returned beyond a
     * possible remote exception.
     */
    void reconnectChatSession(String contact) throws RemoteException;

    /**
     * The array is written with writeStringArray and rebuilt with createStringArray, so a null
     * array on the service side reaches the client as null, not as an empty array.
     */
    String[] getBlockedList() throws RemoteException;

    /**
     * One-way change to the blocked set; the service decides what happens with a duplicate or an
     * unknown URI.
     */
    void addBlockedUri(String uri) throws RemoteException;

    /**
     * Mirror of addBlockedUri, sent as a single string under its own transaction code.
     */
    void removeBlockedUri(String uri) throws RemoteException;

    /**
     * Answer crosses the wire as an int and is read back as true for any non-zero value.
     */
    boolean isBlockedUri(String uri) throws RemoteException;

    /**
     * Takes a message ID such as one returned by sendMessage and reports the service's boolean
     * answer.
     */
    boolean retrySending(String messageId) throws RemoteException;

    /**
     * Returns the long conversation ID that sendMessage, isComposing and
     * markConversationAsDisplayed expect.
     */
    long getOrCreateConversation(String contact) throws RemoteException;

    /**
     * No-op implementation: every query answers null, false or 0 and every setter does nothing. It
     * can be passed to Stub.setDefaultImpl to answer unhandled transactions, and since asBinder
     * returns null it cannot itself be sent over Binder.
     */
    class Default implements IChatService {

        public void setIsComposingListener(IIsComposingListener listener) {
        }

        public void setMessagingListener(IMessagingListener listener) {
        }

        public String sendMessage(long conversationId, String text) {
            return null;
        }

        public String sendLargeModeFile(long conversationId, String path, String message) {
            return null;
        }

        public void setLocalIsComposing(String contact, boolean isComposing) {
        }

        public boolean isComposing(long conversationId) {
            return false;
        }

        public boolean isLocallyComposing(String contact) {
            return false;
        }

        public int markMessageAsDisplayed(String messageId) {
            return 0;
        }

        public int markConversationAsDisplayed(long conversationId) {
            return 0;
        }

        public void disconnectChatSession(String contact) {
        }

        public void reconnectChatSession(String contact) {
        }

        public String[] getBlockedList() {
            return null;
        }

        public void addBlockedUri(String uri) {
        }

        public void removeBlockedUri(String uri) {
        }

        public boolean isBlockedUri(String uri) {
            return false;
        }

        public boolean retrySending(String messageId) {
            return false;
        }

        public long getOrCreateConversation(String contact) {
            return 0L;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base class for the service side: a subclass implements the IChatService methods, and Binder
     * delivers incoming calls to onTransact, which decodes them and calls those methods.
     */
    abstract class Stub extends Binder implements IChatService {
        /**
         * Token that every Proxy call writes first and every Stub case checks; asInterface also
         * uses it to look up a same-process object, so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IChatService";

        /**
         * Wire codes are numbered 1 to 17 in the order the methods are declared, but listed here
         * alphabetically. Proxy and onTransact both use these constants, so changing a value
         * changes the protocol for any peer built against the old numbers.
         */
        static final int TRANSACTION_addBlockedUri = 13;
        static final int TRANSACTION_disconnectChatSession = 10;
        static final int TRANSACTION_getBlockedList = 12;
        static final int TRANSACTION_getOrCreateConversation = 17;
        static final int TRANSACTION_isBlockedUri = 15;
        static final int TRANSACTION_isComposing = 6;
        static final int TRANSACTION_isLocallyComposing = 7;
        static final int TRANSACTION_markConversationAsDisplayed = 9;
        static final int TRANSACTION_markMessageAsDisplayed = 8;
        static final int TRANSACTION_reconnectChatSession = 11;
        static final int TRANSACTION_removeBlockedUri = 14;
        static final int TRANSACTION_retrySending = 16;
        static final int TRANSACTION_sendLargeModeFile = 4;
        static final int TRANSACTION_sendMessage = 3;
        static final int TRANSACTION_setIsComposingListener = 1;
        static final int TRANSACTION_setLocalIsComposing = 5;
        static final int TRANSACTION_setMessagingListener = 2;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * hand the object back directly when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder is a same-process Stub registered under
         * DESCRIPTOR, that object is returned and calls skip parceling entirely; any other binder
         * is wrapped in a new Proxy.
         */
        public static IChatService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (localInterface != null && localInterface instanceof IChatService) ? (IChatService) localInterface : new Proxy(binder);
            }
        }

        /**
         * Only the first non-null implementation is kept. For example, a first call with a Default
         * returns true, and any later call returns false and leaves the stored one in place.
         * Passing null always returns false.
         */
        public static boolean setDefaultImpl(IChatService impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the shared fallback stored on Proxy, or null if setDefaultImpl never succeeded.
         */
        public static IChatService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. Each case checks the token, reads the arguments in the exact
         * order the Proxy wrote them, calls the implementation, writes a no-exception marker and
         * then any result, and returns true to say the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
            switch (code) {
                case TRANSACTION_setIsComposingListener:
                    // Checks that the caller wrote this interface's token first; a parcel meant
                    // for another interface is rejected here before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is wrapped as an
                    // IIsComposingListener before it is handed to the implementation.
                    this.setIsComposingListener(IIsComposingListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMessagingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setMessagingListener(IMessagingListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the long is read before the
                    // string, matching the Proxy's writeLong then writeString; reordering the
                    // parameters would misread the parcel.
                    String sendMessageresult = this.sendMessage(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeString(sendMessageresult);
                    return true;
                }
                case TRANSACTION_sendLargeModeFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first readString supplies the path argument and the second the message,
                    // the same order the Proxy writes labelId then content.
                    String sendLargeModerresult = this.sendLargeModeFile(data.readLong(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(sendLargeModerresult);
                    return true;
                }
                case TRANSACTION_setLocalIsComposing: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int becomes true; the Proxy only ever writes 1 or 0.
                    this.setLocalIsComposing(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isComposing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isComposingResult = isComposing(data.readLong());
                    reply.writeNoException();
                    // The boolean is written as 1 or 0, and the Proxy reads it back with a
                    // non-zero test.
                    reply.writeInt(isComposingResult ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLocallyComposing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLocallyComposingResult = isLocallyComposing(data.readString());
                    reply.writeNoException();
                    reply.writeInt(isLocallyComposingResult ? 1 : 0);
                    return true;
                }
                case TRANSACTION_markMessageAsDisplayed: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result code goes back unchanged after the no-exception marker, which
                    // the Proxy must consume first with readException.
                    int markMessageAsDisplayedResult = markMessageAsDisplayed(data.readString());
                    reply.writeNoException();
                    reply.writeInt(markMessageAsDisplayedResult);
                    return true;
                }
                case TRANSACTION_markConversationAsDisplayed: {
                    data.enforceInterface(DESCRIPTOR);
                    int markConversationAsDisplayResult = markConversationAsDisplayed(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(markConversationAsDisplayResult);
                    return true;
                }
                case TRANSACTION_disconnectChatSession: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnectChatSession(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnectChatSession: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reconnectChatSession(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBlockedList: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null result is written in a form that the Proxy's createStringArray turns
                    // back into null.
                    String[] _result = this.getBlockedList();
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_addBlockedUri: {
                    data.enforceInterface(DESCRIPTOR);
                    this.addBlockedUri(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeBlockedUri: {
                    data.enforceInterface(DESCRIPTOR);
                    this.removeBlockedUri(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isBlockedUri: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBlockedUri(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_retrySending: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.retrySending(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getOrCreateConversation: {
                    data.enforceInterface(DESCRIPTOR);
                    // The long conversation ID is written last, after the no-exception marker, and
                    // read by the Proxy with readLong.
                    long _result = this.getOrCreateConversation(data.readString());
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case 1_598_968_902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not matched above go to Binder's own handling; when that returns false, the
            // caller's transact also returns false, which is what triggers the Proxy's
            // default-implementation fallback.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IChatService {

            /**
             * The remote service's binder; every method sends through it, and asBinder returns it
             * so the proxy can be passed on to other processes.
             */
            private IBinder mRemote;

            /**
             * Process-wide fallback shared by all Proxy instances and written only through
             * Stub.setDefaultImpl, which keeps the first non-null value.
             */
            public static IChatService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Every method in this class follows one order: obtain two parcels, write the token,
             * write the arguments, transact, fall back or read the reply, then recycle both
             * parcels whatever happens.
             */
            public void setIsComposingListener(IIsComposingListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    // A null listener is sent as a null binder, so the service receives the
                    // absence of a listener and not an error.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // transact returns false when the remote side did not handle the code. In that
                    // case, if a default implementation is set, the call is redone locally on it
                    // instead of reading the reply; with no default set, the reply is read as
                    // usual.
                    if (!mRemote.transact(TRANSACTION_setIsComposingListener, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().setIsComposingListener(listener);
                        return;
                    }
                    // Rethrows on this side any exception the service wrote into the reply in
                    // place of the no-exception marker; it must come before any result is read.
                    reply.readException();
                } finally {
                    // Both parcels go back to the shared pool on every path, including early
                    // returns and exceptions, so they must not be touched after this block.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setMessagingListener(IMessagingListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_setMessagingListener, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().setMessagingListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The parameter named message is written as the text argument; the service returns the
             * new message's ID string.
             */
            public String sendMessage(long conversationId, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeLong(conversationId);
                    data.writeString(message);
                    if (!mRemote.transact(TRANSACTION_sendMessage,data,reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        // The fallback gets the same arguments as the remote call; with Default
                        // registered this returns null.
                        return getDefaultImpl().sendMessage(conversationId,message);
                    }
                    reply.readException();
                    // The string is read only after readException has consumed the no-exception
                    // marker, matching the Stub's write order.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * labelId and content fill the interface's path and message positions; only their
             * order on the wire, after the long ID, ties them to the Stub.
             */
            public String sendLargeModeFile(long conversationId, String labelId, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeLong(conversationId);
                    data.writeString(labelId);
                    data.writeString(content);
                    if (!mRemote.transact(TRANSACTION_sendLargeModeFile, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        return getDefaultImpl().sendLargeModeFile(conversationId, labelId, content);
                    }

                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setLocalIsComposing(String contact, boolean isTyping) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(contact);
                    // The boolean is sent as 1 or 0, and the Stub reads it back with a non-zero
                    // test.
                    data.writeInt(isTyping ? 1 : 0);
                    if (!mRemote.transact(TRANSACTION_setLocalIsComposing, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().setLocalIsComposing(contact, isTyping);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isComposing(long conversationId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeLong(conversationId);
                    if (!mRemote.transact(TRANSACTION_isComposing, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        return getDefaultImpl().isComposing(conversationId);
                    }
                    reply.readException();
                    // Any non-zero int from the reply means the remote party is composing.
                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isLocallyComposing(String contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(contact);
                    if (!mRemote.transact(TRANSACTION_isLocallyComposing, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        return getDefaultImpl().isLocallyComposing(contact);
                    }
                    reply.readException();
                    // Same decoding as isComposing: non-zero gives true.
                    return (reply.readInt() != 0 ? true : false);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int markMessageAsDisplayed(String messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(messageId);
                    if (!mRemote.transact(TRANSACTION_markMessageAsDisplayed, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {

                        return getDefaultImpl().markMessageAsDisplayed(messageId);
                    }
                    reply.readException();
                    // The int result code is returned exactly as the service produced it; with
                    // Default registered as the fallback it is 0.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int markConversationAsDisplayed(long conversationId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeLong(conversationId);
                    if (!mRemote.transact(TRANSACTION_markConversationAsDisplayed, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {

                        return getDefaultImpl().markConversationAsDisplayed(conversationId);
                    }
                    reply.readException();
                    // Decoded like markMessageAsDisplayed; only the argument type differs, a long
                    // conversation ID instead of a message ID string.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void disconnectChatSession(String contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(contact);
                    if (!mRemote.transact(TRANSACTION_disconnectChatSession, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().disconnectChatSession(contact);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void reconnectChatSession(String contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(contact);
                    if (!mRemote.transact(TRANSACTION_reconnectChatSession, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().reconnectChatSession(contact);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String[] getBlockedList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Uses the same DESCRIPTOR constant as the other methods, reached here without
                    // the Stub qualifier.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Keeping the transact result in a variable allows the fallback test to be
                    // nested, but the outcome matches the other methods: local delegation only
                    // when the code was unhandled and a default exists.
                    boolean _status = this.mRemote.transact(TRANSACTION_getBlockedList, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().getBlockedList();
                        }
                    }
                    _reply.readException();
                    // Rebuilds the array written by writeStringArray; a null array from the
                    // service comes back as null.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void addBlockedUri(String uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(uri);
                    if (!mRemote.transact(TRANSACTION_addBlockedUri, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().addBlockedUri(uri);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void removeBlockedUri(String uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(uri);
                    if (!mRemote.transact(TRANSACTION_removeBlockedUri, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        getDefaultImpl().removeBlockedUri(uri);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isBlockedUri(String uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uri);
                    // Only the URI is sent; the service's answer comes back as an int in the
                    // reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_isBlockedUri, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().isBlockedUri(uri);
                        }
                    }
                    _reply.readException();
                    // A non-zero reply int means the URI is in the blocked set.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean retrySending(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(messageId);
                    // The returned status, not the reply contents, decides whether the registered
                    // default answers instead.
                    boolean mStatus = mRemote.transact(TRANSACTION_retrySending,_data,_reply,0);
                    if (!mStatus) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().retrySending(messageId);
                        }
                    }
                    _reply.readException();
                    // The service's boolean answer arrives as an int; any non-zero value counts as
                    // success.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public long getOrCreateConversation(String contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IChatService.Stub.DESCRIPTOR);
                    data.writeString(contact);
                    if (!mRemote.transact(TRANSACTION_getOrCreateConversation, data, reply, 0)
                            && IChatService.Stub.getDefaultImpl() != null) {
                        // With Default as the fallback this yields 0L, a value a caller cannot
                        // tell apart from a real ID of zero.
                        return getDefaultImpl().getOrCreateConversation(contact);
                    }
                    reply.readException();
                    // Read as a long to match the Stub's writeLong; reading it with any other
                    // width would misread the reply.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the remote binder, not this object, so handing the proxy to another process
             * hands over the service itself.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports the same token that every call writes first, which the Stub checks on each
             * transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }


    }
}
