/*
 * Defines a binder interface for two composing-state callbacks, with the code that carries them
 * between processes. A caller gets an IIsComposingListener from a binder through Stub.asInterface.
 * It receives the local object when that object lives in the same process, or a Proxy otherwise.
 * The Proxy writes the interface token and the arguments into a Parcel and sends them under a
 * transaction code. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the implementation. A Proxy hands a call to the process-wide
 * default implementation only when the remote side reports that it did not handle the code.
 */
package android.aidl.oblafen.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;

public interface IIsComposingListener extends IInterface {
    void onGroupIsComposing(long id, Uri[] uris) throws RemoteException;

    void onIsComposing(long id, boolean isComposing) throws RemoteException;

    public static abstract class Stub extends Binder implements IIsComposingListener {
        private static final String DESCRIPTOR = "android.aidl.oblafen.chat.IIsComposingListener";
        /**
         * These transaction codes are the wire contract between Proxy and onTransact, so every
         * process using this interface must agree on the same numbers.
         */
        static final int TRANSACTION_onGroupIsComposing = 2;
        static final int TRANSACTION_onIsComposing = 1;

        private static class Proxy implements IIsComposingListener {
            /**
             * This fallback is shared by every Proxy in the process, and Stub.setDefaultImpl sets
             * it at most once.
             */
            public static IIsComposingListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.chat.IIsComposingListener
            public void onIsComposing(long id, boolean isComposing) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    // A boolean travels as an int, 1 for true and 0 for false, and onTransact
                    // treats any nonzero value as true.
                    data.writeInt(isComposing ? 1 : 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is set, is the call replayed
                    // locally. Otherwise readException rethrows any exception the remote side
                    // wrote into the reply.
                    if (this.mRemote.transact(TRANSACTION_onIsComposing, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onIsComposing(id, isComposing);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.aidl.oblafen.chat.IIsComposingListener
            public void onGroupIsComposing(long id, Uri[] uris) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(id);
                    // Uri must be Parcelable for writeTypedArray, and onTransact rebuilds the
                    // array through Uri.CREATOR.
                    data.writeTypedArray(uris, 0);
                    if (this.mRemote.transact(TRANSACTION_onGroupIsComposing, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onGroupIsComposing(id, uris);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, so callers
            // in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIsComposingListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // For example, a binder from another process has no local interface and is wrapped in
            // a new Proxy, while a Stub from this process is returned as it is.
            return (localInterface == null || !(localInterface instanceof IIsComposingListener)) ? new Proxy(binder) : (IIsComposingListener) localInterface;
        }

        public static IIsComposingListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IIsComposingListener impl) {
            // Returns false and changes nothing when a default already exists or impl is null, so
            // the first non-null default wins.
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
            if (code != TRANSACTION_onIsComposing) {
                if (code != TRANSACTION_onGroupIsComposing) {
                    // INTERFACE_TRANSACTION is answered with the descriptor, and any other unknown
                    // code goes to Binder's own handling.
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // The arguments are read in the exact order the Proxy wrote them: first the long
                // id, then the typed array.
                onGroupIsComposing(data.readLong(), data.createTypedArray(Uri.CREATOR));
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onIsComposing(data.readLong(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
    }

    /**
     * A no-op implementation whose asBinder returns null; it can be installed through
     * setDefaultImpl.
     */
    public static class Default implements IIsComposingListener {
        @Override // android.aidl.oblafen.chat.IIsComposingListener
        public void onGroupIsComposing(long id, Uri[] uris) {
        }

        @Override // android.aidl.oblafen.chat.IIsComposingListener
        public void onIsComposing(long id, boolean isComposing) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
