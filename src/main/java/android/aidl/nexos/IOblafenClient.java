/*
 * Defines a Binder contract for reaching a client object in another process. The proxy packs each
 * call into a Parcel that starts with the interface descriptor and carries a numbered transaction
 * code. The stub on the receiving side checks that token, reads the arguments back in the same
 * order and runs the real method. It then writes a no-exception marker followed by the result.
 * Fourteen getters return further Binder services and three setters register listener callbacks.
 * When the remote side rejects a code, a default implementation shared by the whole process
 * answers, if one was installed; Default is an inert implementation.
 */
package android.aidl.nexos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.aidl.nexos.client.IClientStateListener;
import android.aidl.nexos.client.IPridResponseListener;
import android.aidl.oblafen.chat.IChatService;
import android.aidl.oblafen.chat.IChatbotService;
import android.aidl.oblafen.chat.IGroupChatService;
import android.aidl.oblafen.chat.ILocationService;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.provisioning.IProvisioningListener;
import android.aidl.oblafen.session.ISharedSessionService;
import android.aidl.oblafen.telephony.IBroadworksAnywhereService;
import android.aidl.oblafen.telephony.IBroadworksCallPark;
import android.aidl.oblafen.telephony.IBroadworksCallsService;
import android.aidl.oblafen.telephony.IBroadworksFeatures;
import android.aidl.oblafen.telephony.IBroadworksSca;
import android.aidl.oblafen.uce.IUCEService;
import android.aidl.oblafen.voicemail.IVoicemailService;
import java.util.Map;
import oblafen.RegInfoContact;

/**
 * Binder contract of IOblafenClient; transaction codes follow the order of the methods
 * below and must match on both sides.
 */
public interface IOblafenClient extends IInterface {
    /**
     * Declaration order matches the numbering in Stub: this method is code 1 and each later method
     * takes the next number, so inserting a method here means renumbering the constants and every
     * peer that uses them.
     */
    IChatService getChatService() throws RemoteException;

    IGroupChatService getGroupChatService() throws RemoteException;

    IChatbotService getChatbotService() throws RemoteException;

    IFileTransferService getFileTransferService() throws RemoteException;

    ILocationService getLocationService() throws RemoteException;

    IMessageStoreService getMessageStoreService() throws RemoteException;

    IUCEService getUCEService() throws RemoteException;

    IVoicemailService getVoicemailService() throws RemoteException;

    IBroadworksCallsService getBroadworksCallsService() throws RemoteException;

    IBroadworksAnywhereService getBroadworksAnywhereService() throws RemoteException;

    IBroadworksCallPark getBroadworksCallPark() throws RemoteException;

    IBroadworksFeatures getBroadworksFeatures() throws RemoteException;

    IBroadworksSca getBroadworksSca() throws RemoteException;

    ISharedSessionService getSharedSessionService() throws RemoteException;

    /**
     * A raw int with no range check at this layer; the stub copies it through unchanged, so any
     * meaning of the values lives in the implementation.
     */
    int getClientState() throws RemoteException;

    int getProvisioningStep() throws RemoteException;

    String getLocalUserUri() throws RemoteException;

    String[] getLocalUserUris() throws RemoteException;

    /**
     * Booleans cannot cross a Parcel directly, so this result travels as an int on the wire, 1 for
     * true and 0 for false.
     */
    boolean isProvisioned() throws RemoteException;

    void sendGetPridsRequest() throws RemoteException;

    void signIn() throws RemoteException;

    void signOut() throws RemoteException;

    boolean isSignInTimingOut() throws RemoteException;

    String getOblafenClientId() throws RemoteException;

    String getOwnPrid() throws RemoteException;

    void clearProvPersonalData(int personalData) throws RemoteException;

    void clearProvisioningData() throws RemoteException;

    void deprovisionACS() throws RemoteException;

    void disableVoiceCallingTags() throws RemoteException;

    void expireProvisioningData() throws RemoteException;

    void acceptEndUserMessage(String oblafenClientId, String acsMsgInfo) throws RemoteException;

    String formatToLocalPhoneNumber(String E164Number) throws RemoteException;

    String formatUriFromPhoneNumber(String addressNumber, int uriType) throws RemoteException;

    String getConnectedProxy() throws RemoteException;

    String getConnectionFeatureTag() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getDeviceName() throws RemoteException;

    String getLocalIp() throws RemoteException;

    String getNetworkName() throws RemoteException;

    String getOmaAcsConfig(String xcapElem, String xcapQEntry) throws RemoteException;

    String getProvProtocol() throws RemoteException;

    String getProvUrl() throws RemoteException;

    /**
     * RegInfoContact must be Parcelable with a CREATOR field, because the proxy rebuilds the
     * returned array through that creator.
     */
    RegInfoContact[] getRegInfoContact() throws RemoteException;

    void reProvisioning() throws RemoteException;

    void refreshAcsDocument() throws RemoteException;

    void refreshRegistration() throws RemoteException;

    void rejectEndUserMessage(String oblafenClientId) throws RemoteException;

    void removePridRequest(String prid, boolean enforce) throws RemoteException;

    void renewSPCToken() throws RemoteException;

    void resetProvisioningData() throws RemoteException;

    void resetRegisterTags() throws RemoteException;

    void responseEndUserConfirmation(String oblafenClientId, int confirm, String aspToken) throws RemoteException;

    void resumeSignIn(int regExp) throws RemoteException;

    void resumeSigninWithoutWifi(int regExp) throws RemoteException;

    void sendEmergencyAddressRequest() throws RemoteException;

    void setDeviceName(String deviceName) throws RemoteException;

    /**
     * The seven address lines and the flag are sent by position; swapping two String parameters
     * would still compile and would silently exchange their contents across the call.
     */
    void setInputProvisioningAddress(String addrLine1, String addrLine2, String addrLine3, String addrLine4, String addrLine5, String addrLine6, String addrLine7, boolean useAlternative) throws RemoteException;

    int supplyProvisioningOTP(String OTPcode) throws RemoteException;

    void supplyProvisioningNumber(String phoneNumber) throws RemoteException;

    void getVMAAspToken() throws RemoteException;

    void invokeOnWebPageRedirected(String url) throws RemoteException;

    /**
     * The header map is raw-typed and crosses through Parcel's generic map encoding, so every key
     * and value must be a type a Parcel can write.
     */
    boolean sendCapRequest(String destination, String capType, Map reqHdrs) throws RemoteException;

    /**
     * Null is a legal argument for the listener setters: the proxy writes a null binder and the
     * stub's asInterface turns it back into null.
     */
    void setClientStateListener(IClientStateListener clientStateListener) throws RemoteException;

    void setProvisioningListener(IProvisioningListener provisioningListener) throws RemoteException;

    void setPridResponseListener(IPridResponseListener pridResponseListener) throws RemoteException;

    /**
     * The receiving side: a concrete service extends this class and implements the interface
     * methods, and onTransact maps each incoming code to one of those methods on a Binder thread.
     */
    public static abstract class Stub extends Binder implements IOblafenClient {
        /**
         * Written as the first item of every request and checked by enforceInterface; it is also
         * the key under which the stub registers itself for same-process lookup.
         */
        private static final String DESCRIPTOR = "android.aidl.nexos.IOblafenClient";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and rise by one per
         * method in declaration order; if the two processes disagree on a number, a call lands on
         * the wrong method or is rejected.
         */
        static final int TRANSACTION_getChatService = 1;
        static final int TRANSACTION_getGroupChatService = 2;
        static final int TRANSACTION_getChatbotService = 3;
        static final int TRANSACTION_getFileTransferService = 4;
        static final int TRANSACTION_getLocationService = 5;
        static final int TRANSACTION_getMessageStoreService = 6;
        static final int TRANSACTION_getUCEService = 7;
        static final int TRANSACTION_getVoicemailService = 8;
        static final int TRANSACTION_getBroadworksCallsService = 9;
        static final int TRANSACTION_getBroadworksAnywhereService = 10;
        static final int TRANSACTION_getBroadworksCallPark = 11;
        static final int TRANSACTION_getBroadworksFeatures = 12;
        static final int TRANSACTION_getBroadworksSca = 13;
        static final int TRANSACTION_getSharedSessionService = 14;
        static final int TRANSACTION_getClientState = 15;
        static final int TRANSACTION_getProvisioningStep = 16;
        static final int TRANSACTION_getLocalUserUri = 17;
        static final int TRANSACTION_getLocalUserUris = 18;
        static final int TRANSACTION_isProvisioned = 19;
        static final int TRANSACTION_sendGetPridsRequest = 20;
        static final int TRANSACTION_signIn = 21;
        static final int TRANSACTION_signOut = 22;
        static final int TRANSACTION_isSignInTimingOut = 23;
        static final int TRANSACTION_getOblafenClientId = 24;
        static final int TRANSACTION_getOwnPrid = 25;
        static final int TRANSACTION_clearProvPersonalData = 26;
        static final int TRANSACTION_clearProvisioningData = 27;
        static final int TRANSACTION_deprovisionACS = 28;
        static final int TRANSACTION_disableVoiceCallingTags = 29;
        static final int TRANSACTION_expireProvisioningData = 30;
        static final int TRANSACTION_acceptEndUserMessage = 31;
        static final int TRANSACTION_formatToLocalPhoneNumber = 32;
        static final int TRANSACTION_formatUriFromPhoneNumber = 33;
        static final int TRANSACTION_getConnectedProxy = 34;
        static final int TRANSACTION_getConnectionFeatureTag = 35;
        static final int TRANSACTION_getDeviceId = 36;
        static final int TRANSACTION_getDeviceName = 37;
        static final int TRANSACTION_getLocalIp = 38;
        static final int TRANSACTION_getNetworkName = 39;
        static final int TRANSACTION_getOmaAcsConfig = 40;
        static final int TRANSACTION_getProvProtocol = 41;
        static final int TRANSACTION_getProvUrl = 42;
        static final int TRANSACTION_getRegInfoContact = 43;
        static final int TRANSACTION_reProvisioning = 44;
        static final int TRANSACTION_refreshAcsDocument = 45;
        static final int TRANSACTION_refreshRegistration = 46;
        static final int TRANSACTION_rejectEndUserMessage = 47;
        static final int TRANSACTION_removePridRequest = 48;
        static final int TRANSACTION_renewSPCToken = 49;
        static final int TRANSACTION_resetProvisioningData = 50;
        static final int TRANSACTION_resetRegisterTags = 51;
        static final int TRANSACTION_responseEndUserConfirmation = 52;
        static final int TRANSACTION_resumeSignIn = 53;
        static final int TRANSACTION_resumeSigninWithoutWifi = 54;
        static final int TRANSACTION_sendEmergencyAddressRequest = 55;
        static final int TRANSACTION_setDeviceName = 56;
        static final int TRANSACTION_setInputProvisioningAddress = 57;
        static final int TRANSACTION_supplyProvisioningOTP = 58;
        static final int TRANSACTION_supplyProvisioningNumber = 59;
        static final int TRANSACTION_getVMAAspToken = 60;
        static final int TRANSACTION_invokeOnWebPageRedirected = 61;
        static final int TRANSACTION_sendCapRequest = 62;
        static final int TRANSACTION_setClientStateListener = 63;
        static final int TRANSACTION_setProvisioningListener = 64;
        /**
         * The highest code handled here; any other number, for example 66, falls to the default
         * branch and Binder's own handling.
         */
        static final int TRANSACTION_setPridResponseListener = 65;

        /**
         * Registering this object under the descriptor lets queryLocalInterface return it
         * directly, which is how asInterface skips parceling when caller and service share a
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder into something callable: the stub itself when it is registered in
         * this process under this descriptor, otherwise a new Proxy that marshals every call. A
         * null binder yields null, so callers must check the result.
         */
        public static IOblafenClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IOblafenClient)) ? new Proxy(binder) : (IOblafenClient) localInterface;
        }

        /**
         * Returns the fallback held in a static field that every Proxy shares, or null when none
         * was installed.
         */
        public static IOblafenClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IOblafenClient impl) {
            // The first non-null default wins and cannot be replaced through this method.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            // The fallback is stored on the Proxy class, so it applies to every proxy of this
            // interface in the process, including those created before this call.
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * The stub is its own binder, so writing it into a Parcel sends this very object and the
         * peer receives a reference to it.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the switch and without
            // enforceInterface, because that request carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case checks the token, reads the arguments in the order the proxy wrote them, writes
            // the no-exception marker and only then the result.
            switch (code) {
                // A null service goes out as a null binder; the proxy's asInterface then returns
                // null, so callers must treat every service getter as possibly empty.
                case TRANSACTION_getChatService: {
                    data.enforceInterface(DESCRIPTOR);
                    IChatService _result = getChatService();
                    reply.writeNoException();
                    // On a local implementation asBinder yields the object itself, and the
                    // framework turns it into a reference the caller's process can invoke.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Same shape as the chat getter: nothing is read after the token, and a binder or
                // null is the only payload after the marker.
                case TRANSACTION_getGroupChatService: {
                    data.enforceInterface(DESCRIPTOR);
                    IGroupChatService _result = getGroupChatService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // The returned object keeps its own Binder identity, so the caller can keep
                // invoking it later without going back through this interface.
                case TRANSACTION_getChatbotService: {
                    data.enforceInterface(DESCRIPTOR);
                    IChatbotService _result = getChatbotService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Each request calls the implementation again; this stub caches nothing, so
                // repeated calls return whatever object the implementation hands back each time.
                case TRANSACTION_getFileTransferService: {
                    data.enforceInterface(DESCRIPTOR);
                    IFileTransferService _result = getFileTransferService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // If the implementation throws here, neither the marker nor the binder is written
                // by this case.
                case TRANSACTION_getLocationService: {
                    data.enforceInterface(DESCRIPTOR);
                    ILocationService _result = getLocationService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Only the service reference crosses here; calls on that service use its own
                // descriptor and codes, not this table.
                case TRANSACTION_getMessageStoreService: {
                    data.enforceInterface(DESCRIPTOR);
                    IMessageStoreService _result = getMessageStoreService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // The token check comes first, so a request carrying another interface's token is
                // refused before the getter runs.
                case TRANSACTION_getUCEService: {
                    data.enforceInterface(DESCRIPTOR);
                    IUCEService _result = getUCEService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // The framework supplies the reply parcel; this case only appends to it and reads
                // nothing from data beyond the token.
                case TRANSACTION_getVoicemailService: {
                    data.enforceInterface(DESCRIPTOR);
                    IVoicemailService _result = getVoicemailService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // The telephony getters, codes 9 to 13, share this exact layout and differ only in
                // the method invoked and the declared return type.
                case TRANSACTION_getBroadworksCallsService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBroadworksCallsService _result = getBroadworksCallsService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Code 10; the proxy wraps the reply with the anywhere service's own
                // Stub.asInterface, so the declared type here and there must stay the same.
                case TRANSACTION_getBroadworksAnywhereService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBroadworksAnywhereService _result = getBroadworksAnywhereService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // A null result and an absent service look the same to the caller, since both
                // arrive as a null binder.
                case TRANSACTION_getBroadworksCallPark: {
                    data.enforceInterface(DESCRIPTOR);
                    IBroadworksCallPark _result = getBroadworksCallPark();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Code 12 reads nothing from data after the token, so any extra bytes a caller
                // appends are ignored.
                case TRANSACTION_getBroadworksFeatures: {
                    data.enforceInterface(DESCRIPTOR);
                    IBroadworksFeatures _result = getBroadworksFeatures();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Writing the binder hands the caller a live reference, and the implementation
                // object stays reachable while that remote reference is held.
                case TRANSACTION_getBroadworksSca: {
                    data.enforceInterface(DESCRIPTOR);
                    IBroadworksSca _result = getBroadworksSca();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Code 14, the last service getter; from code 15 on, results are plain values
                // rather than binders.
                case TRANSACTION_getSharedSessionService: {
                    data.enforceInterface(DESCRIPTOR);
                    ISharedSessionService _result = getSharedSessionService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Ints are written as they are: a state of -1 arrives as -1, since neither side
                // clamps or maps the value.
                case TRANSACTION_getClientState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getClientState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Same int path as the client state; this layer does not interpret the step
                // number.
                case TRANSACTION_getProvisioningStep: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getProvisioningStep();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // A null URI is allowed: writeString keeps null apart from an empty string, and
                // the proxy's readString returns null again.
                case TRANSACTION_getLocalUserUri: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getLocalUserUri();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // writeStringArray writes the length first, -1 for a null array, so the proxy's
                // createStringArray can return null rather than an empty array.
                case TRANSACTION_getLocalUserUris: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _result = getLocalUserUris();
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                // The result is sent as one int, 1 for true and 0 for false, matched by the
                // proxy's readInt() != 0 test.
                case TRANSACTION_isProvisioned: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isProvisioned();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // A void call with no arguments: the reply holds only the marker, yet the proxy
                // still waits for it, because it sends with flags 0 rather than one-way.
                case TRANSACTION_sendGetPridsRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    sendGetPridsRequest();
                    reply.writeNoException();
                    return true;
                }
                // Dispatched on the Binder thread; whatever the implementation does before
                // returning delays the caller's reply.
                case TRANSACTION_signIn: {
                    data.enforceInterface(DESCRIPTOR);
                    signIn();
                    reply.writeNoException();
                    return true;
                }
                // Same void layout as sign-in; the two calls share no state at this layer, so
                // their relative order is up to the implementation.
                case TRANSACTION_signOut: {
                    data.enforceInterface(DESCRIPTOR);
                    signOut();
                    reply.writeNoException();
                    return true;
                }
                // Boolean result sent as 1 or 0, like isProvisioned.
                case TRANSACTION_isSignInTimingOut: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isSignInTimingOut();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // String result; null and empty stay distinguishable across the call.
                case TRANSACTION_getOblafenClientId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getOblafenClientId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Reads nothing after the token and writes a single string.
                case TRANSACTION_getOwnPrid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getOwnPrid();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The single int argument is read right after the token, matching the proxy's one
                // writeInt; reading any other type here would misparse the parcel.
                case TRANSACTION_clearProvPersonalData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_personalData = data.readInt();
                    clearProvPersonalData(_arg_personalData);
                    reply.writeNoException();
                    return true;
                }
                // Codes 27 to 30 are commands without arguments, and each replies with only the
                // marker.
                case TRANSACTION_clearProvisioningData: {
                    data.enforceInterface(DESCRIPTOR);
                    clearProvisioningData();
                    reply.writeNoException();
                    return true;
                }
                // There is no result value, but an exception thrown by the implementation still
                // reaches the caller, because the proxy waits for a reply.
                case TRANSACTION_deprovisionACS: {
                    data.enforceInterface(DESCRIPTOR);
                    deprovisionACS();
                    reply.writeNoException();
                    return true;
                }
                // No argument is read, so the implementation acts on its own state alone.
                case TRANSACTION_disableVoiceCallingTags: {
                    data.enforceInterface(DESCRIPTOR);
                    disableVoiceCallingTags();
                    reply.writeNoException();
                    return true;
                }
                // Last of the four commands without arguments; the reply is empty apart from the
                // marker.
                case TRANSACTION_expireProvisioningData: {
                    data.enforceInterface(DESCRIPTOR);
                    expireProvisioningData();
                    reply.writeNoException();
                    return true;
                }
                // Two strings are read in declaration order, client id first and message info
                // second; swapping the reads would swap the values with no error.
                case TRANSACTION_acceptEndUserMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    String _arg_acsMsgInfo = data.readString();
                    acceptEndUserMessage(_arg_oblafenClientId, _arg_acsMsgInfo);
                    reply.writeNoException();
                    return true;
                }
                // The number string goes to the implementation untouched; this layer does no
                // formatting or validation.
                case TRANSACTION_formatToLocalPhoneNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_E164Number = data.readString();
                    String _result = formatToLocalPhoneNumber(_arg_E164Number);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // A string and then an int; mixed types must be read in exactly the order written,
                // since a Parcel carries no field names.
                case TRANSACTION_formatUriFromPhoneNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_addressNumber = data.readString();
                    int _arg_uriType = data.readInt();
                    String _result = formatUriFromPhoneNumber(_arg_addressNumber, _arg_uriType);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // From here to code 42, most cases are no-argument string getters, each writing
                // one string after the marker.
                case TRANSACTION_getConnectedProxy: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getConnectedProxy();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The string is written as the implementation returned it, null included.
                case TRANSACTION_getConnectionFeatureTag: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getConnectionFeatureTag();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The reply contains the marker and one string; nothing is read from data after
                // the token.
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Reads the current device name; the setter at code 56 uses a separate
                // transaction, so the two are not atomic across the Binder boundary.
                case TRANSACTION_getDeviceName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getDeviceName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Another string getter; no conversion or checking is applied to the returned
                // text.
                case TRANSACTION_getLocalIp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getLocalIp();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // One string after the marker, or a null string when the implementation returns
                // null.
                case TRANSACTION_getNetworkName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getNetworkName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Two strings read in order, element then entry; the single string result follows
                // the marker.
                case TRANSACTION_getOmaAcsConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_xcapElem = data.readString();
                    String _arg_xcapQEntry = data.readString();
                    String _result = getOmaAcsConfig(_arg_xcapElem, _arg_xcapQEntry);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // No arguments; one string comes back.
                case TRANSACTION_getProvProtocol: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getProvProtocol();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Same layout as the protocol getter just above.
                case TRANSACTION_getProvUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getProvUrl();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // writeTypedArray with flag 0 writes the length and then each element through its
                // own writeToParcel; the proxy rebuilds the elements through
                // RegInfoContact.CREATOR.
                case TRANSACTION_getRegInfoContact: {
                    data.enforceInterface(DESCRIPTOR);
                    RegInfoContact[] _result = getRegInfoContact();
                    reply.writeNoException();
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                // Codes 44 to 46 are void commands with no arguments; each reply holds only the
                // marker.
                case TRANSACTION_reProvisioning: {
                    data.enforceInterface(DESCRIPTOR);
                    reProvisioning();
                    reply.writeNoException();
                    return true;
                }
                // Nothing is read or written besides the token and the marker.
                case TRANSACTION_refreshAcsDocument: {
                    data.enforceInterface(DESCRIPTOR);
                    refreshAcsDocument();
                    reply.writeNoException();
                    return true;
                }
                // Same empty layout; the caller learns only whether the implementation threw.
                case TRANSACTION_refreshRegistration: {
                    data.enforceInterface(DESCRIPTOR);
                    refreshRegistration();
                    reply.writeNoException();
                    return true;
                }
                // One string argument and no result.
                case TRANSACTION_rejectEndUserMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    rejectEndUserMessage(_arg_oblafenClientId);
                    reply.writeNoException();
                    return true;
                }
                // The boolean arrives as an int, and any nonzero value, for example 2, is read as
                // true.
                case TRANSACTION_removePridRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_prid = data.readString();
                    boolean _arg_enforce = data.readInt() != 0;
                    removePridRequest(_arg_prid, _arg_enforce);
                    reply.writeNoException();
                    return true;
                }
                // Codes 49 to 51 share the empty void layout of the commands above.
                case TRANSACTION_renewSPCToken: {
                    data.enforceInterface(DESCRIPTOR);
                    renewSPCToken();
                    reply.writeNoException();
                    return true;
                }
                // No argument and no result; only the marker goes back.
                case TRANSACTION_resetProvisioningData: {
                    data.enforceInterface(DESCRIPTOR);
                    resetProvisioningData();
                    reply.writeNoException();
                    return true;
                }
                // Last of these three commands; the reply again holds only the marker.
                case TRANSACTION_resetRegisterTags: {
                    data.enforceInterface(DESCRIPTOR);
                    resetRegisterTags();
                    reply.writeNoException();
                    return true;
                }
                // Three arguments of mixed type, read string, int, string to mirror the proxy's
                // writes exactly.
                case TRANSACTION_responseEndUserConfirmation: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_oblafenClientId = data.readString();
                    int _arg_confirm = data.readInt();
                    String _arg_aspToken = data.readString();
                    responseEndUserConfirmation(_arg_oblafenClientId, _arg_confirm, _arg_aspToken);
                    reply.writeNoException();
                    return true;
                }
                // One int argument passed through unchanged; this layer does not check its range.
                case TRANSACTION_resumeSignIn: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_regExp = data.readInt();
                    resumeSignIn(_arg_regExp);
                    reply.writeNoException();
                    return true;
                }
                // Same single-int layout as the resume call at code 53, under its own code.
                case TRANSACTION_resumeSigninWithoutWifi: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg_regExp = data.readInt();
                    resumeSigninWithoutWifi(_arg_regExp);
                    reply.writeNoException();
                    return true;
                }
                // No arguments; the reply holds only the marker.
                case TRANSACTION_sendEmergencyAddressRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    sendEmergencyAddressRequest();
                    reply.writeNoException();
                    return true;
                }
                // One string argument; a null name is passed through as null.
                case TRANSACTION_setDeviceName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_deviceName = data.readString();
                    setDeviceName(_arg_deviceName);
                    reply.writeNoException();
                    return true;
                }
                // Eight reads in fixed order, seven strings then the flag as an int; the proxy
                // writes the same sequence, so adding a line means changing both sides together.
                case TRANSACTION_setInputProvisioningAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_addrLine1 = data.readString();
                    String _arg_addrLine2 = data.readString();
                    String _arg_addrLine3 = data.readString();
                    String _arg_addrLine4 = data.readString();
                    String _arg_addrLine5 = data.readString();
                    String _arg_addrLine6 = data.readString();
                    String _arg_addrLine7 = data.readString();
                    boolean _arg_useAlternative = data.readInt() != 0;
                    setInputProvisioningAddress(_arg_addrLine1, _arg_addrLine2, _arg_addrLine3, _arg_addrLine4, _arg_addrLine5, _arg_addrLine6, _arg_addrLine7, _arg_useAlternative);
                    reply.writeNoException();
                    return true;
                }
                // One string in, one int out; the int is written only after the marker.
                case TRANSACTION_supplyProvisioningOTP: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_OTPcode = data.readString();
                    int _result = supplyProvisioningOTP(_arg_OTPcode);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // One string argument and no result.
                case TRANSACTION_supplyProvisioningNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_phoneNumber = data.readString();
                    supplyProvisioningNumber(_arg_phoneNumber);
                    reply.writeNoException();
                    return true;
                }
                // Returns no value over the wire; the reply holds only the marker.
                case TRANSACTION_getVMAAspToken: {
                    data.enforceInterface(DESCRIPTOR);
                    getVMAAspToken();
                    reply.writeNoException();
                    return true;
                }
                // One string argument; this layer does not check its format.
                case TRANSACTION_invokeOnWebPageRedirected: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_url = data.readString();
                    invokeOnWebPageRedirected(_arg_url);
                    reply.writeNoException();
                    return true;
                }
                // The map is read with this class's loader so that custom value classes inside it
                // can be loaded; two strings come before it and the boolean result goes back as 1
                // or 0.
                case TRANSACTION_sendCapRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg_destination = data.readString();
                    String _arg_capType = data.readString();
                    Map _arg_reqHdrs = data.readHashMap(getClass().getClassLoader());
                    boolean _result = sendCapRequest(_arg_destination, _arg_capType, _arg_reqHdrs);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // The listener arrives as a raw binder; the listener Stub's asInterface wraps it
                // in a proxy, returns the local object when the caller lives in this process, or
                // returns null for a null binder.
                case TRANSACTION_setClientStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IClientStateListener _arg_clientStateListener = IClientStateListener.Stub.asInterface(data.readStrongBinder());
                    setClientStateListener(_arg_clientStateListener);
                    reply.writeNoException();
                    return true;
                }
                // Same listener path as the client-state setter: a binder or null is unwrapped
                // into the provisioning listener type.
                case TRANSACTION_setProvisioningListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IProvisioningListener _arg_provisioningListener = IProvisioningListener.Stub.asInterface(data.readStrongBinder());
                    setProvisioningListener(_arg_provisioningListener);
                    reply.writeNoException();
                    return true;
                }
                // Last handled code, 65; the received listener is passed on once and this stub
                // keeps no reference to it.
                case TRANSACTION_setPridResponseListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IPridResponseListener _arg_pridResponseListener = IPridResponseListener.Stub.asInterface(data.readStrongBinder());
                    setPridResponseListener(_arg_pridResponseListener);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false otherwise; the proxy takes false as its signal to try the
                // default implementation.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOblafenClient {
            /**
             * Shared by all proxies and set only through Stub.setDefaultImpl; it is consulted only
             * when transact reports an unhandled code.
             */
            public static IOblafenClient sDefaultImpl;
            /**
             * The remote binder that every call goes through; set once in the constructor and
             * never reassigned.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote reference rather than this wrapper, so sending a proxy on
                // passes along the original service and not a new object.
                return this.mRemote;
            }

            /**
             * Not part of the interface; returns the same descriptor that each request writes as
             * its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IChatService getChatService() throws RemoteException {
                // Both parcels come from a shared pool and must be given back through recycle,
                // which the finally block does on every path, a thrown RemoteException included.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it as the first item.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call; transact returns false only when
                    // the remote side did not handle the code, and then an installed default
                    // answers instead.
                    if (!this.mRemote.transact(TRANSACTION_getChatService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getChatService();
                    }
                    // Consumes the stub's marker and rethrows any exception the remote
                    // implementation raised, before the result is read.
                    _reply.readException();
                    // Turns the returned binder into a typed service: the local object when it
                    // lives in this process, a new proxy otherwise, or null.
                    return IChatService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    // The reply is recycled first and then the request; after recycling neither
                    // parcel may be touched, so the result has already been taken out.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IGroupChatService getGroupChatService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same steps as the chat getter; only the code and the Stub used to wrap the
                    // reply differ.
                    if (!this.mRemote.transact(TRANSACTION_getGroupChatService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getGroupChatService();
                    }
                    _reply.readException();
                    // Each call builds a fresh wrapper, so two calls can yield distinct proxy
                    // objects for one remote service; compare them through asBinder rather than by
                    // identity.
                    return IGroupChatService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IChatbotService getChatbotService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // If the remote side does not handle code 3 and no default is installed, the
                    // method goes on to read the reply as it arrived.
                    if (!this.mRemote.transact(TRANSACTION_getChatbotService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getChatbotService();
                    }
                    _reply.readException();
                    return IChatbotService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IFileTransferService getFileTransferService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The fallback runs while the pooled parcels are still held; they are released
                    // by the finally block after the default returns.
                    if (!this.mRemote.transact(TRANSACTION_getFileTransferService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFileTransferService();
                    }
                    _reply.readException();
                    return IFileTransferService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public ILocationService getLocationService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A default is used only when transact returns false; a RemoteException from a
                    // dead peer propagates to the caller instead.
                    if (!this.mRemote.transact(TRANSACTION_getLocationService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLocationService();
                    }
                    _reply.readException();
                    return ILocationService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IMessageStoreService getMessageStoreService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing is cached on the proxy, so each call is a full round trip to the
                    // remote process.
                    if (!this.mRemote.transact(TRANSACTION_getMessageStoreService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMessageStoreService();
                    }
                    _reply.readException();
                    return IMessageStoreService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IUCEService getUCEService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking: calling this from a thread that must stay responsive stalls that
                    // thread for the whole round trip.
                    if (!this.mRemote.transact(TRANSACTION_getUCEService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUCEService();
                    }
                    _reply.readException();
                    return IUCEService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IVoicemailService getVoicemailService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getVoicemailService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVoicemailService();
                    }
                    _reply.readException();
                    // readStrongBinder may return null, which the voicemail Stub's asInterface
                    // passes back as null.
                    return IVoicemailService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IBroadworksCallsService getBroadworksCallsService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Codes 9 to 13 mirror the stub cases one to one; a mismatch here would make
                    // the remote run a different getter while the wrong Stub wraps its binder.
                    if (!this.mRemote.transact(TRANSACTION_getBroadworksCallsService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBroadworksCallsService();
                    }
                    _reply.readException();
                    return IBroadworksCallsService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IBroadworksAnywhereService getBroadworksAnywhereService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getBroadworksAnywhereService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBroadworksAnywhereService();
                    }
                    _reply.readException();
                    // Nothing checks that the remote binder implements the declared type until its
                    // first call is token-checked on the serving side.
                    return IBroadworksAnywhereService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IBroadworksCallPark getBroadworksCallPark() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A thrown RemoteException leaves through the finally block, so the pooled
                    // parcels are still returned.
                    if (!this.mRemote.transact(TRANSACTION_getBroadworksCallPark, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBroadworksCallPark();
                    }
                    _reply.readException();
                    return IBroadworksCallPark.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IBroadworksFeatures getBroadworksFeatures() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The default receives the same call with no arguments, so it can answer
                    // without knowing that transact failed.
                    if (!this.mRemote.transact(TRANSACTION_getBroadworksFeatures, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBroadworksFeatures();
                    }
                    _reply.readException();
                    return IBroadworksFeatures.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public IBroadworksSca getBroadworksSca() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing is written after the token, so the stub reads nothing either; adding
                    // a parameter needs a matching read there.
                    if (!this.mRemote.transact(TRANSACTION_getBroadworksSca, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getBroadworksSca();
                    }
                    _reply.readException();
                    return IBroadworksSca.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public ISharedSessionService getSharedSessionService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Last binder-returning call; from here on, results are plain values or
                    // strings read straight from the reply.
                    if (!this.mRemote.transact(TRANSACTION_getSharedSessionService, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSharedSessionService();
                    }
                    _reply.readException();
                    return ISharedSessionService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public int getClientState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // When the default answers, its int is returned unchanged, with no reply
                    // parsing.
                    if (!this.mRemote.transact(TRANSACTION_getClientState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getClientState();
                    }
                    _reply.readException();
                    // readInt returns the value exactly as the stub wrote it, with no mapping on
                    // this side.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public int getProvisioningStep() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two separate calls can observe different moments, since no snapshot ties the
                    // client state and the provisioning step together.
                    if (!this.mRemote.transact(TRANSACTION_getProvisioningStep, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProvisioningStep();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getLocalUserUri() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getLocalUserUri, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLocalUserUri();
                    }
                    _reply.readException();
                    // readString returns null when the remote sent null, so callers should not
                    // assume a URI is present.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String[] getLocalUserUris() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getLocalUserUris, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLocalUserUris();
                    }
                    _reply.readException();
                    // createStringArray returns null for a null array sent by the stub and a
                    // freshly built array otherwise, which the caller then owns.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public boolean isProvisioned() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isProvisioned, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isProvisioned();
                    }
                    _reply.readException();
                    // Any nonzero int counts as true: 1 or, say, 5 both read as true, and only 0
                    // reads false.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void sendGetPridsRequest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_sendGetPridsRequest, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendGetPridsRequest();
                        return;
                    }
                    // A void call must still read the reply, because readException is the only way
                    // a remote failure reaches this caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void signIn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The proxy waits until the remote method returns and reads nothing beyond the
                    // marker.
                    if (!this.mRemote.transact(TRANSACTION_signIn, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().signIn();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void signOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // After a default handles the call, the early return skips readException,
                    // because the reply parcel was never filled.
                    if (!this.mRemote.transact(TRANSACTION_signOut, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().signOut();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public boolean isSignInTimingOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isSignInTimingOut, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSignInTimingOut();
                    }
                    _reply.readException();
                    // Decodes the boolean with the same nonzero test as isProvisioned.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getOblafenClientId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getOblafenClientId, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOblafenClientId();
                    }
                    _reply.readException();
                    // A null id from the remote arrives here as null, not as an empty string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getOwnPrid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getOwnPrid, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOwnPrid();
                    }
                    _reply.readException();
                    // The string is read straight after the marker; no other payload precedes it.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void clearProvPersonalData(int personalData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument is written after the token and before transact, the same
                    // position from which the stub reads it with readInt.
                    _data.writeInt(personalData);
                    if (!this.mRemote.transact(TRANSACTION_clearProvPersonalData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's original argument, not a value read
                        // back from the parcel.
                        Stub.getDefaultImpl().clearProvPersonalData(personalData);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void clearProvisioningData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the implementation needs no input for this command.
                    if (!this.mRemote.transact(TRANSACTION_clearProvisioningData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearProvisioningData();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void deprovisionACS() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_deprovisionACS, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().deprovisionACS();
                        return;
                    }
                    // For void calls the marker is all that is read; there is no result to extract
                    // before recycling.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void disableVoiceCallingTags() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The request holds only the token, and on success the reply holds only the
                    // marker.
                    if (!this.mRemote.transact(TRANSACTION_disableVoiceCallingTags, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().disableVoiceCallingTags();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void expireProvisioningData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_expireProvisioningData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().expireProvisioningData();
                        return;
                    }
                    // If the remote implementation threw, the exception is rethrown here in the
                    // caller's thread.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void acceptEndUserMessage(String oblafenClientId, String acsMsgInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in parameter order; the stub reads client id and then message info,
                    // so reordering these writes alone would swap the two values remotely.
                    _data.writeString(oblafenClientId);
                    _data.writeString(acsMsgInfo);
                    if (!this.mRemote.transact(TRANSACTION_acceptEndUserMessage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().acceptEndUserMessage(oblafenClientId, acsMsgInfo);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String formatToLocalPhoneNumber(String E164Number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null number is written as null and arrives as null; no check is made here.
                    _data.writeString(E164Number);
                    if (!this.mRemote.transact(TRANSACTION_formatToLocalPhoneNumber, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().formatToLocalPhoneNumber(E164Number);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String formatUriFromPhoneNumber(String addressNumber, int uriType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(addressNumber);
                    // String then int, matched by readString then readInt on the stub; uriType is
                    // not range-checked here.
                    _data.writeInt(uriType);
                    if (!this.mRemote.transact(TRANSACTION_formatUriFromPhoneNumber, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().formatUriFromPhoneNumber(addressNumber, uriType);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getConnectedProxy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getConnectedProxy, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The default is asked only when transact reports an unhandled code, never
                        // when the remote answers null.
                        return Stub.getDefaultImpl().getConnectedProxy();
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getConnectionFeatureTag() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getConnectionFeatureTag, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getConnectionFeatureTag();
                    }
                    _reply.readException();
                    // The string comes back as the implementation returned it, null included.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getDeviceId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getDeviceId, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceId();
                    }
                    _reply.readException();
                    // One string read after the marker; the request held only the token.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getDeviceName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getDeviceName, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceName();
                    }
                    _reply.readException();
                    // Reads the name in its own round trip, independent of any setDeviceName call
                    // in flight.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getLocalIp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getLocalIp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLocalIp();
                    }
                    _reply.readException();
                    // As with the other string getters, the text is returned unparsed.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getNetworkName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getNetworkName, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getNetworkName();
                    }
                    _reply.readException();
                    // Null, empty and non-empty strings all travel back distinctly.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getOmaAcsConfig(String xcapElem, String xcapQEntry) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(xcapElem);
                    // Two strings written in parameter order, matched by the stub's two reads.
                    _data.writeString(xcapQEntry);
                    if (!this.mRemote.transact(TRANSACTION_getOmaAcsConfig, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOmaAcsConfig(xcapElem, xcapQEntry);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getProvProtocol() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getProvProtocol, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProvProtocol();
                    }
                    _reply.readException();
                    // A plain string read; the request carries no arguments.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public String getProvUrl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getProvUrl, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getProvUrl();
                    }
                    _reply.readException();
                    // Same layout as the protocol getter directly above.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public RegInfoContact[] getRegInfoContact() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getRegInfoContact, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRegInfoContact();
                    }
                    _reply.readException();
                    // createTypedArray reads the length and then each element through CREATOR,
                    // yielding null for a null array and a null entry wherever the stub wrote a
                    // null element.
                    return _reply.createTypedArray(RegInfoContact.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void reProvisioning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments; success means only that the remote method returned without
                    // throwing.
                    if (!this.mRemote.transact(TRANSACTION_reProvisioning, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reProvisioning();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void refreshAcsDocument() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The request carries only the token; the reply is checked only for a thrown
                    // exception.
                    if (!this.mRemote.transact(TRANSACTION_refreshAcsDocument, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().refreshAcsDocument();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void refreshRegistration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same void sequence; nothing besides the marker is read.
                    if (!this.mRemote.transact(TRANSACTION_refreshRegistration, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().refreshRegistration();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void rejectEndUserMessage(String oblafenClientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One string written after the token; the stub reads it as its only argument.
                    _data.writeString(oblafenClientId);
                    if (!this.mRemote.transact(TRANSACTION_rejectEndUserMessage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().rejectEndUserMessage(oblafenClientId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void removePridRequest(String prid, boolean enforce) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(prid);
                    // The flag is written as 1 or 0, and the stub maps it back with readInt() !=
                    // 0.
                    _data.writeInt(enforce ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_removePridRequest, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removePridRequest(prid, enforce);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void renewSPCToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Void call without arguments; the caller blocks until the remote method
                    // returns.
                    if (!this.mRemote.transact(TRANSACTION_renewSPCToken, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().renewSPCToken();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void resetProvisioningData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token goes out and only the marker comes back.
                    if (!this.mRemote.transact(TRANSACTION_resetProvisioningData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resetProvisioningData();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void resetRegisterTags() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the reset call just above, under code 51.
                    if (!this.mRemote.transact(TRANSACTION_resetRegisterTags, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resetRegisterTags();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void responseEndUserConfirmation(String oblafenClientId, int confirm, String aspToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oblafenClientId);
                    _data.writeInt(confirm);
                    // String, int, string, the order the stub reads them; the token must still
                    // come first.
                    _data.writeString(aspToken);
                    if (!this.mRemote.transact(TRANSACTION_responseEndUserConfirmation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().responseEndUserConfirmation(oblafenClientId, confirm, aspToken);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void resumeSignIn(int regExp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes out unchanged and is read back in the same position by the
                    // stub.
                    _data.writeInt(regExp);
                    if (!this.mRemote.transact(TRANSACTION_resumeSignIn, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resumeSignIn(regExp);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void resumeSigninWithoutWifi(int regExp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same single-int layout as resumeSignIn, sent under its own code 54.
                    _data.writeInt(regExp);
                    if (!this.mRemote.transact(TRANSACTION_resumeSigninWithoutWifi, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resumeSigninWithoutWifi(regExp);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void sendEmergencyAddressRequest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments; a remote exception surfaces through readException.
                    if (!this.mRemote.transact(TRANSACTION_sendEmergencyAddressRequest, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendEmergencyAddressRequest();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void setDeviceName(String deviceName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One string argument; a null name crosses as null.
                    _data.writeString(deviceName);
                    if (!this.mRemote.transact(TRANSACTION_setDeviceName, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDeviceName(deviceName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void setInputProvisioningAddress(String addrLine1, String addrLine2, String addrLine3, String addrLine4, String addrLine5, String addrLine6, String addrLine7, boolean useAlternative) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(addrLine1);
                    _data.writeString(addrLine2);
                    _data.writeString(addrLine3);
                    _data.writeString(addrLine4);
                    _data.writeString(addrLine5);
                    _data.writeString(addrLine6);
                    _data.writeString(addrLine7);
                    // Seven strings and then the flag as 1 or 0, exactly the order the stub reads;
                    // a null line travels as null.
                    _data.writeInt(useAlternative ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_setInputProvisioningAddress, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setInputProvisioningAddress(addrLine1, addrLine2, addrLine3, addrLine4, addrLine5, addrLine6, addrLine7, useAlternative);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public int supplyProvisioningOTP(String OTPcode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(OTPcode);
                    if (!this.mRemote.transact(TRANSACTION_supplyProvisioningOTP, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().supplyProvisioningOTP(OTPcode);
                    }
                    _reply.readException();
                    // The int result follows the marker; a default's int is returned as is when
                    // the fallback ran.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void supplyProvisioningNumber(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One string out and nothing back but the marker.
                    _data.writeString(phoneNumber);
                    if (!this.mRemote.transact(TRANSACTION_supplyProvisioningNumber, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().supplyProvisioningNumber(phoneNumber);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void getVMAAspToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No value comes back over the wire; the call completes when the remote method
                    // returns.
                    if (!this.mRemote.transact(TRANSACTION_getVMAAspToken, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getVMAAspToken();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void invokeOnWebPageRedirected(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The URL is written as given; no parsing is done on this side.
                    _data.writeString(url);
                    if (!this.mRemote.transact(TRANSACTION_invokeOnWebPageRedirected, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().invokeOnWebPageRedirected(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public boolean sendCapRequest(String destination, String capType, Map reqHdrs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(destination);
                    _data.writeString(capType);
                    // writeMap writes each entry with Parcel's generic value encoding; a null map
                    // is sent as null, and a value Parcel cannot write makes writeMap throw before
                    // transact runs.
                    _data.writeMap(reqHdrs);
                    if (!this.mRemote.transact(TRANSACTION_sendCapRequest, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendCapRequest(destination, capType, reqHdrs);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void setClientStateListener(IClientStateListener clientStateListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise its asBinder is sent, so
                    // a listener built on a local Stub can receive callbacks from the remote
                    // process.
                    _data.writeStrongBinder(clientStateListener != null ? clientStateListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setClientStateListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setClientStateListener(clientStateListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void setProvisioningListener(IProvisioningListener provisioningListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same encoding as the client-state listener: asBinder or null, turned back
                    // into a typed listener by the stub.
                    _data.writeStrongBinder(provisioningListener != null ? provisioningListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setProvisioningListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setProvisioningListener(provisioningListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.aidl.nexos.IOblafenClient
            public void setPridResponseListener(IPridResponseListener pridResponseListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The remote side gets a reference to this listener's binder, which keeps that
                    // object reachable for as long as the remote holds it.
                    _data.writeStrongBinder(pridResponseListener != null ? pridResponseListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setPridResponseListener, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPridResponseListener(pridResponseListener);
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
    public static class Default implements IOblafenClient {
        /**
         * Returning null makes a caller that uses this fallback see no chat service, exactly as if
         * the remote had sent a null binder.
         */
        @Override // android.aidl.nexos.IOblafenClient
        public IChatService getChatService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IGroupChatService getGroupChatService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IChatbotService getChatbotService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IFileTransferService getFileTransferService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public ILocationService getLocationService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IMessageStoreService getMessageStoreService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IUCEService getUCEService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IVoicemailService getVoicemailService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IBroadworksCallsService getBroadworksCallsService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IBroadworksAnywhereService getBroadworksAnywhereService() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IBroadworksCallPark getBroadworksCallPark() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IBroadworksFeatures getBroadworksFeatures() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public IBroadworksSca getBroadworksSca() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public ISharedSessionService getSharedSessionService() {
            return null;
        }

        /**
         * Answers 0; whether 0 stands for a valid state is for implementations to decide, not this
         * class.
         */
        @Override // android.aidl.nexos.IOblafenClient
        public int getClientState() {
            return 0;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public int getProvisioningStep() {
            return 0;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getLocalUserUri() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String[] getLocalUserUris() {
            return null;
        }

        /**
         * Answers false, so code that falls back to this class treats the client as not
         * provisioned.
         */
        @Override // android.aidl.nexos.IOblafenClient
        public boolean isProvisioned() {
            return false;
        }

        /**
         * Commands do nothing and throw nothing, so a caller cannot tell from the call itself that
         * no work happened.
         */
        @Override // android.aidl.nexos.IOblafenClient
        public void sendGetPridsRequest() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void signIn() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void signOut() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public boolean isSignInTimingOut() {
            return false;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getOblafenClientId() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getOwnPrid() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void clearProvPersonalData(int personalData) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void clearProvisioningData() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void deprovisionACS() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void disableVoiceCallingTags() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void expireProvisioningData() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void acceptEndUserMessage(String oblafenClientId, String acsMsgInfo) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String formatToLocalPhoneNumber(String E164Number) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String formatUriFromPhoneNumber(String addressNumber, int uriType) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getConnectedProxy() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getConnectionFeatureTag() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getDeviceId() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getDeviceName() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getLocalIp() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getNetworkName() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getOmaAcsConfig(String xcapElem, String xcapQEntry) {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getProvProtocol() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public String getProvUrl() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public RegInfoContact[] getRegInfoContact() {
            return null;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void reProvisioning() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void refreshAcsDocument() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void refreshRegistration() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void rejectEndUserMessage(String oblafenClientId) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void removePridRequest(String prid, boolean enforce) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void renewSPCToken() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void resetProvisioningData() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void resetRegisterTags() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void responseEndUserConfirmation(String oblafenClientId, int confirm, String aspToken) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void resumeSignIn(int regExp) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void resumeSigninWithoutWifi(int regExp) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void sendEmergencyAddressRequest() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void setDeviceName(String deviceName) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void setInputProvisioningAddress(String addrLine1, String addrLine2, String addrLine3, String addrLine4, String addrLine5, String addrLine6, String addrLine7, boolean useAlternative) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public int supplyProvisioningOTP(String OTPcode) {
            return 0;
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void supplyProvisioningNumber(String phoneNumber) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void getVMAAspToken() {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void invokeOnWebPageRedirected(String url) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public boolean sendCapRequest(String destination, String capType, Map reqHdrs) {
            return false;
        }

        /**
         * Listeners are dropped, so no callback ever arrives through this class.
         */
        @Override // android.aidl.nexos.IOblafenClient
        public void setClientStateListener(IClientStateListener clientStateListener) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void setProvisioningListener(IProvisioningListener provisioningListener) {
        }

        @Override // android.aidl.nexos.IOblafenClient
        public void setPridResponseListener(IPridResponseListener pridResponseListener) {
        }

        /**
         * Returns null, so this object cannot be written into a Parcel as a binder; it works only
         * in-process, for example when installed through Stub.setDefaultImpl.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
