/*
 * Shows and finds app-wide dialog fragments keyed by the integer type stored under
 * "DIALOG_EXTRA_TYPE" in their arguments bundle. show uses the fragment manager of the matching
 * controller singleton for the current activity's class, or the transparent dialog activity's own
 * manager. It tags the dialog with the type's string form, so a second request for a type already
 * shown is dropped. When no live activity is available, only the permission-settings and
 * can't-make-call types are sent to the transparent dialog activity instead. dismiss, isShowing
 * and showWithDelay go through the singleton and the SDK's current activity.
 */
package com.meldevo.beam.fragmentsmanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.viewhelper.VerizonBottomSheetDialogFragment;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.beam.views.activity.TransparentDialogActivity;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

public class VerizonDialogFragmentManager {

	private static String TAG = "VerizonDialogFragmentManager";

	private static VerizonDialogFragmentManager instance = null;

	/**
	 * Handler() with no Looper argument binds to the looper of the thread that first calls
	 * getInstance, so delayed shows run on that thread, and that thread must have a looper.
	 */
	private Handler handler;

	private VerizonDialogFragmentManager() {
		handler = new Handler();
	}

	public static VerizonDialogFragmentManager getInstance() {
		if (instance == null)
			instance = new VerizonDialogFragmentManager();

		return instance;
	}

	/**
	 * The current activity may be null here, which sends the request down the no-activity branch
	 * of the overload below.
	 */
	public static void show(Bundle arguments) {
		AppCompatActivity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
		Log.add(TAG, ": show: currentActivity=", activity);
		show(arguments, activity);
	}

	public static void show(Bundle arguments, Activity activity) {
		Log.add(TAG, ": show: activity=", activity);
		Log.logBundle(arguments);

		// A null bundle is logged and then ignored.
		if (arguments == null) {
			return;
		}
		// Bundle.getInt returns 0 when the key is missing, so a bundle without a type is handled
		// as type 0 and tagged "0".
		int type = arguments.getInt("DIALOG_EXTRA_TYPE");
		FragmentManager fragmentManager = null;

		// Finishing or destroyed activities are treated the same as no activity, so no dialog is
		// attached to a screen that is going away.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			if (activity instanceof HomeActivity) {
				HomeFragmentsController fragmentsController = HomeFragmentsController.getInstance();
				fragmentManager = fragmentsController.getFragmentManager();
			} else if (activity instanceof StartupActivity) {
				StartupFragmentsController fragmentsController = StartupFragmentsController.getInstance();
				fragmentManager = fragmentsController.getFragmentManager();
			} else if (activity instanceof VideoCallActivity) {
				VideoFragmentsController fragmentsController = VideoFragmentsController.getInstance();
				fragmentManager = fragmentsController.getFragmentManager();
			} else if (activity instanceof VoiceCallActivity) {
				VoiceFragmentsController fragmentsController = VoiceFragmentsController.getInstance();
				fragmentManager = fragmentsController.getFragmentManager();
			} else if (activity instanceof IncomingCallActivity) {
				IncomingCallFragmentsController fragmentsController = IncomingCallFragmentsController.getInstance();
				fragmentManager = fragmentsController.getFragmentManager();
			} else if (activity instanceof TransparentDialogActivity) {
				TransparentDialogActivity transparentDialogActivity = (TransparentDialogActivity) activity;
				fragmentManager = transparentDialogActivity.getSupportFragmentManager();
			}

			// An activity of any other class leaves the manager null, and nothing is shown. The
			// reroute to the transparent activity does not apply, because that branch only runs
			// when the activity check above fails.
			if (fragmentManager != null) {
				int dialogType = arguments.getInt("DIALOG_EXTRA_TYPE");
				Log.add(TAG, ": show : type=", dialogType);
				// The tag is the decimal string of the type; for example, type 3 is looked up and
				// shown under "3". This is the same key getFragmentFromTag later builds.
				Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(dialogType));
				if (fragment != null) {
					Log.add(TAG, ": show: dialog already shown");
					return;
				} else {
					DialogFragment dialogFragment;
					// Type 4 is shown as a bottom sheet
					if (dialogType == VerizonDialogFragment.DIALOG_TYPE_UPLOAD_PICTURE) {
						dialogFragment = new VerizonBottomSheetDialogFragment();
					} else {
						dialogFragment = new VerizonDialogFragment();
					}
					// The incoming bundle itself becomes the dialog's arguments, so the dialog
					// reads the same type and extras that chose it.
					dialogFragment.setArguments(arguments);
					dialogFragment.show(fragmentManager, String.valueOf(dialogType));
				}
			}
		} else if (type == VerizonDialogFragment.DIALOG_TYPE_PERMISSION_SETTINGS || type == VerizonDialogFragment.DIALOG_TYPE_CANT_MAKE_CALL) {
			// No activity is usable here, so the application context starts the transparent
			// activity, which then shows the dialog with these arguments.
			TransparentDialogActivity.show(OneTalkApp.getInstance().getApplicationContext(), arguments);
		}
	}

	public static void showWithDelay(Bundle arguments, int delayMillis) {
		Log.add(TAG, ": showWithDelay: bundle=" + arguments + ", delay=" + delayMillis);
		// The lambda calls the one-argument show, so the current activity is looked up when the
		// delay ends, not when the call is scheduled.
		getInstance().handler.postDelayed(() -> show(arguments), delayMillis);
	}

	/**
	 * Only a fragment that is an instance of the plain dialog fragment class is finished. Anything
	 * else found under the tag, or no fragment at all, leaves this call doing nothing.
	 */
	public void dismiss(int dialogType) {
		Log.add(TAG, ": dismiss: dialogType=", dialogType);
		Fragment fragment = getFragmentFromTag(dialogType);
		if (fragment instanceof VerizonDialogFragment) {
			((VerizonDialogFragment)fragment).finish();
		}
	}

	/**
	 * Only home, startup, video call and voice call activities are checked. For incoming call,
	 * transparent dialog or any other activity, and when there is no current activity, the result
	 * is null even if show put a dialog there.
	 */
	public Fragment getFragmentFromTag(int dialogType) {
		AppCompatActivity currentActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
		Fragment fragment = null;
		if (currentActivity != null) {
			if (currentActivity instanceof HomeActivity) {
				HomeFragmentsController fragmentsController = HomeFragmentsController.getInstance();
				fragment = fragmentsController.getFragmentFromTag(String.valueOf(dialogType));
			} else if (currentActivity instanceof StartupActivity) {
				StartupFragmentsController fragmentsController = StartupFragmentsController.getInstance();
				fragment = fragmentsController.getFragmentFromTag(String.valueOf(dialogType));
			} else if (currentActivity instanceof VideoCallActivity) {
				VideoFragmentsController fragmentsController = VideoFragmentsController.getInstance();
				fragment = fragmentsController.getFragmentFromTag(String.valueOf(dialogType));
			} else if (currentActivity instanceof VoiceCallActivity) {
				VoiceFragmentsController fragmentsController = VoiceFragmentsController.getInstance();
				fragment = fragmentsController.getFragmentFromTag(String.valueOf(dialogType));
			}
		}
		Log.add(TAG, ": getFragmentFromTag: dialogType=", dialogType, ", currentActivity=", currentActivity, ", fragment=", fragment);
		return fragment;
	}

	/**
	 * isShowing reports on the same activity classes as getFragmentFromTag, so it is false for
	 * dialogs hosted in activities that lookup skips.
	 */
	public boolean isShowing(int dialogType) {
		Log.add(TAG, ": isShowing: dialogType=", dialogType);
		Fragment fragment = getFragmentFromTag(dialogType);

		return fragment != null;
	}
}
