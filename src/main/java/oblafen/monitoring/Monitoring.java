/*
 * Carries monitoring and control calls for a service (settings, state, status objects, triggers
 * and end-user message replies) across process boundaries with Android Binder. The service side
 * extends Stub and implements the interface methods. Stub.onTransact unpacks each incoming Parcel
 * by transaction code, calls the matching method and writes the reply. Clients turn an IBinder
 * into a Monitoring with Stub.asInterface. In the same process that yields the Stub itself;
 * otherwise it yields a Proxy, which writes the token and arguments, calls transact and reads the
 * reply back. Both sides must write and read fields in the same order under the shared descriptor
 * and codes. A process-wide fallback object, such as Default, may be installed once and is used
 * when the remote does not handle a code.
 */
package oblafen.monitoring;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.service.StartupStatus;

/**
 * Binder contract of the service's monitoring channel (debug screens): settings, states and
 * triggers of the service; transaction codes follow the order of the methods below.
 */
public interface Monitoring extends IInterface {
    /**
     * Key and value both travel as Parcel strings, so either may be null on the wire; the call
     * returns nothing, but a server-side exception still reaches the caller through readException.
     */
    void set(String key, String value) throws RemoteException;

    String getSetting(String key) throws RemoteException;

    /**
     * Untyped Map: across processes the proxy rebuilds it with readHashMap, so the caller receives
     * a new HashMap whose values must be types Parcel can marshal and the proxy's class loader can
     * resolve.
     */
    Map getSettings() throws RemoteException;

    String getSettingDescription(String key) throws RemoteException;

    /**
     * Plain int on the wire; nothing in this interface assigns meanings to its values, and the
     * no-op fallback answers 0.
     */
    int getServiceState() throws RemoteException;

    String getCurrentOblafenClientId() throws RemoteException;

    /**
     * May be null; the reply carries a 1 or 0 presence flag before the parcelable so null survives
     * the trip.
     */
    RegistrationStatus getRegistrationStatus(String oblafenClientId) throws RemoteException;

    ProvisioningStatus getProvisioningStatus(String oblafenClientId) throws RemoteException;

    StartupStatus getStartupStatus() throws RemoteException;

    int getServiceFault(String oblafenClientId) throws RemoteException;

    String getServiceFaultInfo(String oblafenClientId) throws RemoteException;

    /**
     * Booleans travel as an int, 1 for true and 0 for false; the proxy treats any nonzero value as
     * true.
     */
    boolean triggerProvisioning() throws RemoteException;

    boolean triggerRegistration() throws RemoteException;

    boolean triggerUnregistration() throws RemoteException;

    /**
     * Sends no arguments and reads no payload, but the caller still blocks until the reply header
     * arrives or the transaction fails.
     */
    void shutdown() throws RemoteException;

    String getDefaultNetworkConfig() throws RemoteException;

    void setDefaultNetworkConfig(String networkConfig) throws RemoteException;

    int getIntConfig(String key) throws RemoteException;

    /**
     * Across processes the proxy builds a fresh list from the reply, so changes to it do not reach
     * the server; in-process callers get whatever object the implementation returned.
     */
    List<String> getNetworkConfigNames() throws RemoteException;

    boolean expireAcsData(String oblafenClientId) throws RemoteException;

    String getNativeBuildSignature() throws RemoteException;

    /**
     * The three strings are written and read in exactly this parameter order; swapping two of them
     * in only one side would mix up the client id, request id and URL without any error.
     */
    void acceptEndUserMessage(String oblafenClientId, String requestId, String endOfServiceUrl) throws RemoteException;

    void rejectEndUserMessage(String oblafenClientId, String requestId) throws RemoteException;

    /**
     * The int sits between the strings on the wire (id, request id, confirmation, data); the Stub
     * reads them in that same sequence.
     */
    void responseEndUserConfirmation(String oblafenClientId, String requestId, int confirmation, String data) throws RemoteException;

    /**
     * Server-side base: it is itself a Binder, so an instance can be returned from a service's
     * onBind and calls from other processes arrive at its onTransact.
     */
    public static abstract class Stub extends Binder implements Monitoring {
        /**
         * Interface token written first by every proxy call and checked by enforceInterface,
         * answered for INTERFACE_TRANSACTION, and used as the key for queryLocalInterface; both
         * ends must use the identical string.
         */
        private static final String DESCRIPTOR = "oblafen.monitoring.Monitoring";
        /**
         * Codes run 1 to 24 in the order of the interface methods; client and server must share
         * the same numbering, so inserting a method in the middle would make older peers call the
         * wrong method with misread arguments.
         */
        static final int TRANSACTION_set = 1;
        static final int TRANSACTION_getSetting = 2;
        static final int TRANSACTION_getSettings = 3;
        static final int TRANSACTION_getSettingDescription = 4;
        static final int TRANSACTION_getServiceState = 5;
        static final int TRANSACTION_getCurrentOblafenClientId = 6;
        static final int TRANSACTION_getRegistrationStatus = 7;
        static final int TRANSACTION_getProvisioningStatus = 8;
        static final int TRANSACTION_getStartupStatus = 9;
        static final int TRANSACTION_getServiceFault = 10;
        static final int TRANSACTION_getServiceFaultInfo = 11;
        static final int TRANSACTION_triggerProvisioning = 12;
        static final int TRANSACTION_triggerRegistration = 13;
        static final int TRANSACTION_triggerUnregistration = 14;
        static final int TRANSACTION_shutdown = 15;
        static final int TRANSACTION_getDefaultNetworkConfig = 16;
        static final int TRANSACTION_setDefaultNetworkConfig = 17;
        static final int TRANSACTION_getIntConfig = 18;
        static final int TRANSACTION_getNetworkConfigNames = 19;
        static final int TRANSACTION_expireAcsData = 20;
        static final int TRANSACTION_getNativeBuildSignature = 21;
        static final int TRANSACTION_acceptEndUserMessage = 22;
        static final int TRANSACTION_rejectEndUserMessage = 23;
        /**
         * Last code in use; a method added at the end would take 25.
         */
        static final int TRANSACTION_responseEndUserConfirmation = 24;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
         * returns it, which is what lets asInterface skip parceling inside one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null. If the binder belongs to this process and its local interface is
         * a Monitoring, that object is returned and calls become direct method calls with no
         * copying; otherwise a new Proxy is created on each call.
         */
        public static Monitoring asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local interface registered under the same descriptor
            // but of another type from being cast; such a binder is wrapped in a Proxy instead.
            return (localInterface == null || !(localInterface instanceof Monitoring)) ? new Proxy(binder) : (Monitoring) localInterface;
        }

        /**
         * Returns null until setDefaultImpl has succeeded; every Proxy method checks this after a
         * transaction that was not handled.
         */
        public static Monitoring getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns true only when it actually installed the given object; a null argument or an
         * already-set default leaves the field unchanged and returns false.
         */
        public static boolean setDefaultImpl(Monitoring impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * The Stub is its own Binder, so handing out asBinder() gives other processes a route back
         * to this object.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before any token check so a caller can query the descriptor of an unknown
            // binder; the reply holds only the string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_set: {
                    // enforceInterface reads the token the proxy wrote first and throws
                    // SecurityException on a mismatch, so a parcel meant for another interface is
                    // never read as these arguments.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_key = data.readString();
                    String _arg_value = data.readString();
                    set(_arg_key, _arg_value);
                    // Written only after set returns normally; if the implementation throws, this
                    // line is skipped and the exception leaves onTransact instead of a normal
                    // reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_key = data.readString();
                    String _result = getSetting(_arg_key);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeMap sends each entry through Parcel's generic value writer, so a key or
                    // value of a type Parcel cannot marshal makes this call throw after the
                    // implementation has already run.
                    Map _result = getSettings();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_getSettingDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_key = data.readString();
                    String _result = getSettingDescription(_arg_key);
                    reply.writeNoException();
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
                case TRANSACTION_getCurrentOblafenClientId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getCurrentOblafenClientId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getRegistrationStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    RegistrationStatus _result = getRegistrationStatus(_arg_oblafenClientId);
                    reply.writeNoException();
                    // Presence flag: for a non-null status the reply is header, 1, then the
                    // object's fields; for null it is header and 0 only, and the proxy returns
                    // null on reading 0 without calling CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getProvisioningStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    ProvisioningStatus _result = getProvisioningStatus(_arg_oblafenClientId);
                    reply.writeNoException();
                    // Same flag layout as the registration status; the proxy for this code mirrors
                    // it with ProvisioningStatus.CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getStartupStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    StartupStatus _result = getStartupStatus();
                    reply.writeNoException();
                    // Same flag layout again; StartupStatus.CREATOR on the proxy side must read
                    // exactly the fields writeToParcel writes here.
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
                    String _arg_oblafenClientId = data.readString();
                    int _result = getServiceFault(_arg_oblafenClientId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getServiceFaultInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    String _result = getServiceFaultInfo(_arg_oblafenClientId);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_triggerProvisioning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = triggerProvisioning();
                    reply.writeNoException();
                    // Boolean encoded as 1 or 0 because the reply is read back with readInt and a
                    // nonzero test.
                    reply.writeInt(_result ? 1 : 0);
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
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    // The header is written only once shutdown has returned, so the caller stays
                    // blocked for as long as shutdown runs.
                    shutdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDefaultNetworkConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getDefaultNetworkConfig();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setDefaultNetworkConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null config string passes through unchanged, since Parcel strings carry
                    // null.
                    String _arg_networkConfig = data.readString();
                    setDefaultNetworkConfig(_arg_networkConfig);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIntConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_key = data.readString();
                    int _result = getIntConfig(_arg_key);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getNetworkConfigNames: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getNetworkConfigNames();
                    reply.writeNoException();
                    // writeStringList records a null list as length -1, which
                    // createStringArrayList on the proxy turns back into null rather than an empty
                    // list.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_expireAcsData: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    boolean _result = expireAcsData(_arg_oblafenClientId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getNativeBuildSignature: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getNativeBuildSignature();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_acceptEndUserMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    String _arg_requestId = data.readString();
                    String _arg_endOfServiceUrl = data.readString();
                    acceptEndUserMessage(_arg_oblafenClientId, _arg_requestId, _arg_endOfServiceUrl);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectEndUserMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    String _arg_requestId = data.readString();
                    rejectEndUserMessage(_arg_oblafenClientId, _arg_requestId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_responseEndUserConfirmation: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    String _arg_requestId = data.readString();
                    // Read between the two string pairs, matching the proxy's write order at the
                    // same position; reading it last would shift every later field.
                    int _arg_confirmation = data.readInt();
                    String _arg_data = data.readString();
                    responseEndUserConfirmation(_arg_oblafenClientId, _arg_requestId, _arg_confirmation, _arg_data);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling, which serves system codes and
                    // returns false for the rest; that false is what makes a Proxy fall back to
                    // the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Monitoring {
            /**
             * Static and shared by all proxies; Stub.setDefaultImpl and getDefaultImpl read and
             * write it.
             */
            public static Monitoring sDefaultImpl;
            /**
             * Binder of the remote object; every call goes through it and asBinder hands it out
             * unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so two proxies around the same
                // remote object yield the same binder.
                return this.mRemote;
            }

            /**
             * Not part of Monitoring; answers from the constant without any transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // oblafen.monitoring.Monitoring
            public void set(String key, String value) throws RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once; the finally
                // block does this on every path, including early returns and thrown exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come before the arguments because the Stub's enforceInterface
                    // reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    // Flags 0 makes this a blocking two-way call. A false result means the remote
                    // did not handle the code; only then, and only with a default set, is the
                    // fallback used. A dead remote instead raises RemoteException from transact,
                    // which skips the fallback.
                    if (!this.mRemote.transact(TRANSACTION_set, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().set(key, value);
                        // Returning here skips readException, since the reply parcel was never
                        // filled.
                        return;
                    }
                    // Reads the header the Stub wrote with writeNoException; if the server wrote
                    // an exception instead, it is rethrown here in the caller's process.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public String getSetting(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    // The same fallback rule as set; a getter returns the default's answer
                    // directly.
                    if (!this.mRemote.transact(TRANSACTION_getSetting, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSetting(key);
                    }
                    _reply.readException();
                    // The return value is read before finally runs, so the reply is recycled only
                    // after the string has been copied out.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public Map getSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getSettings, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSettings();
                    }
                    _reply.readException();
                    // Uses the Proxy class's loader to resolve the classes of map values; a value
                    // whose class that loader cannot find makes this read fail.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public String getSettingDescription(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    if (!this.mRemote.transact(TRANSACTION_getSettingDescription, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSettingDescription(key);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public int getServiceState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getServiceState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceState();
                    }
                    _reply.readException();
                    // The int comes straight from the reply with no range check, so any value the
                    // server returns reaches the caller.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public String getCurrentOblafenClientId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getCurrentOblafenClientId, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentOblafenClientId();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public RegistrationStatus getRegistrationStatus(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_getRegistrationStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRegistrationStatus(oblafenClientId);
                    }
                    _reply.readException();
                    // Mirrors the Stub's presence flag: 0 gives null, anything else means a
                    // RegistrationStatus follows and is rebuilt by its CREATOR.
                    return _reply.readInt() != 0 ? RegistrationStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public ProvisioningStatus getProvisioningStatus(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_getProvisioningStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProvisioningStatus(oblafenClientId);
                    }
                    _reply.readException();
                    // Same flag handling as the registration status, rebuilt by
                    // ProvisioningStatus.CREATOR.
                    return _reply.readInt() != 0 ? ProvisioningStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public StartupStatus getStartupStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getStartupStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStartupStatus();
                    }
                    _reply.readException();
                    // Same flag handling, rebuilt by StartupStatus.CREATOR.
                    return _reply.readInt() != 0 ? StartupStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public int getServiceFault(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_getServiceFault, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceFault(oblafenClientId);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public String getServiceFaultInfo(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_getServiceFaultInfo, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceFaultInfo(oblafenClientId);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public boolean triggerProvisioning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_triggerProvisioning, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().triggerProvisioning();
                    }
                    _reply.readException();
                    // Any nonzero int counts as true, matching the Stub's 1 or 0 encoding.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public boolean triggerRegistration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_triggerRegistration, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().triggerRegistration();
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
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

            @Override // oblafen.monitoring.Monitoring
            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_shutdown, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // A void fallback still returns at once so the empty reply is not read.
                        Stub.getDefaultImpl().shutdown();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public String getDefaultNetworkConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getDefaultNetworkConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDefaultNetworkConfig();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public void setDefaultNetworkConfig(String networkConfig) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(networkConfig);
                    if (!this.mRemote.transact(TRANSACTION_setDefaultNetworkConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDefaultNetworkConfig(networkConfig);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public int getIntConfig(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    if (!this.mRemote.transact(TRANSACTION_getIntConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getIntConfig(key);
                    }
                    _reply.readException();
                    // Read with no range check or default, like the other int results.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public List<String> getNetworkConfigNames() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getNetworkConfigNames, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNetworkConfigNames();
                    }
                    _reply.readException();
                    // Builds a new ArrayList from the reply, or null if the Stub wrote a null
                    // list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public boolean expireAcsData(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_expireAcsData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().expireAcsData(oblafenClientId);
                    }
                    _reply.readException();
                    // Nonzero means true, as with the trigger calls.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public String getNativeBuildSignature() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getNativeBuildSignature, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNativeBuildSignature();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public void acceptEndUserMessage(String oblafenClientId, String requestId, String endOfServiceUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    _data.writeString(requestId);
                    // Third string written last; the Stub reads the same three strings in this
                    // order.
                    _data.writeString(endOfServiceUrl);
                    if (!this.mRemote.transact(TRANSACTION_acceptEndUserMessage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().acceptEndUserMessage(oblafenClientId, requestId, endOfServiceUrl);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public void rejectEndUserMessage(String oblafenClientId, String requestId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    _data.writeString(requestId);
                    if (!this.mRemote.transact(TRANSACTION_rejectEndUserMessage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().rejectEndUserMessage(oblafenClientId, requestId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // oblafen.monitoring.Monitoring
            public void responseEndUserConfirmation(String oblafenClientId, String requestId, int confirmation, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    _data.writeString(requestId);
                    // Written between requestId and data; the Stub must read the int in exactly
                    // this position.
                    _data.writeInt(confirmation);
                    _data.writeString(data);
                    if (!this.mRemote.transact(TRANSACTION_responseEndUserConfirmation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the same four arguments in the same order as the
                        // remote call would.
                        Stub.getDefaultImpl().responseEndUserConfirmation(oblafenClientId, requestId, confirmation, data);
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
    public static class Default implements Monitoring {
        @Override // oblafen.monitoring.Monitoring
        public void set(String key, String value) {
        }

        @Override // oblafen.monitoring.Monitoring
        public String getSetting(String key) {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public Map getSettings() {
            // Returns null rather than an empty map, so code that iterates the result must check
            // for null.
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public String getSettingDescription(String key) {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public int getServiceState() {
            // A fallback answer of 0 cannot be told apart from a real state of 0 by the caller.
            return 0;
        }

        @Override // oblafen.monitoring.Monitoring
        public String getCurrentOblafenClientId() {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public RegistrationStatus getRegistrationStatus(String oblafenClientId) {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public ProvisioningStatus getProvisioningStatus(String oblafenClientId) {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public StartupStatus getStartupStatus() {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public int getServiceFault(String oblafenClientId) {
            return 0;
        }

        @Override // oblafen.monitoring.Monitoring
        public String getServiceFaultInfo(String oblafenClientId) {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public boolean triggerProvisioning() {
            // False here looks the same to the caller as a refused trigger.
            return false;
        }

        @Override // oblafen.monitoring.Monitoring
        public boolean triggerRegistration() {
            return false;
        }

        @Override // oblafen.monitoring.Monitoring
        public boolean triggerUnregistration() {
            return false;
        }

        @Override // oblafen.monitoring.Monitoring
        public void shutdown() {
        }

        @Override // oblafen.monitoring.Monitoring
        public String getDefaultNetworkConfig() {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public void setDefaultNetworkConfig(String networkConfig) {
        }

        @Override // oblafen.monitoring.Monitoring
        public int getIntConfig(String key) {
            return 0;
        }

        @Override // oblafen.monitoring.Monitoring
        public List<String> getNetworkConfigNames() {
            // Null rather than an empty list, matching what a null list from the Stub becomes on
            // the proxy side.
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public boolean expireAcsData(String oblafenClientId) {
            return false;
        }

        @Override // oblafen.monitoring.Monitoring
        public String getNativeBuildSignature() {
            return null;
        }

        @Override // oblafen.monitoring.Monitoring
        public void acceptEndUserMessage(String oblafenClientId, String requestId, String endOfServiceUrl) {
        }

        @Override // oblafen.monitoring.Monitoring
        public void rejectEndUserMessage(String oblafenClientId, String requestId) {
        }

        @Override // oblafen.monitoring.Monitoring
        public void responseEndUserConfirmation(String oblafenClientId, String requestId, int confirmation, String data) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Has no binder of its own, so an instance of this class cannot be handed to another
            // process; it serves only as an in-process object such as the one setDefaultImpl
            // installs.
            return null;
        }
    }
}
