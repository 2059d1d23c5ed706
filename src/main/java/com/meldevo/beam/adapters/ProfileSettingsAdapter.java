/*
 * Builds a fixed four-row settings menu on top of ProfileSettingsGenericAdapter. The constructor
 * fills itemList with one entry per row type. The base class turns adapter positions after its
 * headers into indices in that list. bindListItem then sets each row's icon, title and click
 * action from the row's type. Clicks go to the SettingsClickListener passed to the constructor,
 * and the help-and-feedback row also shows or hides a badge based on the app's tutorial badge
 * manager.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileSettingsAdapter extends ProfileSettingsGenericAdapter<RecyclerView.ViewHolder> {

    /**
     * The list order is the display order below the headers, and each entry's type also serves as
     * its RecyclerView view type.
     */
    private ArrayList<ProfileSettingsListItem> itemList;
    private SettingsClickListener listener;
    private Context context;

    /**
     * There is one callback per menu row, and each is called from that row's click listener.
     */
    public interface SettingsClickListener {
        void onClickFeatureSettings();
        void onClickMeetingRoomsSettings();
        void onClickHelpAndFeedbackSettings();
        void onClickAboutSettings();
    }

    /**
     * type holds one of the VIEW_TYPE_ITEM_ constants from the base class, and bindListItem
     * switches on it.
     */
    public static class ProfileSettingsListItem implements Serializable {
        public int type;

        ProfileSettingsListItem(int type) {
            this.type = type;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View listItem;
        public ImageView leftImage;
        public View badge;
        public TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // A failed view lookup is logged instead of thrown, so creating the holder always
            // completes.
            try {
                listItem = itemView.findViewById(R.id.list_item);
                leftImage = itemView.findViewById(R.id.image_left);
                badge = itemView.findViewById(R.id.badge);
                title = itemView.findViewById(R.id.title);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    public ProfileSettingsAdapter(Context context, SettingsClickListener listener) {
        super(context);
        this.context = context;
        itemList = new ArrayList<>();
        // The order of these adds fixes the on-screen order: settings, meeting rooms, help and
        // feedback, then about.
        itemList.add(new ProfileSettingsListItem(VIEW_TYPE_ITEM_SETTINGS));
        itemList.add(new ProfileSettingsListItem(VIEW_TYPE_ITEM_MEETING_ROOMS));
        itemList.add(new ProfileSettingsListItem(VIEW_TYPE_ITEM_HELP_FEEDBACK));
        itemList.add(new ProfileSettingsListItem(VIEW_TYPE_ITEM_ABOUT));

        this.listener = listener;
    }


    /**
     * Each case sets a new click listener, so a recycled holder always acts for the row it is
     * currently bound to.
     */
    private void bindListItem(ProfileSettingsListItem item, ItemViewHolder holder) {
        switch (item.type) {
            case VIEW_TYPE_ITEM_SETTINGS:
                holder.leftImage.setImageResource(R.drawable.aa_ico_menu_settings);
                holder.title.setText(R.string.main_menu_features_settings);
                holder.itemView.setOnClickListener(v -> listener.onClickFeatureSettings());
                break;

            case VIEW_TYPE_ITEM_MEETING_ROOMS:
                holder.leftImage.setImageResource(R.drawable.aa_meeting_room_other_icon);
                holder.title.setText(R.string.main_menu_meeting_rooms);
                holder.itemView.setOnClickListener(v -> listener.onClickMeetingRoomsSettings());
                break;

            case VIEW_TYPE_ITEM_HELP_FEEDBACK:
                holder.leftImage.setImageResource(R.drawable.aa_ico_menu_help_and_feedback);
                holder.title.setText(R.string.main_menu_help_and_feedback);
                holder.itemView.setOnClickListener(v -> listener.onClickHelpAndFeedbackSettings());
                // The badge state is read again on every bind, so rebinding the list picks up a
                // change in whether the tutorial badge is needed.
                holder.badge.setVisibility(OneTalkApp.getInstance().getTutorialBadgeManager().isTutorialBadgeNeeded()? View.VISIBLE: View.GONE);
                break;

            case VIEW_TYPE_ITEM_ABOUT:
                holder.leftImage.setImageResource(R.drawable.aa_ico_menu_about);
                holder.title.setText(R.string.main_menu_about);
                holder.itemView.setOnClickListener(v -> listener.onClickAboutSettings());
                break;

            // An unknown type leaves the holder exactly as it was.
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public int getViewType(int position) {
        // The position here already has the headers removed. With one header, adapter position 1
        // arrives as 0 and gives the settings type.
        return itemList.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the list's layout params
        // and leaves it to RecyclerView to attach the row.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_profile_settings_list_item, parent, false);
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateContentView returns an ItemViewHolder for every content
        // view type.
        bindListItem(itemList.get(position), (ItemViewHolder) holder);
    }
}
