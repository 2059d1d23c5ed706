/*
 * Carries eight camera-control calls over Binder. Stub.asInterface gives callers either the
 * same-process implementation or a Proxy. The Proxy packs the token and any int or boolean
 * arguments into a Parcel and sends them under one transaction code. On the other side,
 * Stub.onTransact unpacks them in the same order and calls the abstract method a subclass
 * supplies. Every call waits for its reply; only hasCameraFacingFront returns data, a boolean
 * carried as an int, and the Proxy's static sDefaultImpl takes a call only when the remote side
 * reports its code unhandled.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of ICameraHandle; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface ICameraHandle extends IInterface {
    void close() throws RemoteException;

    boolean hasCameraFacingFront() throws RemoteException;

    /**
     * Width and height cross as plain ints, with no range check on either side.
     */
    void initCamera(int width, int height) throws RemoteException;

    void open(boolean facingFront) throws RemoteException;

    void release() throws RemoteException;

    void setCameraFacing(boolean facingFront) throws RemoteException;

    void startStream(int width, int height) throws RemoteException;

    void stopStream() throws RemoteException;

    public static abstract class Stub extends Binder implements ICameraHandle {
        /**
         * Written as the token of every call and checked with enforceInterface on receipt; a
         * caller using another string fails that check.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.media.ICameraHandle";
        /**
         * For example, a method added between close and hasCameraFacingFront would make
         * hasCameraFacingFront code 3, which an older peer would dispatch to initCamera.
         */
        static final int TRANSACTION_close = 1;
        static final int TRANSACTION_hasCameraFacingFront = 2;
        static final int TRANSACTION_initCamera = 3;
        static final int TRANSACTION_open = 4;
        static final int TRANSACTION_release = 5;
        static final int TRANSACTION_setCameraFacing = 6;
        static final int TRANSACTION_startStream = 7;
        static final int TRANSACTION_stopStream = 8;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object, so
            // same-process callers invoke it directly with no parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when one is registered under the
         * descriptor and implements ICameraHandle. Any other binder gets a fresh Proxy on each
         * call.
         */
        public static ICameraHandle asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ICameraHandle)) ? new Proxy(binder) : (ICameraHandle) localInterface;
        }

        public static ICameraHandle getDefaultImpl() {
            // Null until setDefaultImpl succeeds; once set, it applies to every Proxy of this
            // interface.
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ICameraHandle impl) {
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
            // Reserved code asking for the interface name; answered before the switch because it
            // carries no token to enforce.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_close: {
                    // enforceInterface throws if the token differs, so close is never reached by a
                    // caller using another descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasCameraFacingFront: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = hasCameraFacingFront();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and the proxy
                    // reads it back with != 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_initCamera: {
                    data.enforceInterface(DESCRIPTOR);
                    // Width is read before height because the proxy writes them in that order, so
                    // initCamera(640, 480) arrives as token, 640, 480. Since both are ints,
                    // reading them the other way round would swap the dimensions without any
                    // error.
                    int _arg_width = data.readInt();
                    int _arg_height = data.readInt();
                    initCamera(_arg_width, _arg_height);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true, so a 2 from some other writer still reaches
                    // open as true.
                    boolean _arg_facingFront = data.readInt() != 0;
                    open(_arg_facingFront);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCameraFacing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg_facingFront = data.readInt() != 0;
                    setCameraFacing(_arg_facingFront);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startStream: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as initCamera under a different code: token, width, height.
                    int _arg_width = data.readInt();
                    int _arg_height = data.readInt();
                    startStream(_arg_width, _arg_height);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopStream: {
                    data.enforceInterface(DESCRIPTOR);
                    stopStream();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which answers false for codes it does not handle
                    // itself. That makes the caller's transact return false and sends the caller
                    // to its fallback if one is set.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICameraHandle {
            /**
             * Public and static, so a single fallback serves every Proxy of this interface in the
             * process.
             */
            public static ICameraHandle sDefaultImpl;
            /**
             * The remote binder all calls are sent through; asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the stub checks, without a round trip.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void close() throws RemoteException {
                // Both parcels are taken from the pool and given back in finally on every path.
                // This includes an early return through the fallback and an exception from
                // readException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact with flags 0 blocks until the stub replies; a false result with a
                    // fallback set sends the call to the fallback and skips reading the reply.
                    if (!this.mRemote.transact(TRANSACTION_close, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().close();
                        return;
                    }
                    // Rethrows an exception the other side recorded in the reply; close has no
                    // result, so nothing else is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public boolean hasCameraFacingFront() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // When the fallback is used, its answer is returned in place of the remote one
                    // and the reply parcel is never read.
                    if (!this.mRemote.transact(TRANSACTION_hasCameraFacingFront, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().hasCameraFacingFront();
                    }
                    _reply.readException();
                    // Reads the 1-or-0 int the stub wrote after the exception marker.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void initCamera(int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments follow the token in the order the stub reads them: width, then
                    // height.
                    _data.writeInt(width);
                    _data.writeInt(height);
                    if (!this.mRemote.transact(TRANSACTION_initCamera, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().initCamera(width, height);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void open(boolean facingFront) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans are sent as 1 or 0.
                    _data.writeInt(facingFront ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_open, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().open(facingFront);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flow as close: token only, no arguments, no result.
                    if (!this.mRemote.transact(TRANSACTION_release, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().release();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void setCameraFacing(boolean facingFront) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as open, under the setCameraFacing code, so the stub calls a
                    // different method.
                    _data.writeInt(facingFront ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_setCameraFacing, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCameraFacing(facingFront);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void startStream(int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same order as initCamera: width first, height second.
                    _data.writeInt(width);
                    _data.writeInt(height);
                    if (!this.mRemote.transact(TRANSACTION_startStream, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startStream(width, height);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.ICameraHandle
            public void stopStream() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Token only; the reply carries nothing beyond the exception marker.
                    if (!this.mRemote.transact(TRANSACTION_stopStream, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopStream();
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
    public static class Default implements ICameraHandle {
        @Override // android.aidl.oblafen.media.ICameraHandle
        public void close() {
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public boolean hasCameraFacingFront() {
            return false;
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public void initCamera(int width, int height) {
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public void open(boolean facingFront) {
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public void release() {
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public void setCameraFacing(boolean facingFront) {
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public void startStream(int width, int height) {
        }

        @Override // android.aidl.oblafen.media.ICameraHandle
        public void stopStream() {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
