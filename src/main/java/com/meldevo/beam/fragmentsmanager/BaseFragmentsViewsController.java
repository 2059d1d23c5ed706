/*
 * Declares the contract for controllers that show and hide fragment views by tag for an activity
 * and route the back key and other key events; subclasses supply all of the behaviour. The
 * activity is held weakly, and isAnimating is shared state that subclasses can check while a view
 * animation runs.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentsViewsController {

    private static final String TAG = "BaseFragmentsViewsController";

    public static final String EXTRA_FRAGMENT_TAGS = "EXTRA_FRAGMENT_TAGS";

    /**
     * Weak, so the controller does not keep a finished activity alive; getActivity implementations
     * may find it cleared.
     */
    protected WeakReference<AppCompatActivity> activity;

    /**
     * True while a view animation is in progress.
     */
    protected boolean isAnimating = false;

    public abstract AppCompatActivity getActivity();
    public abstract void setActivity(AppCompatActivity activity);

    /**
     * Handles the back key.
     * <p/>
     * return value:
     * - true: the back key was handled
     * - false: the caller has to handle it
     */
    public abstract boolean handleBackKey();

    public abstract boolean handleKeyDown(int keyCode, KeyEvent event);

    public abstract boolean handleKeyUp(int keyCode, KeyEvent event);

    public abstract void showFragmentView(String tag,
                                          Bundle args,
                                          boolean addToBackStack);

    public abstract void showFragmentViewThreadExecutor(String tag,
                                                        Bundle args,
                                                        boolean addToBackStack);

    protected abstract void forceHideFragmentView(String fragmentTag,
                                                  boolean popFromViewStack);

    public abstract void hideFragmentViewIfVisible(String tab, boolean removeFragmentFromBackStack);
}
