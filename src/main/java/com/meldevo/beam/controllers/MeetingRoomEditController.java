/*
 * Saves meeting room creations, edits and deletions from the edit fragment through
 * MeetingRoomsDBFacade, then refreshes the screens that list rooms. After a successful write it
 * reloads the stored room into the fragment, refreshes the meeting rooms settings list if that is
 * the active settings controller, and updates the messaging bottom bar's rooms. Create and update
 * return the fragment to display mode whether or not the write succeeded; a successful delete
 * closes the edit view.
 */
package com.meldevo.beam.controllers;

import androidx.fragment.app.Fragment;

import com.meldevo.beam.controllers.settings.MeetingRoomsSettingsController;
import com.meldevo.beam.controllers.settings.SettingsParentController;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.MeetingRoomEditFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class MeetingRoomEditController {
    private static final String TAG = "MeetingRoomEditController";

    private WeakReference<MeetingRoomEditFragment> fragment;
    private MeetingRoomsDBFacade meetingRoomsDBFacade;

    public MeetingRoomEditController(MeetingRoomEditFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        meetingRoomsDBFacade = new MeetingRoomsDBFacade(fragment.getContext());
    }

    /**
     * Each lookup is checked with instanceof, which is also false for null, so a screen that is
     * not open is skipped.
     */
    private void updateMeetingRoomSettingsFragment(boolean fromDelete) {
        Log.add(TAG, ": updateMeetingRoomSettingsFragment: closeCurrentFragment=" + fromDelete);
        Fragment fragmentToAdd = HomeFragmentsController.getInstance().getFragmentFromTag(
                FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

        MeetingRoomsSettingsController settingsController;
        if(fragmentToAdd instanceof ProfileSettingsFragment) {
            SettingsParentController controller = ((ProfileSettingsFragment)
                    fragmentToAdd).getProfileSettingsController().getCurrentSettingsController();
            if(controller instanceof MeetingRoomsSettingsController) {
                settingsController = ((MeetingRoomsSettingsController) controller);
                settingsController.refreshAdapter();
            }
        }

        fragmentToAdd = HomeFragmentsController.getInstance().getFragmentFromTag(
                FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
        if(fragmentToAdd instanceof MessagingFragment
                && ((MessagingFragment)fragmentToAdd).getMessagingBottomBarView() != null) {
            ((MessagingFragment) fragmentToAdd).getMessagingBottomBarView().updateMeetingRooms();
        }

        // Only a delete closes the edit view, since the room it showed no longer exists.
        if(fromDelete) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(
                    FragmentTag.MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(), true);
        }
    }

    public boolean createRoom(MeetingRoom meetingRoom) {
        Log.add(TAG, ": createRoom: meetingRoom=" + meetingRoom);

        // -1 stays as the failure value when the room is null or invalid, so no database call is
        // made and false is returned.
        long itemPosition = -1;
        if (meetingRoom != null && meetingRoom.isValid()) {
            itemPosition = meetingRoomsDBFacade.addMeetingRoom(meetingRoom);
        }

        if(itemPosition >= 0) {
            // The value returned by addMeetingRoom is used as the id to re-read the room, e.g. 5
            // gives getMeetingRoom(5); Math.toIntExact throws ArithmeticException if it exceeds
            // the int range.
            fragment.get().setMeetingRoom(
                    meetingRoomsDBFacade.getMeetingRoom(Math.toIntExact(itemPosition)));
            updateMeetingRoomSettingsFragment(false);
        }

        fragment.get().switchToDisplayMode();

        Log.add(TAG, ": createRoom: result=" + itemPosition);
        return itemPosition >= 0;
    }

    public boolean deleteRoom(MeetingRoom meetingRoom) {
        Log.add(TAG, ": deleteRoom: meetingRoom=" + meetingRoom);
        boolean result = false;
        // A negative id marks a room that was never stored, e.g. -1, so the delete is skipped and
        // false is returned without refreshing.
        if (meetingRoom != null && meetingRoom.id >= 0) {
            result = meetingRoomsDBFacade.deleteMeetingRoom(meetingRoom);
        }

        if(result) {
            updateMeetingRoomSettingsFragment(true);
        }

        Log.add(TAG, ": deleteRoom: result=" + result);
        return result;
    }

    public boolean updateRoom(MeetingRoom meetingRoom) {
        Log.add(TAG, ": updateRoom: meetingRoom=" + meetingRoom);
        boolean result = false;
        // Update needs both a valid room and a stored id; otherwise result stays false but display
        // mode is still restored.
        if (meetingRoom != null && meetingRoom.isValid() && meetingRoom.id >= 0) {
            result = meetingRoomsDBFacade.updateMeetingRoom(meetingRoom);
        }

        if(result) {
            // Re-reading from the database makes the fragment show the stored values rather than
            // the edited object.
            fragment.get().setMeetingRoom(meetingRoomsDBFacade.getMeetingRoom(meetingRoom.id));
            updateMeetingRoomSettingsFragment(false);
        }

        fragment.get().switchToDisplayMode();
        Log.add(TAG, ": updateRoom: result=" + result);

        return result;
    }

}
