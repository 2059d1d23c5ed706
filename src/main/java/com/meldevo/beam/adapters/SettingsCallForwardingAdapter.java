/*
 * Renders the call-forwarding settings rows, reusing the parent's row layout but binding it its
 * own way: the switch widget is hidden on every bind and on/off state is drawn as an image
 * instead. A switch row shows on only when forwarding is enabled and the controller's current
 * forward type matches that row's key; because the three keys map to three different type strings,
 * at most one of those rows shows on at a time. The row named by the "forward to" string gets the
 * formatted forwarding number from the controller appended. The constructor arguments are kept in
 * this class's own fields as well as being passed to the parent.
 */
package com.meldevo.beam.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;

public class SettingsCallForwardingAdapter extends SettingsAdapter {
    private static final String TAG = SettingsCallForwardingAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;
    private final Activity activity;
    private final ProfileSettingsController controller;

    /**
     * The same list reference that is handed to the parent constructor.
     */
    private final ArrayList<SettingsRowItem> settingsRowItemList;

    public SettingsCallForwardingAdapter(Activity activity, ArrayList<SettingsRowItem> settingsRowItemList, ProfileSettingsController controller) {
        super(activity, settingsRowItemList, controller);
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.settingsRowItemList = settingsRowItemList;
        this.controller = controller;
    }

    @Override
    public boolean hasStableIds() {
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
        // Every row reports id 0, whatever the item's id field holds.
        return 0;
    }

    @Override
    public ArrayList<SettingsRowItem> getList() {

        return settingsRowItemList;
    }

    /**
     * A separate holder type from the parent's; the cast in getView assumes recycled views were
     * inflated by this adapter.
     */
    private class ViewHolder {
        public TextView settingName;
        public SwitchCompat switcher;
        public TextView settingChoiceText;
        public ImageView settingImage;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        View rowView = null;

        if (settingsRowItemList != null && position < settingsRowItemList.size()) {
            SettingsRowItem settingRowItem = settingsRowItemList.get(position);
            // No previously created view so create one
            if (view == null) {
                rowView = mInflater.inflate(R.layout.aa_settings_normal_row_item, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.switcher = rowView.findViewById(R.id.setting_switcher);
                viewHolder.settingImage = rowView.findViewById(R.id.setting_image);
                viewHolder.settingName = rowView.findViewById(R.id.setting_name);
                viewHolder.settingChoiceText = rowView.findViewById(R.id.setting_choice_text);
                rowView.setTag(viewHolder);
                // Otherwise, use the view from the last call and rebind the data.
            } else {
                rowView = view;
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();

            // The real switch is never shown here; the forwarding state is drawn with on/off
            // images below.
            holder.switcher.setVisibility(View.GONE);

            // Only "edit" and "none" are recognised here; any other value, including null, leaves
            // no image unless the switch branch below sets one.
            holder.settingImage.setImageResource(0);
            String param = settingRowItem.settingImage;

            holder.settingImage.setVisibility(View.VISIBLE);
            if ("edit".equals(param)) {
                holder.settingImage.setImageResource(R.drawable.aa_icon_menu_edit);
            } else if ("none".equals(param)) {
                holder.settingImage.setImageResource(0);
            }

            String settingKey = settingRowItem.switcher;
            if (settingKey != null) {

                boolean bChecked = false;
                // When forwarding is enabled and the key matches, equals is called on this value,
                // so it must not be null then; for example, with type "forwardBusy" only the busy
                // row is drawn on.
                String type = controller.getCallForwardType();
                // When forwarding is disabled, every switch row draws the off image whatever the
                // forward type is.
                boolean enabled = ProfileSettingsController.isCallForwardingEnabled(activity);

                if (enabled) {
                    if ("call_forwarding_always".equals(settingKey)) {
                        bChecked = type.equals("forwardImmediate");
                    } else if ("call_forwarding_busy".equals(settingKey)) {
                        bChecked = type.equals("forwardBusy");
                    } else if ("call_forwarding_no_answer".equals(settingKey)) {
                        bChecked = type.equals("forwardNoAns");
                    }
                }

                int resId;
                if (bChecked) {
                    resId = R.drawable.aa_and_switch_on;
                } else {
                    resId = R.drawable.aa_and_switch_off;
                }
                holder.settingImage.setImageResource(resId);

                holder.settingImage.setVisibility(View.VISIBLE);
            }

            // The row is identified by its display name matching the localized string, so the name
            // must be exactly that resource text.
            if (activity.getString(R.string.settings_forward_to).equals(settingRowItem.settingName)) {
                String phoneNumber = controller.getCallForwardingNumber();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // For example, a row named "Forward to" followed by a space and the number
                    // formatted by NumberUtils.
                    String displayString = settingRowItem.settingName + " " + NumberUtils.getFormattedPhoneNumberForUx(phoneNumber);
                    holder.settingName.setText(displayString);
                } else {
                    holder.settingName.setText(settingRowItem.settingName);
                }
            } else {
                holder.settingName.setText(settingRowItem.settingName);
            }
            // Cleared on every bind so a recycled row shows no leftover choice text.
            holder.settingChoiceText.setText("");
        }
        return rowView;
    }
}
