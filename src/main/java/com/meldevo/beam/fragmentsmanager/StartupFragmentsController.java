/*
 * Keeps one shared controller for the startup screen's fragments, mapping each startup tag to a
 * fragment class and to the container pane it is added into. initFragmentController must run
 * first, since it gives the base controller the activity and sets both pane IDs, which stay zero
 * until then. getFragmentFromTagOrCreateNew reuses a fragment already known under a tag and only
 * builds a new one through instantiateFragment when the lookup returns null. addFragmentToView
 * places a fragment into a transaction using the same tag-to-pane mapping.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.OtpFragment;
import com.meldevo.beam.views.fragment.PermissionStartupFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.beam.views.fragment.ProvisioningFragment;
import com.meldevo.beam.views.fragment.WelcomeFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

public class StartupFragmentsController extends BaseFragmentsController {

	private static final String TAG = "StartupFragmentsController";

	/**
	 * Created on the first getInstance call and then shared by every caller, including the dialog
	 * manager and the startup views controller.
	 */
	private static StartupFragmentsController instance = null;

	/**
	 * Both pane IDs are zero until initFragmentController assigns them.
	 */
	private int mainContainerID;
	private int secondPaneID;

	protected StartupFragmentsController() {
		super();
	}

	public static StartupFragmentsController getInstance() {
		if (instance == null)
			instance = new StartupFragmentsController();
		
		return instance;
	}

	@Override
	protected void addFragmentToView(FragmentTransaction transaction, Fragment fragment, String fragmentTag) {
		// The welcome, permission, provisioning and OTP tags go to the main container and the
		// profile setup tag goes to the second pane. Any other tag, null included, fails every
		// equals check and returns before add, so the transaction is left unchanged.
		int paneID = 0;

		if (FragmentTag.STARTUP_FRAGMENT_TAG.WELCOME.name().equals(fragmentTag) || 
				FragmentTag.STARTUP_FRAGMENT_TAG.PERMISSION_STARTUP.name().equals(fragmentTag) || 
				FragmentTag.STARTUP_FRAGMENT_TAG.PROVISIONING.name().equals(fragmentTag) ||
				FragmentTag.STARTUP_FRAGMENT_TAG.OTP.name().equals(fragmentTag)) {

			paneID = mainContainerID;

		} else if (FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name().equals(fragmentTag)) {
			paneID = secondPaneID;
		}  else {
			// Do nothing
			return;
		}

		transaction.add(paneID, fragment, fragmentTag);
	}

	/**
	 * The bundle is only used when a new fragment must be built; a fragment found by tag keeps its
	 * own arguments. The result is null when the tag is unknown or when any exception is thrown,
	 * because the exception is logged rather than passed on.
	 */
	public Fragment getFragmentFromTagOrCreateNew(String fragmentTag, Bundle bundle) {
		Log.add(TAG, ": getFragmentFromTagOrCreateNew: tag= ", fragmentTag);
		Fragment frag = null;
		try {
			frag = getFragmentFromTag(fragmentTag);
			if (frag == null) {
				frag = instantiateFragment(fragmentTag, bundle);
			}
			// Nothing here adds a newly created fragment to a transaction, so these logs show the
			// back stack and fragment list as they were before the caller places it.
			logBackStackList();
			logFragmentList();
		} catch (Exception e) {
			Log.add(TAG, ": getFragmentFromTag: ERROR ");
			Log.printStackTrace(e);
		}
		Log.add(TAG, ": getFragmentFromTag: frag= ", frag);
		return frag;
	}

	public void initFragmentController(OblafenActivity activity, int mainContainerID, int secondPaneID) {
		initBaseFragmentController(activity);
		this.mainContainerID = mainContainerID;
		this.secondPaneID = secondPaneID;
	}

	@Override
	protected Fragment instantiateFragment(String fragmentTag, Bundle bundle) {
		// The welcome fragment is built without the bundle, while the other four tags pass it
		// through. Tags outside these five fall through to null.
		if (FragmentTag.STARTUP_FRAGMENT_TAG.WELCOME.name().equals(fragmentTag)) {
			return WelcomeFragment.newInstance();

		} else if (FragmentTag.STARTUP_FRAGMENT_TAG.PERMISSION_STARTUP.name().equals(fragmentTag)) {
			return PermissionStartupFragment.newInstance(bundle);

		} else if (FragmentTag.STARTUP_FRAGMENT_TAG.PROVISIONING.name().equals(fragmentTag)) {
			return ProvisioningFragment.newInstance(bundle);

		} else if (FragmentTag.STARTUP_FRAGMENT_TAG.OTP.name().equals(fragmentTag)) {
			return OtpFragment.newInstance(bundle);

		} else if (FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name().equals(fragmentTag)) {
			return ProfileSetupFragment.newInstance(bundle);

		}

		return null;
	}

}
