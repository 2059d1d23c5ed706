/*
 * Declares a Binder IPC contract for managing clients, network state, configuration, packet
 * tracing and several sub-service handles. It also holds the two sides that carry it across
 * processes. A caller turns an IBinder into this interface with Stub.asInterface. In the same
 * process it gets the implementing object itself; otherwise it gets a Proxy that writes each call
 * into a Parcel under an integer code and sends it through transact. On the serving side,
 * Stub.onTransact switches on that code, reads the arguments in the same order, calls the abstract
 * method and writes a reply. A process-wide default implementation stands in only when the remote
 * transact reports a code as unhandled.
 */
package android.aidl.nexos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.aidl.nexos.connectivity.IMobileTechnologyChangeListener;
import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.location.IGeoLocationService;
import android.aidl.oblafen.media.IVideoCameraService;
import android.aidl.oblafen.telephony.ITelephonyService;
import java.util.List;
import oblafen.utils.ClientVersion;

/**
 * Binder contract of IOblafenManager; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IOblafenManager extends IInterface {
    /**
     * Only the id string crosses the process boundary; a failure on the serving side comes back as
     * an exception rethrown in the caller, not as a return value.
     */
    void removeOblafenClient(String oblafenClientId) throws RemoteException;

    /**
     * Name and password travel as two strings in that order, and the new client comes back as a
     * binder handle; a null result on the server arrives as null.
     */
    IOblafenClient addOblafenClient(String name, String password) throws RemoteException;

    /**
     * The int goes over unchanged; which values are meaningful is up to the serving
     * implementation.
     */
    void refreshNetworkConnectionState(int oblafenNetworkState) throws RemoteException;

    /**
     * The listener is sent as a binder, so the server can call back into the caller's process
     * through it; null is carried as a null binder.
     */
    void setMobileTechnologyChangeListener(IMobileTechnologyChangeListener mobileTechnologyChangeListener) throws RemoteException;

    int getCurrentStackMobileTechnology() throws RemoteException;

    String getCurrentOblafenClientId() throws RemoteException;

    ITelephonyService getTelephonyService() throws RemoteException;

    IAudioManagerService getAudioManagerService() throws RemoteException;

    IGeoLocationService getGeoLocationService() throws RemoteException;

    IVideoCameraService getVideoCameraService() throws RemoteException;

    /**
     * Returned as a string list; a null list on the server side is written and read back through
     * the Parcel list methods rather than becoming an empty list here.
     */
    List<String> getMdns() throws RemoteException;

    String getSDKVersion() throws RemoteException;

    /**
     * ClientVersion is carried as a Parcelable behind a presence flag, so null is a legal answer.
     */
    ClientVersion getClientVersion() throws RemoteException;

    void setConfig(String name, String value) throws RemoteException;

    String getConfig(String name) throws RemoteException;

    /**
     * The default travels to the server together with the name; the caller gets back whatever int
     * the server writes, so any fallback to defaultValue happens remotely.
     */
    int getIntConfig(String name, int defaultValue) throws RemoteException;

    String getSettings(String name) throws RemoteException;

    void startPcapTrace(boolean displayTrace) throws RemoteException;

    void stopPcapTrace() throws RemoteException;

    void startCapture(boolean addRTPHeader) throws RemoteException;

    void stopCapture() throws RemoteException;

    String getClientLogsFilepath() throws RemoteException;

    String getTraceLogsFilepath() throws RemoteException;

    int getOblafenClientListSize() throws RemoteException;

    String[] getOblafenClientIds() throws RemoteException;

    /**
     * Lookup happens on the server; an unknown id can only show up here as a null handle or an
     * exception, depending on the implementation.
     */
    IOblafenClient getOblafenClientById(String oblafenClientId) throws RemoteException;

    IOblafenClient getCurrentOblafenClient() throws RemoteException;

    /**
     * The boolean answer is encoded as an int on the wire and decoded as nonzero meaning true.
     */
    boolean setCurrentOblafenClient(String oblafenClientId) throws RemoteException;

    String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber) throws RemoteException;

    boolean isLocalUserUri(String userUri) throws RemoteException;

    String[] getLocalUserUris(String oblafenClientId) throws RemoteException;

    /**
     * Like the change listener, the handler is passed as a binder, so the server receives a proxy
     * to an object living in the caller's process.
     */
    void setApplicationApnNetworkHandler(IApplicationApnNetworkHandler applicationApnNetworkHandler) throws RemoteException;

    /**
     * Base class for the serving side: a concrete service extends it and implements the interface
     * methods, and Binder delivers incoming calls to onTransact. Because it is both the Binder and
     * the interface, one object serves local and remote callers.
     */
    public static abstract class Stub extends Binder implements IOblafenManager {
        /**
         * Token written at the start of every request and checked by enforceInterface before any
         * argument is read; it is also the key for the local lookup in asInterface, so both
         * processes must use the same string.
         */
        private static final String DESCRIPTOR = "android.aidl.nexos.IOblafenManager";
        /**
         * Codes run 1 to 32 in the order of the interface methods and are used as literals on both
         * sides; a new method needs a fresh code in this table, a case in onTransact and a proxy
         * method, and renumbering an existing code sends calls from peers using the old table to
         * the wrong method.
         */
        static final int TRANSACTION_removeOblafenClient = 1;
        static final int TRANSACTION_addOblafenClient = 2;
        static final int TRANSACTION_refreshNetworkConnectionState = 3;
        static final int TRANSACTION_setMobileTechnologyChangeListener = 4;
        static final int TRANSACTION_getCurrentStackMobileTechnology = 5;
        static final int TRANSACTION_getCurrentOblafenClientId = 6;
        static final int TRANSACTION_getTelephonyService = 7;
        static final int TRANSACTION_getAudioManagerService = 8;
        static final int TRANSACTION_getGeoLocationService = 9;
        static final int TRANSACTION_getVideoCameraService = 10;
        static final int TRANSACTION_getMdns = 11;
        static final int TRANSACTION_getSDKVersion = 12;
        static final int TRANSACTION_getClientVersion = 13;
        static final int TRANSACTION_setConfig = 14;
        static final int TRANSACTION_getConfig = 15;
        static final int TRANSACTION_getIntConfig = 16;
        static final int TRANSACTION_getSettings = 17;
        static final int TRANSACTION_startPcapTrace = 18;
        static final int TRANSACTION_stopPcapTrace = 19;
        static final int TRANSACTION_startCapture = 20;
        static final int TRANSACTION_stopCapture = 21;
        static final int TRANSACTION_getClientLogsFilepath = 22;
        static final int TRANSACTION_getTraceLogsFilepath = 23;
        static final int TRANSACTION_getOblafenClientListSize = 24;
        static final int TRANSACTION_getOblafenClientIds = 25;
        static final int TRANSACTION_getOblafenClientById = 26;
        static final int TRANSACTION_getCurrentOblafenClient = 27;
        static final int TRANSACTION_setCurrentOblafenClient = 28;
        static final int TRANSACTION_formatUriFromPhoneNumber = 29;
        static final int TRANSACTION_isLocalUserUri = 30;
        static final int TRANSACTION_getLocalUserUris = 31;
        /**
         * Highest code in use; codes not listed here fall to Binder.onTransact in the switch's
         * default branch.
         */
        static final int TRANSACTION_setApplicationApnNetworkHandler = 32;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface return it directly for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Picks the cheapest way to reach the service: null gives null, a binder owned by this
         * process gives the implementing object itself, and anything else is wrapped in a new
         * Proxy. For example, a Stub subclass created in this process and passed back in is
         * returned as is, so calls are plain Java calls with no Parcel.
         */
        public static IOblafenManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface answers only for a binder registered in this process under this
            // descriptor; a binder that belongs to another process yields null here.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards the cast: a local interface registered under the same
            // descriptor but of another type is treated like a remote binder and wrapped in a
            // Proxy instead.
            return (localInterface == null || !(localInterface instanceof IOblafenManager)) ? new Proxy(binder) : (IOblafenManager) localInterface;
        }

        /**
         * Reads the single static slot shared by every Proxy in the process; null until
         * setDefaultImpl succeeds.
         */
        public static IOblafenManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns true only on the first call with a non-null argument. Example: set(a) returns
         * true, then set(b) returns false and a stays in place; set(null) always returns false.
         */
        public static boolean setDefaultImpl(IOblafenManager impl) {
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
            // Descriptor queries are answered before the switch and without enforceInterface, so a
            // peer can ask which interface this binder speaks without sending the token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                case TRANSACTION_removeOblafenClient: {
                    // Reads and checks the token the proxy wrote first; on a mismatch
                    // Parcel.enforceInterface throws, so no argument is read and the method is
                    // never called.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    removeOblafenClient(_arg_oblafenClientId);
                    // Void methods still write the no-exception marker, because the proxy always
                    // calls readException on the reply before returning.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addOblafenClient: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_name = data.readString();
                    // Must read name before password, matching the proxy's write order; swapping
                    // either side silently swaps the two values.
                    String _arg_password = data.readString();
                    IOblafenClient _result = addOblafenClient(_arg_name, _arg_password);
                    reply.writeNoException();
                    // The result goes back as its binder, or a null binder when the implementation
                    // returns null; the proxy turns it back into an interface through
                    // IOblafenClient.Stub.asInterface.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_refreshNetworkConnectionState: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read raw; there is no range check here, so every value the caller
                    // sends reaches the implementation.
                    int _arg_oblafenNetworkState = data.readInt();
                    refreshNetworkConnectionState(_arg_oblafenNetworkState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMobileTechnologyChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The incoming binder becomes a listener object: the caller's own object if
                    // both sides share a process, otherwise a proxy whose calls go back to the
                    // caller. A null binder gives a null listener.
                    IMobileTechnologyChangeListener _arg_mobileTechnologyChangeListener = IMobileTechnologyChangeListener.Stub.asInterface(data.readStrongBinder());
                    setMobileTechnologyChangeListener(_arg_mobileTechnologyChangeListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentStackMobileTechnology: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCurrentStackMobileTechnology();
                    reply.writeNoException();
                    // Int result follows the marker; the proxy reads it only after readException
                    // has returned normally.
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
                case TRANSACTION_getTelephonyService: {
                    data.enforceInterface(DESCRIPTOR);
                    ITelephonyService _result = getTelephonyService();
                    reply.writeNoException();
                    // Sub-services are handed out as binders, so each one is a separate Binder
                    // object the caller then talks to directly, not through this manager.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getAudioManagerService: {
                    data.enforceInterface(DESCRIPTOR);
                    IAudioManagerService _result = getAudioManagerService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getGeoLocationService: {
                    data.enforceInterface(DESCRIPTOR);
                    IGeoLocationService _result = getGeoLocationService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getVideoCameraService: {
                    data.enforceInterface(DESCRIPTOR);
                    IVideoCameraService _result = getVideoCameraService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getMdns: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getMdns();
                    reply.writeNoException();
                    // The list is written with writeStringList, and the proxy reads it back with
                    // createStringArrayList into a new list in the caller's process.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getSDKVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getSDKVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getClientVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientVersion _result = getClientVersion();
                    reply.writeNoException();
                    // Writes a presence flag before the Parcelable. Example: a null result leaves
                    // the reply as marker then 0, and the proxy returns null without calling
                    // CREATOR; a non-null result gives marker, 1, then the fields written by
                    // ClientVersion.writeToParcel.
                    if (_result != null) {
                        reply.writeInt(1);
                        // The object serializes itself with flags 0; the proxy's
                        // CREATOR.createFromParcel must read the fields in the same order
                        // writeToParcel writes them.
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_name = data.readString();
                    // Name is read before value, matching the proxy's write order.
                    String _arg_value = data.readString();
                    setConfig(_arg_name, _arg_value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_name = data.readString();
                    String _result = getConfig(_arg_name);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getIntConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_name = data.readString();
                    // The default is read after the name, as an int, and handed straight to the
                    // implementation.
                    int _arg_defaultValue = data.readInt();
                    int _result = getIntConfig(_arg_name, _arg_defaultValue);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_name = data.readString();
                    String _result = getSettings(_arg_name);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_startPcapTrace: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value read
                    // here counts as true.
                    boolean _arg_displayTrace = data.readInt() != 0;
                    startPcapTrace(_arg_displayTrace);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPcapTrace: {
                    data.enforceInterface(DESCRIPTOR);
                    stopPcapTrace();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same int-for-boolean encoding as startPcapTrace.
                    boolean _arg_addRTPHeader = data.readInt() != 0;
                    startCapture(_arg_addRTPHeader);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    stopCapture();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getClientLogsFilepath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getClientLogsFilepath();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getTraceLogsFilepath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getTraceLogsFilepath();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getOblafenClientListSize: {
                    data.enforceInterface(DESCRIPTOR);
                    // The count and the id array come from separate transactions; nothing in this
                    // dispatcher ties one answer to the other.
                    int _result = getOblafenClientListSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getOblafenClientIds: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _result = getOblafenClientIds();
                    reply.writeNoException();
                    // Arrays are written with writeStringArray and read back with
                    // createStringArray into a new array in the caller's process.
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getOblafenClientById: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    IOblafenClient _result = getOblafenClientById(_arg_oblafenClientId);
                    reply.writeNoException();
                    // Same binder handoff as addOblafenClient; an id with no match can only be
                    // reported as a null binder or an exception, depending on the implementation.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getCurrentOblafenClient: {
                    data.enforceInterface(DESCRIPTOR);
                    IOblafenClient _result = getCurrentOblafenClient();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_setCurrentOblafenClient: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    boolean _result = setCurrentOblafenClient(_arg_oblafenClientId);
                    reply.writeNoException();
                    // The boolean result is written as 1 or 0; the proxy decodes it as nonzero
                    // meaning true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_formatUriFromPhoneNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    // Client id is read before the phone number, in the order the proxy writes
                    // them.
                    String _arg_phoneNumber = data.readString();
                    String _result = formatUriFromPhoneNumber(_arg_oblafenClientId, _arg_phoneNumber);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isLocalUserUri: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_userUri = data.readString();
                    boolean _result = isLocalUserUri(_arg_userUri);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLocalUserUris: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    String[] _result = getLocalUserUris(_arg_oblafenClientId);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_setApplicationApnNetworkHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same conversion as the change listener: the handler binder becomes a local
                    // object or a proxy back to the caller, or null.
                    IApplicationApnNetworkHandler _arg_applicationApnNetworkHandler = IApplicationApnNetworkHandler.Stub.asInterface(data.readStrongBinder());
                    setApplicationApnNetworkHandler(_arg_applicationApnNetworkHandler);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which the remote caller sees as the
                    // result of transact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side stub that turns each interface call into one synchronous transaction on
         * mRemote. Every method follows the same steps: obtain data and reply parcels, write the
         * token and arguments, transact with flags 0, fall back to the default if the code was not
         * handled, then read the exception marker and the result.
         */
        private static class Proxy implements IOblafenManager {
            /**
             * Process-wide fallback, shared by all Proxy instances and set only through
             * Stub.setDefaultImpl; it is consulted only when transact returns false.
             */
            public static IOblafenManager sDefaultImpl;
            /**
             * Binder of the serving object; every call on this proxy goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this proxy into another
                // Binder call sends the same underlying handle.
                return this.mRemote;
            }

            /**
             * Gives the same token the methods write at the start of each request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void removeOblafenClient(String oblafenClientId) throws RemoteException {
                // Both parcels come from the Parcel pool and go back through recycle in the
                // finally block, whichever way the method exits.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because the Stub's
                    // enforceInterface reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    // transact returns false when the serving side did not handle the code; only
                    // then, and only if a default exists, is the call redirected locally. For a
                    // void method it returns at once, and the reply is never read.
                    if (!this.mRemote.transact(TRANSACTION_removeOblafenClient, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeOblafenClient(oblafenClientId);
                        return;
                    }
                    // Rethrows an exception the server recorded in the reply; with no exception it
                    // consumes the marker so later reads line up with the result.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even if transact or
                    // readException throws; neither may be touched after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public IOblafenClient addOblafenClient(String name, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    // Written after name; the Stub reads the two strings back in this order.
                    _data.writeString(password);
                    if (!this.mRemote.transact(TRANSACTION_addOblafenClient, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback returns the default's answer directly, skipping the reply
                        // parcel entirely.
                        return Stub.getDefaultImpl().addOblafenClient(name, password);
                    }
                    _reply.readException();
                    // A null binder from the server becomes null here; otherwise asInterface gives
                    // a local object or a new proxy for the client.
                    return IOblafenClient.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void refreshNetworkConnectionState(int oblafenNetworkState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as is; the same int reaches the server's readInt.
                    _data.writeInt(oblafenNetworkState);
                    if (!this.mRemote.transact(TRANSACTION_refreshNetworkConnectionState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().refreshNetworkConnectionState(oblafenNetworkState);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void setMobileTechnologyChangeListener(IMobileTechnologyChangeListener mobileTechnologyChangeListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null is allowed and sent as a null binder; otherwise the listener's own
                    // binder is sent so the server can call back into it.
                    _data.writeStrongBinder(mobileTechnologyChangeListener != null ? mobileTechnologyChangeListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setMobileTechnologyChangeListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMobileTechnologyChangeListener(mobileTechnologyChangeListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public int getCurrentStackMobileTechnology() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getCurrentStackMobileTechnology, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // With a default set, an unhandled code yields the default's int instead
                        // of a value read from the reply.
                        return Stub.getDefaultImpl().getCurrentStackMobileTechnology();
                    }
                    _reply.readException();
                    // Read only after readException has consumed the marker; reading before it
                    // would return the marker instead of the result.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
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

            @Override // android.aidl.nexos.IOblafenManager
            public ITelephonyService getTelephonyService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getTelephonyService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTelephonyService();
                    }
                    _reply.readException();
                    // The returned handle may be a new proxy or, if the service lives in this
                    // process, the service object itself.
                    return ITelephonyService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public IAudioManagerService getAudioManagerService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getAudioManagerService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAudioManagerService();
                    }
                    _reply.readException();
                    return IAudioManagerService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public IGeoLocationService getGeoLocationService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getGeoLocationService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getGeoLocationService();
                    }
                    _reply.readException();
                    return IGeoLocationService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public IVideoCameraService getVideoCameraService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getVideoCameraService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVideoCameraService();
                    }
                    _reply.readException();
                    return IVideoCameraService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public List<String> getMdns() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getMdns, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMdns();
                    }
                    _reply.readException();
                    // Builds a new list from the reply; the server's list object is never shared
                    // with the caller.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String getSDKVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getSDKVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSDKVersion();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public ClientVersion getClientVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getClientVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getClientVersion();
                    }
                    _reply.readException();
                    // Reads the presence flag first and calls CREATOR only when it is nonzero,
                    // mirroring the Stub's 1 or 0 write.
                    return _reply.readInt() != 0 ? ClientVersion.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void setConfig(String name, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    // Written after name; the order must match the Stub's two readString calls.
                    _data.writeString(value);
                    if (!this.mRemote.transact(TRANSACTION_setConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setConfig(name, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String getConfig(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    if (!this.mRemote.transact(TRANSACTION_getConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getConfig(name);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public int getIntConfig(String name, int defaultValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    // The default goes to the server along with the name; the proxy applies no
                    // fallback of its own and returns whatever int comes back.
                    _data.writeInt(defaultValue);
                    if (!this.mRemote.transact(TRANSACTION_getIntConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getIntConfig(name, defaultValue);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String getSettings(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    if (!this.mRemote.transact(TRANSACTION_getSettings, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSettings(name);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void startPcapTrace(boolean displayTrace) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false 0, decoded on the server side as nonzero meaning
                    // true.
                    _data.writeInt(displayTrace ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_startPcapTrace, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startPcapTrace(displayTrace);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void stopPcapTrace() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_stopPcapTrace, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopPcapTrace();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void startCapture(boolean addRTPHeader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1-or-0 encoding as startPcapTrace.
                    _data.writeInt(addRTPHeader ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_startCapture, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startCapture(addRTPHeader);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void stopCapture() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_stopCapture, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopCapture();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String getClientLogsFilepath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getClientLogsFilepath, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getClientLogsFilepath();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String getTraceLogsFilepath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getTraceLogsFilepath, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTraceLogsFilepath();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public int getOblafenClientListSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getOblafenClientListSize, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOblafenClientListSize();
                    }
                    _reply.readException();
                    // A single int; a later getOblafenClientIds call is a separate transaction.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String[] getOblafenClientIds() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getOblafenClientIds, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOblafenClientIds();
                    }
                    _reply.readException();
                    // Builds a fresh array from the reply, so changes to it do not reach the
                    // server.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public IOblafenClient getOblafenClientById(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_getOblafenClientById, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOblafenClientById(oblafenClientId);
                    }
                    _reply.readException();
                    // Converts the returned binder, or null, into an IOblafenClient for further
                    // calls.
                    return IOblafenClient.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public IOblafenClient getCurrentOblafenClient() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getCurrentOblafenClient, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentOblafenClient();
                    }
                    _reply.readException();
                    return IOblafenClient.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public boolean setCurrentOblafenClient(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_setCurrentOblafenClient, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setCurrentOblafenClient(oblafenClientId);
                    }
                    _reply.readException();
                    // Decodes the Stub's 1 or 0 as nonzero meaning true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    // Written after the client id; the Stub reads the two strings back in this
                    // order.
                    _data.writeString(phoneNumber);
                    if (!this.mRemote.transact(TRANSACTION_formatUriFromPhoneNumber, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().formatUriFromPhoneNumber(oblafenClientId, phoneNumber);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public boolean isLocalUserUri(String userUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userUri);
                    if (!this.mRemote.transact(TRANSACTION_isLocalUserUri, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isLocalUserUri(userUri);
                    }
                    _reply.readException();
                    // Same int-to-boolean decoding as setCurrentOblafenClient.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public String[] getLocalUserUris(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_getLocalUserUris, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLocalUserUris(oblafenClientId);
                    }
                    _reply.readException();
                    // Fresh array built from the reply.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenManager
            public void setApplicationApnNetworkHandler(IApplicationApnNetworkHandler applicationApnNetworkHandler) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a binder, or a null binder when the handler is null, matching the
                    // Stub's readStrongBinder.
                    _data.writeStrongBinder(applicationApnNetworkHandler != null ? applicationApnNetworkHandler.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setApplicationApnNetworkHandler, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setApplicationApnNetworkHandler(applicationApnNetworkHandler);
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
    public static class Default implements IOblafenManager {
        @Override // android.aidl.nexos.IOblafenManager
        public void removeOblafenClient(String oblafenClientId) {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public IOblafenClient addOblafenClient(String name, String password) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void refreshNetworkConnectionState(int oblafenNetworkState) {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void setMobileTechnologyChangeListener(IMobileTechnologyChangeListener mobileTechnologyChangeListener) {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public int getCurrentStackMobileTechnology() {
            return 0;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String getCurrentOblafenClientId() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public ITelephonyService getTelephonyService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public IAudioManagerService getAudioManagerService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public IGeoLocationService getGeoLocationService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public IVideoCameraService getVideoCameraService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public List<String> getMdns() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String getSDKVersion() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public ClientVersion getClientVersion() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void setConfig(String name, String value) {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String getConfig(String name) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public int getIntConfig(String name, int defaultValue) {
            return 0;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String getSettings(String name) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void startPcapTrace(boolean displayTrace) {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void stopPcapTrace() {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void startCapture(boolean addRTPHeader) {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void stopCapture() {
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String getClientLogsFilepath() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String getTraceLogsFilepath() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public int getOblafenClientListSize() {
            return 0;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String[] getOblafenClientIds() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public IOblafenClient getOblafenClientById(String oblafenClientId) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public IOblafenClient getCurrentOblafenClient() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public boolean setCurrentOblafenClient(String oblafenClientId) {
            return false;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public boolean isLocalUserUri(String userUri) {
            return false;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public String[] getLocalUserUris(String oblafenClientId) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenManager
        public void setApplicationApnNetworkHandler(IApplicationApnNetworkHandler applicationApnNetworkHandler) {
        }

        /**
         * Returns null because this implementation has no Binder behind it; it works as an
         * in-process object, for example as the argument to Stub.setDefaultImpl, but has no handle
         * that could be written into a Parcel.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
