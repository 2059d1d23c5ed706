package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
* Listener that is notified on changes to the data stored in the service.
*/
public interface IMessagingListener extends IInterface {
    /** Default implementation that does nothing. */
    public static class Default implements IMessagingListener {
        /**
         * Not backed by a binder, so this no-op can only serve locally, such as the fallback
         * installed through setDefaultImpl.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
        @Override
        public void onMessageAdded(long conversationId, String messageId) {
        }
        @Override
        public void onMessageUpdated(long conversationId, String messageId) {
        }
        @Override
        public void onMessageDeleted(long conversationId, String messageId) {
        }
        @Override
        public void onConversationDeleted(long conversationId) {
        }
        @Override
        public void onConversationAdded(long conversationId) {
        }
        @Override
        public void onConversationUpdated(long conversationId) {
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMessagingListener {
        /**
         * Interface token written first in every request and checked on receipt; both sides must
         * use this exact string or every call is rejected.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IMessagingListener";
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process, so
            // asInterface hands back the object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder to a IMessagingListener interface, generating a proxy if needed.
         */
        public static IMessagingListener asInterface(IBinder obj) {
            // A null binder maps to null rather than to a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process, calls become direct Java calls: no parceling, and exceptions
            // reach the caller unchanged.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMessagingListener))) {
                return ((IMessagingListener) iin);
            }
            // Otherwise every call on the result becomes a transact on the remote binder.
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read arguments in the exact order and types the Proxy wrote them; a
            // mismatch misreads the parcel.
            switch (code) {
                // Descriptor query from the binder framework; answered without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessageAdded: {
                    // Throws SecurityException when the request's token is not this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onMessageAdded(_arg0, _arg1);
                    // Success header that the Proxy's readException consumes before returning.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onMessageUpdated(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageDeleted: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onMessageDeleted(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConversationDeleted: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.onConversationDeleted(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConversationAdded: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.onConversationAdded(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConversationUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.onConversationUpdated(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IMessagingListener {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            /**
             * Notify the listeners that a new message has been added.
             *
             * @param conversationId The ID of the conversation to which the message belongs.
             * @param messageId The ID of the message.
             */
            @Override
            public void onMessageAdded(long conversationId, String messageId) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, so they return even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Write order must match the Stub's reads: token, long, then String.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    _data.writeString(messageId);
                    // Flags 0 make this a blocking call: the thread waits until the remote method
                    // has returned.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMessageAdded, _data, _reply, 0);
                    // transact returns false when the remote binder did not handle the code; a
                    // registered default implementation then answers locally. With none set, the
                    // call falls through to readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMessageAdded(conversationId, messageId);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; otherwise
                    // consumes the success header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Notify the listeners that a message has been updated.
             *
             * @param conversationId The ID of the conversation to which the message belongs.
             * @param messageId The ID of the message.
             */
            @Override
            public void onMessageUpdated(long conversationId, String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    _data.writeString(messageId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMessageUpdated, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMessageUpdated(conversationId, messageId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Notify the listeners that a message has been deleted.
             *
             * @param conversationId The ID of the conversation to which the message belongs.
             * @param messageId The ID of the message.
             */
            @Override
            public void onMessageDeleted(long conversationId, String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    _data.writeString(messageId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMessageDeleted, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMessageDeleted(conversationId, messageId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Notify the listeners that a conversation was deleted.
             *
             * @param conversationId The ID of the conversation.
             */
            @Override
            public void onConversationDeleted(long conversationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the id is sent; the matching Stub case reads exactly one long.
                    _data.writeLong(conversationId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onConversationDeleted, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onConversationDeleted(conversationId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Notify the listeners that a new conversation has been added.
             *
             * @param conversationId The ID of the conversation.
             */
            @Override
            public void onConversationAdded(long conversationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onConversationAdded, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onConversationAdded(conversationId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Notify the listeners that a conversation has been updated.
             *
             * @param conversationId The ID of the conversation.
             */
            @Override
            public void onConversationUpdated(long conversationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(conversationId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onConversationUpdated, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onConversationUpdated(conversationId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Process-wide fallback shared by every proxy of this interface.
             */
            public static IMessagingListener sDefaultImpl;
        }
        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION, so both sides must assign the
         * same numbers; for example onConversationDeleted is FIRST_CALL_TRANSACTION + 3, after the
         * three message methods. Reordering breaks callers using the other numbering.
         */
        static final int TRANSACTION_onMessageAdded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onMessageUpdated = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onMessageDeleted = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onConversationDeleted = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onConversationAdded = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onConversationUpdated = (IBinder.FIRST_CALL_TRANSACTION + 5);
        /**
         * The return value tells the caller whether its impl was installed; this method cannot
         * replace or clear one already set.
         */
        public static boolean setDefaultImpl(IMessagingListener impl) {
            // Only the first non-null implementation is kept
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * May return null; every proxy checks before using it.
         */
        public static IMessagingListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * Notify the listeners that a new message has been added.
     *
     * @param conversationId The ID of the conversation to which the message belongs.
     * @param messageId The ID of the message.
     */
    public void onMessageAdded(long conversationId, String messageId) throws RemoteException;
    /**
     * Notify the listeners that a message has been updated.
     *
     * @param conversationId The ID of the conversation to which the message belongs.
     * @param messageId The ID of the message.
     */
    public void onMessageUpdated(long conversationId, String messageId) throws RemoteException;
    /**
     * Notify the listeners that a message has been deleted.
     *
     * @param conversationId The ID of the conversation to which the message belongs.
     * @param messageId The ID of the message.
     */
    public void onMessageDeleted(long conversationId, String messageId) throws RemoteException;
    /**
     * Notify the listeners that a conversation was deleted.
     *
     * @param conversationId The ID of the conversation.
     */
    public void onConversationDeleted(long conversationId) throws RemoteException;
    /**
     * Notify the listeners that a new conversation has been added.
     *
     * @param conversationId The ID of the conversation.
     */
    public void onConversationAdded(long conversationId) throws RemoteException;
    /**
     * Notify the listeners that a conversation has been updated.
     *
     * @param conversationId The ID of the conversation.
     */
    public void onConversationUpdated(long conversationId) throws RemoteException;
}
