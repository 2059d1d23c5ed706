/*
 * Defines a two-method Binder interface for reading the current call park appearance and
 * registering one callback, with a Stub that decodes incoming transactions and a Proxy that
 * encodes outgoing ones. A caller wraps an IBinder with Stub.asInterface and gets back either the
 * in-process object or a Proxy. Each Proxy call writes the interface token and its arguments into
 * a Parcel, transacts with a code, then reads the exception marker and the result. The Stub's
 * onTransact reads the same Parcel layout in the same order and calls the subclass's
 * implementation. One process-wide default implementation, shared by all Proxies, answers calls
 * the remote side reports as unhandled.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.ICallParkAppearance;

/**
 * Binder contract of IBroadworksCallPark; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IBroadworksCallPark extends IInterface {
    ICallParkAppearance getCurrentAppearance() throws RemoteException;

    void setListener(IBroadworksCallParkListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements IBroadworksCallPark {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact. Both processes must use the identical string, or the receiving side rejects
         * the call with an exception.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksCallPark";
        /**
         * Codes start at 1 and are the wire identity of each method. A client and service that
         * number them differently would run the wrong method.
         */
        static final int TRANSACTION_getCurrentAppearance = 1;
        static final int TRANSACTION_setListener = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns
            // this. Same-process callers can then skip Parcel marshalling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBroadworksCallPark asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is returned as it is. Anything else, including a
            // binder from another process, is wrapped in a new Proxy on each call.
            return (localInterface == null || !(localInterface instanceof IBroadworksCallPark)) ? new Proxy(binder) : (IBroadworksCallPark) localInterface;
        }

        public static IBroadworksCallPark getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBroadworksCallPark impl) {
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
            // INTERFACE_TRANSACTION is the framework's descriptor query, so it is answered before
            // and without the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_getCurrentAppearance: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallParkAppearance _result = getCurrentAppearance();
                    reply.writeNoException();
                    // Nullable result encoding: a 1 flag followed by the object's fields, or a
                    // lone 0 for null. Proxy.getCurrentAppearance reads the flag the same way
                    // before deciding whether to call CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null listener sent by the Proxy comes back from readStrongBinder as null,
                    // and asInterface maps that to null, so setListener receives null and can
                    // clear.
                    IBroadworksCallParkListener _arg_listener = IBroadworksCallParkListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not handle. That false result is what makes the Proxy try the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBroadworksCallPark {
            /**
             * Shared by every Proxy of this interface in the process, and set at most once through
             * Stub.setDefaultImpl.
             */
            public static IBroadworksCallPark sDefaultImpl;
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

            @Override // android.aidl.oblafen.telephony.IBroadworksCallPark
            public ICallParkAppearance getCurrentAppearance() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default is set, is the call served locally instead.
                    if (!this.mRemote.transact(TRANSACTION_getCurrentAppearance, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentAppearance();
                    }
                    // readException rethrows an exception the remote side wrote into the reply.
                    // Otherwise it leaves the reply positioned at the result flag.
                    _reply.readException();
                    return _reply.readInt() != 0 ? ICallParkAppearance.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both Parcels go back to the pool on every path, including a thrown exception
                    // and the early return through the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksCallPark
            public void setListener(IBroadworksCallParkListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setListener(listener);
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
    public static class Default implements IBroadworksCallPark {
        @Override // android.aidl.oblafen.telephony.IBroadworksCallPark
        public ICallParkAppearance getCurrentAppearance() {
            return null;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksCallPark
        public void setListener(IBroadworksCallParkListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
