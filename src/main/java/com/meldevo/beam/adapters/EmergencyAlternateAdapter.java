package com.meldevo.beam.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;

import oblafen.EmergencyAddress;

/**
 * List adapter for emergency addresses, with a mark on rows whose isSelected is set.
 */
public class EmergencyAlternateAdapter extends BaseAdapter {

    private static final String TAG = "EmergencyAlternateAdapter";
    private final EmergencyAlternateRowItem[] emergencyAlternateRowItems;
    private final LayoutInflater mInflater;

    public EmergencyAlternateAdapter(Context context, EmergencyAlternateRowItem[] emergencyAlternateRowItems) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        this.emergencyAlternateRowItems = emergencyAlternateRowItems;
    }

    @Override
    public int getCount() {
        return emergencyAlternateRowItems.length;
    }

    @Override
    public Object getItem(int position) {
        return emergencyAlternateRowItems[position];
    }

    @Override
    public long getItemId(int position) {
        // All ids are 0 even though hasStableIds returns true, so ids cannot separate rows.
        return 0;
    }

    /**
     * Returns the first selected index, or -1 when none is selected or the array is null.
     */
    public int getSelectedItem() {
        if (emergencyAlternateRowItems != null) {
            for (int i = 0; i < emergencyAlternateRowItems.length; i++) {
                if (emergencyAlternateRowItems[i].isSelected) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(int position_, View view, ViewGroup viewGroup) {
        View rowView = null;
        // Out-of-range positions or a null array return a null view instead of throwing.
        if (emergencyAlternateRowItems != null && position_ < getCount()) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can recycle it directly, no need
            // to inflate it. Better performance.
            EmergencyAlternateRowItem emergencyAlternateRowItem = emergencyAlternateRowItems[position_];
            EmergencyAddress temp = emergencyAlternateRowItem.emergencyAddress;
            if (view == null) {
                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                view = mInflater.inflate(R.layout.aa_emergency_address_list_item, viewGroup, false);

                holder = new ViewHolder();
                holder.container = (RelativeLayout) view.findViewById(R.id.container);
                holder.selectedImage = (ImageView) view.findViewById(R.id.selected_image);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.body = (TextView) view.findViewById(R.id.body);

                view.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews
                // and the ImageView.
                holder = (ViewHolder) view.getTag();
            }

            // A row item with a null emergencyAddress throws here.
            holder.title.setText(temp.toTitleVisual());
            holder.body.setText(temp.toSubTitleVisual());

            // Show the selected image only for the selected row
            if (emergencyAlternateRowItem.isSelected) {
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps text aligned across selected and unselected
                // rows.
                holder.selectedImage.setVisibility(View.INVISIBLE);
            }
            rowView = view;
        }
        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public static class EmergencyAlternateRowItem {
        public EmergencyAddress emergencyAddress;
        public boolean isSelected;
    }

    private class ViewHolder {
        public TextView body;
        public RelativeLayout container;
        public ImageView selectedImage;
        public TextView title;
    }
}
