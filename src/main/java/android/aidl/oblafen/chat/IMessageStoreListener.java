/*
 * Carries sync progress callbacks (start, completion, and failure with a code and a reason) across
 * a Binder boundary. asInterface turns an IBinder into an IMessageStoreListener. It returns the
 * Stub object itself when it lives in the same process, and otherwise a Proxy. The Proxy flattens
 * each call into a Parcel under a numbered transaction, and the Stub's onTransact reads it back
 * and invokes the concrete implementation. A process-wide default implementation, stored once
 * through setDefaultImpl, takes over a call whenever the remote side reports that it did not
 * handle the transaction.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IMessageStoreListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IMessageStoreListener extends IInterface {
    void onSyncCompleted() throws RemoteException;

    void onSyncFailed(int errorCode, String reason) throws RemoteException;

    void onSyncStarted() throws RemoteException;

    public static abstract class Stub extends Binder implements IMessageStoreListener {
        /**
         * Written as the interface token ahead of every call's arguments and checked by
         * enforceInterface on the receiving side, so both ends must use the identical string or
         * each call is rejected.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IMessageStoreListener";
        static final int TRANSACTION_onSyncCompleted = 1;
        /**
         * A call to onSyncFailed travels as code 2, followed by the token, an int and a string.
         */
        static final int TRANSACTION_onSyncFailed = 2;
        static final int TRANSACTION_onSyncStarted = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so callers in the same process skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageStoreListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null answer means the binder belongs to an object in this process. The
            // instanceof check covers a local object registered under this descriptor but of
            // another type, which is then wrapped in a Proxy instead.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IMessageStoreListener)) ? new Proxy(binder) : (IMessageStoreListener) localInterface;
        }

        public static IMessageStoreListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMessageStoreListener impl) {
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
            // Handled apart from the switch and without enforceInterface, replying with the
            // descriptor string alone.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onSyncCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    onSyncCompleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSyncFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_errorCode = data.readInt();
                    String _arg_reason = data.readString();
                    onSyncFailed(_arg_errorCode, _arg_reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSyncStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    onSyncStarted();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder's own handling answers false for codes it does not know. That false
                    // comes back from the calling Proxy's transact and triggers its fallback to
                    // the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMessageStoreListener {
            /**
             * Static, so one default serves every Proxy in the process; it stays null until
             * setDefaultImpl stores one.
             */
            public static IMessageStoreListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.chat.IMessageStoreListener
            public void onSyncCompleted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call that waits for the reply. A false return means
                    // no handler took the code, and then the default runs locally instead. Without
                    // a default, execution carries on to readException as usual.
                    if (!this.mRemote.transact(TRANSACTION_onSyncCompleted, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSyncCompleted();
                        return;
                    }
                    // Rethrows an exception the Stub side wrote in place of the no-exception
                    // marker; this must be read before any result.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool and go back in finally, on normal
                    // return, fallback return and exception alike.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreListener
            public void onSyncFailed(int errorCode, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order is errorCode, then reason, because the Stub reads an int and then
                    // a string; swapping these writes would misread both values.
                    _data.writeInt(errorCode);
                    _data.writeString(reason);
                    if (!this.mRemote.transact(TRANSACTION_onSyncFailed, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSyncFailed(errorCode, reason);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IMessageStoreListener
            public void onSyncStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_onSyncStarted, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSyncStarted();
                        return;
                    }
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
    public static class Default implements IMessageStoreListener {
        @Override // android.aidl.oblafen.chat.IMessageStoreListener
        public void onSyncCompleted() {
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreListener
        public void onSyncFailed(int errorCode, String reason) {
        }

        @Override // android.aidl.oblafen.chat.IMessageStoreListener
        public void onSyncStarted() {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder backs this object, so it works as an in-process implementation, for
            // example as the default given to setDefaultImpl.
            return null;
        }
    }
}
