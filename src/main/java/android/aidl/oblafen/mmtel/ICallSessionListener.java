/*
 * Defines the binder contract that carries call-session events to a listener, which may live in
 * another process: a state change with old and new CallProperties, and a session waiting on a
 * dialing command. A caller turns an IBinder into a listener with Stub.asInterface. In the same
 * process it gets the Stub itself; otherwise it gets a Proxy that writes each call into a Parcel
 * and sends it under a transaction code. On the receiving side Stub.onTransact reads the Parcel
 * back in the same order and calls the implementation. A fallback implementation, set once and
 * shared by all proxies, takes calls the remote end reports it did not handle.
 */
package android.aidl.oblafen.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.mmtel.CallProperties;

public interface ICallSessionListener extends IInterface {
    abstract class Stub extends Binder implements ICallSessionListener {
        private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.ICallSessionListener";
        /**
         * Codes shared by Proxy and onTransact: changing one side without the other sends calls to
         * the wrong method on the far end.
         */
        static final int TRANSACTION_onDialingCommandWaiting = 2;
        static final int TRANSACTION_onSessionStateChanged = 1;

        public Stub() {
            attachInterface(this, "android.aidl.oblafen.mmtel.ICallSessionListener");
        }

        /**
         * A null binder gives null. A binder whose local interface is already this type is
         * returned as is, so same-process calls skip parceling. Anything else is wrapped in a new
         * Proxy.
         */
        public static ICallSessionListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.aidl.oblafen.mmtel.ICallSessionListener");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ICallSessionListener)) ? new Proxy(iBinder) : (ICallSessionListener) queryLocalInterface;
        }

        public static ICallSessionListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set only once: this returns false and changes nothing if one is
         * already set or the argument is null.
         */
        public static boolean setDefaultImpl(ICallSessionListener iCallSessionListener) {
            if (Proxy.sDefaultImpl != null || iCallSessionListener == null) {
                return false;
            }
            Proxy.sDefaultImpl = iCallSessionListener;
            return true;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by code. Codes 1 and 2 check the interface token before unpacking arguments,
         * INTERFACE_TRANSACTION answers with the descriptor, and any other code goes to Binder's
         * own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onSessionStateChanged) {
                if (code != TRANSACTION_onDialingCommandWaiting) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("android.aidl.oblafen.mmtel.ICallSessionListener");
                    return true;
                }
                data.enforceInterface("android.aidl.oblafen.mmtel.ICallSessionListener");
                onDialingCommandWaiting(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("android.aidl.oblafen.mmtel.ICallSessionListener");
            // Java evaluates arguments left to right, so the reads follow the order Proxy wrote:
            // the id, then for each CallProperties an int flag followed by the object only when
            // the flag is nonzero. For example, a flag of 0 for the old properties yields null,
            // and the next int read is the new properties' flag.
            onSessionStateChanged(data.readString(), data.readInt() != 0 ? CallProperties.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? CallProperties.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICallSessionListener {
            /**
             * Fallback for every Proxy, read through Stub.getDefaultImpl and written only by
             * setDefaultImpl.
             */
            public static ICallSessionListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "android.aidl.oblafen.mmtel.ICallSessionListener";
            }

            public void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.mmtel.ICallSessionListener");
                    data.writeString(sessionId);
                    // A nullable parcelable travels as a presence flag: 1 followed by its
                    // contents, or a lone 0. onTransact depends on exactly this layout.
                    if (oldCallProperties != null) {
                        data.writeInt(1);
                        oldCallProperties.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (newCallProperties != null) {
                        data.writeInt(1);
                        newCallProperties.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes a blocking two-way call. If transact returns false and a
                    // fallback is set, the fallback handles the call locally. Otherwise
                    // readException rethrows any exception the remote side wrote into the reply.
                    if (this.mRemote.transact(TRANSACTION_onSessionStateChanged, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onSessionStateChanged(sessionId, oldCallProperties, newCallProperties);
                    }
                } finally {
                    // Both parcels came from Parcel.obtain and go back to the pool whether or not
                    // the call threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDialingCommandWaiting(String sessionId, String dialingCommand) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.aidl.oblafen.mmtel.ICallSessionListener");
                    data.writeString(sessionId);
                    data.writeString(dialingCommand);
                    // Same fallback rule as onSessionStateChanged: a false return from transact
                    // hands the call to the default implementation when one is set.
                    if (this.mRemote.transact(TRANSACTION_onDialingCommandWaiting, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDialingCommandWaiting(sessionId, dialingCommand);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onDialingCommandWaiting(String sessionId, String dialingCommand) throws RemoteException;

    void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties) throws RemoteException;

    /**
     * No-op implementation whose asBinder is null. Passing it to setDefaultImpl makes calls the
     * remote end did not handle quietly do nothing.
     */
    class Default implements ICallSessionListener {
        public IBinder asBinder() {
            return null;
        }

        public void onDialingCommandWaiting(String sessionId, String dialingCommand) {
        }

        public void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties) {
        }
    }
}
