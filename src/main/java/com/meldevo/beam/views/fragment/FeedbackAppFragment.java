/*
 * Shows an app feedback dialog where the user picks a star rating and may type a comment, then
 * either sends both or dismisses the dialog. onCreateView inflates the layout, binds the views,
 * creates a FeedbackAppController bound to this fragment and starts the entry animation, in that
 * order, because the animation works on views found in initViews. The send button starts dimmed
 * and has no click listener. The first rating change enables it, so a rating is stored before
 * sendFeedback can be called. Cancel and backdrop taps both go to the controller's
 * hideDialog(true).
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.FeedbackAppController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

public class FeedbackAppFragment extends OblafenFragment implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private static final String TAG = "FeedbackAppFragment";
    /**
     * Set in initControllers; the click listeners attached in initViews are added in the same
     * onCreateView call on the UI thread, so onClick finds it already created.
     */
    private FeedbackAppController feedbackAppController;

    private TextView sendBtn;
    private View cancelBtn;

    private RatingBar ratingBar;
    private EditText editText;

    private View contentLayout;
    private View rootView;

    /**
     * Whole-star value last stored by onRatingChanged. It stays 0 until the first change, which is
     * also when the send button gets its listener, so send always sees at least 1.
     */
    private int rating;


    /**
     * Only stores the given arguments; getBundle supplies an empty Bundle because this class reads
     * nothing from them.
     */
    public static FeedbackAppFragment newInstance(Bundle bundle) {
        FeedbackAppFragment fragment = new FeedbackAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Bundle getBundle() {
        return new Bundle();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.add(TAG, ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View view = inflater.inflate(R.layout.aa_dialog_feedback_app, container, false);
        // initViews must run before initAnimation, which reads contentLayout and rootView.
        initViews(view);
        initControllers();
        initAnimation();

        return view;
    }

    private void initAnimation() {
        // Content stays gone until its scale animation begins, so it is not seen at full size
        // while the backdrop fades in.
        contentLayout.setVisibility(View.GONE);

        final ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
        final ObjectAnimator animationX = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0f, 1f);
        final ObjectAnimator animationY = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0f, 1f);

        AnimatorSet set = new AnimatorSet();

        // Timing: the backdrop fades in over 150 ms, then the content scales from 0 to 1 over 250
        // ms after a 150 ms delay, so the whole entry ends at 400 ms.
        backgroundAnimator.setDuration(150);
        animationX.setDuration(250);
        animationY.setDuration(250);

        animationX.setStartDelay(150);
        animationY.setStartDelay(150);

        backgroundAnimator.setInterpolator(new DecelerateInterpolator());
        // A tension of 1 lets the scale pass slightly beyond 1 before settling back, giving a
        // small bounce.
        animationX.setInterpolator(new OvershootInterpolator(1f));
        animationY.setInterpolator(new OvershootInterpolator(1f));

        animationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when scaling starts from 0 after the delay; animationY has the same
                // delay, so one listener covers both axes.
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // playTogether starts all three at once; the staggering comes only from the start delays
        // set above.
        set.playTogether(backgroundAnimator, animationX, animationY);
        set.start();

    }

    private void initControllers() {
        Log.add(TAG, ": initControllers");
        feedbackAppController = new FeedbackAppController(getActivity(), this);
    }

    private void initViews(View root) {
        Log.add(TAG, ": initViews");
        contentLayout = root.findViewById(R.id.dialog_content);

        rootView = root.findViewById(R.id.dialog_root_view);
        // Backdrop taps are routed to onClick and close the dialog the same way cancel does.
        rootView.setOnClickListener(this);

        sendBtn = (TextView) root.findViewById(R.id.dialog_send);
        // Alpha 0.5 also marks "not yet rated" and is checked in onRatingChanged, so this value
        // and that comparison must change together. The click listener is only added once a rating
        // arrives.
        sendBtn.setAlpha(0.5f);
        sendBtn.setEnabled(false);
        sendBtn.setTextColor(getResources().getColor(R.color.feedback_disabled_send));

        cancelBtn = root.findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(this);

        ratingBar = (RatingBar) root.findViewById(R.id.dialog_rating);
        ratingBar.setOnRatingBarChangeListener(this);

        editText = (EditText) root.findViewById(R.id.dialog_edit);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The exact float comparison works because alpha is only ever assigned the literals 0.5f
        // or 1f. After the first rating the alpha is 1 and this block is skipped.
        if (sendBtn.getAlpha() == 0.5f) {
            sendBtn.setOnClickListener(this);
            sendBtn.setAlpha(1f);
            sendBtn.setEnabled(true);
            sendBtn.setTextColor(getResources().getColor(R.color.app_theme_red_color));

        }

        // A rating below 1 is pushed back to 1, which re-enters this callback with 1; the line
        // below stores at least 1, so the outer call keeps the value the bar shows.
        if (rating < 1) ratingBar.setRating(1);
        // Stars are truncated to an int, so for example 3.5 is stored as 3.
        this.rating = Math.max(1, (int) rating);
    }

    @Override
    public void onClick(View v) {
        Log.add(TAG, ": onClick");
        // Cancel and backdrop taps close through hideDialog(true). Send passes the typed text,
        // which may be empty, together with the stored rating.
        if (v.getId() == R.id.dialog_cancel || v.getId() == R.id.dialog_root_view) {
            feedbackAppController.hideDialog(true);
        } else if (v.getId() == R.id.dialog_send) {
            feedbackAppController.sendFeedback(editText.getText().toString(), rating);
        }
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
}
