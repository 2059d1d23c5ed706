/*
 * Feeds a chooser dialog with rows made of an icon and a text, where options and icons are
 * parallel lists read at the same position. Options may mix string resource ids and plain strings,
 * and getItem turns both into display text.
 */
package com.meldevo.beam.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class DialogChooserAdapter extends BaseAdapter {
  private Context context;
  private final LayoutInflater inflater;
  /**
   * Each entry is an Integer string resource id or a String; any other type makes the cast in
   * getItem throw.
   */
  private ArrayList<Object> options;
  /**
   * Drawable resource ids matched by index to options, so this list needs at least as many entries
   * as options.
   */
  private ArrayList<Integer> icons;

  public DialogChooserAdapter(Context context, ArrayList<Object> options, ArrayList<Integer> icons) {
    this.context = context;
    this.options = options;
    this.icons = icons;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return options.size();
  }

  @Override
  public String getItem(int position) {
    Object value = options.get(position);
    // Integers are treated as string resource ids and resolved to their text through the context.
    if (value instanceof Integer)
      return context.getString((int) value);
    return (String) value;

  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      ViewHolder viewHolder;

      if (convertView == null) {
        // Inflate the row layout
        convertView = inflater.inflate(R.layout.aa_dialog_chooser_row,
                null);

        viewHolder = new ViewHolder();
        viewHolder.itemName = (TextView) convertView.findViewById(
                R.id.dialog_chooser_item_name);
        viewHolder.itemIcon = (ImageView) convertView.findViewById(
                R.id.dialog_chooser_item_icon);
        convertView.setTag(viewHolder);

      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      viewHolder.itemName.setText(getItem(position));
      // An icons list shorter than options throws here, which the catch below logs, leaving that
      // row's icon as it was.
      viewHolder.itemIcon.setImageResource(icons.get(position));
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return convertView;
  }

  public static class ViewHolder {
    ImageView itemIcon;
    public TextView itemName;
  }
}
