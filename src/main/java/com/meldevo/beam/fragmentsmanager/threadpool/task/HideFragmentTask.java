/*
 * Runs removal of one fragment, found by its tag, as a pool task. run() posts to the main thread,
 * where the pool is paused, the controller removes the fragment (from the back stack too when the
 * flag is set) and the pool is resumed.
 */
package com.meldevo.beam.fragmentsmanager.threadpool.task;

import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.utils.Log;

public class HideFragmentTask extends FragmentsParentTask {

  // For tagging the logcat entries
  private static final String TAG = "HideFragmentTask";

  public HideFragmentTask(BaseFragmentsController fragmentsController, String fragmentTag, boolean removeFromBackStack) {
    super("HIDE");

    this.fragmentsController = fragmentsController;
    this.fragmentTag = fragmentTag;
    this.removeFromBackStack = removeFromBackStack;
  }

  @Override
  public void run() {
    try {
      handler.post(() -> {
        Log.addLog(TAG, ": run() on main looper");
        start();
        // A failing removal is only logged, so finish() still runs and the pool is not left
        // paused.
        try {
          fragmentsController.removeFragmentByTagThreadExecutor(fragmentTag, removeFromBackStack);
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
