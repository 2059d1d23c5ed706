/*
 * Shows a feedback overlay that fades in a backdrop, pops in a content panel and asks for a thumbs
 * up or thumbs down. onCreateView inflates the layout, binds views and click listeners, creates
 * the controller and starts the entrance animation, in that order, because the animation needs the
 * bound views and every click path needs the controller. A thumbs choice records whether the
 * response was positive on the controller, swaps the thumbs row for a next button, and rewrites
 * the title and description. The next button, the close button, the backdrop and the back key all
 * hand off to the controller.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.FeedbackVerizonController;
import com.meldevo.beam.database.ProfileDBFacade;
import com.meldevo.beam.models.ContactEditRootSectionItem;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

public class FeedbackVerizonFragment extends OblafenFragment implements View.OnClickListener {

    private static final String TAG = "FeedbackVerizonFragment";
    private View contentLayout;
    private View closeBtn;
    private View thumbsUpBtn;
    private View thumbsDownBtn;
    private View thumbsLayout;
    private View rootView;
    private TextView nextButton;
    private TextView feedbackTitle;
    private TextView feedbackDescription;

    /**
     * Created in onCreateView after the views are bound, so it is null until then; onClick,
     * handleBackKey and both thumbs methods call it.
     */
    private FeedbackVerizonController feedbackVerizonController;

    /**
     * The screen takes no arguments, so this returns an empty bundle for newInstance.
     */
    public static Bundle getBundle() {
        return new Bundle();
    }

    /**
     * Timing: the backdrop alpha goes 0 to 1 over 150 ms, and the panel scales 0 to 1 on both axes
     * over 250 ms after a 150 ms delay, so the panel starts growing as the fade ends and the whole
     * entrance takes about 400 ms.
     */
    private void initAnimation() {
        Log.add(TAG, ": initAnimation");

        // Hidden so the panel is not drawn at its normal size during the 150 ms start delay,
        // before the scale animators have applied their starting value of 0; the X animator's
        // start callback makes it visible again.
        contentLayout.setVisibility(View.GONE);

        ObjectAnimator backgroundAlphaAnimation = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f);
        ObjectAnimator contentAnimatorX = ObjectAnimator.ofFloat(contentLayout, View.SCALE_X, 0, 1);
        ObjectAnimator contentAnimatorY = ObjectAnimator.ofFloat(contentLayout, View.SCALE_Y, 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();

        backgroundAlphaAnimation.setDuration(150);
        contentAnimatorX.setDuration(250);
        contentAnimatorY.setDuration(250);

        contentAnimatorX.setStartDelay(150);
        contentAnimatorY.setStartDelay(150);

        backgroundAlphaAnimation.setInterpolator(new DecelerateInterpolator());
        // Tension 1.0 lets the scale pass 1 briefly and settle back, giving the pop effect.
        contentAnimatorX.setInterpolator(new OvershootInterpolator(1.0f));
        contentAnimatorY.setInterpolator(new OvershootInterpolator(1.0f));

        // The listener sits only on the X animator; the Y animator shares its delay and duration,
        // so one start callback is enough to reveal the panel.
        contentAnimatorX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // All three start together; the start delays on the scale animators are what make the
        // panel follow the fade.
        animatorSet.playTogether(backgroundAlphaAnimation, contentAnimatorX, contentAnimatorY);

        animatorSet.start();
    }

    private void initControllers() {
        Log.add(TAG, ": initControllers");
        feedbackVerizonController = new FeedbackVerizonController(getActivity(), this);
    }

    private void initViews(View view) {
        Log.add(TAG, ": initViews");

        contentLayout = view.findViewById(R.id.feedback_main_layout);
        thumbsLayout = view.findViewById(R.id.thumbs_layout);
        thumbsDownBtn = view.findViewById(R.id.thumbs_down_btn);
        thumbsUpBtn = view.findViewById(R.id.thumbs_up_btn);
        closeBtn = view.findViewById(R.id.close_button);
        rootView = view.findViewById(R.id.feedback_root_view);
        nextButton = view.findViewById(R.id.next_button);
        feedbackTitle = view.findViewById(R.id.feedback_verizon_title);
        feedbackDescription = view.findViewById(R.id.feedback_verizon_description);

        // The root view gets a listener so that a click on the backdrop itself dismisses the
        // overlay the same way the close button does.
        rootView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        thumbsUpBtn.setOnClickListener(this);
        thumbsDownBtn.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public static FeedbackVerizonFragment newInstance(Bundle bundle) {
        FeedbackVerizonFragment fragment = new FeedbackVerizonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unlike the close button, back does not call hideFragment; it only asks the controller to
     * finalize its actions and returns false.
     */
    @Override
    public boolean handleBackKey() {
        feedbackVerizonController.finalizeActions();
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.add(TAG, ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        Log.add(TAG, ": onClick");

        int viewId = view.getId();

        // Close and backdrop clicks share one dismiss path, passing true to the controller's
        // hideFragment.
        if (viewId == R.id.close_button || viewId == R.id.feedback_root_view) {
            feedbackVerizonController.hideFragment(true);
        } else if (viewId == R.id.thumbs_up_btn) {
            showThumbUpUI();
        } else if (viewId == R.id.thumbs_down_btn) {
            showThumbDownUI();
        } else if (viewId == R.id.next_button) {
            feedbackVerizonController.nextButtonClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        View view = inflater.inflate(R.layout.aa_feedback_verizon, container, false);

        initViews(view);
        initControllers();
        initAnimation();

        return view;
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
    }

    /**
     * Marks the response as negative, hides the thumbs row and shows the next button with the
     * negative-path labels; a later next click goes to the controller, which has the recorded
     * choice.
     */
    public void showThumbDownUI() {
        Log.add(TAG, ": showThumbDownUI");
        feedbackVerizonController.setCurrentActionPositive(false);
        thumbsLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getString(R.string.feedback_verizon_next));
        feedbackDescription.setText(getString(R.string.feedback_verizon_description3));
        feedbackTitle.setText(getString(R.string.feedback_verizon_title4));
    }

    /**
     * Marks the response as positive and shows the rate-us button, with a title personalised from
     * the stored profile when it can be.
     */
    public void showThumbUpUI() {
        Log.add(TAG, ": showThumbUpUI");
        feedbackVerizonController.setCurrentActionPositive(true);
        thumbsLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getString(R.string.feedback_verizon_rate_us));
        feedbackDescription.setText(getString(R.string.feedback_verizon_description2));
        // A new ProfileDBFacade is built and the profile is read each time thumbs up is tapped.
        ContactEditRootSectionItem entry = new ProfileDBFacade(getContext()).getProfileEntry();
        Log.add(TAG, ": showThumbUpUI: entry=", entry);
        // The named title is used only if there is a profile entry and its first name is
        // non-empty; for example a null entry or an empty first name falls back to the generic
        // title.
        if (entry != null && !TextUtils.isEmpty(entry.firstName)) {
            feedbackTitle.setText(getString(R.string.feedback_verizon_title2, entry.firstName));
        } else {
            feedbackTitle.setText(getString(R.string.feedback_verizon_title3));
        }
    }
}
