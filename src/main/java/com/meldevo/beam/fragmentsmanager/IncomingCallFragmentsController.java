/*
 * Manages the incoming-call screen's fragments, and it knows a single tag. INCOMING_CALL builds an
 * IncomingCallFragment from the extras and adds it to the one panel set by initFragmentController.
 * Any other tag builds nothing and places nothing.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meldevo.beam.utils.FragmentTag.INCOMING_FRAGMENT_TAG;
import com.meldevo.beam.views.fragment.IncomingCallFragment;
import com.meldevo.portal.android.OblafenActivity;

public class IncomingCallFragmentsController extends BaseFragmentsController {

  private static final String TAG = "IncomingCallFragmentsController";
  private static IncomingCallFragmentsController instance = null;

  private int panelId;
  private int fullScreenPaneId;

  /**
   * Private constructor, so the only instance comes from getInstance.
   */
  private IncomingCallFragmentsController() {
  }

  public static IncomingCallFragmentsController getInstance() {
    if (instance == null) {
      instance = new IncomingCallFragmentsController();
    }
    return instance;
  }

  public void initFragmentController(OblafenActivity activity, int panelId) {
    super.initBaseFragmentController(activity);

    this.panelId = panelId;
  }

  @Override
  protected Fragment instantiateFragment(String tag, Bundle extras) {

    if (INCOMING_FRAGMENT_TAG.INCOMING_CALL.name().equals(tag)) {
      return IncomingCallFragment.newInstance(extras);

    }
    return null;
  }

  /**
   * Uses add rather than replace, so the fragment is attached on top of anything already in the
   * panel.
   */
  @Override
  protected void addFragmentToView(FragmentTransaction transaction, Fragment frag, String tag) {

    if (INCOMING_FRAGMENT_TAG.INCOMING_CALL.name().equals(tag)) {
      transaction.add(panelId, frag, tag);
    }
  }
}
