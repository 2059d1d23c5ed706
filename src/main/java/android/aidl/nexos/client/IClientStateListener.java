/*
 * Carries one callback, a client id string plus an int state, across Binder. A caller wraps a
 * received IBinder with Stub.asInterface, which gives back either the local Stub itself or a
 * Proxy. Proxy.onClientStateChanged marshals the two arguments into a Parcel and transacts, and
 * the receiving Stub.onTransact reads them in the same order and dispatches to the subclass's
 * implementation. When the remote side reports the code as unhandled, a static default
 * implementation shared by all proxies in the process takes the call.
 */
package android.aidl.nexos.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IClientStateListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IClientStateListener extends IInterface {
    void onClientStateChanged(String oblafenClientId, int clientState) throws RemoteException;

    public static abstract class Stub extends Binder implements IClientStateListener {
        /**
         * Interface token that every proxy call writes first and enforceInterface checks on
         * receipt; both sides must use the identical string or the call is rejected.
         */
        private static final String DESCRIPTOR = "android.aidl.nexos.client.IClientStateListener";
        static final int TRANSACTION_onClientStateChanged = 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface on it returns this
            // Stub, which lets asInterface skip marshalling for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static IClientStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the Stub directly; a remote binder, or a local
            // interface of another type, is wrapped in a new Proxy on each call.
            return (localInterface == null || !(localInterface instanceof IClientStateListener)) ? new Proxy(binder) : (IClientStateListener) localInterface;
        }

        public static IClientStateListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IClientStateListener impl) {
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
            // INTERFACE_TRANSACTION asks for the descriptor and is answered without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onClientStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    int _arg_clientState = data.readInt();
                    onClientStateChanged(_arg_oblafenClientId, _arg_clientState);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's
                    // standard codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IClientStateListener {
            /**
             * Shared by every Proxy in the process and assigned only through Stub.setDefaultImpl.
             */
            public static IClientStateListener sDefaultImpl;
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

            @Override // android.aidl.nexos.client.IClientStateListener
            public void onClientStateChanged(String oblafenClientId, int clientState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    _data.writeInt(clientState);
                    // Flag 0 makes this a blocking two-way call. When transact returns false,
                    // meaning the remote did not handle the code, and a default is set, the
                    // default runs locally and the reply is never read.
                    if (!this.mRemote.transact(TRANSACTION_onClientStateChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onClientStateChanged(oblafenClientId, clientState);
                        return;
                    }
                    // Rethrows an exception the remote side recorded in the reply; on success it
                    // consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IClientStateListener {
        @Override // android.aidl.nexos.client.IClientStateListener
        public void onClientStateChanged(String oblafenClientId, int clientState) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returning null leaves this object with no binder to hand to another process.
            return null;
        }
    }
}
