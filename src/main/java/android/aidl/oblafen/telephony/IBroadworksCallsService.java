/*
 * Defines the Binder interface of the calls service. A caller asks for a routing number for a
 * given number, reads an integer state, and registers one IBroadworksCallsListener that receives
 * the outcome. requestRoutingNumber returns only a boolean, and the allocated number is never
 * returned here; it reaches the caller only through the listener's callbacks. Stub.asInterface
 * gives same-process callers the object itself and gives everyone else a Proxy. The Proxy writes
 * the token and arguments into a Parcel, transacts with a code and reads the reply. The Stub's
 * onTransact reads that Parcel in the same order and calls the subclass.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IBroadworksCallsService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IBroadworksCallsService extends IInterface {
    boolean requestRoutingNumber(String number) throws RemoteException;

    int getState() throws RemoteException;

    void setListener(IBroadworksCallsListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements IBroadworksCallsService {
        /**
         * Interface token written first by every Proxy call and checked by enforceInterface; both
         * processes must use the identical string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksCallsService";
        /**
         * Codes follow the method order from 1 to 3. A client and service that disagree on them
         * would run the wrong method, for example getState in place of setListener.
         */
        static final int TRANSACTION_requestRoutingNumber = 1;
        static final int TRANSACTION_getState = 2;
        static final int TRANSACTION_setListener = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it for
            // same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBroadworksCallsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is returned directly; any other binder, including
            // one from another process, is wrapped in a new Proxy each time.
            return (localInterface == null || !(localInterface instanceof IBroadworksCallsService)) ? new Proxy(binder) : (IBroadworksCallsService) localInterface;
        }

        public static IBroadworksCallsService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBroadworksCallsService impl) {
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
            // The framework's descriptor query is answered without the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_requestRoutingNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_number = data.readString();
                    // A null number sent by the Proxy arrives here as null and goes to the
                    // implementation unchanged.
                    boolean _result = requestRoutingNumber(_arg_number);
                    reply.writeNoException();
                    // A boolean crosses the wire as an int: true is written as 1 and false as 0,
                    // and the Proxy treats any non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    reply.writeNoException();
                    // The state goes back as the raw int the implementation returned, with no
                    // translation on either side.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the Proxy becomes a null listener here, which lets a
                    // client clear its registration.
                    IBroadworksCallsListener _arg_listener = IBroadworksCallsListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's handling. A false result there makes the
                    // Proxy try the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBroadworksCallsService {
            /**
             * Process-wide fallback shared by all Proxies of this interface and set at most once
             * through Stub.setDefaultImpl.
             */
            public static IBroadworksCallsService sDefaultImpl;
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

            @Override // android.aidl.oblafen.telephony.IBroadworksCallsService
            public boolean requestRoutingNumber(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(number);
                    // Only when the remote side reports the code as unhandled, and a default is
                    // set, is the request answered locally.
                    if (!this.mRemote.transact(TRANSACTION_requestRoutingNumber, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().requestRoutingNumber(number);
                    }
                    // Rethrows an exception written by the service side before the result is read,
                    // so a failed call never yields a stale boolean.
                    _reply.readException();
                    // Any non-zero int counts as true; the Stub always writes 1 or 0.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksCallsService
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same fallback rule as requestRoutingNumber: the default implementation is
                    // used only when transact returns false.
                    if (!this.mRemote.transact(TRANSACTION_getState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    _reply.readException();
                    // The state int is returned exactly as the service wrote it.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksCallsService
            public void setListener(IBroadworksCallsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise the listener's own
                    // binder is sent, so the service can call back into this process.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setListener(listener);
                        return;
                    }
                    // Rethrows a service-side exception; a successful setListener has nothing else
                    // in its reply.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled on every path, including the early return through
                    // the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IBroadworksCallsService {
        @Override // android.aidl.oblafen.telephony.IBroadworksCallsService
        public boolean requestRoutingNumber(String number) {
            // Reports that the request was not accepted, and no listener callback follows from
            // this object.
            return false;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksCallsService
        public int getState() {
            // Answers a state of 0 with no remote call.
            return 0;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksCallsService
        public void setListener(IBroadworksCallsListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
