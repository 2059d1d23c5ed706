/*
 * Handles the button actions of the app's shared dialog fragment: the dialog hands this controller
 * its host activity, its fragment, its type and its argument bundle. Most click handlers then
 * branch on the dialog type, find the screen that opened the dialog through the fragment
 * controllers' tag lookups, pass the result to it, and close the dialog with finish(). The
 * activity and fragment are held weakly, so a dialog that outlives its screen does not keep it
 * alive. Transfer dialogs also post a Runnable that closes them after ten seconds unless cancel or
 * dismiss removes it first. setActivity must run before any handler, since several of them call
 * activity.get() without a null check on the reference.
 */
package com.meldevo.beam.controllers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.EmergencyAlternateAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.settings.CallQualitySettingsController;
import com.meldevo.beam.controllers.settings.DeactivateDevicesSettingsController;
import com.meldevo.beam.controllers.settings.EmergencyAddressSettingsController;
import com.meldevo.beam.controllers.settings.GreetingSettingController;
import com.meldevo.beam.controllers.settings.SettingsParentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.StartupFragmentsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.task.dialer.TransferBitmapWorkerTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.beam.views.activity.TransparentDialogActivity;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.beam.views.fragment.MeetingRoomEditFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import oblafen.EmergencyAddress;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.settings.PreferencesController;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class VerizonDialogController {

	private static final String TAG = "VerizonDialogController";
	/**
	 * Ten seconds in milliseconds; the delay handed to postDelayed before AutoFinishTask closes a
	 * transfer dialog.
	 */
	private static final int AUTO_FINISH_DELAY = 10 * 1000;

	/**
	 * Host activity, held weakly. get() can return null once the activity is collected; some
	 * handlers check for that and others call methods on it directly.
	 */
	private WeakReference<Activity> activity;
	/**
	 * Dialog fragment this controller serves, held weakly. finish() sets it to null, so a later
	 * finish() skips the fragment dismiss.
	 */
	private WeakReference<VerizonDialogFragment> dialogFragment;
	/**
	 * Pending auto-close Runnable posted by initTransferDialog. It is kept so onCancelClicked and
	 * onDismiss can remove it from the handler; it is null when nothing is scheduled.
	 */
	private AutoFinishTask autoFinishTask;
	/**
	 * Arguments the dialog was shown with. The confirm, yes and no handlers read them by key
	 * (session id, URI, int, flag) for the matching dialog types.
	 */
	private Bundle bundle;
	/**
	 * One of the dialog fragment's DIALOG_TYPE_ constants; it picks the branch each click handler
	 * runs.
	 */
	private int dialogType;

	/**
	 * Built with no explicit looper, so it is bound to the looper of the thread that creates this
	 * controller, and the auto-close task runs on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Set by finish() and read through isFinishing(), so callers can tell the dialog is closing;
	 * setFinishing can reset it.
	 */
	private boolean isFinishing = false;

	/**
	 * Stops the emergency-address progress spinner on the screen that submitted the address. That
	 * is the startup profile setup screen when the host is StartupActivity; otherwise it is the
	 * home profile setup screen and, if shown, the emergency-address settings page. For the
	 * invalid-address dialog it also clears the form. For the alternate-address dialog the entered
	 * values are kept.
	 */
	private void cancelEmergencyAddressForm()
	{
		Log.add(TAG, ": cancelEmergencyAddressForm");

		// A null activity counts as the home flow, so the home-side lookups run.
		boolean isStartupFlow = activity.get() != null && activity.get() instanceof StartupActivity;
		if (isStartupFlow) {
			Fragment fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
			if(fragment instanceof ProfileSetupFragment){
				ProfileSetupFragment profileSetupFragment = (ProfileSetupFragment) fragment;
				profileSetupFragment.hideEmergencyProgressBar();

				if ( dialogType == VerizonDialogFragment.DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS )
					profileSetupFragment.clearEmergencyForm();
			}
		} else {
			Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
			if(fragment instanceof ProfileSetupFragment){
				ProfileSetupFragment profileSetupFragment = (ProfileSetupFragment) fragment;
				profileSetupFragment.hideEmergencyProgressBar();

				if ( dialogType == VerizonDialogFragment.DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS )
					profileSetupFragment.clearEmergencyForm();
			}
			// Both home screens are checked in turn, not either-or, because the address can be
			// submitted from profile setup or from the settings page.
			fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
			if(fragment instanceof ProfileSettingsFragment){
				// Only the settings page on display is touched; if another settings page is shown,
				// nothing is reset.
				SettingsParentController currentSettingsController = ((ProfileSettingsFragment) fragment).getProfileSettingsController().getCurrentSettingsController();
				if (currentSettingsController instanceof EmergencyAddressSettingsController) {
					EmergencyAddressSettingsController emergencyAddressSettingsController = (EmergencyAddressSettingsController) currentSettingsController;
					emergencyAddressSettingsController.hideProgressBar();

					if ( dialogType == VerizonDialogFragment.DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS )
						emergencyAddressSettingsController.clearEmergencyForm();
				}
			}
		}
	}

	/**
	 * Sends the address to the screen that owns the form as a force-change request. The screens
	 * are chosen as in cancelEmergencyAddressForm, but the flow comes from the caller's flag
	 * instead of the activity type.
	 */
	private void forceEmergencyAddress(boolean isStartupFlow, EmergencyAddress address)
	{
		if (isStartupFlow) {
			// This branch casts without an instanceof check, so the startup profile setup fragment
			// must be registered whenever the startup flow reaches here.
			Fragment fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
			((ProfileSetupFragment) fragment).sendEmergencyAddressForceChangeRequest(address);
		} else {
			Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
			if(fragment instanceof ProfileSetupFragment){
				((ProfileSetupFragment) fragment).sendEmergencyAddressForceChangeRequest(address);
			}

			fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
			if(fragment instanceof ProfileSettingsFragment){
				SettingsParentController currentSettingsController = ((ProfileSettingsFragment) fragment).getProfileSettingsController().getCurrentSettingsController();
				if (currentSettingsController instanceof EmergencyAddressSettingsController) {
					EmergencyAddressSettingsController emergencyAddressSettingsController = (EmergencyAddressSettingsController) currentSettingsController;
					emergencyAddressSettingsController.sendEmergencyAddressForceChangeRequest(address);
				}
			}
		}
	}
	
	/**
	 * Starts a TransferBitmapWorkerTask that fills the avatar views for the given contact. It is
	 * static so it can be called without a controller instance.
	 */
	public static void setTransferAvatar(Context context, ContactPhoneEntry contactPhoneEntry, ImageView imageView, TextView initials) {
		TransferBitmapWorkerTask task = new TransferBitmapWorkerTask(context, contactPhoneEntry, imageView, initials);
		task.execute();
	}

	/**
	 * Closes the dialog. It hides the soft keyboard from the focused view, then finishes the host
	 * if it is a TransparentDialogActivity; otherwise it dismisses the fragment with state loss
	 * allowed, so this works even after the host saved its state. Any exception is logged and
	 * swallowed, so the calling click handler carries on past it.
	 */
	public void finish()
	{
		try {

			// Set first, so it stays true even if the dismissal below throws.
			isFinishing = true;

			View currentFocus = null;

			if ( activity.get() != null ) {
				currentFocus = activity.get().getCurrentFocus();

				if (currentFocus != null)
					NativeKeyboardController.getInstance().hideKeyboard(activity.get(), currentFocus);
			}

			// A dialog hosted in a transparent activity is closed by finishing that activity, and
			// its fragment is not dismissed separately.
			if ( activity != null && activity.get() instanceof TransparentDialogActivity ) {
				activity.get().finish();
			} else if ( dialogFragment != null && dialogFragment.get() != null ) {
				dialogFragment.get().dismissAllowingStateLoss();
			}

			// Clearing the reference means a second finish(), such as AutoFinishTask firing after
			// a manual close, skips the dismiss.
			dialogFragment = null;

		} catch (Exception ex) {
			Log.printStackTrace(ex);
		}
	}

	public Bundle getBundle()
	{
		return bundle;
	}

	public int getDialogType()
	{
		return dialogType;
	}

	/**
	 * Fills the info dialog from its bundle. The message is a plain string, while the button label
	 * is a string resource id passed to setText(int), so the bundle must carry a real resource id
	 * under that key.
	 */
	public void initInfoDialog(Bundle dialogBundle, TextView dialogTextViewContent, TextView dialogTextViewInfoButton)
	{
		dialogTextViewContent.setText(dialogBundle.getString("DIALOG_EXTRA_TEXT"));
		dialogTextViewInfoButton.setText(dialogBundle.getInt("DIALOG_EXTRA_BUTTON_TEXT_RES_ID"));
	}

	/**
	 * Fills the transfer dialog from the caller and target entries held by VoiceCallHandler, plays
	 * the completion GIF if the layout has one, and schedules the auto-close. If either entry is
	 * null, its name and avatar views keep whatever the layout gave them.
	 */
	public void initTransferDialog(VerizonDialogFragment dialogFragment, TextView dialogTextViewTitle, TextView dialogTextViewContentCaller, ImageView dialogImageViewAvatarCaller,
		TextView dialogTextViewAvatarInitialsCaller, TextView dialogTextViewContentTarget, ImageView dialogImageViewAvatarTarget, TextView dialogTextViewAvatarInitialsTarget, GifImageView gifImageView, boolean isSplash) {
		DisplayRemoteCallerEntry callerContact = VoiceCallHandler.getInstance().getRemoteTransferCallerEntry();
		ContactPhoneEntry toContact = VoiceCallHandler.getInstance().getRemoteTransferToPhoneEntry();

		if (callerContact != null) {
			dialogTextViewContentCaller.setText(callerContact.getDisplayNameToShow(dialogFragment.getContext()));
			setTransferAvatar(dialogFragment.getContext(), callerContact.contactPhoneEntry, dialogImageViewAvatarCaller, dialogTextViewAvatarInitialsCaller);
		}
		if (toContact != null) {
			dialogTextViewContentTarget.setText(toContact.getDisplayNameToShow());
			setTransferAvatar(dialogFragment.getContext(), toContact, dialogImageViewAvatarTarget, dialogTextViewAvatarInitialsTarget);
		}
		if (gifImageView != null) {
			try {
				// The GIF is decoded from a drawable resource; if decoding fails, the error is
				// logged and the image view is left unchanged.
				GifDrawable gifDrawable = new GifDrawable(dialogFragment.getContext().getResources(), R.drawable.aa_ic_transfer_complete_gif);
				gifImageView.setImageDrawable(gifDrawable);
				// A loop count of 1 plays the animation a single time.
				gifDrawable.setLoopCount(1);
				gifDrawable.start();
			} catch (IOException e) {
				Log.printStackTrace(e);
			}
		}

		// The task holds the fragment weakly. If the dialog is destroyed within the ten seconds,
		// the reference clears and the task does nothing when it runs.
		autoFinishTask = new AutoFinishTask(dialogFragment, isSplash);
		handler.postDelayed(autoFinishTask, AUTO_FINISH_DELAY);
	}

	public boolean isFinishing()
	{
		return isFinishing;
	}

	/**
	 * Passes the chosen audio route to the in-call screen if it is registered, then closes the
	 * dialog. The transfer and park handlers below follow the same steps: look up, forward,
	 * finish.
	 */
	public void onActionAudioRouteClicked(AudioRoute route)
	{
		Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
		if(fragment instanceof VoiceCallFragment){
			((VoiceCallFragment) fragment).onActionChangeCallAudioRoute(route);
		}
		finish();
	}

	public void onActionConsultativeTransferButtonClicked()
	{
		Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
		if(fragment instanceof VoiceCallFragment){
			((VoiceCallFragment) fragment).onActionConsultativeTransferButtonClicked();
		}
		finish();
	}

	public void onActionDirectTransferButtonClicked()
	{
		Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
		if(fragment instanceof VoiceCallFragment){
			((VoiceCallFragment) fragment).onActionDirectTransferButtonClicked();
		}
		finish();
	}

	public void onActionGroupParkCallButtonClicked()
	{
		Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
		if(fragment instanceof VoiceCallFragment){
			((VoiceCallFragment) fragment).onActionGroupParkCallButtonClicked();
		}
		finish();
	}

	public void onActionParkCallButtonClicked()
	{
		Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
		if(fragment instanceof VoiceCallFragment){
			((VoiceCallFragment) fragment).onActionParkCallButtonClicked();
		}
		finish();
	}

	/**
	 * Quality transfer is also started from onConfirmClicked once a transfer number from the
	 * in-call flow has been stored.
	 */
	public void onActionQualityTransferButtonClicked()
	{
		Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
		if(fragment instanceof VoiceCallFragment){
			((VoiceCallFragment) fragment).onActionQualityTransferButtonClicked();
		}
		finish();
	}

	/**
	 * Opens the camera from the messaging screen for a photo, or for a video when isVideo is true.
	 * Without camera permission it requests it. On grant it calls itself again so the granted path
	 * runs; on denial it shows the permission-settings dialog for the denied permissions.
	 */
	public void onAttachmentOptionClicked(final boolean isVideo)
	{
		if (PermissionHelper.hasPermission(activity.get(), Manifest.permission.CAMERA)) {
			// The dialog is closed before the camera is launched.
			finish();
			Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

			if (fragment != null) {
				Log.add(TAG, ": onAttachmentOptionClicked: CONTACT_PICKER");
				// Cast without an instanceof check, so whatever is registered under the messaging
				// tag must be a MessagingFragment.
				MessagingFragment messagingFragment = (MessagingFragment) fragment;
				if (isVideo) {
					messagingFragment.getMessagingBottomBarView().openNativeVideoCameraForResult();
				} else {
					messagingFragment.getMessagingBottomBarView().openNativePhotoCameraForResult();
				}
			}
		} else {
			// No finish() runs on this path, so the dialog stays open while the system prompt
			// shows. On grant the retry closes it; on denial it stays open and another dialog is
			// shown.
			PermissionHelper.requestPermission(activity.get(), (isGranted, grantedPermissions, deniedPermissions) -> {
				if (isGranted)
				{
					onAttachmentOptionClicked(isVideo);
				}
				else
				{
					VerizonDialogFragmentManager.show(
						VerizonDialogFragment.getPermissionSettingsBundle(
							UICommons.getDeniedRationalPermissions(activity.get(), deniedPermissions))
					);
				}
			}, Manifest.permission.CAMERA);
		}
	}

	/**
	 * Launches the system camera for an avatar photo. The target is the first registered screen in
	 * this order: home profile setup, home contact edit, startup profile setup. The first two
	 * count only when isStartupFlow is false. Permission handling matches
	 * onAttachmentOptionClicked, including the retry after a grant.
	 */
	public void onCameraClicked(boolean isStartupFlow)
	{
		if (PermissionHelper.hasPermission(activity.get(), Manifest.permission.CAMERA)) {
			finish();

			if (!isStartupFlow && HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
				ProfileSetupFragment fragment = (ProfileSetupFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Profile photos go to one fixed file name in the default temp folder, so each
				// capture is written to the same path.
				File rootTemp = FileUtils.getDefaultTempFolder(fragment.getActivity());
				File newFile = new File(rootTemp, "vrzProfileTemp.jpeg");
				// The camera app writes through the URI built from the app's file provider
				// authority. The read and write grant flags below give the receiving activity
				// access to that URI.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(fragment.getActivity(), newFile, fragment.getString(R.string.oblafen_file_provider_authority)));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// Started from the fragment, not the activity, so the result with this request
				// code comes back to that fragment.
				fragment.startActivityForResult(intent, ProfileSetupFragment.CAMERA_REQUEST);

			} else if (!isStartupFlow && HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()) != null) {
				ContactEditFragment fragment = (ContactEditFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name());

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Contact photos use ContactEditController's crop temp file instead of the profile
				// temp file.
				File file = ContactEditController.getCropTempFile(fragment.getActivity());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(fragment.getActivity(), file, fragment.getString(R.string.oblafen_file_provider_authority)));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				fragment.startActivityForResult(intent, ContactEditFragment.CAMERA_REQUEST);

			} else if (StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name()
			) != null) {
				ProfileSetupFragment fragment = (ProfileSetupFragment) StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File rootTemp = FileUtils.getDefaultTempFolder(fragment.getActivity());
				File newFile = new File(rootTemp, "vrzProfileTemp.jpeg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.fromFileToExternalWriting(fragment.getActivity(), newFile, fragment.getString(R.string.oblafen_file_provider_authority)));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				fragment.startActivityForResult(intent, ProfileSetupFragment.CAMERA_REQUEST);
			}
		} else {
			PermissionHelper.requestPermission(activity.get(), (isGranted, grantedPermissions, deniedPermissions) -> {
				if (isGranted) {
					onCameraClicked(isStartupFlow);
				} else {
					VerizonDialogFragmentManager.show(
							VerizonDialogFragment.getPermissionSettingsBundle(
									UICommons.getDeniedRationalPermissions(activity.get(), deniedPermissions)));
				}
			}, Manifest.permission.CAMERA);
		}
	}

	/**
	 * Stops any pending auto-close, then undoes what the dialog was asking for according to its
	 * type, and closes it.
	 */
	public void onCancelClicked()
	{
		Log.add(TAG, ": onCancelClicked");

		if ( autoFinishTask != null ) {
			handler.removeCallbacks(autoFinishTask);
			autoFinishTask = null;
		}

		// For a question dialog, the list controller of the history tab on display is told that
		// the delete was cancelled; other tabs and hosts get nothing.
		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_QUESTION) {
			if (activity.get() != null && activity.get() instanceof HomeActivity) {
				HomeActivityController.UI_NAVIGATION_TAB tab = ((HomeActivity) activity.get()).getCurrentNavTab();
				if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
					CallHistoryController.getInstance().onCancelDeleteClicked();
				} else if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
					MessageHistoryController.getInstance().onCancelDeleteClicked();
				} else if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
					VoicemailHistoryController.getInstance().onCancelDeleteClicked();
				}
			}
		} else if ( dialogType == VerizonDialogFragment.DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS ) {
			cancelEmergencyAddressForm();
		} else if ( dialogType == VerizonDialogFragment.DIALOG_TYPE_EMERGENCY_ALTERNATE ) {
			// The alternate-address dialog resets the spinner the same way as the invalid-address
			// dialog, then clears the pending force-change flag on the screen that asked.
			cancelEmergencyAddressForm();

			// Clear the pending force change request flag
			Fragment fragment;

			if ( activity.get() != null && activity.get() instanceof StartupActivity ) {
				fragment = StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
				((ProfileSetupFragment) fragment).setRequestingForceChange(false);

			} else {
				// Unlike cancelEmergencyAddressForm, the home flow stops at profile setup when it
				// is registered and only falls back to the settings page otherwise.
				fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
				if (fragment instanceof ProfileSetupFragment) {
					((ProfileSetupFragment) fragment).setRequestingForceChange(false);
				} else {
					fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
					if (fragment instanceof ProfileSettingsFragment) {
						SettingsParentController currentSettingsController = ((ProfileSettingsFragment) fragment).getProfileSettingsController().getCurrentSettingsController();
						if (currentSettingsController instanceof EmergencyAddressSettingsController) {
							EmergencyAddressSettingsController emergencyAddressController = (EmergencyAddressSettingsController) currentSettingsController;
							emergencyAddressController.setRequestingForceChange(false);
						}
					}
				}
			}
		} else if ( dialogType == VerizonDialogFragment.DIALOG_TYPE_CALL_TRANSFER_PROMPT ) {
			// Cancelling the transfer-number prompt reopens the call actions dialog, but only
			// while the in-call screen is registered.
			Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());

			if (fragment instanceof VoiceCallFragment) {
				VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallActionsBundle());
			}
		}

		// Runs for every type, including types with no branch above.
		finish();
	}

	/**
	 * Saves the chosen value under the given preference key, refreshes the settings list so it
	 * shows the new value, and also passes the value to the voicemail history reply-option
	 * handler, whichever chooser it came from.
	 */
	public void onChooserOptionClicked(final String key, final String value)
	{
		PreferencesController.setPreference(activity.get(), key, value);

		Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

		if(fragment instanceof ProfileSettingsFragment){
			((ProfileSettingsFragment) fragment).refreshSettingsListAdapter();
		}

		VoicemailHistoryController.getInstance().onChooseReplyOption(value);
		finish();
	}

	/**
	 * Applies the confirm button for the current dialog type. The number-entry types show a toast
	 * and return early on bad input, which leaves the dialog open for a correction; every other
	 * path reaches finish().
	 */
	public void onConfirmClicked(boolean isStartupFlow, EditText dialogTextViewInput)
	{
		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_CALL_FORWARDING) {
			// The normalized form must be 12 characters and start with +1. For example,
			// +15551234567 has 12 characters and passes, while +1555123456 has 11 and fails.
			String input = NumberUtils.normalizeNumber(dialogTextViewInput.getText().toString());
			// Only the length is logged, not the number itself.
			Log.add(TAG, ": onConfirmClicked: forwardNumber=", input.length());

			if (TextUtils.isEmpty(input)) {
				Toast.makeText(activity.get(), activity.get().getText(R.string.settings_call_forwarding_empty_toast), Toast.LENGTH_LONG).show();
				return;
			} else if (input.length() != 12 || !input.startsWith("+1")) {
				Toast.makeText(activity.get(), activity.get().getText(R.string.dialog_phone_number_prompt_error), Toast.LENGTH_LONG).show();
				return;
			} else {
				// The number is reformatted for display before it reaches the settings screen, so
				// the callback gets the display form, not the normalized one.
				input = NumberUtils.getFormattedPhoneNumberForUx(input);
				ProfileSettingsFragment fragment = (ProfileSettingsFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
				if (fragment != null)
					fragment.setForwardingNumberCallBack(input);
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_MESSAGE_SIGNATURE) {
			String input = dialogTextViewInput.getText().toString();

			ProfileSettingsFragment fragment = (ProfileSettingsFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
			if (fragment != null)
				fragment.onMessageSignatureSaved(input);
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_QUESTION) {

			// A question dialog goes to the first screen that is open, in this order: a registered
			// meeting room editor deletes its room; otherwise the settings page on display handles
			// it; otherwise the history tabs of the home activity do.
			ProfileSettingsFragment settingsFragment = (ProfileSettingsFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

			MeetingRoomEditFragment fragment = (MeetingRoomEditFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name());
			if (fragment != null) {
				fragment.deleteMeetingRoom();
			} else if (settingsFragment != null) {
				SettingsParentController currentSettingsController = settingsFragment.getProfileSettingsController().getCurrentSettingsController();

				if (currentSettingsController instanceof GreetingSettingController) {
					((GreetingSettingController) currentSettingsController).onConfirmDeleteClicked();
				} else if (currentSettingsController instanceof DeactivateDevicesSettingsController) {
					// For device deactivation, the bundle's int extra is the device's list
					// position; if the key is missing, getInt returns 0, the first row.
					int devicePosition = bundle.getInt("DIALOG_EXTRA_INT");
					((DeactivateDevicesSettingsController) currentSettingsController).onDeviceDeactivated(devicePosition);
				}
			} else if (activity.get() instanceof HomeActivity) {
				HomeActivityController.UI_NAVIGATION_TAB tab = ((HomeActivity) activity.get()).getCurrentNavTab();

				if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
					CallHistoryController.getInstance().onConfirmDeleteClicked();
				} else if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
					MessageHistoryController.getInstance().onConfirmDeleteClicked();
				} else if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
					VoicemailHistoryController.getInstance().onConfirmDeleteClicked();
				}

				// After the tab's delete, the messaging screen is also told, whichever tab was on
				// display.
				MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
				if (messagingFragment != null && messagingFragment.getMessagingContentView() != null) {
					messagingFragment.getMessagingContentView().getMessagingContentController().onCallHistoryDeleteConfirmed();
				}
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_IMPORT_VCARD) {
			MessagingFragment fragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
			if (fragment != null && fragment.getMessagingContentView() != null) {
				// The vCard URI comes from the bundle as a Parcelable; if the messaging screen or
				// its content view is gone, no import happens.
				Uri vCardUri = bundle.getParcelable("DIALOG_EXTRA_URI");
				fragment.getMessagingContentView().getMessagingContentController().importVCard(vCardUri);
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_INFO) {
			// Confirming the info dialog closes a feedback screen. The app feedback screen is
			// checked first, and the call feedback screen only when the first is not registered.
			Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_APP.name());
			if (fragment != null)
				HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_APP.name(), true);
			else {
				fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name());
				if (fragment != null)
					HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name(), true);
			}
		} else if(dialogType == VerizonDialogFragment.DIALOG_TYPE_REMOVE_CONFERENCE_PARTICIPANT){

			String sessionId = bundle.getString("DIALOG_EXTRA_SESSION_ID");
			String uri = bundle.getString("DIALOG_EXTRA_URI");

			Log.add(TAG, ": onConfirmClicked: sessionId=", sessionId, ", remoteUri=", uri);

			VoiceCallFragment fragment = (VoiceCallFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
			// An empty or missing session id skips the removal; the URI is passed on without a
			// check.
			if (fragment != null && !TextUtils.isEmpty(sessionId)) {
				fragment.onConfirmRemoveConferenceParticipant(uri, sessionId);
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER) {
			// The chooser adapter lives on the dialog fragment and is reached through the weak
			// reference, so after finish() has cleared it this branch does nothing.
			if (dialogFragment != null && dialogFragment.get() != null && dialogFragment.get().dialogDefaultNumberChooserAdapter != null) {
				ContactPhoneEntry entry = dialogFragment.get().dialogDefaultNumberChooserAdapter.getSelectedContactPhoneEntry();
				Log.add(TAG, ": onConfirmClicked: contactPhoneEntry=", entry);

				if (entry != null) {
					Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name());

					if (fragment != null)
						((ContactCardFragment) fragment).onFavoriteNumberConfirmClicked(entry);
				}
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_CALL_TRANSFER_PROMPT) {

			// The raw text is what gets stored below; only its normalized form is validated.
			String input = dialogTextViewInput.getText().toString();

			String normalizedInput = NumberUtils.normalizeNumber(input);

			// normalized input number must have length 12, e.g. +1 followed by ten digits
			boolean isValidNumber = true;

			if ( TextUtils.isEmpty(normalizedInput) ) {
				Toast.makeText(activity.get(), activity.get().getText(R.string.settings_call_forwarding_empty_toast), Toast.LENGTH_LONG).show();
				isValidNumber = false;
			} else if ( normalizedInput.length() != 12 ) {
				Toast.makeText(activity.get(), activity.get().getText(R.string.dialog_phone_number_prompt_error), Toast.LENGTH_LONG).show();
				isValidNumber = false;
			}

			// Check if the number is the same as the local OneTalk mobile number
			else if ( TextUtils.equals(VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber(), normalizedInput) ) {
				Toast.makeText(activity.get(), activity.get().getText(R.string.call_quality_phone_prompt_onetalk), Toast.LENGTH_LONG).show();
				isValidNumber = false;
			}

			if (!isValidNumber) {
				return;
			}

			// Store input number in preference
			PreferencesController.setPreference(activity.get(), "CALL_QUALITY_TRANSFER_NUMBER", input);
			PreferencesController.setPreference(activity.get(), "CALL_QUALITY_TRANSFER_NUMBER_PROMPTED", true);

			// Get whether the request was made from the main in-call screen or Call Quality settings screen
			boolean isActiveCallFlow = bundle.getBoolean("DIALOG_EXTRA_FLAG", false);

			// If the request was made from the in-call screen, continue with the quality transfer
			if (isActiveCallFlow) {
				Fragment fragment = VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
				if (fragment instanceof VoiceCallFragment) {
					((VoiceCallFragment) fragment).onActionQualityTransferButtonClicked();
				}
			} else {
				// If the request was made from the settings screen, refresh the shown number
				Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

				if (fragment instanceof ProfileSettingsFragment) {
					SettingsParentController currentSettingsController = ((ProfileSettingsFragment) fragment).getProfileSettingsController().getCurrentSettingsController();
					if (currentSettingsController instanceof CallQualitySettingsController) {
						((CallQualitySettingsController) currentSettingsController).refreshCallQualityPhoneNumber();
					}
				}
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_ADD_TESTING_CONTACTS) {
			if (activity != null && activity.get() instanceof HomeActivity) {
				((HomeActivity) activity.get()).addTestingContacts(Integer.parseInt(dialogTextViewInput.getText().toString()));
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_ADD_TESTING_CALLLOGS) {
			if (activity != null && activity.get() instanceof HomeActivity) {
				((HomeActivity) activity.get()).addTestingCallLogs(Integer.parseInt(dialogTextViewInput.getText().toString()));
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DELETE_ALL_CUSTOM_CONTACTS) {
			if (activity != null && activity.get() instanceof HomeActivity) {
				((HomeActivity) activity.get()).deleteAllCustomContacts();
			}
		}

		finish();
	}

	/**
	 * Runs whenever the dialog goes away. It removes the pending auto-close, then either tells a
	 * transparent host activity to hide, or, for a question dialog, resets delete mode as cancel
	 * does and also tells the messaging screen the delete was cancelled.
	 */
	public void onDismiss()
	{
		if ( autoFinishTask != null ) {
			handler.removeCallbacks(autoFinishTask);
			autoFinishTask = null;
		}

		// The two branches exclude each other: with a transparent host, the question-dialog
		// cleanup below is skipped.
		if ( activity != null && activity.get() instanceof TransparentDialogActivity ) {
			((TransparentDialogActivity) activity.get()).hide(false);
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_QUESTION) {

			if (activity != null && activity.get() instanceof HomeActivity) {
				HomeActivityController.UI_NAVIGATION_TAB tab = ((HomeActivity) activity.get()).getCurrentNavTab();

				if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
					CallHistoryController.getInstance().onCancelDeleteClicked();
				} else if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
					MessageHistoryController.getInstance().onCancelDeleteClicked();
				} else if (tab == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
					VoicemailHistoryController.getInstance().onCancelDeleteClicked();
				}

				MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
				if (messagingFragment != null && messagingFragment.getMessagingContentView() != null) {
					messagingFragment.getMessagingContentView().getMessagingContentController().onCallHistoryDeleteCanceled();
				}
			}
		}
	}

	/**
	 * Marks one row of the alternate-address list as selected and returns the address to use.
	 * Position -1 clears every row, shows the error icon and returns the passed selectedAddress
	 * unchanged. For example, with three rows and position 1, rows 0 and 2 end up unselected, the
	 * error icon is hidden and row 1's address is returned.
	 */
	public EmergencyAddress onEmergencyAddressClicked(
			EmergencyAlternateAdapter emergencyListArrayAdapter, EmergencyAlternateAdapter.EmergencyAlternateRowItem[] alternateList,
			EmergencyAddress selectedAddress, int position, ImageView dialogImageViewError) {

		int size = alternateList.length;
		for (int x = 0; x < size; x++)
			alternateList[x].isSelected = false;

		// Any position other than -1 must index into the array.
		if (position != -1) {
			alternateList[position].isSelected = true;
			selectedAddress = alternateList[position].emergencyAddress;
			dialogImageViewError.setVisibility(View.GONE);
		} else
			dialogImageViewError.setVisibility(View.VISIBLE);

		// The adapter is refreshed in both cases so the row marks on screen match the flags.
		emergencyListArrayAdapter.notifyDataSetChanged();
		return selectedAddress;
	}

	/**
	 * Exits through the app class, then asks it to end all of the app's processes.
	 */
	public void onExitClicked()
	{
		OneTalkApp.exitApp(activity.get());
		OneTalkApp.getInstance().killAllAppProcess();
	}

	/**
	 * Submits a forced address change. From the invalid-address dialog, the new address is always
	 * sent. From the alternate-address dialog, it is sent only when equals() finds it differs from
	 * the original; an unchanged pick reopens the invalid-address dialog for the original address
	 * instead.
	 */
	public void onForceEmergencyAddressClicked(boolean isStartupFlow, EmergencyAddress newEmergencyAddress, EmergencyAddress emergencyAddress)
	{
		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS) {
			finish();
			forceEmergencyAddress(isStartupFlow, newEmergencyAddress);
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_EMERGENCY_ALTERNATE) {
			// Only send the force change request if the user changed their address
			if (!newEmergencyAddress.equals(emergencyAddress)) {
				finish();
				forceEmergencyAddress(isStartupFlow, newEmergencyAddress);
			} else {
				finish();

				VerizonDialogFragmentManager.show(VerizonDialogFragment.getInvalidEmergencyAddressBundle(emergencyAddress, isStartupFlow));
			}
		}

	}

	/**
	 * Opens the system image picker for the screen chosen as in onCameraClicked, using that
	 * screen's gallery request code. No permission check is made, and the dialog closes first even
	 * when no screen is found.
	 */
	public void onGalleryClicked(boolean isStartupFlow)
	{
		finish();

		if (!isStartupFlow && HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
			ProfileSetupFragment fragment = (ProfileSetupFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());

			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			fragment.startActivityForResult(intent, ProfileSetupFragment.GALLERY_PICTURE);

		} else if (!isStartupFlow && HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()) != null) {
			ContactEditFragment fragment = (ContactEditFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name());

			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			fragment.startActivityForResult(intent, ContactEditFragment.GALLERY_REQUEST);

		} else if (StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
			ProfileSetupFragment fragment = (ProfileSetupFragment) StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			fragment.startActivityForResult(intent, ProfileSetupFragment.GALLERY_PICTURE);
		}

	}

	/**
	 * Only closes the dialog; no address request is sent.
	 */
	public void onIgnoreChangeClicked(boolean isStartupFlow)
	{
		finish();
	}

	/**
	 * For the dialing-command wait dialog, stops the pending dialing command on the call session
	 * named in the bundle. A session the telephony manager no longer knows is skipped, and other
	 * types just close.
	 */
	public void onNoClicked()
	{
		Log.add(TAG, ": onNoClicked");

		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DIALING_COMMAND_WAIT) {
			String sessionId = bundle.getString("DIALOG_EXTRA_SESSION_ID");
			MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(sessionId);
			if (session != null) {
				session.stopDialingCommand();
			}
		}

		finish();

	}

	/**
	 * Applies the OK button per dialog type, then closes. The target-API annotation covers the
	 * battery-optimization calls below, which exist from Android M.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void onOkClicked(boolean isStartupFlow)
	{
		// OK on the edit-cancel dialog leaves the contact editor by hiding its view.
		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_EDIT_CANCEL) {
			if (HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()) != null) {
				HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), true);
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_INFO_OK) {
			if (HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()) != null) {
				((ContactEditFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name())).focusInvalidField();
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DELETE_CONTACT) {
			if (HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()) != null) {
				((ContactEditFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name())).deleteContactConfirmation();
			}
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_MESSAGING_DISABLED) {

			if ( activity.get() instanceof HomeActivity )
				VerizonSDK.getInstance().getEnhancedDialerManager().sendDefaultMessagingIntent(activity.get());
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DOZE_PERMISSION_MISSING) {

			if (activity.get() != null && activity.get() instanceof HomeActivity) {
				Intent intent = new Intent();
				String packageName = activity.get().getPackageName();
				PowerManager pm = (PowerManager) activity.get().getSystemService(Context.POWER_SERVICE);
				// The exemption request is sent only while the app is not yet exempt; otherwise
				// the result is only logged.
				if (!pm.isIgnoringBatteryOptimizations(packageName)) {
					Log.addLog(TAG, " onCreate: is NOT IgnoringBatteryOptimizations");
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					// The request action needs a package: URI so the system knows which app to
					// exempt.
					intent.setData(Uri.parse("package:" + packageName));
					// The result returns to the activity, not a fragment.
					activity.get().startActivityForResult(intent, HomeActivityController.SHOW_BATTERY_OPTIMIZATION_PERMISSION);
				} else {
					Log.addLog(TAG, " onCreate: is IgnoringBatteryOptimizations");
				}
			}

		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_IMPORTANT) {
			// In this file the flag is written only on OK, not on cancel or dismiss.
			PreferencesController.setPreference(activity.get(), "IS_ENHANCED_DIALER_WARNING_DIALOG_SHOWN", true);
		}
		finish();

	}

	/**
	 * Removes the avatar on the screen chosen as in onCameraClicked. Profile setup screens clear
	 * the bitmap and the new picture, show the camera icon and refresh the photo label; contact
	 * edit removes its own bitmap.
	 */
	public void onRemoveClicked(boolean isStartupFlow)
	{
		finish();

		if (!isStartupFlow && HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
			ProfileSetupFragment profileSetupFragment = (ProfileSetupFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name());
			profileSetupFragment.setAvatarBitmap(null);
			profileSetupFragment.setCameraVisibility(View.VISIBLE);
			profileSetupFragment.setNewPicture(null);
			profileSetupFragment.refreshAddEditPhotoText();

		} else if (!isStartupFlow && HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()) != null) {
			ContactEditFragment fragment = (ContactEditFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name());
			fragment.removeAvatarBitmap();

		} else if (StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
			ProfileSetupFragment profileSetupFragment = (ProfileSetupFragment) StartupFragmentsController.getInstance().getFragmentFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
			profileSetupFragment.setAvatarBitmap(null);
			profileSetupFragment.setCameraVisibility(View.VISIBLE);
			profileSetupFragment.setNewPicture(null);
			profileSetupFragment.refreshAddEditPhotoText();
		} else if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DELETE_ALL_CALLS) {
			CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(this.activity.get());
			callHistoryDBFacade.deleteAllCallLog();
		}
	}

	/**
	 * For the feedback testing dialog, sets the three counters stored in preferences to zero; the
	 * dialog closes for any type.
	 */
	public void onResetButtonClicked()
	{
		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_FEEDBACK_TESTING) {

			PreferencesController.setPreference(activity.get(), "FEEDBACK_VERIZON_POPUP_COUNT", 0);
			PreferencesController.setPreference(activity.get(), "FEEDBACK_VERIZON_MERGE_CALL_COUNT", 0);
			PreferencesController.setPreference(activity.get(), "FEEDBACK_VERIZON_CALL_COUNT", 0);
		}
		finish();
	}

	public void onSettingsClicked(Context context)
	{
		// The package: URI, built from the context's package name, tells system settings which
		// app's details page to open.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
		finish();
	}

	/**
	 * Counterpart of onNoClicked: resumes the waiting dialing command on the bundle's session
	 * instead of stopping it.
	 */
	public void onYesClicked()
	{
		Log.add(TAG, ": onYesClicked");

		if (dialogType == VerizonDialogFragment.DIALOG_TYPE_DIALING_COMMAND_WAIT) {
			String sessionId = bundle.getString("DIALOG_EXTRA_SESSION_ID");
			MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(sessionId);
			if (session != null) {
				session.resumeDialingCommand();
			}
		}

		finish();

	}

	public void setActivity(Activity activity)
	{
		// A new weak reference is made on each call, so the controller never holds the activity
		// strongly.
		this.activity = new WeakReference<>(activity);
	}

	public void setBundle(Bundle bundle)
	{
		this.bundle = bundle;
	}

	public void setDialogType(int dialogType)
	{
		this.dialogType = dialogType;
	}

	public void setFinishing(boolean finishing)
	{
		// Lets the dialog reset the flag that finish() sets.
		isFinishing = finishing;
	}

	public void setFragment(VerizonDialogFragment fragment)
	{
		// Wrapped weakly for the same reason as the activity.
		dialogFragment = new WeakReference<>(fragment);
	}

	/**
	 * One-shot Runnable that closes the dialog when the transfer delay ends, but only if its own
	 * weak reference still returns the fragment. The reference is cleared in finally, so any later
	 * run does nothing.
	 */
	private class AutoFinishTask implements Runnable {

		private WeakReference<VerizonDialogFragment> dialogFragmentReference;
		private final boolean isSplash;

		public AutoFinishTask(VerizonDialogFragment fragment, boolean isSplash) {
			dialogFragmentReference = new WeakReference<>(fragment);
			this.isSplash = isSplash;
		}

		@Override
		public void run() {
			if (dialogFragmentReference != null) {
				try {
					VerizonDialogFragment dialogFragment = dialogFragmentReference.get();
					if (dialogFragment != null) {
						// Calls the outer finish(), which acts on the controller's current host
						// and fragment fields, not on the fragment held here.
						finish();
					}
				} finally {
					dialogFragmentReference = null;
				}
			}
		}
	}
}
