/*
 * Carries two telephony state callbacks, a local call count and a new state value, across a
 * binder. Stub.asInterface gives a caller either the local object or a Proxy. The Proxy writes the
 * token and one int per call, sends it under code 1 or 2 and waits for the reply, and the Stub's
 * onTransact reads the int back and calls the subclass. A default set through setDefaultImpl takes
 * calls the remote side does not handle, and Default does nothing.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of ITelephonyStateListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface ITelephonyStateListener extends IInterface {
    void onLocalCallCountChanged(int localCallCount) throws RemoteException;

    void onTelephonyStateChanged(int newState) throws RemoteException;

    public static abstract class Stub extends Binder implements ITelephonyStateListener {
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.ITelephonyStateListener";
        /**
         * Codes 1 and 2 must agree with the peer's copy of this interface; a call under an unknown
         * code falls through to Binder.
         */
        static final int TRANSACTION_onLocalCallCountChanged = 1;
        static final int TRANSACTION_onTelephonyStateChanged = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITelephonyStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A non-null binder always yields a usable object: the local implementation when the
            // descriptor is attached here, otherwise a Proxy around the binder.
            return (localInterface == null || !(localInterface instanceof ITelephonyStateListener)) ? new Proxy(binder) : (ITelephonyStateListener) localInterface;
        }

        public static ITelephonyStateListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ITelephonyStateListener impl) {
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
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onLocalCallCountChanged: {
                    // The token check comes before the read, so a parcel for another interface is
                    // rejected rather than misread as a count.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_localCallCount = data.readInt();
                    onLocalCallCountChanged(_arg_localCallCount);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTelephonyStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The value passes through as a raw int; no range is checked on either side.
                    int _arg_newState = data.readInt();
                    onTelephonyStateChanged(_arg_newState);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITelephonyStateListener {
            /**
             * Holds the process-wide fallback; it stays null until setDefaultImpl succeeds, and
             * from then on every Proxy of this interface uses it.
             */
            public static ITelephonyStateListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.telephony.ITelephonyStateListener
            public void onLocalCallCountChanged(int localCallCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(localCallCount);
                    // transact blocks until onLocalCallCountChanged returns on the other side. A
                    // false result with a default set sends the same count to the default instead.
                    if (!this.mRemote.transact(TRANSACTION_onLocalCallCountChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLocalCallCountChanged(localCallCount);
                        return;
                    }
                    // Surfaces any exception the remote side wrote before its reply.
                    _reply.readException();
                } finally {
                    // Recycled in the finally block, so the pooled parcels are returned even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.ITelephonyStateListener
            public void onTelephonyStateChanged(int newState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(newState);
                    if (!this.mRemote.transact(TRANSACTION_onTelephonyStateChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTelephonyStateChanged(newState);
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
    public static class Default implements ITelephonyStateListener {
        @Override // android.aidl.oblafen.telephony.ITelephonyStateListener
        public void onLocalCallCountChanged(int localCallCount) {
        }

        @Override // android.aidl.oblafen.telephony.ITelephonyStateListener
        public void onTelephonyStateChanged(int newState) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
