/*
 * Binds a list of SettingsRowItem entries to settings rows. getView inflates one row layout,
 * caches its child views in a ViewHolder stored as the row's tag, and then rebinds every widget
 * from the item on each call, so a recycled row keeps nothing from its previous position. Switch
 * states, badge flags, the current choice text and checkbox matches are all read from stored
 * preferences through PreferencesController at bind time. Switch toggles go to the listener
 * supplied by the ProfileSettingsController's current settings controller, with the row position
 * left in the switch's tag.
 */
package com.meldevo.beam.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;

import java.util.ArrayList;

import oblafen.settings.PreferencesController;

public class SettingsAdapter extends BaseAdapter {
    private static final String TAG = SettingsAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;
    private final Activity activity;
    private final ProfileSettingsController controller;

    /**
     * The caller's list is held as given, not copied, so changes the caller makes appear once the
     * adapter is told its data changed; it is protected so subclasses can read it.
     */
    protected final ArrayList<SettingsRowItem> settingsRowItemList;

    public SettingsAdapter(Activity activity, ArrayList<SettingsRowItem> settingsRowItemList, ProfileSettingsController controller) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.settingsRowItemList = settingsRowItemList;
        this.controller = controller;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids come from each item's id field, so they only mean something if no two items
        // share an id.
        return true;
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getList().get(position).id;
    }

    /**
     * getCount, getItem and getItemId all read through this method, so a subclass that overrides
     * it changes what they see.
     */
    public ArrayList<SettingsRowItem> getList() {

        return settingsRowItemList;
    }


    /**
     * Caches the findViewById results for one inflated row so rebinding a recycled row needs no
     * lookups.
     */
    private class ViewHolder {
        public TextView settingName;
        public SwitchCompat settingSwitcher;
        public TextView settingChoiceText;
        public ImageView settingImage;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // Stays null, and is returned as null, when the list is null or the position is past its
        // end.
        View rowView = null;

        if (settingsRowItemList != null && position < settingsRowItemList.size()) {
            SettingsRowItem settingRowItem = settingsRowItemList.get(position);
            // No previously created view so create one
            if (view == null) {
                rowView = mInflater.inflate(R.layout.aa_settings_normal_row_item, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.settingImage = rowView.findViewById(R.id.setting_image);
                viewHolder.settingName = rowView.findViewById(R.id.setting_name);
                viewHolder.settingChoiceText = rowView.findViewById(R.id.setting_choice_text);
                viewHolder.settingSwitcher = rowView.findViewById(R.id.setting_switcher);
                rowView.setTag(viewHolder);
            // Otherwise, use the view from the last call and rebind the data.
            } else {
                rowView = view;
            }
            // A recycled view is assumed to carry the ViewHolder that this adapter set as its tag
            // when inflating it.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            // Clearing first means an unrecognised image value, for example "x", leaves the row
            // blank instead of showing an icon left over from another position.
            holder.settingImage.setImageResource(0);
            String param = settingRowItem.settingImage;

            // Made visible on every bind because the switch, choice and checkbox branches below
            // may hide it.
            holder.settingImage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(param)) {
                // General rows
                holder.settingImage.setImageResource(R.drawable.aa_icon_navigation_forward);
            } else if ("edit".equals(param)) {
                holder.settingImage.setImageResource(R.drawable.aa_icon_menu_edit);
            } else if ("none".equals(param)) {
                holder.settingImage.setImageResource(0);
            } else if ("checkmark".equals(param)) {
                holder.settingImage.setImageResource(R.drawable.aa_icon_menu_done);
            }

            // Clients UI badging
            String badgeVal = settingRowItem.settingBadge;
            // The badge applies only to general rows with no image value; badgeVal is itself a
            // preference key read with a default of true, so the badge icon shows until that
            // preference is stored as false.
            if (TextUtils.isEmpty(param) && !TextUtils.isEmpty(badgeVal)) {
                boolean bSetting = PreferencesController.getBooleanPreference(activity, badgeVal, true);
                if (bSetting) {
                    holder.settingImage.setImageResource(R.drawable.icon_navigation_forward_badge);
                } else {
                    holder.settingImage.setImageResource(R.drawable.aa_icon_navigation_forward);
                }
            }

            // Logic for setting switches
            if (settingRowItem.switcher != null) {

                // The switch replaces the row image.
                holder.settingImage.setVisibility(View.INVISIBLE);
                String settingKey = settingRowItem.switcher;
                // Only the exact string "1" means on; any other default value, including null,
                // makes the switch default to off.
                boolean defaultVal = "1".equals(settingRowItem.defaultValue);
                boolean bSetting = PreferencesController.getBooleanPreference(activity, settingKey, defaultVal);

                holder.settingSwitcher.setEnabled(!settingRowItem.isDisabled);
                // The listener is detached before setChecked so that restoring the stored state
                // does not fire the controller's listener as if the user had toggled it.
                holder.settingSwitcher.setOnCheckedChangeListener(null);
                holder.settingSwitcher.setChecked(bSetting);
                holder.settingSwitcher.setVisibility(View.VISIBLE);
                // The position tag lets the single shared listener tell which row's switch
                // changed.
                holder.settingSwitcher.setTag(position);

                // Switch changes are handled by the current settings controller.
                holder.settingSwitcher.setOnCheckedChangeListener(controller.getCurrentSettingsController());
            } else {
                // Hidden for rows without a switch, since a recycled view may have shown one.
                holder.settingSwitcher.setVisibility(View.INVISIBLE);
            }

            // Enabled state is set on every bind so a recycled row never keeps another item's
            // state.
            rowView.setEnabled(!settingRowItem.isDisabled);
            rowView.setClickable(settingRowItem.isDisabled);
            holder.settingName.setText(settingRowItem.settingName);

            // If a row item has associated choices, display the current choice on the row.
            String preferenceKey = settingRowItem.choiceSetting;
            if (preferenceKey != null) {
                // The fallback text is the string resource at index 1 of choiceIds, so choiceIds
                // must hold at least two entries or get(1) throws IndexOutOfBoundsException.
                String create = activity.getString(settingRowItem.choiceIds.get(1));
                String currentPreference = PreferencesController.getPreference(activity, preferenceKey, create);
                holder.settingChoiceText.setText(currentPreference);
                holder.settingImage.setVisibility(View.INVISIBLE);
            } else {
                holder.settingChoiceText.setText("");
            }

            // Show a checkmark on the row whose name matches the stored value of its checkbox setting
            // (or on the default row when nothing is stored).
            String checked = settingRowItem.checkbox;
            if (checked != null) {
                // This branch runs last, so it overrides every image choice above; the comparison
                // is an exact, case-sensitive match, so a stored "Tone A" marks only the row named
                // "Tone A" and hides the image on its siblings.
                String val = PreferencesController.getPreference(activity, checked, "");
                if ((val.equals("") && settingRowItem.settingName.equals(activity.getString(R.string.settings_default))) || val.equals(settingRowItem.settingName)) {
                    holder.settingImage.setImageResource(R.drawable.aa_icon_menu_done);
                    holder.settingImage.setVisibility(View.VISIBLE);
                } else {
                    holder.settingImage.setVisibility(View.INVISIBLE);
                }
            }
        }
        return rowView;
    }
}
