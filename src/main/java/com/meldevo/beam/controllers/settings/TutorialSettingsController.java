/*
 * Shows the tutorials list and opens a tutorial screen chosen by the id of the clicked row. The
 * constructor registers this controller with the app-wide badge manager and removes it when the
 * fragment's lifecycle reaches ON_DESTROY, so badge changes reach it only while the fragment
 * lives. The adapter used for badge refreshes is captured on the first row click, so badge changes
 * before any click have no effect.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.controllers.TutorialBadgeManager;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.CallTransferTutorialFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.util.Stack;

/**
 *  Settings controller for the tutorials list.
 */
public class TutorialSettingsController extends SettingsListParentController implements TutorialBadgeManager.TutorialBadgeListener {

    private final static String TAG = "TutorialSettingsController";

    private BaseAdapter adapter;

    /**
     * Row ids compared against SettingsRowItem.id in onItemClick; each one maps to one
     * CallTransferTutorialFragment type.
     */
    public static int DIRECT_TRANSFER = 0;
    public static int CONSULTATIVE_TRANSFER = 1;
    public static int CALL_QUALITY = 2;
    public static int PARK_CALL = 3;
    public static int GROUP_PARK_CALL = 4;

    public TutorialSettingsController(ProfileSettingsController profileSettingsController, Activity hostActivity, ProfileSettingsFragment fragment, ViewGroup settingsViewContainer, Stack<ProfileSettingsFragment.ViewHolder> settingViewHolderStack, RelativeLayout mainMenu) {
        super(profileSettingsController, hostActivity, fragment, settingsViewContainer, settingViewHolderStack, mainMenu);
        // Registered with the app-wide badge manager while the settings fragment that created
        // this controller lives; removed when that fragment is destroyed.
        OneTalkApp.getInstance().getTutorialBadgeManager().addListener(this);
        // The lambda is cast to LifecycleEventObserver so addObserver accepts it, and only
        // ON_DESTROY is acted on.
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                OneTalkApp.getInstance().getTutorialBadgeManager().removeListener(this);
            }
        });
    }

    /**
     * Switch changes are ignored in this list.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Records the clicked row first, through the base class.
        super.onItemClick(parent, view, pos, id);

        //if not current settings controller, they should be ignored.
        if (!(profileSettingsController.getCurrentSettingsController() instanceof TutorialSettingsController))
            return;

        // Expects the top panel to be this tutorial list backed by a SettingsAdapter; any other
        // adapter type makes the cast throw ClassCastException.
        ProfileSettingsFragment.ViewHolder viewHolder = settingViewStack.peek();
        ListView listView = viewHolder.listView;
        // Kept in a field so onTutorialBadgeChanged can later refresh this same adapter.
        adapter = (SettingsAdapter) listView.getAdapter();
        if (adapter.getItem(pos) instanceof SettingsRowItem) {
            SettingsRowItem settingsRowItem = (SettingsRowItem) adapter.getItem(pos);
            int transferType = settingsRowItem.id;

            // Ids 0 to 4 all open the same fragment tag with a different tutorial type, for
            // example id 3 opens CALL_PARK; any other id does nothing.
            if (transferType == DIRECT_TRANSFER) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),
                        CallTransferTutorialFragment.getBundle(CallTransferTutorialFragment.Type.DIRECT), true);
            } else if (transferType == CONSULTATIVE_TRANSFER) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),
                        CallTransferTutorialFragment.getBundle(CallTransferTutorialFragment.Type.CONSULTATIVE), true);
            } else if (transferType == CALL_QUALITY) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),
                        CallTransferTutorialFragment.getBundle(CallTransferTutorialFragment.Type.CALL_QUALITY), true);
            } else if (transferType == PARK_CALL) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),
                        CallTransferTutorialFragment.getBundle(CallTransferTutorialFragment.Type.CALL_PARK), true);
            } else if (transferType == GROUP_PARK_CALL) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),
                        CallTransferTutorialFragment.getBundle(CallTransferTutorialFragment.Type.GROUP_CALL_PARK), true);
            }
        }
    }

    @Override
    public void onTutorialBadgeChanged() {
        Log.add(TAG, ": onTutorialBadgeChanged");
        // Still null until the first row click stores the adapter.
        if (adapter != null) {
            //refresh the rows so they reflect the badge change.
            adapter.notifyDataSetChanged();
        }
    }
}
