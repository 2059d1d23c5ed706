/*
 * Defines the binder interface through which one process asks another to send location shares,
 * retry a message and register a messaging-event listener, with the code that carries these calls.
 * Stub.asInterface gives callers either the implementation in the same process or a Proxy. The
 * Proxy writes the interface token and the arguments into a Parcel, sends them under a fixed
 * transaction code and reads the result back. On the receiving side, Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the implementation and writes the result. A
 * listener crosses the boundary as a binder and is rebuilt through
 * IMessagingListener.Stub.asInterface, so callbacks can flow in the other direction. A Proxy falls
 * back to the process-wide default implementation only when the remote side did not handle a code.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationService extends IInterface {
    boolean retrySending(String chatId, String messageId) throws RemoteException;

    String sendLocationShare(long id, String recipient, double latitude, double longitude) throws RemoteException;

    String sendLocationShareToGroupChat(long id, String groupId, String label, double latitude, double longitude) throws RemoteException;

    void setMessagingListener(IMessagingListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ILocationService {
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.ILocationService";
        /**
         * onTransact dispatches purely on these numbers, so they must be identical in every
         * process that talks through this interface.
         */
        static final int TRANSACTION_retrySending = 4;
        static final int TRANSACTION_sendLocationShare = 2;
        static final int TRANSACTION_sendLocationShareToGroupChat = 3;
        static final int TRANSACTION_setMessagingListener = 1;

        private static class Proxy implements ILocationService {
            /**
             * This is the process-wide fallback that every Proxy uses when transact reports an
             * unhandled code, and Stub.setDefaultImpl writes it once.
             */
            public static ILocationService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.chat.ILocationService
            public void setMessagingListener(IMessagingListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The listener travels as its binder. A null listener is sent as a null
                    // binder, which asInterface on the other side turns back into null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // If transact returns false and a default is set, the call is replayed on the
                    // default. Otherwise readException rethrows whatever exception the remote side
                    // recorded.
                    if (this.mRemote.transact(TRANSACTION_setMessagingListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setMessagingListener(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.ILocationService
            public String sendLocationShare(long id, String recipient, double latitude, double longitude) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    data.writeString(recipient);
                    // Latitude and longitude are sent as raw doubles with no range check, and
                    // onTransact reads them in this same order, so swapping these two writes would
                    // swap the values.
                    data.writeDouble(latitude);
                    data.writeDouble(longitude);
                    if (this.mRemote.transact(TRANSACTION_sendLocationShare, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The reply holds the exception status first and then the string, which
                        // matches writeNoException followed by writeString in onTransact.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().sendLocationShare(id, recipient, latitude, longitude);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.ILocationService
            public String sendLocationShareToGroupChat(long id, String groupId, String label, double latitude, double longitude) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    data.writeString(groupId);
                    data.writeString(label);
                    data.writeDouble(latitude);
                    data.writeDouble(longitude);
                    if (this.mRemote.transact(TRANSACTION_sendLocationShareToGroupChat, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The reply layout is the same as in sendLocationShare: the status, then
                        // the returned string, which may be null.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().sendLocationShareToGroupChat(id, groupId, label, latitude, longitude);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.ILocationService
            public boolean retrySending(String chatId, String messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // result stays false unless the reply int is nonzero or the default implementation
                // returns true.
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(chatId);
                    data.writeString(messageId);
                    if (this.mRemote.transact(TRANSACTION_retrySending, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // For example, a reply of 1 gives true and 0 gives false; onTransact
                        // writes only these two values.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                    } else {
                        result = Stub.getDefaultImpl().retrySending(chatId, messageId);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder whose local interface is of another type is also wrapped in a Proxy rather
            // than cast.
            return (localInterface == null || !(localInterface instanceof ILocationService)) ? new Proxy(binder) : (ILocationService) localInterface;
        }

        public static ILocationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ILocationService impl) {
            // No change is made when a default already exists or impl is null, so the first
            // non-null default stays for the life of the process.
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
            // The nested checks dispatch on the code. A code that matches none of the four methods
            // falls through to the INTERFACE_TRANSACTION answer or to Binder's own handling.
            if (code != TRANSACTION_setMessagingListener) {
                if (code != TRANSACTION_sendLocationShare) {
                    if (code != TRANSACTION_sendLocationShareToGroupChat) {
                        if (code != TRANSACTION_retrySending) {
                            if (code != IBinder.INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        // The two strings are read as chatId and then messageId, which is the
                        // order the Proxy writes them.
                        boolean retrySending = retrySending(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(retrySending ? 1 : 0);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // The fields are read as id, groupId, label, latitude and longitude in that
                    // exact order, so any change to the Proxy's write order must be mirrored here.
                    String sendLocationShareToGroupChat = sendLocationShareToGroupChat(data.readLong(), data.readString(), data.readString(), data.readDouble(), data.readDouble());
                    reply.writeNoException();
                    reply.writeString(sendLocationShareToGroupChat);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                String sendLocationShare = sendLocationShare(data.readLong(), data.readString(), data.readDouble(), data.readDouble());
                reply.writeNoException();
                reply.writeString(sendLocationShare);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // A null binder gives a null listener, so the implementation may receive null here.
            setMessagingListener(IMessagingListener.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
    }

    /**
     * A no-op implementation: retrySending reports false, both send methods return null and
     * asBinder is null.
     */
    public static class Default implements ILocationService {
        @Override // android.aidl.oblafen.chat.ILocationService
        public boolean retrySending(String chatId, String messageId) {
            return false;
        }

        @Override // android.aidl.oblafen.chat.ILocationService
        public String sendLocationShare(long id, String recipient, double latitude, double longitude) {
            return null;
        }

        @Override // android.aidl.oblafen.chat.ILocationService
        public String sendLocationShareToGroupChat(long id, String groupId, String label, double latitude, double longitude) {
            return null;
        }

        @Override // android.aidl.oblafen.chat.ILocationService
        public void setMessagingListener(IMessagingListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
