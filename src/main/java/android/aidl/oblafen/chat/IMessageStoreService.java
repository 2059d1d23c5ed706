/*
 * Exposes a message store to other processes over Binder. Callers can ask whether a sync is
 * running, start one, delete a message by string id or a conversation by numeric id, and register
 * two callback objects. asInterface gives a caller either the local Stub or a Proxy that parcels
 * each call under its transaction number; the Stub's onTransact unpacks it and calls the concrete
 * service. Listener arguments travel as binder references, so the service receives an object that
 * calls back into the registering process. As with IMessageStoreListener, a single static default
 * implementation answers calls the remote side did not handle.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IMessageStoreService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IMessageStoreService extends IInterface {
    boolean isSyncing() throws RemoteException;

    void startSync() throws RemoteException;

    void deleteMessage(String messageId) throws RemoteException;

    void deleteConversation(long conversationId) throws RemoteException;

    void setListener(IMessageStoreListener listener) throws RemoteException;

    void setMessagingListener(IMessagingListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements IMessageStoreService {
        /**
         * Written ahead of every call's arguments and verified by enforceInterface in onTransact,
         * so a parcel built for another interface is refused before anything is read.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IMessageStoreService";
        static final int TRANSACTION_isSyncing = 1;
        static final int TRANSACTION_startSync = 2;
        static final int TRANSACTION_deleteMessage = 3;
        static final int TRANSACTION_deleteConversation = 4;
        static final int TRANSACTION_setListener = 5;
        /**
         * Codes run from 1 to 6 in method order. The Proxy writes the constant, and the Stub's
         * switch dispatches on that same constant.
         */
        static final int TRANSACTION_setMessagingListener = 6;

        public Stub() {
            // Makes queryLocalInterface return this object, which asInterface relies on to avoid a
            // Proxy for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageStoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or a local object of another type under this
            // descriptor, gets wrapped in a fresh Proxy on each asInterface call, while a
            // same-process Stub is returned as it is.
            return (localInterface == null || !(localInterface instanceof IMessageStoreService)) ? new Proxy(binder) : (IMessageStoreService) localInterface;
        }

        public static IMessageStoreService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMessageStoreService impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query outside the switch, without an interface token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_isSyncing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isSyncing();
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 for true and 0 for false, written after the
                    // no-exception marker so the Proxy can read them in that order.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startSync: {
                    data.enforceInterface(DESCRIPTOR);
                    startSync();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Parcel strings may be null, so a caller sending a null id makes
                    // deleteMessage receive null.
                    String _arg_messageId = data.readString();
                    deleteMessage(_arg_messageId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteConversation: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read with readLong to match the Proxy's writeLong, so the full 64-bit id
                    // passes unchanged; for example, 4294967296 does not wrap to 0.
                    long _arg_conversationId = data.readLong();
                    deleteConversation(_arg_conversationId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder refers to the caller's listener. asInterface makes it a Proxy
                    // that calls back across processes, or null when the caller sent no binder, so
                    // setListener must accept null.
                    IMessageStoreListener _arg_listener = IMessageStoreListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMessagingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same conversion for the messaging listener, done through
                    // IMessagingListener's own Stub.
                    IMessagingListener _arg_listener = IMessagingListener.Stub.asInterface(data.readStrongBinder());
                    setMessagingListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder's own handling answers false for unknown codes, which makes the
                    // calling Proxy fall back to its default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMessageStoreService {
            /**
             * Shared by every Proxy of this interface in the process; it stays null until
             * setDefaultImpl succeeds.
             */
            public static IMessageStoreService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreService
            public boolean isSyncing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 waits for the reply. When no handler took the code and a default
                    // exists, the default's answer is returned directly and the reply parcel is
                    // never read.
                    if (!this.mRemote.transact(TRANSACTION_isSyncing, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSyncing();
                    }
                    _reply.readException();
                    // Any non-zero int counts as true, so 1 gives true and 0 gives false, matching
                    // how the Stub encodes the result.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws or the fallback returns early.
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreService
            public void startSync() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_startSync, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startSync();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreService
            public void deleteMessage(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This string is the only argument after the token, and the Stub reads exactly
                    // one string before calling deleteMessage.
                    _data.writeString(messageId);
                    if (!this.mRemote.transact(TRANSACTION_deleteMessage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().deleteMessage(messageId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreService
            public void deleteConversation(long conversationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long because the Stub reads it with readLong; any other width
                    // would shift what the Stub reads.
                    _data.writeLong(conversationId);
                    if (!this.mRemote.transact(TRANSACTION_deleteConversation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().deleteConversation(conversationId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreService
            public void setListener(IMessageStoreListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder, not the object itself. A Stub listener crosses
                    // as itself and a Proxy crosses as its remote binder. A null listener, or a
                    // Default whose asBinder is null, arrives at the service as null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback runs in this process, so it receives the original listener
                        // object rather than a binder.
                        Stub.getDefaultImpl().setListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreService
            public void setMessagingListener(IMessagingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setMessagingListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMessagingListener(listener);
                        return;
                    }
                    // An exception thrown by the service's setMessagingListener surfaces here as
                    // this call's failure.
                    _reply.readException();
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
    public static class Default implements IMessageStoreService {
        @Override // android.aidl.oblafen.chat.IMessageStoreService
        public boolean isSyncing() {
            return false;
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreService
        public void startSync() {
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreService
        public void deleteMessage(String messageId) {
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreService
        public void deleteConversation(long conversationId) {
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreService
        public void setListener(IMessageStoreListener listener) {
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreService
        public void setMessagingListener(IMessagingListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // A Default therefore has no Binder identity; passed as an argument through a Proxy,
            // it would be written as a null binder.
            return null;
        }
    }
}
