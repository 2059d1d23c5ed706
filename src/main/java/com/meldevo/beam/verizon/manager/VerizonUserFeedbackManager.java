/*
 * Keeps stored counts of calls and merged (conference) calls and decides when to show a feedback
 * screen. The constructor registers the object for telephony-state and call-session events. Each
 * session is counted once when it enters initializing or dialing, unless it was marked through
 * addBargeRetrieveSessionId first. A telephony change that finds the manager idle runs
 * handleFeedbackCount. While fewer than two popups are recorded, that method either opens the
 * screen or sets showFeedbackFragment when the voice call screen is visible; the flag is exposed
 * through isShowFeedbackFragment and its setter.
 */
package com.meldevo.beam.verizon.manager;

import android.content.Context;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.FeedbackAppInitialFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.settings.PreferencesController;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class VerizonUserFeedbackManager implements TelephonyStateListener, CallSessionListener {

    private static final String TAG = "VerizonUserFeedbackManager";
    /**
     * Deferred-show flag: set when the thresholds are met during a visible voice call; cleared
     * here only once two popups are recorded, otherwise through setShowFeedbackFragment.
     */
    private boolean showFeedbackFragment;
    /**
     * Ids counted or deliberately skipped; an id leaves only when its session terminates, so a
     * session passing through both initializing and dialing is counted once.
     */
    private List<String> sessionIdsAlreadyHandled;
    /**
     * Ids marked before their session starts; each is consumed the first time that session reaches
     * initializing or dialing.
     */
    private List<String> sessionIdsTriggeredForBargeRetrieve;
    private HomeFragmentsController fragmentsController = HomeFragmentsController.getInstance();
    private Context context;

    public VerizonUserFeedbackManager(Context context) {
        this.context = context;
        sessionIdsAlreadyHandled = new ArrayList<>();
        sessionIdsTriggeredForBargeRetrieve = new ArrayList<>();
        VerizonSDK.getInstance().getTelephonyManager().addTelephonyStateListener(this);
        VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
    }


    /**
     * The counters are not reset here, so with callCount at 20 the first idle change raises the
     * popup count to 1 and shows the screen, the next raises it to 2 and shows it again, and later
     * ones only clear the flag.
     */
    private void handleFeedbackCount(){
        int feedbackCount = PreferencesController.getIntPreference(context, "FEEDBACK_VERIZON_POPUP_COUNT", 0);
        Log.add(TAG, ": handleFeedbackCount: feedbackCount=", feedbackCount);
        if (feedbackCount < 2) {
            int callCount = PreferencesController.getIntPreference(context, "FEEDBACK_VERIZON_CALL_COUNT", 0);
            int mergeCount = PreferencesController.getIntPreference(context, "FEEDBACK_VERIZON_MERGE_CALL_COUNT", 0);
            Log.add(TAG, ": handleFeedbackCount: callCount=", callCount, " mergeCount=", mergeCount);
            if (callCount >= 20 ||
                    mergeCount >= 5){
                int oldPopupCount = PreferencesController.getIntPreference(context, "FEEDBACK_VERIZON_POPUP_COUNT", 0);
                int newPopupCount = oldPopupCount + 1;
                Log.add(TAG, ": handleFeedbackCount: oldPopupCount=", oldPopupCount, " newPopupCount=", newPopupCount);
                PreferencesController.setPreference(context, "FEEDBACK_VERIZON_POPUP_COUNT", newPopupCount);
                Log.add(TAG, ": handleFeedbackCount: showing feedback fragment");
                // The popup is counted either way, but during a visible voice call only the flag
                // is set instead of opening the screen over the call.
                if (fragmentsController.isFragmentVisible(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.toString())) {
                    Log.add(TAG, ": handleFeedbackCount: showing feedback fragment when voice call closes");
                    showFeedbackFragment = true;
                } else {
                    Log.add(TAG, ": handleFeedbackCount: showing feedback fragment");
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(), FeedbackAppInitialFragment.getBundle(), true);
                }
            }
        } else{
            showFeedbackFragment = false;
        }
    }


    /**
     * Must run before the session reaches initializing or dialing, or onSessionStateChanged will
     * already have counted it.
     */
    public void addBargeRetrieveSessionId(String sessionId){
        sessionIdsTriggeredForBargeRetrieve.add(sessionId);
    }

    /**
     * Read-modify-write with 0 as the default, so the first call stores 1; the merge counter below
     * works the same way.
     */
    public void incrementCallCountUserFeedback(){
        Log.add(TAG, ": incrementCallCountUserFeedback");
        int oldCallCount = PreferencesController.getIntPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_CALL_COUNT", 0);
        int newCallCount = oldCallCount + 1;
        Log.add(TAG, ": incrementCallCountUserFeedback: oldCallCount=", oldCallCount, " newCallCount=", newCallCount);
        PreferencesController.setPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_CALL_COUNT", newCallCount);
    }

    public void incrementMergeCallCountUserFeedback(){
        Log.add(TAG, ": incrementMergeCallCountUserFeedback");
        int oldMergeCount = PreferencesController.getIntPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_MERGE_CALL_COUNT", 0);
        int newMergeCount = oldMergeCount + 1;
        Log.add(TAG, ": incrementMergeCallCountUserFeedback: oldMergeCount=", oldMergeCount, " newMergeCount=", newMergeCount);
        PreferencesController.setPreference(OneTalkApp.getInstance(), "FEEDBACK_VERIZON_MERGE_CALL_COUNT", newMergeCount);
    }

    public boolean isShowFeedbackFragment() {
        return showFeedbackFragment;
    }

    @Override
    public void onDialingCommandWaiting(String sessionId, String nextCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + nextCommand);
    }

    @Override
    public void onLocalCallCountChanged(int newCount) {
        Log.add(TAG, ": onLocalCallCountChanged: newCount=" + newCount);
    }

    @Override
    public void onSessionStateChanged(String sessionId, CallProperties callProperties, CallProperties previousCallProperties) {
        Log.add(TAG, ": onSessionStateChanged: sessionId=" + sessionId + ", newState=" + callProperties.callState + ", callProperties=" + callProperties);
        CallState callState = callProperties.callState;
        if (callState == CallState.STATE_INITIALIZING || callState == CallState.STATE_DIALING) {
            // Moving the id into the handled list makes the check below skip it, so barge/retrieve
            // sessions never count.
            if (sessionIdsTriggeredForBargeRetrieve.contains(sessionId)){
                Log.add(TAG, ": onSessionStateChanged: do not increment call count on barge/retrieve call");
                sessionIdsTriggeredForBargeRetrieve.remove(sessionId);
                sessionIdsAlreadyHandled.add(sessionId);
            }

            // Each session is counted only once
            if (!sessionIdsAlreadyHandled.contains(sessionId)) {
                // Conference sessions count toward the 5-merge threshold, all others toward the
                // 20-call threshold.
                if (VerizonSDK.getInstance().getTelephonyManager().isConferenceCall(sessionId))
                    incrementMergeCallCountUserFeedback();
                else
                    incrementCallCountUserFeedback();
                sessionIdsAlreadyHandled.add(sessionId);
            }
        } else if (callState == CallState.STATE_TERMINATED) {
            sessionIdsAlreadyHandled.remove(sessionId);
        }
    }

    @Override
    public void onTelephonyStateChanged(TelephonyState newState) {
        Log.add(TAG, ": onTelephonyStateChanged: newState=", newState);
        // The new state itself is not inspected; every change that finds the manager idle
        // re-evaluates the thresholds.
        if (VerizonSDK.getInstance().getTelephonyManager().isIdle()) {
            handleFeedbackCount();
        }
    }

    public void setShowFeedbackFragment(boolean showFeedbackFragment) {
        this.showFeedbackFragment = showFeedbackFragment;
    }
}
