/*
 * Acts as the process-wide controller for the carrier IMS SIP API: it holds the SipManager handle,
 * the SIP dialog opened on it, the user's local URI, the registration state and a set of feature
 * sub-controllers that all receive this controller. Startup runs initSipManagerController, which
 * probes the API and then, in order, creates the SipManager, reads the register response, derives
 * the local URI, opens a SIP dialog filtered on the user's number, and runs initEnhancedDialer to
 * set the app mode, incoming-call intent and registration state. Registration changes go out to
 * listeners. The class also builds REFER requests to transfer calls or drop conference
 * participants, and release tears the setup down.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.receiver.SipDialogBroadcastReceiver;
import com.meldevo.android.verizon.ims.api.utils.EnhancedDialerTimer;
import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.utils.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import oblafen.OblafenManager;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;

import verizon.net.sip.SipDialog;
import verizon.net.sip.SipManager;

/**
 * 
 * Manages SipManager API
 *
 */
public class SipManagerController {

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = "SipManagerController";
    
    // application context used to access the SipManager API
    private final Context context;
    /**
     * Stored and returned by getOblafenManager; this class makes no other use of it.
     */
    private final OblafenManager oblafenManager;
    /**
     * Passed to the shared call appearance controller, and marked initialized once
     * performSipManagerControllerInit has finished.
     */
    private final OblafenClientEnhanced oblafenClientEnhanced;
    
    // set once this controller has been released
    private boolean isReleased = false;
    /**
     * Bound to the main looper, so work posted through getMainLooperHandler runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler handler;
    
    // Carrier Verizon specific SipManager API instance
    private SipManager sipManager;
    /**
     * Fetched once in the constructor from the system TELECOM_SERVICE and only handed out through
     * getTelecomManager.
     */
    private TelecomManager telecomManager;
    // Broadworks specific SipDialog instance
    private SipDialog sipDialog;
    /**
     * The header filter the dialog was opened with; releaseSipDialog passes the same map back when
     * clearing the listener and then sets it to null along with the dialog.
     */
    private HashMap<String, String[]> sipDialogFilter;
    
    // Default Dialer and Enhanced Dialer can coexist on the same device. Determine which dialer is active
    private AppMode currentAppMode = AppMode.ENHANCED;
    
    // user local URI as registered with the IMS API
    private oblafen.Uri localUri;
    
    // REGISTRATION
    
    /** The registration state is unknown */
    public static final int REG_STATE_UNKNOWN         = 0;
    /** The registration state is not registered */
    public static final int REG_STATE_NOT_REGISTERED  = 1;
    /** The account is registered and can make outgoing
        and receive incoming calls */
    public static final int REG_STATE_REGISTERED         = 2;
    
    /**
     * Starts unknown and stays so until a non-empty register response is parsed or
     * setRegistrationState is called directly.
     */
    private int registrationState = REG_STATE_UNKNOWN;
    
    /**
     * A synchronized Vector with initial capacity 5; setRegistrationState iterates over a snapshot
     * of it rather than over the Vector itself.
     */
    private final Vector<SipManagerRegistrationStateListener> registrationListeners = new Vector<SipManagerRegistrationStateListener>(5);
    /**
     * Set to null by release; release uses a non-null timer as its sign that teardown has not run
     * yet.
     */
    private EnhancedDialerTimer timer;
    
    // custom controllers
    private final SipTrafficController sipTrafficController;
    /**
     * Its addRegistrationListener is called during performSipManagerControllerInit, right after
     * the SipManager exists.
     */
    private final SipRegistrationController sipRegistrationController;
    private final SipSubscriptionController sipSubscriptionController;
    /**
     * The only sub-controller that is given the client object as well as this controller.
     */
    private final SharedCallAppearanceController sharedCallAppearanceController;
    private final CallTrackerController callTrackerController;
    private final MwiController mwiController;
    private final VVMController vvmController;
    private final BroadworksAsFeatureController mBroadworksAsFeatureController;
    private final BroadworksDeviceListController mBroadworksDeviceListController;
    private final CallParkAppearanceController mBroadworksCallParkController;

    /**
     * Singleton
     */
	private static SipManagerController instance = null;
	
    /**
     * Private so instances come only from createNewInstance. The sub-controllers are built last so
     * each gets a controller whose context, handler and timer are already set; sipManager,
     * sipDialog and localUri are still null until initSipManagerController runs.
     */
    private SipManagerController(final Context context, final OblafenManager oblafenManager, final OblafenClientEnhanced oblafenClientEnhanced) {
        Log.add(TAG, ": <new>");
    	this.isReleased = false;
    	this.oblafenManager = oblafenManager;
    	this.oblafenClientEnhanced = oblafenClientEnhanced;
    	this.context = context;
        this.telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
        
        // Resets the shared timer state before fetching the timer for this controller; release
        // resets it again on teardown.
        EnhancedDialerTimer.reset();
        this.timer = EnhancedDialerTimer.getInstance(context);
        
        // CREATE CUSTOM CONTROLLERS
        this.sipTrafficController = new SipTrafficController(this);
        this.sipRegistrationController = new SipRegistrationController(this);
        this.sipSubscriptionController = new SipSubscriptionController(this);
        this.sharedCallAppearanceController = new SharedCallAppearanceController(this.oblafenClientEnhanced, this);
        this.callTrackerController = new CallTrackerController(this);
        this.mwiController = new MwiController(this);
        this.vvmController = new VVMController(this);
        this.mBroadworksAsFeatureController = new BroadworksAsFeatureController(this);
        this.mBroadworksDeviceListController = new BroadworksDeviceListController(this);
        this.mBroadworksCallParkController = new CallParkAppearanceController(this);
    }

	
	/**
	 * Releases any existing controller before building the new one, so two controllers never hold
	 * the SIP dialog and sub-controllers at once; the new instance still needs
	 * initSipManagerController before the SIP API is used.
	 */
	public static SipManagerController createNewInstance(final Context context, final OblafenManager oblafenManager, final OblafenClientEnhanced oblafenClientEnhanced) {
	    Log.add(TAG, ": createNewInstance: instance=", instance);
	    if (instance != null) {
	        Log.add(TAG, ": createNewInstance: release current instance");
	        instance.release();
	        instance = null;
	    }
	    instance = new SipManagerController(context, oblafenManager, oblafenClientEnhanced);
	    return instance;
	}
    
    /**
     * Returns null before the first createNewInstance and after any release that ran its teardown,
     * so callers must check the result.
     */
    public static SipManagerController getInstance() {
        return instance;
    }
    
    /**
     * Opens the SipManager with a pending intent that broadcasts incoming calls to the call receiver.
     */
    private void initIncomingCallPendingIntent() {
        // Called only in ENHANCED app mode. Opening the SipManager with this broadcast lets the
        // API deliver incoming calls to the receiver class, which is looked up by name; if that
        // class is missing, the exception is logged and sipManager.open is never called.
        Log.add(TAG, ": initIncomingCallPendingIntent");
        try {
            final Intent intent = new Intent(context, Class.forName("com.meldevo.oblafen.enhanced.SipCallReceiver"));
            intent.setAction("com.meldevo.android.verizon.ims.api.INCOMING_CALL");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Request code 5000 keeps this pending intent separate from the dialog one, which uses
            // 5001.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5000, intent, Intent.FLAG_ACTIVITY_NEW_TASK);            
            sipManager.open(pendingIntent, null, 0);
        } catch (ClassNotFoundException e) {
            Log.printStackTrace(e);
        }
    }
    
    /**
     * Derives the local URI once per controller. A non-empty register response supplies its To
     * header, and the value is also saved to preferences. An empty response falls back to the
     * value saved by an earlier registration.
     */
    private void initLocalUri(final String registerResponse) {
        Log.add(TAG, ": initLocalUri");
        
        // Once set, the local URI is never re-derived for this instance, even if a later register
        // response carries another To value.
        if (this.localUri != null) {
            Log.add(TAG, ": initLocalUri: localUri exists and is set to "+this.localUri.getValue());
            return;
        }
        
        if (this.localUri == null) {
            try {
                // Any exception from parsing, the preference lookup or the Uri constructor is
                // logged; when it is thrown before the assignment, localUri stays null and
                // initSipDialog then opens the dialog without a filter.
                if (!TextUtils.isEmpty(registerResponse)) {
                    String value = SipMessage.parse(registerResponse).getSingleInstanceHeaderValue("To");
                    this.localUri = new oblafen.Uri(value);
                    PreferencesController.setPreference(this.context, "V4B_LOCAL_URI", this.localUri.getValue());
                    Log.add(TAG, ": initLocalUri: using getRegistrationResponse, URI: "+this.localUri.getValue());
                } else {
                    // getRegistrationResponse is empty, fall back to the local uri saved from a previous registration
                    final String savedLocalUri = PreferencesController.getPreference(this.context, "V4B_LOCAL_URI", null);
                    this.localUri = new oblafen.Uri(savedLocalUri);
                    Log.add(TAG, ": initLocalUri: using previous local uri saved, URI saved: "+this.localUri.getValue());
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        
        Log.add(TAG, ": initLocalUri: localUri="+localUri);
    }
    
    private void initPendingIntent() {
        Log.add(TAG, ": initPendingIntent: currentAppMode=", this.currentAppMode);
        if (this.currentAppMode == AppMode.ENHANCED) {
            this.initIncomingCallPendingIntent();
        }
    }

    /**
     * Maps the final response code of the register response onto the state constants: 200 gives
     * REG_STATE_REGISTERED, and any other code, such as 403, gives REG_STATE_NOT_REGISTERED. An
     * empty response or a parse failure leaves the state as it was, which is REG_STATE_UNKNOWN on
     * a fresh controller.
     */
    private void initRegistrationState(final String registerResponse) {
        Log.add(TAG, ": initRegistrationState: current registration state=", this.registrationState);
        try {
            if (!TextUtils.isEmpty(registerResponse)) {
                final SipMessage response = SipMessage.parse(registerResponse);
                final int responseCode = response.getResponseCode();
                
                Log.add(TAG, ": initRegistrationState: responseCode: ", responseCode);

                switch (responseCode) {
                    case 200:
                        this.setRegistrationState(REG_STATE_REGISTERED);
                        break;
                    default:
                        this.setRegistrationState(REG_STATE_NOT_REGISTERED);
                        break;
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        
        Log.add(TAG, ": initRegistrationState: new registration state="+this.registrationState);
    }
    
    /**
     * Needs sipManager and, to filter, localUri, so it must run after initSipManager and
     * initLocalUri. Any earlier dialog is released first so only one listener registration is
     * held.
     */
    private void initSipDialog() {
        Log.add(TAG, ": initSipDialog");
        
        // apply sipDialog for Broadworks
        this.releaseSipDialog();
        
        final Intent intent = new Intent(context, SipDialogBroadcastReceiver.class);
        intent.setAction("com.pelvatix.v4b.SIP_DIALOG");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 5001 gives the dialog broadcast its own pending intent, distinct from the
        // incoming-call one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5001, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // With a local URI the filter matches only messages whose To or From carries the user's
        // number, the username part of the URI; without one, sipDialogFilter stays null.
        if (localUri != null) {
            this.sipDialogFilter = new HashMap<String, String[]>();
            
            // filter dialog messages on the local user's number
            
            final String phoneNumber = localUri.getUsername();
            Log.add(TAG, ": initSipDialog: localUri=",this.localUri.getValue(), ", phoneNumber=",phoneNumber);
            
            this.sipDialogFilter.put("To",   new String[] {phoneNumber});
            this.sipDialogFilter.put("From", new String[] {phoneNumber});
            
            // Only logs the filter entries; it does not change them.
            for (String filterName : this.sipDialogFilter.keySet()) {
                final String[] filter = this.sipDialogFilter.get(filterName);
                if (filter == null) {
                    Log.add(TAG, ": initSipDialog : filter: ",filterName, "=null");
                } else {
                    Log.add(TAG, ": initSipDialog: filter: ",filterName, "=", TextUtils.join(", ", filter));
                }
            }
            
        } else {
            Log.add(TAG, ": initSipDialog : localUri is null, bad state");
        }
        
        // Opens the dialog even when the filter is null, passing whatever sipDialogFilter
        // currently holds.
        this.sipDialog = sipManager.openSipDialog(pendingIntent, this.sipDialogFilter, null, 0);
        Log.add(TAG, ": initSipDialog: sipDialog is created: sipDialog=", this.sipDialog);
    }


    private void initSipManager() {
        Log.add(TAG, ": initSipManager");
        
        // A new SipManager replaces any earlier one each time initialization runs; call waiting
        // rules are turned off on it.
        sipManager = SipManager.newInstance(context);
        sipManager.enableCallWaitingRules(false);
        Log.add(TAG, ": initSipManager: sipManager=", sipManager);
    }

    /**
     * Reached only after initSipManagerController's probe call returned without throwing.
     */
    private void onImsApiReady() {
        Log.add(TAG, ": onImsApiReady");
        performSipManagerControllerInit();
    }
    
    /**
     * The order matters: the SipManager must exist before the registration listener is added and
     * the register response is read; the local URI must exist before the dialog filter is built;
     * and the same response is reused by initEnhancedDialer so the API is asked only once when it
     * is non-empty.
     */
    private void performSipManagerControllerInit() {
        Log.add(TAG, ": performSipManagerControllerInit");
        
        /**
         * Setup Sip Manager 
         */
        initSipManager();
        this.sipRegistrationController.addRegistrationListener();
        
        /**
         * handle SipManager initialization
         */
        final String registerResponse = this.sipManager.getRegisterResponse();
        Log.add(TAG, ": performSipManagerControllerInit: registerResponse=", registerResponse);
        initLocalUri(registerResponse);
        initSipDialog();
        
        Log.add(TAG, ": performSipManagerControllerInit: localUri=", this.localUri, " sipManager=", sipManager, " sipDialog=", this.sipDialog);
        
        /**
         * handle EnhancedDialer initialization
         */
        initEnhancedDialer(registerResponse);
        
        // set oblafen client initialized
        this.oblafenClientEnhanced.setOblafenClientInitialized(true);
        Log.add(TAG, ": performSipManagerControllerInit: setOblafenClientInitialized");
        Log.add(TAG, ": performSipManagerControllerInit: SipManager initialized");
    }

    /**
     * Safe to call when no dialog is open, because nothing happens then. A failure while clearing
     * the listener is logged, and the fields are cleared anyway so a new dialog can be opened.
     */
    private void releaseSipDialog() {
        Log.add(TAG, ": releaseSipDialog");
        if (this.sipDialog != null) {
            try {
                this.sipDialog.setListener(this.sipDialogFilter, null);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            
            this.sipDialogFilter = null;
            this.sipDialog = null;
        }
    }
    
    /**
     * Duplicates, judged by equals, are ignored, so a listener added twice is notified once per
     * state change.
     */
    public void addRegistrationListener(final SipManagerRegistrationStateListener listener) {
        if (!this.registrationListeners.contains(listener)) {
            this.registrationListeners.add(listener);
        }
    }
    
    /**
     * Returns false when the conference call has no remote contact or the participant URI is
     * empty; otherwise returns whether sendSipMessage gave back any response, whatever its status.
     */
    public boolean dropConfParticipant(final CallData conferenceCallData, final String participantUri) {
        Log.add(TAG, ": dropConfParticipant: participantUri=", participantUri, ", conferenceCallData=", conferenceCallData);
        
        String requestUri = conferenceCallData.getRemoteContactHeader();
        Log.add(TAG, ": dropConfParticipant: refer requestUri=", requestUri);
        
        if (requestUri != null) {
            final SipMessage dialogMessage;
            // The initiator takes dialog headers from the response it received, and the callee
            // from the request it received. In a received request To is this side and From the
            // remote side, so the callee swaps them.
            if (conferenceCallData.isInitiator) {
                dialogMessage = conferenceCallData.sipResponse;
            } else {
                dialogMessage = conferenceCallData.sipRequest;
            }
            
            // the REFER uses the dialog's CSeq advanced by three
            final int requestCseq = dialogMessage.getCSeqValue() + 1 + 1 + 1;
            Log.add(TAG, ": dropConfParticipant: refer requestCseq=", requestCseq);
            
            SipMessage referConfCallMessage = this.sipTrafficController.createRequest("REFER", new oblafen.Uri(requestUri), requestCseq);
            referConfCallMessage.replaceHeader("To",   dialogMessage.getSingleInstanceHeaderValue(conferenceCallData.isInitiator ? "To" : "From"));
            referConfCallMessage.replaceHeader("From", dialogMessage.getSingleInstanceHeaderValue(conferenceCallData.isInitiator ? "From" : "To"));
            referConfCallMessage.replaceHeader("Call-ID", dialogMessage.getSingleInstanceHeaderValue("Call-ID"));
            
            // Needs localUri to be set, since its value is read without a null check.
            final String referredBy = "<"+this.localUri.getValue()+">";
            referConfCallMessage.addHeader("Referred-By", referredBy);
            referConfCallMessage.addHeader("P-Preferred-Identity", referredBy);
            referConfCallMessage.addHeader("Refer-Sub", "true");
            referConfCallMessage.addHeader("P-COM.Service", "V4A");
            
            // The participant URI must be non-null, since isEmpty is called on it directly.
            if (!participantUri.isEmpty()) {
                StringBuilder referToBuilder = new StringBuilder(100);
                // Builds a Refer-To that asks the conference to send BYE to the participant, for
                // example participant P becomes <P;method=BYE>. Any "@null" in the URI is replaced
                // by a fixed domain first.
                referToBuilder.append('<')
                              .append(participantUri.replace("@null", "@ims.example"))
                              .append(";method=").append("BYE")
                              .append('>');
                
                String referTo = referToBuilder.toString();
                Log.add(TAG, ": dropConfParticipant: Refer:", referTo);
                
                referConfCallMessage.addHeader("Refer-To", referTo);
                Log.add(TAG, ": dropConfParticipant: request:", referConfCallMessage);
                
                final SipMessage response = this.sipTrafficController.sendSipMessage(referConfCallMessage);
                final boolean success = response != null;
                    
                Log.add(TAG, ": dropConfParticipant: success=", success);
                return success;
            } else {
                Log.add(TAG, ": dropConfParticipant: participant uri is empty");
            }
        }
        return false;
    }

    /**
     * @return the mBroadworksDeviceListController
     */
    public BroadworksDeviceListController getBroadworksDeviceListController() {
        return mBroadworksDeviceListController;
    }

    public CallParkAppearanceController getCallParkAppearanceController() {
        return mBroadworksCallParkController;
    }

    public CallTrackerController getCallTracker() {
        return callTrackerController;
    }
    

    public Context getContext() {
        return this.context;
    }
    
    /**
     * ENHANCED until setCurrentAppMode has run, which happens inside initEnhancedDialer.
     */
    public AppMode getCurrentAppMode() {
        return this.currentAppMode;
    }
    
    /**
     * Null until initLocalUri succeeds, so callers such as transferCall depend on initialization
     * having run.
     */
    public oblafen.Uri getLocalUri() {
        Log.add(TAG, ": getLocalUri: "+this.localUri);
        return this.localUri;
    }
    
    public Handler getMainLooperHandler() {
        Log.add(TAG, ": getMainLooperHandler: "+this.handler);
        return this.handler;
    }
    
    
    public MwiController getMwiController() {
        return this.mwiController;
    }

    public OblafenManager getOblafenManager() {
        return this.oblafenManager;
    }

    /**
     * One of the three REG_STATE constants when set through this class, though
     * setRegistrationState stores any int it is given.
     */
    public int getRegistrationState() {
        Log.add(TAG, ": getRegistrationState: "+this.registrationState);
        return this.registrationState;
    }
    
    public SharedCallAppearanceController getSharedCallAppearanceController() {
        return sharedCallAppearanceController;
    }

    
    /**
     * @return the sipDialog
     */
    public SipDialog getSipDialog() {
        // Null before initSipDialog and after releaseSipDialog.
        return sipDialog;
    }


    /**
     * Null until initSipManagerController has run successfully.
     */
    public SipManager getSipManager() {
        return this.sipManager;
    }
    
    public SipSubscriptionController getSipSubscriptionController() {
        return sipSubscriptionController;
    }

    public SipTrafficController getSipTrafficController() {
        return sipTrafficController;
    }
    
    public TelecomManager getTelecomManager() {
        return this.telecomManager;
    }
    
    /**
     * Package-private, so only classes in this package reach the timer; it is null after release.
     */
    EnhancedDialerTimer getTimer() {
        return this.timer;
    }

    
    public VVMController getVvmController() {
        return this.vvmController;
    }

    /**
     * @return the mBroadworksAsFeatureController
     */
    public BroadworksAsFeatureController getmBroadworksAsFeatureController() {
        return mBroadworksAsFeatureController;
    }

    /**
     * Initializes the enhanced dialer state from the register response, asking the API for it when none is given.
     */
    public void initEnhancedDialer(String registerResponse) {
        // Public so it can be run again after startup; with an empty argument it asks the
        // SipManager again, so sipManager must already exist. If the API still returns nothing,
        // the app mode and intent are set up but the registration state is left unchanged.
        Log.add(TAG, ": initEnhancedDialer");
        
        if (TextUtils.isEmpty(registerResponse)) {
            Log.add(TAG, ": initEnhancedDialer: getting registerResponse from API");
            registerResponse = this.sipManager.getRegisterResponse();
            if (TextUtils.isEmpty(registerResponse)) {
                Log.add(TAG, ": initEnhancedDialer: API registerResponse is empty, API not ready ?");
            }
        }
        
        Log.add(TAG, ": initEnhancedDialer: registerResponse=", registerResponse);
        
        /**
         * Determine the current app mode in which this class is getting instantiated
         */
        this.setCurrentAppMode();
        
        /**
         * Initialize Pending Intent
         */
        this.initPendingIntent();
        
        /**
         * Keep track of the registration state with the IMS registration server
         */
        this.initRegistrationState(registerResponse);
    }
    
    /**
     * Verifies that the SipManager API is ready and, if so, initializes this controller.
     */
    public void initSipManagerController() {
        // Probes the API with a throwaway SipManager instance; an exception means the API is not
        // ready, so nothing is initialized, the client is not marked initialized, and the method
        // can be called again later.
        Log.add(TAG, ": initSipManagerController");
        
        try {
            // check to see if IMS API is ready
            SipManager.newInstance(context).getRegisterResponse();
            Log.add(TAG, ": initSipManagerController: IMS API READY");
            onImsApiReady();
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add(TAG, ": initSipManagerController: IMS API NOT READY");
        }
    }
    
    /**
     * Make sure that registration has taken place with the specific SipManager local user
     * @return indicates whether the local user is registered with Sip server
     */
    public boolean isRegisteredWithApi() {
        // False when sipManager or localUri is null or the URI value is empty; otherwise the
        // answer comes from the API for that URI value.
        Log.add(TAG, ": isRegisteredWithApi: localUri=", this.localUri);
        boolean isRegistered = false;
        if (this.sipManager != null && this.localUri != null && !TextUtils.isEmpty(this.localUri.getValue())) {
            isRegistered = this.sipManager.isRegistered(this.localUri.getValue());
        }
        Log.add(TAG, ": isRegisteredWithApi=", isRegistered);
        return isRegistered;
    }
    
    public boolean isReleased() {
        return this.isReleased;
    }

    /**
     * When services are stopped
     */
    public void release() {
        // isReleased is set on every call, but the teardown runs only while the timer is still
        // non-null, so a second call does nothing more. The teardown stops the registration,
        // subscription and traffic controllers, drops the SIP dialog and clears the static
        // instance.
        Log.add(TAG, ": release");
        this.isReleased = true;
        
        if (this.timer != null) {
            this.timer.release();
            this.timer = null;
            
            EnhancedDialerTimer.reset();
            
            this.sipRegistrationController.terminate();
            this.sipSubscriptionController.terminate();
            this.sipTrafficController.terminate();
            
            this.releaseSipDialog();
            
            instance = null;
        }
    }
    
    public void removeRegistrationListener(final SipManagerRegistrationStateListener listener) {
        // Removing a listener that was never added has no effect.
        this.registrationListeners.remove(listener);
    }

    /**
     * Keep track of the current default dialer/enhanced dialer 
     */
    public void setCurrentAppMode() {
        Log.add(TAG, ": setCurrentAppMode");
        // The mode comes from a helper that reads it using the context, so it can change between
        // calls when the active dialer changes.
        this.currentAppMode = EnhancedDialerModeHelper.getAppMode(this.context);
        Log.add(TAG, ": setCurrentAppMode: currentAppMode=", this.currentAppMode);
    }
    
    /**
     * Updates the registration state and notifies the listeners when it changes
     * @param state
     */
    public void setRegistrationState(int state) {
        // A value outside the known constants is logged as unknown but still stored and still
        // notified.
        Log.add(TAG, ": setRegistrationState: state="+state, " currentAppMode=", this.currentAppMode);
        
        if (state == REG_STATE_REGISTERED) {
            Log.add(TAG, ": setRegistrationState: state REG_STATE_REGISTERED");
        } else if (state == REG_STATE_NOT_REGISTERED) {
            Log.add(TAG, ": setRegistrationState: state REG_STATE_NOT_REGISTERED");
        } else {
            Log.add(TAG, ": setRegistrationState: state REG_STATE_UNKNOWN");
        }
        
        // Listeners hear only real changes; setting the same state again does nothing beyond
        // logging.
        if (state != this.registrationState) {
            this.registrationState = state;
            Log.add(TAG, ": setRegistrationState: state has changed, fire event");
            
            final Vector<SipManagerRegistrationStateListener> listeners = this.registrationListeners;
            // Notification runs over a snapshot, so a listener may add or remove listeners during
            // its callback without disturbing the loop, and each listener's exception is caught so
            // the rest are still called.
            final SipManagerRegistrationStateListener[] all = 
                    listeners.toArray(new SipManagerRegistrationStateListener[listeners.size()]);
            
            for (final SipManagerRegistrationStateListener l : all) {
                try {
                    l.onRegistrationStateChanged(state);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Sends a REFER on the dialog of callDataToForward. With no call to replace it is a plain
     * transfer to uri; otherwise the Refer-To carries a Replaces parameter that names the other
     * call. Returns false when there is no remote contact, else whether any response came back.
     */
    public boolean transferCall(oblafen.Uri uri, CallData callDataToForward, CallData callDataToReplace) {
        Log.add(TAG, ": transferCall: forwardToUri=", uri, ", callDataToForward=", callDataToForward, ", callDataToReplace=", callDataToReplace);
        
        String requestUri = callDataToForward.getRemoteContactHeader();
        Log.add(TAG, ": transferCall: callDataToForward.isInitiator: ", callDataToForward.isInitiator());
        Log.add(TAG, ": transferCall: refer requestUri=", requestUri);
        
        if (requestUri != null) {
            // CSeq -1 is passed to createRequest here, unlike dropConfParticipant, which computes
            // it from the dialog.
            SipMessage referCallMessage = this.sipTrafficController.createRequest("REFER", new oblafen.Uri(requestUri), -1);
            
            // As in dropConfParticipant, the initiator copies From and To from the response it
            // received, while the callee takes them swapped from the request it received.
            if (callDataToForward.isInitiator()) {
                referCallMessage.replaceHeader("From", callDataToForward.sipResponse.getSingleInstanceHeaderValue("From"));
                referCallMessage.replaceHeader("To",   callDataToForward.sipResponse.getSingleInstanceHeaderValue("To"));
                referCallMessage.replaceHeader("Call-ID", callDataToForward.sipResponse.getSingleInstanceHeaderValue("Call-ID"));
            } else {
                referCallMessage.replaceHeader("From", callDataToForward.sipRequest.getSingleInstanceHeaderValue("To"));
                referCallMessage.replaceHeader("To",   callDataToForward.sipRequest.getSingleInstanceHeaderValue("From"));
                referCallMessage.replaceHeader("Call-ID", callDataToForward.sipRequest.getSingleInstanceHeaderValue("Call-ID"));
            }
            
            String referTo;
            // #1 scenario: call transfer only
            if (callDataToReplace == null) {
                StringBuilder referToBuilder = new StringBuilder(100);
                referToBuilder.append('<')
                              .append(uri.getValue())
                              .append('>');
                
                referTo = referToBuilder.toString();
            } else {
                // Example: uri U, session S, remote tag R and local tag L give
                // <U?Replaces=S%3Bto-tag%3DR%3Bfrom-tag%3DL>, where %3B and %3D are the
                // URL-encoded ';' and '='. Each of the three values is URL-encoded on its own.
                String transferTo = uri.getValue();
                StringBuilder referToBuilder = new StringBuilder(100);
                referToBuilder.append('<')
                              .append(transferTo)
                              .append("?Replaces=").append(URLEncoder.encode(callDataToReplace.sessionId))
                              .append("%3Bto-tag%3D").append(URLEncoder.encode(callDataToReplace.remoteTag))
                              .append("%3Bfrom-tag%3D").append(URLEncoder.encode(callDataToReplace.localTag))
                              .append('>');
                
                Log.addLog(TAG + ": transferCall: Refer-To: ", referToBuilder.toString());
                
                referTo = referToBuilder.toString();
            }
                    
            referCallMessage.addHeader("Refer-To", referTo);

            // Uses getLocalUri, so localUri must be set before a transfer.
            String referredBy = new StringBuilder(100).append('<')
                                                      .append(getLocalUri().getValue())
                                                      .append('>').toString();
            referCallMessage.addHeader("Referred-By", referredBy);

            referCallMessage.addHeader("Event", "refer");
                    
            // Success means only that a response object came back, whatever its status code.
            SipMessage response = this.sipTrafficController.sendSipMessage(referCallMessage);
            boolean success = response != null;
                    
            Log.add(TAG, ": transferCall: success=", success);
            return success;
        }
        return false;
    }
}
