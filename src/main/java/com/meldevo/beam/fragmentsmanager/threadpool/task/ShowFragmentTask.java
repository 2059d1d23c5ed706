/*
 * Runs display of one fragment view as a pool task. The tag, bundle and animation flag are stored
 * at construction and handed to the views controller on the main thread. That call is bracketed by
 * start() and finish(), which pause and resume the pool.
 */
package com.meldevo.beam.fragmentsmanager.threadpool.task;

import android.os.Bundle;

import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsViewsController;
import com.meldevo.utils.Log;

public class ShowFragmentTask extends FragmentsParentTask {

  // For tagging the logcat entries
  private static final String TAG = "ShowFragmentTask";

  public ShowFragmentTask(BaseFragmentsViewsController fragmentsViewsController, BaseFragmentsController fragmentsController, String fragmentTag,
                          Bundle bundle, boolean showAnimation) {
    // The type string only appears in the base class's log lines.
    super("SHOW");

    this.fragmentsController = fragmentsController;
    this.fragmentsViewsController = fragmentsViewsController;
    this.fragmentTag = fragmentTag;
    this.bundle = bundle;
    this.showAnimation = showAnimation;
  }

  @Override
  public void run() {
    try {
      // run() returns as soon as the block is posted; the calling pool thread does not wait for
      // the fragment to be shown.
      handler.post(() -> {
        Log.addLog(TAG, ": run() on main looper");
        start();
        // Exceptions from showing the view are logged and swallowed, so finish() always runs and
        // resumes the pool.
        try {
          fragmentsViewsController.showFragmentViewThreadExecutor(fragmentTag, bundle, showAnimation);
        } catch (Exception e) {
          Log.printStackTrace(e);
        }
        finish();
      });
    } catch (Exception e) {
      Log.addLog(TAG, ": ERROR in run()");
      Log.printStackTrace(e);
    }
  }
}
