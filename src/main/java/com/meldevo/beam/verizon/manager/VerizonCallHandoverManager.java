/*
 * Reacts to SDK call handover events, deciding when the current call screen must be hidden and
 * when a call-disconnected screen should be offered. A failed handover, or a finished one whose
 * call id never reported success, hides the voice or video call activity, and the finished case
 * may also store a bundle describing the dropped non-conference call. That bundle is shared state
 * consumed later, either when the app comes to the foreground or when the client reconnects with
 * no call or handover running, each path with its own maximum age.
 */
package com.meldevo.beam.verizon.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.CallDisconnectedFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.Uri;
import oblafen.lifecycle.LifecycleListener;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.HandoverState;

public class VerizonCallHandoverManager implements CallHandoverListener, ClientStateListener, LifecycleListener {
    private static final String TAG = "VerizonCallHandoverManager";

    private Context context;
    /**
     * Pending call-disconnected data; null means nothing to show. Set only in onCallHandover and
     * cleared once the screen is shown or opened.
     */
    private Bundle callDisconnectedBundle;
    /**
     * Call ids that reported handover success since the last finished event; a finished call id
     * found here does not close the call screen, and the list is emptied on every finished event.
     */
    private ArrayList<String> handoverCallSuccessList = new ArrayList<>();

    public VerizonCallHandoverManager(Context context) {
        this.context = context;

        // Registering here means events can arrive right after construction; no listener is
        // removed anywhere in this class.
        VerizonSDK.getInstance().getCallHandoverManager().addListener(this);
        VerizonSDK.getInstance().getClientManager().addClientStateListener(this);
        VerizonSDK.getInstance().getLifecycleManager().addLifecycleListener(this);
    }

    private void showCallDisconnectedFragment(boolean isOpeningHomeActivityIfClosed, long maximumDelay) {
        Log.add(TAG, ": showCallDisconnectedFragment: isOpeningHomeActivityIfClosed=" + isOpeningHomeActivityIfClosed + ", maximumDelay=" + maximumDelay);

        // Callers check that callDisconnectedBundle is non-null first; its show_timestamp is
        // compared with the current time so stale disconnects are not shown.
        long createTimestamp = callDisconnectedBundle.getLong("show_timestamp");
        long currentTimestamp = System.currentTimeMillis();
        boolean isHomeActivityStarted = (VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity() instanceof HomeActivity);

        Log.add(TAG, ": showCallDisconnectedFragment: callDisconnectedBundle exist, createTimestamp=", createTimestamp, " currentTimestamp=", currentTimestamp, ", isHomeActivityStarted=", isHomeActivityStarted);

        // Within the delay the screen goes to the home activity if it is current, or the home
        // activity is opened when allowed; otherwise the bundle is kept for a later try. Past the
        // delay nothing is shown and the bundle is left as is.
        if (currentTimestamp - createTimestamp <= maximumDelay) {
            Log.add(TAG, ": showCallDisconnectedFragment: showing CALL_DISCONNECTED");

            if (isHomeActivityStarted) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name(), callDisconnectedBundle, true);
            } else if (isOpeningHomeActivityIfClosed) {
                HomeActivity.show(context, FragmentTag.MAIN_FRAGMENT_TAG.CALL_DISCONNECTED, callDisconnectedBundle);
            } else {
                return;
            }

            // Reached only after the screen was shown or opened, so each stored disconnect is
            // shown once.
            callDisconnectedBundle = null;
        }
    }

    @Override
    public void onApplicationStateChange(boolean isAppForeground) {
        Log.add(TAG, ": onApplicationStateChange: isAppForeground=" + isAppForeground);

        if (isAppForeground && callDisconnectedBundle != null) {
            // Coming to the foreground accepts a bundle up to 300000 ms (five minutes) old and may
            // open the home activity.
            showCallDisconnectedFragment(true, 300000L);
        }
    }

    @Override
    public void onCallHandover(String callId, HandoverState state) {
        Log.add(TAG, ": onCallHandover: callId=" + callId + ", status=" + state);

        if (callId != null) {
            boolean closeCallActivity = false;
            // STARTED and SUCCESS keep the call screen open and FAILED closes it; SUCCESS also
            // records the call id for the finished check below.
            if (state == HandoverState.STATE_STARTED) {
                closeCallActivity = false;
            } else if (state == HandoverState.STATE_FAILED) {
                closeCallActivity = true;
            } else {
                if (state == HandoverState.STATE_SUCCESS) {
                    handoverCallSuccessList.add(callId);
                }

                closeCallActivity = false;
            }

            // A FINISHED event for a call id with no recorded success closes the call screen and,
            // unless a disconnected screen already exists or the handover uri names a conference,
            // stores the uri and video flag for later display.
            if (state == HandoverState.STATE_FINISHED) {
                if (!handoverCallSuccessList.contains(callId)) {
                    boolean isVideoInHandover = VerizonSDK.getInstance().getCallHandoverManager().isVideoHandover();
                    Uri uriInHandover = VerizonSDK.getInstance().getCallHandoverManager().getUriInHandover();
                    Log.add(TAG, ": onCallHandover: show CALL_DISCONNECTED", callId, ", status=", state , " uriInHandover=", uriInHandover, " videoInHandover=", isVideoInHandover);

                    CallDisconnectedFragment fragment =
                            (CallDisconnectedFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name());

                    if (fragment == null && uriInHandover != null) {
                        Log.add(TAG, ": onCallHandover: uriInHandover.value=", uriInHandover.getValue());

                        if (uriInHandover.getValue().contains("confserver") ||
                                uriInHandover.getValue().contains("conference")) {
                            Log.add(TAG, ": onCallHandover: not showing CALL_DISCONNECTED since it was a conference");
                        } else {
                            Log.add(TAG, ": onCallHandover: showing CALL_DISCONNECTED (waiting for reconnection)");
                            callDisconnectedBundle = CallDisconnectedFragment.getBundle(uriInHandover, isVideoInHandover);
                        }
                    }

                    closeCallActivity = true;
                }

                handoverCallSuccessList.clear();
            }

            Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            if (activity != null) {
                // Copied into an effectively final local so the lambda can capture it.
                boolean closeCallActivityCopy = closeCallActivity;
                // Runs on the UI thread of whatever activity is current; only a video or voice
                // call activity is hidden, and nothing happens when there is no current activity.
                activity.runOnUiThread(() -> {
                    Log.add(TAG, ": onCallHandover: closeCallActivity=", closeCallActivityCopy);

                    if (closeCallActivityCopy) {
                        if (activity instanceof VideoCallActivity) {
                            ((VideoCallActivity) activity).hide(true);
                        }

                        if (activity instanceof VoiceCallActivity) {
                            ((VoiceCallActivity) activity).hide(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClientStateChanged(String clientID, ClientState state) {
        boolean hasCallActive = VoiceCallHandler.getInstance().hasCallActive();
        boolean hasHandover = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover();
        Log.add(TAG, ": onClientStateChanged: hasCallActive=", hasCallActive, " isInCallHandover=", hasHandover);

        // A reconnect shows the stored screen only with no active call and no handover running,
        // within a tighter 30000 ms (30 second) window, and never opens the home activity itself.
        if (!hasCallActive && !hasHandover && state.isConnected() && callDisconnectedBundle != null) {
            Log.add(TAG, ": onClientStateChanged: callDisconnectedBundle exist, verifying timestamp of request create");
            showCallDisconnectedFragment(false, 30000L);
        }
    }

    @Override
    public void onNewCurrentActivity(Activity currentActivity) {
    }
}
