/*
 * Defines the event callback Binder interface that carries one call park appearance, with a Stub
 * that decodes it and a Proxy that encodes it. The service side holds a Proxy and calls
 * onCallParkNotify on it. The client's Stub subclass receives the transaction, rebuilds the
 * appearance from the Parcel and runs its override. The call is sent with flags 0 and waits for a
 * reply, so an exception on the listener side or a dead process reaches the caller as an
 * exception.
 */
package android.aidl.oblafen.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.telephony.ICallParkAppearance;

/**
 * Binder contract of IBroadworksCallParkListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IBroadworksCallParkListener extends IInterface {
    void onCallParkNotify(ICallParkAppearance appearance) throws RemoteException;

    public static abstract class Stub extends Binder implements IBroadworksCallParkListener {
        /**
         * Must equal the string used by the process on the other side, or enforceInterface rejects
         * the call.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.telephony.IBroadworksCallParkListener";
        /**
         * The only code of this interface; both sides must agree on the value 1.
         */
        static final int TRANSACTION_onCallParkNotify = 1;

        public Stub() {
            // Lets queryLocalInterface return this object, so same-process senders skip Parcel
            // marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBroadworksCallParkListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the object itself, so onCallParkNotify runs directly on the
            // caller's thread with no Parcel copy. Other binders get a new Proxy.
            return (localInterface == null || !(localInterface instanceof IBroadworksCallParkListener)) ? new Proxy(binder) : (IBroadworksCallParkListener) localInterface;
        }

        public static IBroadworksCallParkListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBroadworksCallParkListener impl) {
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
                case TRANSACTION_onCallParkNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the 1/0 presence flag the Proxy wrote; a 0 yields null, and the
                    // listener is called with null.
                    ICallParkAppearance _arg_appearance = data.readInt() != 0 ? ICallParkAppearance.CREATOR.createFromParcel(data) : null;
                    onCallParkNotify(_arg_appearance);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's own handling, and a false result there lets
                    // the Proxy fall back to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBroadworksCallParkListener {
            /**
             * Process-wide fallback, used only when transact reports the code as unhandled.
             */
            public static IBroadworksCallParkListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.telephony.IBroadworksCallParkListener
            public void onCallParkNotify(ICallParkAppearance appearance) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag before the body lets null travel: for null, only a single
                    // 0 int follows the token.
                    if (appearance != null) {
                        _data.writeInt(1);
                        appearance.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With flags 0 this blocks until the listener's onTransact has returned.
                    if (!this.mRemote.transact(TRANSACTION_onCallParkNotify, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCallParkNotify(appearance);
                        return;
                    }
                    // Rethrows any exception that the listener side wrote, so the service-side
                    // relay can catch it.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled on every path, including the return through the
                    // default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IBroadworksCallParkListener {
        @Override // android.aidl.oblafen.telephony.IBroadworksCallParkListener
        public void onCallParkNotify(ICallParkAppearance appearance) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
