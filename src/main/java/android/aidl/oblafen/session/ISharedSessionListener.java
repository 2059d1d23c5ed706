/*
 * Defines the callbacks a shared-session service uses to notify a client, and carries them across
 * processes over Binder. Stub.asInterface turns an IBinder into either the local listener object
 * or a Proxy. Proxy methods write the interface token and arguments into a Parcel and transact
 * with a per-method code. Stub.onTransact on the receiving side reads the same fields in the same
 * order and calls the concrete implementation. When the remote side leaves a code unhandled, a
 * Proxy hands the call to a process-wide default registered once through setDefaultImpl.
 */
package android.aidl.oblafen.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meldevo.sharedsession.model.SketchDirective;

public interface ISharedSessionListener extends IInterface {


    public void onSharedSessionGeoLocRequired(String sessionId)
            throws RemoteException;

    public void onSharedSessionStateChange(String sessionId, int state)
            throws RemoteException;

    /**
     * The directive may be null; a presence flag travels ahead of it so the receiver gets null
     * back rather than an empty object.
     */
    public void onIncomingDirective(String sessionId, SketchDirective directive)
            throws RemoteException;

    /**
     * Base for a listener living in this process and exposed as a Binder; subclasses implement the
     * three callbacks and incoming calls reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements ISharedSessionListener {

        /**
         * Each Proxy call writes this as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "android.aidl.oblafen.session.ISharedSessionListener";

        /**
         * Codes must match between Proxy.transact and onTransact, or a call reaches the wrong
         * method. State change is 1 and geolocation request is 2, so the numbering does not follow
         * declaration order.
         */
        static final int TRANSACTION_onSharedSessionGeoLocRequired = 2;

        static final int TRANSACTION_onSharedSessionStateChange = 1;

        static final int TRANSACTION_onIncomingDirective = 3;

        private static class Proxy implements ISharedSessionListener {
            /**
             * Shared by all listener proxies in the process; read through Stub.getDefaultImpl and
             * set at most once by Stub.setDefaultImpl.
             */
            public static ISharedSessionListener sDefaultImpl;
            private IBinder mRemote;


            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "android.aidl.oblafen.session.ISharedSessionListener";
            }

            public void onSharedSessionGeoLocRequired(String sessionId) throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionListener");
                    data.writeString(sessionId);
                    // Flags 0 makes this a blocking two-way call. The reply is checked unless
                    // transact returns false and a default is registered, in which case that
                    // default receives the call instead.
                    if (this.mRemote.transact(TRANSACTION_onSharedSessionGeoLocRequired, data, reply,
                            0) || Stub.getDefaultImpl() == null) {
                        // Rethrows an exception the receiver wrote into the reply; after a
                        // successful call it just consumes the no-exception header.
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().onSharedSessionGeoLocRequired(sessionId);
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public void onSharedSessionStateChange(String sessionId, int state) throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionListener");
                    data.writeString(sessionId);
                    data.writeInt(state);
                    if (this.mRemote.transact(TRANSACTION_onSharedSessionStateChange, data, reply,
                            0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().onSharedSessionStateChange(sessionId, state);
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }

            public void onIncomingDirective(String sessionId, SketchDirective directive)
                    throws RemoteException {
                Parcel reply = null;
                Parcel data = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken("android.aidl.oblafen.session.ISharedSessionListener");
                    data.writeString(sessionId);
                    // 1 followed by the directive's own fields, or 0 alone for null; onTransact
                    // reads this int before deciding whether to call the CREATOR.
                    if (directive != null) {
                        data.writeInt(1);
                        directive.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_onIncomingDirective, data, reply,
                            0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().onIncomingDirective(sessionId, directive);
                        return;
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }
        }


        public static ISharedSessionListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            attachInterface(this, "android.aidl.oblafen.session.ISharedSessionListener");
        }

        /**
         * Returns null for a null binder, the object itself when the binder is a Stub in this
         * process so calls skip parceling, and otherwise a new Proxy.
         */
        public static ISharedSessionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("android.aidl.oblafen.session.ISharedSessionListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISharedSessionListener)) {
                return new Proxy(binder);
            }
            return (ISharedSessionListener) queryLocalInterface;
        }

        /**
         * Only the first non-null implementation is kept; later calls and null arguments return
         * false and leave the existing default in place.
         */
        public static boolean setDefaultImpl(ISharedSessionListener iSharedSessionListener) {
            if (Proxy.sDefaultImpl != null || iSharedSessionListener == null) {
                return false;
            }
            Proxy.sDefaultImpl = iSharedSessionListener;
            return true;
        }


        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcelIn, Parcel parcelOut, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;

            SketchDirective directive = null;
            switch (code) {
                // Answers the descriptor query without checking a token.
                case IBinder.INTERFACE_TRANSACTION:
                    parcelOut.writeString(descriptor);
                    return true;
                case TRANSACTION_onSharedSessionStateChange:
                    parcelIn.enforceInterface(descriptor);
                    onSharedSessionStateChange(parcelIn.readString(), parcelIn.readInt());
                    parcelOut.writeNoException();
                    return true;
                case TRANSACTION_onSharedSessionGeoLocRequired:
                    parcelIn.enforceInterface(descriptor);
                    onSharedSessionGeoLocRequired(parcelIn.readString());
                    parcelOut.writeNoException();
                    return true;
                case TRANSACTION_onIncomingDirective:
                    parcelIn.enforceInterface(descriptor);
                    String sessionId  = parcelIn.readString();
                    // Example: a Proxy call with a null directive writes 0, so this check fails
                    // and onIncomingDirective receives null.
                    if (parcelIn.readInt() != 0) {
                        directive = SketchDirective.CREATOR.createFromParcel(parcelIn);
                    }
                    onIncomingDirective(sessionId, directive);
                    parcelOut.writeNoException();
                    return true;
                default:
                    // Binder's handling returns false for codes it does not recognise, which lets
                    // the calling Proxy fall back to its default.
                    return super.onTransact(code, parcelIn, parcelOut, flags);
            }
        }
    }

    /**
     * Every callback does nothing and asBinder returns null, so passing it to setListener delivers
     * a null listener to the service.
     */
    public static class Default implements ISharedSessionListener {

        public IBinder asBinder() {
            return null;
        }

        public void onSharedSessionGeoLocRequired(String sessionId) {
        }

        public void onSharedSessionStateChange(String sessionId, int state) {
        }

        public void onIncomingDirective(String sessionId, SketchDirective directive) {
        }
    }
}
