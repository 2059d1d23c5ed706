/*
 * Builds the Intents that Verizon line notifications fire on a click or on their resume, retrieve,
 * barge and call-park retrieval actions, each opening the voice or video call screen with a
 * fragment bundle that says what to do. The click path reads SDK and line state to pick the screen
 * and bundle, or yields null. Resume wraps the click result, while retrieve and barge share one
 * bundle helper. Both then stamp the action string as the Intent action and as EXTRA_ACTION_NAME.
 * Every non-null Intent built here carries EXTRA_IS_ACTIVITY_INTENT set to true.
 */
package com.meldevo.beam.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.R;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.notification.VerizonLineNotificationIntentGenerator;

public class VerizonLineNotificationIntentGeneratorImpl extends VerizonLineNotificationIntentGenerator {
    private static final String TAG = "VerizonLineNotificationIntentGeneratorImpl";

    /**
     * Returns null unless the SDK reports a line with a call id, this line is resumable and it is
     * not ringing. Example: a resumable outgoing video line in broadworks state 6 gets the
     * unhold-session bundle, and in any other state the unhold-video bundle.
     */
    @Override
    public Intent generateClickVerizonLineIntent(Context context, VerizonLine verizonLine) {
        Intent intent = null;
        Log.add(TAG, ": generateClickIntent: verizonLineIndex: " + verizonLine.getVerizonLineIndex());
        // callId is read only for the log below.
        String callId;
        boolean isResumable;
        // This asks the line-appearance manager as a whole, not this line, so a false result
        // returns null even for a resumable line.
        boolean hasLineWithCallId = VerizonSDK.getInstance().getLineAppearanceManager().hasLineWithCallId();
        if (hasLineWithCallId) {
            Log.add(TAG, ": generateClickIntent: hasLineWithCallId");
            isResumable = verizonLine.isResumable();
            if (isResumable) {
                callId = verizonLine.getCallId();
                boolean isVideoCall = verizonLine.isVideoCall();
                // A ringing line counts as incoming, and both the video and voice branches leave
                // the intent null for it.
                boolean isIncomingCall = verizonLine.isRinging();
                Log.add(TAG, ": generateClickIntent: creating click intent, isIncomingCall=",
                        isIncomingCall, " isVideoCall=", isVideoCall, " callId=", callId);
                if (isVideoCall) {
                    // video call, be sure we only reopen for outgoing calls
                    if (!isIncomingCall) {
                        // broadworks state 6 selects the session unhold bundle
                        boolean isHeld = verizonLine.getBroadworksState() == 6;
                        VerizonLineCallerEntry verizonLineCallerEntry = verizonLine.getVerizonLineCallerEntry();

                        Bundle bundle = isHeld ?
                                VideoCallFragment.getUnholdSessionBundle(verizonLineCallerEntry) : VideoCallFragment.getUnholdVideoBundle(verizonLineCallerEntry);
                        intent = VideoCallActivity.getIntentForFragment(context, FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL, bundle);
                    } else {
                        Log.add(TAG, ": generateClickIntent: ignore since incoming call");
                    }
                } else {
                    // voice call, be sure we only reopen for outgoing calls
                    if (!isIncomingCall) {
                        // The current local line opens the call screen with the plain bundle,
                        // while any other outgoing line gets the unhold bundle for its caller
                        // entry.
                        if (verizonLine.isCurrentLocalLine()) {
                            // open voice call for the current local line
                            VerizonLineCallerEntry verizonLineCallerEntry = verizonLine.getVerizonLineCallerEntry();
                            Bundle bundle = VoiceCallFragment.getBundle(verizonLineCallerEntry);
                            intent = VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, bundle);
                        } else {
                            VerizonLineCallerEntry verizonLineCallerEntry = verizonLine.getVerizonLineCallerEntry();
                            Bundle bundle = VoiceCallFragment.getUnholdBundle(verizonLineCallerEntry);
                            intent = VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, bundle);
                        }
                    } else {
                        Log.add(TAG, ": generateClickIntent: ignore since incoming call");
                    }
                }
            }
        }
        // The check is needed because every filtered-out case above leaves intent null.
        if (intent != null) {
            intent.putExtra("EXTRA_IS_ACTIVITY_INTENT", true);
        }
        return intent;
    }

    @Override
    public Intent generateRetrieveCallParkedIntent(Context context) {
        // Dials the call-park retrieval number from the SDK by wrapping it in an otherwise empty
        // contact entry. The only field set is the unformatted number, which the create bundle
        // uses to start a voice call.
        Log.add(TAG, ": generateRetrieveCallParkedIntent: context=" + context);
        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
        String retrieveCallParkNumber = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();
        contactPhoneEntry.numberNotFormatted = retrieveCallParkNumber;
        Bundle bundle = VoiceCallFragment.getCreateBundle(contactPhoneEntry);
        Intent intent = VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, bundle);
        intent.putExtra("EXTRA_IS_ACTIVITY_INTENT", true);
        return intent;
    }

    @Override
    public Intent generateResumeCallIntent(Context context, VerizonLine verizonLine) {
        Log.add(TAG, ": generateResumeCallIntent");
        // Reusing the click logic means a resume intent exists only under the same conditions, and
        // a null result is passed through unchanged.
        Intent intent = generateClickVerizonLineIntent(context, verizonLine);
        if (intent != null) {
            intent.setAction(context.getResources().getString(R.string.actions_resume));
            intent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_resume));
        }
        return intent;
    }

    @Override
    public Intent generateRetrieveCallIntent(Context context, VerizonLine verizonLine) {
        Log.add(TAG, ": generateRetrieveCallIntent");
        // Unlike resume, this skips the line-state checks and builds the bundle from the whole
        // line through the shared helper.
        Intent intent = generateActionBargeOrRetrieveIntent(context, verizonLine);
        if (intent != null) {
            intent.setAction(context.getResources().getString(R.string.actions_retrieve));
            intent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_retrieve));
        }
        return intent;
    }

    /**
     * Ignores both arguments and returns null for every input, so no transfer Intent is built
     * here.
     */
    @Override
    public Intent generateTransferCallIntent(Context context, String s) {
        Log.add(TAG, ": generateTransferCallIntent");
        return null;
    }

    /**
     * Ignores the context and returns null for every input, so no merge Intent is built here.
     */
    @Override
    public Intent generateMergeCallIntent(Context context) {
        Log.add(TAG, ": generateMergeCallIntent");
        return null;
    }

    @Override
    public Intent generateBargeCallIntent(Context context, VerizonLine verizonLine) {
        Log.add(TAG, ": generateBargeCallIntent");
        // This shares the retrieve bundle, so barge and retrieve intents differ only in the action
        // string set below.
        Intent intent = generateActionBargeOrRetrieveIntent(context, verizonLine);
        if (intent != null) {
            intent.setAction(context.getResources().getString(R.string.actions_barge));
            intent.putExtra("EXTRA_ACTION_NAME", context.getResources().getString(R.string.actions_barge));
        }
        return intent;
    }

    /**
     * Builds the voice call Intent from the barge-or-retrieve bundle and marks it as an activity
     * intent, leaving the action for the caller to set.
     */
    private Intent generateActionBargeOrRetrieveIntent(Context context, VerizonLine verizonLine) {
        Intent intent = null;
        Log.add(TAG, ": generateActionBargeOrRetrieveIntent");
        Bundle bundle = VoiceCallFragment.getBargeOrRetrieveBundle(verizonLine);
        intent = VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, bundle);
        intent.putExtra("EXTRA_IS_ACTIVITY_INTENT", true);
        return intent;
    }

}
