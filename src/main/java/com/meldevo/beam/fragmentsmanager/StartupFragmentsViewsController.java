/*
 * Decides what the startup screen shows, working through the shared startup fragment controller it
 * caches at construction. initViews stores the activity weakly and hands the main and second
 * startup pane IDs to that controller, so it has to run before any show or hide. showFragmentView
 * wraps a request in a ShowFragmentTask with this object, the controller, the tag, the arguments
 * and the animation flag, and runs it through the controller. The profile setup tag is the only
 * one this class adds or removes, and it consumes no back or key events.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.threadpool.task.ShowFragmentTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.activity.StartupActivity;

import java.lang.ref.WeakReference;

public class StartupFragmentsViewsController extends BaseFragmentsViewsController {

	private final static String TAG = "StartupFragmentsViewsController";

	private static StartupFragmentsViewsController instance = null;

	/**
	 * Both collaborators are fetched once, in the constructor, as shared singletons.
	 */
	private final NativeKeyboardController nativeKeyboardController;

	private final StartupFragmentsController startupFragmentsController;

	protected StartupFragmentsViewsController() {
		super();
		nativeKeyboardController = NativeKeyboardController.getInstance();
		startupFragmentsController = StartupFragmentsController.getInstance();
	}

	public static StartupFragmentsViewsController getInstance() {
		if (instance == null)
			instance = new StartupFragmentsViewsController();

		return instance;
	}

	private void hideProfileSetupFragment(boolean enableAnimation) {
		startupFragmentsController.removeFragmentByTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name(), false);
	}

	private void showProfileSetupFragment(boolean enableAnimation, Bundle args) {
		startupFragmentsController.addFragmentToViewFromTag(FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name(), args, false);
	}

	@Override
	protected void forceHideFragmentView(String tag, boolean enableAnimation) {
		// The activity reference is only set by initViews or setActivity. Its get can return null
		// once the activity is collected, and that value is passed to the keyboard controller as
		// is.
		if (activity != null) {
			AppCompatActivity appCompatActivity = activity.get();
			nativeKeyboardController.hideKeyboardIfVisible(appCompatActivity);
		}

		// Other tags only get the keyboard hidden; no fragment is removed for them.
		if (FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name().equals(tag))
			hideProfileSetupFragment(enableAnimation);

	}

	@Override
	public AppCompatActivity getActivity() {
		// Unlike the show and hide paths, this does not check the reference for null before
		// calling get.
		return activity.get();
	}

	@Override
	public boolean handleBackKey() {
		// Startup screens handle no back, key-down or key-up events, so all three handlers report
		// false.
		return false;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void hideFragmentViewIfVisible(String tag, boolean enableAnimation) {
		// Presence is judged only by a tag lookup, so a fragment that is known but not on screen
		// still goes through the forced hide.
		Fragment fragment = startupFragmentsController.getFragmentFromTag(tag);
		if (fragment != null)
			forceHideFragmentView(tag, enableAnimation);
	}

	/**
	 * Holding the activity in a weak reference keeps this long-lived singleton from keeping the
	 * activity alive. The two layout IDs passed on become the panes used by the startup
	 * controller's addFragmentToView.
	 */
	public void initViews(StartupActivity activity) {
		this.activity = new WeakReference<AppCompatActivity>(activity);

		startupFragmentsController.initFragmentController(activity, R.id.startup_main_pane, R.id.startup_second_pane);
	}

	@Override
	public void setActivity(AppCompatActivity activity) {
		this.activity = new WeakReference<AppCompatActivity>(activity);
	}

	@Override
	public void showFragmentView(String tag, Bundle args, boolean enableAnimation) {
		// The real work happens when the controller runs the task; this method only builds and
		// queues it.
		ShowFragmentTask mShowFragmentTask =
				new ShowFragmentTask(this, startupFragmentsController, tag, args, enableAnimation);
		startupFragmentsController.runTask(mShowFragmentTask);
	}

	@Override
	public void showFragmentViewThreadExecutor(String tag, Bundle args, boolean enableAnimation) {

		if (activity != null) {
			AppCompatActivity appCompatActivity = activity.get();
			nativeKeyboardController.hideKeyboardIfVisible(appCompatActivity);
		}

		// The soft keyboard is hidden before any fragment change, and only the profile setup tag
		// leads to an add.
		if (FragmentTag.STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name().equals(tag))
			showProfileSetupFragment(enableAnimation, args);

	}

}
