/*
 * Shows a first feedback prompt with three outcomes. A yes answer asks
 * FeedbackAppInitialController to open the store rating page, a no answer asks it to show the
 * feedback screen, and cancel or a backdrop tap hides the dialog. onCreateView binds the views,
 * creates the controller bound to this fragment, and plays the same entry animation as the other
 * feedback dialogs, which depends on views found in initViews. Unlike the rating dialogs, every
 * button here is clickable from the start.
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

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.FeedbackAppInitialController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

public class FeedbackAppInitialFragment extends OblafenFragment implements View.OnClickListener {

	private static final String TAG = FeedbackAppInitialFragment.class.getName();
	private FeedbackAppInitialController feedbackAppInitialController;

	private View yesBtn, noBtn, cancelBtn;

	private View contentLayout;
	private View rootView;


	/**
	 * Only stores the given arguments; getBundle returns an empty Bundle because this class reads
	 * nothing from them.
	 */
	public static FeedbackAppInitialFragment newInstance(Bundle bundle) {
		FeedbackAppInitialFragment fragment = new FeedbackAppInitialFragment();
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
		View view = inflater.inflate(R.layout.aa_dialog_feedback, container, false);
		// initViews runs first because initAnimation uses contentLayout and rootView, and the
		// click listeners it sets need the controller created on the next line.
		initViews(view);
		initControllers();
		initAnimation();

		return view;
	}

	private void initAnimation() {
		// The content stays hidden until its scale animation starts, so it doesn't appear before
		// the backdrop fade has finished.
		contentLayout.setVisibility(View.GONE);

		final ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
		final ObjectAnimator animationX = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0f, 1f);
		final ObjectAnimator animationY = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0f, 1f);

		AnimatorSet set = new AnimatorSet();

		// The backdrop fades in over 150 ms. The content then scales up over 250 ms with a small
		// overshoot, and the whole entry ends at 400 ms.
		backgroundAnimator.setDuration(150);
		animationX.setDuration(250);
		animationY.setDuration(250);

		animationX.setStartDelay(150);
		animationY.setStartDelay(150);

		backgroundAnimator.setInterpolator(new DecelerateInterpolator());
		animationX.setInterpolator(new OvershootInterpolator(1f));
		animationY.setInterpolator(new OvershootInterpolator(1f));

		animationX.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Reveals the content when scaling begins; the Y animator has the same 150 ms
				// delay, so one listener on X is enough.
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

		set.playTogether(backgroundAnimator, animationX, animationY);
		set.start();

	}

	private void initControllers() {
		Log.add(TAG, ": initControllers");
		feedbackAppInitialController = new FeedbackAppInitialController(getActivity(), this);
	}

	private void initViews(View root) {
		Log.add(TAG, ": initViews");
		contentLayout = root.findViewById(R.id.dialog_content);

		rootView = root.findViewById(R.id.dialog_root_view);
		// The backdrop shares this click handler and dismisses the dialog like cancel.
		rootView.setOnClickListener(this);

		yesBtn = root.findViewById(R.id.dialog_yes);
		yesBtn.setOnClickListener(this);

		noBtn = root.findViewById(R.id.dialog_no);
		noBtn.setOnClickListener(this);

		cancelBtn = root.findViewById(R.id.dialog_cancel);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Log.add(TAG, ": onClick");
		// Dispatch is by view id. An id other than these four leaves the dialog as it is.
		if (v.getId() == R.id.dialog_cancel || v.getId() == R.id.dialog_root_view) {
			feedbackAppInitialController.hideDialog(true);
		} else if (v.getId() == R.id.dialog_yes) {
			feedbackAppInitialController.openRatePlayStore();
		} else if (v.getId() == R.id.dialog_no) {
			feedbackAppInitialController.showFeedbackScreen();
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
