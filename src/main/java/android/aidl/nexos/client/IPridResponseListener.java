/*
 * Carries three callbacks over Binder: a device list for a client id, a failure with status and
 * reason codes plus two strings, and a success flag for a removal. Stub.asInterface returns the
 * local Stub in-process or wraps a remote binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, transacts with its own code, and reads back
 * only an exception marker. Stub.onTransact matches the code, checks the token, reads the
 * arguments in write order and calls the subclass. A process-wide default implementation takes
 * over when the remote reports a code as unhandled.
 */
package android.aidl.nexos.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meldevo.beam.models.PridDevice;

/**
 * Binder contract of IPridResponseListener; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IPridResponseListener extends IInterface {
    void onPridResponse(String oblafenClientId, PridDevice[] deviceList) throws RemoteException;

    void onPridResponseFail(String oblafenClientId, int statusCode, int reasonCode, String reasonInfo, String warningHeader) throws RemoteException;

    void onRemovePridResponse(String oblafenClientId, boolean success) throws RemoteException;

    public static abstract class Stub extends Binder implements IPridResponseListener {
        /**
         * Token written first by every proxy call and checked by enforceInterface; a mismatch
         * rejects the call before any argument is read.
         */
        private static final String DESCRIPTOR = "android.aidl.nexos.client.IPridResponseListener";
        /**
         * Numbering starts at 1, the value of FIRST_CALL_TRANSACTION, so these codes never collide
         * with INTERFACE_TRANSACTION, which onTransact handles before the switch.
         */
        static final int TRANSACTION_onPridResponse = 1;
        static final int TRANSACTION_onPridResponseFail = 2;
        static final int TRANSACTION_onRemovePridResponse = 3;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface returns it,
            // letting in-process callers bypass marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPridResponseListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the Stub directly; otherwise a fresh Proxy wraps the
            // binder on every call.
            return (localInterface == null || !(localInterface instanceof IPridResponseListener)) ? new Proxy(binder) : (IPridResponseListener) localInterface;
        }

        public static IPridResponseListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IPridResponseListener impl) {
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
            // Descriptor queries are answered without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_onPridResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    // Reads a length and then that many PridDevice objects through
                    // PridDevice.CREATOR; a length of -1, which is written for a null array,
                    // yields null, so implementations must accept a null deviceList.
                    PridDevice[] _arg_deviceList = data.createTypedArray(PridDevice.CREATOR);
                    onPridResponse(_arg_oblafenClientId, _arg_deviceList);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPridResponseFail: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    // statusCode and reasonCode are both ints, so swapping their order on either
                    // side would still compile and silently exchange the two values.
                    int _arg_statusCode = data.readInt();
                    int _arg_reasonCode = data.readInt();
                    String _arg_reasonInfo = data.readString();
                    String _arg_warningHeader = data.readString();
                    onPridResponseFail(_arg_oblafenClientId, _arg_statusCode, _arg_reasonCode, _arg_reasonInfo, _arg_warningHeader);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemovePridResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    // Any nonzero int reads as true, matching the proxy's 1 or 0 encoding.
                    boolean _arg_success = data.readInt() != 0;
                    onRemovePridResponse(_arg_oblafenClientId, _arg_success);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unrecognised codes fall back to Binder.onTransact, which returns false for
                    // anything it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPridResponseListener {
            /**
             * One default shared by all proxies of this interface in the process, assigned only
             * through Stub.setDefaultImpl.
             */
            public static IPridResponseListener sDefaultImpl;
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

            @Override // android.aidl.nexos.client.IPridResponseListener
            public void onPridResponse(String oblafenClientId, PridDevice[] deviceList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    // Flag 0 writes each element without PARCELABLE_WRITE_RETURN_VALUE; a null
                    // array is written as length -1 and arrives as null.
                    _data.writeTypedArray(deviceList, 0);
                    // Blocking two-way call; if the remote returns false for the code and a
                    // default exists, the default handles the call and the reply is skipped.
                    if (!this.mRemote.transact(TRANSACTION_onPridResponse, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPridResponse(oblafenClientId, deviceList);
                        return;
                    }
                    // Rethrows any exception the remote recorded; otherwise it only consumes the
                    // no-exception marker, since these methods return nothing.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.client.IPridResponseListener
            public void onPridResponseFail(String oblafenClientId, int statusCode, int reasonCode, String reasonInfo, String warningHeader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    _data.writeInt(statusCode);
                    _data.writeInt(reasonCode);
                    _data.writeString(reasonInfo);
                    // reasonInfo and warningHeader may be null; writeString encodes null and
                    // readString restores it on the other side.
                    _data.writeString(warningHeader);
                    if (!this.mRemote.transact(TRANSACTION_onPridResponseFail, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default receives the original arguments, not the marshalled copies.
                        Stub.getDefaultImpl().onPridResponseFail(oblafenClientId, statusCode, reasonCode, reasonInfo, warningHeader);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.client.IPridResponseListener
            public void onRemovePridResponse(String oblafenClientId, boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    // A boolean travels as an int, 1 for true and 0 for false, which the stub
                    // turns back with a nonzero test.
                    _data.writeInt(success ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_onRemovePridResponse, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRemovePridResponse(oblafenClientId, success);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: every call does nothing and answers false, zero or null.
     */
    public static class Default implements IPridResponseListener {
        @Override // android.aidl.nexos.client.IPridResponseListener
        public void onPridResponse(String oblafenClientId, PridDevice[] deviceList) {
        }

        @Override // android.aidl.nexos.client.IPridResponseListener
        public void onPridResponseFail(String oblafenClientId, int statusCode, int reasonCode, String reasonInfo, String warningHeader) {
        }

        @Override // android.aidl.nexos.client.IPridResponseListener
        public void onRemovePridResponse(String oblafenClientId, boolean success) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returning null leaves this object with no binder to hand to another process.
            return null;
        }
    }
}
