/*
 * Shows the meeting rooms submenu as a RecyclerView list and opens the meeting room edit screen
 * for row actions. loadMeetingRoomSettings inflates the layout and pushes and shows it through the
 * shared settings stack. It then wires the views, the adapter and the back button, in that order.
 * The adapter is given this controller. onAddMeetingRoomClicked and onDisplayMeetingRoomClicked
 * both open the same edit fragment, one with a create bundle and one with an update bundle.
 * refreshAdapter lets other code reload the list once it exists.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MeetingRoomsAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.MeetingRoomEditFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.util.Stack;

public class MeetingRoomsSettingsController extends SettingsListParentController implements View.OnClickListener {
    private static final String TAG = "MeetingRoomsSettingsController";

    private RecyclerView meetingRoomsRecyclerView;
    private View backButton;
    private MeetingRoomsAdapter meetingRoomsAdapter;

    public MeetingRoomsSettingsController(ProfileSettingsController profileSettingsController,
                                          Activity activity,
                                          ProfileSettingsFragment fragment,
                                          ViewGroup settingsViewHolderContainer,
                                          Stack<ProfileSettingsFragment.ViewHolder> settingViewStack,
                                          RelativeLayout mainSettingsHolder) {
        super(profileSettingsController,
                activity,
                fragment,
                settingsViewHolderContainer,
                settingViewStack,
                mainSettingsHolder);
    }

    private void initAdapter() {
        Log.add(TAG, ": initAdapter");
        // The adapter gets this controller so that row actions can reach the click methods below.
        meetingRoomsAdapter = new MeetingRoomsAdapter(fragment.getContext(), this);
        meetingRoomsRecyclerView.setAdapter(meetingRoomsAdapter);
        meetingRoomsAdapter.notifyDataSetChanged();
    }

    private void initController() {

    }

    private void initMeetingRoomsView(View meetingRoomsView) {
        // The view id is the current stack depth plus 100. For example, a depth of 3 gives id 103,
        // so views at different depths get different ids.
        meetingRoomsView.setId(settingViewStack.size() + 100);
        meetingRoomsView.findViewById(R.id.left_shadow).setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);
        backButton = meetingRoomsView.findViewById(R.id.back_button);
        meetingRoomsRecyclerView = meetingRoomsView.findViewById(R.id.meeting_rooms_list);
        LinearLayoutManager meetingRoomsLayoutManager = new LinearLayoutManager(activity);
        meetingRoomsRecyclerView.setLayoutManager(meetingRoomsLayoutManager);
    }

    private void initViewsContent() {
        // backButton is only assigned in initMeetingRoomsView, so this step must run after it.
        backButton.setOnClickListener(this);
    }

    /**
     * Used to initialise meeting rooms settings view
     */
    public void loadMeetingRoomSettings() {
        subMenuView = LayoutInflater.from(this.activity).inflate(R.layout.aa_settings_meeting_rooms_view, this.settingsViewContainer, false);
        if (subMenuView != null) {
            String menuName = "aa_settings_meeting_rooms";
            SettingsHierarchyItem sh = profileSettingsController.getHierarchyItem(menuName);
            pushSettingsViewToStack(subMenuView, sh, null);
            // The init steps below run after the view is shown and must keep their order. The
            // adapter needs the RecyclerView found by initMeetingRoomsView, and initViewsContent
            // needs its backButton.
            showSettingsView(subMenuView, sh, true, false);
            initMeetingRoomsView(subMenuView);
            initAdapter();
            initController();
            initViewsContent();
        }
    }

    public void onAddMeetingRoomClicked() {
        Log.add(TAG, ": onAddMeetingRoomClicked");
        // Adding and displaying a room open the same edit fragment. Only the bundle differs:
        // create here, and update with the chosen room below.
        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(), MeetingRoomEditFragment.getCreateBundle(), true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // backButton is only set once loadMeetingRoomSettings has run, so this comparison depends
        // on the view having been loaded. Clicks on other views get only the inherited handling.
        if (v.getId() == backButton.getId()) {
            handleBackKey();
        }
    }

    public void onDisplayMeetingRoomClicked(MeetingRoom meetingRoom) {
        Log.add(TAG, ": onDisplayMeetingRoomClicked");
        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(), MeetingRoomEditFragment.getUpdateBundle(meetingRoom), true);
    }

    public void refreshAdapter() {
        Log.add(TAG, ": refreshAdapter");
        // Does nothing until loadMeetingRoomSettings has created the adapter.
        if (meetingRoomsAdapter != null) {
            meetingRoomsAdapter.refreshAdapter();
        }
    }
}
