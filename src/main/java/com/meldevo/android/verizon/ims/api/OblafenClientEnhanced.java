/*
 * Adapts a SIP manager controller to the Oblafen client contract. The constructor keeps the
 * manager, phone number, configuration and client id, and creates the Broadworks SCA, features and
 * call-park helpers. init() builds the SIP controller and subscribes this object to its
 * registration, MWI and voicemail events. It then starts the services, links to the telephony
 * service and initializes the helpers before it starts the controller. Registration and
 * provisioning can arrive in either order, so the startup state and the missed-event flags make
 * whichever comes second finish provisioning. release() shuts down the services, then the
 * controller.
 */
package com.meldevo.android.verizon.ims.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.telecom.Connection;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.android.verizon.ims.api.controllers.MwiControllerListener;
import com.meldevo.android.verizon.ims.api.controllers.MwiEvent;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerRegistrationStateListener;
import com.meldevo.android.verizon.ims.api.controllers.VVMControllerListener;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksCallParkEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksFeaturesEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.BroadworksScaEnhanced;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceAbstractEnhanced;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.android.verizon.ims.api.service.UCEServiceEnhanced;
import com.meldevo.android.verizon.ims.api.telephony.EnhancedDialerCallLogManager;
import com.meldevo.android.verizon.ims.api.utils.MethodUtils;
import com.meldevo.utils.Log;

import java.util.Hashtable;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenException;
import oblafen.ProvisioningFault;
import oblafen.RegInfoContact;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.provisioning.ProvisioningStep;
import oblafen.settings.Network;
import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksFeatures;
import oblafen.telephony.BroadworksSca;

/**
 * Verizon client that maps SipManagerController registration and provisioning onto the Oblafen
 * client contract. Operations it does not support are routed to
 * MethodUtils.redirectToNotImplementedMethod and return empty, null, 0 or false.
 */
public class OblafenClientEnhanced extends OblafenClientAbstractEnhanced implements SipManagerRegistrationStateListener, MwiControllerListener, VVMControllerListener {

    private static final String TAG = "OblafenClientEnhanced";

    // vzw Internal startup state
    private static final int VZW_STATE_INITIAL = 0;
    /**
     * Startup goes INITIAL, then PROVISIONING once provisioningAbstract() runs, then PROVISIONED
     * after onProvisioningSucceeded() fires. isProvisioned() is true only in the last state.
     */
    private static final int VZW_STATE_PROVISIONING = 1;
    private static final int VZW_STATE_PROVISIONED = 2;

    // IMS flags
    private boolean vzwIsProvEventMissed = false;
    /**
     * vzwIsProvEventMissed is set when a registration completes before provisioning has begun.
     * provisioningAbstract() reads it and clears it to replay the success.
     */
    private boolean vzwIsRegEventMissed = false;

    // Oblafen client flags
    private boolean isOblafenClientInitialized = false;

    /**
     * Written only by onRegistrationStateChanged() and provisioningAbstract(). No lock guards it,
     * so those callbacks are assumed to arrive one at a time.
     */
    private int vzwInternalStartupState = VZW_STATE_INITIAL;

    // Services by name
    private Map<String,OblafenClientListener> services;

    // SIP (SDK IMS) manager
    private SipManagerController sipManagerController;
    private ConfigurationEnhanced configurationVerizon;

    // mmtel / services association (SCA, Call park, forward...)
    private BroadworksScaEnhanced broadworksSca;
    private BroadworksFeaturesEnhanced broadworksFeatures;
    private BroadworksCallParkEnhanced broadworksCallPark;
    private EnhancedDialerCallLogManager enhancedDialerCallLogManager;
    private boolean isVzwProvFailedEventMissed;


    /**
     * The SIP controller is not created here. getLocalUserUri(), getLocalUserUris(),
     * formatUriFromPhoneNumberAbstract() and onMWINotify() dereference it, so init() must run
     * first.
     */
    public OblafenClientEnhanced(Context ctx, OblafenManagerAbstractEnhanced oblafenManagerAbstract, String phoneNumber, ConfigurationEnhanced config, String clientId){
        super(ctx);
        Log.add(TAG, ": <new>");
        oblafenManager = oblafenManagerAbstract;
        this.phoneNumber = phoneNumber;
        configurationVerizon = config;
        oblafenClientId = clientId;

        // A Hashtable rejects null keys and values, so every service put in it must be non-null.
        services = new Hashtable<>();
        broadworksSca = new BroadworksScaEnhanced();
        broadworksFeatures = new BroadworksFeaturesEnhanced();
        broadworksCallPark = new BroadworksCallParkEnhanced();


    }

    /**
     * A single failing onInit aborts the whole startup. Non-Oblafen exceptions are wrapped with code
     * 8, and services already put in the map stay there.
     */
    private void instantiateServices(ConfigurationEnhanced clientConfig) throws OblafenException {
        // Register all available services, then initialize them.

        services.put("uce", new UCEServiceEnhanced(this));

        // Services are initialized only after all of them are in the map, so a service's onInit
        // can look up another service through getService().
        for (OblafenClientListener clientService : services.values()){
            try {
                clientService.onInit(this);
            } catch (Exception e){
                Log.addLog(e, TAG, ": failed to init service: ", clientService.getName());
                throw new OblafenException(8, e);
            }
        }
    }

    @Override
    public void acceptEndUserMessage(String messageId, String identifier) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "acceptEndUserMessage");
    }

    @Override
    public void addProxy(String host, int port) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "addProxy");
    }

    @Override
    public void addTelecomServiceConnection(Connection connection) {
    }

    @Override
    public void clearProvPersonalData(int i) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "clearProvPersonalData");
    }

    @Override
    public void clearProvisioningData() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "clearProvisioningData");
    }

    @Override
    public void disableVoiceCallingTags() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "disableVoiceCallingTags");
    }

    @Override
    public void expireProvisioningData() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "expireProvisioningData");
    }

    @Override
    public String formatToLocalPhoneNumber(String phoneNumber) {
        // Null or empty input returns null rather than an empty string.
        if(TextUtils.isEmpty(phoneNumber))
            return null;

        // Remove sip/tel prefix.
        if(phoneNumber.startsWith("sip") || phoneNumber.startsWith("tel"))
            phoneNumber = new Uri(phoneNumber).getUsername();

        // Remove leading +1 zone.
        if(phoneNumber.startsWith("+1"))
            phoneNumber = phoneNumber.replace("+1", "");

        return phoneNumber;
    }

    @Override
    protected String formatUriFromPhoneNumberAbstract(String phoneNumber, int uriFormat) {
        String result;
        String domain;
        // The local URI is read up front because both branches need its domain, so the SIP
        // controller must exist.
        Uri localUri = sipManagerController.getLocalUri();

        // Normalize the number to a '+' prefixed form
        result = PhoneNumberUtils.stripSeparators(phoneNumber);
        // Examples: "(555) 123-4567" becomes "5551234567" after separators are stripped, and then
        // "+15551234567". "15551234567" becomes "+15551234567". Any other length, such as
        // "+445551234", is left as it is.
        if(result.length() == 10)
            result = "+1" + result;
        else if(result.length() == 11 && result.charAt(0) == '1')
            result = "+" + result;

        if(uriFormat == UriFormat.CALL.code){
            // International numbers other than +1: replace the plus sign with 011.
            if(result.length() > 2 && result.charAt(0) == '+' && result.charAt(1) != '1')
                result = "011" + result.substring(1);

            domain = localUri.getDomain();
            // For call URIs, a local URI with no domain produces a tel: URI. With a domain, the
            // result is "sip:number@domain".
            if(TextUtils.isEmpty(domain))
                result = "tel:" + result;
            else
                result = "sip:" + result + "@" + domain;
        }
        else {
            // Every format other than CALL builds a sip: URI with the local domain and skips the
            // 011 rewrite.
            result = "sip:" + result + "@" + localUri.getDomain();
        }

        Log.add(TAG, ": formatUriFromPhoneNumberAbstract: phoneNumber=", phoneNumber, ", uri=", result);
        return result;
    }

    @Override
    public BroadworksCallPark getBroadworksCallPark() {
        return broadworksCallPark;
    }

    @Override
    public BroadworksFeatures getBroadworksFeatures() {
        return broadworksFeatures;
    }

    @Override
    public BroadworksSca getBroadworksSca() {
        return broadworksSca;
    }

    @Override
    public ClientState getClientState()
    {

        int sipManagerState;
        ClientState oblafenRegistrationState;

        // Before init() and after release() the controller is null, and the client then reports
        // unregistered.
        if (sipManagerController == null) {
            Log.add(TAG, ": getClientState: invoked when SipManagerController is null, state terminated");
            return ClientState.STATE_UNREGISTERED;
        }

        // SipManager registration state
        sipManagerState = sipManagerController.getRegistrationState();
        // Raw state 0 maps to REGISTERING, 1 to RECONNECTING, and any other value to REGISTERED.
        if(sipManagerState == 0)
            oblafenRegistrationState = ClientState.STATE_REGISTERING;
        else if(sipManagerState == 1)
            oblafenRegistrationState = ClientState.STATE_RECONNECTING;
        else
            oblafenRegistrationState = ClientState.STATE_REGISTERED;

        Log.add(TAG, ": getClientState: sipManagerState=", sipManagerState, ", oblafenRegistrationState=", oblafenRegistrationState);
        return oblafenRegistrationState;
    }

    @Override
    public String getConnectedProxy() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getConnectedProxy");
        return "";
    }

    @Override
    public String getConnectionFeatureTag() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getConnectionFeatureTag");
        return "";
    }

    @Override
    public ContentResolver getContentResolver() {
        return null;
    }

    @Override
    public String getDeviceId() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getDeviceId");
        return null;
    }

    @Override
    public String getDeviceName() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getDeviceName");
        return null;
    }

    public EnhancedDialerCallLogManager getEnhancedDialerCallLogManager() {
        return enhancedDialerCallLogManager;
    }

    @Override
    public String getFormattedUri(String uri) {
        return null;
    }

    @Override
    public int getInternalErrorCode() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getInternalErrorCode");
        return 0;
    }

    @Override
    public String getLocalIp() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getLocalIp");
        return "";
    }

    @Override
    public String getLocalUserUri() {
        // Needs a live controller with a local URI, so call it only between init() and release().
        return sipManagerController.getLocalUri().getValue();
    }

    @Override
    public String[] getLocalUserUris() {
        // The list always holds one entry, the same value getLocalUserUri() returns.
        return new String[]{sipManagerController.getLocalUri().getValue()};
    }

    @Override
    public String getNetworkName() {
        // Always reports the production network, whatever the configuration holds.
        return Network.PRODUCTION.name;
    }

    @Override
    public String getOmaAcsConfig(String profile, String settings) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getOmaAcsConfig");
        return null;
    }

    @Override
    public String getOwnPrid() {
        return null;
    }

    @Override
    public String getProvProtocol() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getProvProtocol");
        return null;
    }

    @Override
    public String getProvUrl() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getProvUrl");
        return null;
    }

    @Override
    public ProvisioningStep getProvisioningStep() {
        // the IMS registration provisions this client: it has no step to report
        return ProvisioningStep.STATE_UNKNOWN;
    }

    @Override
    public int getRegFailedSipStatusCode() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getRegFailedSipStatusCode");
        return 0;
    }

    @Override
    public String getRegFailedSipWarningHeader() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "getRegFailedSipWarningHeader");
        return "";
    }

    @Override
    public RegInfoContact[] getRegInfoContact() {
        return null;
    }

    @Override
    public OblafenClientListener getService(String serviceName) {
        // Returns null for an unknown name. The map is nulled by release(), so call this only
        // before release.
        return services.get(serviceName);
    }

    public SipManagerController getSipManagerController() {
        return sipManagerController;
    }

    @Override
    public void getVMAAspToken() {

    }

    /**
     * The listeners are registered before anything starts, and initSipManagerController() runs
     * last. Registration or MWI callbacks fired during start-up therefore find the services, the
     * Broadworks helpers and the call-log manager already built.
     */
    @Override
    public void init(String phonenumber, int enableProvisioningFlag, String configFile, String password) throws OblafenException {
        Log.add(TAG, ": init");

        // defining SipManager Controller
        sipManagerController = SipManagerController.createNewInstance(context, oblafenManager, this);
        sipManagerController.addRegistrationListener(this);
        sipManagerController.getMwiController().addListener(this);
        sipManagerController.getVvmController().addListener(this);

        // instanciate services
        try{
            instantiateServices(configurationVerizon);
        } catch (OblafenException oblafenException){
            // The service failure is replaced by an unchecked exception without its cause, and the
            // controller created above is left in place.
            throw new IllegalStateException("Error instantiating Verizon api services");
        }

        // Link to TelephonyService
        ((TelephonyServiceAbstractEnhanced)oblafenManager.getTelephonyService()).addOblafenClient(this);

        // New services
        broadworksSca.init(this, (TelephonyServiceEnhanced)oblafenManager.getTelephonyService());
        broadworksFeatures.init(this);
        broadworksCallPark.init(this);

        // Stays null until this point, so getEnhancedDialerCallLogManager() returns null before
        // init().
        enhancedDialerCallLogManager = new EnhancedDialerCallLogManager(this, oblafenManager.getTelephonyService());

        // Applying initialization on SipManager
        sipManagerController.initSipManagerController();
    }

    @Override
    public void inputCredentials(String s, String s1, String s2) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "inputCredentials");
    }

    @Override
    public void invokeOnWebPageRedirected(String url) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "invokeOnWebPageRedirected");
    }

    @Override
    public boolean isLocalUserUri(String uri) {
        // Returns false for every input, including this client's own URI.
        return false;
    }

    public boolean isOblafenClientInitialized() {
        return isOblafenClientInitialized;
    }

    @Override
    public boolean isProvisioned() {
        Log.add(TAG, ": isProvisioned: ", vzwInternalStartupState == VZW_STATE_PROVISIONED);
        return vzwInternalStartupState == VZW_STATE_PROVISIONED;
    }

    @Override
    public boolean isSignInTimingOut() {
        return false;
    }

    @Override
    public void onMWINotify() {
        // The event may be null, and is then only logged. The new message count reaches the app's
        // voicemail notification as the voicemail service's count does.
        MwiEvent mwiEvent = sipManagerController.getMwiController().getMwiEvent();
        // The controller is read outside the try, so a null controller is not caught here. The
        // rest of the method only logs its exceptions.
        try {
            if (mwiEvent == null) {
                Log.addLog(TAG, ":onMwiNotify: mwiEvent is null");
            } else {
                Log.addLog(TAG, ":onMwiNotify: messageCount=", mwiEvent.newVoiceMessageCount,
                        ", isMessageWaiting=", mwiEvent.isMessageWaiting);
                // setPackage limits delivery of the broadcast to this app's own receivers.
                Intent intent = new Intent("com.oblafen.sdk.ACTION_NEW_VOICEMAIL").setPackage(context.getPackageName());
                intent.putExtra("EXTRA_MESSAGE_COUNT", mwiEvent.newVoiceMessageCount);
                // The stored count is read before it is overwritten, so the intent carries both
                // values. Example: with 2 stored and an event of 5, the old count is 2, the new
                // count is 5, and 5 is saved. On the first event the old count defaults to 0.
                intent.putExtra("EXTRA_OLD_MESSAGE_COUNT", PreferencesController.getIntPreference(context, "V4B_VOICEMAIL_COUNT", 0));
                PreferencesController.setPreference(context, "V4B_VOICEMAIL_COUNT", mwiEvent.newVoiceMessageCount);
                context.sendBroadcast(intent);
            }
        }catch (Exception exception){
            Log.printStackTrace(exception);
        }
    }

    @Override
    public void onMwiSubscriptionStateChanged(int state) {

    }

    @Override
    public void onRegistrationStateChanged(int sipManagerRegistrationState) {
        Log.add(TAG, ": onRegistrationStateChanged: sipManagerRegState=", sipManagerRegistrationState);

        // Change Oblafen client state once registered
        if (sipManagerRegistrationState == SipManagerController.REG_STATE_REGISTERED) {
            // Only a completed registration is acted on. Every other state is just logged and does
            // not update the client state.
            Log.add(TAG, ": onRegistrationStateChanged: isProvisionned=", isProvisioned(), ", isSigningIn=", isSigningIn);

            // A registration without a local URI leaves provisioning untouched, because the URI is
            // the identity the client gets.
            if(!isProvisioned() && sipManagerController.getLocalUri() != null){
                // Lost provisioning success ?
                if (vzwInternalStartupState == VZW_STATE_PROVISIONING) {
                    // onProvisioningSucceeded() runs before the state is set to PROVISIONED, so
                    // isProvisioned() is still false during that call.
                    onProvisioningSucceeded();
                    vzwInternalStartupState = VZW_STATE_PROVISIONED;
                }
                else{
                    // Provisioning has not started yet, so the success is stored for
                    // provisioningAbstract() to replay.
                    vzwIsProvEventMissed = true;
                }
            }
            // Runs on every completed registration, provisioned or not, so listeners see the
            // mapped client state each time.
            setClientState(getClientState());
        }
    }

    @Override
    public void onSmsVoicemailMessage(int messageCount) {
        try {
            Log.addLog(TAG,": onSmsVoicemailMessage: messageCount=", messageCount);
        }
        catch (Exception e){
            Log.printStackTrace(e);
        }
    }

    @Override
    protected  void provisioningAbstract() {
        Log.add(TAG, ": provisioningAbstract");
        // The state is set before the flag is checked, so a registration that comes later takes
        // the PROVISIONING branch in onRegistrationStateChanged().
        vzwInternalStartupState = VZW_STATE_PROVISIONING;
        Log.add(TAG, ": provisioningAbstract: vzwIsProvEventMissed=", vzwIsProvEventMissed);
        if(vzwIsProvEventMissed){
            vzwIsProvEventMissed = false;
            Log.add(TAG, ": provisioningAbstract: isVzwProvFailedEventMissed=", isVzwProvFailedEventMissed);

            // When the failure flag is also set, the replay reports a deprovisioned failure and
            // the state stays at PROVISIONING.
            if (isVzwProvFailedEventMissed){
                isVzwProvFailedEventMissed = false;
                fireOnProvisioningFailed(ProvisioningFault.PROV_DEPROVISIONED, null, null);
            }
            else {
                onProvisioningSucceeded();
                vzwInternalStartupState = VZW_STATE_PROVISIONED;
            }
        }
    }

    @Override
    public void reProvisioning() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "reProvisioning");
    }

    @Override
    public String reformatUriIfNeeded(String uri) {
        return null;
    }

    @Override
    public void refreshRegistration() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "refreshRegistration");
    }

    @Override
    public void rejectEndUserMessage(String s) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "rejectEndUserMessage");
    }

    @Override
    public void release() {
        Log.add(TAG, ": release");

        // Each service is released in its own try, so one failure is logged and the rest still
        // run.
        try {
            if (services != null) {
                for (OblafenClientListener service : services.values()) {
                    Log.add(TAG, ": release: terminate service: ", service.getName());
                    try {
                        service.release();
                    } catch (Exception exception) {
                        Log.printStackTrace(exception);
                    }
                }
            }
        }
        finally {
            // The finally block always clears the services and releases the controller, even if
            // walking the map throws. The null checks make a second release() call do nothing.
            if (services != null) {
                services.clear();
            }

            if (sipManagerController != null) {
                sipManagerController.release();
                sipManagerController = null;
            }
            services = null;
            Log.add(TAG, ": release: done");
        }
    }

    @Override
    public void removePridRequest(String s, boolean b) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "removePridRequest");
    }

    @Override
    public void removeTelecomServiceConnection(Connection connection) {

    }

    @Override
    public void renewSPCToken() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "renewSPCToken");
    }

    @Override
    public void resetProvisioningData() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "resetProvisioningData");
    }

    @Override
    public void resetRegisterTags() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "resetRegisterTags");
    }

    @Override
    public void responseEndUserConfirmation(String s, int i, String s1) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "responseEndUserConfirmation");
    }

    @Override
    public void resumeSignin(int i) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "resumeSignin");
    }

    @Override
    public void resumeSigninWithoutWifi(int i) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "resumeSigninWithoutWifi");
    }

    @Override
    public boolean sendCapRequest(String requestId, String capRequest, Map<String, String> headers) {
        // Always reports that the request was not sent.
        return  false;
    }

    @Override
    public void sendEmergencyAddressRequest() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "sendEmergencyAddressRequest");
    }

    @Override
    public void sendGetPridsRequest() {
        MethodUtils.redirectToNotImplementedMethod(TAG, "sendGetPridsRequest");
    }

    @Override
    public void setDeviceName(String deviceName) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "setDeviceName");
    }

    @Override
    public void setInputProvisioningAddress(String s, String s1, String s2, String s3, String s4, String s5, String s6, boolean b) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "setInputProvisioningAddress");
    }

    public void setOblafenClientInitialized(boolean oblafenClientInitialized) {
        // Only this setter changes the flag. Nothing in this class sets it during init().
        isOblafenClientInitialized = oblafenClientInitialized;
    }

    @Override
    public void setUserIdentity(String s, String s1, String s2) {
        MethodUtils.redirectToNotImplementedMethod(TAG, "setUserIdentity");
    }

    @Override
    public void signIn() {
        Log.add(TAG, ": signIn: vzwIsRegEventMissed=", vzwIsRegEventMissed);
        // Only records that sign-in was requested. isSigningIn is read back in
        // onRegistrationStateChanged() for logging.
        isSigningIn = true;

        // missed registration event
        if(vzwIsRegEventMissed){
            // The flag is cleared before the state is republished, so the missed registration is
            // replayed once.
            vzwIsRegEventMissed = false;
            setClientState(getClientState());
        }
    }

    @Override
    public void signOut() {
        Log.add(TAG, ": signOut");
        // Clears the flag only. The SIP registration and the client state stay as they are.
        isSigningIn = false;
    }

    @Override
    public void supplyProvisioningNumber(String phoneNumber) {

    }

    @Override
    public int supplyProvisioningOTP(String otp) {
        // Ignores the code and always returns 0.
        return 0;
    }
}
