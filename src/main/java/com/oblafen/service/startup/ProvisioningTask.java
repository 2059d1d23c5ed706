/*
 * Runs the provisioning step of startup for one client id. On run it pauses the service thread
 * pool and registers itself as a provisioning listener. It then clears the unsolicited voicemail
 * flag, resets the user identity if the client's multi-MDN entry is enabled, and either hands
 * caller-supplied credentials to the client or starts provisioning with the IMS credentials stored
 * in settings. The stack answers through the listener methods. Success stores a normalized copy of
 * the provisioned phone number, and failure maps the fault code to a service fault and a
 * user-facing message kept in public fields. Both outcomes are forwarded to the service controller
 * given at construction.
 */
package com.oblafen.service.startup;

import android.content.Context;
import android.text.TextUtils;

import com.oblafen.service.OblafenServiceController;
import com.oblafen.service.settings.SettingsController2;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.nexosapi.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import oblafen.ProvisioningFault;
import oblafen.ServiceFault;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNState;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.provisioning.SPCErrorCode;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.NetworkConfig;
import oblafen.settings.PreferencesController;

public class ProvisioningTask extends StartupParentTask implements ProvisioningListener {
    private static String TAG = "ProvisioningTask";

    /**
     * Values handed unchanged to OblafenClient.inputCredentials, with authUser as the third
     * argument, when the task is built with a non-null instance.
     */
    public static class Credentials {
        public String username;
        public String password;
        public String authUser;
    }

    /**
     * Results for the caller to read after a failure; serviceFault stays FAULT_NONE until
     * onProvisioningFailed runs, and errorTitle and technicalErrorMessage hold null when the stack
     * sent empty strings.
     */
    public ServiceFault serviceFault;
    public ProvisioningFault provisioningFault;
    public String errorTitle;
    public String technicalErrorMessage;
    public String clientMessage;

    /**
     * Receives the success, failure and MDN-verification notifications; it is used without a null
     * check.
     */
    private OblafenServiceController taskListener;
    private final Context context;
    // Null when provisioning uses the stored IMS credentials instead.
    private final Credentials callback;
    private final NetworkConfig networkConfig;
    /**
     * Created from the context in the constructor and read only by setUserIdentity.
     */
    private MultiMdnDBFacade multiMdnDb;
    private String oblafenClientId;

    public ProvisioningTask(Context context, String oblafenClientId, NetworkConfig networkConfig, Credentials callback, OblafenServiceController listener) {
        super(TaskType.PROVISION);

        serviceFault = ServiceFault.FAULT_NONE;

        this.context = context;
        this.oblafenClientId = oblafenClientId;
        this.networkConfig = networkConfig;
        this.callback = callback;

        taskListener = listener;

        multiMdnDb = new MultiMdnDBFacade(context);
    }

    /**
     * The voicemail flag is reset to false before every provisioning attempt, so an earlier
     * session's unsolicited-voicemail state does not carry over.
     */
    private void clearMwiData() {
        Log.add(TAG, ": clearMwiData");

        // voice messages
        PreferencesController.setPreference(context, "V4B_VOICEMAIL_UNSOLICITED", false);
    }

    /**
     * Unlike provisionStack, no auth-user derivation happens here; the caller's three values go to
     * the client as they are.
     */
    private void continueWithSpcCredentials(OblafenClient oblafenClient) {
        Log.add(TAG, ": continueProvisioningWithSpcCredentials");

        oblafenClient.inputCredentials(callback.username, callback.password, callback.authUser);
    }

    /**
     * Starts oblafen provisioning with the IMS credentials from the settings.
     *
     */
    private void provisionStack(OblafenClient oblafenClient) {
        Log.add(TAG, ": provisionStack");

        SettingsController2 settingsController2 = SettingsController2.getInstance();

        String username = settingsController2.getSetting("IMS_USERNAME");
        String password = settingsController2.getSetting("IMS_PASSWORD");
        String authUser = settingsController2.getSetting("IMS_AUTH_USER");

        if (authUser == null || authUser.length() == 0) {
            String authUserNoPlus = networkConfig.getSetting("AUTH_USER_NO_PLUS");
            Log.add(TAG, ": provisionStack: authUserNoPlus=", authUserNoPlus);

            if ("1".equals(authUserNoPlus)) {
                // May need to remove "+" from start of username to create authUser...
                if (username != null && username.startsWith("+")) {
                    authUser = username.substring(1) + "@" + networkConfig.getSetting("oblafen_domain");
                    Log.addLog(TAG, ": provisionStack: authUser: set auth user to: ", authUser);
                }
            }
        }

        // Start provisioning
        OblafenController.getInstance().startProvisioning(oblafenClient, username, password, authUser);
    }

    private void setUserIdentity(OblafenClient oblafenClient) {
        Log.add(TAG, ": setUserIdentity: oblafenClient=" + oblafenClient);

        // A missing entry, or one in any state other than ENABLED, leaves the client's identity
        // untouched.
        MDNEntry mdnEntry = multiMdnDb.getMdnEntryByOblafenClientId(this.oblafenClientId);

        if (mdnEntry != null && mdnEntry.getState() == MDNState.ENABLED) {
            oblafenClient.setUserIdentity("", "", null);
        }
    }

    public void abort() {
        Log.add(TAG, ": abort");

        // Only detaches the listener so later stack callbacks no longer reach this task;
        // provisioning already started is not stopped and result fields are not reset.
        OblafenController.getInstance().getListenerManager().removeListener(this);
    }

    // ProvisioningListener

    @Override
    public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] addresses) {
    }

    @Override
    public void onChangeEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorText) {
    }

    @Override
    public void onChangedEmergencyAddress(String oblafenClientId, String eaType, String isActiveAddress, String addressId, String reasonCode, String createNewEA, String uid, String validationStatus) {
    }

    @Override
    public void onEmergencyAddressNeeded(String oblafenClientId, int queryAddressType, String validationCode) {
    }

    /**
     * Stores the raw fault details, turns empty strings into null, then picks a service fault and
     * a message per fault code; run also calls this directly with PROV_ERROR_UNKNOWN when anything
     * throws.
     */
    @Override
    public void onProvisioningFailed(String oblafenClientId, ProvisioningFault faultCode, String errorTitle, String technicalErrorMessage) {

        this.provisioningFault = faultCode;
        this.errorTitle = errorTitle;
        this.technicalErrorMessage = technicalErrorMessage;

        // The title is trimmed only after the empty check, so a title of only spaces ends up as a
        // non-null empty string rather than null.
        if (errorTitle != null && errorTitle.length() == 0) {
            this.errorTitle = null;
        }

        if (this.technicalErrorMessage != null && this.technicalErrorMessage.length() == 0) {
            this.technicalErrorMessage = null;
        }

        if (this.errorTitle != null) {
            this.errorTitle = this.errorTitle.trim();
        }

        Log.add(TAG, ": onProvisioningFailed: oblafenCliendId=", oblafenClientId, " provisioningFault=", provisioningFault, ", errorTitle=", this.errorTitle, ", technicalErrorMessage=", this.technicalErrorMessage);

        String clientMessage;
        String appName = context.getString(R.string.provisioning_error_application_name_default);

        // Either of two build-flavor flags swaps in a different application name, which is used in
        // the formatted messages and in SPCErrorCode.init.
        if (FlavorConfig.isVerizonOneTalk || FlavorConfig.isVerizonViceRef) {
            appName = context.getString(R.string.provisioning_error_application_name_v4b);
        }

        Log.add(TAG, ": onProvisioningFailed: appName=", appName);

        int stringId;

        // Each branch sets one service fault and one message resource; only the disabled and
        // deprovisioned messages take the app name as a format argument. SPC, SPG and unlisted
        // codes share the provisioning_failed text but keep distinct service faults.
        if (faultCode == ProvisioningFault.PROV_DISABLED) {
            serviceFault = ServiceFault.FAULT_PROVISIONING_ACCOUNT_DISABLED;
            stringId = R.string.provisioning_fault_info_account;
            clientMessage = String.format(context.getString(stringId), appName);

        } else if (faultCode == ProvisioningFault.PROV_DEPROVISIONED) {
            serviceFault = ServiceFault.FAULT_UNPROVISIONED;
            stringId = R.string.provisioning_non_user;
            clientMessage = String.format(context.getString(stringId), appName);

        } else if (faultCode == ProvisioningFault.PROV_SPC_ERROR) {
            serviceFault = ServiceFault.FAULT_SPC_FAILURE;
            stringId = R.string.provisioning_failed;
            clientMessage = context.getString(stringId);

        } else if (faultCode == ProvisioningFault.PROV_SPG_ERROR) {
            serviceFault = ServiceFault.FAULT_CANT_REACH_SPG_SERVER;
            stringId = R.string.provisioning_failed;
            clientMessage = context.getString(stringId);

        } else if (faultCode == ProvisioningFault.PROV_SMS_OTP_TIMEOUT ||
                faultCode == ProvisioningFault.PROV_SMS_OTP_TIMEOUT_NATIVE) {
            // Both OTP timeout variants collapse to the same service fault and PIN-timeout
            // message.
            serviceFault = ServiceFault.FAULT_PROVISIONING_SMS_TIMEOUT;
            stringId = R.string.provisioning_pin_timeout;
            clientMessage = context.getString(stringId);

        } else if (faultCode == ProvisioningFault.OPEN_EMERGENCY_ADDRESS_SELECTION) {
            serviceFault = ServiceFault.FAULT_OPEN_EMERGENCY_ADDRESS;
            stringId = R.string.provisioning_emergency_address_needed;
            clientMessage = context.getString(stringId);

        } else if (faultCode == ProvisioningFault.PROV_CREDENTIAL_NEEDED) {
            serviceFault = ServiceFault.FAULT_VZW_PROVISIONING_REQUIRED;
            stringId = R.string.provisioning_provision_needed;
            clientMessage = context.getString(stringId);
        } else if (faultCode == ProvisioningFault.PROV_SSL_CERT_NOT_YET_VALID) {
            serviceFault = ServiceFault.FAULT_PROV_CERT_NOT_YET_VALID;
            stringId = R.string.provisioning_acs_cert;
            clientMessage = context.getString(stringId);

        } else if (faultCode == ProvisioningFault.PROV_SSL_CERT_HAS_EXPIRED) {
            serviceFault = ServiceFault.FAULT_PROV_CERT_EXPIRED;
            stringId = R.string.provisioning_ssl_cert;
            clientMessage = context.getString(stringId);

        } else {
            // Any unlisted code, including PROV_ERROR_UNKNOWN from run's catch block, ends here.
            serviceFault = ServiceFault.FAULT_PROVISIONING_FAILED;
            stringId = R.string.provisioning_failed;
            clientMessage = context.getString(stringId);
        }

        Log.add(TAG, ": onProvisioningFailed: clientMessage=" + clientMessage);
        // The SPC map is initialized with the app name before the lookup. When the normalized
        // error title maps to non-empty text, that text replaces the per-fault message, so a null
        // title or an unknown title keeps the message chosen above.
        SPCErrorCode.init(context, appName);

        if (!TextUtils.isEmpty(SPCErrorCode.SPC_CLIENT_READABLE_ERROR_MAP.get(this.errorTitle))) {
            clientMessage = SPCErrorCode.SPC_CLIENT_READABLE_ERROR_MAP.get(this.errorTitle);
            Log.add(TAG, ": onProvisioningFailed: SPC clientMessage=" + clientMessage);
        }

        this.clientMessage = clientMessage;

        // All public result fields are set before this point, so they are already filled when the
        // controller is notified; the listener is removed first so no further stack callbacks
        // reach this task.
        OblafenController.getInstance().getListenerManager().removeListener(this);
        taskListener.onProvisioningFailed(oblafenClientId, faultCode);
    }

    @Override
    public void onProvisioningStepChanged(String oblafenClientId, ProvisioningStep state) {
        // Events for other client ids are ignored, and only the STATE_VERIFYING_MDN step is
        // forwarded, as a request for a PRID observer.
        if (TextUtils.equals(this.oblafenClientId, oblafenClientId)) {
            if (state == ProvisioningStep.STATE_VERIFYING_MDN) {
                taskListener.onPridObserverRequired(oblafenClientId);
            }
        }
    }

    @Override
    public void onProvisioningSucceeded(String oblafenClientId) {
        Log.add(TAG, ": onProvisioningSucceeded: oblafenClientId=", oblafenClientId);
        if (!TextUtils.equals(this.oblafenClientId, oblafenClientId)) {
            return;
        }

        try {
            // Copies the provisioned number, normalized, into a second preference key; a missing
            // value defaults to empty, and any exception here is logged and swallowed so success
            // is still reported.
            String phoneNumber = PreferencesController.getPreference(context, "DATA_PROV_PHONE_NUMBER", "");
            PreferencesController.setPreference(context, "DATA_PROV_DB_PHONE_NUMBER", NumberUtils.normalizeNumber(phoneNumber));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        taskListener.onProvisioningSucceeded(this.oblafenClientId);
    }

    @Override
    public void onQueriedEmergencyAddress(String oblafenClientId, String eaType, String isActiveAddress, String addressId, String reasonCode, String createNewEA, String uid, String validationStatus) {
    }

    @Override
    public void onQueryEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorText) {
    }

    // Runnable

    @Override
    public void run() {
        try {
            Log.add(TAG, ": run");

            // Pauses the service thread pool; finish2 in the finally block resumes it on every
            // path, including thrown failures.
            start2();

            OblafenController oblafenController = OblafenController.getInstance();
            // Registered before any provisioning call so that callbacks fired during the start
            // calls are delivered to this task.
            oblafenController.getListenerManager().addListener(this);

            OblafenClient oblafenClient = OblafenController.getOblafenClientById(this.oblafenClientId);
            clearMwiData();
            setUserIdentity(oblafenClient);

            // A non-null callback means credentials came from the caller; otherwise the stored IMS
            // settings are used.
            if (callback != null) {
                continueWithSpcCredentials(oblafenClient);

            } else {
                provisionStack(oblafenClient);
            }

        } catch (Throwable t) {
            // Any throwable raised while starting is turned into a PROV_ERROR_UNKNOWN failure with
            // default title and info strings, so the controller is still notified.
            Log.printStackTrace(t);
            onProvisioningFailed(this.oblafenClientId, ProvisioningFault.PROV_ERROR_UNKNOWN, context.getString(R.string.provisioning_fault_info_default), context.getString(R.string.provisioning_fault_info_default_info));

        } finally {
            finish2();
        }
    }
}
