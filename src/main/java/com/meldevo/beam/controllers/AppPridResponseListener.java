/*
 * Receives PRID results from the SDK client manager and passes each of the three callbacks to the
 * profile settings fragment, which it looks up by tag in the home fragments controller. When that
 * fragment is not registered, the callback is only logged.
 */
package com.meldevo.beam.controllers;

import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import oblafen.PridResponseListener;

/**
 * This controller is responsible to listen the PRID responses and pass them to the profile settings fragment.
 */
public class AppPridResponseListener implements PridResponseListener {

	private static final String TAG = "AppPridResponseListener";

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Unregisters from the SDK client manager when the garbage collector finalizes this
		// object, so the manager no longer calls back into it.
		VerizonSDK.getInstance().getClientManager().removePridResponseListener(this);
	}

	@Override
	public void onPridResponse(String oblafenClientId, PridDevice[] deviceList) {
		Log.add(TAG, ": onPridResponse: oblafenClientId=" + oblafenClientId + ", deviceList=" + deviceList);
		// The lookup returns null when the profile settings screen is not held by the home
		// fragments controller, and the check below then drops the event. The call runs on
		// whatever thread delivers the callback, with no handler hop.
		ProfileSettingsFragment profileSettingsFragment = ((ProfileSettingsFragment)HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name()));
		if(profileSettingsFragment != null) {
			profileSettingsFragment.onPridResponse(deviceList);
		}
	}

	@Override
	public void onPridResponseFail(String oblafenClientId, int responseCode, int errorCode, String errorName, String errorDescription) {
		Log.add(TAG, ": onPridResponseFail: oblafenClientId=" + oblafenClientId + ", responseCode=" + responseCode + ", errorCode=" + errorCode + ", title=" + errorName + ", message=" + errorDescription);
		ProfileSettingsFragment profileSettingsFragment = ((ProfileSettingsFragment)HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name()));
		if(profileSettingsFragment != null) {
			// Only the error details are forwarded; the client id is logged but not passed on.
			profileSettingsFragment.onPridResponseFail(responseCode, errorCode, errorName, errorDescription);
		}
	}

	@Override
	public void onRemovePridResponse(String oblafenClientId, boolean isItMe) {
		Log.add(TAG, ": onRemovePridResponse: oblafenClientId=" + oblafenClientId + ", isItMe=" + isItMe);
		ProfileSettingsFragment profileSettingsFragment = ((ProfileSettingsFragment)HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name()));
		if(profileSettingsFragment != null) {
			// Unlike the other two callbacks, this one forwards the client id together with the
			// flag.
			profileSettingsFragment.onRemovedPridResponse(oblafenClientId, isItMe);
		}
	}

}
