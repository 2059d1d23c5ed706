/*
 * Carries one int value across a Binder boundary to a listener. A caller gets either the local
 * object or a Proxy that packs the value into a Parcel, and Stub.onTransact on the receiving side
 * unpacks it and calls the real implementation. Proxy.sDefaultImpl is a process-wide fallback,
 * used only when the receiver does not handle the code.
 */
package android.aidl.nexos.connectivity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IMobileTechnologyChangeListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IMobileTechnologyChangeListener extends IInterface {
    /**
     * Delivered synchronously: the proxy passes flags 0, so the caller blocks until the receiver
     * returns or sends back an exception.
     */
    void onMobileTechnologyChanged(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IMobileTechnologyChangeListener {
        private static final String DESCRIPTOR = "android.aidl.nexos.connectivity.IMobileTechnologyChangeListener";
        static final int TRANSACTION_onMobileTechnologyChanged = 1;

        public Stub() {
            // Registering this object under the descriptor is what lets asInterface in the same
            // process find it and skip the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMobileTechnologyChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is returned as is; any other binder, such as one
            // from another process, is wrapped in a new Proxy on each call.
            return (localInterface == null || !(localInterface instanceof IMobileTechnologyChangeListener)) ? new Proxy(binder) : (IMobileTechnologyChangeListener) localInterface;
        }

        public static IMobileTechnologyChangeListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMobileTechnologyChangeListener impl) {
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
            // Answers the standard descriptor query before any token check, so a peer can learn
            // the interface name first.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onMobileTechnologyChanged: {
                    // Throws if the token names a different interface, so a Parcel meant for
                    // another contract is never read as an int.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_i = data.readInt();
                    onMobileTechnologyChanged(_arg_i);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMobileTechnologyChangeListener {
            public static IMobileTechnologyChangeListener sDefaultImpl;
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

            @Override // android.aidl.nexos.connectivity.IMobileTechnologyChangeListener
            public void onMobileTechnologyChanged(int i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(i);
                    // transact returns false when the receiver did not handle the code; only then,
                    // and only if a default was set, the call runs locally and no reply is read.
                    if (!this.mRemote.transact(TRANSACTION_onMobileTechnologyChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMobileTechnologyChanged(i);
                        return;
                    }
                    // Rethrows an exception the receiver wrote into the reply; with none written
                    // the method just returns.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool on every path, including the early return
                    // and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IMobileTechnologyChangeListener {
        @Override // android.aidl.nexos.connectivity.IMobileTechnologyChangeListener
        public void onMobileTechnologyChanged(int i) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
