package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view when the animation starts and hides it when it ends, using GONE unless INVISIBLE
 * is requested.
 */
public class AnimationListenerHideWhenOver implements Animation.AnimationListener
{
    private final View v;
    private final boolean setToInvisible;

    public AnimationListenerHideWhenOver(View pV)
    {
        v = pV;
        setToInvisible = false;
    }

    public AnimationListenerHideWhenOver(View pV, boolean pSetToInvisible)
    {
        v = pV;
        setToInvisible = pSetToInvisible;
    }

    public void onAnimationEnd(Animation animation)
    {
        v.setVisibility(setToInvisible? View.INVISIBLE : View.GONE);
    }

    public void onAnimationStart(Animation animation)
    {
        v.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation)
    {
        // we do not need this, but it has to be implemented; nothing happens, if it is not called.
    }
}
