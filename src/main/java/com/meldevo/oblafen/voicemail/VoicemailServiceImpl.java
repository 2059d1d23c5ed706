/*
 * Connects the app's voicemail service interface to a visual voicemail SDK client and to a native
 * voicemail manager, which carries SIP status messages and MWI notifications. The constructor
 * creates the native manager and seeds default server config values. It then posts SDK client
 * creation to a main-looper handler, so the client stays null until that runnable runs. The first
 * sign-in after a client is created posts initialization: the client is reset if the stored
 * provisioned URI no longer matches or its database reports an encryption error, and then it
 * either syncs and fetches server config or sends a status query. Payloads from the native manager
 * go to the SDK first. SDK provisioning, connection and management events are translated into app
 * event types and passed to registered listeners. Sync flags, retry and legacy counts, reset flags
 * and several PreferencesController keys are shared across these paths.
 */
package com.meldevo.oblafen.voicemail;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.oblafen.service.ClientBaseService;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.ndk.sip.SipUri;
import com.meldevo.ndk.verizon.Constants;
import com.meldevo.ndk.verizon.Factory;
import com.meldevo.ndk.verizon.VoicemailListener;
import com.meldevo.ndk.verizon.VoicemailManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.pelvatix.visualvoicemail.api.IVzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.api.VzVisualVoicemailClientFactory;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientState;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.ConfigKey;
import com.pelvatix.visualvoicemail.api.enums.DefaultDbImplType;
import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingKey;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.MessagePayloadType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.StatusQueryKey;
import com.pelvatix.visualvoicemail.api.enums.SynchType;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;
import com.pelvatix.visualvoicemail.api.events.IProvisioning;
import com.pelvatix.visualvoicemail.api.events.IVoicemailManagement;
import com.pelvatix.visualvoicemail.api.events.IVoicemailServerConnection;
import com.pelvatix.visualvoicemail.api.events.IncomingMessageAsyncResult;
import com.pelvatix.visualvoicemail.api.events.ProvisioningEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementAttachmentEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementGreetingEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementMessageEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailServerConnectionEventArgs;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.PridResponseListener;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.settings.Network;
import oblafen.settings.PreferencesController;
import oblafen.utils.DatabaseUtils;
import oblafen.voicemail.GreetingType;
import oblafen.voicemail.ServerUsageKey;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;
import oblafen.voicemail.VoicemailService;

/**
 * Acts at once as the public voicemail service, as the receiver of the SDK's provisioning, server
 * connection and management events, as the native voicemail manager's listener, and as a PRID
 * response listener registered on the client.
 */
public class VoicemailServiceImpl extends ClientBaseService implements VoicemailService, IProvisioning, IVoicemailServerConnection, IVoicemailManagement, VoicemailListener, PridResponseListener {

    private static final String TAG = "VoicemailServiceImpl";
    /**
     * Subdirectory under the app's files directory where the SDK stores attachments; it is created
     * on each client creation if missing.
     */
    private static final String ATTACHMENT_DIRECTORY = "VVM_Attachments/";
    /**
     * Subdirectory under the app's files directory that holds the SDK database; it is created
     * alongside the attachment directory.
     */
    private static final String DB_DIRECTORY = "VVM/";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. This is computed in int
     * arithmetic and fits well below the int limit before widening to long.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    // sync state
    private boolean isSyncing = false;
    /**
     * Set only when an ERROR connection event arrives while a sync is running, and cleared by the
     * next SYNCH_BEGIN. SYNCH_END reads it to decide whether to publish the count, and onSignIn
     * reads it to retry the sync.
     */
    private boolean isLastSyncFailure = false;

    /**
     * Null until the posted creation runnable succeeds, and set back to null during
     * unregisterAndReInit. Most methods check it, directly or through
     * isVisualVoicemailProvisioned, and return defaults while it is absent.
     */
    private IVzVisualVoicemailClient visualVoicemailClient;
    private VzVisualVoicemailClientFactory visualVoicemailClientFactory;
    /**
     * Each listener appears at most once because of the contains check in the add method.
     * Callbacks iterate over an array snapshot, so a listener that removes itself during a
     * callback does not disturb the loop.
     */
    private final List<VisualVoicemailListener> visualVoicemailListeners = new ArrayList<VisualVoicemailListener>(3);
    private final List<UnseenVoicemailListener> unseenVoicemailListeners = new ArrayList<UnseenVoicemailListener>(3);
    /**
     * Starts with local defaults. A successful fetch replaces the whole map with the server's map,
     * so any key the server omits then falls back to the caller's default value.
     */
    private Map<ServerConfigKey, String> serverConfigKeys = new HashMap<>();

    /**
     * Counts successful resets performed by resetAsync, which stops resetting once three have
     * happened. It returns to zero when the SDK consumes a STATUS payload.
     */
    private int retryCount = 0;
    /**
     * Unseen count taken from MWI notifications or unsolicited messages. It is returned by
     * getUnseenVoicemailCount when visual voicemail is not provisioned, and zeroed when the client
     * is recreated.
     */
    private int legacyVoicemailCount = 0;
    /**
     * Set by a status message timeout and never cleared in this class. Once it is set,
     * sendVisualVoicemailStatusMessage sends nothing for the lifetime of this instance.
     */
    private boolean isVVMDisabledByTimeout;
    /**
     * Marks a deprovisioning that this code requested through a reset. The next non-PROVISIONED
     * event then leads to recreating the client, or to nothing, instead of falling back to an MWI
     * subscription.
     */
    private boolean isManualDeprovisioning;

    /**
     * Bound to the main looper. Client creation, initialization, provisioning state handling and
     * the delayed status send all run through it, in the order they were posted.
     */
    private Handler handler;
    private VoicemailManager voicemailManager;
    /**
     * Set by a successful resetAsync and consumed by the next non-PROVISIONED event, which tears
     * down and recreates the SDK client.
     */
    private boolean isReInitNecessary;
    private ContactsDBFacade contactsDBFacade;
    /**
     * Cleared every time a client is created and set by onSignIn. As a result, initialization is
     * posted at most once per created client, even across repeated sign-ins.
     */
    private boolean isInitializationDone;

    /**
     * The handler must exist before createVisualVoicemailClient is called, because that method
     * posts the SDK creation onto it.
     */
    public VoicemailServiceImpl(OblafenManager oblafenManager, OblafenClient client) {
        super(oblafenManager, client);
        Log.add(TAG, ": <INIT>");
        handler = new Handler(client.getContext().getMainLooper());
        // Registers for PRID responses so that onRemovePridResponse can recreate the client when
        // this device is removed.
        client.addPridResponseListener(this);
        voicemailManager = Factory.newVoicemailManager(client.getSipClientPeer());
        voicemailManager.addListener(this);
        contactsDBFacade = new ContactsDBFacade(client.getContext());

        // These defaults answer getVisualVoicemailConfig until fetchVoicemailServerConfigkeys
        // succeeds. For example, MAX_INBOX_MESSAGE_TOTAL_NUM reads as 20 before then.
        serverConfigKeys.put(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS, "10");
        serverConfigKeys.put(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS, "120");
        serverConfigKeys.put(ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB, "20480");
        serverConfigKeys.put(ServerConfigKey.MAX_INBOX_MESSAGE_TOTAL_NUM, "20");
        serverConfigKeys.put(ServerConfigKey.MAX_GREETINGS_MESSAGE_TOTAL_NUM, "4");
        // Allowed greeting types are kept as a single comma-joined string of the three
        // GreetingType values.
        serverConfigKeys.put(ServerConfigKey.GREETING_TYPES_ALLOWED,
                GreetingType.PHONENUMBER + "," +
                GreetingType.NAME + "," +
                GreetingType.CUSTOM);

        visualVoicemailClientFactory = new VzVisualVoicemailClientFactory();
        createVisualVoicemailClient();
    }

    /**
     * Builds the SDK configuration on the caller's thread, then posts the actual construction to
     * the handler. Callers must therefore not assume the client exists when this method returns.
     */
    private void createVisualVoicemailClient() {
        Log.add(TAG, ": createVisualVoicemailClient");
        // Resetting this flag lets the next onSignIn post initialization again for the new client.
        isInitializationDone = false;
        File dbDir = new File(oblafenClient.getContext().getFilesDir(), DB_DIRECTORY);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        File attachmentDir = new File(oblafenClient.getContext().getFilesDir(), ATTACHMENT_DIRECTORY);
        if (!attachmentDir.exists()) {
            attachmentDir.mkdirs();
        }

        //Configuration for Android OS
        HashMap<ConfigKey, Object> configuration = new HashMap<>();
        configuration.put(ConfigKey.ATTACHMENT_DIRECTORY, attachmentDir.getAbsolutePath());
        configuration.put(ConfigKey.DB_DIRECTORY, dbDir.getAbsolutePath());
        configuration.put(ConfigKey.DB_IMPL, DefaultDbImplType.ANDROID);
        configuration.put(ConfigKey.LOGGING_IMPL, DefaultImplType.ANDROID);
        configuration.put(ConfigKey.IMPL_CONTEXT, oblafenClient.getContext());
        // The database password is placed in the configuration map. For this reason only the map's
        // key set is ever logged.
        configuration.put(ConfigKey.CRYPTO_KEY, DatabaseUtils.getDbPassword(oblafenClient.getContext()));
        configuration.put(ConfigKey.CERT_PINS, oblafenManager.getConfig("Security.PinnedRootCertificateHash"));

        // Lab networks select the SDK's TEST environment; every other network selects PRODUCTION.
        boolean isLabNetwork = Network.create(oblafenClient.getNetworkName()).isLabNetwork();
        Log.add(TAG, ": createVisualVoicemailClient: isLabNetwork=", isLabNetwork);
        configuration.put(ConfigKey.ENVIRONMENT_TYPE, isLabNetwork? EnvironmentType.TEST: EnvironmentType.PRODUCTION);
        Log.add(TAG, ": createVisualVoicemailClient: run in background");
        handler.post(() -> {
            long time0 = System.currentTimeMillis();
            Log.add(TAG, ": createVisualVoicemailClient: run");
            try{
               // If construction throws VzVisualVoicemailException, the field keeps its previous
               // value, which is null after unregisterAndReInit or at first creation.
               // Null-checking methods then fall back to their defaults.
               visualVoicemailClient = visualVoicemailClientFactory.createVzVisualVoicemailClient(
                        ClientType.REAL,
                        configuration
                );
                visualVoicemailClient.setLoggingLevel(LogLevel.VERBOSE);
                // only the keys are logged, the configuration holds the database password
                Log.add(TAG, ": createVisualVoicemailClient: visualVoicemailClientFactory.createVzVisualVoicemailClient(", ClientType.REAL, ",", configuration.keySet(), ")");
                // Registration errors are caught separately. A client that was created but failed
                // to register events therefore stays assigned, although it sends no events to this
                // class.
                try {
                    // register provisioning response event
                    visualVoicemailClient.registerProvisioningEvents(this);
                    visualVoicemailClient.registerVoicemailServerConnectionEvents(this);
                    visualVoicemailClient.registerVoicemailManagementEvents(this);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }

            }catch (VzVisualVoicemailException e) {
                Log.printStackTrace(e);
            }
            Log.add(TAG, ": createVisualVoicemailClient: init time=", (System.currentTimeMillis() - time0));
        });
    }

    /**
     * Blocks on the SDK's config future. The shared map is replaced only by a non-null result; on
     * null or an exception the previous values, or the local defaults, stay in use.
     */
    private void fetchVoicemailServerConfigkeys() {
        long t0 = System.currentTimeMillis();
        Map<ServerConfigKey, String> temp_serverConfigKeys;
        try {
            Log.add(TAG, ": fetchVoicemailServerConfigkeys");
            temp_serverConfigKeys = visualVoicemailClient.getVoicemailServerConfigAsync().get();
            if (temp_serverConfigKeys != null) {
                serverConfigKeys = temp_serverConfigKeys;
            }

        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": fetchVoicemailServerConfigkeys: time=", System.currentTimeMillis() - t0);
    }

    /**
     * Reads the previously stored V4B_VOICEMAIL_COUNT, stores the new count, and broadcasts an
     * intent limited to this app's package that carries both counts. It then notifies unseen-count
     * listeners. For example, a stored 2 and a new 5 send EXTRA_MESSAGE_COUNT=5 and
     * EXTRA_OLD_MESSAGE_COUNT=2.
     */
    private void fireNewVoicemailCount(int newMessageCount) {
        Log.add(TAG, ": fireNewVoicemailCount: newMessageCount=" + newMessageCount);
        int oldMessageCount = PreferencesController.getIntPreference(oblafenClient.getContext(), "V4B_VOICEMAIL_COUNT", 0);
        PreferencesController.setPreference(oblafenClient.getContext(), "V4B_VOICEMAIL_COUNT", newMessageCount);
        Log.add(TAG, ": fireNewVoicemailCount: oldCount=" + oldMessageCount);
        Intent intent = new Intent();
        intent.setAction("com.oblafen.sdk.ACTION_NEW_VOICEMAIL");
        intent.putExtra("EXTRA_MESSAGE_COUNT", newMessageCount);
        intent.putExtra("EXTRA_OLD_MESSAGE_COUNT", oldMessageCount);
        intent.setPackage(oblafenClient.getContext().getPackageName());
        oblafenClient.getContext().sendBroadcast(intent);
        Log.add(TAG, ": fireNewVoicemailCount: intent sent");
        UnseenVoicemailListener[] listeners = getUnseenVoicemailListeners();
        for(UnseenVoicemailListener listener : listeners) {
            if(listener != null) listener.onVoicemailUnseenCount(newMessageCount);
        }
        Log.add(TAG, ": fireNewVoicemailCount: listener called");
    }

    /**
     * Returns a snapshot so that listeners can be added or removed while a notification loop runs.
     */
    private UnseenVoicemailListener[] getUnseenVoicemailListeners() {
        return unseenVoicemailListeners.toArray(new UnseenVoicemailListener[0]);
    }

    private VisualVoicemailListener[] getVisualVoicemailListeners() {
        return visualVoicemailListeners.toArray(new VisualVoicemailListener[0]);
    }

    /**
     * Negative counts are ignored. The first accepted count sets V4B_VOICEMAIL_UNSOLICITED; from
     * then on onMwiNotify ignores MWI counts and subscribeToMwi stops subscribing.
     */
    private void handleUnsolicitedVoicemailMessage(int newMessageCount) {
        Log.add(TAG, ": handleUnsolicitedVoicemailMessage: newMessageCount=" + newMessageCount);
        if(newMessageCount >= 0) {
            // activate the V4B_VOICEMAIL_UNSOLICITED pref
            if(!PreferencesController.getBooleanPreference(oblafenClient.getContext(), "V4B_VOICEMAIL_UNSOLICITED", false)) {
                Log.addLog(TAG, ": handleUnsolicitedVoicemailMessage: setting V4B_VOICEMAIL_UNSOLICITED pref");
                PreferencesController.setPreference(oblafenClient.getContext(), "V4B_VOICEMAIL_UNSOLICITED", true);
            }
            // update the count
            this.legacyVoicemailCount = newMessageCount;
            // send intent and notifications
            fireNewVoicemailCount(newMessageCount);
        }
    }

    /**
     * Runs on the handler after any pending client creation, because both were posted to the same
     * looper. A needed reset completes before the provisioning check, and the check then chooses
     * between syncing with a config fetch and sending a status query.
     */
    private void initializeVisualVoicemailClient() {
        Log.add(TAG, ": initializeVisualVoicemailClient");
        handler.post(() -> {
            long t0 = System.currentTimeMillis();
            boolean isNeedingToResetClient = isNeedingToResetClient();
            Log.add(TAG, ": initializeVisualVoicemailClient: isNeedingToResetClient=", isNeedingToResetClient);
            if(isNeedingToResetClient) {
                // Blocks until the SDK finishes the reset. The deprovisioning event that follows a
                // successful reset is what triggers recreation, through isReInitNecessary.
                resetAsync();
            }
            boolean isVisualVoicemailProvisioned = isVisualVoicemailProvisioned();
            Log.add(TAG, ": initializeVisualVoicemailClient: isVisualVoicemailProvisioned=", isVisualVoicemailProvisioned);
            if(isVisualVoicemailProvisioned) {
                syncVisualVoicemailMessages();
                fetchVoicemailServerConfigkeys();
            } else {
                sendVisualVoicemailStatusMessage();
            }
            Log.add(TAG, ": initializeVisualVoicemailClient: init time=", System.currentTimeMillis() - t0);
        });
    }

    /**
     * Returns true when a provisioned URI was stored and differs from the current local user URI,
     * or when the client reports DB_ENCRYPTION_ERROR. For example, stored "sip:a" with local
     * "sip:b" gives true. With nothing stored, only the encryption error can cause a reset.
     */
    private boolean isNeedingToResetClient() {
        Log.add(TAG, ": isNeedingToResetClient");
        boolean result = false;
        String lastVVMProvisioned = PreferencesController.getPreference(oblafenClient.getContext(), "LAST_VVM_PROVISIONED", (String) null);
        Log.add(TAG, ": isNeedingToResetClient: lastVVMProvisioned=", lastVVMProvisioned, " localUri=", oblafenClient.getLocalUserUri());
        boolean shouldReset = lastVVMProvisioned != null && !TextUtils.equals(lastVVMProvisioned, oblafenClient.getLocalUserUri());
        ClientState clientState = visualVoicemailClient != null ? visualVoicemailClient.getClientState() : ClientState.UNKNOWN;
        Log.add(TAG, ": isNeedingToResetClient: shouldResetBasedOnUri=", shouldReset, ", clientState=", clientState);
        if(shouldReset || clientState == ClientState.DB_ENCRYPTION_ERROR) {
            result = true;
        }
        Log.add(TAG, ": isNeedingToResetClient: result=" + result);
        return result;
    }

    /**
     * True only when visual voicemail is provisioned and more than ONE_DAY has passed since a
     * STATUS payload was last consumed. With no stored time the default of 0 makes the elapsed
     * time huge, so a provisioned user gets true.
     */
    private boolean isNeedingToSendMessage () {
        boolean banwidthManagementUser = isVisualVoicemailProvisioned();
        long lastSendMessage = PreferencesController.getLongPreference(oblafenClient.getContext(), "LAST_VVM_SEND_MESSAGE", 0L);
        long timeSince = System.currentTimeMillis() - lastSendMessage;
        boolean isBeenMoreThanADay = timeSince > ONE_DAY;
        boolean result = banwidthManagementUser && isBeenMoreThanADay;
        Log.add(TAG, ": isNeedingToSendMessage: result=" + result + ", isVisualVoicemailProvisioned=" + banwidthManagementUser + ", lastSendMessage=" + lastSendMessage + ", timeSince=" + timeSince + ", isBeenMoreThanADay=" + isBeenMoreThanADay);
        return result;
    }

    /**
     * Performs a blocking SDK reset only while retryCount is below 3. Only a true result
     * increments the count and sets both isReInitNecessary and isManualDeprovisioning. A false
     * result or an exception leaves all three unchanged, so the attempt does not use up a retry.
     */
    private void resetAsync() {
        long t0 = System.currentTimeMillis();
        try {
            if(retryCount < 3) {
                Log.add(TAG, ": resetAsync:  resetting the api");
                boolean result = visualVoicemailClient.submitResetAsync().get();
                if(result) {
                    Log.add(TAG, ": resetAsync: ExecutionException => resetting the api succeeded");
                    retryCount++;
                    isReInitNecessary = true;
                    isManualDeprovisioning = true;
                }
            }
        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": resetAsync: time=", System.currentTimeMillis() - t0);
    }

    /**
     * Returns true only when a client exists, the payload is non-empty and the SDK reports it
     * consumed. Only a consumed STATUS payload clears retryCount and records
     * LAST_VVM_SEND_MESSAGE, the time that isNeedingToSendMessage compares against.
     */
    private boolean submitVisualVoicemailMessage(String data) {
        long t0 = System.currentTimeMillis();
        Log.add(TAG, ": submitVisualVoicemailMessage: payload=", data);
        boolean isConsumed = false;
        if(visualVoicemailClient != null) {
            try {
                if(!TextUtils.isEmpty(data)) {
                    // Submits the received incoming message payload to the Visual Voicemail SDK.
                    IncomingMessageAsyncResult result = visualVoicemailClient.submitSetIncomingMessageAsync(data).get();
                    Log.add(TAG, ": submitVisualVoicemailMessage: result.isConsumed=", result.isConsumed(), " result.getMessagePayloadType=", result.getMessagePayloadType());
                    if(result.isConsumed()) {
                        isConsumed = true;
                        if(result.getMessagePayloadType() == MessagePayloadType.STATUS) {
                            retryCount = 0;
                            PreferencesController.setPreference(oblafenClient.getContext(), "LAST_VVM_SEND_MESSAGE", System.currentTimeMillis());
                            Log.add(TAG, ": submitVisualVoicemailMessage: the SDK accepted the incoming message payload");
                        }
                    }
                }
            } catch (InterruptedException | VzVisualVoicemailException | ExecutionException e) {
                Log.printStackTrace(e);
            }
        }
        Log.add(TAG, ": submitVisualVoicemailMessage: time=", System.currentTimeMillis() - t0);
        return isConsumed;
    }

    /**
     * Maps the SDK's ADD, DELETE and UPDATE to the app's event types. Any other value yields null,
     * which the event handlers treat as a signal not to notify listeners.
     */
    private VoicemailEventType toType(VoicemailMessageManagementType type) {
        VoicemailEventType eventType = null;
        switch (type) {
            case ADD:
                eventType = VoicemailEventType.ADD;
                break;
            case DELETE:
                eventType = VoicemailEventType.DELETE;
                break;
            case UPDATE:
                eventType = VoicemailEventType.UPDATE;
                break;
        }
        return eventType;
    }

    /**
     * Clears the re-init flag and the legacy count first. It then unregisters all three event
     * sinks, deletes the SDK client and creates a new one, which arrives later on the handler. If
     * no client exists, nothing is recreated.
     */
    private void unregisterAndReInit() {
        Log.add(TAG, ": unregisterAndReInit");
        long t0 = System.currentTimeMillis();
        isReInitNecessary = false;
        legacyVoicemailCount = 0;
        if(visualVoicemailClient != null) {
            try {
                visualVoicemailClient.unregisterProvisioningEvents(this);
                visualVoicemailClient.unregisterVoicemailManagementEvents(this);
                visualVoicemailClient.unregisterVoicemailServerConnectionEvents(this);
                // The field is nulled before creation is posted, so calls made before the new
                // client is built see no client rather than the deleted one.
                visualVoicemailClientFactory.deleteVzVisualVoicemailClient(visualVoicemailClient);
                visualVoicemailClient = null;
                createVisualVoicemailClient();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        Log.add(TAG, ": unregisterAndReInit: time=", System.currentTimeMillis() - t0);
    }

    /**
     * Adds a listener for unseen Voicemail messages.
     *
     * @param listener
     *            listener for unseen Voicemails.
     */
    @Override
    public void addUnseenVoicemailListener(UnseenVoicemailListener listener) {
        // A duplicate add is ignored. A null listener can be stored once, and every notification
        // loop skips null entries.
        if(!unseenVoicemailListeners.contains(listener)) {
            unseenVoicemailListeners.add(listener);
        }
    }

    /**
     * Adds a listener for Visual Voicemails.
     *
     * @param listener
     *            listener for Visual Voicemail.
     */
    @Override
    public void addVisualVoicemailListener(VisualVoicemailListener listener) {
        if(!visualVoicemailListeners.contains(listener)) {
            visualVoicemailListeners.add(listener);
        }
    }

    /**
     * Deletes multiple Visual Voicemails.
     *
     * @param voicemailIdList
     *            the list of ids of the Visual Voicemails
     * @return returns the number of deletion failures.
     */
    @Override
    public int deleteMultipleVisualVoicemails(List<String> voicemailIdList) {
        // Returns the number of ids whose delete returned false or threw. When visual voicemail is
        // not provisioned the loop is skipped and 0 is returned even though nothing was deleted.
        // For example, with three ids where the second throws, the result is 1.
        Log.add(TAG, ": deleteMultipleVisualVoicemails: voicemailIdList.size()=", voicemailIdList.size());
        long t0 = System.currentTimeMillis();
        boolean result = false;

        int failedDeleteCount = 0;

        if (isVisualVoicemailProvisioned()) {
            for (String id : voicemailIdList) {
                try {
                    result = visualVoicemailClient.deleteVoicemailMessageAsync(id).get();
                } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                    Log.printStackTrace(e);
                    // For an ExecutionException the SDK's own exception is the cause, and its
                    // reason and subreason are logged.
                    Exception cause = (Exception) e.getCause();
                    if (cause != null && cause instanceof VzVisualVoicemailException) {
                        VzVisualVoicemailException vvmException = (VzVisualVoicemailException) cause;
                        Log.add(TAG, ": deleteMultipleVisualVoicemails: Exception: vvmMsg=", vvmException.getMessage(), "vvmReason=", vvmException.getReason(), "vvmSubReason=", vvmException.getSubreason());
                    }
                    // Resetting here ensures the failed id is counted, rather than reusing the
                    // previous id's result.
                    result = false;
                }
                if(!result) {
                    failedDeleteCount++;
                }
            }
        }
        Log.add(TAG, ": deleteMultipleVisualVoicemails: failedDeleteCount=", failedDeleteCount);
        Log.add(TAG, ": deleteMultipleVisualVoicemails: time=", System.currentTimeMillis() - t0);
        return failedDeleteCount;
    }

    /**
     * Deletes a Visual Voicemail.
     *
     * @param visualVoicemailId
     *            the id of the Visual Voicemail message
     * @return returns true if the deletion succeeds, false if it fails.
     */
    @Override
    public boolean deleteVisualVoicemail(String visualVoicemailId) {
        // Returns false without calling the SDK when visual voicemail is not provisioned.
        // Listeners are not notified here; any notification depends on the SDK raising a
        // management event.
        Log.add(TAG, ": deleteVisualVoicemail: id=", visualVoicemailId);
        long t0 = System.currentTimeMillis();
        boolean result = false;

        if (isVisualVoicemailProvisioned()) {
            try {
                result = visualVoicemailClient.deleteVoicemailMessageAsync(visualVoicemailId).get();
            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
                Exception cause = (Exception) e.getCause();
                if (cause != null && cause instanceof VzVisualVoicemailException) {
                    VzVisualVoicemailException vvmException = (VzVisualVoicemailException) cause;
                    Log.add(TAG, ": deleteVisualVoicemail: Exception: vvmMsg=", vvmException.getMessage(), "vvmReason=", vvmException.getReason(), "vvmSubReason=", vvmException.getSubreason());
                }
                result = false;
            }
        }
        Log.add(TAG, ": deleteVisualVoicemail: returnValue=", result);
        Log.add(TAG, ": deleteVisualVoicemail: time=", System.currentTimeMillis() - t0);
        return result;
    }

    /**
     * Delete an existing Visual Voicemail Greeting.
     *
     * @param voicemailGreeting
     *            the VoicemailGreeting object of the voicemail greeting that is to be deleted, must not be null
     * @return return true if the deletion succeeds, false if it fails or the user is not provisioned.
     */
    @Override
    public boolean deleteVisualVoicemailGreeting(VoicemailGreeting voicemailGreeting) {
        // On a successful delete it calls its own greeting event handler with a synthesized DELETE
        // event, converting the app greeting back to the SDK type. Listeners therefore hear of the
        // deletion without waiting for the SDK.
        Log.add(TAG, ": deleteVisualVoicemailGreeting: voicemailGreetingId=", voicemailGreeting.getId());
        long t0 = System.currentTimeMillis();
        boolean result = false;

        if (isVisualVoicemailProvisioned()) {
            try {
                result = visualVoicemailClient.deleteVoicemailGreetingAsync(voicemailGreeting.getId()).get();

                // if deletion success, notify the listeners directly
                if (result) {
                    onVoicemailManagementGreetingEvent(new VoicemailManagementGreetingEventArgs(VoicemailMessageManagementType.DELETE, VVMConverter.convertToVzGreeting(voicemailGreeting)));
                }
            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
                Exception cause = (Exception) e.getCause();
                if (cause != null && cause instanceof VzVisualVoicemailException) {
                    VzVisualVoicemailException vvmException = (VzVisualVoicemailException) cause;
                    Log.add(TAG, ": deleteVisualVoicemailGreeting : Exception: vvmMsg=", vvmException.getMessage(), "vvmReason=", vvmException.getReason(), "vvmSubReason=", vvmException.getSubreason());
                }
            }
        }
        Log.add(TAG, ": deleteVisualVoicemailGreeting: returnValue=", result);
        Log.add(TAG, ": deleteVisualVoicemailGreeting: time=", System.currentTimeMillis() - t0);
        return result;
    }

    @Override
    public String getName() {
        return "voicemail";
    }

    /**
     * Gets the number of unseen Voicemails.
     *
     * @return the number of the unseen Visual Voicemails
     */
    @Override
    public int getUnseenVoicemailCount() {
        // A provisioned user gets the SDK's unseen count; otherwise the legacy count from MWI or
        // unsolicited messages is returned. An exception before assignment leaves the result at 0.
        Log.add(TAG, ": getUnseenVoicemailCount");
        long t0 = System.currentTimeMillis();
        int unseenVoicemailMessageCount = 0;
        try {
            boolean isVisualVoicemailProvisioned = isVisualVoicemailProvisioned();
            if(isVisualVoicemailProvisioned) {
                Log.add(TAG, ": getUnseenVoicemailCount: vvm provisioned");
                unseenVoicemailMessageCount = visualVoicemailClient.getUnseenVoicemailMessageCountAsync().get();
            } else {
                Log.add(TAG, ": getUnseenVoicemailCount: legacy");
                unseenVoicemailMessageCount = this.legacyVoicemailCount;
            }
        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": getUnseenVoicemailCount: unseenVoicemailMessageCount=", unseenVoicemailMessageCount);
        Log.add(TAG, ": getUnseenVoicemailCount: time=", System.currentTimeMillis() - t0);
        return unseenVoicemailMessageCount;
    }

    /**
     * Gets the Voicemail Attachment identified by the id.
     *
     * @param id
     *            the id of the attachment
     * @return the VoicemailAttachment object of the attachment
     */
    @Override
    public VoicemailAttachment getVisualVoicemailAttachment(String id) {
        // Requires only a non-empty id and an existing client, not provisioning. Any other case, a
        // null SDK result or an exception yields null.
        Log.add("VoicemailServiceImpl:getVisualVoicemailAttachment: attachmentId=" + id);
        long t0 = System.currentTimeMillis();
        VoicemailAttachment attachment = null;

        if (!TextUtils.isEmpty(id) && visualVoicemailClient != null) {
            try {
                IVzAttachment vzAttachment = visualVoicemailClient.getAttachmentAsync(id).get();
                if (vzAttachment != null) {
                    attachment = VVMConverter.convertToVoicemailAttachment(vzAttachment);
                }
            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
            }
            Log.add(TAG, ": getVisualVoicemailAttachment: time=", System.currentTimeMillis() - t0);
        }
        return attachment;
    }

    /**
     * Gets the content of the Voicemail Attachment identified by the id.
     *
     * @param id
     *            the id of the attachment
     * @return the binary content of the attachment
     */
    @Override
    public byte[] getVisualVoicemailAttachmentContent(String id) {
        // Unlike the attachment metadata lookup, this also requires provisioning. It returns null
        // when the future or its value is null, and otherwise copies the stream's bytes.
        Log.add("VoicemailServiceImpl:getVisualVoicemailAttachmentContent: attachmentId=" + id);
        long t0 = System.currentTimeMillis();
        byte[] attachmentData = null;

        if (!TextUtils.isEmpty(id) && visualVoicemailClient != null) {
            if(isVisualVoicemailProvisioned()) {
                try {
                    Future<ByteArrayOutputStream> byteArrayOutputStreamFuture = visualVoicemailClient.getAttachmentContentAsync(id);
                    if (byteArrayOutputStreamFuture != null && byteArrayOutputStreamFuture.get() != null) {
                        attachmentData = byteArrayOutputStreamFuture.get().toByteArray();
                    }
                } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                    Log.printStackTrace(e);
                }
            }
            Log.add(TAG, ": getVisualVoicemailAttachmentContent: time=", System.currentTimeMillis() - t0);
        }
        return attachmentData;
    }

    /**
     * Gets the Voicemail configuration parameter.
     *
     * @param configKey
     *            the parameter
     * @param defaultValue
     *            the default value to use if the parameter is not available from the server
     * @return the parameter value
     */
    @Override
    public int getVisualVoicemailConfig(oblafen.voicemail.ServerConfigKey configKey, int defaultValue) {
        // Delegates to the String overload, passing the default as text, then parses the result.
        // For example, a stored "20480" returns 20480, while a value that cannot be parsed returns
        // defaultValue.
        Log.add(TAG, ": getVisualVoicemailConfig: configKey=" + configKey + " defaultValue=" + defaultValue +
                "serverConfigKeys=" + serverConfigKeys);
        String result = getVisualVoicemailConfig(configKey, String.valueOf(defaultValue));
        if (result != null) {
            try {
                return Integer.parseInt(result);
            } catch (Exception e) {
                Log.printStackTrace(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Gets the Voicemail configuration parameter.
     *
     * @param configKey
     *            the parameter
     * @param defaultValue
     *            the default value to use if the parameter is not available from the server
     * @return the parameter value
     */
    @Override
    public String getVisualVoicemailConfig(oblafen.voicemail.ServerConfigKey configKey, String defaultValue) {
        // The app key is translated to the SDK key through its string value. The server value is
        // returned only when the map exists, the default is non-empty, the key is present and the
        // value is non-empty. A null or empty default is therefore always returned unchanged.
        Log.add(TAG, ": getVisualVoicemailConfig: configKey=" + configKey + " defaultValue=" + defaultValue +
                "serverConfigKeys=" + serverConfigKeys);
        ServerConfigKey vvmConfigKey = ServerConfigKey.create(configKey.getValue());
        String returnValue = (serverConfigKeys != null && defaultValue != null && !defaultValue.isEmpty() &&
                serverConfigKeys.containsKey(vvmConfigKey)) ?
                serverConfigKeys.get(vvmConfigKey) : null;
        Log.add(TAG, ": getVisualVoicemailConfig: returnValue=" + returnValue);
        if (TextUtils.isEmpty(returnValue)) {
            Log.add(TAG, ": getVisualVoicemailConfig: returning default");
            return defaultValue;
        }
        return returnValue;
    }


    /**
     * Gets the Voicemail greeting.
     *
     * @return the VoicemailGreeting objects list
     */
    @Override
    public List<VoicemailGreeting> getVisualVoicemailGreetings() {
        // Returns an empty list when visual voicemail is not provisioned. If the SDK call throws,
        // the list created initially stays empty, so callers never receive null.
        Log.add(TAG, ": getVisualVoicemailGreetings");
        long t0 = System.currentTimeMillis();
        ArrayList<IVzGreeting> ivzGreetingsArrayList = new ArrayList<>();
        List<VoicemailGreeting> voicemailGreetingList = new ArrayList<>();
        if (isVisualVoicemailProvisioned()) {
            try {
                ivzGreetingsArrayList = visualVoicemailClient.getVoicemailGreetingsAsync().get();
            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
            }

            if (ivzGreetingsArrayList != null) {
                for (IVzGreeting ivzg : ivzGreetingsArrayList) {
                    voicemailGreetingList.add(VVMConverter.convertToVoicemailGreeting(ivzg));
                }
            }
        }
        Log.add(TAG, ": getVisualVoicemailGreetings: voicemailGreetings.size=", voicemailGreetingList.size());
        Log.add(TAG, ": getVisualVoicemailGreetings: time=", System.currentTimeMillis() - t0);
        return voicemailGreetingList;
    }

    /**
     * Gets a server usage argument.
     *
     * @param serverUsageKey
     *            the argument
     * @return the value of the requested usage type, or -1 if it is not available
     */
    @Override
    public long getVisualVoicemailServerUsage(ServerUsageKey serverUsageKey) {
        // Does not require provisioning, only a client. It returns -1 when there is no client, the
        // key is absent, its value is null, or the SDK call throws.
        Log.add(TAG, ": getVisualVoicemailServerUsage: usageKey=" + serverUsageKey);
        long t0 = System.currentTimeMillis();
        Long value = -1L;
        try {

            if(visualVoicemailClient != null) {
                com.pelvatix.visualvoicemail.api.enums.ServerUsageKey key = com.pelvatix.visualvoicemail.api.enums.ServerUsageKey.create(serverUsageKey.getValue());
                Map<com.pelvatix.visualvoicemail.api.enums.ServerUsageKey, Long> usageKeys = visualVoicemailClient.getVoicemailServerUsageAsync().get();
                if(usageKeys != null && usageKeys.containsKey(key)) {
                    Long tmp = usageKeys.get(key);
                    if(tmp != null) {
                        value = tmp;
                    }
                }
            }
        } catch (ExecutionException | InterruptedException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": getVisualVoicemailServerUsage: usageKey=" + serverUsageKey + " returnValue=", value);
        Log.add(TAG, ": getVisualVoicemailServerUsage: time=", System.currentTimeMillis() - t0);
        return value;
    }

    /**
     * Gets the Visual Voicemail messages.
     *
     * @return the voicemails for the current user
     */
    @Override
    public List<VoicemailEntry> getVisualVoicemails() {
        // Fetches every message, with timestamps from 0 to Long.MAX_VALUE on the INITIAL
        // timestamp, newest first. It collects the sender endpoints for a single bulk contact
        // query, then builds one entry per message with either the stored contact or one derived
        // from the raw number.
        Log.add(TAG, ": getVisualVoicemails");
        long t0 = System.currentTimeMillis();
        List<VoicemailEntry> voicemailEntries = new ArrayList<VoicemailEntry>();
        ArrayList<IVzVoicemail> voicemailList = new ArrayList<>();
        List<String> vvmFromEndpointList = new ArrayList<>(); // for bulk querying contacts
        try {
            if(isVisualVoicemailProvisioned()) {
                voicemailList = visualVoicemailClient.getVoicemailMessagesAsync(0, Long.MAX_VALUE, TimestampType.INITIAL, OrderByType.DESCENDING).get();
            }
        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }

        if (voicemailList != null) {
            for (IVzVoicemail i : voicemailList) {
                vvmFromEndpointList.add(i.getFromEndpoint());
            }
            
            // Get contacts info to populate in VoicemailEntry object.
            Map<String, DBContactPhoneEntry> contactsDB = this.contactsDBFacade.getContactListByNumbersMap(vvmFromEndpointList);
            
            for(IVzVoicemail i : voicemailList) {
               ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
               // Contacts are looked up with the normalized form of the sender endpoint. A miss
               // falls through to building the entry's number fields from the endpoint itself.
               DBContactPhoneEntry contactDBItem = contactsDB.get(NumberUtils.normalizeNumber(i.getFromEndpoint()));
               if(contactDBItem != null) {
                  contactPhoneEntry = contactDBItem.toContactPhoneEntry();
               } else { // Contact is not in the local database
                  contactPhoneEntry.numberNotFormatted = i.getFromEndpoint();
                  contactPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(i.getFromEndpoint());
                  contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(i.getFromEndpoint());
               }
               // We need to map the IVzVoicemail to VoicemailEntry object and set the contact info.
               voicemailEntries.add(VVMConverter.convertToVoicemailEntry(i, contactPhoneEntry));
            }
        }
        Log.add(TAG, ": getVisualVoicemails: voicemailEntries.size=", voicemailEntries.size());
        Log.add(TAG, ": getVisualVoicemails: time=", System.currentTimeMillis() - t0);
        return voicemailEntries;
    }

    @Override
    public boolean isFirstSyncCompleted() {
        // Defaults to true when the preference was never written. It is written true after the
        // first SYNCH_END that ends without an error.
        boolean result = PreferencesController.getBooleanPreference(oblafenClient.getContext(), "USER_PREF_FIRST_VVM_SYNC_COMPLETED", true);
        Log.add(TAG, ": isFirstSyncCompleted=", result);
        return result;
    }

    /**
     * Is Visual Voicemail Provisioned.
     *
     * @return returns true if the user is Visual Voicemail registered, false if it is not.
     */
    @Override
    public boolean isVisualVoicemailProvisioned() {
        // True only when the client state is OK and either the provisioning state is PROVISIONED
        // or it is UNKNOWN while the blocking isProvisionedAsync call says true. Any other
        // provisioning state, a missing client or an exception gives false.
        boolean result = false;
        try {
            boolean isProvisionedAsync = (visualVoicemailClient != null && visualVoicemailClient.isProvisionedAsync().get());
            ClientState clientState = visualVoicemailClient != null? visualVoicemailClient.getClientState() : ClientState.UNKNOWN;
            ProvisioningState provisioningState = visualVoicemailClient != null? visualVoicemailClient.getProvisioningState() : null;
            Log.add(TAG, ": isVisualVoicemailProvisioned: provisioningState=" + provisioningState, ", isProvisionedAsync=", isProvisionedAsync, ", clientState=", clientState);
            if(
                    (provisioningState == ProvisioningState.PROVISIONED || (provisioningState == ProvisioningState.UNKNOWN && isProvisionedAsync))
                            && clientState == ClientState.OK
            ) {
                result = true;
            }
        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": isVisualVoicemailProvisioned: isProvisioned=", result);
        return result;
    }

    @Override
    public boolean markVisualVoicemailSeen(String id) {
        Log.add(TAG, ": markVisualVoicemailSeen: id=", id);
        long t0 = System.currentTimeMillis();
        boolean markedVoicemailSeen = false;
        // An empty or null id returns false immediately, before provisioning is checked.
        if(TextUtils.isEmpty(id)) {
            return false;
        }

        try {
            if(isVisualVoicemailProvisioned()) {
                markedVoicemailSeen = visualVoicemailClient.markVoicemailMessageSeenAsync(id).get();
            }
        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": markVisualVoicemailSeen: markedVoicemailSeen=", markedVoicemailSeen);
        Log.add(TAG, ": markVisualVoicemailSeen: time=", System.currentTimeMillis() - t0);
        return markedVoicemailSeen;
    }

    @Override
    public void onClientStateChanged(oblafen.ClientState clientState) {
        Log.add(TAG, ": onClientStateChanged: clientState=" + clientState);

    }

    @Override
    public void onInit(OblafenClient client) {
        Log.add(TAG, ": onInit");
    }

    /**
     * called when a MWI notify arrives to the app (if it was subscribed to)
     *
     * @param accountUri
     * @param identityUri
     * @param messagesCount
     * @param hasMessagesWaiting
     */
    @Override
    public void onMwiNotify(SipUri accountUri, SipUri identityUri, int messagesCount, boolean hasMessagesWaiting) {
        // Ignored once V4B_VOICEMAIL_UNSOLICITED is set. Otherwise the MWI count becomes the
        // legacy count and is broadcast. Any exception is logged and not rethrown to the native
        // caller.
        try {
            Log.addLog(TAG, ": onMwiNotify: accountUri=", accountUri, ", identityUri=", identityUri, ", messagesCount=", messagesCount, ", hasMessagesWaiting=", hasMessagesWaiting);
            if(PreferencesController.getBooleanPreference(oblafenClient.getContext(), "V4B_VOICEMAIL_UNSOLICITED", false)) {
                Log.addLog(TAG, ": onMwiNotify: V4B_VOICEMAIL_UNSOLICITED activated so IGNORING");
                return;
            }
            this.legacyVoicemailCount = messagesCount;
            fireNewVoicemailCount(messagesCount);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onPridResponse(String oblafenClientId, PridDevice[] prid) {
    }

    @Override
    public void onPridResponseFail(String oblafenClientId, int responseCode, int errorCode, String kiwiPlusErrorCode, String message) {
    }

    /**
     * Only logs; provisioning is handled through onProvisioningEvent.
     */
    @Override
    public void onProvisioned() {
        Log.add(TAG, ": onProvisioned");
    }

    /**
     * Provisioning event notification.
     *
     * @param provisioningEventArgs
     *            contains the provisioning state
     */
    @Override
    public void onProvisioningEvent(final ProvisioningEventArgs provisioningEventArgs) {
        // State changes are posted to the handler, while listeners are notified right away on the
        // calling thread, so listeners can observe the event before the preferences change.
        // PROVISIONED stores the local URI that isNeedingToResetClient compares against, then
        // syncs and fetches config.
        Log.add(TAG, ": onProvisioningEvent: provisioningState=" + provisioningEventArgs.getProvisioningState());
        handler.post(() -> {
            Log.add(TAG, ": onProvisioningEvent: run");
            if(provisioningEventArgs.getProvisioningState() == ProvisioningState.PROVISIONED) {
                PreferencesController.setPreference(oblafenClient.getContext(), "LAST_VVM_PROVISIONED", oblafenClient.getLocalUserUri());

                // Synch all the voicemail messages from the server.
                syncVisualVoicemailMessages();

                // Fetch all Voicemail server config keys
                fetchVoicemailServerConfigkeys();

            } else {
                // Removing LAST_VVM_PROVISIONED stops isNeedingToResetClient from forcing a
                // URI-based reset.
                PreferencesController.removePreference(oblafenClient.getContext(), "LAST_VVM_PROVISIONED");
                PreferencesController.removePreference(oblafenClient.getContext(), "LAST_VVM_SEND_MESSAGE");

                // A reset requested here consumes the flag. The client is recreated only when
                // resetAsync also asked for re-init; resetVisualVoicemailDatabase does not ask. An
                // unrequested deprovisioning falls back to MWI subscription.
                if (isManualDeprovisioning) {
                    isManualDeprovisioning = false;
                    if(isReInitNecessary) {
                        Log.add(TAG, ": onProvisioningEvent: isReInitNecessary");
                        unregisterAndReInit();
                    }
                } else {
                    subscribeToMwi();
                }
            }
        });
        // Every state other than PROVISIONED is reported to listeners as DEPROVISIONED.
        VoicemailProvisioningEventType eventType = provisioningEventArgs.getProvisioningState() == ProvisioningState.PROVISIONED
                ? VoicemailProvisioningEventType.PROVISIONED
                : VoicemailProvisioningEventType.DEPROVISIONED;
        VisualVoicemailListener[] listeners = getVisualVoicemailListeners();
        for(VisualVoicemailListener l : listeners) {
            if(l != null) l.onVisualVoicemailProvisioningEvent(eventType);
        }
    }

    @Override
    public void onRemovePridResponse(String clientId, boolean isMe) {
        // Only a removal that concerns this device tears down and recreates the SDK client.
        Log.add(TAG, ": onRemovePridResponse: oblafenClientId=" + clientId + ", isMe=" + isMe);
        if(isMe) {
            unregisterAndReInit();
        }
    }

    @Override
    public void onSignIn() {
        // Initialization is only posted, so on the first sign-in the checks below run before it.
        // At that moment the client may still be null, which makes them find no provisioning.
        // Later sign-ins send a daily status query when due, or else retry a sync that failed.
        Log.add(TAG, ": onSignIn: isInitializationDone=", isInitializationDone, ", isLastSyncFailure=", isLastSyncFailure);
        if(!isInitializationDone) {
            isInitializationDone = true;
            initializeVisualVoicemailClient();
        }
        if(isNeedingToSendMessage()) {
            sendVisualVoicemailStatusMessage();
        } else if(isLastSyncFailure && visualVoicemailClient != null) {
            // Retries after a sync ended with an error during the sync; isLastSyncFailure is
            // cleared again by the next SYNCH_BEGIN.
            syncVisualVoicemailMessages();
            fetchVoicemailServerConfigkeys();
        }
    }

    @Override
    public void onSignOut() {
        Log.add(TAG, ": onSignOut");
    }

    /**
     * Visual Voicemail Attachment event notification.
     *
     * @param visualVoicemailAttachmentEventArgs
     *            contains the Attachment object and the action type
     */
    @Override
    public void onVoicemailManagementAttachmentEvent(VoicemailManagementAttachmentEventArgs visualVoicemailAttachmentEventArgs) {
        // Null arguments and management types that toType does not map are dropped without
        // notifying anyone.
        if(visualVoicemailAttachmentEventArgs != null) {
            Log.add(TAG, ": onVoicemailManagementAttachmentEvent: getType=" + visualVoicemailAttachmentEventArgs.getType());
            VoicemailMessageManagementType messageManagementType = visualVoicemailAttachmentEventArgs.getType();
            IVzAttachment attachment = visualVoicemailAttachmentEventArgs.getAttachment();
            VoicemailEventType eventType = toType(messageManagementType);

            if(eventType != null) {
                VoicemailAttachment voicemailAttachment = VVMConverter.convertToVoicemailAttachment(attachment);
                VisualVoicemailListener[] listeners = getVisualVoicemailListeners();
                for(VisualVoicemailListener l : listeners) {
                    if(l != null) l.onVisualVoicemailAttachmentEvent(voicemailAttachment, eventType);
                }
            }
        }
    }

    /**
     * Visual Voicemail Greeting event notification.
     *
     * @param visualVoicemailGreetingEventArgs
     *            contains the VoicemailGreeting object and the action type
     */
    @Override
    public void onVoicemailManagementGreetingEvent(VoicemailManagementGreetingEventArgs visualVoicemailGreetingEventArgs) {
        if(visualVoicemailGreetingEventArgs != null) {
            Log.add(TAG, ": onVoicemailManagementGreetingEvent: getType=" + visualVoicemailGreetingEventArgs.getType());
            VoicemailMessageManagementType messageManagementType = visualVoicemailGreetingEventArgs.getType();
            IVzGreeting greeting = visualVoicemailGreetingEventArgs.getGreeting();
            VoicemailEventType eventType = toType(messageManagementType);

            if(eventType != null) {
                VoicemailGreeting voicemailGreeting = VVMConverter.convertToVoicemailGreeting(greeting);
                VisualVoicemailListener[] listeners = getVisualVoicemailListeners();
                for(VisualVoicemailListener l : listeners) {
                    if(l != null) l.onVisualVoicemailGreetingEvent(voicemailGreeting, eventType);
                }
            }
        }
    }

    /**
     * Visual Voicemail event notification.
     *
     * @param visualVoicemailEventArgs
     *            contains the VoicemailEntry object and the action type
     */
    @Override
    public void onVoicemailManagementMessageEvent(VoicemailManagementMessageEventArgs visualVoicemailEventArgs) {
        if(visualVoicemailEventArgs != null) {
            Log.add(TAG, ": onVoicemailManagementMessageEvent: getType=" + visualVoicemailEventArgs.getType());
            VoicemailMessageManagementType messageManagementType = visualVoicemailEventArgs.getType();
            IVzVoicemail voicemail = visualVoicemailEventArgs.getVoicemail();
            VoicemailEventType eventType = toType(messageManagementType);

            if(eventType != null) {
                // Messages arriving through events get their contact data from the contacts facade
                // overload of the converter, unlike the bulk lookup in getVisualVoicemails.
                VoicemailEntry voicemailEntry = VVMConverter.convertToVoicemailEntry(voicemail, contactsDBFacade);
                VisualVoicemailListener[] listeners = getVisualVoicemailListeners();
                for(VisualVoicemailListener l : listeners) {
                    if(l != null) l.onVisualVoicemailEvent(voicemailEntry, eventType);
                }
            }
        }
    }

    /**
     * Handles incoming voicemail messages so that the Visual Voicemail SDK can act on them.
     *
     * @param voicemailCount
     *            the number of new messages
     * @param incomingMessage
     *            the voicemail payload
     */
    @Override
    public void onVoicemailMessage(int voicemailCount, String incomingMessage) {
        // The payload is offered to the SDK first. The count is treated as a legacy unsolicited
        // count only when the SDK did not consume the payload and visual voicemail is not
        // provisioned. For example, a consumed STATUS payload never changes the legacy count.
        Log.addLog(TAG, ": onVoicemailMessage: newMessageCount=", voicemailCount, ", new messages, data = ", incomingMessage);
        try {
            boolean isConsumedByVVM = submitVisualVoicemailMessage(incomingMessage);
            boolean isProvisionedToVVM = isVisualVoicemailProvisioned();
            Log.addLog(TAG, ": onVoicemailMessage: isConsumedByVVM=", isConsumedByVVM, ", isProvisionedToVVM=", isProvisionedToVVM);
            if(!isConsumedByVVM && !isProvisionedToVVM) {
                handleUnsolicitedVoicemailMessage(voicemailCount);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Visual Voicemail Connection event notification.
     *
     * @param visualVoicemailServerConnectionEventArgs
     *            Contains the VoicemailServerConnectionEvent type
     */
    @Override
    public void onVoicemailServerConnectionEvent(VoicemailServerConnectionEventArgs visualVoicemailServerConnectionEventArgs) {
        // Tracks sync state: SYNCH_BEGIN marks syncing and clears the failure flag, ERROR during a
        // sync marks failure, and SYNCH_END without failure publishes the unseen count and records
        // the first completed sync. Listeners receive every event, including an ERROR outside a
        // sync.
        if(visualVoicemailServerConnectionEventArgs != null) {
            Log.add(TAG, ": onVoicemailServerConnectionEvent: getVoicemailServerConnectionEvent=" + visualVoicemailServerConnectionEventArgs.getVoicemailServerConnectionEvent());

            // toggle to isSyncing=false when the sync either ended successfully or with an error
            if (visualVoicemailServerConnectionEventArgs.getVoicemailServerConnectionEvent() == VoicemailServerConnectionEvent.SYNCH_BEGIN) {
                isSyncing = true;
                isLastSyncFailure = false;
            } else if (visualVoicemailServerConnectionEventArgs.getVoicemailServerConnectionEvent() == VoicemailServerConnectionEvent.SYNCH_END) {
                isSyncing = false;
                boolean hasSyncError = isLastSyncFailure;
                Log.add(TAG, ": onVoicemailServerConnectionEvent: hasSyncError=", hasSyncError);

                // If the synchronization ended without error, get the latest unseen voicemail count,
                // store it in the preferences and notify about it.
                if (!hasSyncError) {
                    // Reads the count through the SDK, so this call blocks on the SDK future
                    // within the connection callback.
                    int newMessageCount = getUnseenVoicemailCount();
                    Log.add(TAG, ": onVoicemailServerConnectionEvent: newMessageCount=", newMessageCount);
                    fireNewVoicemailCount(newMessageCount);
                    // mark completion of the first sync
                    PreferencesController.setPreference(oblafenClient.getContext(), "USER_PREF_FIRST_VVM_SYNC_COMPLETED", true);
                }
            } else if (visualVoicemailServerConnectionEventArgs.getVoicemailServerConnectionEvent() == VoicemailServerConnectionEvent.ERROR) {
                if(isSyncing) {
                    isLastSyncFailure = true;
                }
                isSyncing = false;
            }

            // Any SDK event that the switch does not match is reported as UNKNOWN.
            VoicemailConnectionEventType eventType = VoicemailConnectionEventType.UNKNOWN;
            switch (visualVoicemailServerConnectionEventArgs.getVoicemailServerConnectionEvent()) {
                case ERROR:
                    eventType = VoicemailConnectionEventType.ERROR;
                    break;

                case SYNCH_BEGIN:
                    eventType = VoicemailConnectionEventType.SYNCH_BEGIN;
                    break;

                case SYNCH_END:
                    eventType = VoicemailConnectionEventType.SYNCH_END;
                    break;

                case UNKNOWN:
                    eventType = VoicemailConnectionEventType.UNKNOWN;
                    break;
            }

            VisualVoicemailListener[] visualVoicemailListeners = getVisualVoicemailListeners();
            for (VisualVoicemailListener l : visualVoicemailListeners) {
                if (l != null) l.onVisualVoicemailServerConnectionEvent(eventType);
            }
        }
    }

    /**
     * Voicemail Timeout event notification.
     *
     * @param timeoutType
     *            contains the TimeoutType
     */
    @Override
    public void onVoicemailStatusMessageTimeout(Constants.TimeoutType timeoutType) {
        // Disables status messages for the rest of this instance's life and falls back to MWI
        // subscription, which still requires MWI to be configured and visual voicemail to be
        // unprovisioned.
        Log.add(TAG, ": onVoicemailStatusMessageTimeout: timeoutType=" + timeoutType);
        isVVMDisabledByTimeout = true;
        subscribeToMwi();
    }

    @Override
    public void release() {
        Log.add(TAG, ": release");
        try {
            if (voicemailManager != null) {
                voicemailManager.quit();
                voicemailManager = null;
            }

            if(visualVoicemailClient != null) {
                // remove our listeners before releasing it
                visualVoicemailClient.unregisterProvisioningEvents(this);
                visualVoicemailClient.unregisterVoicemailServerConnectionEvents(this);
                visualVoicemailClient.unregisterVoicemailManagementEvents(this);
                visualVoicemailClientFactory.deleteVzVisualVoicemailClient(visualVoicemailClient);
            }
        } catch (VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        unseenVoicemailListeners.clear();
        visualVoicemailListeners.clear();
        setServiceState(0);
    }

    /**
     * Remove a listener for unseen Voicemail messages.
     *
     * @param listener
     *            listener for unseen Voicemails.
     */
    @Override
    public void removeUnseenVoicemailListener(UnseenVoicemailListener listener) {
        unseenVoicemailListeners.remove(listener);
    }

    /**
     * Remove a listener for Visual Voicemails.
     *
     * @param listener
     *            listener for Visual Voicemail.
     */
    @Override
    public void removeVisualVoicemailListener(VisualVoicemailListener listener) {
        visualVoicemailListeners.remove(listener);
    }

    @Override
    public void resetVisualVoicemailDatabase() {
        // The manual flag is set before the reset, so the resulting deprovisioning does not
        // subscribe to MWI. Unlike resetAsync it neither counts a retry nor requests re-init, so
        // the client is not recreated.
        Log.add(TAG, ": resetVisualVoicemailDatabase");
        long t0 = System.currentTimeMillis();
        if(visualVoicemailClient != null) {
            try {
                isManualDeprovisioning = true;
                visualVoicemailClient.submitResetAsync().get();
            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
            }
        }
        Log.add(TAG, ": resetVisualVoicemailDatabase: time=", System.currentTimeMillis() - t0);
    }

    @Override
    public void sendVisualVoicemailStatusMessage() {
        // Nothing is sent after a status timeout or while there is no client. The SDK supplies the
        // server names and the payload; the VZW_VVM_FQDN_SITE setting picks site 1 or site 2, and
        // any other non-empty value keeps the default FQDN.
        Log.add(TAG, ": sendVisualVoicemailStatusMessage: isVVMDisabledByTimeout=" + isVVMDisabledByTimeout);
        if(!isVVMDisabledByTimeout && visualVoicemailClient != null) {
            try {
                // Nothing is sent while the client is null, for example before creation finishes.
                HashMap<StatusQueryKey, String> queryDataMap = visualVoicemailClient.getVoicemailStatusQueryData();
                Log.add(TAG, ": sendVisualVoicemailStatusMessage: queryDataMap=", queryDataMap);
                if(queryDataMap != null) {
                    String fqdn = queryDataMap.get(StatusQueryKey.FQDN);
                    String fqdnSite1 = queryDataMap.get(StatusQueryKey.FQDN_SITE1);
                    String fqdnSite2 = queryDataMap.get(StatusQueryKey.FQDN_SITE2);
                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: fqdn=", fqdn);
                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: fqdnSite1=", fqdnSite1);
                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: fqdnSite2=", fqdnSite2);

                    String valueSetting = SettingsController2.getInstance().getSetting("VZW_VVM_FQDN_SITE");
                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: valueSetting=", valueSetting);

                    // if using a non-default value, check site 1 or site 2
                    if(!TextUtils.isEmpty(valueSetting)) {
                        // Only the exact strings "Site1" and "Site2" switch the target; other
                        // values leave the default FQDN selected.
                        switch (valueSetting) {
                            case "Site1":
                                fqdn = fqdnSite1;
                                break;
                            case "Site2":
                                fqdn = fqdnSite2;
                                break;
                        }
                    }

                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: selectedFqdn=", fqdn);
                    String messagePayload = queryDataMap.get(StatusQueryKey.MESSAGE_PAYLOAD);

                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: messagePayload=", messagePayload);

                    // Copied into an effectively final local so the delayed lambda can capture it.
                    final String selectedFqdn = fqdn;
                    Log.add(TAG, ": sendVisualVoicemailStatusMessage: sending with delay");
                    // Sent 1000 ms later on the handler to "sip:" plus the chosen name. The null
                    // check covers release having cleared the native manager during the delay.
                    handler.postDelayed(() -> {
                        if(voicemailManager != null) {
                            Log.add(TAG, ": sendVisualVoicemailStatusMessage: sending now");
                            voicemailManager.sendVoicemailStatusMessage(com.meldevo.ndk.sip.Factory.newSipUri("sip:" + selectedFqdn),
                                    messagePayload);
                        }
                    }, 1000L);
                }
            } catch (VzVisualVoicemailException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Set an existing Visual Voicemail Greeting as active.
     *
     * @param voicemailGreetingId
     *            the id of the voicemail greeting that is to be set to active, must not be null
     * @return return true if the call succeeds, false if it fails or the user is not provisioned.
     */
    @Override
    public boolean setExistingVisualVoicemailGreetingActive(String voicemailGreetingId) {
        // Returns false without calling the SDK when visual voicemail is not provisioned. An SDK
        // exception also returns false.
        Log.add(TAG, ": setExistingVisualVoicemailGreetingActive: voicemailGreetingId=", voicemailGreetingId);
        long t0 = System.currentTimeMillis();
        boolean result = false;

        if (isVisualVoicemailProvisioned()) {
            try {
                result = visualVoicemailClient.setVoicemailGreetingActiveAsync(voicemailGreetingId).get();
            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
                result = false;
            }
        }
        Log.add(TAG, ": setExistingVisualVoicemailGreetingActive: returnValue=", result);
        Log.add(TAG, ": setExistingVisualVoicemailGreetingActive: time=", System.currentTimeMillis() - t0);
        return result;
    }

    /**
     * Set a new uploaded Visual Voicemail Greeting active.
     *
     * @param greetingType
     *            the type of the new voicemail greeting to be active
     * @param greetingMap
     *            a map that contains the greeting meta data of the uploaded Voicemail Greeting, must not be null
     * @param deleteGreetingsOfSameTypeFlag
     *            a flag that sets whether or not to delete the greetings of the same type as the new greeting
     * @return return true if the call succeeds, false if it fails or the user is not provisioned.
     */

    @Override
    public boolean setNewVisualVoicemailGreetingActive(String greetingType, Map greetingMap, boolean deleteGreetingsOfSameTypeFlag) {
        // The greeting type string and every map key are converted to SDK enums through their
        // create factories, and values are stringified with String.valueOf. A null key or value
        // therefore becomes the text "null".
        Log.add(TAG, ": setNewVisualVoicemailGreetingActive: greetingType=", greetingType, " greetingMap=", greetingMap, " deleteGreetingsOfSameTypeFlag=", deleteGreetingsOfSameTypeFlag);
        long t0 = System.currentTimeMillis();
        boolean result = false;

        if (isVisualVoicemailProvisioned()) {
            try {
                com.pelvatix.visualvoicemail.api.enums.GreetingType isGreetingType = com.pelvatix.visualvoicemail.api.enums.GreetingType.create(greetingType);

                // Translate the passed in map keys to GreetingKey
                HashMap<GreetingKey, String> iGreetingDataMap = new HashMap<>();

                for (Object key : greetingMap.keySet()) {
                     iGreetingDataMap.put(GreetingKey.create(String.valueOf(key)), String.valueOf(greetingMap.get(key)));
                }

                // Changes the greeting to the requested type and settings.
                result = visualVoicemailClient.setVoicemailNewGreetingActiveAsync(isGreetingType, iGreetingDataMap, deleteGreetingsOfSameTypeFlag).get();

            } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
                Log.printStackTrace(e);
                result = false;
            }
        }
        Log.add(TAG, ": setNewVisualVoicemailGreetingActive: returnValue=", result);
        Log.add(TAG, ": setNewVisualVoicemailGreetingActive: time=", System.currentTimeMillis() - t0);
        return result;
    }

    @Override
    public void subscribeToMwi() {
        // Subscribes only when the Telephony.MWI.Subscribe config is "1", no unsolicited count has
        // been seen, and visual voicemail is not provisioned. The first local URI uses the
        // manager's default subscription and each further URI is subscribed explicitly; for
        // example, three URIs give one default and two explicit subscriptions.
        Log.add(TAG, ": subscribeToMwi");
        boolean mwiSubscribe = "1".equals(oblafenManager.getConfig("Telephony.MWI.Subscribe"));
        boolean isVoicemailUnsolicitated = PreferencesController.getBooleanPreference(oblafenClient.getContext(), "V4B_VOICEMAIL_UNSOLICITED", false);
        boolean isVisualVoicemailProvisioned = isVisualVoicemailProvisioned();
        Log.addLog(TAG, ": subscribeToMwi: mwiEnabled=", mwiSubscribe, " isVoicemailUnsolicitated=", isVoicemailUnsolicitated, ", isVisualVoicemailProvisioned=" + isVisualVoicemailProvisioned);
        if(mwiSubscribe && !isVoicemailUnsolicitated && !isVisualVoicemailProvisioned) {
            int i = 0;
            for(String myUri : oblafenClient.getLocalUserUris()) {
                Log.addLog(TAG, ": subscribeToMwi: myUri=", myUri);
                if(i == 0) {
                    voicemailManager.subscribeToMwi();
                } else {
                    voicemailManager.subscribeToMwi(com.meldevo.ndk.sip.Factory.newSipUri(myUri));
                }
                i++;
            }
        }
    }

    @Override
    public boolean syncVisualVoicemailMessages() {
        // Returns true whenever visual voicemail is provisioned, even if a sync was already
        // running or the SDK returned false. It returns false only when not provisioned or when
        // the SDK call throws. A sync already in progress is not started again.
        Log.add(TAG, ": syncVisualVoicemailMessages: isSyncing=", isSyncing);
        long t0 = System.currentTimeMillis();
        boolean result = false;
        try {
            if (isVisualVoicemailProvisioned()) {
                if (!isSyncing) {
                    // The results are received through onVoicemailServerConnectionEvent.
                    result = (visualVoicemailClient.submitBeginVoicemailServerSynchronizationAsync(SynchType.ALL).get());
                    Log.add(TAG, ": syncVisualVoicemailMessages: result=", result);
                }
                // The SDK's own result is only logged; the return value reflects provisioning, not
                // whether a new sync began.
                result = true;
            }
        } catch (InterruptedException | ExecutionException | VzVisualVoicemailException e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": syncVisualVoicemailMessages: time=", System.currentTimeMillis() - t0);
        return result;
    }

}
