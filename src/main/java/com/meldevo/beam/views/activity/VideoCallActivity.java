/*
 * Hosts the video-call fragments in a window that can turn the screen on and show over the lock
 * screen, and finishes itself when it has nothing to show or is left. show and
 * getIntentForFragment build an intent that names a fragment tag and a bundle. onCreate sets up
 * the layout, the window flags and the shared views controller, then initFragment hands the bundle
 * to the named fragment; onNewIntent repeats that last step. While started, the activity listens
 * for call session changes. Pressing home tries picture-in-picture, and a plain stop finishes the
 * task.
 */
package com.meldevo.beam.views.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresPermission;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.VerizonCallStatusController;
import com.meldevo.beam.fragmentsmanager.VideoFragmentsController;
import com.meldevo.beam.fragmentsmanager.VideoFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

public class VideoCallActivity extends OblafenActivity implements CallSessionListener {
    private static final String TAG = "VideoCallActivity";
    public static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    public static final String EXTRA_FRAGMENT_TO_SHOW = "EXTRA_FRAGMENT_TO_SHOW";
    /**
     * Shared singleton; initViews in onCreate binds it to this activity before initFragment shows
     * any fragment through it.
     */
    private final VideoFragmentsViewsController videoFragmentsViewsController =
            VideoFragmentsViewsController.getInstance();
    /**
     * The tag and bundle of the fragment being shown; onSaveInstanceState writes them out and
     * initFragment reads them back.
     */
    private Bundle extraBundle;
    private String extraFragmentName;
    /**
     * Only read and written through its getter and setter; nothing in this class acts on it.
     */
    private boolean ignoreHoldVideoOnStop = false;

    @SuppressLint("NewApi")
    private void enterPictureInPictureModeIfNeeded() {
        Log.add(TAG, ": enterPictureInPictureModeIfNeeded");
        // The foreground call decides the branch: with no call, or a call in STATE_ACTIVE, PiP is
        // tried; a foreground call in any other state goes straight to hide.
        MMtelSession activeCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        boolean hasPiPCapability = ApplicationUtils.hasPictureInPictureCapability(getApplicationContext());
        boolean hasActiveCall = (activeCall != null && activeCall.getState() == CallState.STATE_ACTIVE);
        if (hasPiPCapability && (activeCall == null || hasActiveCall)) {
            KeyguardManager myKM = (KeyguardManager) OneTalkApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            //when locking the phone
            if (myKM.inKeyguardRestrictedInputMode()) {
                Log.add(TAG, ": enterPictureInPictureModeIfNeeded: inKeyguardRestrictedInputMode");
                return;
            } else {
                //it is not locked
                Log.add(TAG, ": enterPictureInPictureModeIfNeeded: !inKeyguardRestrictedInputMode");
                // With no video call fragment there are no PiP params to use, so it returns and
                // the activity is not hidden.
                Fragment currentFragment = VideoFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name());
                if (currentFragment == null) {
                    return;
                }
                PictureInPictureParams pipParams = ((VideoCallFragment) currentFragment).getPictureInPictureModeParams();
                if (pipParams == null) {
                    Log.add(TAG, ": enterPictureInPictureModeIfNeeded: no params, ignore (error)");
                    return;
                }
                try {
                    Log.add(TAG, ": enterPictureInPictureModeIfNeeded: entering");
                    // The PictureInPictureParams overload needs API 26; older releases use the
                    // no-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        enterPictureInPictureMode(pipParams);
                    } else {
                        enterPictureInPictureMode();
                    }

                    // Returning here skips the hide below, so the activity stays alive in the PiP
                    // window.
                    return;
                } catch (IllegalStateException illegalStateException) {
                    Log.printStackTrace(illegalStateException);
                    Log.add(TAG, ": enterPictureInPictureModeIfNeeded: PiP is not available right now even if it's available");
                }


            }
        } else {
            Log.add(TAG, ": enterPictureInPictureModeIfNeeded: hide, no caps or no active call");
        }
        // Reached when PiP is unsupported, when the foreground call is not active, or when
        // entering PiP threw; the task is finished with the fade animation.
        hide(true);
    }

    /**
     * Stores the enum name, not the enum, so initFragment reads it back as a string tag.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start the activity.
     */
    public static Intent getIntentForFragment(Context context, FragmentTag.VIDEO_FRAGMENT_TAG fragmentTag, Bundle bundle) {
        Log.add(TAG, ": getIntentForVideoCall: context=" + context + ", fragmentTag=" + fragmentTag + ", bundle=" + bundle);
        Intent intentVideoCall = new Intent(context, VideoCallActivity.class);
        intentVideoCall.putExtra(VideoCallActivity.EXTRA_FRAGMENT_TO_SHOW, fragmentTag.name());
        intentVideoCall.putExtra(VideoCallActivity.EXTRA_BUNDLE, bundle);
        intentVideoCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intentVideoCall;
    }

    private void initControllers() {
        Log.add(TAG, ": initControllers");
        videoFragmentsViewsController.initViews(this, UICommons.isMultiPaneMode(this));
    }

    private void initWindow() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Each flag is OR-ed onto the existing ones so earlier window flags are kept;
        // resetWindowsParams clears these same five flags.
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        getWindow().setAttributes(layoutParams);
        // setNavigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //set this to make the navigation bar black to avoid strips
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
    }

    private void resetWindowsParams() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags((WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES));
        window.clearFlags((WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON));
    }

    @RequiresPermission(allOf = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public static void show(Context fromActivity, FragmentTag.VIDEO_FRAGMENT_TAG fragmentTag, Bundle bundle) {
        Log.add(TAG, ": show: context=" + fromActivity + ", fragmentTag=" + fragmentTag + ", bundle=" + bundle);
        fromActivity.startActivity(getIntentForFragment(fromActivity, fragmentTag, bundle));
        // A transition can only be overridden on an Activity, so a plain Context starts it with
        // the default animation.
        if (fromActivity instanceof Activity) {
            ((Activity) fromActivity).overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
        }
    }

    public void hide(boolean withAnimation) {
        Log.add(TAG, ": hide: withAnim=",withAnimation);
        // finishAndRemoveTask also removes the task from recents; the transition is overridden
        // after the finish call.
        finishAndRemoveTask();
        if(withAnimation) {
            overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
        }
    }

    /**
     * @param savedInstanceState saved instance state, or null to read the fragment to show from the intent
     */
    protected void initFragment(Bundle savedInstanceState) {
        Log.add(TAG, ": initFragment");
        // Saved state takes precedence over the intent; a missing tag falls back to the voice call
        // tag in both branches.
        if (savedInstanceState != null) { // restored from saved instance state
            extraBundle = savedInstanceState.getBundle(EXTRA_BUNDLE);
            extraFragmentName = savedInstanceState.getString(EXTRA_FRAGMENT_TO_SHOW);
            if (TextUtils.isEmpty(extraFragmentName)) {
                extraFragmentName = FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name(); // default fragment to show
            }
        } else {
            Intent newIntent = getIntent();
            extraBundle = newIntent.getBundleExtra(EXTRA_BUNDLE);
            extraFragmentName = newIntent.getStringExtra(EXTRA_FRAGMENT_TO_SHOW);
            if (TextUtils.isEmpty(extraFragmentName)) {
                extraFragmentName = FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name(); // default fragment to show
            }
            // The consumed extras are stripped and the intent is stored back, so the intent no
            // longer carries them; later restores rely on the values written in
            // onSaveInstanceState.
            newIntent.removeExtra(EXTRA_BUNDLE);
            newIntent.removeExtra(EXTRA_FRAGMENT_TO_SHOW);
            setIntent(newIntent);
        }
        Log.add(TAG, ": initFragment: extraFragmentName=", extraFragmentName , " extraBundle=", extraBundle);
        // A null bundle finishes without animation; for example, an intent that carries only a tag
        // closes the activity at once.
        if(extraBundle == null || TextUtils.isEmpty(extraFragmentName)) {
            Log.add(TAG, ": initFragment: no bundle");
            hide(false);
        } else {
            // When the fragment is already visible it gets the new bundle through onNewIntent
            // instead of being shown again; the cast assumes it is a OblafenFragment.
            if (VideoFragmentsController.getInstance().isFragmentVisible(extraFragmentName)) {
                ((OblafenFragment) VideoFragmentsController.getInstance().getFragmentFromTag(extraFragmentName)).onNewIntent(extraBundle);
            } else {
                videoFragmentsViewsController.showFragmentView(extraFragmentName, extraBundle, true);
            }
        }
    }

    public boolean isIgnoreHoldVideoOnStop() {
        return ignoreHoldVideoOnStop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; result handling is left to the superclass.
        Log.add(TAG, ": onActivityResult: resultCode=", resultCode, "requestCode=", requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
        // The layout is set before initControllers, and initControllers runs before initFragment,
        // which shows fragments through videoFragmentsViewsController.
        setContentView(R.layout.aa_video_panes);
        initWindow();
        initControllers();
        initFragment(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
        // Clears the lock-screen and screen-on flags set in initWindow.
        resetWindowsParams();
    }

    @Override
    public void onDialingCommandWaiting(String sessionId, String nextCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId="+sessionId+", nextCommand="+nextCommand);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyDown: keyCode=", keyCode, ", event=", event);
        switch (keyCode) {
            // The headset hook key is consumed here and never reaches default handling; other keys
            // fall through.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyLongPress");
        try {
            // Long presses go to the same handleKeyUp as key-ups; an IllegalStateException is
            // logged and the event is reported as unhandled.
            if (videoFragmentsViewsController.handleKeyUp(keyCode, event)) {
                return true;
            }
            return super.onKeyLongPress(keyCode, event);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyUp");
        try {
            // A key-up that ends a long press carries FLAG_CANCELED_LONG_PRESS; it is skipped
            // because onKeyLongPress already passed that press to handleKeyUp.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                if (videoFragmentsViewsController.handleKeyUp(keyCode, event)) {
                    return true;
                }
            }
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.add(TAG, ": onNewIntent: intent=" + intent);
        super.onNewIntent(intent);
        // initFragment(null) reads from getIntent, so the new intent must be stored first.
        setIntent(intent);
        initFragment(null);
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        boolean isFinishing = isFinishing();
        Log.add(TAG, ": onPictureInPictureModeChanged: isInPictureInPictureMode=" + isInPictureInPictureMode, ", isFinishing=", isFinishing);
        // A finishing activity does not refresh the fragment's PiP layout.
        if(!isFinishing) {
            Fragment fragment = VideoFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL.name());
            if (fragment != null) {
                ((VideoCallFragment)fragment).refreshPictureInPictureMode();
            }
        }
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: extraBundle=", extraBundle, " extraFragmentName=", extraFragmentName);
        // The flags are written into extraBundle itself, so the restored fragment can tell it came
        // from saved state and whether its call had ended. The termination flag is added only when
        // the shown fragment is a VideoCallFragment.
        extraBundle.putBoolean("EXTRA_SAVED_INSTANCE_BUNDLE", true);
        Fragment videoCallFragment = VideoFragmentsController.getInstance().getFragmentFromTag(extraFragmentName);
        if(videoCallFragment instanceof VideoCallFragment) {
            extraBundle.putBoolean("EXTRA_IS_TERMINATED", ((VideoCallFragment)videoCallFragment).isTerminated());
        }
        outState.putBundle(EXTRA_BUNDLE,extraBundle);
        outState.putString(EXTRA_FRAGMENT_TO_SHOW,extraFragmentName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSessionStateChanged(String sessionId, CallProperties oldProperties, CallProperties newProperties) {
        // runOnUiThread runs the refresh at once on the UI thread, or posts it there from any
        // other thread.
        runOnUiThread(() -> {
            VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);
        });
    }
    
    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
        VerizonSDK sdk = VerizonSDK.getInstance();
        // Registered here and removed in onStop, so session callbacks arrive only while the
        // activity is started.
        sdk.getTelephonyManager().addCallSessionListener(this);
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
        VerizonSDK sdk = VerizonSDK.getInstance();
        sdk.getTelephonyManager().removeCallSessionListener(this);
        boolean isFinishing = isFinishing();
        boolean isChangingConfigurations = isChangingConfigurations();
        Log.add(TAG, ": onStop: isFinishing=", isFinishing,", isChangingConfigurations=",isChangingConfigurations);
        // hide when stopped, unless already finishing or being recreated for a configuration change
        if(!isFinishing && !isChangingConfigurations) {
            // Any other stop, such as the screen turning off or another app coming forward,
            // finishes the task without animation.
            hide(false);
        }
    }

    @Override
    public void onUserLeaveHint() {
        // executed only when home is pressed, not when the activity is in background (because of a screen lock or the task manager)
        Log.add(TAG, ": onUserLeaveHint");
        enterPictureInPictureModeIfNeeded();
    }

    /**
     * Setter for the flag returned by isIgnoreHoldVideoOnStop.
     */
    public void setIgnoreHoldVideoOnStop(boolean ignoreHoldVideoOnStop) {
        this.ignoreHoldVideoOnStop = ignoreHoldVideoOnStop;
    }
}
