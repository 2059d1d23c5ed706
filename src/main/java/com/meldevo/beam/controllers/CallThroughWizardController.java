package com.meldevo.beam.controllers;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.CallThroughWizardFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.XsiErrorCode;

/**
 * This controller is responsible for the validation of the broadworks anywhere enable process.
 */
public class CallThroughWizardController implements BroadworksAnywhereListener {

	private static final String TAG = "CallThroughWizardController";
	/**
	 * Held weakly; refreshCallThroughPreference skips its work once the fragment is collected or
	 * detached.
	 */
	private WeakReference<CallThroughWizardFragment> fragmentRef;

	public CallThroughWizardController(CallThroughWizardFragment callThroughWizardFragment) {
		fragmentRef = new WeakReference<>(callThroughWizardFragment);
	}

	/**
	 * When we have a change on the call through status, we need to update the preference.
	 * @param broadworksAnywhereState
	 */
	private void refreshCallThroughPreference(BroadworksAnywhereState broadworksAnywhereState) {
		Log.add(TAG, ": refreshCallThroughPreference: state=" + broadworksAnywhereState);
		//save the new state on preference
		CallThroughWizardFragment wizardFragment = fragmentRef.get();
		FragmentActivity activity = wizardFragment != null ? wizardFragment.getActivity() : null;
		if (activity == null) {
			return;
		}
		PreferencesController.setPreference(activity, "CALL_THROUGH_ENABLED", broadworksAnywhereState == BroadworksAnywhereState.ACTIVE);

		if(activity != null) {
			//If call through is enabled via the wizard, then there is a possibility that we have the settings home screen in the fragment backstack.
			// We want to show the new status of the call through feature there as well, for this we need to refresh the views.
			activity.runOnUiThread(() -> {
				Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
				// The cast assumes that whatever is registered under the profile settings tag is a
				// ProfileSettingsFragment.
				if (fragment != null) {
					((ProfileSettingsFragment) fragment).refreshCallFeatureSettings();
				}
			});
		}
	}

	/**
	 * Enables the call through feature
	 * @param phoneNumber The phone number if the routing through. Normally this will be the phone number given from the consumer,
	 *              but it can also be the phone number that we used the previous time.
	 */
	public void enableCallThrough(String phoneNumber) {
		Log.add(TAG, ": enableCallThrough");
		//Check if the number is the same as the previous time. If it is true we can just activate the service. So no need to call enable api again.
		boolean enableResult;
		String savedPhoneNumber = VerizonSDK.getInstance().getBroadworksManager().getNumber();
		Log.add(TAG, ": enableCallThrough: phoneNumber=", phoneNumber, ", savedPhoneNumber=", savedPhoneNumber);
		// TextUtils.equals treats two nulls as equal, so a null number with no saved number takes
		// the activate path.
		if(TextUtils.equals(savedPhoneNumber,phoneNumber)){
			enableResult = VerizonSDK.getInstance().getBroadworksManager().activate();
		} else {
			enableResult = VerizonSDK.getInstance().getBroadworksManager().enable(phoneNumber);
		}
		// The result only says whether the request started; the outcome arrives through the
		// listener callbacks.
		Log.add(TAG, ": enableCallThrough: result=", enableResult);
	}

	@Override
	public void onBroadworksAnywhereFailure(String number, BroadworksAnywhereState broadworksAnywhereState, XsiErrorCode xsiErrorCode, ErrorInfo errorInfo) {
		Log.add(TAG, ": onBroadworksAnywhereFailure: phoneNumber=" + number + ", currentState=" + broadworksAnywhereState + ", errorCode=" + xsiErrorCode + ", error=" + errorInfo);
		//Update Preference
		refreshCallThroughPreference(broadworksAnywhereState);
		if(fragmentRef.get() != null){
			fragmentRef.get().refreshWizardAfterValidation(broadworksAnywhereState);
		}
	}

	@Override
	public void onBroadworksAnywhereStateChanged(String number,  BroadworksAnywhereState broadworksAnywhereState) {
		Log.add(TAG, ": onBroadworksAnywhereStateChanged: phoneNumber=" + number + ", state=" + broadworksAnywhereState);
		//Update Preference
		refreshCallThroughPreference(broadworksAnywhereState);
		if(fragmentRef.get() != null){
			fragmentRef.get().refreshWizardAfterValidation(broadworksAnywhereState);
		}
	}

	/**
	 * If we get onPause we should also remove the add listeners.
	 */
	public void onPause() {
		Log.add(TAG, ": onPause");
		// Must pair with onResume so the SDK does not call back into a paused fragment.
		VerizonSDK.getInstance().getBroadworksManager().removeBroadworksAnywhereListener(this);
	}

	/**
	 * If we get onResume we should also add add the listeners.
	 */
	public void onResume() {
		Log.add(TAG, ": onResume");
		// Adding again on every resume relies on onPause having removed the earlier registration.
		VerizonSDK.getInstance().getBroadworksManager().addBroadworksAnywhereListener(this);
	}
}
