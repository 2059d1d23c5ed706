/*
 * Animation listener that applies one visibility to a view when its animation starts and another
 * when it ends, using values such as View.VISIBLE, INVISIBLE or GONE; passing -1 for either leaves
 * the view's visibility unchanged at that point, and repeats do nothing.
 */
package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

public class AnimationVisControl implements Animation.AnimationListener
{
    final int startVis, afterVis;
    final View v;
    
    public AnimationVisControl(View v, int startVis, int afterVis)
    {
        this.startVis = startVis;
        this.afterVis = afterVis;
        this.v = v;
    }
    @Override
    public void onAnimationEnd(Animation animation) {

        if (afterVis != -1)
            v.setVisibility(afterVis);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public void onAnimationStart(Animation animation) {

        if (startVis != -1)
            v.setVisibility(startVis);
    }
}
