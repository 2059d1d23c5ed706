/*
 * Binder contract for capability results, with the Proxy that sends them and the Stub that
 * receives them. Each call carries a success flag, a UriCaps that may be null, an errors value
 * and, for a change, a mask. The Proxy writes these in that fixed order, and the Stub's onTransact
 * reads them back in the same order before calling the subclass. A default implementation, set
 * once per process, takes calls the remote side does not handle, and Default ignores them all.
 */
package android.aidl.oblafen.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.UriCaps;

/**
 * Binder contract of IUCEListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IUCEListener extends IInterface {
    void onServiceCapsReceived(boolean result, UriCaps caps, long errors) throws RemoteException;

    void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask) throws RemoteException;

    public static abstract class Stub extends Binder implements IUCEListener {
        private static final String DESCRIPTOR = "android.aidl.oblafen.uce.IUCEListener";
        /**
         * Codes 1 and 2 select the method on the receiving side; a peer with other numbers would
         * run the wrong callback or none.
         */
        static final int TRANSACTION_onServiceCapsReceived = 1;
        static final int TRANSACTION_onServiceCapsChanged = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUCEListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Returns the local listener when the binder belongs to this process, so no parceling
            // happens; otherwise returns a Proxy.
            return (localInterface == null || !(localInterface instanceof IUCEListener)) ? new Proxy(binder) : (IUCEListener) localInterface;
        }

        public static IUCEListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IUCEListener impl) {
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
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onServiceCapsReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads back as true.
                    boolean _arg_result = data.readInt() != 0;
                    // A 0 flag means caps was null and no caps fields follow; otherwise
                    // UriCaps.CREATOR reads them, and the errors long comes after them.
                    UriCaps _arg_caps = data.readInt() != 0 ? UriCaps.CREATOR.createFromParcel(data) : null;
                    long _arg_errors = data.readLong();
                    onServiceCapsReceived(_arg_result, _arg_caps, _arg_errors);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceCapsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg_result = data.readInt() != 0;
                    UriCaps _arg_uriCaps = data.readInt() != 0 ? UriCaps.CREATOR.createFromParcel(data) : null;
                    long _arg_errors = data.readLong();
                    // errors and mask are read in the order they were written; swapping the reads
                    // would hand each value to the other argument.
                    long _arg_mask = data.readLong();
                    onServiceCapsChanged(_arg_result, _arg_uriCaps, _arg_errors, _arg_mask);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUCEListener {
            /**
             * Shared by all Proxy instances of IUCEListener in the process; it is set through
             * Stub.setDefaultImpl and never cleared there.
             */
            public static IUCEListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.uce.IUCEListener
            public void onServiceCapsReceived(boolean result, UriCaps caps, long errors) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For result true, caps present and errors 5, the data holds the token, 1, 1,
                    // the caps fields and then the long 5.
                    _data.writeInt(result ? 1 : 0);
                    if (caps != null) {
                        _data.writeInt(1);
                        caps.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(errors);
                    // A synchronous call. The default is used only when transact returns false and
                    // one has been set, and the reply is then left unread.
                    if (!this.mRemote.transact(TRANSACTION_onServiceCapsReceived, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onServiceCapsReceived(result, caps, errors);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    // Both pooled parcels go back in finally, also when a RemoteException is
                    // thrown.
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEListener
            public void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result ? 1 : 0);
                    if (uriCaps != null) {
                        _data.writeInt(1);
                        uriCaps.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(errors);
                    _data.writeLong(mask);
                    if (!this.mRemote.transact(TRANSACTION_onServiceCapsChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onServiceCapsChanged(result, uriCaps, errors, mask);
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
    public static class Default implements IUCEListener {
        @Override // android.aidl.oblafen.uce.IUCEListener
        public void onServiceCapsReceived(boolean result, UriCaps caps, long errors) {
        }

        @Override // android.aidl.oblafen.uce.IUCEListener
        public void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
