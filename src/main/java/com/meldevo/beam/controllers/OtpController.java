/*
 * Runs the one-time-PIN step of provisioning for the current client id. refreshProvisioningStep
 * registers this object as a provisioning listener, stores the client id and replays the current
 * step so the fragment shows the right state. onSubmitClicked validates the PIN and, while the
 * step is STATE_PROMPT_OTP, hands it to the SDK through provisionWithOtp. provisionWithOtp first
 * wipes local data if the phone number changed in OTT mode. A background thread can also fetch the
 * PIN and submit it the same way, and matching provisioning callbacks drive the fragment's
 * progress bar, PIN field and incorrect-PIN message.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.database.ProfileDBFacade;
import com.meldevo.beam.utils.PINRetriever;
import com.meldevo.beam.views.fragment.OtpFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.DialogUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import oblafen.EmergencyAddress;
import oblafen.ProvisioningFault;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.quickresponse.db.QuickResponseDBFacade;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;

public class OtpController implements ProvisioningListener
{
    private static final String TAG = "OtpController";

    /**
     * The activity and fragment are held weakly, so this controller does not keep the screen
     * reachable; each use calls get() directly.
     */
    private WeakReference<Activity> activity;
    private WeakReference<OtpFragment> frag;
    /**
     * Number recorded before provisioning through setNormalizedOldPhoneNumber; while it is null or
     * empty, clearDBIfNeeded never wipes anything.
     */
    private String normalizedOldPhoneNumber;
    /**
     * Client id whose provisioning events this controller handles, taken from the SDK in
     * refreshProvisioningStep and onSubmitClicked.
     */
    protected String oblafenClientId;
    protected Thread pinRetrievalThread;

    public OtpController(Activity activity, OtpFragment otpFragment)
    {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(otpFragment);
    }

    private void clearDBIfNeeded() {
        Log.addLog(TAG, ": clearDBIfNeeded: normalizedOldPhoneNumber=", normalizedOldPhoneNumber);

        // The new number comes from the DATA_PROV_PHONE_NUMBER preference and defaults to an empty
        // string, which also prevents the wipe.
        String normalizeNewNumber = NumberUtils.normalizeNumber(PreferencesController.getPreference(activity.get(), "DATA_PROV_PHONE_NUMBER", ""));
        Log.addLog(TAG, ": clearDBIfNeeded: normalizeNewNumber=", normalizeNewNumber);

        boolean isOtt = VerizonSDK.getInstance().getEnhancedDialerManager().getAppMode() == AppMode.OTT;
        Log.addLog(TAG, ": clearDBIfNeeded: isOTT=", isOtt);

        //MDN Changed
        if(isOtt && !TextUtils.isEmpty(normalizeNewNumber) && !TextUtils.isEmpty(normalizedOldPhoneNumber) && !normalizeNewNumber.equals(normalizedOldPhoneNumber)){
            // Reached only in OTT mode with both numbers non-empty and different, for example old
            // A and new B; equal numbers, non-OTT mode or a missing number leave all data in
            // place.
            Log.addLog(TAG, ": clearDBIfNeeded: is not same number as old number");

            // Removed from here on: the contacts, call history and quick-response custom
            // databases, meeting rooms, profiles and the profile picture file, then the avatar and
            // messaging caches.
            Log.addLog(TAG, ": clearDBIfNeeded: DELETING CONTACT CUSTOM DB");
            ContactsDBFacade contactsDBFacade = new ContactsDBFacade(activity.get());
            contactsDBFacade.deleteCustomDatabase();
            Log.addLog(TAG, ": clearDBIfNeeded: CONTACT CUSTOM DB DELETED");


            Log.addLog(TAG, ": clearDBIfNeeded: DELETING CALL HISTORY CUSTOM DB");
            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(activity.get());
            callHistoryDBFacade.deleteCustomDatabase();
            Log.addLog(TAG, ": clearDBIfNeeded: CALL HISTORY CUSTOM DB DELETED");

            Log.addLog(TAG, ": clearDBIfNeeded: DELETING QUICK RESPONSE CUSTOM DB");
            QuickResponseDBFacade quickResponseDBFacade = new QuickResponseDBFacade(activity.get());
            quickResponseDBFacade.deleteCustomDatabase();
            Log.addLog(TAG, ": clearDBIfNeeded: QUICK RESPONSE CUSTOM DB DELETED");

            Log.addLog(TAG, ": clearDBIfNeeded: DELETING MEETING ROOMS DB");
            MeetingRoomsDBFacade meetingRoomsDBFacade = new MeetingRoomsDBFacade(activity.get());
            meetingRoomsDBFacade.deleteDatabase();
            Log.addLog(TAG, ": clearDBIfNeeded: MEETING ROOMS DB DELETED");


            Log.addLog(TAG, ": clearDBIfNeeded: DELETING PROFILE CUSTOM DB");
            ProfileDBFacade profileDBFacade = new ProfileDBFacade(activity.get());
            profileDBFacade.deleteAllProfile();

            File file = FileUtils.getProfilePictureFile(activity.get());
            if(file.exists())
                file.delete();
            Log.addLog(TAG, ": clearDBIfNeeded: PROFILE DB DELETED");

            Log.addLog(TAG, ": clearDBIfNeeded: DELETING AVATAR CACHE");
            AvatarCache.getInstance().clearAllCaches();
            Log.addLog(TAG, ": clearDBIfNeeded: AVATAR CACHE DELETED");

            Log.addLog(TAG, ": clearDBIfNeeded: DELETING MESSAGING CACHE");
            MessagingCache.getInstance().clearAllCaches();
            Log.addLog(TAG, ": clearDBIfNeeded: MESSAGING CACHE DELETED");


            Log.addLog(TAG, ": clearDBIfNeeded: cleared few preferences");
            // These counters are reset to 0 rather than removed.
            PreferencesController.setPreference(activity.get(), "FEEDBACK_VERIZON_CALL_COUNT", 0);
            PreferencesController.setPreference(activity.get(), "FEEDBACK_VERIZON_MERGE_CALL_COUNT", 0);
            PreferencesController.setPreference(activity.get(), "FEEDBACK_VERIZON_POPUP_COUNT", 0);
            //clear voicemail count
            PreferencesController.setPreference(activity.get(), "V4B_VOICEMAIL_COUNT", 0);

            Log.addLog(TAG, ": clearDBIfNeeded: cleared few preferences, DONE");
            Log.addLog(TAG, ": clearDBIfNeeded: MDN changed");
        }
    }

    private void onOtpRequested()
    {
        Log.add(TAG, ": onOtpRequested");
        // Returns the fragment to its input state: no spinner, no incorrect-PIN message, the
        // submit button recomputed and the PIN field focused.
        frag.get().hideProgressBar();
        frag.get().setIsIncorrectPinVisibility(false);
        frag.get().refreshSubmitButton();
        frag.get().focusPinEditText();
    }

    private void provisionWithOtp(String pin)
    {
        Log.add(TAG, ": provisionWithOtp");

        // The wipe runs before provUsingPin, so local data for an old number is cleared before the
        // SDK provisions with the PIN.
        clearDBIfNeeded();
        VerizonSDK.getInstance().getProvisioningManager().provUsingPin(oblafenClientId, pin);
    }

    private void retrievePinInServer()
    {
        Log.add(TAG, ": retrievePinInServer");

        // Automatic fetch on its own thread: it waits 10,000 ms, then asks PINRetriever for the
        // PIN and submits it as if it had been typed.
        pinRetrievalThread = new Thread(() -> {

            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                Log.printStackTrace(e);
            }

            PINRetriever.retrievePin(activity.get(), pin -> {
                Log.add(TAG, ": onPinRetrieved: pinEmpty=" + TextUtils.isEmpty(pin));
                // The PIN is used only while the step is still STATE_PROMPT_OTP, so a result that
                // arrives after a manual submit has moved the step on is dropped; an empty result
                // resets the input UI and shows a toast.
                if (VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(oblafenClientId) == ProvisioningStep.STATE_PROMPT_OTP) {
                    if (!TextUtils.isEmpty(pin)) {
                        provisionWithOtp(pin);
                    } else {
                        onOtpRequested();
                        Toast.makeText(activity.get(), R.string.provisioning_otp_not_fetched, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
        pinRetrievalThread.start();
    }

    private boolean validateFields(ProvisioningStep step, String pin)
    {
        Log.addLog(TAG + ": validateFields: step=", step);

        try {
            String errorMessageUI = "";

            // Only the OTP step is checked: an empty PIN there shows an error alert and returns
            // false, while every other step passes.
            if (step == ProvisioningStep.STATE_PROMPT_OTP) {
                if (TextUtils.isEmpty(pin)) {
                    if (!TextUtils.isEmpty(pin)) {
                        errorMessageUI += "" + "\n";
                    }
                    errorMessageUI += activity.get().getString(R.string.errormsg_pin);
                }
            }

            if (!TextUtils.isEmpty(errorMessageUI)) {
                DialogUtils.showSimpleAlert(activity.get(), activity.get().getString(R.string.dialog_error), errorMessageUI, R.drawable.aa_alert_banner_icon);
                return false;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return true;
    }

    public boolean isSubmitButtonEnabled(String pin)
    {
        Log.addLog(TAG + ": isSubmitButtonEnabled");
        // Enabled for six or more characters, so 12345 gives false and 123456 or longer gives
        // true; null counts as empty.
        return !TextUtils.isEmpty(pin) && pin.length() >= 6;
    }

    /**
     * The emergency-address callbacks here are part of ProvisioningListener and have no effect on
     * this screen.
     */
    @Override
    public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] addresses) {
    }

    @Override
    public void onChangeEmergencyAddressFailed(String oblafenClientId, int responseCode, String responseDetail) {
    }

    @Override
    public void onChangedEmergencyAddress(String oblafenClientId, String AHN, String city, String unit, String state, String zip, String ESAR, String PlaceName){
    }

    @Override
    public void onEmergencyAddressNeeded(String oblafenClientId, int responseCode, String responseDetail) {
    }

    @Override
    public void onProvisioningFailed(String oblafenClientId, ProvisioningFault provisioningFault, String alertTitle, String alertMessage)
    {
        Log.add(TAG, ": onProvisioningFailed: oblafenClientId=" + oblafenClientId + ", reason=" + provisioningFault + ", title=" + alertTitle + ", message=" + alertMessage);
        
        // Events for other client ids are ignored; this.oblafenClientId is set in
        // refreshProvisioningStep or onSubmitClicked.
        if(TextUtils.equals(oblafenClientId, this.oblafenClientId)) {
            // Only these three faults clear the PIN field and show the incorrect-PIN message;
            // other faults leave the fragment unchanged.
            if (provisioningFault == ProvisioningFault.PROV_INVALID_OTP
                    || provisioningFault == ProvisioningFault.PROV_SMS_OTP_TIMEOUT_NATIVE
                    || provisioningFault == ProvisioningFault.PROV_SPC_ERROR) {
                frag.get().clearOtpText();
                frag.get().setIsIncorrectPinVisibility(true);
                frag.get().refreshSubmitButton();
            }
        }
    }

    @Override
    public void onProvisioningStepChanged(String oblafenClientId, ProvisioningStep provisioningStep)
    {
        Log.add(TAG, ": onProvisioningStepChanged: oblafenClientId=" + oblafenClientId + ", provisioningStep=" + provisioningStep);

        if (TextUtils.equals(oblafenClientId, this.oblafenClientId)) {
            // Steps other than the three cases below match no case and cause no UI change.
            switch (provisioningStep) {
                case STATE_PROMPT_OTP: {
                    onOtpRequested();
                    break;
                }
                case STATE_IN_PROGRESS: {
                    frag.get().showProgressBar();
                    break;
                }
                case STATE_SUCCESS: {
                    frag.get().hideProgressBar();
                    break;
                }
            }
        }
    }

    @Override
    public void onProvisioningSucceeded(String oblafenClientId)
    {
        // Success only logs, because STATE_SUCCESS in onProvisioningStepChanged already hides the
        // progress bar.
        Log.add(TAG, ": onProvisioningSucceeded: oblafenClientId=" + oblafenClientId);
    }

    @Override
    public void onQueriedEmergencyAddress(String oblafenClientId, String AHN, String city, String unit, String state, String zip, String ESAR, String PlaceName){
    }

    @Override
    public void onQueryEmergencyAddressFailed(String oblafenClientId, int responseCode, String responseDetail) {
    }

    public void onSubmitClicked(String pin)
    {
        // Reads the client id afresh on every submit, so later callbacks are matched against the
        // client that was current at submit time.
        oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();

        ProvisioningStep provisioningStep = VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(oblafenClientId);

        if (validateFields(provisioningStep, pin)) {
            switch (provisioningStep) {
                case STATE_PROMPT_OTP: {
                    // Stops the automatic PIN fetch before the typed PIN is submitted and drops
                    // the thread reference.
                    if (pinRetrievalThread != null && !pinRetrievalThread.isInterrupted()) {
                        pinRetrievalThread.interrupt();
                        pinRetrievalThread = null;
                    }
                    provisionWithOtp(pin);
                    break;
                }
                // Taps while provisioning is already running do nothing.
                case STATE_IN_PROGRESS: {
                    break;
                }
            }
        }
    }

    public void refreshProvisioningStep()
    {
        Log.add(TAG, ": refreshProvisioningStep: ");

        // Registers before reading the step, then replays that step through
        // onProvisioningStepChanged so the fragment matches the SDK state without waiting for a
        // callback. The client id is set first so the replay passes the id filter.
        VerizonSDK.getInstance().getProvisioningManager().addListener(this);
        oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();

        ProvisioningStep provisioningStep = VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(oblafenClientId);

        onProvisioningStepChanged(oblafenClientId, provisioningStep);
    }

	public void setNormalizedOldPhoneNumber(String normalizedOldPhoneNumber) {
		// Must be set before provisionWithOtp runs, or clearDBIfNeeded cannot detect a number
		// change.
		this.normalizedOldPhoneNumber = normalizedOldPhoneNumber;
	}
}
