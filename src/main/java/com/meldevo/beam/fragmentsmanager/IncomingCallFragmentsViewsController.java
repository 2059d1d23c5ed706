/*
 * Drives the incoming-call screen's views on top of IncomingCallFragmentsController. initViews
 * binds the activity and panel and sets up the fragment controller. After that, the show and hide
 * paths add or remove the INCOMING_CALL fragment and switch the panel's visibility. Key events are
 * forwarded to that fragment, and the back key is never consumed. The activity and views are held
 * through weak references, so this shared singleton doesn't keep them from being garbage
 * collected.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.threadpool.task.ShowFragmentTask;
import com.meldevo.beam.utils.FragmentTag.INCOMING_FRAGMENT_TAG;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class IncomingCallFragmentsViewsController extends BaseFragmentsViewsController {

  private static final String TAG = "IncomingCallFragmentsViewsController";
  private static IncomingCallFragmentsViewsController instance = null;

  /**
   * Both collaborators are singletons fetched once at construction, so this class always works
   * with the same fragment controller that initViews sets up.
   */
  private final NativeKeyboardController nativeKeyboardController;
  private final IncomingCallFragmentsController incomingCallFragmentController;

  private WeakReference<View> background;
  private WeakReference<View> panel;

  protected IncomingCallFragmentsViewsController() {
    nativeKeyboardController = NativeKeyboardController.getInstance();
    incomingCallFragmentController = IncomingCallFragmentsController.getInstance();
  }

  public static IncomingCallFragmentsViewsController getInstance() {
    if (instance == null) {
      instance = new IncomingCallFragmentsViewsController();
    }
    return instance;
  }

  @Override
  public AppCompatActivity getActivity() {
    return activity.get();
  }

  @Override
  public void setActivity(AppCompatActivity activity) {
    this.activity = new WeakReference<>(activity);
  }

  /**
   * Looks up the incoming-call fragment by tag and lets it handle the key. It returns true only
   * when that fragment consumed the key. Any Throwable is logged and reported as not handled.
   */
  @Override
  public boolean handleKeyDown(int keyCode, KeyEvent event) {
    try {
      Fragment frag = incomingCallFragmentController
                          .getFragmentFromTag(INCOMING_FRAGMENT_TAG.INCOMING_CALL.name());
      if (frag instanceof OblafenFragment) {
        if (((OblafenFragment)frag).handleKeyDown(keyCode, event)) return true;
      }
    } catch (Throwable e) {
      Log.printStackTrace(e);
    }

    return false;
  }

  @Override
  public boolean handleKeyUp(int keyCode, KeyEvent event) {
    try {
      Fragment frag = incomingCallFragmentController
                          .getFragmentFromTag(INCOMING_FRAGMENT_TAG.INCOMING_CALL.name());
      if (frag instanceof OblafenFragment) {
        if (((OblafenFragment)frag).handleKeyUp(keyCode, event)) return true;
      }
    } catch (Throwable e) {
      Log.printStackTrace(e);
    }

    return false;
  }

  @Override
  public boolean handleBackKey() {
    return false;
  }

  @Override
  public void hideFragmentViewIfVisible(String tag, boolean clearBackStack) {
    if(incomingCallFragmentController.isFragmentVisible(tag)) {
      forceHideFragmentView(tag, clearBackStack);
    }
  }

  /**
   * Hides the soft keyboard first for any tag, then acts only on INCOMING_CALL; for any other tag
   * only the keyboard is hidden.
   */
  @Override
  protected void forceHideFragmentView(String tag, boolean clearBackStack) {
    nativeKeyboardController.hideKeyboardIfVisible(activity.get());

    if (INCOMING_FRAGMENT_TAG.INCOMING_CALL.name().equals(tag)) {
      hideIncomingCallFragment();
    }
  }

  /**
   * The reverse of showIncomingCallFragment: the panel goes GONE before the fragment is removed.
   */
  private void hideIncomingCallFragment() {
    // Hide this panel
    panel.get().setVisibility(View.GONE);
    // now remove fragment
    incomingCallFragmentController.removeFragmentByTag(
        INCOMING_FRAGMENT_TAG.INCOMING_CALL.name(), false);
  }

  /**
   * Must run before anything is shown or hidden, because both the panel reference and the fragment
   * controller's pane id come from here. R.id.panel is both the view whose visibility changes and
   * the container the fragment is added to.
   */
  public void initViews(IncomingCallActivity activity) {
    this.activity = new WeakReference<AppCompatActivity>(activity);
    this.panel = new WeakReference<View>(activity.findViewById(R.id.panel));
    this.background = new WeakReference<View>(activity.findViewById(R.id.background));

    incomingCallFragmentController.initFragmentController(activity, R.id.panel);
  }

  public boolean isFragmentVisible(String tag) {
    return incomingCallFragmentController.isFragmentVisible(tag);
  }

  public IncomingCallFragmentsController getFragController() {
    return incomingCallFragmentController;
  }

  /**
   * Touches no views directly. It wraps the request in a ShowFragmentTask built from this
   * controller and the fragment controller, and hands that task to runTask.
   */
  @Override
  public void showFragmentView(String tag, Bundle extras, boolean clearBackStack) {
    ShowFragmentTask runnable = new ShowFragmentTask(this, incomingCallFragmentController, tag,
                                                     extras, clearBackStack);
    incomingCallFragmentController.runTask(runnable);
  }

  @Override
  public void showFragmentViewThreadExecutor(String tag, Bundle extras, boolean clearBackStack) {
    nativeKeyboardController.hideKeyboardIfVisible(activity.get());

    if (INCOMING_FRAGMENT_TAG.INCOMING_CALL.name().equals(tag)) {
      showIncomingCallFragment();
    }
  }

  /**
   * Adds the fragment with no extras, and makes the panel visible only after the add has been
   * requested.
   */
  private void showIncomingCallFragment() {
    // first add the fragment
    incomingCallFragmentController
        .addFragmentToViewFromTag(INCOMING_FRAGMENT_TAG.INCOMING_CALL.name(), null, false);
    // now display this panel
    panel.get().setVisibility(View.VISIBLE);
  }
}
