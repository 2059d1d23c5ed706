/*
 * Shows the meeting rooms stored in MeetingRoomsDBFacade in a RecyclerView and forwards row taps
 * to the owning MessagingBottomBarView. refreshAdapter rebuilds the list from the database,
 * keeping only rooms whose isValid() returns true, then redraws all rows; the constructor calls
 * it, so the list is filled as soon as the adapter exists. Each row shows the provider name, or
 * "Error" when it is empty, and the room's drawable resource.
 */
package com.meldevo.beam.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.beam.views.view.MessagingBottomBarView;

import java.util.ArrayList;

public class MessagingMeetingRoomsAdapter extends RecyclerView.Adapter<MessagingMeetingRoomsAdapter.MessagingMeetingRoomViewHolder> {
    private static final String TAG = "MessagingMeetingRoomsAdapter";

    private Context context;
    private MeetingRoomsDBFacade meetingRoomsDBFacade;

    /**
     * The same instance is returned by getMeetingRooms and cleared and refilled in place by
     * refreshAdapter, so a reference taken earlier sees later refreshes.
     */
    public ArrayList<MeetingRoom> meetingRooms = new ArrayList<>();
    private MessagingBottomBarView messagingBottomBarView;

    public MessagingMeetingRoomsAdapter(Context context, MessagingBottomBarView parent) {
        this.context = context;
        this.messagingBottomBarView = parent;
        meetingRoomsDBFacade = new MeetingRoomsDBFacade(context);
        refreshAdapter();
    }

    @Override
    public int getItemCount() {
        return meetingRooms.size();
    }

    public ArrayList<MeetingRoom> getMeetingRooms() {
        return meetingRooms;
    }

    @Override
    public void onBindViewHolder(@NonNull MessagingMeetingRoomViewHolder holder, int position) {
        final MeetingRoom meetingRoom = meetingRooms.get(position);

        // A null room leaves the recycled row showing whatever it last displayed.
        if (meetingRoom != null) {
            if (!TextUtils.isEmpty(meetingRoom.providerName)) {
                holder.providerName.setText(meetingRoom.providerName);
            } else {
                holder.providerName.setText("Error");
            }

            holder.meetingRoomImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), meetingRoom.imageResource, null));
        }
    }

    @NonNull
    @Override
    public MessagingMeetingRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means layout_ attributes of the item's root element are not
        // applied; the lint warning for this is suppressed.
        @SuppressLint("InflateParams") View itemView = View.inflate(context, R.layout.messaging_meeting_room_settings_item, null);
        return new MessagingMeetingRoomViewHolder(itemView);
    }

    /**
     * Clears and refills the list from the database on each call, so rooms are never duplicated,
     * and notifies a full data change.
     */
    public void refreshAdapter() {
        meetingRooms.clear();
        ArrayList<MeetingRoom> clients = meetingRoomsDBFacade.getAllMeetingRooms();
        for (MeetingRoom meetingRoom : clients) {
            if (meetingRoom.isValid()) {
                meetingRooms.add(meetingRoom);
            }
        }

        notifyDataSetChanged();
    }

    class MessagingMeetingRoomViewHolder extends RecyclerView.ViewHolder {
        private View clickableLayout;
        private ImageView meetingRoomImage;
        private TextView providerName;

        public MessagingMeetingRoomViewHolder(View itemView) {
            super(itemView);
            clickableLayout = itemView.findViewById(R.id.messaging_meeting_room_item_clickable_layout);
            meetingRoomImage = itemView.findViewById(R.id.messaging_meeting_room_item_image);
            providerName = itemView.findViewById(R.id.messaging_meeting_room_item_provider_name);

            // The position is read at tap time; NO_POSITION, which occurs while a data change is
            // pending, and a null bottom bar both make the tap do nothing.
            clickableLayout.setOnClickListener(view -> {
                if (messagingBottomBarView != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                   MeetingRoom meetingRoom = meetingRooms.get(getAdapterPosition());

                   if (meetingRoom != null) {
                       messagingBottomBarView.onMeetingRoomItemClick(meetingRoom);
                   }
                }
            });
        }
    }
}
