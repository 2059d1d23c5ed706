/*
 * Keeps one lazily created controller that wraps a service binder and lets the app reach
 * per-account clients, their named services, global telephony, audio, camera and location
 * services, config values, sign-in and sign-out, and log capture. Almost every call first runs
 * isSdkBoundAndReady, which needs a binder that exists, is bound and reports ready. When that
 * check fails, getters return null or a default and actions do nothing. createOblafenServiceBinder
 * must run before anything can succeed, because the binder field starts out null. Once the binder
 * is ready, setListeners (through initController) or addOblafenClient register the one shared
 * ListenerManager with each client, its services and the global services, so every callback ends
 * up in that object.
 */
package com.meldevo.portal.controllers;

import android.aidl.oblafen.OblafenServiceBinder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.oblafen.service.OblafenClientListener;
import com.oblafen.service.OblafenService;
import com.dravivik.SubmitLogCatActivity;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.OblafenServiceListener;
import oblafen.audio.AudioManagerService;
import oblafen.chat.ChatService;
import oblafen.chat.GroupChatService;
import oblafen.chat.LocationService;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotService;
import oblafen.ft.FileTransferService;
import oblafen.listenermanager.ListenerManager;
import oblafen.location.GeoLocationService;
import oblafen.media.VideoCameraService;
import oblafen.messaging.MessagingListener;
import oblafen.mmtel.MMtelSession;
import oblafen.session.SharedSessionService;
import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksCallsService;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.TelephonyService;
import oblafen.uce.UCEService;
import oblafen.voicemail.VoicemailService;

public class OblafenController {
    private static final String TAG = "OblafenController";

    // Singleton
    private static volatile OblafenController instance;

    /**
     * Stays null until createOblafenServiceBinder runs; getOblafenManager and isSdkBoundAndReady
     * both treat null as not ready. Calling createOblafenServiceBinder again replaces the
     * reference with a new binder.
     */
    private OblafenServiceBinder oblafenServiceBinder;
    /**
     * Created once in the constructor and never reassigned. The same object is registered as the
     * listener on every client and service, and getListenerManager hands out this instance so
     * other code can read from that single sink.
     */
    private ListenerManager listenerManager;
    /**
     * Built once alongside the listener manager and only exposed through getInternalSDKManagers;
     * the controller itself does not use it further.
     */
    private InternalSDKManagers internalSDKManagers;

    /**
     * Runs only from getInstance, so ThreadManager.create is called once per controller. A single
     * controller exists per class loader, so it is called once in the normal case.
     */
    private OblafenController() {
        Log.add(TAG + ": <INIT>");
        listenerManager = new ListenerManager();
        internalSDKManagers = new InternalSDKManagers();
        ThreadManager.create();
    }

    /**
     * The method is synchronized on the class, so two threads that call it at first use cannot
     * build two controllers and, with them, two separate listener managers that would split
     * callbacks.
     */
    public static synchronized OblafenController getInstance() {
        if (instance == null) {
            instance = new OblafenController();
        }
        return instance;
    }

    /**
     * Static, so a push can be handled before the controller or binder exists. The message is
     * written to preferences before the service is started, so the value is already stored by the
     * time the service runs. Any exception, including startService being refused by the platform
     * while the app is in the background, is logged and swallowed, and the caller gets no failure
     * signal.
     */
    public static void handlePushNotification(Context context, String message) {
        try {
            Log.add(TAG, ": handlePushNotification: Message json: " + message);
            PreferencesController.setPreference(context, "PENDING_PUSH_NOTIFICATION", message);
            Intent serviceIntent = new Intent(context, OblafenService.class);
            serviceIntent.setAction("com.oblafen.service.ACTION_START_SERVICE");
            context.startService(serviceIntent);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Registers the shared listener manager on one client, then on each optional service it
     * offers. Everything runs in one try block, so the first exception stops all later
     * registrations. For example, a throw while fetching "chat" leaves chatbot, group chat, file
     * transfer and the rest without listeners, and the exception is only logged. A null client or
     * a service whose type does not match its cast ends up the same way.
     */
    private void setOblafenClientListeners(OblafenClient oblafenClient) {
        Log.add(TAG, ": setOblafenClientListeners: oblafenClient=" + oblafenClient);
        try {
            oblafenClient.addClientStateListener(listenerManager);
            oblafenClient.addProvisioningListener(listenerManager);
            // The step and the state may already be set before the listeners were added (a phone's
            // IMS stack registers before the app binds), so both are reported now and the screens
            // and managers listening match them.
            listenerManager.onProvisioningStepChanged(oblafenClient.getOblafenClientId(), oblafenClient.getProvisioningStep());
            listenerManager.onClientStateChanged(oblafenClient.getOblafenClientId(), oblafenClient.getClientState());
            oblafenClient.addPridResponseListener(listenerManager);

            // Like the services below, the "uce" service is skipped if the client does not
            // provide it.
            UCEService uceService = (UCEService) oblafenClient.getService("uce");
            if (uceService != null) {
                uceService.addListener(listenerManager);
            }

            ChatService chatService = (ChatService) oblafenClient.getService("chat");
            if (chatService != null) {
                chatService.addIsComposingListener(listenerManager);
                chatService.addMessagingListener(listenerManager);
            }

            ChatbotService chatbotService = (ChatbotService) oblafenClient.getService("chatbot");
            if (chatbotService != null) {
                // ListenerManager implements several listener interfaces, and addListener is
                // overloaded. Each cast picks one overload, so the same object is registered once
                // as a MessagingListener and once as a ChatbotListener; without the casts the call
                // would be ambiguous and would not compile.
                chatbotService.addListener((MessagingListener) listenerManager);
                chatbotService.addListener((ChatbotListener) listenerManager);
            }

            GroupChatService groupChatService = (GroupChatService) oblafenClient.getService("groupchat");
            if (groupChatService != null) {
                groupChatService.addGroupChatListener(listenerManager);
                groupChatService.addMessagingListener(listenerManager);
                groupChatService.addIsComposingListener(listenerManager);
            }

            FileTransferService fileTransferService = (FileTransferService) oblafenClient.getService("filetransfer");
            if (fileTransferService != null) {
                fileTransferService.addListener(listenerManager);
                fileTransferService.addMessagingListener(listenerManager);
            }

            LocationService locationService = (LocationService) oblafenClient.getService("location");
            if (locationService != null) {
                locationService.addMessagingListener(listenerManager);
            }

            // This id must be the same literal that getSessionService uses; a different spelling
            // would make the service look absent and quietly skip this registration.
            SharedSessionService sessionService = (SharedSessionService) oblafenClient.getService("SharedSessionService");
            if (sessionService != null) {
                sessionService.addListener(listenerManager);
            }

            MessageStoreService messageStoreService = (MessageStoreService) oblafenClient.getService("message_store");
            if (messageStoreService != null) {
                // Same overload selection as in the chatbot block: the object is registered once
                // for messaging callbacks and once for message store callbacks.
                messageStoreService.addListener((MessagingListener) listenerManager);
                messageStoreService.addListener((MessageStoreListener) listenerManager);
            }

            VoicemailService vmService = (VoicemailService) oblafenClient.getService("voicemail");
            if (vmService != null) {
                vmService.addVisualVoicemailListener(listenerManager);
                vmService.addUnseenVoicemailListener(listenerManager);
            }

            // The getter is called twice, once for the null test and once to register, so the
            // registration uses whatever object the second call returns.
            if (oblafenClient.getBroadworksCallPark() != null)
                oblafenClient.getBroadworksCallPark().addListener(listenerManager);

            if (oblafenClient.getBroadworksSca() != null)
                oblafenClient.getBroadworksSca().addListener(listenerManager);

            BroadworksAnywhereService broadworksAnywhereService = (BroadworksAnywhereService) oblafenClient.getService("broadworks_anywhere");
            if (broadworksAnywhereService != null) {
                broadworksAnywhereService.addListener(listenerManager);
            }

            BroadworksCallsService broadworksCallsService = (BroadworksCallsService) oblafenClient.getService("broadworks_calls");
            if (broadworksCallsService != null) {
                broadworksCallsService.addListener(listenerManager);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Returns null without touching the manager when the SDK is not ready. Otherwise listeners are
     * attached right away, so the new client's current provisioning step and state are replayed to
     * the listener manager before the client is returned.
     */
    public OblafenClient addOblafenClient(String oblafenClientId, String normalizedNumber) {
        Log.add(TAG, ": addOblafenClient: oblafenClientId=" + oblafenClientId + ", normalizedNumber=" + normalizedNumber);
        if (isSdkBoundAndReady()) {
            OblafenClient oblafenClient = getOblafenManager().addOblafenClient(oblafenClientId, normalizedNumber);
            setOblafenClientListeners(oblafenClient);
            return oblafenClient;
        }
        return null;
    }

    /**
     * Only constructs the binder. Until it reports bound and ready, isSdkBoundAndReady stays
     * false, so initController and the getters have no effect yet.
     */
    public void createOblafenServiceBinder(Context context, OblafenServiceListener serviceListener) {
        Log.add(TAG, ": createOblafenServiceBinder");
        oblafenServiceBinder = new OblafenServiceBinder(context, serviceListener, OblafenService.class);
    }

    /**
     * Returns null in any of these cases: the SDK is not ready, the client id is unknown, the
     * client has no shared-line object, or the client has no local URI. The local URI and
     * lineIndex are passed unchanged to bargeOrRetrieveCall.
     */
    public MMtelSession doBargeInOrRetrieve(String oblafenClientId, int lineIndex) {
        Log.add(TAG, ": doBargeInOrRetrieve: oblafenClientId=", oblafenClientId, " networkLineIndex=" + lineIndex);

        if (isSdkBoundAndReady()) {
            OblafenClient oblafenClient = getOblafenManager().getOblafenClientById(oblafenClientId);
            if (oblafenClient != null) {
                BroadworksSca sca = oblafenClient.getBroadworksSca();
                String myselfMdn = oblafenClient.getLocalUserUri();

                if (sca != null && myselfMdn != null) {
                    return sca.bargeOrRetrieveCall(myselfMdn, lineIndex);
                }
            }
        }
        return null;
    }

    /**
     * Global service held by the manager rather than by one client, so it takes no client id.
     */
    public AudioManagerService getAudioManagerService() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getAudioManagerService();
        }
        else {
            return null;
        }
    }

    /**
     * Each no-argument service getter resolves the current client id first. When the SDK is not
     * ready that id is null, and getOblafenClientById then returns null before the id is used, so
     * the result is null. A ready SDK is checked twice on this path, once for the id and once for
     * the lookup.
     */
    public BroadworksAnywhereService getBroadworksAnywhereService() {
        return getBroadworksAnywhereService(getCurrentOblafenClientId());
    }

    /**
     * The generic lookup result is cast to the expected type. A service stored under this id with
     * a different type would throw ClassCastException, which is not caught here.
     */
    public BroadworksAnywhereService getBroadworksAnywhereService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (BroadworksAnywhereService) oblafenClient.getService("broadworks_anywhere") : null;
    }

    public BroadworksCallsService getBroadworksCallsService() {
        return getBroadworksCallsService(getCurrentOblafenClientId());
    }

    public BroadworksCallsService getBroadworksCallsService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (BroadworksCallsService) oblafenClient.getService("broadworks_calls") : null;
    }

    public ChatService getChatService() {
        return getChatService(getCurrentOblafenClientId());
    }

    public ChatService getChatService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (ChatService) oblafenClient.getService("chat") : null;
    }

    public ChatbotService getChatbotService() {
        return getChatbotService(getCurrentOblafenClientId());
    }

    public ChatbotService getChatbotService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (ChatbotService) oblafenClient.getService("chatbot") : null;
    }

    /**
     * An unknown client and an unready SDK are both reported as STATE_UNREGISTERED, so callers
     * cannot tell a signed-out account from an unavailable service.
     */
    public ClientState getClientState(String oblafenClientId) {
        Log.add(TAG, ": getClientState: oblafenClientId=", oblafenClientId);
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? oblafenClient.getClientState() : ClientState.STATE_UNREGISTERED;
    }

    public OblafenClient getCurrentOblafenClient() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getCurrentOblafenClient();
        } else {
            return null;
        }
    }

    /**
     * Returns null when not ready; the no-argument service getters depend on this to turn an
     * unready SDK into a null result.
     */
    public String getCurrentOblafenClientId() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getCurrentOblafenClientId();
        } else {
            return null;
        }
    }

    public FileTransferService getFileTransferService() {
        return getFileTransferService(getCurrentOblafenClientId());
    }

    public FileTransferService getFileTransferService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (FileTransferService) oblafenClient.getService("filetransfer") : null;
    }

    public GeoLocationService getGeoLocationService() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getGeoLocationService();
        } else {
            return null;
        }
    }

    public GroupChatService getGroupChatService() {
        return getGroupChatService(getCurrentOblafenClientId());
    }

    public GroupChatService getGroupChatService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (GroupChatService) oblafenClient.getService("groupchat") : null;
    }

    public InternalSDKManagers getInternalSDKManagers() {
        return internalSDKManagers;
    }

    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    public LocationService getLocationService() {
        return getLocationService(getCurrentOblafenClientId());
    }

    public LocationService getLocationService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (LocationService) oblafenClient.getService("location") : null;
    }

    public MessageStoreService getMessageStoreService() {
        return getMessageStoreService(getCurrentOblafenClientId());
    }

    public MessageStoreService getMessageStoreService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (MessageStoreService) oblafenClient.getService("message_store") : null;
    }

    /**
     * Looks the client up twice, once for the null test and once to read its local URI.
     */
    public String getMyselfUri(String oblafenClientId) {
        Log.add(TAG, ": getMyselfUri: oblafenClientId=", oblafenClientId);
        if (isSdkBoundAndReady()) {
            if (getOblafenManager().getOblafenClientById(oblafenClientId) != null) {
                return getOblafenManager().getOblafenClientById(oblafenClientId).getLocalUserUri();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The central client lookup that the per-service getters share. It never reaches the manager
     * unless the SDK is bound and ready, which is why they can safely receive a null id.
     */
    public OblafenClient getOblafenClientById(String oblafenClientId) {
        Log.add(TAG, ": getOblafenClientById: oblafenClientId=", oblafenClientId);
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getOblafenClientById(oblafenClientId);
        } else {
            return null;
        }
    }

    /**
     * Returns null when not ready, so callers must handle null as well as an empty array.
     */
    public String[] getOblafenClientIds() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getOblafenClientIds();
        } else {
            return null;
        }
    }

    /**
     * Checks only that the binder field is set, not that it is bound or ready, and returns
     * whatever the binder gives, which may itself be null. setListeners relies on this weaker
     * check.
     */
    public OblafenManager getOblafenManager() {
        if (oblafenServiceBinder == null) {
            Log.add(TAG, ": getOblafenManager: oblafenServiceBinder is null");
            return null;
        }

        return oblafenServiceBinder.getOblafenManager();
    }

    public OblafenServiceBinder getOblafenServiceBinder() {
        return oblafenServiceBinder;
    }

    public OblafenClientListener getService(String oblafenClientId, String serviceId) {
        if (isSdkBoundAndReady()) {
            // The client lookup is not null-checked, so an unknown oblafenClientId throws rather
            // than returning null. The per-service getters avoid this by going through
            // getOblafenClientById.
            return getOblafenManager().getOblafenClientById(oblafenClientId).getService(serviceId);
        } else {
            return null;
        }
    }

    /**
     * The list contains only OblafenService.
     */
    public List<Class> getServicesToStop() {
        // Builds a new list on each call, so a caller can change it without affecting later calls.
        List<Class> serviceList = new ArrayList<>();
        serviceList.add(OblafenService.class);
        return serviceList;
    }

    public SharedSessionService getSessionService() {
        return getSessionService(getCurrentOblafenClientId());
    }

    public SharedSessionService getSessionService(String oblafenClientId) {
        Log.add(TAG, ": getSessionService: oblafenClientId=", oblafenClientId);

        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (SharedSessionService) oblafenClient.getService("SharedSessionService") : null;
    }

    /**
     * Returns the default unless the stored value is non-empty and made only of digits. For
     * example, "42" gives 42, while "-1", " 7" and "3.5" give defaultValue because isDigitsOnly
     * rejects signs, spaces and dots. A digit string too large for an int, such as "99999999999",
     * passes the check, and then parseInt throws NumberFormatException, which is not caught.
     */
    public int getSetting(String name, int defaultValue) {
        Log.addLog(TAG + ": getSetting: name=", name);
        if (isSdkBoundAndReady()) {
            String value = getOblafenManager().getConfig(name);
            if (!TextUtils.isEmpty(value)) {
                if (TextUtils.isDigitsOnly(value)) {
                    return Integer.parseInt(value);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Passes the raw config value through, so the result may be null or empty even when ready.
     */
    public String getSetting(String name) {
        Log.addLog(TAG + ": getSetting: name=", name);
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getConfig(name);
        } else {
            return null;
        }
    }

    /**
     * Null and empty string both map to the default; for example, a stored "" returns
     * defaultValue, while " " is not empty and is returned as is.
     */
    public String getSetting(String name, String defaultValue) {
        Log.addLog(TAG + ": getSetting: name=", name);
        if (isSdkBoundAndReady()) {
            String value = getOblafenManager().getConfig(name);
            if (!TextUtils.isEmpty(value)) {
                return value;
            } else {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public TelephonyService getTelephonyService() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getTelephonyService();
        } else {
            return null;
        }
    }

    public UCEService getUCEService() {
        return getUCEService(getCurrentOblafenClientId());
    }

    public UCEService getUCEService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (UCEService) oblafenClient.getService("uce") : null;
    }

    public VideoCameraService getVideoCameraService() {
        if (isSdkBoundAndReady()) {
            return getOblafenManager().getVideoCameraService();
        } else {
            return null;
        }
    }

    public VoicemailService getVoicemailService() {
        return getVoicemailService(getCurrentOblafenClientId());
    }

    public VoicemailService getVoicemailService(String oblafenClientId) {
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        return (oblafenClient != null) ? (VoicemailService) oblafenClient.getService("voicemail") : null;
    }

    /**
     * Attaches listeners only when the SDK is already bound and ready. Otherwise it only logs and
     * schedules nothing, so a caller must call it again once the service is ready.
     */
    public void initController(Context context) {
        Log.add(TAG, ": initController: isSdkBoundAndReady=", isSdkBoundAndReady());

        if (isSdkBoundAndReady()) {
            setListeners();
        } else {
            Log.add(TAG, ": initController: service not ready or bound");
        }
    }

    /**
     * FirebaseApp.initializeApp returns null when no Firebase options are configured, and in that
     * case the stored token is cleared to null. getToken may also return null before a token
     * exists, and that null is stored too. Every path returns true.
     */
    public boolean initializeFCM(Context context) {
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
        String fcmToken = "";

        if (firebaseApp != null) {
            fcmToken = FirebaseInstanceId.getInstance(firebaseApp).getToken();
            PreferencesController.setPreference(context, "USER_PREF_FCM_TOKEN", fcmToken);
        } else {
            PreferencesController.setPreference(context, "USER_PREF_FCM_TOKEN", null);
        }

        Log.add(TAG, ": initializeFCM: firebaseApp=" + firebaseApp + " token=" + fcmToken);
        return true;
    }

    /**
     * Returns true for the REGISTERED, RECONNECTING and UNREGISTERED states and false for any
     * other state. If the manager returns no client for the id, the state call throws
     * NullPointerException, which is not caught here.
     */
    public boolean isPostRegistration(String oblafenClientId) {
        Log.add(TAG, ": isPostRegistration: oblafenClientId=", oblafenClientId);

        if (isSdkBoundAndReady()) {
            boolean postRegistration = false;

            ClientState state = getOblafenManager().getOblafenClientById(oblafenClientId).getClientState();

            if (state == ClientState.STATE_REGISTERED ||
                    state == ClientState.STATE_RECONNECTING ||
                    state == ClientState.STATE_UNREGISTERED) {
                postRegistration = true;
            }

            return postRegistration;
        }

        return false;
    }

    /**
     * Checks run in order: binder present, then bound, then ready, and each failure logs its own
     * reason. Public getters often run this more than once per call; getChatService(), for
     * example, runs it once to get the current id and again in the lookup.
     */
    public boolean isSdkBoundAndReady() {

        if (getOblafenServiceBinder() == null) {
            Log.add(TAG, ": isSdkBoundAndReady: oblafenServiceBinder is null");
            return false;
        }

        if (!getOblafenServiceBinder().isServiceBound()) {
            Log.add(TAG, ": isSdkBoundAndReady: oblafenService not bound");
            return false;
        }

        if (!getOblafenServiceBinder().isServiceReady()) {
            Log.add(TAG, ": isSdkBoundAndReady: oblafenService not ready");
            return false;
        }

        return true;
    }

    /**
     * True once any client is REGISTERED; the loop stops at the first match. For example, with ids
     * [a, b] where a is RECONNECTING and b is REGISTERED, it checks both and returns true. A null
     * or empty id array gives false.
     */
    public boolean isSignedIn() {
        boolean signedIn = false;

        if (isSdkBoundAndReady()) {
            String[] oblafenClientIds = getOblafenManager().getOblafenClientIds();
            if (oblafenClientIds != null && oblafenClientIds.length > 0) {
                for (String oblafenClientId : oblafenClientIds) {
                    ClientState clientState = getOblafenManager().getOblafenClientById(oblafenClientId).getClientState();
                    Log.add(TAG, ": isSignedIn: clientState=", clientState, " oblafenClientId=", oblafenClientId);

                    if (clientState == ClientState.STATE_REGISTERED) {
                        signedIn = true;
                        Log.add(TAG, ": isSignedIn: state registered, return true");
                        break;
                    }
                }
            }
        } else {
            Log.add(TAG, ": isSignedIn: service state not ready, return false");
            return false;
        }

        return signedIn;
    }

    /**
     * Only STATE_REGISTERED counts, so a RECONNECTING client gives false. As in
     * isPostRegistration, a missing client for the id makes the state call throw.
     */
    public boolean isSignedInById(String oblafenClientId) {
        Log.add(TAG, ": isSignedInById: oblafenClientId=", oblafenClientId);
        if (isSdkBoundAndReady()) {
            ClientState clientState = getOblafenManager().getOblafenClientById(oblafenClientId).getClientState();
            return (clientState == ClientState.STATE_REGISTERED) ? true : false;
        }
        return false;
    }

    public void refreshAudioRoute() {
    }

    /**
     * Does nothing when the SDK is not ready; each getGeoLocationService call checks readiness
     * again.
     */
    public void refreshLocationManually() {
        Log.add(TAG, ": refreshLocationManually");
        if (getGeoLocationService() != null) {
            getGeoLocationService().refreshLocationManually();
        }
    }

    /**
     * Hands the context to the log submission screen and does no SDK readiness check, so it can
     * run while the service is unbound.
     */
    @SuppressLint("MissingPermission")
    public void sendLogsToCap(Context context) {
        SubmitLogCatActivity.launch(context);
    }

    /**
     * The value is dropped without an error when the SDK is not ready.
     */
    public void setConfig(String name, String value) {
        Log.add(TAG + ": setConfig: name=", name, ", value=", value);
        if (isSdkBoundAndReady()) {
            getOblafenManager().setConfig(name, value);
        }
    }

    /**
     * Needs only a non-null manager, not the full bound-and-ready check. Each client's listeners
     * are registered first, with their state replayed, and then the global telephony, audio and
     * mobile-technology listeners; each step calls getOblafenManager again.
     */
    public void setListeners() {

        if (getOblafenManager() == null) {
            Log.addLog(TAG + ": setListeners: oblafenManager null, ignore setListeners");
            return;
        }

        // iterate all client ids and init oblafen clients
        String[] oblafenClientIds = getOblafenManager().getOblafenClientIds();
        OblafenClient oblafenClient = null;
        // getOblafenClientIds is not null-checked here, unlike in isSignedIn. A null array from the
        // manager throws before any listener is attached.
        for (int i = 0; i < oblafenClientIds.length; i++) {
            Log.addLog(TAG + ": setListeners: initializing oblafenClient id : ", oblafenClientIds[i]);
            oblafenClient = getOblafenManager().getOblafenClientById(oblafenClientIds[i]);
            setOblafenClientListeners(oblafenClient);
        }

        // telephony listeners
        TelephonyService telephonyService = getOblafenManager().getTelephonyService();

        if (telephonyService != null) {
            telephonyService.addTelephonyServiceListener(listenerManager);
            telephonyService.addTelephonyStateListener(listenerManager);
            telephonyService.addDialogInfoListener(listenerManager);
            telephonyService.addCallHandoverListener(listenerManager);
            telephonyService.addCallSessionListener(listenerManager);
            telephonyService.addVideoCallSessionListener(listenerManager);
        }

        // audio listeners
        AudioManagerService amService = getOblafenManager().getAudioManagerService();
        if (amService != null)
            amService.addListener(listenerManager);

        // Add listener for mobile technology change
        getOblafenManager().addMobileTechnologyChangeListener(listenerManager);

        Log.add(TAG + ": setListeners: done in portal");
    }

    /**
     * Returns without action when the SDK is not ready or the client id is unknown. The identity
     * is set to two empty strings and null, and then signIn is called. An exception from either
     * call is logged and not rethrown, so the caller cannot tell whether sign-in started.
     */
    public void signInById(String oblafenClientId) {
        Log.add(TAG, ": signInById: oblafenClientId=", oblafenClientId);
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        if (oblafenClient != null) {
            try {
                oblafenClient.setUserIdentity("", "", null);
                oblafenClient.signIn();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Same guards as signInById: does nothing when not ready or the client is unknown, and any
     * exception from signOut is only logged.
     */
    public void signOut(String oblafenClientId) {
        Log.add(TAG, ": signOut: oblafenClientId=", oblafenClientId);
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        if (oblafenClient != null) {
            try {
                oblafenClient.signOut();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * The annotation only silences the lint permission check for this method. It does nothing when
     * the SDK is not ready; otherwise enable chooses between startCapture(true) and stopCapture on
     * the manager.
     */
    @SuppressLint("MissingPermission")
    public void toggleClientLogging(Context context, boolean enable) {
        Log.add(TAG, ": toggleClientLogging: isEnabled=", enable);
        if (!isSdkBoundAndReady()) {
            return;
        }
        OblafenManager oblafenManager = getOblafenManager();
        if (enable) {
            oblafenManager.startCapture(true);
        } else {
            oblafenManager.stopCapture();
        }
    }

    /**
     * Same pattern as toggleClientLogging, using the manager's pcap trace start and stop calls,
     * and it is ignored when the SDK is not ready.
     */
    public void toggleNetworkTraceLogging(Context context, boolean enable) {
        Log.add(TAG, ": toggleNetworkTraceLogging: isEnabled=", enable);
        if (!isSdkBoundAndReady()) {
            return;
        }
        OblafenManager oblafenManager = getOblafenManager();
        if (enable) {
            oblafenManager.startPcapTrace(true);
        } else {
            oblafenManager.stopPcapTrace();
        }
    }
}
