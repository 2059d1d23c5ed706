/*
 * Drives the provisioning screen: it turns provisioning-step callbacks from the SDK into
 * progress-bar and input-mode changes on the fragment, and turns the user's submit into a
 * phone-number or credentials provisioning call. On submit, the entered values are stored in
 * fields, saved to preferences and applied as the client's device name. The controller then reads
 * the current step and validates only the fields that step needs. It calls the matching
 * provisioning method, or, if validation fails, shows a toast and returns the fragment to its
 * input mode. The activity and fragment are held weakly, so each access goes through get().
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.ProvisioningFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.exceptions.IllegalPhoneFormat;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.lang.ref.WeakReference;

import oblafen.EmergencyAddress;
import oblafen.ProvisioningFault;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.settings.PreferencesController;

public class ProvisioningController implements ProvisioningListener {

	private static final String TAG = "ProvisioningController";

	/**
	 * Both references are weak so the controller does not keep the activity or fragment alive;
	 * every use dereferences them at call time.
	 */
	private WeakReference<Activity> activity;
	private WeakReference<ProvisioningFragment> frag;

	/**
	 * Filled by onSubmitClicked and read later by validateFields and prepareForProv, so those two
	 * only see the values from the last submit.
	 */
	protected String username;
	protected String password;
	protected String phone;
	protected String normalizedNumber;
	protected String deviceName;


	public ProvisioningController(Activity activity, ProvisioningFragment provFragment) {
		this.activity = new WeakReference<>(activity);
		this.frag = new WeakReference<>(provFragment);
	}


	@Override
	public void onProvisioningFailed(String oblafenClientId, ProvisioningFault failureReason, String title, String message) {
		Log.add(TAG, ": onProvisioningFailed: oblafenClientId=" + oblafenClientId + ", reason=" + failureReason + ", title=" + title + ", message=" + message);
	}

	@Override
	public void onProvisioningStepChanged(final String oblafenClientId, ProvisioningStep provisioningStep) {
		Log.add(TAG, ": onProvisioningStepChanged: oblafenClientId=" + oblafenClientId, " provisioningStep=" + provisioningStep);
		// Only STATE_IN_PROGRESS shows the progress bar; each other listed step hides it. The two
		// prompt steps also switch the fragment into the matching input mode. Steps not listed
		// here, such as STATE_UNKNOWN, leave the UI untouched.
		switch (provisioningStep) {
		case STATE_PROMPT_OTP: {
			frag.get().hideProgressBar();
		}

		break;

		case STATE_PROMPT_CREDENTIALS: {

			frag.get().hideProgressBar();
			frag.get().credentialsRequestedMode();
		}

		break;

		case STATE_PROMPT_PHONE_NUMBER: {
			frag.get().hideProgressBar();
			frag.get().phoneNumberRequestedMode();
		}

		break;

		case STATE_TIMEOUT: {
			frag.get().hideProgressBar();
		}

		break;

		case STATE_FAILED: {
			frag.get().hideProgressBar();
		}

		break;

		case STATE_EMERGENCY_ADDRESS: {
			frag.get().hideProgressBar();
		}

		break;

		case STATE_IN_PROGRESS: {
			frag.get().showProgressBar();
		}

		break;

		case STATE_SUCCESS: {
			frag.get().hideProgressBar();
		}

		break;

		}

	}

	@Override
	public void onProvisioningSucceeded(String oblafenClientId) {

		Log.add(TAG, ": onProvisioningSucceeded: oblafenClientId=" + oblafenClientId);
	}

	@Override
	public void onQueriedEmergencyAddress(String oblafenClientId, String addressLine1, String addressLine2, String city, String state, String postalCode,
			String country, String equipmentId) {
	}

	@Override
	public void onChangedEmergencyAddress(String oblafenClientId, String addressLine1, String addressLine2, String city, String state, String postalCode,
			String country, String equipmentId) {
	}

	@Override
	public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] alternateAddresses) {
	}

	@Override
	public void onQueryEmergencyAddressFailed(String oblafenClientId, int code, String reason) {
	}

	@Override
	public void onChangeEmergencyAddressFailed(String oblafenClientId, int code, String reason) {
	}

	@Override
	public void onEmergencyAddressNeeded(String oblafenClientId, int code, String reason) {
	}

	/**
	 * The order matters: the fields must be set before prepareForProv and validateFields, because
	 * both read them rather than taking parameters. The device name is pushed to the client before
	 * the step is read and before validation.
	 */
	public void onSubmitClicked(String username, String password, String phone, String deviceName) {

		Log.add(TAG, ": onSubmitClicked: username=" + username + ", phone=" + phone + ", deviceName=" + deviceName);

		this.username = username;
		this.password = password;
		this.phone = phone;
		this.deviceName = deviceName;

		// The phone is normalized only when non-empty, and the normalized value is what the length
		// check in validateFields uses.
		if (!TextUtils.isEmpty(phone)) {
			normalizedNumber = NumberUtils.normalizeNumber(phone);
		}

		// The raw values are saved before validation runs, so they are stored even when the submit
		// is then rejected.
		PreferencesController.setPreference(activity.get(), "DATA_PROV_PHONE_NUMBER", phone);
		PreferencesController.setPreference(activity.get(), "DATA_PROV_USERNAME", username);
		PreferencesController.setPreference(activity.get(), "DATA_PROV_DEVICENAME", deviceName);

		prepareForProv();

		String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
		Log.add(TAG, ": onSubmitClicked: oblafenClientId=", oblafenClientId);
		ProvisioningStep provisioningStep = VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(oblafenClientId);

		// Validation depends on the step. For steps other than the two prompt steps it passes, but
		// the switch has no case for them, so nothing is sent.
		if (validateFields(provisioningStep)) {
			switch (provisioningStep) {
			case STATE_PROMPT_PHONE_NUMBER: {
				try {
					VerizonSDK.getInstance().getProvisioningManager().provUsingPhoneNumber(oblafenClientId, phone);
				} catch (IllegalPhoneFormat e) {
					// A SIM-type format error shows the MSISDN message; any other type shows the
					// minimum-length message. Both then return the fragment to phone-number entry.
					if (e.type == IllegalPhoneFormat.ILLEGAL_PHONE_FORMAT_TYPE.SIM)
						Toast.makeText(this.activity.get(), this.activity.get().getString(R.string.provisioning_msidn_text), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(this.activity.get(), this.activity.get().getString(R.string.provisioning_minimum_phone), Toast.LENGTH_LONG).show();
					frag.get().hideProgressBar();
					frag.get().phoneNumberRequestedMode();
				}
			}

			break;

			case STATE_PROMPT_CREDENTIALS: {
				VerizonSDK.getInstance().getProvisioningManager().provUsingCredentials(oblafenClientId, username, password);
			}

			break;
			}
		} else {
			// On failed validation the spinner is hidden and the fragment goes back to the input
			// mode of the current step, so the user can correct the fields.
			frag.get().hideProgressBar();
			if (provisioningStep == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER) {
				frag.get().phoneNumberRequestedMode();
			} else if (provisioningStep == ProvisioningStep.STATE_PROMPT_CREDENTIALS) {
				frag.get().credentialsRequestedMode();
			}
		}
	}
	/**
	 * An empty current client id maps to STATE_UNKNOWN without asking the provisioning manager;
	 * otherwise that manager's step for the id is returned.
	 */
	public ProvisioningStep getProvisioningStep() {
		if (TextUtils.isEmpty(VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId())) {
			return ProvisioningStep.STATE_UNKNOWN;
		} else {
			return VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId());
		}
	}

	/**
	 * Rules differ by step. Phone entry needs a normalized number of at least 12 characters and a
	 * device name with at least one non-space character. Credentials need a non-empty username and
	 * password. STATE_UNKNOWN disables the button. Any other step, or an exception during the
	 * checks, leaves it enabled.
	 */
	public boolean isSubmitButtonEnabled(String usernameText, String passwordText, String phoneText, String deviceNameText) {
		String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
		Log.add(TAG, ": isSubmitButtonEnabled: oblafenClientId=", oblafenClientId);
		ProvisioningStep provisioningStep = VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(oblafenClientId);
		String normalizedNumber = NumberUtils.normalizeNumber(phoneText);
		Log.addLog(TAG + ": isSubmitButtonEnabled: username=", usernameText, ", phone=", phoneText, ", deviceName=", deviceNameText,
				", step=", provisioningStep);

		try {
			if (provisioningStep == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER) {
				// Example: a device name of two spaces becomes an empty string after removing
				// spaces, so its length 0 is under 1 and the button stays disabled.
				if (TextUtils.isEmpty(normalizedNumber) || normalizedNumber.length() < 12 || TextUtils.isEmpty(deviceNameText)
						|| deviceNameText.replace(" ", "").length() < 1) {
					return false;
				}


			} else if (provisioningStep == ProvisioningStep.STATE_PROMPT_CREDENTIALS) {
				if (TextUtils.isEmpty(usernameText)) {
					return false;
				}
				if (TextUtils.isEmpty(passwordText)) {
					return false;
				}

			} else if (provisioningStep == ProvisioningStep.STATE_UNKNOWN) {
				return false;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

		return true;
	}

	/**
	 * Collects one message per failing field, joined by newlines, and shows them together in a
	 * single long toast. It returns true when nothing failed, and also when an exception is
	 * caught.
	 */
	private boolean validateFields(ProvisioningStep provisioningStep) {
		Log.addLog(TAG + ": validateFields: username=", username, ", phone=", phone, ", deviceName=", deviceName, ", step=", provisioningStep);
		try {
			// Starts empty; each check appends a newline only when an earlier message is already
			// present, so the toast has no leading blank line.
			String fallback = "";
			if (provisioningStep == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER) {

				if (TextUtils.isEmpty(normalizedNumber) || normalizedNumber.length() < 12) {
					if (!TextUtils.isEmpty(fallback)) {
						fallback += "\n";
					}
					fallback += activity.get().getString(R.string.errormsg_phonenumber);
				}

				// The device-name check here is stricter than in isSubmitButtonEnabled. For
				// example, "a b" becomes "ab" with length 2, so it enables the button but fails
				// here with the device-name message.
				if (TextUtils.isEmpty(deviceName) || deviceName.replace(" ", "").length() < 3) {
					if (!TextUtils.isEmpty(fallback)) {
						fallback += "\n";
					}
					fallback += activity.get().getString(R.string.errormsg_devicename);
				}

			} else if (provisioningStep == ProvisioningStep.STATE_PROMPT_CREDENTIALS) {
				if (TextUtils.isEmpty(username)) {
					if (!TextUtils.isEmpty(fallback)) {
						fallback += "\n";
					}
					fallback += activity.get().getString(R.string.errormsg_username);
				}

				if (TextUtils.isEmpty(password)) {
					if (!TextUtils.isEmpty(fallback)) {
						fallback += "\n";
					}
					fallback += activity.get().getString(R.string.errormsg_password);
				}
			}
			// A non-empty message means at least one check failed.
			if (!TextUtils.isEmpty(fallback)) {

				Toast.makeText(activity.get(), fallback, Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

		return true;
	}

	/**
	 * Applies the stored deviceName to the current client. onSubmitClicked calls it before reading
	 * the step and validating.
	 */
	protected void prepareForProv() {
		Log.addLog(TAG, ": prepareForProv");
		String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
		Log.addLog(TAG, ": prepareForProv: oblafenClientId=", oblafenClientId);

		VerizonSDK.getInstance().getClientManager().setDeviceName(oblafenClientId, deviceName);
	}

	public void openWebUrl(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(url));

		// The browser is launched only when UICommons reports a handler for the VIEW intent;
		// otherwise a no-browser toast is shown.
		if (UICommons.isIntentAvailable(this.activity.get(), intent)) {

			this.activity.get().startActivity(intent);
		} else {

			Toast.makeText(activity.get(), this.activity.get().getString(R.string.no_browser_found), Toast.LENGTH_LONG).show();

		}
	}

	public void refreshProvisioningStep() {
		Log.add(TAG, ": refreshProvisioningStep");

		String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
		Log.add(TAG, ": refreshProvisioningStep: oblafenClientId=", oblafenClientId);
		// Re-runs onProvisioningStepChanged with the step read now, so the fragment's spinner and
		// input mode match the manager's current state.
		onProvisioningStepChanged(oblafenClientId, VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(oblafenClientId));
	}

}
