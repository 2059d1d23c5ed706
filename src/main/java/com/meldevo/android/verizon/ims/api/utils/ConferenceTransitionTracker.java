/*
 * Reports a conference-call transition to a list of listeners as STARTED, then as FINISHED or
 * FAILED. startTracker sends STARTED and arms a 6-second timeout on the main looper. The caller
 * sets how many participants are expected and calls the decrement once as each one joins. When the
 * count reaches zero, FINISHED is posted one second later and the timeout is withdrawn; if the
 * timeout fires first, FAILED is sent and the count is zeroed.
 */
package com.meldevo.android.verizon.ims.api.utils;

import android.os.Handler;
import android.os.Looper;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.telephony.ConferenceCallTransitionType;
import oblafen.telephony.TelephonyServiceListener;

public class ConferenceTransitionTracker {
    private static int FINISHED_UI_DELAY = 1 * 1000;
    private static int TIME_OUT_DURATION = 6 * 1000;
    private String TAG = "ConferenceTransitionTracker";
    private ArrayList<TelephonyServiceListener> listeners;
    private Handler handler;

    private int numberOfParticipantLeftToJoin;
    /**
     * Runs on the main thread TIME_OUT_DURATION after startTracker, unless the count reaches zero
     * first and removes it.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.add(TAG, ": timeoutRunnable run");
            for (TelephonyServiceListener listener : listeners) {
                listener.onConferenceCallTransition(ConferenceCallTransitionType.FAILED);
            }
            cancelTimeOutRunnable();
        }
    };

    private Runnable finishedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.add(TAG, ": finishedRunnable run");
            for (TelephonyServiceListener listener : listeners) {
                listener.onConferenceCallTransition(ConferenceCallTransitionType.FINISHED);
            }
        }
    };

    /**
     * Keeps the caller's list object itself, so listeners added to it later are notified as well.
     */
    public ConferenceTransitionTracker(ArrayList<TelephonyServiceListener> listener) {
        this.listeners = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    private void cancelTimeOutRunnable() {
        Log.add(TAG, ": cancelTimeOutRunnable");
        handler.removeCallbacks(timeoutRunnable);
        numberOfParticipantLeftToJoin = 0;
    }

    /**
     * For example, after setNumberOfParticipantLeftToJoin(2), the first call leaves 1 and the
     * second reaches 0, which schedules FINISHED and withdraws the timeout.
     */
    public void decrementNumberOfParticipantLeftToJoin() {
        Log.add(TAG, ": decrementNumberOfParticipantLeftToJoin: before numberOfParticipantLeftToJoin=", numberOfParticipantLeftToJoin);
        numberOfParticipantLeftToJoin--;
        Log.add(TAG, ": decrementNumberOfParticipantLeftToJoin: after numberOfParticipantLeftToJoin=", numberOfParticipantLeftToJoin);
        if (numberOfParticipantLeftToJoin <= 0) {
            handler.postDelayed(finishedRunnable, FINISHED_UI_DELAY);
            cancelTimeOutRunnable();
        }
    }

    public void setNumberOfParticipantLeftToJoin(int numberOfParticipantLeftToJoin) {
        Log.add(TAG, ": setNumberOfParticipantLeftToJoin: numberOfParticipantLeftToJoin=", numberOfParticipantLeftToJoin);
        this.numberOfParticipantLeftToJoin = numberOfParticipantLeftToJoin;
    }

    public void startTracker() {
        Log.add(TAG, ": startTracking");
        for (TelephonyServiceListener listener : listeners) {
            listener.onConferenceCallTransition(ConferenceCallTransitionType.STARTED);
        }
        handler.postDelayed(timeoutRunnable, TIME_OUT_DURATION);
    }
}
