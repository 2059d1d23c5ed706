/*
 * Backs a popup list of labelled phone numbers, drawing each row as the label with a colon
 * followed by the number, with the row at indexStarred in bold. Rows are recycled through a
 * ViewHolder kept in the view's tag, and any error while binding is logged rather than thrown.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.models.FavoritePopupItem;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class DefaultNumberAdapter extends ArrayAdapter<FavoritePopupItem> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Position of the row drawn bold; a value that matches no position, such as -1, leaves every
     * row normal.
     */
    private final int indexStarred;
    private final ArrayList<FavoritePopupItem> list;

    public DefaultNumberAdapter(Context context, int textViewResourceId, ArrayList<FavoritePopupItem> list, int indexStarred) {
        super(context, textViewResourceId, list);
        this.context = context;
        this.indexStarred = indexStarred;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FavoritePopupItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.aa_contact_context_menu_item, null);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.label_name);
                viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the typeface because a recycled view may still carry bold from the
            // starred row; with indexStarred 2, only the third row is bold.
            if (position != indexStarred) {
                viewHolder.label.setTypeface(null, Typeface.NORMAL);
            } else {
                viewHolder.label.setTypeface(null, Typeface.BOLD);
            }
            FavoritePopupItem item = list.get(position);
            // A label "Work" is shown as "Work:".
            viewHolder.label.setText(item.label + ":");
            viewHolder.phoneNumber.setText(item.phoneNumber);
        } catch (Exception e) {
            // On failure the view is returned as far as binding got, possibly only partly filled.
            Log.printStackTrace(e);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
        public TextView phoneNumber;
    }
}
