/*
 * Handles clicks on the help and feedback settings list and keeps that list in step with tutorial
 * badge changes. Row ids choose between opening the feedback page, showing the testing feedback
 * dialog and opening the tutorials sub-list. The list adapter is captured on each handled click
 * and reused by onTutorialBadgeChanged to redraw the rows when the badge state changes.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.controllers.TutorialBadgeManager;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.FeedbackAppInitialFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.util.Stack;

import oblafen.settings.PreferencesController;

public class HelpAndFeedbackSettingsController extends SettingsListParentController implements TutorialBadgeManager.TutorialBadgeListener {

    private static final String TAG = "HelpAndFeedbackSettingsController";

    /**
     * Row ids compared with SettingsRowItem.id in onItemClick.
     */
    public static int FEEDBACK_TESTING = 1;
    public static int FEEDBACK_APP = 0;
    public static int TUTORIALS = 2;

    /**
     * Set only in onItemClick; it stays null until the first handled click, so badge changes
     * before then redraw nothing.
     */
    private BaseAdapter adapter;

    public HelpAndFeedbackSettingsController(ProfileSettingsController profileSettingsController, Activity activity, ProfileSettingsFragment profileSettingsFragment, ViewGroup settingsViewContainer,
                                             Stack<ProfileSettingsFragment.ViewHolder> stackContainer, RelativeLayout rootViewLayout) {
        super(profileSettingsController, activity, profileSettingsFragment, settingsViewContainer, stackContainer, rootViewLayout);

        // Registered with the app-wide badge manager while the settings fragment that created
        // this controller lives; removed when that fragment is destroyed.
        OneTalkApp.getInstance().getTutorialBadgeManager().addListener(this);
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                OneTalkApp.getInstance().getTutorialBadgeManager().removeListener(this);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        super.onItemClick(parent, view, position, id);

        // Ignores the click unless this controller is the current one.
        if (!(profileSettingsController.getCurrentSettingsController() instanceof HelpAndFeedbackSettingsController))
            return;

        adapter = (SettingsAdapter) settingViewStack.peek().listView.getAdapter();
        if ((adapter.getItem(position)) instanceof SettingsRowItem) {
            SettingsRowItem settingItem = (SettingsRowItem) (adapter.getItem(position));
            String subSettingsTag = settingItem.subSettings;
            int specialSubSettingID = settingItem.id;
            if (specialSubSettingID == FEEDBACK_APP) {
                // Counts openings of the feedback page in a persisted preference, starting from 0
                // when nothing is stored: a stored 2 becomes 3 before the page is shown.
                int count = PreferencesController.getIntPreference(activity, "FEEDBACK_VERIZON_POPUP_COUNT", 0);
                PreferencesController.setPreference(activity, "FEEDBACK_VERIZON_POPUP_COUNT", ++count);
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(), FeedbackAppInitialFragment.getBundle(), true);
            } else if (specialSubSettingID == FEEDBACK_TESTING) {
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getFeedbackTestingBundle());
            } else if (specialSubSettingID == TUTORIALS) {
                if (subSettingsTag != null) {
                    SettingsHierarchyItem hierarchyItem = profileSettingsController.getHierarchyItem(subSettingsTag);
                    // Opens the tutorials sub-list only if no transition is animating and the tag
                    // resolves to an item that differs from the page already on top, so repeated
                    // clicks do not stack it twice.
                    if (!fragment.isAnimating() && hierarchyItem != null && !hierarchyItem.equals(settingViewStack.peek().settingsHierarchyItem)) {
                        TutorialSettingsController controller = (TutorialSettingsController) subControllerList.get(SettingsHelper.TUTORIAL_CONTROLLER_SUB_POS);
                        controller.loadSettings(subSettingsTag, true, null);
                    }
                }
            }
        }
    }

    /**
     * Called by the badge manager while this controller is registered; notifies the captured
     * adapter so the list rows are rebound.
     */
    @Override
    public void onTutorialBadgeChanged() {
        Log.add(TAG, ": onTutorialBadgeChanged");
        if(adapter!= null){
            adapter.notifyDataSetChanged();
        }
    }
}
