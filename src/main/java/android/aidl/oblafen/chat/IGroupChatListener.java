/*
 * Defines a binder callback interface for group chat events, each carrying a long group chat
 * identifier, together with the Stub and Proxy that carry those calls between processes. A caller
 * holding an IBinder gets an IGroupChatListener from asInterface: the local object if it lives in
 * this process, otherwise a Proxy. Proxy methods write the interface token and arguments into a
 * Parcel and send a numbered transaction. On the receiving side, Stub.onTransact checks the token,
 * reads the arguments in the same order and calls the matching method. A process-wide default
 * implementation can take over a call when the remote side does not handle the transaction.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGroupChatListener extends IInterface {

    void onGroupChatStatusChanged(long pkGroupChat) throws RemoteException;

    void onParticipantListUpdated(long pkGroupChat) throws RemoteException;

    void onGroupChatSubjectChanged(long pkGroupChat) throws RemoteException;

    void onGroupChatIconChanged(long pkGroupChat) throws RemoteException;

    void onGroupChatRolesChanged(long pkGroupChat) throws RemoteException;

    void onGroupChatUpdateFailed(long pkGroupChat, int reason) throws RemoteException;

    /**
     * Base class for the receiving side. A subclass implements the six callbacks, and the instance
     * itself is the binder passed to the sender.
     */
    abstract class Stub extends Binder implements IGroupChatListener {

        /**
         * Transaction codes shared by Proxy and onTransact. Both sides must use the same number
         * for each method, or calls reach the wrong method. The codes start at 1, the value of
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onGroupChatIconChanged = 4;
        static final int TRANSACTION_onGroupChatRolesChanged = 5;
        static final int TRANSACTION_onGroupChatStatusChanged = 2;
        static final int TRANSACTION_onGroupChatSubjectChanged = 3;
        static final int TRANSACTION_onGroupChatUpdateFailed = 6;
        static final int TRANSACTION_onParticipantListUpdated = 1;
        /**
         * Interface token written by every Proxy call and checked by enforceInterface. It is also
         * the key that attachInterface and queryLocalInterface match on.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IGroupChatListener";

        public Stub() {

            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return the
            // object itself, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGroupChatListener asInterface(IBinder obj) {

            if (obj == null) {
                return null;

            } else {
                // A binder that attached an IGroupChatListener under DESCRIPTOR is returned
                // directly. Any other binder, such as one from another process, is wrapped in a
                // new Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IGroupChatListener ? (IGroupChatListener)iin : new Proxy(obj);
            }
        }

        public static IGroupChatListener getDefaultImpl() {

            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IGroupChatListener impl) {

            // The default can be set only once and never to null. The first non-null impl returns
            // true, and every later call returns false without replacing it.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;

            } else {
                return false;
            }
        }

        public IBinder asBinder() {

            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the order the Proxy wrote them, calls
         * the method, then writes an empty success reply. An exception from the callback is not
         * caught here.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case TRANSACTION_onParticipantListUpdated:
                    // enforceInterface throws if the caller's token is not DESCRIPTOR, so a parcel
                    // meant for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onParticipantListUpdated(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupChatStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onGroupChatStatusChanged(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupChatSubjectChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onGroupChatSubjectChanged(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupChatIconChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onGroupChatIconChanged(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupChatRolesChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onGroupChatRolesChanged(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupChatUpdateFailed:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the long is read before the int.
                    // This matches the Proxy's writeLong followed by writeInt.
                    onGroupChatUpdateFailed(data.readLong(), data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query without checking a token, so a caller can learn which
                // interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Other codes go to Binder, which returns false for codes it does not know.
                    // The Proxy treats false as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side used when the binder is not local; it holds only the remote binder.
         */
        private static class Proxy implements IGroupChatListener {

            /**
             * Shared by all proxies and set only through Stub.setDefaultImpl.
             */
            public static IGroupChatListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {

                this.mRemote = remote;
            }

            public IBinder asBinder() {

                return this.mRemote;
            }

            public String getInterfaceDescriptor() {

                return DESCRIPTOR;
            }

            public void onGroupChatIconChanged(long pkGroupChat) throws RemoteException {

                // Both parcels come from a pool and are returned in the finally block, whether
                // transact succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pkGroupChat);

                    // Flags 0 make this a two-way call that waits for the reply. If transact
                    // returns false and a default impl is set, the call goes to that default
                    // instead. Otherwise readException rethrows any exception the remote side
                    // wrote, and returns normally after writeNoException.
                    if (!mRemote.transact(TRANSACTION_onGroupChatIconChanged, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupChatIconChanged(pkGroupChat);

                    } else {
                        _reply.readException();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupChatRolesChanged(long pkGroupChat) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pkGroupChat);

                    if (!mRemote.transact(TRANSACTION_onGroupChatRolesChanged, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupChatRolesChanged(pkGroupChat);

                    } else {
                        _reply.readException();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupChatStatusChanged(long pkGroupChat) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pkGroupChat);

                    if (!mRemote.transact(TRANSACTION_onGroupChatStatusChanged, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupChatStatusChanged(pkGroupChat);

                    } else {
                        _reply.readException();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupChatSubjectChanged(long pkGroupChat) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pkGroupChat);

                    if (!mRemote.transact(TRANSACTION_onGroupChatSubjectChanged, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupChatSubjectChanged(pkGroupChat);

                    } else {
                        _reply.readException();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupChatUpdateFailed(long pkGroupChat, int reason) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    // The identifier is written before the reason, and onTransact reads them in
                    // that order. Swapping the two writes would pair the wrong values.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pkGroupChat);
                    _data.writeInt(reason);

                    if (!mRemote.transact(TRANSACTION_onGroupChatUpdateFailed, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onGroupChatUpdateFailed(pkGroupChat, reason);

                    } else {
                        _reply.readException();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onParticipantListUpdated(long pkGroupChat) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(pkGroupChat);

                    if (!mRemote.transact(TRANSACTION_onParticipantListUpdated, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onParticipantListUpdated(pkGroupChat);

                    } else {
                        _reply.readException();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation of every callback, which can be given to Stub.setDefaultImpl as the
     * fallback. As a member of an interface it is implicitly public and static.
     */
    class Default implements IGroupChatListener {

        @Override
        public void onGroupChatStatusChanged(long pkGroupChat) {
        }

        @Override
        public void onParticipantListUpdated(long pkGroupChat) {
        }

        @Override
        public void onGroupChatSubjectChanged(long pkGroupChat) {
        }

        @Override
        public void onGroupChatIconChanged(long pkGroupChat) {
        }

        @Override
        public void onGroupChatRolesChanged(long pkGroupChat) {
        }

        @Override
        public void onGroupChatUpdateFailed(long pkGroupChat, int reason) {
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it has nothing to hand to another process.
            return null;
        }
    }
}
