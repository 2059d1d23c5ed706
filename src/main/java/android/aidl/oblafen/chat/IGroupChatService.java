/*
 * Defines a binder contract for a group chat service: accepting and rejecting group conversations,
 * creating and updating them, managing participants and admin roles, tracking composing state,
 * sending and retrying messages, and registering listener callbacks. A caller turns an IBinder
 * into this interface with Stub.asInterface. In the same process that gives back the service
 * object itself; otherwise it gives a Proxy that writes each call's arguments into a Parcel and
 * sends them under a transaction code. On the serving side Stub.onTransact reads the fields back
 * in the same order, calls the implementation and writes the reply. The only shared state is the
 * static default implementation a Proxy falls back to when the remote side does not handle a code.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;

/**
 * Binder contract of IGroupChatService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IGroupChatService extends IInterface {
    /**
     * Identifies the conversation by a URI string, where the participant, update, leave and send
     * calls take a long conversationId.
     */
    void acceptGroupChat(String conversationUri) throws RemoteException;

    /**
     * The listener crosses the process boundary as its binder; a null listener is sent as a null
     * binder rather than being rejected on this side.
     */
    void setIsComposingListener(IIsComposingListener isComposingListener) throws RemoteException;

    void setMessagingListener(IMessagingListener messagingListener) throws RemoteException;

    void setGroupChatListener(IGroupChatListener groupChatListener) throws RemoteException;

    /**
     * May answer null: a null array written by the stub comes back from createTypedArray as null,
     * not as an empty array.
     */
    Uri[] getComposingUris(String cid) throws RemoteException;

    /**
     * Returns a long, the same type as the conversationId the participant, update, leave and send
     * calls take; the default implementation answers 0.
     */
    long getOrCreateGroupConversation(String[] numbers, boolean willMmsEncoded) throws RemoteException;

    boolean isLocallyComposing(String cid) throws RemoteException;

    void setLocalIsComposing(String cid, boolean isComposing) throws RemoteException;

    void addParticipants(long conversationId, String[] numbers) throws RemoteException;

    /**
     * Returns a String, where getOrCreateGroupConversation returns a long; both travel as plain
     * parcel values after the no-exception marker.
     */
    String createGroupChat(String[] numbers, String subject, String iconUri, boolean willMmsEncoded) throws RemoteException;

    boolean changeParticipantRole(long conversationId, String number, boolean makeAdmin) throws RemoteException;

    boolean updateGroupChat(long conversationId, String subject, String iconUri) throws RemoteException;

    void removeParticipants(long conversationId, String[] numbers) throws RemoteException;

    void rejectGroupChat(String conversationUri) throws RemoteException;

    void leaveGroupChat(long conversationId) throws RemoteException;

    String sendMessage(long conversationId, String body, String subject) throws RemoteException;

    /**
     * Both ids are Strings here, so conversationId travels with writeString and readString instead
     * of the writeLong and readLong the other conversation calls use.
     */
    boolean retrySending(String conversationId, String messageId) throws RemoteException;

    /**
     * Server-side base: a service extends Stub, implements the interface methods and hands the
     * Stub out as its IBinder; incoming transactions reach onTransact, which unpacks them and
     * calls those methods on this same object.
     */
    public static abstract class Stub extends Binder implements IGroupChatService {
        /**
         * Written first into every request and checked by enforceInterface on arrival; it is also
         * the key attachInterface registers this object under, so every side must use the
         * identical string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IGroupChatService";
        /**
         * Codes run from 1 upward in declaration order; a peer that numbers them differently would
         * run the wrong method and misread its arguments, and any code with no case here falls
         * through to Binder.onTransact.
         */
        static final int TRANSACTION_acceptGroupChat = 1;
        static final int TRANSACTION_setIsComposingListener = 2;
        static final int TRANSACTION_setMessagingListener = 3;
        static final int TRANSACTION_setGroupChatListener = 4;
        static final int TRANSACTION_getComposingUris = 5;
        static final int TRANSACTION_getOrCreateGroupConversation = 6;
        static final int TRANSACTION_isLocallyComposing = 7;
        static final int TRANSACTION_setLocalIsComposing = 8;
        static final int TRANSACTION_addParticipants = 9;
        static final int TRANSACTION_createGroupChat = 10;
        static final int TRANSACTION_changeParticipantRole = 11;
        static final int TRANSACTION_updateGroupChat = 12;
        static final int TRANSACTION_removeParticipants = 13;
        static final int TRANSACTION_rejectGroupChat = 14;
        static final int TRANSACTION_leaveGroupChat = 15;
        static final int TRANSACTION_sendMessage = 16;
        static final int TRANSACTION_retrySending = 17;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so callers in the same process bypass parcels entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Worked cases: a null binder gives null; a same-process binder attached as
         * IGroupChatService comes back as that very object, so calls run directly on the caller's
         * thread; any other binder, including one whose local interface is some other type, is
         * wrapped in a new Proxy on every call, with no caching.
         */
        public static IGroupChatService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IGroupChatService)) ? new Proxy(binder) : (IGroupChatService) localInterface;
        }

        public static IGroupChatService getDefaultImpl() {
            // Stays null until setDefaultImpl succeeds; proxies read it only after a transaction
            // comes back unhandled.
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IGroupChatService impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            // Stored in a static field, so the fallback covers every Proxy of this interface in
            // the process.
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // A Stub is its own binder, so asInterface on the result finds this object again
            // instead of building a Proxy.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the switch, with no token check and no
            // no-exception marker, only the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                // Void calls write only the no-exception marker, which the Proxy consumes with
                // readException before returning.
                case TRANSACTION_acceptGroupChat: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_conversationUri = data.readString();
                    acceptGroupChat(_arg_conversationUri);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setIsComposingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The raw binder is turned back into a listener by the listener type's own
                    // Stub.asInterface before the implementation sees it.
                    IIsComposingListener _arg_isComposingListener = IIsComposingListener.Stub.asInterface(data.readStrongBinder());
                    setIsComposingListener(_arg_isComposingListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMessagingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IMessagingListener _arg_messagingListener = IMessagingListener.Stub.asInterface(data.readStrongBinder());
                    setMessagingListener(_arg_messagingListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGroupChatListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IGroupChatListener _arg_groupChatListener = IGroupChatListener.Stub.asInterface(data.readStrongBinder());
                    setGroupChatListener(_arg_groupChatListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getComposingUris: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_cid = data.readString();
                    Uri[] _result = getComposingUris(_arg_cid);
                    reply.writeNoException();
                    // Flag 0 writes the elements without the return-value flag; the marker
                    // precedes the array because the Proxy reads the exception state first.
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_getOrCreateGroupConversation: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg_numbers = data.createStringArray();
                    // Booleans travel as ints and any nonzero value reads as true: the Proxy's 1
                    // gives true, and a 2 would as well.
                    boolean _arg_willMmsEncoded = data.readInt() != 0;
                    long _result = getOrCreateGroupConversation(_arg_numbers, _arg_willMmsEncoded);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_isLocallyComposing: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_cid = data.readString();
                    boolean _result = isLocallyComposing(_arg_cid);
                    reply.writeNoException();
                    // Writes 1 or 0, the form the Proxy decodes with readInt() != 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setLocalIsComposing: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_cid = data.readString();
                    boolean _arg_isComposing = data.readInt() != 0;
                    setLocalIsComposing(_arg_cid, _arg_isComposing);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addParticipants: {
                    data.enforceInterface(DESCRIPTOR);
                    // The long id is read before the number array because the Proxy writes them in
                    // that order; swapping either side would misread both values.
                    long _arg_conversationId = data.readLong();
                    String[] _arg_numbers = data.createStringArray();
                    addParticipants(_arg_conversationId, _arg_numbers);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createGroupChat: {
                    data.enforceInterface(DESCRIPTOR);
                    // Four values in fixed order: the number array, subject, iconUri, then the
                    // willMmsEncoded int.
                    String[] _arg_numbers = data.createStringArray();
                    String _arg_subject = data.readString();
                    String _arg_iconUri = data.readString();
                    boolean _arg_willMmsEncoded = data.readInt() != 0;
                    // A null String result is written with writeString and comes back to the Proxy
                    // as null.
                    String _result = createGroupChat(_arg_numbers, _arg_subject, _arg_iconUri, _arg_willMmsEncoded);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_changeParticipantRole: {
                    data.enforceInterface(DESCRIPTOR);
                    // Layout is long id, the single number as a string, then the makeAdmin flag as
                    // an int.
                    long _arg_conversationId = data.readLong();
                    String _arg_number = data.readString();
                    boolean _arg_makeAdmin = data.readInt() != 0;
                    boolean _result = changeParticipantRole(_arg_conversationId, _arg_number, _arg_makeAdmin);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateGroupChat: {
                    data.enforceInterface(DESCRIPTOR);
                    // Both subject and iconUri are read as strings after the id, either of which
                    // may be null if the caller sent null.
                    long _arg_conversationId = data.readLong();
                    String _arg_subject = data.readString();
                    String _arg_iconUri = data.readString();
                    boolean _result = updateGroupChat(_arg_conversationId, _arg_subject, _arg_iconUri);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeParticipants: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg_conversationId = data.readLong();
                    // Same layout as addParticipants: long id, then the number array read with
                    // createStringArray.
                    String[] _arg_numbers = data.createStringArray();
                    removeParticipants(_arg_conversationId, _arg_numbers);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectGroupChat: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors acceptGroupChat: one URI string in, only the marker out.
                    String _arg_conversationUri = data.readString();
                    rejectGroupChat(_arg_conversationUri);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_leaveGroupChat: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the id is sent; the reply carries nothing but the marker.
                    long _arg_conversationId = data.readLong();
                    leaveGroupChat(_arg_conversationId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order is id, body, subject, matching the Proxy's writeLong then two
                    // writeString calls.
                    long _arg_conversationId = data.readLong();
                    String _arg_body = data.readString();
                    String _arg_subject = data.readString();
                    String _result = sendMessage(_arg_conversationId, _arg_body, _arg_subject);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_retrySending: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read with readString to match the Proxy's writeString, unlike the readLong
                    // used for conversationId elsewhere.
                    String _arg_conversationId = data.readString();
                    String _arg_messageId = data.readString();
                    boolean _result = retrySending(_arg_conversationId, _arg_messageId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Binder.onTransact answers a few standard system codes and otherwise returns
                    // false; that false is what makes a remote transact return false and sends the
                    // Proxy to its default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGroupChatService {
            /**
             * Shared by all proxies of this interface and set only through Stub.setDefaultImpl;
             * consulted only when transact returns false.
             */
            public static IGroupChatService sDefaultImpl;
            /**
             * The binder every call is sent to; asBinder returns it, so asInterface on it yields a
             * new Proxy around the same binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Gives the same token each method writes at the head of its request.
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void acceptGroupChat(String conversationUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must precede the arguments, since enforceInterface reads it first
                    // on the serving side.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(conversationUri);
                    // Flag 0 makes a blocking two-way call; a false return means the remote did
                    // not handle the code, and only then, with a default set, is the call repeated
                    // locally.
                    if (!this.mRemote.transact(TRANSACTION_acceptGroupChat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().acceptGroupChat(conversationUri);
                        return;
                    }
                    // Rethrows an exception the remote side reported in place of the no-exception
                    // marker; with none, the call simply returns.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws; neither may be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void setIsComposingListener(IIsComposingListener isComposingListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is still written as a binder slot, so the stub always has
                    // exactly one binder to read.
                    _data.writeStrongBinder(isComposingListener != null ? isComposingListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setIsComposingListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setIsComposingListener(isComposingListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void setMessagingListener(IMessagingListener messagingListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as setIsComposingListener, sent under the messaging listener's
                    // code.
                    _data.writeStrongBinder(messagingListener != null ? messagingListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setMessagingListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMessagingListener(messagingListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void setGroupChatListener(IGroupChatListener groupChatListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the other listener setters, sent under the group chat
                    // listener's code.
                    _data.writeStrongBinder(groupChatListener != null ? groupChatListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setGroupChatListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setGroupChatListener(groupChatListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public Uri[] getComposingUris(String cid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cid);
                    if (!this.mRemote.transact(TRANSACTION_getComposingUris, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default's answer is returned directly, bypassing the reply parcel.
                        return Stub.getDefaultImpl().getComposingUris(cid);
                    }
                    _reply.readException();
                    // Evaluated before finally recycles _reply, so the array is fully rebuilt from
                    // the parcel through Uri.CREATOR first.
                    return _reply.createTypedArray(Uri.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public long getOrCreateGroupConversation(String[] numbers, boolean willMmsEncoded) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(numbers);
                    // Encoded as 1 or 0, which the stub turns back into a boolean with readInt()
                    // != 0.
                    _data.writeInt(willMmsEncoded ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_getOrCreateGroupConversation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOrCreateGroupConversation(numbers, willMmsEncoded);
                    }
                    _reply.readException();
                    // Read after readException because the stub writes the marker before the
                    // result.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public boolean isLocallyComposing(String cid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cid);
                    if (!this.mRemote.transact(TRANSACTION_isLocallyComposing, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isLocallyComposing(cid);
                    }
                    _reply.readException();
                    // Any nonzero reply int reads as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void setLocalIsComposing(String cid, boolean isComposing) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cid);
                    // Same 1 or 0 encoding as the other boolean arguments.
                    _data.writeInt(isComposing ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_setLocalIsComposing, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setLocalIsComposing(cid, isComposing);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void addParticipants(long conversationId, String[] numbers) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    // The array follows the id; the stub reads them back in that order with
                    // readLong then createStringArray.
                    _data.writeStringArray(numbers);
                    if (!this.mRemote.transact(TRANSACTION_addParticipants, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addParticipants(conversationId, numbers);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public String createGroupChat(String[] numbers, String subject, String iconUri, boolean willMmsEncoded) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(numbers);
                    _data.writeString(subject);
                    _data.writeString(iconUri);
                    // The flag is written last, after the two strings, matching the stub's read
                    // order.
                    _data.writeInt(willMmsEncoded ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_createGroupChat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().createGroupChat(numbers, subject, iconUri, willMmsEncoded);
                    }
                    _reply.readException();
                    // Returns null when the service returned null, since writeString(null) round
                    // trips as null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public boolean changeParticipantRole(long conversationId, String number, boolean makeAdmin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    _data.writeString(number);
                    // The role change travels as one int, 1 for makeAdmin and 0 otherwise.
                    _data.writeInt(makeAdmin ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_changeParticipantRole, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().changeParticipantRole(conversationId, number, makeAdmin);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public boolean updateGroupChat(long conversationId, String subject, String iconUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    _data.writeString(subject);
                    _data.writeString(iconUri);
                    if (!this.mRemote.transact(TRANSACTION_updateGroupChat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateGroupChat(conversationId, subject, iconUri);
                    }
                    _reply.readException();
                    // True only when the service answered with a nonzero int.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void removeParticipants(long conversationId, String[] numbers) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    // Same id-then-array layout as addParticipants, only under a different code.
                    _data.writeStringArray(numbers);
                    if (!this.mRemote.transact(TRANSACTION_removeParticipants, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeParticipants(conversationId, numbers);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void rejectGroupChat(String conversationUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One URI string, as in acceptGroupChat; only the code differs.
                    _data.writeString(conversationUri);
                    if (!this.mRemote.transact(TRANSACTION_rejectGroupChat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().rejectGroupChat(conversationUri);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public void leaveGroupChat(long conversationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the id is sent, so the reply holds just the marker.
                    _data.writeLong(conversationId);
                    if (!this.mRemote.transact(TRANSACTION_leaveGroupChat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().leaveGroupChat(conversationId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public String sendMessage(long conversationId, String body, String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    _data.writeString(body);
                    _data.writeString(subject);
                    if (!this.mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendMessage(conversationId, body, subject);
                    }
                    _reply.readException();
                    // The service's String result, or null if it returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IGroupChatService
            public boolean retrySending(String conversationId, String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The conversation id is written as a string, matching the stub's readString.
                    _data.writeString(conversationId);
                    _data.writeString(messageId);
                    if (!this.mRemote.transact(TRANSACTION_retrySending, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().retrySending(conversationId, messageId);
                    }
                    _reply.readException();
                    // Any nonzero reply int reads as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IGroupChatService {
        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void acceptGroupChat(String conversationUri) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void setIsComposingListener(IIsComposingListener isComposingListener) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void setMessagingListener(IMessagingListener messagingListener) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void setGroupChatListener(IGroupChatListener groupChatListener) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public Uri[] getComposingUris(String cid) {
            return null;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public long getOrCreateGroupConversation(String[] numbers, boolean willMmsEncoded) {
            // Answers 0 as the conversation id.
            return 0;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public boolean isLocallyComposing(String cid) {
            return false;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void setLocalIsComposing(String cid, boolean isComposing) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void addParticipants(long conversationId, String[] numbers) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public String createGroupChat(String[] numbers, String subject, String iconUri, boolean willMmsEncoded) {
            return null;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public boolean changeParticipantRole(long conversationId, String number, boolean makeAdmin) {
            return false;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public boolean updateGroupChat(long conversationId, String subject, String iconUri) {
            return false;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void removeParticipants(long conversationId, String[] numbers) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void rejectGroupChat(String conversationUri) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public void leaveGroupChat(long conversationId) {
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public String sendMessage(long conversationId, String body, String subject) {
            return null;
        }

        @Override // android.aidl.oblafen.chat.IGroupChatService
        public boolean retrySending(String conversationId, String messageId) {
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // A Default has no binder behind it, so it cannot itself be sent across processes; it
            // can still be passed to Stub.setDefaultImpl as the fallback.
            return null;
        }
    }
}
