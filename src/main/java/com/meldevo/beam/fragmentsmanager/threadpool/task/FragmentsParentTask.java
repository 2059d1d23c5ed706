/*
 * Runs one fragment show or hide step as a pool task. Subclasses fill the protected fields in
 * their constructors and, in run(), post their work to the main looper. Each posted block calls
 * start() to pause the controller's thread pool, does the fragment work, then calls finish() to
 * resume the pool.
 */
package com.meldevo.beam.fragmentsmanager.threadpool.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsViewsController;
import com.meldevo.utils.Log;

public abstract class FragmentsParentTask implements Runnable {

  // For tagging the logcat entries
  protected static final String PARENT_TAG = "FragmentsParentTask";

  protected BaseFragmentsViewsController fragmentsViewsController;

  protected BaseFragmentsController fragmentsController;

  protected String fragmentTag;

  protected Bundle bundle;

  protected boolean showAnimation;

  protected boolean addToBackStack;

  protected boolean removeFromBackStack;

  protected Handler handler;

  private String type;

  public FragmentsParentTask(String type) {
    Log.addLog(PARENT_TAG, ": FragmentsParentTask(): type=", type);
    this.type = type;
    // The handler is bound to the main looper, so work a subclass posts runs on the UI thread
    // whichever pool thread calls run().
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * This must follow start(), or the pool stays paused; the subclasses call it even when their
   * fragment work throws.
   */
  public void finish() {
    Log.addLog(PARENT_TAG, ": finish(): type=", type, " fragmentTag=", fragmentTag);
    fragmentsController.resumeThreadPool();
  }

  @Override
  public void run() {
    // implemented in the child tasks
  }

  public void start() {
    Log.addLog(PARENT_TAG, ": start(): type=", type, " fragmentTag=", fragmentTag);
    fragmentsController.pauseThreadPool();
  }

}
