/*
 * Turns anonymous call rejection on or off by dialling a service short code when the enable or
 * disable row is tapped. Before dialling it checks audio permissions. If they are missing, it
 * requests them and dials only from the grant callback. After dialling, a progress dialog that
 * cannot be cancelled stays up for five seconds. It is then dismissed, a done toast appears and
 * the inherited back handling runs. Taps are acted on only while this controller is the current
 * settings controller.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.VerizonFACHelper;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.Stack;

/**
 * anonymous's call settings
 */

public class AnonymousCallSettingsController extends SettingsListParentController {

    //Tag
    private final static String TAG = "AnonymousCallSettingsController";

    //contants
    public static int ENABLE = 0;
    /**
     * Row ids matched against SettingsRowItem.id: 0 dials the enable short code and 1 dials the
     * disable short code.
     */
    public static int DISABLE = 1;

    /**
     * @param profileSettingsController instance to ProfileSettingsController object
     * @param activity                  instance to Activity object
     * @param fragment                  instance to ProfileSettingsFragment object
     * @param rootView                  instance to ViewGroup object - root view
     * @param settingViewStack          the ViewStack hierarchy containing all settings views and respective controllers
     * @param rootInfoView              instance to RelativeLayout object - view info be hind view
     */
    public AnonymousCallSettingsController(ProfileSettingsController profileSettingsController, Activity activity,
                                           ProfileSettingsFragment fragment,
                                           ViewGroup rootView, Stack<ProfileSettingsFragment.ViewHolder> settingViewStack,
                                           RelativeLayout rootInfoView) {
        super(profileSettingsController, activity, fragment, rootView, settingViewStack, rootInfoView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Clicks count only when the profile settings controller reports this controller as
        // current, so the ids below are compared only against this controller's own list.
        if (profileSettingsController.getCurrentSettingsController() instanceof AnonymousCallSettingsController) {
            SettingsAdapter adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();

            if (adapter.getItem(position) instanceof SettingsRowItem) {
                SettingsRowItem rowItem = (SettingsRowItem) adapter.getItem(position);
                if (rowItem.id == ENABLE) {
                    try {
                        // With audio permissions already held, the short code is dialled at once.
                        // Otherwise the request callback dials only when granted, and a denial
                        // shows nothing to the user.
                        if (PermissionHelper.hasAllAudioPermissions(activity)) {
                            CallHelper.makeShortCode(activity, VerizonFACHelper.getAnonymousCallRejectEnableShortCode());
                            // 5000 ms is how long the blocking dialog stays up before the delayed
                            // runnable closes it.
                            showProgressDialog(5000);
                        } else {
                            PermissionHelper.requestAudioPermissions(activity, (granted, grantedPermissions, deniedPermissions) -> {
                                if (granted) {
                                    CallHelper.makeShortCode(activity, VerizonFACHelper.getAnonymousCallRejectEnableShortCode());
                                    showProgressDialog(5000);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A failure while dialling or requesting permission in this call is logged
                        // and reported with a short cannot-make-call toast.
                        Log.printStackTrace(e);
                        Toast.makeText(activity, activity.getString(R.string.cannot_make_call), Toast.LENGTH_SHORT).show();
                    }
                } else if (rowItem.id == DISABLE) {
                    // Same flow as the enable branch, using the disable short code.
                    try {
                        if (PermissionHelper.hasAllAudioPermissions(activity)) {
                            CallHelper.makeShortCode(activity, VerizonFACHelper.getAnonymousCallRejectDisableShortCode());
                            showProgressDialog(5000);
                        } else {
                            PermissionHelper.requestAudioPermissions(activity, (granted, grantedPermissions, deniedPermissions) -> {
                                if (granted) {
                                    CallHelper.makeShortCode(activity, VerizonFACHelper.getAnonymousCallRejectDisableShortCode());
                                    showProgressDialog(5000);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                        Toast.makeText(activity, activity.getString(R.string.cannot_make_call), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    /**
     * delay is in milliseconds. The dialog closes only through the delayed runnable posted below.
     */
    private void showProgressDialog(int delay) {
        final ProgressDialog anonymousCallProgressDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.settings_anonymous_call_rejection_progress), true);
        // The back key cannot close the dialog, so the user waits the full delay.
        anonymousCallProgressDialog.setCancelable(false);
        // new Handler() binds to the looper of the thread that calls showProgressDialog, and the
        // runnable runs on that thread after delay ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed during the wait. In that case the dialog is not
                // dismissed here, and no toast or back handling follows.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    anonymousCallProgressDialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.done), Toast.LENGTH_SHORT).show();
                    // Runs the inherited back-key handling after the done toast.
                    handleBackKey();
                }
            }
        }, delay);
    }
}
