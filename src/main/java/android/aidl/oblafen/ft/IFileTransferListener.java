/*
 * Defines the callbacks through which file transfer events reach a listener, possibly in another
 * process, and the Binder plumbing that carries them. A caller turns an IBinder into this
 * interface with Stub.asInterface. A same-process object is used directly, and anything else is
 * wrapped in a Proxy that writes the arguments into a Parcel and sends them under a transaction
 * code. On the receiving side, Stub.onTransact reads them back in the same order and calls the
 * implementing subclass. Default does nothing and can be installed as the fallback a Proxy uses
 * when the remote binder does not handle a call.
 */
package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IFileTransferListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IFileTransferListener extends IInterface {
    void onFileTransferDownloaded(String msgId) throws RemoteException;

    void onFileTransferProgress(String msgId, double fraction) throws RemoteException;

    void onFileTransferThumbnailDownloaded(String msgId) throws RemoteException;

    public static abstract class Stub extends Binder implements IFileTransferListener {
        /**
         * Every proxy call writes this as the interface token, and enforceInterface checks it on
         * receipt, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferListener";
        /**
         * These codes are used only by Stub and Proxy; a sender and a receiver that disagree on a
         * number run the wrong method or none.
         */
        static final int TRANSACTION_onFileTransferDownloaded = 1;
        static final int TRANSACTION_onFileTransferProgress = 2;
        static final int TRANSACTION_onFileTransferThumbnailDownloaded = 3;

        public Stub() {
            // Registers this object under the descriptor, which is what lets queryLocalInterface
            // in asInterface find it when caller and listener share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFileTransferListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process. The instanceof check also falls
            // back to a Proxy if the local object registered under this descriptor is of another
            // type.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IFileTransferListener)) ? new Proxy(binder) : (IFileTransferListener) localInterface;
        }

        public static IFileTransferListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IFileTransferListener impl) {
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
            // Answers the framework's descriptor query without a token check, so a caller can
            // learn which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onFileTransferDownloaded: {
                    // Throws if the caller wrote a different token, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_msgId = data.readString();
                    onFileTransferDownloaded(_arg_msgId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileTransferProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_msgId = data.readString();
                    // The fraction is passed on exactly as received; nothing here clamps it to a
                    // range.
                    double _arg_fraction = data.readDouble();
                    onFileTransferProgress(_arg_msgId, _arg_fraction);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileTransferThumbnailDownloaded: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_msgId = data.readString();
                    onFileTransferThumbnailDownloaded(_arg_msgId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles the framework's own transactions
                    // and returns false for the rest, the value a Proxy treats as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileTransferListener {
            /**
             * Shared by all proxies of this interface and written only through
             * Stub.setDefaultImpl.
             */
            public static IFileTransferListener sDefaultImpl;
            /**
             * The remote object; asBinder hands it back, so the listener can be passed on to
             * another process unchanged.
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

            @Override // android.aidl.oblafen.ft.IFileTransferListener
            public void onFileTransferDownloaded(String msgId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    // Flags 0 make this a two-way call that blocks until the listener's process
                    // replies. If the call is reported as not handled and a default is installed,
                    // the default receives the same argument instead and no reply is read.
                    if (!this.mRemote.transact(TRANSACTION_onFileTransferDownloaded, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFileTransferDownloaded(msgId);
                        return;
                    }
                    // Rethrows an exception the receiving side wrote into the reply; on success it
                    // finds only the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // and a thrown exception, so neither may be used after this method.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferListener
            public void onFileTransferProgress(String msgId, double fraction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeDouble(fraction);
                    if (!this.mRemote.transact(TRANSACTION_onFileTransferProgress, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFileTransferProgress(msgId, fraction);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferListener
            public void onFileTransferThumbnailDownloaded(String msgId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    if (!this.mRemote.transact(TRANSACTION_onFileTransferThumbnailDownloaded, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFileTransferThumbnailDownloaded(msgId);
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
    public static class Default implements IFileTransferListener {
        @Override // android.aidl.oblafen.ft.IFileTransferListener
        public void onFileTransferDownloaded(String msgId) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferListener
        public void onFileTransferProgress(String msgId, double fraction) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferListener
        public void onFileTransferThumbnailDownloaded(String msgId) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returns null, so passing this object to IFileTransferService.setListener through a
            // Proxy sends a null binder, and the service receives no listener.
            return null;
        }
    }
}
