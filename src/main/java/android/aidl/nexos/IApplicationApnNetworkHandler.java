/*
 * Defines a binder interface with one call that returns an optional android.net.Network, plus the
 * two sides that carry it between processes. On the serving side, Stub decodes each incoming
 * transaction and calls the local getApplicationApnNetwork. On the calling side, Proxy writes the
 * request into a Parcel, sends it with transact and reads the answer back. asInterface picks
 * between the local object and a new Proxy. A missing Network is sent as the int 0, and a present
 * one as 1 followed by the parcelable. A default implementation, set once per process, answers
 * instead of the remote when transact reports the call unhandled.
 */
package android.aidl.nexos;

/**
 * interface to get the Application`s APN network
 */
public interface IApplicationApnNetworkHandler extends android.os.IInterface {
    /**
     * Get the application{@link android.net.Network}
     *
     * @return the required APN network, or null.
     */
    public android.net.Network getApplicationApnNetwork() throws android.os.RemoteException;

    /**
     * Default implementation for IApplicationApnNetworkHandler.
     */
    public static class Default implements IApplicationApnNetworkHandler {
        /**
         * Reports no network, the same result a remote handler gives when it has none.
         */
        @Override
        public android.net.Network getApplicationApnNetwork() {
            return null;
        }

        /**
         * No binder backs the default, so this returns null.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IApplicationApnNetworkHandler {
        /**
         * Token that the Proxy writes into every request and onTransact checks; both sides must
         * use the same string for enforceInterface to accept the call.
         */
        private static final java.lang.String DESCRIPTOR = "android.aidl.nexos.IApplicationApnNetworkHandler";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so a
            // caller in the same process gets it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.aidl.nexos.IApplicationApnNetworkHandler interface,
         * generating a proxy if needed.
         */
        public static IApplicationApnNetworkHandler asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A binder in this process returns its attached object here; a remote one returns null
            // and is wrapped in a Proxy below.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IApplicationApnNetworkHandler))) {
                return ((IApplicationApnNetworkHandler) iin);
            }
            return new IApplicationApnNetworkHandler.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name and no data
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getApplicationApnNetwork: {
                    // Checks the caller's interface token before running the method.
                    data.enforceInterface(DESCRIPTOR);
                    android.net.Network _result = this.getApplicationApnNetwork();
                    // The reply starts with the no-exception header because Proxy reads that
                    // header before the result.
                    reply.writeNoException();
                    // The 1/0 flag lets Proxy tell a null result from a present Network; these
                    // writes must stay in the same order as the reads in Proxy.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IApplicationApnNetworkHandler {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public android.net.Network getApplicationApnNetwork() throws android.os.RemoteException {
                // Both parcels are recycled in the finally block on every path, including the
                // early return through the default implementation.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.net.Network _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if a default is set, the default answers.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getApplicationApnNetwork, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getApplicationApnNetwork();
                    }
                    // Rethrows an exception the remote wrote in place of the no-exception header,
                    // before any result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.net.Network.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Process-wide default shared by all proxies, written through setDefaultImpl.
             */
            public static IApplicationApnNetworkHandler sDefaultImpl;
        }

        /**
         * The single method's code; Stub and Proxy must agree on it.
         */
        static final int TRANSACTION_getApplicationApnNetwork = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Only the first non-null implementation is stored; a null argument or any later call
         * returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IApplicationApnNetworkHandler impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IApplicationApnNetworkHandler getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
