/*
 * Returning true from onInterceptTouchEvent sends every gesture to this listener's onTouchEvent,
 * which does nothing with it, so the rows never receive touches.
 */
package com.meldevo.beam.viewhelper;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Added to a RecyclerView, takes every touch so that its rows can be neither clicked nor scrolled
 * until it is removed again.
 */
public class RecyclerViewTouchBlocker implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        return true;
    }

    /**
     * Intercepted events end here unused.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
