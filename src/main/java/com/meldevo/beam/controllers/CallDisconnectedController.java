/*
 * Backs the call-disconnected screen: it holds the contact, offers a voice or video redial after
 * closing the screen, loads the avatar on a BitmapWorkerTask and bolds the contact name in the
 * body text. The activity is held weakly, so getActivity can return null once the activity is
 * collected. setContactPhoneEntryEntry must run before setNameText or the redial methods, because
 * they read the stored contact.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.task.callDisconnected.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.utils.Log;
import com.meldevo.viewhelper.RoundedImageView;

import java.lang.ref.WeakReference;

import oblafen.contacts.ContactPhoneEntry;

public class CallDisconnectedController {

	private static final String TAG = "CallDisconnectedController";
	private WeakReference<Activity> activity;
	private ContactPhoneEntry contactPhoneEntry;
	private Handler handler;

	public CallDisconnectedController(Activity activity) {
		this.activity = new WeakReference<>(activity);
		handler = new Handler(activity.getMainLooper());
	}

	/**
	 * Close this fragment
	 */
	public void closeFragment() {
		Log.add(TAG, ": closeFragment");
		HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name(), false);
	}

	/**
	 * Returns the current activity
	 * @return Activity
	 */
	public Activity getActivity() {
		return this.activity.get();
	}

	/**
	 * Close this fragment and make audio call
	 */
	public void makeAudioCall() {
		Log.add(TAG, ": makeAudioCall");
		// The screen is hidden first, then the call starts with the stored contact and the
		// activity from the weak reference.
		closeFragment();
		CallHelper.createNewVoiceCall(getActivity(), this.contactPhoneEntry);
	}

	/**
	 * Close this fragment and make video call
	 */
	public void makeVideoCall() {
		Log.add(TAG, ": makeVideoCall");
		closeFragment();
		CallHelper.createNewVideoCall(getActivity(), this.contactPhoneEntry);
	}

	/**
	 * Sets the avatar image on the rounded image view
	 * @param contactPhoneEntry
	 * @param avatarImage
	 */
	public void setAvatar(ContactPhoneEntry contactPhoneEntry, RoundedImageView avatarImage, TextView textViewInititals, RelativeLayout relativeLayoutLine1, RelativeLayout relativeLayoutLine2, RelativeLayout relativeLayoutDisclaimer, RelativeLayout relativeLayoutVideo, RelativeLayout relativeLayoutAudio) {
		// The task receives the layout views and starts right away; it uses the contact passed
		// here, not the stored field.
		BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(getActivity(), contactPhoneEntry, avatarImage, textViewInititals, relativeLayoutLine1, relativeLayoutLine2, relativeLayoutDisclaimer, relativeLayoutVideo, relativeLayoutAudio);
		bitmapWorkerTask.execute();
	}

	/**
	 * Sets the contact phone entry / contact info
	 * @param contactPhoneEntry
	 */
	public void setContactPhoneEntryEntry(ContactPhoneEntry contactPhoneEntry) {
		this.contactPhoneEntry = contactPhoneEntry;
	}

	/**
	 * Sets the name on the name text view
	 * @param nameText
	 */
	public void setNameText(TextView nameText) {
		String name = getActivity().getString(R.string.call_disconnected_body, contactPhoneEntry.getDisplayNameToShow());
		nameText.setText(name);

		// Assumes the name ends one character before the end of the formatted text. Example: with
		// a text length of 20 and the name "Ann" (3), start = 20 - 4 = 16 and end = 19, so
		// characters 16 to 18 are bolded.
		int indexStart = nameText.getText().length() - (contactPhoneEntry.getDisplayNameToShow().length() + 1);
		int indexEnd = nameText.getText().length() - 1;
		StyleSpan italicSpan = new StyleSpan(Typeface.BOLD);
		// A SpannableString is built from the text set above and set back on the view, so the bold
		// span takes effect.
		SpannableString st = new SpannableString(nameText.getText());
		st.setSpan(italicSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameText.setText(st);
	}
}
