/*
 * Binder contract for a capability service and both its transport ends. Callers get an IUCEService
 * from Stub.asInterface: a local implementation when the binder lives in this process, otherwise a
 * Proxy that writes a token and the arguments, sends them under one of eleven codes and reads back
 * an exception marker and then the result. onTransact decodes the arguments, calls the subclass
 * and writes the result in the layout the Proxy reads. setListener passes a binder object so the
 * service can call back through IUCEListener. A process-wide default covers codes the remote side
 * does not handle.
 */
package android.aidl.oblafen.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.UriCaps;

/**
 * Binder contract of IUCEService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IUCEService extends IInterface {
    UriCaps getMyselfUriCaps() throws RemoteException;

    String[] getUidsWithCaps(int typeMask) throws RemoteException;

    Uri[] getCapableUris(long capabilityMask) throws RemoteException;

    UriCaps getCachedCapabilities(Uri uri) throws RemoteException;

    UriCaps[] getCachedCapabilitiesList(Uri[] uris) throws RemoteException;

    void discoverServiceCaps(Uri uri, boolean presenceOnly) throws RemoteException;

    int getRemainingContactToPollDiscovery() throws RemoteException;

    boolean isPollingDiscovery() throws RemoteException;

    int getVideoCallingServiceState(Uri uri) throws RemoteException;

    int getState() throws RemoteException;

    void setListener(IUCEListener listener) throws RemoteException;

    /**
     * The service side extends this and implements the eleven methods; attaching the descriptor in
     * the constructor lets asInterface find it locally.
     */
    public static abstract class Stub extends Binder implements IUCEService {
        private static final String DESCRIPTOR = "android.aidl.oblafen.uce.IUCEService";
        /**
         * Codes 1 to 11 follow the method order above, and onTransact dispatches on the number
         * alone, so both processes must agree on every value.
         */
        static final int TRANSACTION_getMyselfUriCaps = 1;
        static final int TRANSACTION_getUidsWithCaps = 2;
        static final int TRANSACTION_getCapableUris = 3;
        static final int TRANSACTION_getCachedCapabilities = 4;
        static final int TRANSACTION_getCachedCapabilitiesList = 5;
        static final int TRANSACTION_discoverServiceCaps = 6;
        static final int TRANSACTION_getRemainingContactToPollDiscovery = 7;
        static final int TRANSACTION_isPollingDiscovery = 8;
        static final int TRANSACTION_getVideoCallingServiceState = 9;
        static final int TRANSACTION_getState = 10;
        static final int TRANSACTION_setListener = 11;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUCEService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Null gives null. A binder whose local interface is this type is returned as is, so
            // same-process calls skip parceling, and any other binder gets a new Proxy.
            return (localInterface == null || !(localInterface instanceof IUCEService)) ? new Proxy(binder) : (IUCEService) localInterface;
        }

        public static IUCEService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IUCEService impl) {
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
            // Answers the framework's descriptor query before the switch and without a token
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_getMyselfUriCaps: {
                    data.enforceInterface(DESCRIPTOR);
                    // The method runs before writeNoException, so if it throws, this case has
                    // written nothing to the reply.
                    UriCaps _result = getMyselfUriCaps();
                    reply.writeNoException();
                    // The result gets the same presence flag as arguments: 1 and then the UriCaps
                    // fields, or 0 alone for null, matching the readInt in the Proxy.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getUidsWithCaps: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_typeMask = data.readInt();
                    String[] _result = getUidsWithCaps(_arg_typeMask);
                    reply.writeNoException();
                    // writeStringArray writes the length first, so a null array and an empty one
                    // reach the Proxy as different values through createStringArray.
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getCapableUris: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg_capabilityMask = data.readLong();
                    Uri[] _result = getCapableUris(_arg_capabilityMask);
                    reply.writeNoException();
                    // writeTypedArray gives each element its own presence flag, so null entries
                    // survive the trip; the flags value 0 is passed to each element's
                    // writeToParcel.
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_getCachedCapabilities: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null uri is legal on the wire: flag 0 yields null here, and the
                    // implementation receives that null unchanged.
                    Uri _arg_uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    UriCaps _result = getCachedCapabilities(_arg_uri);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCachedCapabilitiesList: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the array written by the Proxy's writeTypedArray; the array and each
                    // of its entries may be null.
                    Uri[] _arg_uris = data.createTypedArray(Uri.CREATOR);
                    UriCaps[] _result = getCachedCapabilitiesList(_arg_uris);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_discoverServiceCaps: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri _arg_uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    // presenceOnly sits after the uri's fields, so the uri must be fully read
                    // before this int.
                    boolean _arg_presenceOnly = data.readInt() != 0;
                    discoverServiceCaps(_arg_uri, _arg_presenceOnly);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRemainingContactToPollDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getRemainingContactToPollDiscovery();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isPollingDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPollingDiscovery();
                    reply.writeNoException();
                    // true is sent as 1 and false as 0; the Proxy treats any nonzero int as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVideoCallingServiceState: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri _arg_uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    int _result = getVideoCallingServiceState(_arg_uri);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder reference, not as copied data. asInterface
                    // returns the same object when the caller shares this process, otherwise a
                    // Proxy for calls back to the other process, and null when the caller sent
                    // null.
                    IUCEListener _arg_listener = IUCEListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside 1 to 11 go to Binder, and its false result is what a calling
                    // Proxy takes as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUCEService {
            /**
             * One fallback shared by every IUCEService Proxy in the process, consulted only when
             * transact returns false.
             */
            public static IUCEService sDefaultImpl;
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

            @Override // android.aidl.oblafen.uce.IUCEService
            public UriCaps getMyselfUriCaps() throws RemoteException {
                // Pooled parcels, recycled in finally on every path, including the early returns
                // through the default.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A synchronous call with nothing but the token as data. If transact returns
                    // false and a default exists, the default's answer is returned and the reply
                    // is not read.
                    if (!this.mRemote.transact(TRANSACTION_getMyselfUriCaps, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMyselfUriCaps();
                    }
                    // readException comes first because the Stub wrote the marker before the
                    // result; it rethrows a remote exception here.
                    _reply.readException();
                    // Flag 0 means the service returned null; otherwise the UriCaps fields follow
                    // and are read into a new object.
                    return _reply.readInt() != 0 ? UriCaps.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public String[] getUidsWithCaps(int typeMask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(typeMask);
                    if (!this.mRemote.transact(TRANSACTION_getUidsWithCaps, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUidsWithCaps(typeMask);
                    }
                    _reply.readException();
                    // Returns null when the service returned null, otherwise a new array holding
                    // the service's strings.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public Uri[] getCapableUris(long capabilityMask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(capabilityMask);
                    if (!this.mRemote.transact(TRANSACTION_getCapableUris, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCapableUris(capabilityMask);
                    }
                    _reply.readException();
                    // Builds the array element by element, and an entry written with flag 0 comes
                    // back as null.
                    return _reply.createTypedArray(Uri.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public UriCaps getCachedCapabilities(Uri uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag layout the Stub expects: for a null uri the data is just the token
                    // and then 0.
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_getCachedCapabilities, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCachedCapabilities(uri);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0 ? UriCaps.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public UriCaps[] getCachedCapabilitiesList(Uri[] uris) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole array is written in one call, length first and then each entry
                    // with its own flag; a null array is allowed.
                    _data.writeTypedArray(uris, 0);
                    if (!this.mRemote.transact(TRANSACTION_getCachedCapabilitiesList, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCachedCapabilitiesList(uris);
                    }
                    _reply.readException();
                    return _reply.createTypedArray(UriCaps.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public void discoverServiceCaps(Uri uri, boolean presenceOnly) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the uri so the Stub reads uri and then presenceOnly; true
                    // becomes 1.
                    _data.writeInt(presenceOnly ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_discoverServiceCaps, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().discoverServiceCaps(uri, presenceOnly);
                        return;
                    }
                    // A void method reads no result, but readException still rethrows a failure
                    // reported by the service.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public int getRemainingContactToPollDiscovery() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getRemainingContactToPollDiscovery, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRemainingContactToPollDiscovery();
                    }
                    _reply.readException();
                    // The count is whatever int the service wrote; this side applies no range.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public boolean isPollingDiscovery() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isPollingDiscovery, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isPollingDiscovery();
                    }
                    _reply.readException();
                    // Any nonzero int reads as true, matching the 1 or 0 the Stub writes.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public int getVideoCallingServiceState(Uri uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same presence-flag layout as getCachedCapabilities; the state comes
                    // back as a raw int.
                    if (uri != null) {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_getVideoCallingServiceState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVideoCallingServiceState(uri);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.uce.IUCEService
            public void setListener(IUCEListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder is sent. A local Stub crosses as a reference the
                    // service can call back into, and a null listener is written as a null binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default receives the original listener object, not its binder.
                        Stub.getDefaultImpl().setListener(listener);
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
    public static class Default implements IUCEService {
        @Override // android.aidl.oblafen.uce.IUCEService
        public UriCaps getMyselfUriCaps() {
            return null;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public String[] getUidsWithCaps(int typeMask) {
            return null;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public Uri[] getCapableUris(long capabilityMask) {
            return null;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public UriCaps getCachedCapabilities(Uri uri) {
            return null;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public UriCaps[] getCachedCapabilitiesList(Uri[] uris) {
            return null;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public void discoverServiceCaps(Uri uri, boolean presenceOnly) {
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public int getRemainingContactToPollDiscovery() {
            return 0;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public boolean isPollingDiscovery() {
            return false;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public int getVideoCallingServiceState(Uri uri) {
            return 0;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public int getState() {
            return 0;
        }

        @Override // android.aidl.oblafen.uce.IUCEService
        public void setListener(IUCEListener listener) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
