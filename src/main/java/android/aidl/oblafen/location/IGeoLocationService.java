/*
 * Carries three geolocation calls between processes over Binder. A caller gets an
 * IGeoLocationService from Stub.asInterface, which returns the same-process object when there is
 * one and otherwise a Proxy that writes the token and call into a Parcel and sends it with a
 * transaction code. On the receiving side Stub.onTransact checks the token and dispatches on the
 * code to the abstract methods a subclass implements. It then writes an exception marker followed
 * by any result, which the Proxy reads back in that order. The Proxy's static sDefaultImpl is
 * shared by every proxy and is used only when the remote side reports a code as unhandled.
 */
package android.aidl.oblafen.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.location.Location;

/**
 * Binder contract of IGeoLocationService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IGeoLocationService extends IInterface {
    void refreshLocationManually() throws RemoteException;

    int getState() throws RemoteException;

    Location getLastLocation() throws RemoteException;

    public static abstract class Stub extends Binder implements IGeoLocationService {
        /**
         * Written as the token of every call and checked by enforceInterface on receipt, so both
         * processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.location.IGeoLocationService";
        /**
         * Code 1 is the first value open to user transactions; these numbers are fixed once a peer
         * is built against them.
         */
        static final int TRANSACTION_refreshLocationManually = 1;
        static final int TRANSACTION_getState = 2;
        static final int TRANSACTION_getLastLocation = 3;

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object, so same-process callers skip parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a binder with no matching local interface is wrapped in a new
         * Proxy on every call, so two calls give two distinct proxies for the same binder.
         */
        public static IGeoLocationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IGeoLocationService)) ? new Proxy(binder) : (IGeoLocationService) localInterface;
        }

        /**
         * Null until setDefaultImpl stores a value; once set, it serves every Proxy of this
         * interface.
         */
        public static IGeoLocationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IGeoLocationService impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The stub is itself the binder, unlike the Proxy, which returns the remote binder it
            // wraps.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the reserved query for the interface name; it carries no
            // token, so it is answered before any enforceInterface check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_refreshLocationManually: {
                    data.enforceInterface(DESCRIPTOR);
                    refreshLocationManually();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLastLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    // getLastLocation may return null, so the result is preceded by a presence
                    // flag.
                    Location _result = getLastLocation();
                    reply.writeNoException();
                    // A location goes out as 1 followed by its parcelled fields, and null as a
                    // lone 0; the proxy reads the flag first to decide whether to unparcel.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder, which handles its own system
                    // codes and answers false for the rest; that false is what makes a proxy's
                    // transact fail.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGeoLocationService {
            /**
             * Public and static, so one value serves every Proxy in the process, and
             * Stub.setDefaultImpl writes it directly.
             */
            public static IGeoLocationService sDefaultImpl;
            /**
             * The remote binder every call is sent through; asBinder hands it back rather than the
             * proxy.
             */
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

            @Override // android.aidl.oblafen.location.IGeoLocationService
            public void refreshLocationManually() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including the early return through the fallback.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so the caller blocks until the reply
                    // arrives; only when transact reports the code unhandled and a fallback exists
                    // does the call go to the fallback instead.
                    if (!this.mRemote.transact(TRANSACTION_refreshLocationManually, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().refreshLocationManually();
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply; otherwise it
                    // just moves past the marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.location.IGeoLocationService
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    _reply.readException();
                    // The int is read after the exception marker because the stub wrote them in
                    // that order.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.location.IGeoLocationService
            public Location getLastLocation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getLastLocation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLastLocation();
                    }
                    _reply.readException();
                    // Mirrors the stub's flag: a 0 returns null without touching Location.CREATOR,
                    // and a 1 rebuilds a Location from the bytes that follow.
                    return _reply.readInt() != 0 ? Location.CREATOR.createFromParcel(_reply) : null;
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
    public static class Default implements IGeoLocationService {
        @Override // android.aidl.oblafen.location.IGeoLocationService
        public void refreshLocationManually() {
        }

        @Override // android.aidl.oblafen.location.IGeoLocationService
        public int getState() {
            return 0;
        }

        @Override // android.aidl.oblafen.location.IGeoLocationService
        public Location getLastLocation() {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
