/*
 * Defines a Binder callback that reports an unseen voicemail count, with the usual stub and proxy
 * pair. A receiving process subclasses Stub. asInterface gives a caller either that local object
 * directly or a Proxy. The Proxy writes the interface token and the count into a parcel and sends
 * transaction 1. Stub.onTransact reads them back and calls the implementation. If the remote
 * binder does not handle the transaction, the proxy falls back to a process-wide default that can
 * be set once through setDefaultImpl.
 */
package android.aidl.oblafen.voicemail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of IUnseenVoicemailListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IUnseenVoicemailListener extends IInterface {
    void onVoicemailUnseenCount(int count) throws RemoteException;

    public static abstract class Stub extends Binder implements IUnseenVoicemailListener {
        /**
         * The proxy writes this token and the stub checks it, so both sides need the identical
         * string. asInterface also uses it to look up a local implementation.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.voicemail.IUnseenVoicemailListener";
        /**
         * Code 1 is the first user transaction code; codes below it are reserved by Binder.
         */
        static final int TRANSACTION_onVoicemailUnseenCount = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IUnseenVoicemailListener asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder yields null, not a proxy.
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of this type is returned as is. Anything else, such as a binder from
            // another process, is wrapped in a new Proxy.
            return (localInterface == null || !(localInterface instanceof IUnseenVoicemailListener)) ? new Proxy(binder) : (IUnseenVoicemailListener) localInterface;
        }

        public static IUnseenVoicemailListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IUnseenVoicemailListener impl) {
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
                // Answers a descriptor query, so the other side can check which interface this
                // binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onVoicemailUnseenCount: {
                    // Fails the call with a SecurityException when the token in the parcel does
                    // not match.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_count = data.readInt();
                    onVoicemailUnseenCount(_arg_count);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this interface does not define go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUnseenVoicemailListener {
            /**
             * A static fallback shared by every proxy in the process. It stays null until
             * setDefaultImpl succeeds.
             */
            public static IUnseenVoicemailListener sDefaultImpl;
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

            @Override // android.aidl.oblafen.voicemail.IUnseenVoicemailListener
            public void onVoicemailUnseenCount(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default is set, is the call made locally and the reply
                    // skipped.
                    if (!this.mRemote.transact(TRANSACTION_onVoicemailUnseenCount, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVoicemailUnseenCount(count);
                        return;
                    }
                    // Rethrows an exception that the remote stub recorded in the reply. After
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool whether the call returned, fell back or
                    // threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IUnseenVoicemailListener {
        @Override // android.aidl.oblafen.voicemail.IUnseenVoicemailListener
        public void onVoicemailUnseenCount(int count) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // There is no binder behind this object, so callers must handle the null.
            return null;
        }
    }
}
