/*
 * Defines the cross-process API for reading and driving a service's startup, provisioning,
 * registration and foreground state, many calls keyed by a tokenGroupId string. Callers go through
 * Stub.asInterface, which returns the in-process implementation or a Proxy. Each Proxy method
 * writes the interface token and its arguments into a pooled Parcel, sends it under a fixed
 * transaction code and decodes the reply. Stub.onTransact on the serving side reads the same
 * fields in the same order and calls the implementation. The only shared mutable state is
 * Proxy.sDefaultImpl, a static fallback for codes the remote side does not handle.
 */
package android.aidl.oblafen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.aidl.nexos.IOblafenManager;
import android.app.Notification;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;
import oblafen.utils.ClientVersion;

/**
 * Binder contract of IOblafenService; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IOblafenService extends IInterface {
    /**
     * Parcelable result: the reply carries a presence int before the object so that null can
     * travel, and the proxy returns null when that int is 0.
     */
    ClientVersion getClientVersion() throws RemoteException;

    /**
     * Returned as a binder rather than a copy, so calls on the result go back to the object the
     * service handed out, or the result is null if it handed out none.
     */
    IOblafenManager getOblafenManager() throws RemoteException;

    /**
     * tokenGroupId is sent as a plain string and may be null; the status comes back null whenever
     * the implementation returns null.
     */
    ProvisioningStatus getProvisioningStatus(String tokenGroupId) throws RemoteException;

    RegistrationStatus getRegistrationStatus(String tokenGroupId) throws RemoteException;

    /**
     * The int is passed through unchanged in both directions; Default answers 0, so a caller
     * cannot tell a no-op fallback from a real 0 by the value alone.
     */
    int getServiceFault(String tokenGroupId) throws RemoteException;

    String getServiceFaultInfo(String tokenGroupId) throws RemoteException;

    int getServiceState() throws RemoteException;

    StartupStatus getStartupStatus() throws RemoteException;

    /**
     * Booleans cross the wire as an int written as 1 or 0; the proxy treats any nonzero value as
     * true.
     */
    boolean isAnyClientProvisioned() throws RemoteException;

    boolean isAnyClientRegistered() throws RemoteException;

    boolean isProvisioned(String tokenGroupId) throws RemoteException;

    boolean isRegistered(String tokenGroupId) throws RemoteException;

    boolean isServiceBound() throws RemoteException;

    boolean isServiceForeground() throws RemoteException;

    boolean isServiceReady() throws RemoteException;

    /**
     * Void calls still wait for the reply, so an exception raised by the implementation is
     * rethrown to the caller.
     */
    void restartProvisioningAfterDeprovision(String tokenGroupId) throws RemoteException;

    void retryProvisioning(String tokenGroupId) throws RemoteException;

    /**
     * The four strings are written and read strictly in parameter order; Parcel strings carry no
     * names, so swapping two on one side only would hand the service wrong values without any
     * error.
     */
    void retryProvisioningWithCredentials(String tokenGroupId, String username, String password, String pin) throws RemoteException;

    void retryProvisioningWithPinForgotten(String tokenGroupId) throws RemoteException;

    void retryRegistration() throws RemoteException;

    void retryStartup() throws RemoteException;

    /**
     * Null is allowed: the proxy writes a null binder, and the stub turns a null binder back into
     * a null listener.
     */
    void setListener(IOblafenServiceListener listener) throws RemoteException;

    /**
     * notification may be null; it is then sent as a 0 flag with no body, and the implementation
     * receives null.
     */
    void startAppForeground(int notificationId, Notification notification) throws RemoteException;

    void stopAppForeground() throws RemoteException;

    /**
     * Unlike the retry calls, this one reports a boolean back; with Default installed it always
     * answers false.
     */
    boolean triggerRegistration() throws RemoteException;

    boolean triggerUnregistration() throws RemoteException;

    public static abstract class Stub extends Binder implements IOblafenService {
        private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenService";
        /**
         * Codes count up from 1 in declaration order. For example, adding a method before
         * getClientVersion would move it to 2, and a peer built from the old list would answer it
         * by running getOblafenManager.
         */
        static final int TRANSACTION_getClientVersion = 1;
        static final int TRANSACTION_getOblafenManager = 2;
        static final int TRANSACTION_getProvisioningStatus = 3;
        static final int TRANSACTION_getRegistrationStatus = 4;
        static final int TRANSACTION_getServiceFault = 5;
        static final int TRANSACTION_getServiceFaultInfo = 6;
        static final int TRANSACTION_getServiceState = 7;
        static final int TRANSACTION_getStartupStatus = 8;
        static final int TRANSACTION_isAnyClientProvisioned = 9;
        static final int TRANSACTION_isAnyClientRegistered = 10;
        static final int TRANSACTION_isProvisioned = 11;
        static final int TRANSACTION_isRegistered = 12;
        static final int TRANSACTION_isServiceBound = 13;
        static final int TRANSACTION_isServiceForeground = 14;
        static final int TRANSACTION_isServiceReady = 15;
        static final int TRANSACTION_restartProvisioningAfterDeprovision = 16;
        static final int TRANSACTION_retryProvisioning = 17;
        static final int TRANSACTION_retryProvisioningWithCredentials = 18;
        static final int TRANSACTION_retryProvisioningWithPinForgotten = 19;
        static final int TRANSACTION_retryRegistration = 20;
        static final int TRANSACTION_retryStartup = 21;
        static final int TRANSACTION_setListener = 22;
        static final int TRANSACTION_startAppForeground = 23;
        static final int TRANSACTION_stopAppForeground = 24;
        static final int TRANSACTION_triggerRegistration = 25;
        /**
         * 26 is the highest code; any other code falls to the default branch and Binder's own
         * handling.
         */
        static final int TRANSACTION_triggerUnregistration = 26;

        public Stub() {
            // Makes queryLocalInterface(DESCRIPTOR) return this object, which is how asInterface
            // avoids a Proxy in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOblafenService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under this descriptor but of
            // another type from being cast; it gets wrapped in a Proxy instead.
            return (localInterface == null || !(localInterface instanceof IOblafenService)) ? new Proxy(binder) : (IOblafenService) localInterface;
        }

        /**
         * Returns the fallback shared by every Proxy of this interface in the process, or null
         * until setDefaultImpl succeeds.
         */
        public static IOblafenService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IOblafenService impl) {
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

        /**
         * Runs for each incoming call on the serving side, on a Binder thread, so the
         * implementation may be entered from several threads at once.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before any token check, so a peer can read the
            // interface name first.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                // A mismatched token throws in enforceInterface before any argument is read or the
                // implementation is called.
                case TRANSACTION_getClientVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientVersion _result = getClientVersion();
                    reply.writeNoException();
                    // Writes a 1 flag followed by the object's fields, or a lone 0 for null; the
                    // proxy reads this same int to decide whether to build a ClientVersion.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getOblafenManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IOblafenManager _result = getOblafenManager();
                    reply.writeNoException();
                    // Sends the manager's binder, so the caller gets a reference it can call
                    // rather than a snapshot; null stays null.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getProvisioningStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the one string the proxy wrote after the token; a null tokenGroupId
                    // comes back as null.
                    String _arg_tokenGroupId = data.readString();
                    ProvisioningStatus _result = getProvisioningStatus(_arg_tokenGroupId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getRegistrationStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    RegistrationStatus _result = getRegistrationStatus(_arg_tokenGroupId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getServiceFault: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    int _result = getServiceFault(_arg_tokenGroupId);
                    reply.writeNoException();
                    // Any int, negative included, is written as it came from the implementation.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getServiceFaultInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    String _result = getServiceFaultInfo(_arg_tokenGroupId);
                    reply.writeNoException();
                    // writeString accepts null, so a null fault info reaches the caller as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getServiceState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getServiceState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getStartupStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    StartupStatus _result = getStartupStatus();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isAnyClientProvisioned: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isAnyClientProvisioned();
                    reply.writeNoException();
                    // true becomes 1 and false becomes 0. For example, a true result gives the
                    // reply int 1, which the proxy reads back as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAnyClientRegistered: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isAnyClientRegistered();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isProvisioned: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    boolean _result = isProvisioned(_arg_tokenGroupId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRegistered: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    boolean _result = isRegistered(_arg_tokenGroupId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isServiceBound: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isServiceBound();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isServiceForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isServiceForeground();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isServiceReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isServiceReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_restartProvisioningAfterDeprovision: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    // No result follows the marker; the proxy reads only the exception part for
                    // void calls.
                    restartProvisioningAfterDeprovision(_arg_tokenGroupId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retryProvisioning: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    retryProvisioning(_arg_tokenGroupId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retryProvisioningWithCredentials: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads tokenGroupId, username, password and pin in exactly that order,
                    // matching the four writeString calls in the proxy.
                    String _arg_tokenGroupId = data.readString();
                    String _arg_username = data.readString();
                    String _arg_password = data.readString();
                    String _arg_pin = data.readString();
                    retryProvisioningWithCredentials(_arg_tokenGroupId, _arg_username, _arg_password, _arg_pin);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retryProvisioningWithPinForgotten: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_tokenGroupId = data.readString();
                    retryProvisioningWithPinForgotten(_arg_tokenGroupId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retryRegistration: {
                    data.enforceInterface(DESCRIPTOR);
                    retryRegistration();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retryStartup: {
                    data.enforceInterface(DESCRIPTOR);
                    retryStartup();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null listener; a binder from another process becomes a
                    // listener Proxy, and one from this process is used directly.
                    IOblafenServiceListener _arg_listener = IOblafenServiceListener.Stub.asInterface(data.readStrongBinder());
                    setListener(_arg_listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startAppForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    // The id is read before the presence flag, in the same order the proxy wrote
                    // them.
                    int _arg_notificationId = data.readInt();
                    // The flag decides whether a Notification body follows: 0 means nothing more
                    // is read and null is passed on, and any other value means the rest is parsed
                    // by Notification.CREATOR.
                    Notification _arg_notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    startAppForeground(_arg_notificationId, _arg_notification);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAppForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    stopAppForeground();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerRegistration: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = triggerRegistration();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_triggerUnregistration: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = triggerUnregistration();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes this switch does not know get Binder's standard handling, whose false
                    // result makes the proxy's transact return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOblafenService {
            /**
             * The one fallback shared by every Proxy of this interface in the process; it is null
             * until setDefaultImpl succeeds.
             */
            public static IOblafenService sDefaultImpl;
            /**
             * Binder of the serving object; every call goes through it, and asBinder hands out
             * this same reference.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor that the stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.oblafen.IOblafenService
            public ClientVersion getClientVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token leads every request, so the stub's enforceInterface can check it
                    // before reading anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The fallback runs only when transact reports the code as unhandled and a
                    // default exists; if transact returns false with no default set, the reply is
                    // still read below.
                    if (!this.mRemote.transact(TRANSACTION_getClientVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getClientVersion();
                    }
                    _reply.readException();
                    // Mirrors the stub's flag: 0 gives null, and any other value means a
                    // ClientVersion follows and is built from the rest of the reply.
                    return _reply.readInt() != 0 ? ClientVersion.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both pooled Parcels are returned on every path, including the fallback
                    // return and exceptions thrown by readException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public IOblafenManager getOblafenManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getOblafenManager, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOblafenManager();
                    }
                    _reply.readException();
                    // Wraps the returned binder with IOblafenManager.Stub.asInterface rather than
                    // copying anything.
                    return IOblafenManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public ProvisioningStatus getProvisioningStatus(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    // The fallback gets the original argument, not what was written into the
                    // Parcel.
                    if (!this.mRemote.transact(TRANSACTION_getProvisioningStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProvisioningStatus(tokenGroupId);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0 ? ProvisioningStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public RegistrationStatus getRegistrationStatus(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_getRegistrationStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRegistrationStatus(tokenGroupId);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0 ? RegistrationStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public int getServiceFault(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_getServiceFault, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceFault(tokenGroupId);
                    }
                    _reply.readException();
                    // Reads the int the stub wrote right after the no-exception marker; reading it
                    // before readException would misread the reply.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public String getServiceFaultInfo(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_getServiceFaultInfo, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceFaultInfo(tokenGroupId);
                    }
                    _reply.readException();
                    // Returns whatever string the implementation produced, null included.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public int getServiceState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getServiceState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceState();
                    }
                    _reply.readException();
                    // Passed through unchanged; the proxy attaches no meaning to the value.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public StartupStatus getStartupStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getStartupStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStartupStatus();
                    }
                    _reply.readException();
                    // Same presence-flag scheme as the other Parcelable results: 0 gives null.
                    return _reply.readInt() != 0 ? StartupStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isAnyClientProvisioned() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isAnyClientProvisioned, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isAnyClientProvisioned();
                    }
                    _reply.readException();
                    // Any nonzero reply int counts as true, not only 1.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isAnyClientRegistered() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isAnyClientRegistered, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isAnyClientRegistered();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isProvisioned(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_isProvisioned, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isProvisioned(tokenGroupId);
                    }
                    _reply.readException();
                    // The answer is for the tokenGroupId sent above; null may be sent and is read
                    // back as null by the stub.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isRegistered(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_isRegistered, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isRegistered(tokenGroupId);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isServiceBound() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isServiceBound, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isServiceBound();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isServiceForeground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isServiceForeground, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isServiceForeground();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean isServiceReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isServiceReady, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isServiceReady();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void restartProvisioningAfterDeprovision(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_restartProvisioningAfterDeprovision, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restartProvisioningAfterDeprovision(tokenGroupId);
                        return;
                    }
                    // Still reads the reply so that an exception raised by the implementation
                    // reaches the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void retryProvisioning(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_retryProvisioning, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().retryProvisioning(tokenGroupId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void retryProvisioningWithCredentials(String tokenGroupId, String username, String password, String pin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The four strings go out in parameter order, matching the four readString
                    // calls in the stub's case for this code.
                    _data.writeString(tokenGroupId);
                    _data.writeString(username);
                    _data.writeString(password);
                    _data.writeString(pin);
                    if (!this.mRemote.transact(TRANSACTION_retryProvisioningWithCredentials, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback gets all four original arguments in the same order.
                        Stub.getDefaultImpl().retryProvisioningWithCredentials(tokenGroupId, username, password, pin);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void retryProvisioningWithPinForgotten(String tokenGroupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tokenGroupId);
                    if (!this.mRemote.transact(TRANSACTION_retryProvisioningWithPinForgotten, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().retryProvisioningWithPinForgotten(tokenGroupId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void retryRegistration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_retryRegistration, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().retryRegistration();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void retryStartup() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_retryStartup, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().retryStartup();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void setListener(IOblafenServiceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder travels; a listener that is itself a Proxy sends
                    // its remote binder, so the service ends up holding the original object.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void startAppForeground(int notificationId, Notification notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(notificationId);
                    // Presence flag first, then the Notification's own fields through
                    // writeToParcel; the stub expects this exact order after the id.
                    if (notification != null) {
                        _data.writeInt(1);
                        notification.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_startAppForeground, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The local fallback receives the Notification object itself, not a copy
                        // rebuilt from the Parcel.
                        Stub.getDefaultImpl().startAppForeground(notificationId, notification);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public void stopAppForeground() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the stub has called stopAppForeground and written its reply,
                    // since flags are 0.
                    if (!this.mRemote.transact(TRANSACTION_stopAppForeground, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopAppForeground();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean triggerRegistration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_triggerRegistration, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().triggerRegistration();
                    }
                    _reply.readException();
                    // Read only after readException, because the stub writes the marker before the
                    // result.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.oblafen.IOblafenService
            public boolean triggerUnregistration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_triggerUnregistration, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().triggerUnregistration();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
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
    public static class Default implements IOblafenService {
        /**
         * Returns null, like every object-returning method here.
         */
        @Override // android.aidl.oblafen.IOblafenService
        public ClientVersion getClientVersion() {
            return null;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public IOblafenManager getOblafenManager() {
            return null;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public ProvisioningStatus getProvisioningStatus(String tokenGroupId) {
            return null;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public RegistrationStatus getRegistrationStatus(String tokenGroupId) {
            return null;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public int getServiceFault(String tokenGroupId) {
            // This 0 is the no-op answer, not a value read from any service.
            return 0;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public String getServiceFaultInfo(String tokenGroupId) {
            return null;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public int getServiceState() {
            return 0;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public StartupStatus getStartupStatus() {
            return null;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isAnyClientProvisioned() {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isAnyClientRegistered() {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isProvisioned(String tokenGroupId) {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isRegistered(String tokenGroupId) {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isServiceBound() {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isServiceForeground() {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean isServiceReady() {
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void restartProvisioningAfterDeprovision(String tokenGroupId) {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void retryProvisioning(String tokenGroupId) {
        }

        /**
         * Ignores all four strings; nothing is stored or sent.
         */
        @Override // android.aidl.oblafen.IOblafenService
        public void retryProvisioningWithCredentials(String tokenGroupId, String username, String password, String pin) {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void retryProvisioningWithPinForgotten(String tokenGroupId) {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void retryRegistration() {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void retryStartup() {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void setListener(IOblafenServiceListener listener) {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void startAppForeground(int notificationId, Notification notification) {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public void stopAppForeground() {
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean triggerRegistration() {
            // Always false, whatever the state.
            return false;
        }

        @Override // android.aidl.oblafen.IOblafenService
        public boolean triggerUnregistration() {
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder backs this object, so code that writes asBinder() into a Parcel would send
            // null for it.
            return null;
        }
    }
}
