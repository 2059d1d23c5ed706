/*
 * Binder interface through which one process reports Broadworks Anywhere state changes and
 * failures to another, keyed by network address. Stub is the receiving side: onTransact checks the
 * interface token, reads the arguments in the order Proxy wrote them, then calls the abstract
 * methods. Proxy is the sending side: it writes the arguments into a Parcel, transacts with the
 * matching code, and rethrows any exception the remote side reported. Default does nothing and can
 * be installed with setDefaultImpl as the fallback that Proxy calls when a transaction is not
 * handled.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.ErrorInfo;

/**
 * android.aidl.oblafen.telephony.IBroadworksAnywhereListener
 */
public interface IBroadworksAnywhereListener extends IInterface {
    /**
     * errorInfo may be null; it crosses the binder behind an int presence flag.
     */
    void onBroadworksAnywhereFailure(String networkAddress, int action, int endpointId, ErrorInfo errorInfo) throws RemoteException;

    void onBroadworksAnywhereStateChanged(String networkAddress, int state) throws RemoteException;

    /**
     * Default implementation for IBroadworksAnywhereListener.
     */
    public static class Default implements IBroadworksAnywhereListener {
        @Override
        public void onBroadworksAnywhereStateChanged(String networkAddress, int state) {
        }

        @Override
        public void onBroadworksAnywhereFailure(String networkAddress, int action, int endpointId, ErrorInfo errorInfo) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IBroadworksAnywhereListener {
        /**
         * Interface token that Proxy writes and onTransact checks. Both sides must use the same
         * string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksAnywhereListener";
        /**
         * These codes choose the method for each transaction. Proxy and onTransact must use the
         * same values, so renumbering one side breaks calls between them.
         */
        static final int TRANSACTION_onBroadworksAnywhereFailure = 2;
        static final int TRANSACTION_onBroadworksAnywhereStateChanged = 1;

        public Stub() {
            // Attaching the interface lets queryLocalInterface return this object to callers in
            // the same process, so asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.aidl.oblafen.telephony.IBroadworksAnywhereListener interface,
         * generating a proxy if needed.
         */
        public static IBroadworksAnywhereListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder belongs to this process and can be called
            // directly. Otherwise the binder is wrapped in a Proxy for remote calls.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBroadworksAnywhereListener) {
                return (IBroadworksAnywhereListener) iin;
            }
            return new Stub.Proxy(obj);
        }

        public static IBroadworksAnywhereListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is accepted. Later calls return false and keep
         * the earlier one.
         */
        public static boolean setDefaultImpl(IBroadworksAnywhereListener impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onBroadworksAnywhereStateChanged:
                    // Checks the interface token before any argument is read, so a Parcel written
                    // for another interface is rejected.
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onBroadworksAnywhereStateChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onBroadworksAnywhereFailure:
                    data.enforceInterface(DESCRIPTOR);
                    String networkAddress = data.readString();
                    int action = data.readInt();
                    int endpointId = data.readInt();
                    ErrorInfo errorInfo;
                    // A flag of 0 means null; any other value means an ErrorInfo follows. This
                    // mirrors the writeInt(1) or writeInt(0) in Proxy.
                    if (data.readInt() != 0) {
                        errorInfo = ErrorInfo.CREATOR.createFromParcel(data);
                    } else {
                        errorInfo = null;
                    }
                    onBroadworksAnywhereFailure(networkAddress, action, endpointId, errorInfo);
                    reply.writeNoException();
                    return true;

                // Answers the binder's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                default:
                    // Codes this interface does not know go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBroadworksAnywhereListener {
            /**
             * Static fallback shared by every Proxy; set only through Stub.setDefaultImpl.
             */
            public static IBroadworksAnywhereListener sDefaultImpl;
            /**
             * Remote binder that all calls are sent to.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onBroadworksAnywhereStateChanged(String networkAddress, int state) throws RemoteException {
                // Parcels come from a pool. The finally block returns both of them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(networkAddress);
                    data.writeInt(state);
                    // Flag 0 makes this a two-way call that waits for the reply Parcel.
                    boolean is_ok = this.mRemote.transact(Stub.TRANSACTION_onBroadworksAnywhereStateChanged, data, reply, 0);
                    // When the remote side did not handle the code and a default exists, the
                    // default runs locally and the reply is never read.
                    if (!is_ok && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBroadworksAnywhereStateChanged(networkAddress, state);
                        return;
                    }
                    // Rethrows any exception the remote side wrote. A successful call reads the
                    // writeNoException marker written in onTransact.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onBroadworksAnywhereFailure(String networkAddress, int action, int endpointId, ErrorInfo errorInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(networkAddress);
                    data.writeInt(action);
                    data.writeInt(endpointId);
                    // The write order (string, two ints, flag, then the ErrorInfo body) must match
                    // the read order in onTransact exactly.
                    if (errorInfo != null) {
                        data.writeInt(1);
                        errorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean is_ok = this.mRemote.transact(Stub.TRANSACTION_onBroadworksAnywhereFailure, data, reply, 0);
                    if (!is_ok && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBroadworksAnywhereFailure(networkAddress, action, endpointId, errorInfo);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
