/*
 * Shows a post-call feedback dialog that collects a star rating, an optional comment, a set of
 * problem checkboxes and a do-not-remind choice, then hands them to FeedbackCallController.
 * getBundle packs details of an MMtelSession into the fragment arguments. onCreateView passes
 * those arguments to the controller through setCallStats right after creating it, so the fragment
 * is meant to be built with newInstance(getBundle(...)). A rating of 3 or less swaps the rating
 * header for the problem checkboxes with a short fade, and a rating above 3 swaps back and shows
 * the number. Send stays disabled until the first rating change.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.FeedbackCallController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;

public class FeedbackCallFragment extends OblafenFragment implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

	private static final String TAG = FeedbackCallFragment.class.getName();

	private FeedbackCallController feedbackCallController;

	private TextView sendBtn;
	private View cancelBtn;

	private RatingBar ratingBar;
	private EditText editText;
	private TextView selectRatingText;

	private View contentLayout;
	/**
	 * selectRatingContainer and badRatingContainer take turns: one is shown while the other is
	 * faded out, and isBadRatingShown tracks which one is showing.
	 */
	private View rootView, selectRatingContainer, badRatingContainer;
	private CheckBox noisyAudioCheckBox, choppyAudioCheckBox, callDisconnectedCheckBox, callNeverEstablishedCheckBox,
			volumeLowCheckBox, dontRemindCheckBox;

	/**
	 * Last rating stored by onRatingChanged, in whole stars and at least 1. It is 0 only before
	 * the first change, while send has no click listener.
	 */
	private int rating;
	/**
	 * True while the bad-rating panel is shown or fading in. It stops onRatingChanged from
	 * restarting the swap for each low rating in a row.
	 */
	private boolean isBadRatingShown;


	public static FeedbackCallFragment newInstance(Bundle bundle) {
		FeedbackCallFragment fragment = new FeedbackCallFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The keys written here reach the controller unchanged through getArguments and setCallStats.
	 * Duration is stored as a long, and errorCode is the session's response status code.
	 */
	public static Bundle getBundle(Context context, MMtelSession session) {
		Bundle bundle = new Bundle();
		bundle.putString("sessionId", session.getSessionId());
		bundle.putLong("duration", session.getDuration());
		bundle.putString("remoteUri", session.getRemoteURI());
		bundle.putInt("errorCode", session.getResponseStatusCode());
		bundle.putInt("connectivity", session.getCallConnectionType());
		bundle.putString("version", "7.4.3");

		return bundle;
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
		View view = inflater.inflate(R.layout.aa_dialog_feedback_call, container, false);
		initViews(view);
		// getArguments() returns the bundle set in newInstance. Views are bound first because
		// initAnimation needs contentLayout and rootView.
		initControllers(getArguments());
		initAnimation();

		return view;
	}

	private void initAnimation() {
		// Content stays hidden until its scaling begins, after the 150 ms backdrop fade.
		contentLayout.setVisibility(View.GONE);

		final ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);
		final ObjectAnimator animationX = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0f, 1f);
		final ObjectAnimator animationY = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0f, 1f);

		AnimatorSet set = new AnimatorSet();

		// Entry timing is a 150 ms backdrop fade, then a 250 ms overshooting scale, ending at 400
		// ms.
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

	private void initControllers(Bundle bundle) {
		Log.add(TAG, ": initControllers");
		feedbackCallController = new FeedbackCallController(getActivity(), this);
		feedbackCallController.setCallStats(bundle);
	}

	private void initViews(View root) {
		Log.add(TAG, ": initViews");
		// Reset here so the flag matches the freshly inflated views, whose bad-rating panel is set
		// to alpha 0 just below.
		isBadRatingShown = false;
		contentLayout = root.findViewById(R.id.dialog_content);

		rootView = root.findViewById(R.id.dialog_root_view);
		rootView.setOnClickListener(this);

		selectRatingContainer = root.findViewById(R.id.dialog_select_rating_container);
		selectRatingContainer.setOnClickListener(this);

		badRatingContainer = root.findViewById(R.id.dialog_bad_rating);
		// The panel starts transparent rather than gone; onRatingChanged fades it in by alpha
		// alone.
		badRatingContainer.setAlpha(0);

		selectRatingText = (TextView) root.findViewById(R.id.dialog_feedback_select_rating);
		noisyAudioCheckBox = (CheckBox) root.findViewById(R.id.feedback_noisy_cb);
		choppyAudioCheckBox = (CheckBox) root.findViewById(R.id.feedback_choppy_cb);
		callDisconnectedCheckBox = (CheckBox) root.findViewById(R.id.feedback_call_disconnected_cb);
		callNeverEstablishedCheckBox = (CheckBox) root.findViewById(R.id.feedback_call_not_established_cb);
		volumeLowCheckBox = (CheckBox) root.findViewById(R.id.feedback_volume_low_cb);
		dontRemindCheckBox = (CheckBox) root.findViewById(R.id.feedback_dont_remind_cb);

		sendBtn = (TextView) root.findViewById(R.id.dialog_send);
		// Alpha 0.5 is the marker onRatingChanged tests to enable send on the first rating, so
		// both values must change together.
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
		// The exact float comparison holds because only the literals 0.5f and 1f are ever
		// assigned.
		if (sendBtn.getAlpha() == 0.5f) {
			sendBtn.setOnClickListener(this);
			sendBtn.setAlpha(1f);
			sendBtn.setEnabled(true);
			sendBtn.setTextColor(getResources().getColor(R.color.app_theme_red_color));

		}

		// Ratings below 1 are raised to 1; the setRating call re-enters this method with 1, and
		// this call goes on with 1 as well, so 1 is what stays stored.
		if (rating < 1) {
			ratingBar.setRating(1);
			rating = 1;
		}
		// For example, a rating of 2 with the panel hidden fades the header out over 100 ms, then
		// fades the panel in over 100 ms and removes the header from layout as that second fade
		// starts. A later rating of 3 does nothing more, because the flag is already set.
		if (rating <= 3 && !isBadRatingShown) {
			isBadRatingShown = true;

			selectRatingContainer.animate().setDuration(100).alpha(0).withEndAction(new Runnable() {
				@Override
				public void run() {
					badRatingContainer.animate().withStartAction(new Runnable() {
						@Override
						public void run() {
							selectRatingContainer.setVisibility(View.GONE);
						}
					}).setDuration(100).alpha(1).start();
				}
			}).start();

		} else if (rating > 3) {
			// Shown as a large whole number, so 4.0 displays as 4. setTextSize takes the value in
			// scaled pixels.
			selectRatingText.setText(String.valueOf((int) rating));
			selectRatingText.setTextSize(110);
			// Reverse swap: fade the panel out, then make the header visible again and fade it in,
			// each over 100 ms.
			if (isBadRatingShown) {
				isBadRatingShown = false;
				badRatingContainer.animate().setDuration(100).alpha(0).withEndAction(new Runnable() {
					@Override
					public void run() {
						selectRatingContainer.animate().withStartAction(new Runnable() {
							@Override
							public void run() {
								selectRatingContainer.setVisibility(View.VISIBLE);
							}
						}).setDuration(100).alpha(1).start();
					}
				}).start();
			}
		}
		// Stored as whole stars, at least 1 after the adjustment above.
		this.rating = (int) rating;
	}

	@Override
	public void onClick(View v) {
		Log.add(TAG, ": onClick");
		// Only the cancel and send ids are acted on. Other views routed here, including the
		// backdrop and the rating header, leave the dialog open.
		if (v.getId() == R.id.dialog_cancel) {
			// The do-not-remind choice is passed on both exits, before the dialog is hidden or the
			// feedback is sent.
			feedbackCallController.setDontRemindMe(dontRemindCheckBox.isChecked());
			feedbackCallController.hideDialog(true);
		} else if (v.getId() == R.id.dialog_send) {

			feedbackCallController.setDontRemindMe(dontRemindCheckBox.isChecked());
			// The five problem flags are read whether or not the bad-rating panel is showing, so
			// boxes ticked before the rating rose above 3 are still sent.
			feedbackCallController.sendFeedback(editText.getText().toString(), rating,
					noisyAudioCheckBox.isChecked(), choppyAudioCheckBox.isChecked(), callDisconnectedCheckBox.isChecked(),
					callNeverEstablishedCheckBox.isChecked(), volumeLowCheckBox.isChecked());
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
