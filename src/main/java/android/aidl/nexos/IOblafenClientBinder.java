/*
 * Exposes an OblafenClient to other processes through the IOblafenClient AIDL stub. Each incoming
 * call is forwarded to the client, and enum results such as client state and provisioning step are
 * turned into their int codes. In the other direction, three private listener adapters are
 * registered with the client in the constructor. They relay its callbacks to whichever AIDL
 * listener the remote side has most recently set, and they drop a listener whose delivery throws.
 * Per-feature service objects fetched from the client are wrapped in their own binder stubs,
 * cached in fields and handed out by the getters, with serviceBindLock serialising their creation.
 */
package android.aidl.nexos;

import android.aidl.oblafen.chat.IChatService;
import android.aidl.oblafen.chat.IChatServiceBinder;
import android.aidl.oblafen.chat.IChatbotService;
import android.aidl.oblafen.chat.IChatbotServiceBinder;
import android.aidl.oblafen.chat.IGroupChatService;
import android.aidl.oblafen.chat.IGroupChatServiceBinder;
import android.aidl.oblafen.chat.ILocationService;
import android.aidl.oblafen.chat.ILocationServiceBinder;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreServiceBinder;
import android.aidl.nexos.client.IClientStateListener;
import android.aidl.nexos.client.IPridResponseListener;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft.IFileTransferServiceBinder;
import android.aidl.oblafen.provisioning.IProvisioningListener;
import android.aidl.oblafen.session.ISharedSessionService;
import android.aidl.oblafen.session.ISharedSessionServiceBinder;
import android.aidl.oblafen.telephony.IBroadworksAnywhereService;
import android.aidl.oblafen.telephony.IBroadworksAnywhereServiceBinder;
import android.aidl.oblafen.telephony.IBroadworksCallPark;
import android.aidl.oblafen.telephony.IBroadworksCallParkBinder;
import android.aidl.oblafen.telephony.IBroadworksCallsService;
import android.aidl.oblafen.telephony.IBroadworksCallsServiceBinder;
import android.aidl.oblafen.telephony.IBroadworksFeatures;
import android.aidl.oblafen.telephony.IBroadworksFeaturesBinder;
import android.aidl.oblafen.telephony.IBroadworksSca;
import android.aidl.oblafen.telephony.IBroadworksScaBinder;
import android.aidl.oblafen.uce.IUCEService;
import android.aidl.oblafen.uce.IUCEServiceBinder;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailServiceBinder;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.meldevo.beam.models.PridDevice;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.RegInfoContact;
import oblafen.chat.ChatService;
import oblafen.chat.GroupChatService;
import oblafen.chat.LocationService;
import oblafen.chat.MessageStoreService;
import oblafen.chatbot.ChatbotService;
import oblafen.ft.FileTransferService;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.session.SharedSessionService;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksCallsService;
import oblafen.telephony.BroadworksFeatures;
import oblafen.telephony.BroadworksSca;
import oblafen.uce.UCEService;
import oblafen.voicemail.VoicemailService;

/**
 * IOblafenClientBinder is a bridging class which bridges JavaAPI methods into AIDL methods.
 *
 */
public class IOblafenClientBinder extends IOblafenClient.Stub {
    /**
     * Log tag, used only by the death callbacks of the cached service binders.
     */
    private static final String TAG = IOblafenClientBinder.class.getSimpleName();

    /**
     * Wrapped client: every AIDL method delegates to it, and it is the source of all callbacks
     * relayed by the three inner listener classes.
     */
    private final OblafenClient client;
    private final Context context;
    /**
     * Held while a service wrapper is looked up and created, so two binder threads asking for the
     * same service at once do not both build a wrapper. The cached fields are also read outside
     * this lock, in each getter's first check.
     */
    private final Object serviceBindLock = new Object();
    /**
     * Remote receiver of provisioning events; while null, ProvisioningListenerImpl drops every
     * event. Replaced by setProvisioningListener and reset to null by the adapter when a delivery
     * throws.
     */
    private IProvisioningListener provisioningListener = null;
    /**
     * Remote receiver of client state changes; null means state changes are discarded.
     * ClientStateListenerImpl clears it after a failed delivery.
     */
    private IClientStateListener clientStateListener = null;
    /**
     * Remote receiver of PRID results; shared by all three PridResponseListenerImpl callbacks, so
     * one failed delivery stops all of them.
     */
    private IPridResponseListener pridResponseListener = null;

    /**
     * Cached binder wrappers, one per service. Each is null until its getter first gets a non-null
     * service from the client, and is reset to null by that wrapper's death callback.
     */
    private IChatServiceBinder chatService;
    private IGroupChatServiceBinder groupChatService;
    private IChatbotServiceBinder chatbotService;
    private IFileTransferServiceBinder fileTransferService;
    private ILocationServiceBinder locationService;
    private IMessageStoreServiceBinder messageStoreService;
    private IUCEServiceBinder uceService;
    private IVoicemailServiceBinder voicemailService;
    private IBroadworksAnywhereServiceBinder broadworksAnywhereService;
    private IBroadworksCallParkBinder broadworksCallPark;
    private IBroadworksCallsServiceBinder broadworksCallsService;
    private IBroadworksFeaturesBinder broadworksFeatures;
    private IBroadworksScaBinder broadworksSca;
    private ISharedSessionServiceBinder sessionService;

    /**
     * Registers the three adapters with the client exactly once, so client events reach this
     * object for its whole life. Until a remote side calls the matching setter, the adapters see a
     * null AIDL listener and discard the event; events are not queued for a listener set later.
     */
    public IOblafenClientBinder(OblafenClient client, Context context) {
        Log.add("IOblafenClientBinder: constructor");
        this.client = client;
        this.context = context;
        this.client.addProvisioningListener(new ProvisioningListenerImpl());
        this.client.addClientStateListener(new ClientStateListenerImpl());
        this.client.addPridResponseListener(new PridResponseListenerImpl());
    }

    /**
     * Forwards client state changes to the registered AIDL listener and drops the listener
     * when the call fails.
     */
    private class ClientStateListenerImpl implements ClientStateListener {
        /**
         * Sends clientState.code rather than the enum, the same int that getClientState returns to
         * polling callers. Any exception, including a RemoteException from a remote process that
         * has gone away, clears the listener through setClientStateListener. Later state changes
         * are then skipped until a new listener is set. Unlike most provisioning callbacks,
         * nothing is logged here.
         */
        @Override
        public void onClientStateChanged(String oblafenClientId, ClientState clientState) {
            if (clientStateListener != null) {
                try {
                    clientStateListener.onClientStateChanged(oblafenClientId, clientState.code);
                } catch (Exception e) {
                    setClientStateListener(null);
                }
            }
        }

    }

    /**
     * Forwards PRID responses to the registered AIDL listener and drops the listener
     * when the call fails.
     */
    private class PridResponseListenerImpl implements PridResponseListener {
        /**
         * Passes the PridDevice array through as received. On any exception the listener is
         * cleared with setPridResponseListener(null), which also silences onPridResponseFail and
         * onRemovePridResponse until a listener is set again.
         */
        @Override
        public void onPridResponse(String oblafenClientId, PridDevice[] deviceList) {
            Log.add("IOblafenClientBinder: onPridResponse: oblafenClientId=" + oblafenClientId +
                    ", deviceList=" + deviceList);
            if (pridResponseListener != null) {
                try {
                    pridResponseListener.onPridResponse(oblafenClientId, deviceList);
                } catch (Exception e) {
                    setPridResponseListener(null);
                }
            }
        }

        /**
         * Relays a failed PRID request with its SIP status code, reason code and both reason texts
         * unchanged; failure handling is the same as in onPridResponse.
         */
        @Override
        public void onPridResponseFail(String oblafenClientId, int sipStatusCode, int sipReasonCode,
                                       String sipReason, String sipReasonDesc) {
            if (pridResponseListener != null) {
                try {
                    pridResponseListener.onPridResponseFail(oblafenClientId, sipStatusCode,
                            sipReasonCode, sipReason, sipReasonDesc);
                } catch (Exception e) {
                    setPridResponseListener(null);
                }
            }
        }

        /**
         * Reports whether removing a PRID succeeded. Unlike the other two callbacks, the first
         * argument is the prid itself, not a client id; this is the result path for
         * removePridRequest.
         */
        @Override
        public void onRemovePridResponse(String prid, boolean success) {
            if (pridResponseListener != null) {
                try {
                    pridResponseListener.onRemovePridResponse(prid, success);
                } catch (Exception e) {
                    setPridResponseListener(null);
                }
            }
        }
    }

    /**
     * Forwards provisioning events to the registered AIDL listener and drops the listener
     * when the call fails.
     */
    private class ProvisioningListenerImpl implements ProvisioningListener {
        /**
         * Forwards the alternate address array unchanged. On failure the stack trace is logged and
         * the listener cleared, which stops every provisioning callback in this class until
         * setProvisioningListener is called again.
         */
        @Override
        public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] addrs) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onAlternateEmergencyAddresses(oblafenClientId, addrs);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Relays the SIP code and warning text of a rejected emergency address change, with the
         * same log-and-clear handling on failure.
         */
        @Override
        public void onChangeEmergencyAddressFailed(String oblafenClientId, int sipCode,
                                                   String warningText) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onChangeEmergencyAddressFailed(oblafenClientId, sipCode,
                            warningText);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Passes the alias and the six address lines to the remote listener in the order they
         * arrive.
         */
        @Override
        public void onChangedEmergencyAddress(String oblafenClientId, String alias, String addr1,
                                              String addr2, String addr3, String addr4, String addr5,
                                              String addr6) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onChangedEmergencyAddress(oblafenClientId, alias, addr1,
                            addr2, addr3, addr4, addr5, addr6);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Same relay pattern as the other provisioning callbacks, except that an exception here
         * clears the listener without logging its stack trace.
         */
        @Override
        public void onEmergencyAddressNeeded(String oblafenClientId, int sipCode, String warningText) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onEmergencyAddressNeeded(oblafenClientId, sipCode, warningText);
                } catch (Exception e) {
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Converts the ProvisioningFault to its code before forwarding, so the remote side
         * receives a plain value rather than the enum; the warning header text and warning number
         * pass through unchanged.
         */
        @Override
        public void onProvisioningFailed(String oblafenClientId, ProvisioningFault failureType,
                                         String warningHeaderText, String warningNumber) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onProvisioningFailed(oblafenClientId, failureType.code,
                            warningHeaderText, warningNumber);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Sends step.code, the same value getProvisioningStep returns, so pushed and polled steps
         * can be compared directly by the remote side.
         */
        @Override
        public void onProvisioningStepChanged(String oblafenClientId, ProvisioningStep step) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onProvisioningStepChanged(oblafenClientId, step.code);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Carries only the client id; a remote side wanting more detail can call getters such as
         * isProvisioned or getProvUrl afterwards.
         */
        @Override
        public void onProvisioningSucceeded(String oblafenClientId) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onProvisioningSucceeded(oblafenClientId);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Passes the queried alias and six address lines in order; failure handling is the usual
         * log-and-clear.
         */
        @Override
        public void onQueriedEmergencyAddress(String oblafenClientId, String addrAlias, String addr1,
                                              String addr2, String addr3, String addr4, String addr5,
                                              String addr6) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onQueriedEmergencyAddress(oblafenClientId, addrAlias, addr1,
                            addr2, addr3, addr4, addr5, addr6);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }

        /**
         * Relays the SIP code and reason text of a failed emergency address query.
         */
        @Override
        public void onQueryEmergencyAddressFailed(String oblafenClientId, int sipCode, String reason) {
            if (provisioningListener != null) {
                try {
                    provisioningListener.onQueryEmergencyAddressFailed(oblafenClientId, sipCode,
                            reason);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    setProvisioningListener(null);
                }
            }
        }
    }

    // Each service binder is created once and cached; it is cleared again when its binder dies.
    @Override
    public IChatService getChatService() throws RemoteException {
        // A new lookup happens only when nothing is cached or the cached wrapper's binder fails
        // pingBinder; a live cached wrapper is returned without consulting the client. Inside the
        // lock a wrapper is built only while the field is null, so a non-null wrapper that failed
        // the ping is returned as it is.
        if (chatService == null || !chatService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // The client finds services by string key. The cast expects the object under the
                // chat key to be a ChatService, and a null result leaves the field null, so this
                // getter then returns null to the remote caller.
                ChatService service = (ChatService) client.getService("chat");
                // Second null check under the lock: if another thread built the wrapper while this
                // one waited, that wrapper is kept and no duplicate is created.
                if (chatService == null && service != null) {
                    chatService = new IChatServiceBinder(service);
                    IBinder binder = chatService.asBinder();
                    // When the binder dies, the callback clears the field so the next
                    // getChatService call builds a fresh wrapper. The recipient then unlinks
                    // itself, so it does not stay attached to the dead binder. The flags argument
                    // of 0 is passed to both calls.
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getChatService: binderDied");
                            chatService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        // Null when the client had no chat service at the time of the call; callers must check
        // before use.
        return chatService;
    }

    @Override
    public IGroupChatService getGroupChatService() throws RemoteException {
        if (groupChatService == null || !groupChatService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Same create-once, clear-on-death pattern as getChatService, looked up under the
                // groupchat key.
                GroupChatService service = (GroupChatService) client.getService("groupchat");
                if (groupChatService == null && service != null) {
                    groupChatService = new IGroupChatServiceBinder(service);
                    IBinder binder = groupChatService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getGroupChatService: binderDied");
                            groupChatService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return groupChatService;
    }

    @Override
    public IChatbotService getChatbotService() throws RemoteException {
        if (chatbotService == null || !chatbotService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Chatbot lookup uses the chatbot key; caching and death handling match
                // getChatService.
                ChatbotService service = (ChatbotService) client.getService("chatbot");
                if (chatbotService == null && service != null) {
                    chatbotService = new IChatbotServiceBinder(service);
                    IBinder binder = chatbotService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getChatbotService: binderDied");
                            chatbotService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return chatbotService;
    }

    @Override
    public IFileTransferService getFileTransferService() throws RemoteException {
        if (fileTransferService == null || !fileTransferService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under filetransfer; the field is reset by its own death callback,
                // independent of the other services.
                FileTransferService service = (FileTransferService) client.getService("filetransfer");
                if (fileTransferService == null && service != null) {
                    fileTransferService = new IFileTransferServiceBinder(service);
                    IBinder binder = fileTransferService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getFileTransferService: binderDied");
                            fileTransferService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return fileTransferService;
    }

    @Override
    public ILocationService getLocationService() throws RemoteException {
        if (locationService == null || !locationService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under location; a null result leaves locationService null and the
                // getter returns null.
                LocationService service = (LocationService) client.getService("location");
                if (locationService == null && service != null) {
                    locationService = new ILocationServiceBinder(service);
                    IBinder binder = locationService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getLocationService: binderDied");
                            locationService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return locationService;
    }

    @Override
    public IMessageStoreService getMessageStoreService() throws RemoteException {
        if (messageStoreService == null || !messageStoreService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under message_store; same double-checked creation under
                // serviceBindLock.
                MessageStoreService service = (MessageStoreService) client.getService("message_store");
                if (messageStoreService == null && service != null) {
                    messageStoreService = new IMessageStoreServiceBinder(service);
                    IBinder binder = messageStoreService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getMessageStoreService: binderDied");
                            messageStoreService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return messageStoreService;
    }

    @Override
    public IUCEService getUCEService() throws RemoteException {
        if (uceService == null || !uceService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under uce; the wrapper is created once and reused until its binder
                // dies.
                UCEService service = (UCEService) client.getService("uce");
                if (uceService == null && service != null) {
                    uceService = new IUCEServiceBinder(service);
                    IBinder binder = uceService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getUCEService: binderDied");
                            uceService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return uceService;
    }

    @Override
    public IVoicemailService getVoicemailService() throws RemoteException {
        if (voicemailService == null || !voicemailService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under voicemail, following the same caching pattern.
                VoicemailService service = (VoicemailService) client.getService("voicemail");
                if (voicemailService == null && service != null) {
                    voicemailService = new IVoicemailServiceBinder(service);
                    IBinder binder = voicemailService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getVoicemailService: binderDied");
                            voicemailService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return voicemailService;
    }

    @Override
    public IBroadworksCallsService getBroadworksCallsService() throws RemoteException {
        if (broadworksCallsService == null || !broadworksCallsService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under broadworks_calls; the cast expects a BroadworksCallsService
                // under that key.
                BroadworksCallsService service = (BroadworksCallsService) client.getService("broadworks_calls");
                if (broadworksCallsService == null && service != null) {
                    broadworksCallsService = new IBroadworksCallsServiceBinder(service);
                    IBinder binder = broadworksCallsService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getBroadworksCallsService: binderDied");
                            broadworksCallsService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return broadworksCallsService;
    }

    @Override
    public IBroadworksAnywhereService getBroadworksAnywhereService() throws RemoteException {
        if (broadworksAnywhereService == null || !broadworksAnywhereService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under broadworks_anywhere; the death callback clears only this field.
                BroadworksAnywhereService service = (BroadworksAnywhereService) client.getService("broadworks_anywhere");
                if (broadworksAnywhereService == null && service != null) {
                    broadworksAnywhereService = new IBroadworksAnywhereServiceBinder(service);
                    IBinder binder = broadworksAnywhereService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getBroadworksAnywhereService: binderDied");
                            broadworksAnywhereService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return broadworksAnywhereService;
    }

    @Override
    public IBroadworksCallPark getBroadworksCallPark() throws RemoteException {
        if (broadworksCallPark == null || !broadworksCallPark.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Unlike the keyed services, call park comes from a dedicated client getter, so no
                // cast is needed; caching and death handling match getChatService.
                BroadworksCallPark service = client.getBroadworksCallPark();
                if (broadworksCallPark == null && service != null) {
                    broadworksCallPark = new IBroadworksCallParkBinder(service);
                    IBinder binder = broadworksCallPark.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getBroadworksCallPark: binderDied");
                            broadworksCallPark = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return broadworksCallPark;
    }

    @Override
    public IBroadworksFeatures getBroadworksFeatures() throws RemoteException {
        if (broadworksFeatures == null || !broadworksFeatures.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Also taken from a dedicated client getter rather than by key; the wrapper is
                // cached and cleared on death as above.
                BroadworksFeatures service = client.getBroadworksFeatures();
                if (broadworksFeatures == null && service != null) {
                    broadworksFeatures = new IBroadworksFeaturesBinder(service);
                    IBinder binder = broadworksFeatures.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getBroadworksFeatures: binderDied");
                            broadworksFeatures = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return broadworksFeatures;
    }

    @Override
    public IBroadworksSca getBroadworksSca() throws RemoteException {
        if (broadworksSca == null || !broadworksSca.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Dedicated client getter again; a null result means no wrapper is created and
                // null is returned.
                BroadworksSca service = client.getBroadworksSca();
                if (broadworksSca == null && service != null) {
                    broadworksSca = new IBroadworksScaBinder(service);
                    IBinder binder = broadworksSca.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getBroadworksSca: binderDied");
                            broadworksSca = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return broadworksSca;
    }

    @Override
    public ISharedSessionService getSharedSessionService() throws RemoteException {
        if (sessionService == null || !sessionService.asBinder().pingBinder()) {
            synchronized (serviceBindLock) {
                // Looked up under the key SharedSessionService, with that exact casing, unlike the
                // lowercase keys used above; the result is cached in sessionService.
                SharedSessionService service = (SharedSessionService) client.getService("SharedSessionService");
                if (sessionService == null && service != null) {
                    sessionService = new ISharedSessionServiceBinder(service);
                    IBinder binder = sessionService.asBinder();
                    binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.add(TAG, ": getSessionService: binderDied");
                            sessionService = null;
                            binder.unlinkToDeath(this, 0);
                        }
                    }, 0);
                }
            }
        }
        return sessionService;
    }

    @Override
    public int getClientState() {
        // Returns the int code of the current ClientState, matching the value pushed through
        // onClientStateChanged.
        return client.getClientState().code;
    }

    @Override
    public int getProvisioningStep() {
        // Returns the code of the current ProvisioningStep, the same value pushed through
        // onProvisioningStepChanged.
        return client.getProvisioningStep().code;
    }

    @Override
    public String getLocalUserUri() {
        return client.getLocalUserUri();
    }

    @Override
    public String[] getLocalUserUris() {
        // Returns the client's array as received; getLocalUserUri above returns a single URI.
        return client.getLocalUserUris();
    }

    @Override
    public boolean isProvisioned() {
        return client.isProvisioned();
    }

    @Override
    public void sendGetPridsRequest() {
        // Returns nothing; results reach the remote side only through PridResponseListenerImpl, so
        // a listener must be set with setPridResponseListener beforehand to see them.
        client.sendGetPridsRequest();
    }

    @Override
    public void signIn() {
        // A OblafenException is logged and swallowed, so the remote caller sees no failure; success
        // shows up only through the client state listener.
        try {
            client.signIn();
        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void signOut() {
        // A OblafenException is logged and swallowed; the remote caller sees only later state
        // changes.
        try {
            client.signOut();
        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public boolean isSignInTimingOut() { return client.isSignInTimingOut(); }

    @Override
    public String getOblafenClientId() { return client.getOblafenClientId(); }

    @Override
    public String getOwnPrid() { return client.getOwnPrid(); }

    /**
     * The int is passed through unchanged; its meaning is decided by the client.
     */
    @Override
    public void clearProvPersonalData(int personalData) {client.clearProvPersonalData(personalData);}

    @Override
    public void clearProvisioningData() {client.clearProvisioningData();}

    @Override
    public void deprovisionACS() {client.deprovisionACS();}

    @Override
    public void disableVoiceCallingTags() {client.disableVoiceCallingTags();}


    @Override
    public void expireProvisioningData() { client.expireProvisioningData(); }

    /**
     * Takes the client id and message info from the remote caller rather than from this binder's
     * own client.
     */
    @Override
    public void acceptEndUserMessage(String oblafenClientId, String acsMsgInfo) {client.acceptEndUserMessage(oblafenClientId, acsMsgInfo);}

    /**
     * Delegates formatting to the client and returns its string unchanged.
     */
    @Override
    public String formatToLocalPhoneNumber(String E164Number) {return client.formatToLocalPhoneNumber(E164Number);}

    /**
     * The uriType int is passed through as received; its meaning is defined by the client.
     */
    @Override
    public String formatUriFromPhoneNumber(String addressNumber, int uriType) {return client.formatUriFromPhoneNumber(addressNumber, uriType);}

    @Override
    public String getConnectedProxy() {return client.getConnectedProxy();}

    @Override
    public String getConnectionFeatureTag() {return client.getConnectionFeatureTag();}

    @Override
    public String getDeviceId() {return client.getDeviceId();}

    @Override
    public String getDeviceName() {return client.getDeviceName();}

    @Override
    public String getLocalIp() {return client.getLocalIp();}

    @Override
    public String getNetworkName() {return client.getNetworkName();}

    /**
     * Both query arguments go to the client unchanged, and the client's string is returned as is.
     */
    @Override
    public String getOmaAcsConfig(String xcapElem, String xcapQEntry) {return client.getOmaAcsConfig(xcapElem, xcapQEntry);}

    @Override
    public String getProvProtocol() {return client.getProvProtocol();}

    @Override
    public String getProvUrl() {return client.getProvUrl();}

    /**
     * Returns the client's RegInfoContact array directly.
     */
    @Override
    public RegInfoContact[] getRegInfoContact() {return client.getRegInfoContact();}

    @Override
    public void reProvisioning() {
        // Any OblafenException is logged and swallowed; the caller gets no error result.
        try {
            if (false) {
                throw (OblafenException) null;
            }
            client.reProvisioning();
        } catch (OblafenException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void refreshAcsDocument() {client.refreshAcsDocument();}

    @Override
    public void refreshRegistration() {client.refreshRegistration();}

    @Override
    public void rejectEndUserMessage(String oblafenClientId) {client.rejectEndUserMessage(oblafenClientId);}

    /**
     * The outcome is reported later through onRemovePridResponse, which carries a prid and a
     * success flag rather than a client id.
     */
    @Override
    public void removePridRequest(String prid, boolean enforce) {client.removePridRequest(prid, enforce);}

    @Override
    public void renewSPCToken() {client.renewSPCToken();}

    @Override
    public void resetProvisioningData() {client.resetProvisioningData();}

    @Override
    public void resetRegisterTags() {client.resetRegisterTags();}

    /**
     * Forwards the client id, the confirm int and the token unchanged.
     */
    @Override
    public void responseEndUserConfirmation(String oblafenClientId, int confirm, String aspToken) {client.responseEndUserConfirmation(oblafenClientId, confirm, aspToken);}

    /**
     * The AIDL name resumeSignIn maps onto the client's resumeSignin; regExp is passed through
     * unchanged.
     */
    @Override
    public void resumeSignIn(int regExp) { client.resumeSignin(regExp);}

    /**
     * Same as resumeSignIn but calls the client's variant without Wi-Fi.
     */
    @Override
    public void resumeSigninWithoutWifi(int regExp) { client.resumeSigninWithoutWifi(regExp);}

    @Override
    public void sendEmergencyAddressRequest() {client.sendEmergencyAddressRequest();}

    @Override
    public void setDeviceName(String deviceName) {client.setDeviceName(deviceName);}

    @Override
    public void setInputProvisioningAddress(String addrLine1, String addrLine2,
                                            String addrLine3, String addrLine4,
                                            String addrLine5, String addrLine6,
                                            String addrLine7, boolean useAlternative) {
        // Forwards the seven address lines and the useAlternative flag to the client in the same
        // order.
        client.setInputProvisioningAddress(addrLine1, addrLine2, addrLine3, addrLine4,
                        addrLine5, addrLine6, addrLine7, useAlternative);
    }

    /**
     * Returns the client's int result for the supplied OTP unchanged; unlike most setters here,
     * the caller gets a result back.
     */
    @Override
    public int supplyProvisioningOTP(String OTPcode) { return client.supplyProvisioningOTP(OTPcode);}

    @Override
    public void supplyProvisioningNumber(String phoneNumber) {client.supplyProvisioningNumber(phoneNumber);}

    @Override
    public void getVMAAspToken() {client.getVMAAspToken();}

    @Override
    public void invokeOnWebPageRedirected(String url) {client.invokeOnWebPageRedirected(url);}

    @Override
    public boolean sendCapRequest(String destination, String capType, Map reqHdrs) {
        // The raw Map of request headers goes straight to the client; the map carries no generic
        // types, so its keys and values are whatever the remote caller sent.
        return client.sendCapRequest(destination, capType, reqHdrs);
    }

    @Override
    public void setClientStateListener(IClientStateListener clientStateListener) {
        // Replaces any earlier listener; passing null stops delivery. ClientStateListenerImpl also
        // calls this with null after a failed delivery, so a remote failure undoes the
        // registration.
        this.clientStateListener = clientStateListener;
    }

    @Override
    public void setProvisioningListener(IProvisioningListener provisioningListener) {
        // Replaces the provisioning listener; ProvisioningListenerImpl resets it to null when a
        // delivery throws.
        this.provisioningListener = provisioningListener;
    }

    @Override
    public void setPridResponseListener(IPridResponseListener pridResponseListener) {
        // Replaces the PRID listener for all three PRID callbacks at once;
        // PridResponseListenerImpl resets it to null on a failed delivery.
        this.pridResponseListener = pridResponseListener;
    }
}
