/*
 * Shows and hides the video call fragment in the full-screen pane of the video call activity,
 * using the shared video fragments controller for the fragment work. initViews must run first: it
 * stores the activity and the pane weakly, records multi-pane mode and gives the pane ID to the
 * controller. Showing brings the pane to the front, makes it visible, adds the fragment and can
 * fade it in. Hiding can fade the pane out, then makes it gone and removes the fragment. Key-up
 * events go to the fragment; back and key-down events are not handled.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.threadpool.task.ShowFragmentTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.viewhelper.AnimationListenerAdapter;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class VideoFragmentsViewsController extends BaseFragmentsViewsController {

	private final static String TAG = "VideoFragmentsViewsController";

	private static VideoFragmentsViewsController instance = null;

	/**
	 * Set by initViews. It selects between the two branches in show and hide, which run the same
	 * steps.
	 */
	private boolean isMultiPaneMode;

	/**
	 * Every use calls get without a null check, so initViews must have run and the pane view must
	 * still be reachable.
	 */
	private WeakReference<View> fullScreenPane;

	private final VideoFragmentsController videoFragmentsController;

	private final NativeKeyboardController nativeKeyboardController;

	protected VideoFragmentsViewsController() {
		super();
		nativeKeyboardController = NativeKeyboardController.getInstance();
		videoFragmentsController = VideoFragmentsController.getInstance();
	}

	public static VideoFragmentsViewsController getInstance() {
		if (instance == null)
			instance = new VideoFragmentsViewsController();

		return instance;
	}

	private void hideVideoCallFragment(boolean enableAnimation) {
		// A fade only happens when one is asked for and none is running. For example,
		// enableAnimation true with isAnimating false fades out, while enableAnimation true with
		// isAnimating already true hides and removes at once.
		boolean animation = false;

		if (enableAnimation && !isAnimating)
			animation = true;

		// When the controller reports the fragment as not visible, the call does nothing.
		if (videoFragmentsController.isFragmentVisible(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name())) {

			Animation anim = null;
			AnimationListenerAdapter listener = null;

			if (!isMultiPaneMode) {
				if (animation) {
					anim = AnimationHelper.fadeOut();
					// The pane stays visible and the fragment stays attached until the fade ends.
					// isAnimating is true from its start to its end, so a hide arriving in between
					// skips the animation.
					listener = new AnimationListenerAdapter() {
						@Override
						public void onAnimationEnd(Animation animation) {
							isAnimating = false;
							fullScreenPane.get().setVisibility(View.GONE);
							videoFragmentsController.removeFragmentByTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name(), true);
						}

						@Override
						public void onAnimationStart(Animation animation) {
							isAnimating = true;
						}
					};
					anim.setAnimationListener(listener);
					fullScreenPane.get().startAnimation(anim);

				} else {
					// Without animation, the pane is hidden and the fragment removed right away,
					// in that order.
					fullScreenPane.get().setVisibility(View.GONE);
					videoFragmentsController.removeFragmentByTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name(), true);
				}
			} else {
				if (animation) {
					anim = AnimationHelper.fadeOut();
					listener = new AnimationListenerAdapter() {
						@Override
						public void onAnimationEnd(Animation animation) {
							isAnimating = false;
							fullScreenPane.get().setVisibility(View.GONE);
							videoFragmentsController.removeFragmentByTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name(), true);
						}

						@Override
						public void onAnimationStart(Animation animation) {
							isAnimating = true;
						}
					};
					anim.setAnimationListener(listener);
					fullScreenPane.get().startAnimation(anim);

				} else {
					fullScreenPane.get().setVisibility(View.GONE);

					videoFragmentsController.removeFragmentByTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name(), true);
				}
			}

		}

	}

	private void showVideoCallFragment(Bundle bundle, boolean enableAnimation) {
		// The pane is brought to the front and made visible before the fragment is added, and the
		// fade-in, if any, starts after the add.
		if (!isMultiPaneMode) {
			fullScreenPane.get().bringToFront();
			fullScreenPane.get().setVisibility(View.VISIBLE);
			videoFragmentsController.addFragmentToViewFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name(), bundle, false);
			if (enableAnimation)
				fullScreenPane.get().startAnimation(AnimationHelper.fadeIn());
			else
				return;

		} else {
			fullScreenPane.get().bringToFront();
			fullScreenPane.get().setVisibility(View.VISIBLE);

			videoFragmentsController.addFragmentToViewFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name(), bundle, false);

			if (enableAnimation)
				fullScreenPane.get().startAnimation(AnimationHelper.fadeIn());
			else
				return;

		}
	}

	@Override
	protected void forceHideFragmentView(String tag, boolean enableAnimation) {
		// The soft keyboard is dismissed before the video call fragment is hidden; other tags only
		// get this step.
		if (activity != null) {
			AppCompatActivity appCompatActivity = activity.get();
			nativeKeyboardController.hideKeyboardIfVisible(appCompatActivity);
		}

		if (FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name().equals(tag))
			hideVideoCallFragment(enableAnimation);
	}

	@Override
	public AppCompatActivity getActivity() {
		// As in the other views controllers, this does not check the reference for null before
		// calling get.
		return activity.get();
	}

	@Override
	public boolean handleBackKey() {
		return false;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		// Key events go to the video call fragment when it is a OblafenFragment; any error is logged
		// and the key counts as unhandled.
		try {
			Fragment fragment = videoFragmentsController.getFragmentFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name());
			if (fragment instanceof OblafenFragment) {
				OblafenFragment baseFragment = (OblafenFragment)fragment;
				return baseFragment.handleKeyUp(keyCode, event);
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	@Override
	public void hideFragmentViewIfVisible(String tag, boolean enableAnimation) {
		// Visibility, not mere presence, decides here, so a fragment that is attached but not
		// visible is left alone.
		if (videoFragmentsController.isFragmentVisible(tag))
			forceHideFragmentView(tag, enableAnimation);
	}

	public void initViews(VideoCallActivity activity, boolean isMultiPaneMode) {
		this.activity = new WeakReference<AppCompatActivity>(activity);
		this.isMultiPaneMode = isMultiPaneMode;

		// The same layout ID is passed to the controller, so the fragment is added into the view
		// held here.
		fullScreenPane = new WeakReference<View>(activity.findViewById(R.id.full_screen_pane));

		videoFragmentsController.initFragmentController(activity, R.id.full_screen_pane);
	}

	@Override
	public void setActivity(AppCompatActivity activity) {
		this.activity = new WeakReference<AppCompatActivity>(activity);
	}

	@Override
	public void showFragmentView(String tag, Bundle args, boolean enableAnimation) {
		// The controller runs the task; this method only builds and queues it.
		ShowFragmentTask mShowFragmentTask =
				new ShowFragmentTask(this, videoFragmentsController, tag, args, enableAnimation);
		videoFragmentsController.runTask(mShowFragmentTask);
	}

	@Override
	public void showFragmentViewThreadExecutor(String tag, Bundle args, boolean enableAnimation) {

		// Only the video call tag is shown, and unlike the startup controller this path does not
		// hide the keyboard first.
		if (FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name().equals(tag))
			showVideoCallFragment(args, enableAnimation);
	}

}
