/*
 * Loops an animation by restarting the same Animation object each time it ends, for as long as the
 * held view is still VISIBLE.
 */
package com.meldevo.beam.customlistener;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listen for animation and repeat animation if view is still
 * visible
 */
public class RepeatAnimationListener implements Animation.AnimationListener {
    
    private final View view; 
    
    public RepeatAnimationListener(View view) {
        this.view = view;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE and GONE both end the loop, and a later restart must come from outside this
        // listener.
        if(view.getVisibility() == View.VISIBLE) {
            view.startAnimation(animation);
        }
    }
}
