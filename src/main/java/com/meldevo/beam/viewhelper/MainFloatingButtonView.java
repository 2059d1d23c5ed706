/*
 * Provides a compound button that inflates an icon and a label into this LinearLayout and lets
 * callers swap either one, optionally fading the new content in. Each child has its own reusable
 * fade that starts at alpha 0. An animated swap cancels that child's running fade, hides the child
 * and sets the new content, and the child becomes visible again only when the fade starts.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.meldevo.beam.R;

public class MainFloatingButtonView extends LinearLayout {

    /**
     * Applied to both fades once in init, so changing this afterwards does not affect fades
     * already set up.
     */
    private int animationDuration = 300;

    private TextView textView;
    private ImageView imageView;

    /**
     * There is one reusable fade per child, so a new animated swap cancels the previous fade
     * instead of stacking on it.
     */
    final AlphaAnimation fadeInText = new AlphaAnimation(0.0f, 1.0f);
    final AlphaAnimation fadeInImage = new AlphaAnimation(0.0f, 1.0f);

    public MainFloatingButtonView(Context context) {
        this(context, null);
    }

    public MainFloatingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFloatingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with this view as root, so its children attach here, and the
        // lookups in init find them through the returned view.
        View v = inflate(getContext(), R.layout.aa_main_floating_button_view, this);
        init(v);
    }

    private void init(View view) {
        imageView = view.findViewById(R.id.main_floating_button_image);
        textView = view.findViewById(R.id.main_floating_button_text);
        fadeInText.setDuration(animationDuration);
        fadeInImage.setDuration(animationDuration);
    }

    /**
     * Hiding the image before the swap stops the new drawable from flashing at full opacity; the
     * listener restores visibility when the fade begins at alpha 0. Without animation, only the
     * drawable changes and visibility is left as it is.
     */
    public void setImageResource(@DrawableRes int resId, boolean useAnimation) {
        if (useAnimation) {
            fadeInImage.cancel();
            imageView.setVisibility(INVISIBLE);
            imageView.setImageResource(resId);
            fadeInImage.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageView.startAnimation(fadeInImage);
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Mirrors setImageResource for the label: cancel, hide, set the text, then reveal it when the
     * fade starts.
     */
    public void setTextResource(@StringRes int resId, boolean useAnimation) {
        if (useAnimation) {
            fadeInText.cancel();
            textView.setVisibility(INVISIBLE);
            textView.setText(resId);
            fadeInText.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    textView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            textView.startAnimation(fadeInText);
        } else {
            textView.setText(resId);
        }
    }
}
