/*
 * A welcome screen fragment that shows a header, a description and a get-started button, and plays
 * an entrance animation when asked. onCreateView inflates the layout, then initViews looks up the
 * views and registers the fragment as the button's click listener, then initContent restores
 * visibility after recreation. animateWelcomeFragment fades the text in while spreading header and
 * description apart, then fades the button in while sliding its bottom margin to zero, and flips
 * isAnimated when the last animator ends. A button click is forwarded to the host only when the
 * host is a StartupActivity. The other lifecycle overrides only log and delegate to the base
 * class.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meldevo.beam.R;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

public class WelcomeFragment extends OblafenFragment implements View.OnClickListener {

    private static final String TAG = "WelcomeFragment";

    private TextView headerText;
    private TextView descriptionText;
    private Button actionButton;
    private View textContainer;
    private View rootLayout;

    /**
     * Milliseconds. Used both as the fade length and as the button animators' start delay, so the
     * button starts fading exactly when the text fade ends, at 350 ms.
     */
    private int fadeInAnimationDuration = 350;
    private int translateAnimationDuration = 550;

    /**
     * Set to true only by the button margin animator's end listener and never reset to false.
     */
    boolean isAnimated = false;

    /**
     * A non-null bundle means the fragment is being recreated, so the text and button are made
     * visible directly instead of waiting for the animation; with a null bundle their visibility
     * stays as the layout defines it.
     */
    private void initContent(Bundle savedInstanceState) {

        Log.add(TAG,": initContent: savedInstanceState=" + savedInstanceState);

        if (savedInstanceState != null) {
            textContainer.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before animateWelcomeFragment or onClick, since both use these fields without null
     * checks, apart from the rootLayout check.
     */
    private void initViews(View view) {

        Log.add(TAG,": initViews: view=" + view);

        rootLayout = view.findViewById(R.id.welcome_root_layout);
        textContainer = view.findViewById(R.id.welcome_text_container);

        headerText = (TextView)view.findViewById(R.id.welcome_header_text);
        descriptionText = (TextView)view.findViewById(R.id.welcome_description_text);
        actionButton = (Button)view.findViewById(R.id.welcome_get_started_btn);

        actionButton.setOnClickListener(this);
    }

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    /**
     * Only views whose layout params are MarginLayoutParams are changed; a null view or other
     * params are ignored. requestLayout makes the new margins take effect on the next layout pass,
     * which the animators' update listeners rely on each frame.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {

        if (view != null) {

            ViewGroup.MarginLayoutParams params = null;

            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            }

            if (params != null) {
                params.setMargins(left, top, right, bottom);

                view.requestLayout();
            }
        }
    }

    public void animateWelcomeFragment() {

        Log.add(TAG,": animateWelcomeFragment");

        int fromMargin = 0;
        int toMargin = 0;

        // Guards against being called before onCreateView has assigned the views.
        if (rootLayout == null) {
            Log.add(TAG, ": animateWelcomeFragment: ERROR, no root layout");
            return;
        }

        toMargin = getResources().getDimensionPixelSize(R.dimen.welcome_action_btn_margin);

        // Resets the start state so repeated calls replay from the same positions: button pushed
        // up by its margin, text margins at zero.
        setMargins(actionButton,0, 0, 0, toMargin);
        setMargins(headerText,0,0,0,0);
        setMargins(descriptionText,0,0,0,0);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator textViewAlphaAnimation = ObjectAnimator.ofFloat(textContainer, "alpha", 0.0f, 1.0f);
        textViewAlphaAnimation.setDuration(fadeInAnimationDuration);

        fromMargin = 0;
        toMargin = getResources().getDimensionPixelSize(R.dimen.welcome_text_margin);

        // The same value goes to the header's bottom margin and the description's top margin, so
        // the gap between them ends at twice the dimension, e.g. 16 px gives a 32 px gap after 550
        // ms.
        ValueAnimator textViewMarginAnimation = ValueAnimator.ofInt(fromMargin,toMargin);
        textViewMarginAnimation.setDuration(translateAnimationDuration );

        textViewMarginAnimation.addUpdateListener(valueAnimator -> {
            setMargins(headerText,0,0,0,(Integer)valueAnimator.getAnimatedValue());
            setMargins(descriptionText,0,(Integer)valueAnimator.getAnimatedValue(),0,0);
        });

        ObjectAnimator buttonAlphaAnimation = ObjectAnimator.ofFloat(actionButton, "alpha", 0.0f, 1.0f);
        buttonAlphaAnimation.setDuration(fadeInAnimationDuration);
        buttonAlphaAnimation.setStartDelay(fadeInAnimationDuration);


        fromMargin = getResources().getDimensionPixelSize(R.dimen.welcome_action_btn_margin);
        toMargin = 0;

        // Starts 350 ms late and runs 550 ms, ending at 900 ms, after the text margin (550 ms) and
        // button fade (700 ms), so its end marks the whole sequence finished.
        ValueAnimator buttonMarginAnimation = ValueAnimator.ofInt(fromMargin,toMargin);
        buttonMarginAnimation.setDuration(translateAnimationDuration );

        buttonMarginAnimation.addUpdateListener(valueAnimator ->
                setMargins(actionButton,0,0,0,(Integer)valueAnimator.getAnimatedValue()));

        buttonMarginAnimation.setStartDelay(fadeInAnimationDuration);

        buttonMarginAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                isAnimated = true;
            }
        });

        // All four start together; the staggering comes only from the individual start delays.
        animatorSet.playTogether(textViewAlphaAnimation,
                textViewMarginAnimation,
                buttonAlphaAnimation,
                buttonMarginAnimation);

        animatorSet.start();
    }

    public boolean isAnimated() {
        return this.isAnimated;
    }

    @Override
    public void onClick(View view) {

        // With no attached activity getActivity returns null, the instanceof test fails and the
        // click does nothing.
        if (view.getId() == actionButton.getId()) {
            if (getActivity() instanceof StartupActivity) {
                ((StartupActivity)getActivity()).onWelcomeActionClicked();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.add(TAG,": onCreateView: savedInstanceState=" + savedInstanceState);

        View fragment = inflater.inflate(R.layout.aa_welcome_fragment, container, false);

        initViews(fragment);
        initContent(savedInstanceState);

        return fragment;
    }

    @Override
    public void onDestroy() {

        Log.add(TAG,": onDestroy");

        super.onDestroy();
    }

    @Override
    public void onPause() {

        Log.add(TAG,": onPause");

        super.onPause();
    }

    @Override
    public void onResume() {

        Log.add(TAG,": onResume");

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        Log.add(TAG,": onSaveInstanceState: outState=" + outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        Log.add(TAG,": onStart");

        super.onStart();
    }

    @Override
    public void onStop() {

        Log.add(TAG,": onStop");

        super.onStop();
    }
}
