/*
 * Drives a floating call bubble drawn over other apps from the SDK's line appearance updates. The
 * window manager is set up only when the overlay permission is granted and the stored call bug
 * preference is on; after that, each lines update either rebuilds the bubble's per-line models or,
 * with no lines, hides and resets it. Most public methods silently return when the permission is
 * missing or the layout did not initialize. Visibility changes and resets are posted to one
 * main-looper handler, so later posts queue behind earlier ones.
 */
package com.meldevo.beam.verizon.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.VerizonCallStatusController;
import com.meldevo.beam.model.FloatingBubbleModel;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.ArrayList;

import oblafen.lines.LinesAppearanceListener;
import oblafen.settings.PreferencesController;

public class VerizonFloatingBubbleManager implements LinesAppearanceListener {
    private static final String TAG = "VerizonFloatingBubbleManager";

    private Context context;
    /**
     * Main-looper handler shared by visibility checks and resets; deinit clears everything queued
     * on it.
     */
    private Handler handler;

    private FloatingBubbleWindowManager floatingBubbleWindowManager;
    /**
     * Holds the result of initFloatingBubbleLayout, not merely whether a manager exists; false
     * makes the guarded methods return early.
     */
    private boolean isFloatingBubbleWindowManagerInitialized = false;

    public VerizonFloatingBubbleManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        // initialize the floating bubble manager of the whole application
        boolean isSystemAlertPermissionGranted = ApplicationUtils.isSystemAlertPermissionGranted(context);

        // When the preference has never been written it is seeded from the current overlay
        // permission, so a granted permission turns the call bug on; an existing value is never
        // overwritten here.
        if (!PreferencesController.hasPreference(context, "CALL_BUG_ENABLED")) {
            Log.add(TAG, ": <init>: we upgraded from an old version, setting the call bug preference to " + isSystemAlertPermissionGranted);
            PreferencesController.setPreference(context, "CALL_BUG_ENABLED", isSystemAlertPermissionGranted);
        }

        boolean isCallBugEnabled = PreferencesController.getBooleanPreference(context, "CALL_BUG_ENABLED", false);

        Log.add(TAG, ": <init>: isSystemAlertPermissionGranted=", isSystemAlertPermissionGranted, ", isCallBugEnabled=", isCallBugEnabled);

        if (isSystemAlertPermissionGranted && isCallBugEnabled) {
            // initialize the floating bubble view (it is the bug on the screen)
            initFloatingBubbleWindowManager();
        }
    }

    /**
     * Afterwards the guarded methods return early until initFloatingBubbleWindowManager is called
     * again.
     */
    public void deinitFloatingBubbleWindowManager() {
        Log.add(TAG, ": deinitFloatingBubbleWindowManager");

        // Unregisters first so no lines update reaches the manager during teardown.
        VerizonSDK.getInstance().getLineAppearanceManager().removeListener(this);
        // Passing null drops every pending callback, including delayed visibility checks and
        // resets that would read the field after it is nulled below.
        handler.removeCallbacksAndMessages(null);
        if (isFloatingBubbleWindowManagerInitialized) {
            // hide and reset the bubble of the manager being dropped
            FloatingBubbleWindowManager windowManager = floatingBubbleWindowManager;
            // The local copy is captured because the field is set to null right after posting,
            // before the lambda runs.
            handler.post(() -> {
                windowManager.setFloatingBubbleInvisible();
                windowManager.reset();
            });
        }
        floatingBubbleWindowManager = null;
        isFloatingBubbleWindowManagerInitialized = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        VerizonSDK.getInstance().getLineAppearanceManager().removeListener(this);
    }

    public void initFloatingBubbleWindowManager() {
        Log.add(TAG, ": initFloatingBubbleWindowManager");

        if (!ApplicationUtils.isSystemAlertPermissionGranted(context)) {
            Log.d(TAG, ": initFloatingBubbleWindowManager: isSystemAlertPermissionGranted=false IGNORE");
            return;
        }

        // A fresh manager replaces any earlier one; the listener is registered even when layout
        // init returns false, in which case the update callbacks reach only guards that return
        // early.
        floatingBubbleWindowManager = new FloatingBubbleWindowManager(context);
        isFloatingBubbleWindowManagerInitialized = floatingBubbleWindowManager.initFloatingBubbleLayout(false);

        VerizonSDK.getInstance().getLineAppearanceManager().addListener(this);
    }

    public void onConfigurationChanged() {
        Log.add(TAG, ": onConfigurationChanged");

        if (!ApplicationUtils.isSystemAlertPermissionGranted(context)) {
            Log.d(TAG, ": onConfigurationChanged: isSystemAlertPermissionGranted=false IGNORE");
            return;
        }

        if (!isFloatingBubbleWindowManagerInitialized) {
            Log.d(TAG, ": onConfigurationChanged: isFloatingBubbleWindowManagerInitialized=false IGNORE");
            return;
        }

        // Passes true here where first init passes false; the result is ignored, so the
        // initialized flag keeps its earlier value.
        floatingBubbleWindowManager.initFloatingBubbleLayout(true);
    }

    @Override
    public void onLinesAppearanceUpdated() {
        Log.add(TAG, ": onLinesAppearanceUpdated");

        // be sure the call status panel is updated too
        VerizonCallStatusController.getInstance().refreshCallStatusInApp(500);

        // Any line count above zero rebuilds the bubble, even if none of the lines is visible;
        // zero hides and removes it.
        int numberOfLine = VerizonSDK.getInstance().getLineAppearanceManager().getLinesAppearance().size();

        Log.add(TAG, ": onLinesAppearanceUpdated: numberOfLine=", numberOfLine);

        if (numberOfLine > 0) {
            refreshFloatingBubbleContent();
        } else {
            resetFloatingBubbleWindowManager();
        }
    }

    public void refreshFloatingBubbleContent() {
        Log.add(TAG, ": refreshFloatingBubbleContent");

        if (!ApplicationUtils.isSystemAlertPermissionGranted(context)) {
            Log.d(TAG, ": refreshFloatingBubbleContent: isSystemAlertPermissionGranted=false IGNORE");
            return;
        }

        if (!isFloatingBubbleWindowManagerInitialized) {
            Log.d(TAG, ": refreshFloatingBubbleContent: isFloatingBubbleWindowManagerInitialized=false IGNORE");
            return;
        }

        // One model per visible line, in the SDK's line order; with no visible lines an empty list
        // is still pushed and visibility is rescheduled.
        ArrayList<FloatingBubbleModel> floatingBubbleModels = new ArrayList<FloatingBubbleModel>();

        for (VerizonLine verizonLine : VerizonSDK.getInstance().getLineAppearanceManager().getLinesAppearance()) {
            if (verizonLine.isVisibleLine()) {
                int badgeColor;
                // broadworks state 5 is an active line, anything else is shown as on hold
                if (verizonLine.getBroadworksState() == 5) {
                    badgeColor = R.color.call_bug_line_status_active_color;
                } else {
                    badgeColor = R.color.call_bug_line_status_hold_color;
                }

                String callID = verizonLine.getCallId();
                int networkLineIndex = verizonLine.getNetworkLineIndex();
                int displayLineIndex = verizonLine.getDisplayLineIndex();
                String uri = verizonLine.getUri();
                int status = verizonLine.getBroadworksState();

                boolean isConferenceCall = false;
                boolean isVoicemailCall = false;
                boolean isEmergencyCall = false;
                boolean isCallParkCall = false;
                boolean isGroupCallParkCall = false;

                // The call-type flags are exclusive and checked in this order, so a line that is
                // both a conference and a voicemail call is marked only as a conference.
                if (verizonLine.isConferenceCall()) {
                    isConferenceCall = true;
                    Log.add(TAG, ": refreshFloatingBubbleContent: isConferenceCall");
                } else if (verizonLine.isVoicemailCall()) {
                    isVoicemailCall = true;
                    Log.add(TAG, ": refreshFloatingBubbleContent: isVoicemailCall");
                } else if (verizonLine.isEmergencyCall()) {
                    isEmergencyCall = true;
                    Log.add(TAG, ": refreshFloatingBubbleContent: isEmergencyCall");
                } else if (verizonLine.isCallParkCall()) {
                    isCallParkCall = true;
                    Log.add(TAG, ": refreshFloatingBubbleContent: isCallParkCall");
                } else if (verizonLine.isGroupCallParkCall()) {
                    isGroupCallParkCall = true;
                    Log.add(TAG, ": refreshFloatingBubbleContent: isGroupCallParkCall");
                }

                // Stays null when the line has no caller entry.
                VerizonLineCallerEntry verizonLineCallerEntry = null;
                if (verizonLine.getVerizonLineCallerEntry() != null) {
                    verizonLineCallerEntry = verizonLine.getVerizonLineCallerEntry();
                    Log.add(TAG, ": refreshFloatingBubbleContent: set line entry");
                }

                FloatingBubbleModel floatingBubbleModel = new FloatingBubbleModel();
                floatingBubbleModel.badgeColor = badgeColor;
                // The display index becomes the badge text, e.g. 2 gives "2", while the network
                // index is kept as a number.
                floatingBubbleModel.badgeLine = Integer.toString(displayLineIndex);
                floatingBubbleModel.networkLine = networkLineIndex;
                floatingBubbleModel.callId = callID;
                floatingBubbleModel.uri = uri;
                floatingBubbleModel.state = status;
                floatingBubbleModel.lineEntry = verizonLineCallerEntry;
                floatingBubbleModel.isConferenceCall = isConferenceCall;
                floatingBubbleModel.isVoicemailCall = isVoicemailCall;
                floatingBubbleModel.isEmergencyCall = isEmergencyCall;
                floatingBubbleModel.isCallParkCall = isCallParkCall;
                floatingBubbleModel.isGroupCallParkCall = isGroupCallParkCall;
                floatingBubbleModels.add(floatingBubbleModel);
            }
        }

        floatingBubbleWindowManager.refreshFloatingBubbleContent(floatingBubbleModels);
        // Whether the bubble actually shows is decided one second later by the visibility
        // runnable, not here.
        setFloatingBubbleVisibility(true);
    }

    public void resetFloatingBubbleWindowManager() {
        Log.add(TAG, ": resetFloatingBubbleWindowManager");

        if (!ApplicationUtils.isSystemAlertPermissionGranted(context)) {
            Log.d(TAG, ": resetFloatingBubbleWindowManager: isSystemAlertPermissionGranted=false IGNORE");
            return;
        }

        if (!isFloatingBubbleWindowManagerInitialized) {
            Log.d(TAG, ": resetFloatingBubbleWindowManager: isFloatingBubbleWindowManagerInitialized=false IGNORE");
            return;
        }

        // set the bubble invisible
        handler.post(() -> floatingBubbleWindowManager.setFloatingBubbleInvisible());

        // give a visible bug time to disappear before removing it
        if (floatingBubbleWindowManager.isCallBugVisible()) {
            // Both posts go through the same handler, so the hide always runs before the reset;
            // the reset waits 1000 ms only when the bug is visible at the time of this call.
            handler.postDelayed(() -> {
                // remove the view
                floatingBubbleWindowManager.reset();
            }, 1000L);
        } else {
            handler.post(() -> {
                // remove the view
                floatingBubbleWindowManager.reset();
            });
        }
    }

    public void setAppInForegroundState(boolean appInForegroundState) {
        Log.add(TAG, ": setAppInForegroundState: inAppInForegroundState=", appInForegroundState);

        if (!ApplicationUtils.isSystemAlertPermissionGranted(context)) {
            Log.d(TAG, ": setAppInForegroundState: isSystemAlertPermissionGranted=false IGNORE");
            return;
        }

        if (!isFloatingBubbleWindowManagerInitialized) {
            Log.d(TAG, ": setAppInForegroundState: isFloatingBubbleWindowManagerInitialized=false IGNORE");
            return;
        }

        floatingBubbleWindowManager.setAppInForegroundState(appInForegroundState);
    }

    private Runnable floatingBubbleVisibilityRunnable = () -> {
        // Reads the SDK and settings when it runs, not when scheduled. An incoming call line is
        // not counted: with 2 lines in use and one incoming, 1 is passed to
        // setFloatingBubbleVisible, while a single incoming line gives 0 and hides the bubble.
        int lineCount = VerizonSDK.getInstance().getLineAppearanceManager().getNumberOfLineUsed();

        if (VerizonSDK.getInstance().getLineAppearanceManager().getIncomingCallLine() != null) {
            Log.add(TAG, ": floatingBubbleVisibilityRunnable: decrement lineCount because incoming call");
            lineCount--;
        }

        boolean isAppInForeground = VerizonSDK.getInstance().getLifecycleManager().isAppForeground();
        boolean isDndEnabled = PreferencesController.getBooleanPreference(context, "DO_NOT_DISTURB_ENABLED", false);
        boolean hasDrawOverPermission = PermissionHelper.hasDrawOverPermission(context);

        Log.add(TAG, ": floatingBubbleVisibilityRunnable: hasLineWithCallId=", VerizonSDK.getInstance().getLineAppearanceManager().hasLineWithCallId(), ", isAppForeground=", isAppInForeground, ", lineCount=", lineCount, ", isDndEnabled=", isDndEnabled, ", hasDrawPermission=", hasDrawOverPermission);

        // Shown only while the app is in the background, do not disturb is off and draw-over
        // permission holds; any other case hides it.
        if (!isDndEnabled && !isAppInForeground && hasDrawOverPermission && lineCount > 0) {
            // set the bubble visible
            floatingBubbleWindowManager.setFloatingBubbleVisible(lineCount);
        } else {
            // set the bubble invisible
            floatingBubbleWindowManager.setFloatingBubbleInvisible();
        }
    };

    public void setFloatingBubbleVisibility(boolean withDelay) {
        if (!ApplicationUtils.isSystemAlertPermissionGranted(context)) {
            Log.d(TAG, ": setFloatingBubbleVisibility: isSystemAlertPermissionGranted=false IGNORE");
            return;
        }

        if (!isFloatingBubbleWindowManagerInitialized) {
            Log.d(TAG, ": setFloatingBubbleVisibility: isFloatingBubbleWindowManagerInitialized=false IGNORE");
            return;
        }

        // withDelay gives 1000 ms, else 0; even 0 is posted, so the check runs after the current
        // main-thread work.
        int delay = 0;
        if (withDelay) {
            delay = 1000;
        }

        Log.add(TAG, ": setFloatingBubbleVisibility: delay=", delay);
        // Removing first means back-to-back calls leave one pending check, timed from the latest
        // call.
        handler.removeCallbacks(floatingBubbleVisibilityRunnable);
        handler.postDelayed(floatingBubbleVisibilityRunnable, delay);
    }
}
