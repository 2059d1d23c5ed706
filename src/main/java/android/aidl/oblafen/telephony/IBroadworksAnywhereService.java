/*
 * Declares a cross-process interface for enabling, deleting, activating, deactivating and syncing
 * a number-based service, reading its state and number, and registering one callback listener,
 * along with the binder plumbing for it. A caller turns an IBinder into this interface with
 * Stub.asInterface. When the binder lives in another process, the caller gets a Proxy that packs
 * the interface token and arguments into a Parcel and calls transact with a fixed code. On the
 * serving side, Stub.onTransact unpacks them in the same order, calls the real method and writes
 * the result back. When the remote side does not handle a code, the Proxy hands the call to the
 * process-wide default installed once through setDefaultImpl.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IBroadworksAnywhereService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IBroadworksAnywhereService extends IInterface {
    /**
     * The number crosses as a Parcel string, and the boolean result comes back as an int, 1 or 0.
     */
    boolean enable(String number) throws RemoteException;

    boolean delete() throws RemoteException;

    boolean activate() throws RemoteException;

    boolean deactivate() throws RemoteException;

    boolean sync() throws RemoteException;

    /**
     * Returns a plain int code, not an enum, because only primitives and strings are written for
     * it on the wire.
     */
    int getBroadworksAnywhereState() throws RemoteException;

    String getNumber() throws RemoteException;

    int getState() throws RemoteException;

    /**
     * The listener crosses as its binder, so the serving side can call back into the caller's
     * process.
     */
    void setListener(IBroadworksAnywhereListener listener) throws RemoteException;

    /**
     * Base class for the serving side: a subclass supplies the nine methods, and onTransact maps
     * incoming codes onto them.
     */
    public static abstract class Stub extends Binder implements IBroadworksAnywhereService {
        /**
         * Token written first into every request and checked before any argument is read, so both
         * sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksAnywhereService";
        /**
         * Codes start at 1, the first code free for user calls under Binder, and rise by one in
         * method order; reordering them breaks compatibility with already built peers.
         */
        static final int TRANSACTION_enable = 1;
        static final int TRANSACTION_delete = 2;
        static final int TRANSACTION_activate = 3;
        static final int TRANSACTION_deactivate = 4;
        static final int TRANSACTION_sync = 5;
        static final int TRANSACTION_getBroadworksAnywhereState = 6;
        static final int TRANSACTION_getNumber = 7;
        static final int TRANSACTION_getState = 8;
        static final int TRANSACTION_setListener = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself, which is how asInterface detects a same-process binder.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null rather than a Proxy, so callers must check the result.
         */
        public static IBroadworksAnywhereService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process that implements this interface is returned as is, and
            // its calls skip parceling entirely; any other binder, including one whose local
            // interface is of another type, is wrapped in a new Proxy.
            return (localInterface == null || !(localInterface instanceof IBroadworksAnywhereService)) ? new Proxy(binder) : (IBroadworksAnywhereService) localInterface;
        }

        public static IBroadworksAnywhereService getDefaultImpl() {
            // Reads the static field held in Proxy, so the default is shared by every Proxy in the
            // process.
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBroadworksAnywhereService impl) {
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
            // The framework's descriptor query carries no token, so it is answered before the
            // switch with the bare descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_enable: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must mirror Proxy.enable, which writes the token and then the
                    // number.
                    String _arg_number = data.readString();
                    boolean _result = enable(_arg_number);
                    reply.writeNoException();
                    // Booleans are sent as ints, true as 1 and false as 0; the proxy treats any
                    // non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = delete();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_activate: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = activate();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deactivate: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = deactivate();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sync: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = sync();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getBroadworksAnywhereState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getBroadworksAnywhereState();
                    reply.writeNoException();
                    // The int code goes back unchanged; turning it into an enum is left to the
                    // caller.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getNumber();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is turned back into a listener, so a same-process
                    // listener is used directly and a remote one is reached through its own proxy.
                    IBroadworksAnywhereListener _arg_listener = IBroadworksAnywhereListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    reply.writeNoException();
                    // setListener returns nothing, so the reply carries only the no-exception
                    // marker, which Proxy.setListener reads.
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling, which answers the
                    // framework's system codes and returns false for unknown ones; false is what
                    // sends the proxy to its default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBroadworksAnywhereService {
            /**
             * Static, so one default serves every proxy of this interface in the process; set only
             * through Stub.setDefaultImpl.
             */
            public static IBroadworksAnywhereService sDefaultImpl;
            /**
             * The remote binder every call is sent through; asBinder hands it out unchanged.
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

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public boolean enable(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come before any argument, because the serving side checks it
                    // first with enforceInterface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(number);
                    // Flag 0 makes the call wait for a reply; transact returns false when the
                    // remote side did not handle the code, and only then, with a default set, is
                    // the call passed to the default instead.
                    if (!this.mRemote.transact(TRANSACTION_enable, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().enable(number);
                    }
                    // Rethrows an exception that the serving side wrote into the reply, so a
                    // remote failure surfaces here before any result is read.
                    _reply.readException();
                    // Reads the int that onTransact wrote after the marker; for example 1 gives
                    // true, and 0 gives false.
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool in every case, including after the default
                    // returns or an exception is thrown.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public boolean delete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_delete, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().delete();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public boolean activate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_activate, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().activate();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public boolean deactivate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_deactivate, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deactivate();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public boolean sync() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_sync, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sync();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public int getBroadworksAnywhereState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getBroadworksAnywhereState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBroadworksAnywhereState();
                    }
                    _reply.readException();
                    // The state stays a raw int here; its meaning is decided by the code that
                    // produced it on the serving side.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public String getNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getNumber, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNumber();
                    }
                    _reply.readException();
                    // May be null when the serving side returned null, since strings are written
                    // with a null marker.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
            public void setListener(IBroadworksAnywhereListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder, and no binder of a listener
                    // object is created.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setListener(listener);
                        return;
                    }
                    // Nothing to read after the marker, but the call still surfaces any remote
                    // exception.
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
    public static class Default implements IBroadworksAnywhereService {
        /**
         * Ignores the number and reports failure, as do the other boolean methods.
         */
        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public boolean enable(String number) {
            return false;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public boolean delete() {
            return false;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public boolean activate() {
            return false;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public boolean deactivate() {
            return false;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public boolean sync() {
            return false;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public int getBroadworksAnywhereState() {
            return 0;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public String getNumber() {
            return null;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public int getState() {
            return 0;
        }

        @Override // android.aidl.oblafen.telephony.IBroadworksAnywhereService
        public void setListener(IBroadworksAnywhereListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returns no binder because this object is never sent across processes.
            return null;
        }
    }
}
