/*
 * Shows the stored meeting rooms in a settings list and routes each tap to the settings
 * controller. refreshAdapter loads the rooms from the database facade. When the count is below the
 * facade's maximum, it appends a placeholder "add other" entry with id -1. The constructor calls
 * refreshAdapter, so meetingRooms is never null when RecyclerView asks for getItemCount. The
 * placeholder is found by id -1 plus its label when binding, and by last position plus its label
 * when clicked.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.settings.MeetingRoomsSettingsController;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.model.MeetingRoom;

import java.util.ArrayList;

public class MeetingRoomsAdapter extends RecyclerView.Adapter<MeetingRoomsAdapter.MeetingRoomViewHolder> {

    private static final String TAG = "MeetingRoomsAdapter";

    private Context context;

    /**
     * Replaced with a new list on every refresh rather than updated in place. While below the
     * maximum, its last element is the placeholder row, not a stored room.
     */
    public ArrayList<MeetingRoom> meetingRooms;

    private MeetingRoomsSettingsController meetingRoomsSettingsController;

    private MeetingRoomsDBFacade meetingRoomsDBFacade;

    public MeetingRoomsAdapter(Context context, MeetingRoomsSettingsController meetingRoomsSettingsController) {
        this.context = context;
        this.meetingRoomsSettingsController = meetingRoomsSettingsController;
        meetingRoomsDBFacade = new MeetingRoomsDBFacade(context);
        // Must run before RecyclerView first calls getItemCount, which reads meetingRooms without
        // a null check.
        refreshAdapter();
    }

    @Override
    public int getItemCount() {
        return meetingRooms.size();
    }

    /**
     * Returns the live list used for display, so it can include the id -1 placeholder.
     */
    public ArrayList<MeetingRoom> getMeetingRooms() {
        return meetingRooms;
    }

    @Override
    public void onBindViewHolder(@NonNull MeetingRoomViewHolder holder, int position) {
        MeetingRoom meetingRoom = meetingRooms.get(position);
        if (meetingRoom == null) {
            return;
        }

        // Both conditions must hold, so a stored room that shares the placeholder's label but has
        // a real id still renders as a normal row with a forward arrow.
        if (meetingRoom.id == -1
                && meetingRoom.providerName.equals(context.getString(R.string.meeting_room_add_other))) {

            holder.providerName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.meetingActionImage.setImageDrawable(context.getDrawable(R.drawable.aa_icon_plus_black));
        } else {
            holder.providerName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.meetingActionImage.setImageDrawable(context.getDrawable(R.drawable.aa_icon_navigation_forward));
        }

        // An empty or null provider name falls back to the literal text "Error".
        if (!TextUtils.isEmpty(meetingRoom.providerName)) {
            holder.providerName.setText(meetingRoom.providerName);
        } else {
            holder.providerName.setText("Error");
        }

        // Zero means no image resource, and then the image view is not touched.
        if (meetingRoom.imageResource != 0) {
            holder.meetingRoomImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), meetingRoom.imageResource, null));
        }
    }

    @NonNull
    @Override
    public MeetingRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.meeting_room_settings_item, null);
        return new MeetingRoomViewHolder(view.getContext(), view);
    }

    public void refreshAdapter() {
        meetingRooms = meetingRoomsDBFacade.getAllMeetingRooms();
        // With, say, 2 stored rooms and a maximum of 3, the list becomes 3 items with the
        // placeholder at index 2; with 3 stored rooms nothing is appended.
        if(meetingRooms.size() < MeetingRoomsDBFacade.MAX_MEETING_ROOMS_COUNT) {
            // Show the item for adding a meeting room, only when the maximum number of meeting rooms has not
            // been reached yet
            MeetingRoom addMoreMeetingRoom = new MeetingRoom(context.getString(R.string.meeting_room_add_other), "", "");
            addMoreMeetingRoom.initImageResource(context);
            // Marks the placeholder so onBindViewHolder can style it bold with a plus icon.
            addMoreMeetingRoom.id = -1; // id = -1, is used to check if an item is the special, add more meeting rooms
            meetingRooms.add(addMoreMeetingRoom);
        }

        // The whole list object was replaced, so item-level notifications cannot describe the
        // change.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views and installs one click listener when created. The listener resolves
     * the item from getAdapterPosition when clicked, so it stays correct after the holder is
     * rebound to another row.
     */
    class MeetingRoomViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private View clickableLayout;
        private ImageView meetingRoomImage;
        private ImageView meetingActionImage;
        private TextView providerName;


        public MeetingRoomViewHolder(Context context, @NonNull View itemView) {
            super(itemView);

            this.context = context;
            clickableLayout = itemView.findViewById(R.id.meeting_room_item_clickable_layout);
            meetingRoomImage = itemView.findViewById(R.id.meeting_room_item_image);
            meetingActionImage = itemView.findViewById(R.id.meeting_room_item_action_image);
            providerName = itemView.findViewById(R.id.meeting_room_item_provider_name);

            clickableLayout.setOnClickListener(view -> {
                // NO_POSITION occurs while the holder is detached or an adapter update is pending;
                // such clicks are dropped rather than indexing the list with -1.
                if (meetingRoomsSettingsController == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                MeetingRoom meetingRoom = meetingRooms.get(getAdapterPosition());
                // Check if the clicked item is the special, add more meeting rooms meetingRoom
                if (getAdapterPosition() == (meetingRooms.size() -1)
                        && meetingRoom.providerName.equals(context.getString(R.string.meeting_room_add_other))) {
                    meetingRoomsSettingsController.onAddMeetingRoomClicked();
                } else {
                    meetingRoomsSettingsController.onDisplayMeetingRoomClicked(meetingRoom);
                }
            });
        }
    }

}
