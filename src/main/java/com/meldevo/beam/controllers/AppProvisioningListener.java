/*
 * Receives provisioning and emergency address events from the SDK and routes each one to the
 * profile screen that is showing. Most address callbacks post to the main thread and read the
 * current activity from the SDK lifecycle manager. In the startup activity the target is the
 * profile setup fragment. In the home activity it is the profile setup fragment if present,
 * otherwise the emergency address controller open in profile settings. Events with no matching
 * screen are dropped after logging, and a failed address query shows an error dialog and then
 * reuses the queried-address path with empty fields.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.settings.EmergencyAddressSettingsController;
import com.meldevo.beam.controllers.settings.SettingsParentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.StartupFragmentsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import oblafen.EmergencyAddress;
import oblafen.ProvisioningFault;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;

/**
 * Callback class to handle events regarding the provisioning process
 */
public class AppProvisioningListener implements ProvisioningListener {

	private static final String TAG = "AppProvisioningListener";
	/**
	 * Bound to the main looper, so every lambda posted below runs on the UI thread, where
	 * fragments and controllers can be touched.
	 */
	private Handler handler;
	{
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Detaches from the SDK provisioning manager when the garbage collector finalizes this
	 * listener.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		VerizonSDK.getInstance().getProvisioningManager().removeListener(this);
	}

	@Override
	public void onAlternateEmergencyAddresses(String oblafenClientId, final EmergencyAddress[] emergencyAddresses) {
		Log.add(TAG, ": onAlternateEmergencyAddresses: oblafenClientId=" + oblafenClientId + ", addresses=" + emergencyAddresses);
		// The screen lookup happens inside the posted task, so the target depends on what is
		// showing when the task runs, not when the event arrived.
		handler.post(() -> {
			Fragment fragment;
			Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			//Profile setup screen
			if(activity instanceof StartupActivity) {
				fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
				// In the startup activity only the setup fragment is a target; anything else under
				// that tag, including null, ends the task.
				if(!(fragment instanceof ProfileSetupFragment)) {
					return;
				}
			} else if(activity instanceof HomeActivity) {
				//Profile setup from home
				fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
				// In the home activity the setup fragment wins if present; otherwise the event
				// goes to profile settings, and only when its open settings page is the emergency
				// address controller. Example: if settings is open on another page, the addresses
				// are dropped.
				if(!(fragment instanceof ProfileSetupFragment)) {
					//Profile settings
					fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
					if(fragment instanceof ProfileSettingsFragment) {
						ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) fragment;
						// The open settings page is read at delivery time; instanceof is false for
						// null, so when no page is open nothing is delivered.
						SettingsParentController settingsParentController = profileSettingsFragment.getProfileSettingsController().getCurrentSettingsController();
						if(settingsParentController instanceof EmergencyAddressSettingsController) {
							EmergencyAddressSettingsController emergencyAddressSettingsController = (EmergencyAddressSettingsController) settingsParentController;
							emergencyAddressSettingsController.onAlternateEmergencyAddresses(emergencyAddresses);
						}
					}
					// Returning here keeps the settings path from falling through to the
					// setup-fragment cast below.
					return;
				}
			} else {
				// Any other activity, or no activity at all (null fails both instanceof checks),
				// drops the event.
				return;
			}
			// The cast holds because every branch that reaches this line has checked that fragment
			// is a ProfileSetupFragment.
			ProfileSetupFragment profileSetup = (ProfileSetupFragment) fragment;
			profileSetup.onAlternateEmergencyAddresses(emergencyAddresses);
		});
	}

	@Override
	public void onChangeEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorMessage) {
		Log.add(TAG, ": onChangeEmergencyAddressFailed: oblafenClientId=" + oblafenClientId, " errorCode=", errorCode, " errorMessage=", errorMessage);
		// Uses the same routing as the alternate addresses callback, but the setup fragment
		// receives the error code while the settings controller is only told that the change
		// failed.
		handler.post(() -> {
			Fragment fragment;
			Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			//Profile setup screen
			if(activity instanceof StartupActivity) {
				fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					return;
				}
			} else if(activity instanceof HomeActivity) {
				//Profile setup from home
				fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					//Profile settings
					fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
					if(fragment instanceof ProfileSettingsFragment) {
						ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) fragment;
						SettingsParentController settingsParentController = profileSettingsFragment.getProfileSettingsController().getCurrentSettingsController();
						if(settingsParentController instanceof EmergencyAddressSettingsController) {
							EmergencyAddressSettingsController emergencyAddressSettingsController = (EmergencyAddressSettingsController) settingsParentController;
							emergencyAddressSettingsController.onChangeEmergencyAddressFailed();
						}
					}
					return;
				}
			} else {
				return;
			}
			ProfileSetupFragment profileSetup = (ProfileSetupFragment) fragment;
			profileSetup.onChangeEmergencyAddressFailed(errorCode);
		});
	}

	@Override
	public void onChangedEmergencyAddress(String oblafenClientId, final String houseNumber, final String road,
										  final String city, final String state, final String zipCode,
										  final String country, final String locationId) {
		Log.add(TAG, ": onChangedEmergencyAddress: oblafenClientId=" + oblafenClientId + ", houseNumber=" + houseNumber
				+ ", road=" + road + ", city=" + city + ", state=" + state + ", zip=" + zipCode + ", country=" + country + ", location=" + locationId);
		// The seven strings are packed into one EmergencyAddress before posting, so the lambda
		// captures a single object and whichever target is chosen receives that instance.
		final EmergencyAddress emergencyAddress = new EmergencyAddress();
		emergencyAddress.houseNumber = houseNumber;
		emergencyAddress.road = road;
		emergencyAddress.city = city;
		emergencyAddress.locationId = locationId;
		emergencyAddress.state = state;
		emergencyAddress.zipCode = zipCode;
		emergencyAddress.country = country;
		handler.post(() -> {
			Fragment fragment;
			Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			//Profile setup screen
			if(activity instanceof StartupActivity) {
				fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					return;
				}
			} else if(activity instanceof HomeActivity) {
				//Profile setup from home
				fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					//Profile settings
					fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
					if(fragment instanceof ProfileSettingsFragment) {
						ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) fragment;
						SettingsParentController settingsParentController = profileSettingsFragment.getProfileSettingsController().getCurrentSettingsController();
						if(settingsParentController instanceof EmergencyAddressSettingsController) {
							EmergencyAddressSettingsController emergencyAddressSettingsController = (EmergencyAddressSettingsController) settingsParentController;
							emergencyAddressSettingsController.onChangedEmergencyAddress(emergencyAddress);
						}
					}
					return;
				}
			} else {
				return;
			}
			ProfileSetupFragment profileSetup = (ProfileSetupFragment) fragment;
			profileSetup.onChangedEmergencyAddress(emergencyAddress);
		});
	}

	@Override
	public void onEmergencyAddressNeeded(String oblafenClientId, int errorCode, String errorMessage) {
		Log.add(TAG, ": onEmergencyAddressNeeded");
		// Only the startup activity's setup fragment is notified, through the same method used for
		// a failed address change, with the error code passed on; in the home activity the event
		// is dropped.
		handler.post(() -> {
			Fragment fragment;
			Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			//Profile setup screen
			if(activity instanceof StartupActivity) {
				fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					return;
				}
			} else {
				return;
			}
			ProfileSetupFragment profileSetup = (ProfileSetupFragment) fragment;
			profileSetup.onChangeEmergencyAddressFailed(errorCode);
		});
	}

	@Override
	public void onProvisioningFailed(String oblafenClientId, ProvisioningFault reason, String errorTitle, String errorMessage) {
		// Only logged; no screen is updated when provisioning fails.
		Log.add(TAG, ": onProvisioningFailed: oblafenClientId=" + oblafenClientId + ", reason=" + reason + ", title=" + errorTitle + ", message=" + errorMessage);
	}

	@Override
	public void onProvisioningStepChanged(String oblafenClientId, ProvisioningStep step) {
	}

	@Override
	public void onProvisioningSucceeded(String oblafenClientId) {
		Log.add(TAG, ": onProvisioningSucceeded");
		// Runs directly on the calling thread rather than through the handler; in the startup
		// activity nothing happens here.
		Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
		if(activity instanceof HomeActivity) {
			//Just close the profile setup from home
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), true);
		}
	}

	@Override
	public void onQueriedEmergencyAddress(String oblafenClientId, final String houseNumber, final String road,
										  final String city, final String state, final String zipCode,
										  final String country, final String locationId) {
		Log.add(TAG, ": onQueriedEmergencyAddress: oblafenClientId=" + oblafenClientId + ", houseNumber=" + houseNumber
				+ ", road=" + road + ", city=" + city + ", state=" + state + ", zip=" + zipCode + ", country=" + country + ", location=" + locationId);
		// Built and routed the same way as in onChangedEmergencyAddress, but delivered to each
		// target's query methods.
		final EmergencyAddress emergencyAddress = new EmergencyAddress();
		emergencyAddress.houseNumber = houseNumber;
		emergencyAddress.road = road;
		emergencyAddress.city = city;
		emergencyAddress.locationId = locationId;
		emergencyAddress.state = state;
		emergencyAddress.zipCode = zipCode;
		emergencyAddress.country = country;
		handler.post(() -> {
			Fragment fragment;
			Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			//Profile setup screen
			if(activity instanceof StartupActivity) {
				fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					return;
				}
			} else if(activity instanceof HomeActivity) {
				//Profile setup from home
				fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
				if(!(fragment instanceof ProfileSetupFragment)) {
					//Profile settings
					fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
					if(fragment instanceof ProfileSettingsFragment) {
						ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) fragment;
						SettingsParentController settingsParentController = profileSettingsFragment.getProfileSettingsController().getCurrentSettingsController();
						if(settingsParentController instanceof EmergencyAddressSettingsController) {
							EmergencyAddressSettingsController emergencyAddressSettingsController = (EmergencyAddressSettingsController) settingsParentController;
							emergencyAddressSettingsController.onQueriedEmergencyAddress(emergencyAddress);
						}
					}
					return;
				}
			} else {
				return;
			}
            ProfileSetupFragment profileSetup = (ProfileSetupFragment) fragment;
			profileSetup.onQueriedEmergencyAddress(emergencyAddress);
		});
	}

	@Override
	public void onQueryEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorMessage) {
		Log.add(TAG, ": onQueryEmergencyAddressFailed: oblafenClientId=" + oblafenClientId, " errorCode=", errorCode, " errorMessage=", errorMessage);
		// The dialog is shown directly, without the main-thread handler, and only when a current
		// activity exists.
		Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
		if(activity != null) {
			VerizonDialogFragmentManager.show(VerizonDialogFragment.getSomethingWentWrongBundle(activity.getString(R.string.query_emergency_dialog_error_text)));
		}
		// Reuses the query-success path with all seven address fields set to empty strings, so the
		// active setup or settings screen still receives a result.
		onQueriedEmergencyAddress(oblafenClientId, "", "", "", "", "", "", "");
	}
}
