/*
 * Defines the callback Binder interface through which a calls service reports the outcome of a
 * routing number request: either the allocated number, or a failure reason with optional error
 * details. A Stub subclass in the receiving process gets the transactions and rebuilds the
 * arguments from the Parcel. A Proxy held by the sender writes the arguments in the same order and
 * waits for the reply. Both sides share DESCRIPTOR and the transaction codes, and a process-wide
 * default implementation, reached through Stub, can answer calls the remote side leaves unhandled.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.ErrorInfo;

/**
 * Binder contract of IBroadworksCallsListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IBroadworksCallsListener extends IInterface {
    void onRoutingNumberAllocated(String number) throws RemoteException;

    void onRoutingNumberFailed(int reason, ErrorInfo info) throws RemoteException;

    public static abstract class Stub extends Binder implements IBroadworksCallsListener {
        /**
         * Interface token written first by every Proxy call and checked by enforceInterface; a
         * mismatch between the processes makes the receiver reject the call.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksCallsListener";
        /**
         * These two values form the wire contract. If the sides disagree on them, a failure would
         * be delivered as an allocation, or the other way round.
         */
        static final int TRANSACTION_onRoutingNumberAllocated = 1;
        static final int TRANSACTION_onRoutingNumberFailed = 2;

        public Stub() {
            // Lets queryLocalInterface return this object, so a same-process sender calls it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBroadworksCallsListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is used directly; any other binder is wrapped in a
            // new Proxy.
            return (localInterface == null || !(localInterface instanceof IBroadworksCallsListener)) ? new Proxy(binder) : (IBroadworksCallsListener) localInterface;
        }

        public static IBroadworksCallsListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBroadworksCallsListener impl) {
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
                // The descriptor query is answered before any token check.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onRoutingNumberAllocated: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null number written by the Proxy is read back as null and passed on
                    // unchanged.
                    String _arg_number = data.readString();
                    onRoutingNumberAllocated(_arg_number);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRoutingNumberFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_reason = data.readInt();
                    // The reason is read before the flag and the body of info, matching the
                    // Proxy's write order. Reading them the other way round would take the reason
                    // as the presence flag.
                    ErrorInfo _arg_info = data.readInt() != 0 ? ErrorInfo.CREATOR.createFromParcel(data) : null;
                    onRoutingNumberFailed(_arg_reason, _arg_info);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, and a false result there is what lets the Proxy
                    // use the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBroadworksCallsListener {
            /**
             * Process-wide fallback shared by every Proxy of this interface, set at most once.
             */
            public static IBroadworksCallsListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.telephony.IBroadworksCallsListener
            public void onRoutingNumberAllocated(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so an absent number crosses the wire as null.
                    _data.writeString(number);
                    if (!this.mRemote.transact(TRANSACTION_onRoutingNumberAllocated, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRoutingNumberAllocated(number);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksCallsListener
            public void onRoutingNumberFailed(int reason, ErrorInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reason goes first as a plain int, then a 1/0 flag, then the fields of a
                    // non-null info. For example, reason 5 with a null info sends the token, then
                    // 5, then 0.
                    _data.writeInt(reason);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A false from transact means the code went unhandled. The default
                    // implementation is tried only then, and only if one is set.
                    if (!this.mRemote.transact(TRANSACTION_onRoutingNumberFailed, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRoutingNumberFailed(reason, info);
                        return;
                    }
                    // Rethrows an exception written by the listener side, so the sender learns the
                    // callback failed.
                    _reply.readException();
                } finally {
                    // Both Parcels are returned to the pool on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IBroadworksCallsListener {
        @Override // android.aidl.oblafen.telephony.IBroadworksCallsListener
        public void onRoutingNumberAllocated(String number) {
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksCallsListener
        public void onRoutingNumberFailed(int reason, ErrorInfo info) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
