/*
 * Maps the single video call tag to a fragment and to the full-screen pane, as a shared
 * controller. initFragmentController gives the base controller the activity and stores the pane
 * ID, which stays zero until then. Each time a video call fragment is built, the SDK's enhanced
 * dialer setting picks between the enhanced and the standard video call fragment classes.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.VideoCallEnhancedFragment;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.sdk.VerizonSDK;

public class VideoFragmentsController extends BaseFragmentsController {

	private static final String TAG = "VideoFragmentsController";

	private static VideoFragmentsController instance = null;

	private int fullScreenPaneID;


	protected VideoFragmentsController() {
		super();
	}

	public static VideoFragmentsController getInstance() {
		if (instance == null)
			instance = new VideoFragmentsController();

		return instance;
	}

	@Override
	protected void addFragmentToView(FragmentTransaction transaction, Fragment fragment, String tag) {
		// Any tag other than the video call tag leaves the transaction unchanged.
		if (FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name().equals(tag))
			transaction.add(fullScreenPaneID, fragment, tag);
	}

	public void initFragmentController(OblafenActivity activity, int fullScreenPaneID) {
		initBaseFragmentController(activity);
		this.fullScreenPaneID = fullScreenPaneID;
	}

	@Override
	protected Fragment instantiateFragment(String tag, Bundle bundle) {

		if (FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name().equals(tag)) {
			// The setting is read at each instantiation, so a fragment created later follows the
			// current value.
			if( VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
				return VideoCallEnhancedFragment.newInstance(bundle);
			}else{
				return VideoCallFragment.newInstance(bundle);
			}

		}

		// Unknown tags produce no fragment.
		return null;
	}

}
