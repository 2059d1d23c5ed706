/*
 * Tracks a conference-call merge as a countdown of participants still to join, and reports each
 * state change to the telephony service's listeners. startTracker sets the count, moves to STARTED
 * and arms a timeout. Each decrement lowers the count; once it reaches zero or below, the timeout
 * is cancelled and FINISHED is reported one second later. If the timeout fires first, FAILED is
 * reported instead. All delayed work runs through a main-thread Handler.
 */
package com.meldevo.oblafen.utils;

import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.utils.Log;

import oblafen.telephony.ConferenceCallTransitionType;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Tracks the current state of the conference call transition.
 * Will send a ConferenceCallTransitionType.FAILED if it takes more than TIME_OUT_DURATION to 
 * merge the calls. 
 *
 */

public class ConferenceTransitionTracker {

	/**
	 * Milliseconds from startTracker until FAILED is reported, unless the count has reached zero
	 * first.
	 */
	private static final int TIME_OUT_DURATION = 6000;
	/**
	 * Milliseconds between the count reaching zero and FINISHED being reported.
	 */
	private static final int FINISHED_UI_DELAY = 1000;
	private String TAG = "ConferenceTransitionTracker";
	private int numberOfParticipantLeftToJoin;
	private TelephonyServiceAbstract telephonyServiceAbstract;
	private Handler handler;
	private ConferenceCallTransitionType currentTransitionState = ConferenceCallTransitionType.FINISHED;
	
	public ConferenceTransitionTracker(TelephonyServiceAbstract telephonyServiceAbstract) {
		this.telephonyServiceAbstract = telephonyServiceAbstract;
		// Bound to the main looper, so both runnables and the listener callbacks they trigger run
		// on the main thread.
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	private void cancelTimeOutRunnable() {
		Log.add(TAG, ": cancelTimeOutRunnable");
		handler.removeCallbacks(timeoutRunnable);
		// Zeroing the count means a decrement that arrives after a timeout drops it to -1, which
		// still takes the finished branch.
		numberOfParticipantLeftToJoin = 0;
	}
	
	private void fireCurrentConferenceTransitionType() {
		// With no telephony service, the state is still updated but no listener is told.
		if (telephonyServiceAbstract != null) {
			TelephonyServiceListener[] listeners = telephonyServiceAbstract.getTelephonyServiceListeners();
			for(TelephonyServiceListener listener: listeners) {
				listener.onConferenceCallTransition(currentTransitionState);
			}
		}
	}
	
	public void decrementNumberOfParticipantLeftToJoin() {
		Log.add(TAG, ": decrementNumberOfParticipantLeftToJoin: before numberOfParticipantLeftToJoin=", numberOfParticipantLeftToJoin);
		--numberOfParticipantLeftToJoin;
		Log.add(TAG, ": decrementNumberOfParticipantLeftToJoin: after numberOfParticipantLeftToJoin=", numberOfParticipantLeftToJoin);
		// For example, after startTracker(2) the first decrement gives 1, and the second gives 0,
		// which schedules FINISHED and removes the pending timeout.
		if (numberOfParticipantLeftToJoin <= 0) {
			handler.postDelayed(finishedRunnable, FINISHED_UI_DELAY);
			cancelTimeOutRunnable();
		}
	}
	
	/**
	 * Stays true during the delay before FINISHED, because only finishedRunnable changes the
	 * state.
	 */
	public boolean isCurrentlyMergingCalls() {
		return currentTransitionState == ConferenceCallTransitionType.STARTED;
	}
	
	public void startTracker(int numberOfParticipantToJoin) {
		Log.add(TAG, ": startTracking: numberOfParticipantToJoin=", numberOfParticipantToJoin);
		this.numberOfParticipantLeftToJoin = numberOfParticipantToJoin;
		currentTransitionState = ConferenceCallTransitionType.STARTED;
		fireCurrentConferenceTransitionType();
		// removeCallbacks in cancelTimeOutRunnable removes every pending post of this same
		// Runnable instance at once.
		handler.postDelayed(timeoutRunnable, TIME_OUT_DURATION);
	}
	
	private Runnable timeoutRunnable = () -> {
		Log.add(TAG, ": timeoutRunnable run");
		currentTransitionState = ConferenceCallTransitionType.FAILED;
		fireCurrentConferenceTransitionType();
		cancelTimeOutRunnable();
	};
	
	// This just shows the finished UI
	private Runnable finishedRunnable = () -> {
		Log.add(TAG, ": finishedRunnable run");
		currentTransitionState = ConferenceCallTransitionType.FINISHED;
		fireCurrentConferenceTransitionType();
	};
}
