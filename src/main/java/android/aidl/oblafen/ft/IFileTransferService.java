/*
 * Defines the file transfer operations a client can call on a service, possibly in another
 * process, and the Binder plumbing that carries them. Stub.asInterface gives a caller either the
 * service object itself, when it lives in the same process, or a Proxy. The Proxy packs each
 * call's arguments into a Parcel, sends it under the method's transaction code and unpacks the
 * result. On the service side, Stub.onTransact reads the same fields in the same order, calls the
 * implementing subclass and writes the no-exception marker followed by any result. The two
 * setListener calls carry listener binders the other way, so the service can call back into the
 * client.
 */
package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.aidl.oblafen.chat.IMessagingListener;

/**
 * Binder contract of IFileTransferService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IFileTransferService extends IInterface {
    boolean canDownloadFile(String fileId) throws RemoteException;

    void cancelFileTransfer(String fileId) throws RemoteException;

    boolean downloadFile(String fileId) throws RemoteException;

    double getProgress(String fileId) throws RemoteException;

    void handleSmsFallbackUrl(long conversationId, String url) throws RemoteException;

    void rejectIncoming(String messageId) throws RemoteException;

    void resumeFileTransfer(String fileId) throws RemoteException;

    boolean retrySending(String fileId) throws RemoteException;

    String sendFile(long recipientId, String filePath, String fileName) throws RemoteException;

    String sendFileToGroupChat(long recipientsId, String filePath, String fileName, String groupId) throws RemoteException;

    void setListener(IFileTransferListener listener) throws RemoteException;

    void setMessagingListener(IMessagingListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements IFileTransferService {
        /**
         * Every proxy call writes this token first and every receiving case checks it, so a client
         * and a service that use different strings fail at enforceInterface.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferService";
        /**
         * Numbered from 1 in the order of the interface methods. Both sides must agree on each
         * number, so a method inserted in the middle shifts every code after it.
         */
        static final int TRANSACTION_canDownloadFile = 1;
        static final int TRANSACTION_cancelFileTransfer = 2;
        static final int TRANSACTION_downloadFile = 3;
        static final int TRANSACTION_getProgress = 4;
        static final int TRANSACTION_handleSmsFallbackUrl = 5;
        static final int TRANSACTION_rejectIncoming = 6;
        static final int TRANSACTION_resumeFileTransfer = 7;
        static final int TRANSACTION_retrySending = 8;
        static final int TRANSACTION_sendFile = 9;
        static final int TRANSACTION_sendFileToGroupChat = 10;
        static final int TRANSACTION_setListener = 11;
        static final int TRANSACTION_setMessagingListener = 12;

        public Stub() {
            // This registration lets queryLocalInterface find the service in asInterface, so
            // same-process callers skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFileTransferService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only in the service's own process. In that case calls run directly on the
            // caller's thread with no Parcel copying, and the service receives the caller's own
            // argument objects.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check sends a local object of another type through a Proxy instead of
            // failing the cast.
            return (localInterface == null || !(localInterface instanceof IFileTransferService)) ? new Proxy(binder) : (IFileTransferService) localInterface;
        }

        public static IFileTransferService getDefaultImpl() {
            // Null until setDefaultImpl succeeds; a Proxy consults it only after a transaction
            // reports that it was not handled.
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IFileTransferService impl) {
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
            // Lets the framework ask which interface this binder serves; no token is required for
            // this query.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_canDownloadFile: {
                    // Rejects a transaction whose token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_fileId = data.readString();
                    boolean _result = canDownloadFile(_arg_fileId);
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false becomes 0, and the proxy
                    // reads any nonzero value back as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelFileTransfer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_fileId = data.readString();
                    cancelFileTransfer(_arg_fileId);
                    // Void methods write only the no-exception marker, and the proxy reads nothing
                    // after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_fileId = data.readString();
                    boolean _result = downloadFile(_arg_fileId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_fileId = data.readString();
                    double _result = getProgress(_arg_fileId);
                    reply.writeNoException();
                    // The double is written whole, so the caller gets exactly the value
                    // getProgress returned here.
                    reply.writeDouble(_result);
                    return true;
                }
                case TRANSACTION_handleSmsFallbackUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    // The long is read before the string because the proxy wrote them in that
                    // order. A Parcel has no field names, so swapping the reads would misinterpret
                    // the data.
                    long _arg_conversationId = data.readLong();
                    String _arg_url = data.readString();
                    handleSmsFallbackUrl(_arg_conversationId, _arg_url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectIncoming: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_messageId = data.readString();
                    rejectIncoming(_arg_messageId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeFileTransfer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_fileId = data.readString();
                    resumeFileTransfer(_arg_fileId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retrySending: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_fileId = data.readString();
                    boolean _result = retrySending(_arg_fileId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendFile: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg_recipientId = data.readLong();
                    String _arg_filePath = data.readString();
                    String _arg_fileName = data.readString();
                    // The result may be null, and the proxy's readString then returns null as
                    // well.
                    String _result = sendFile(_arg_recipientId, _arg_filePath, _arg_fileName);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendFileToGroupChat: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg_recipientsId = data.readLong();
                    String _arg_filePath = data.readString();
                    String _arg_fileName = data.readString();
                    // groupId is the fourth field, after the two strings it shares with sendFile,
                    // matching the proxy's write order.
                    String _arg_groupId = data.readString();
                    String _result = sendFileToGroupChat(_arg_recipientsId, _arg_filePath, _arg_fileName, _arg_groupId);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A binder from another process becomes an IFileTransferListener.Proxy, so the
                    // service's callbacks travel back over Binder. A binder from this process is
                    // the listener object itself, and a null binder becomes a null listener.
                    IFileTransferListener _arg_listener = IFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    // The reply carries no result; the caller learns only that setListener
                    // returned without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMessagingListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Does the same conversion for the chat interface; the listener's transaction
                    // codes are those of IMessagingListener, not those listed here.
                    IMessagingListener _arg_listener = IMessagingListener.Stub.asInterface(data.readStrongBinder());
                    setMessagingListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here reach Binder, which handles its own framework
                    // transactions and otherwise returns false; a Proxy treats that false as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileTransferService {
            /**
             * One default is shared by all proxies of this interface and written only through
             * Stub.setDefaultImpl.
             */
            public static IFileTransferService sDefaultImpl;
            /**
             * The service's binder; every method below transacts on it.
             */
            private IBinder mRemote;

            /**
             * Only asInterface creates proxies, and only for a non-null binder that has no
             * matching local object.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing the service on to another
                // process sends the original binder.
                return this.mRemote;
            }

            /**
             * Not part of the interface; it reports the descriptor without making a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public boolean canDownloadFile(String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileId);
                    // Flags 0 make this a two-way call: the calling thread blocks until the
                    // service replies. When the transaction is reported as not handled and a
                    // default is installed, the answer comes from the default instead and the
                    // reply is never read.
                    if (!this.mRemote.transact(TRANSACTION_canDownloadFile, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().canDownloadFile(fileId);
                    }
                    // Rethrows any exception the service side wrote before the result; the int is
                    // read only after the no-exception marker.
                    _reply.readException();
                    // Reads the int written by the canDownloadFile case, so a reply of 1 gives
                    // true and 0 gives false.
                    return _reply.readInt() != 0;
                } finally {
                    // Runs on every path, including the early return through the default and a
                    // thrown exception, and returns both parcels to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public void cancelFileTransfer(String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileId);
                    // For a void call the default is invoked only for its effect, and the method
                    // returns without reading the reply.
                    if (!this.mRemote.transact(TRANSACTION_cancelFileTransfer, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelFileTransfer(fileId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public boolean downloadFile(String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileId);
                    if (!this.mRemote.transact(TRANSACTION_downloadFile, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().downloadFile(fileId);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public double getProgress(String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileId);
                    // Falls back like the other methods, so with Default installed an unhandled
                    // call here yields a progress of 0.
                    if (!this.mRemote.transact(TRANSACTION_getProgress, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProgress(fileId);
                    }
                    _reply.readException();
                    // Read with readDouble to match the writeDouble in onTransact; reading any
                    // other type would misread the reply.
                    return _reply.readDouble();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public void handleSmsFallbackUrl(long conversationId, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long and then a string, the order in which the
                    // handleSmsFallbackUrl case of onTransact reads them.
                    _data.writeLong(conversationId);
                    _data.writeString(url);
                    if (!this.mRemote.transact(TRANSACTION_handleSmsFallbackUrl, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().handleSmsFallbackUrl(conversationId, url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public void rejectIncoming(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(messageId);
                    if (!this.mRemote.transact(TRANSACTION_rejectIncoming, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().rejectIncoming(messageId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public void resumeFileTransfer(String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileId);
                    if (!this.mRemote.transact(TRANSACTION_resumeFileTransfer, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resumeFileTransfer(fileId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public boolean retrySending(String fileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileId);
                    if (!this.mRemote.transact(TRANSACTION_retrySending, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().retrySending(fileId);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public String sendFile(long recipientId, String filePath, String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The fields go out as long, path and name, and must stay in step with the
                    // reads in the sendFile case of onTransact.
                    _data.writeLong(recipientId);
                    _data.writeString(filePath);
                    _data.writeString(fileName);
                    if (!this.mRemote.transact(TRANSACTION_sendFile, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendFile(recipientId, filePath, fileName);
                    }
                    _reply.readException();
                    // May be null when the service returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public String sendFileToGroupChat(long recipientsId, String filePath, String fileName, String groupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // recipientsId, path, name and groupId are written in the order the
                    // sendFileToGroupChat case reads them.
                    _data.writeLong(recipientsId);
                    _data.writeString(filePath);
                    _data.writeString(fileName);
                    _data.writeString(groupId);
                    if (!this.mRemote.transact(TRANSACTION_sendFileToGroupChat, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendFileToGroupChat(recipientsId, filePath, fileName, groupId);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public void setListener(IFileTransferListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses the process boundary. A null listener is
                    // sent as a null binder, which the service side turns back into a null
                    // listener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default receives the listener object itself, not its binder, because
                        // no parceling takes place on this path.
                        Stub.getDefaultImpl().setListener(listener);
                        return;
                    }
                    // Checks that setListener threw nothing on the service side; there is no
                    // result to read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.ft.IFileTransferService
            public void setMessagingListener(IMessagingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Works as setListener does, but carries the binder of an IMessagingListener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setMessagingListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMessagingListener(listener);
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
    public static class Default implements IFileTransferService {
        @Override // android.aidl.oblafen.ft.IFileTransferService
        public boolean canDownloadFile(String fileId) {
            return false;
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public void cancelFileTransfer(String fileId) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public boolean downloadFile(String fileId) {
            return false;
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public double getProgress(String fileId) {
            return 0;
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public void handleSmsFallbackUrl(long conversationId, String url) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public void rejectIncoming(String messageId) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public void resumeFileTransfer(String fileId) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public boolean retrySending(String fileId) {
            return false;
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public String sendFile(long recipientId, String filePath, String fileName) {
            return null;
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public String sendFileToGroupChat(long recipientsId, String filePath, String fileName, String groupId) {
            return null;
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public void setListener(IFileTransferListener listener) {
        }

        @Override // android.aidl.oblafen.ft.IFileTransferService
        public void setMessagingListener(IMessagingListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returns null, so this object has no binder to hand to another process.
            return null;
        }
    }
}
