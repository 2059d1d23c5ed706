/*
 * Carries five frame-receiver settings over Binder, each a call that waits for its reply and
 * returns no result. A caller gets either the same-process implementation or a Proxy from
 * Stub.asInterface. The Proxy writes the token and the int or boolean arguments into a Parcel, and
 * Stub.onTransact reads them back in that order and calls the abstract method a subclass supplies.
 * Values pass through unchecked on both sides, so any range rules for size, format or rotation
 * belong to the implementation. The Proxy's static sDefaultImpl, shared by all proxies in the
 * process, takes a call only when the remote side reports its code unhandled.
 */
package android.aidl.oblafen.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of a frame receiver of the video camera service; the surface listeners stay on
 * the side that attaches them.
 */
public interface IFrameReceiverHandle extends IInterface {
    void setSize(int width, int height) throws RemoteException;

    void setFormat(int format) throws RemoteException;

    void release() throws RemoteException;

    void setRotation(int rotation) throws RemoteException;

    void setMirror(boolean isMirrored) throws RemoteException;

    public static abstract class Stub extends Binder implements IFrameReceiverHandle {
        /**
         * Token written before every call's arguments and verified with enforceInterface; both
         * processes must agree on it exactly.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.media.IFrameReceiverHandle";
        /**
         * setSize is code 1 and setMirror is code 5; a peer built with a different method order
         * would dispatch code 2 to something other than setFormat.
         */
        static final int TRANSACTION_setSize = 1;
        static final int TRANSACTION_setFormat = 2;
        static final int TRANSACTION_release = 3;
        static final int TRANSACTION_setRotation = 4;
        static final int TRANSACTION_setMirror = 5;

        public Stub() {
            // Lets queryLocalInterface in asInterface find this object, so same-process callers
            // skip parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. The local object is returned when it is registered under the
         * descriptor and implements this interface; in every other case a new Proxy wraps the
         * binder.
         */
        public static IFrameReceiverHandle asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IFrameReceiverHandle)) ? new Proxy(binder) : (IFrameReceiverHandle) localInterface;
        }

        public static IFrameReceiverHandle getDefaultImpl() {
            // Fallback shared by all proxies; null until setDefaultImpl stores a non-null value.
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IFrameReceiverHandle impl) {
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
            // Reserved name query, handled before the switch because it carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_setSize: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads width, then height, matching the proxy's writes; setSize(1280, 720)
                    // arrives as token, 1280, 720.
                    int _arg_width = data.readInt();
                    int _arg_height = data.readInt();
                    setSize(_arg_width, _arg_height);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFormat: {
                    data.enforceInterface(DESCRIPTOR);
                    // The format int is passed on as received; no value is rejected here.
                    int _arg_format = data.readInt();
                    setFormat(_arg_format);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read; the token check is the only guard before release
                    // runs.
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRotation: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rotation likewise arrives as a raw int, and nothing here limits it to a set
                    // of angles.
                    int _arg_rotation = data.readInt();
                    setRotation(_arg_rotation);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMirror: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is taken as mirrored; the proxy writes 1 or 0.
                    boolean _arg_isMirrored = data.readInt() != 0;
                    setMirror(_arg_isMirrored);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder handles its own codes and answers false for the rest, which is what
                    // sends a proxy to its fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFrameReceiverHandle {
            /**
             * Public static field, so one fallback serves every Proxy of this interface in the
             * process.
             */
            public static IFrameReceiverHandle sDefaultImpl;
            /**
             * The binder the calls travel through; asBinder returns it rather than the proxy.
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

            @Override // android.aidl.oblafen.media.IFrameReceiverHandle
            public void setSize(int width, int height) throws RemoteException {
                // Parcels come from the pool and are recycled in finally on every exit, including
                // the fallback return and an exception from readException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    // Flags 0 make the call wait for the reply; only a false result with a
                    // fallback set sends the call to the fallback.
                    if (!this.mRemote.transact(TRANSACTION_setSize, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setSize(width, height);
                        return;
                    }
                    // Rethrows an exception the receiving side recorded; no result follows it.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IFrameReceiverHandle
            public void setFormat(int format) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The format goes after the token as one int, matching the single readInt in
                    // the stub.
                    _data.writeInt(format);
                    if (!this.mRemote.transact(TRANSACTION_setFormat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setFormat(format);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IFrameReceiverHandle
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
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

            @Override // android.aidl.oblafen.media.IFrameReceiverHandle
            public void setRotation(int rotation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Rotation is sent as given; because the reply is awaited, the caller returns
                    // only after setRotation has run on the other side.
                    _data.writeInt(rotation);
                    if (!this.mRemote.transact(TRANSACTION_setRotation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setRotation(rotation);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.media.IFrameReceiverHandle
            public void setMirror(boolean isMirrored) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false becomes 0, and the stub decodes them with != 0.
                    _data.writeInt(isMirrored ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_setMirror, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMirror(isMirrored);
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
    public static class Default implements IFrameReceiverHandle {
        @Override // android.aidl.oblafen.media.IFrameReceiverHandle
        public void setSize(int width, int height) {
        }

        @Override // android.aidl.oblafen.media.IFrameReceiverHandle
        public void setFormat(int format) {
        }

        @Override // android.aidl.oblafen.media.IFrameReceiverHandle
        public void release() {
        }

        @Override // android.aidl.oblafen.media.IFrameReceiverHandle
        public void setRotation(int rotation) {
        }

        @Override // android.aidl.oblafen.media.IFrameReceiverHandle
        public void setMirror(boolean isMirrored) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
