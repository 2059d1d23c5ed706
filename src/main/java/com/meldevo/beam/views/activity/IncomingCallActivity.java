/*
 * Shows the incoming-call screen over the lock screen and keeps it open only while the phone is
 * ringing. onCreate sets the window flags, registers this activity as a telephony state listener
 * and then asks the shared fragments controller to show the incoming-call fragment. onDestroy
 * removes the listener again. Any state change other than ringing finishes the activity with a
 * fade. Key events go to the same controller first and fall through to the default handling only
 * when the controller does not consume them.
 */
package com.meldevo.beam.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.IncomingCallFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.IncomingCallFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class IncomingCallActivity extends OblafenActivity implements TelephonyStateListener {
    private static final String TAG = "IncomingCallActivity";
    private IncomingCallFragment currentFrag;
    private final IncomingCallFragmentsViewsController incomingCallFragmentsViewsController = IncomingCallFragmentsViewsController.getInstance();

    /**
     * NEW_TASK plus CLEAR_TASK start the screen in a fresh task and clear whatever activities that
     * task held. When noUserAction is set, NO_USER_ACTION is added so the activity being paused
     * does not receive onUserLeaveHint.
     */
    public static Intent getIntent(Context context, boolean noUserAction) {
        Log.add(TAG, ": getIntent: noUserAction=", Boolean.valueOf(noUserAction));
        Intent intent = new Intent(context, IncomingCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (noUserAction) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        return intent;
    }

    private void initFragment(Bundle savedInstanceState) {
        Log.add(TAG, ": initFragment");
        int isRecovery = savedInstanceState != null ? 1 : 0;
        this.incomingCallFragmentsViewsController.initViews(this);
        // The last argument to showFragmentView is true only on a first creation with no saved
        // state. It also requires that there is either no ringing call or that the ringing call's
        // video media type is none of the four values listed. Recreating the activity after a
        // state save always passes false.
        boolean isVideoUpgRequestExist = true;
        MMtelSession mMtelSession = VerizonSDK.getInstance().getTelephonyManager().getRingingCall();
        if (mMtelSession != null) {
            boolean hasNoVideoMedia;
            CallMediaType videoMediaType = mMtelSession.getVideoMediaType();
            if (videoMediaType == CallMediaType.MEDIA_SEND_ONLY || videoMediaType == CallMediaType.MEDIA_SEND_RECEIVE || videoMediaType == CallMediaType.MEDIA_RECEIVE_ONLY || videoMediaType == CallMediaType.MEDIA_INACTIVE) {
                hasNoVideoMedia = false;
            } else {
                hasNoVideoMedia = true;
            }
            isVideoUpgRequestExist = hasNoVideoMedia;
        }
        this.incomingCallFragmentsViewsController.showFragmentView(FragmentTag.INCOMING_FRAGMENT_TAG.INCOMING_CALL.name(), null, isRecovery == 0 && isVideoUpgRequestExist);
        Log.add(TAG, ": initFragment: fragments created");
    }

    private void initListener() {
        Log.add(TAG, ": initListener");
        VerizonSDK.getInstance().getTelephonyManager().addTelephonyStateListener(this);
    }

    /**
     * Keeps the screen on and lets the window appear above the keyguard, waking the screen, so the
     * call can be handled on a locked device. The window is full-screen with a translucent status
     * bar.
     */
    private void initWindow() {
        Log.add(TAG, ": initWindow");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    public static void show(Context context) {
        context.startActivity(getIntent(context, false));
    }

    public void hide(boolean animate) {
        Log.add(TAG, ": hide: withAnim=", Boolean.valueOf(animate));
        finishAndRemoveTask();
        // overridePendingTransition has to follow the finish call so that it replaces the exit
        // animation.
        if (animate) {
            overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate: savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_incoming_call_panes);
        initWindow();
        initListener();
        initFragment(savedInstanceState);
    }

    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
        VerizonSDK.getInstance().getTelephonyManager().removeTelephonyStateListener(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyDown: keyCode=", Integer.valueOf(keyCode));
        // The headset hook key is always consumed here, so it never reaches the controller or the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return true;
        }
        if (this.incomingCallFragmentsViewsController.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press is routed to the controller's key-up handler. For that reason onKeyUp skips
        // the controller for the up event that carries the canceled-long-press flag; otherwise a
        // single press would be handled twice.
        if (this.incomingCallFragmentsViewsController.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0 && this.incomingCallFragmentsViewsController.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onLocalCallCountChanged(int newCount) {
    }

    protected void onNewIntent(Intent intent) {
        Log.add(TAG, ": onNewIntent");
        super.onNewIntent(intent);
    }

    public void onPause() {
        Log.addLog(TAG, ": onPause");
        super.onPause();
    }

    public void onResume() {
        Log.addLog(TAG, ": onResume");
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        Log.addLog(TAG, ": onStart");
        super.onStart();
    }

    public void onStop() {
        Log.addLog(TAG, ": onStop");
        super.onStop();
    }

    public void onTelephonyStateChanged(TelephonyState newState) {
        Log.add(TAG, ": onTelephonyStateChanged: newState=" + newState);
        // Every state except ringing closes the screen, so it cannot outlive the ringing call.
        if (newState != TelephonyState.STATE_RINGING) {
            hide(true);
        }
    }
}
