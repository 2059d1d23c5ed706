/*
 * Shows a single dialog over an empty, full-screen window that can appear above the lock screen,
 * for callers outside an activity. show packs the caller's bundle into the launch intent. onCreate
 * sets the window flags and passes those extras to initContent, which turns the dialog type and
 * its payload into a dialog bundle for the dialog fragment manager. Only the permission-settings
 * and can't-make-call types are handled.
 */
package com.meldevo.beam.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

import oblafen.telephony.CanMakeCallResult;

public class TransparentDialogActivity extends OblafenActivity {
    private static final String TAG = "TransparentDialogActivity";

    /**
     * NEW_TASK lets this activity be started from a context that is not an activity, such as a
     * service or the application context.
     */
    public static Intent getIntent(Context context, Bundle bundle) {
        Log.add(TAG, ": getIntent:");
        Intent intent = new Intent(context, TransparentDialogActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void initContent(Bundle bundle, Bundle savedInstanceState) {
        Log.add(TAG, ": initContent");
        // Null extras show nothing.
        if (bundle != null) {
            Bundle bundleDialog = null;
            // Each type needs its own payload key. The permission-settings type needs the array of
            // denied permissions. The can't-make-call type needs an int, which is converted to a
            // CanMakeCallResult.
            int type = bundle.getInt("DIALOG_EXTRA_TYPE");
            if (type == VerizonDialogFragment.DIALOG_TYPE_PERMISSION_SETTINGS && bundle.containsKey("DIALOG_EXTRA_DENIED_RATIONAL_PERMISSIONS_ARRAY")) {
                bundleDialog = VerizonDialogFragment.getPermissionSettingsBundle(bundle.getStringArray("DIALOG_EXTRA_DENIED_RATIONAL_PERMISSIONS_ARRAY"));
            } else if (type == VerizonDialogFragment.DIALOG_TYPE_CANT_MAKE_CALL && bundle.containsKey("DIALOG_EXTRA_INT")) {
                bundleDialog = VerizonDialogFragment.getCantMakeCallBundle(CanMakeCallResult.valueOf(bundle.getInt("DIALOG_EXTRA_INT")));
            } else {
                // An unknown type or a missing payload key returns without showing a dialog, which
                // leaves only the empty window.
                return;
            }
            VerizonDialogFragmentManager.show(bundleDialog, this);
        }
    }

    /**
     * Uses the same window flags as the incoming-call screen, so the dialog is visible and the
     * screen wakes even when the device is locked.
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

    public static void show(Context context, Bundle bundle) {
        context.startActivity(getIntent(context, bundle));
    }

    public void hide(boolean animate) {
        Log.add(TAG, ": hide: withAnim=", Boolean.valueOf(animate));
        finishAndRemoveTask();
        // The transition override comes right after finishing so that it replaces the default exit
        // animation.
        if (animate) {
            overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate: savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_empty_pane_layout);
        initWindow();
        initContent(getIntent().getExtras(), savedInstanceState);
    }

    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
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
}
