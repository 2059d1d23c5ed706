/*
 * Turns an XML settings description into a list of rows in the background, then binds those rows
 * to a list view on the UI thread. doInBackground walks the pull parser's events and builds one
 * SettingsRowItem per top-level item element from the text of its child elements. Rows are hidden
 * or disabled by OS level, build-only tags, device type, dialer mode, voicemail provisioning and
 * emergency state. onPostExecute chooses the call forwarding adapter when the screen title matches
 * and tells the current settings controller that the settings opened. It can also slide the list
 * in from above once the list has been laid out.
 */
package com.meldevo.beam.task.profile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.adapters.SettingsCallForwardingAdapter;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.utils.EmergencyCallbackMode;

import org.xmlpull.v1.XmlPullParser;

public class LoadSettingTask extends AsyncTask<Void, Void, Void> {

    private final XmlPullParser _parser;
    private final ListView _settingsListView;
    private final Activity activity;
    /**
     * True between a choice start tag and its end tag. Within that span, an item end tag adds a
     * string id to the current row's choice list instead of finishing a row.
     */
    private boolean isChoiceTag = false;
    /**
     * Holds the text of the most recent TEXT event, and each end tag reads it as its element's
     * content. It is never reset, so an element with no text of its own sees the text that came
     * before it.
     */
    private String value = null;
    /**
     * Used only to pick the adapter type.
     */
    private String settingsTitle = null;
    /**
     * Taken from the first settings element that has been seen; later settings elements do not
     * overwrite it.
     */
    private String title = null;
    /**
     * Filled on the worker thread and handed to the adapter in onPostExecute, after parsing has
     * finished.
     */
    private ArrayList<SettingsRowItem> settingsRowItemList = null;
    private ProfileSettingsController profileSettingsController;
    private boolean animate;

    public LoadSettingTask(final Activity activity,
                           final XmlPullParser parser,
                           final ListView listView, String settingsTitle,
                           final ProfileSettingsController profileSettingsController,
                           final boolean animate) {

        _parser = parser;
        _settingsListView = listView;
        this.activity = activity;
        this.settingsTitle = settingsTitle;
        settingsRowItemList = new ArrayList<SettingsRowItem>();
        this.profileSettingsController = profileSettingsController;
        this.animate = animate;
    }

    @Override
    public Void doInBackground(Void... options) {

        try {
            SettingsRowItem item = null;
            // The loop begins at the parser's current event rather than advancing first, so that
            // event is handled too. name is used only for START_TAG and END_TAG, which always have
            // one.
            int event = _parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = _parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("settings")) {
                            if(title == null) {
                                this.title = _parser.getAttributeValue(null, "title");
                            }

                        }

                        // An item nested inside a choice is an option, not a new row, so the flag
                        // keeps it from replacing the row being built.
                        if (isChoiceTag == false && name.equalsIgnoreCase("item")) {
                            item = new SettingsRowItem();
                        }

                        else if (name.equalsIgnoreCase("choice")) {
                            isChoiceTag = true;
                            item.choiceSetting = _parser.getAttributeValue(null, "setting");
                            // Starts an empty option list that the nested item end tags fill.
                            item.choiceIds = new ArrayList<Integer>();
                        }
                        break;

                    case XmlPullParser.TEXT:

                        value = _parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if(name.equalsIgnoreCase("item")) {

                            if (isChoiceTag) {
                                // Resolves the option text to a string resource id in the app
                                // package; getIdentifier returns 0 when no such resource exists.
                                int id = activity.getResources().getIdentifier(value, "string", activity.getPackageName());
                                item.choiceIds.add(id);
                            }
                            else {
                                // Every child end tag comes before the item's own end tag, so all
                                // hiding conditions have been applied by now. Example: min-os 23
                                // on an API 21 device sets isInvisible, and the row is never
                                // added.
                                if(item.isInvisible == false)
                                    settingsRowItemList.add(item);
                            }
                        }

                        else if (name.equalsIgnoreCase("id")) {
                            // parseInt throws on non-numeric text, and the catch below then ends
                            // parsing with only the rows added so far.
                            item.id = Integer.parseInt(value);
                        }
                        else if (name.equalsIgnoreCase("setting-name")) {
                            // An unknown name resolves to id 0, and getString then throws, which
                            // stops parsing in the same way.
                            int id = activity.getResources().getIdentifier(value, "string", activity.getPackageName());
                            item.settingName = activity.getString(id);
                        }
                        else if (name.equalsIgnoreCase("image")) {
                            item.settingImage = value;
                        }
                        else if (name.equalsIgnoreCase("badge")) {
                            item.settingBadge = value;
                        }
                        else if (name.equalsIgnoreCase("switch")) {
                            item.switcher = value;
                        }
                        else if (name.equalsIgnoreCase("default")) {
                            item.defaultValue = value;
                        }
                        else if (name.equalsIgnoreCase("sub-settings")) {
                            item.subSettings = value;
                        }
                        else if (name.equalsIgnoreCase("info-dialog")) {
                            // Stores the resource id rather than the text, and the id is 0 when
                            // the name does not resolve.
                            item.infoDialogTextId = activity.getResources().getIdentifier(value, "string", activity.getPackageName());
                        }
                        else if (name.equalsIgnoreCase("custom")) {
                            item.customType = value;
                        }
                        else if (name.equalsIgnoreCase("checkbox")) {
                            item.checkbox = value;
                        }
                        else if (name.equalsIgnoreCase("choice")) {
                            // Ends the choice span so the next item start tag begins a new row.
                            isChoiceTag = false;
                        }
                        else if (name.equalsIgnoreCase("min-os")) {
                            int os = Integer.parseInt(value);
                            // Example: min-os 21 on an SDK 19 device hides the row.
                            if(Build.VERSION.SDK_INT < os) {
                                item.isInvisible = true;
                            }
                        }
                        else if (name.equalsIgnoreCase("max-os")) {
                            int os = Integer.parseInt(value);
                            // Example: max-os 22 on an SDK 23 device hides the row.
                            if(Build.VERSION.SDK_INT > os) {
                                item.isInvisible = true;
                            }
                        }
                        else if (name.equalsIgnoreCase("config")) {
                        }
                        else if (name.equalsIgnoreCase("invisible") || name.equalsIgnoreCase("testing-build-only") || name.equalsIgnoreCase("debug-build-only")) {
                            // These tags hide the row whatever text they hold.
                            item.isInvisible = true;
                        }
                        else if (name.equalsIgnoreCase("vvm")) {
                            // Checked once at parse time, so a later change in provisioning shows
                            // only after the settings are loaded again.
                            if(!VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
                                item.isInvisible = true;
                            }
                        }

                        else if (name.equalsIgnoreCase("enhanced-only")) {
                            if(!VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                                item.isInvisible = true;
                            }
                        }

                        else if (name.equalsIgnoreCase("ott-only")) {
                            // The opposite of enhanced-only, so a row carrying either tag appears
                            // in just one dialer mode.
                            if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                                item.isInvisible = true;
                            }
                        }

                        else if (name.equalsIgnoreCase("ecbm")) {
                            // An emergency state leaves the row visible but disabled. This happens
                            // either when emergency callback mode is on or when the foreground
                            // call is an emergency call.
                            boolean showEcbm = false;
                            if(VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
                                if(VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().isEmergencyCall()) {
                                    showEcbm = true;
                                }
                            }
                            if(EmergencyCallbackMode.isEmergencyCallbackModeEnabled(activity) || showEcbm) {
                                item.isDisabled = true;
                            }
                        }

                        else if (name.equalsIgnoreCase("phone-only")) {
                            // Hides the row on any device type other than a phone.
                            if(DeviceType.getDeviceType(activity) != DeviceType.DEVICE_TYPE.PHONE) {
                                item.isInvisible = true;
                            }
                        }

                        break;
                }
                // The parser advances at the end of the loop, so each event, including the first,
                // is handled exactly once.
                event = _parser.next();
            }
        }
        catch (Exception e) {
            // Any exception ends parsing, and onPostExecute still shows the rows collected before
            // the failure.
            Log.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        final SettingsAdapter settingsAdapter;

        // The call forwarding screen is recognised by comparing its title with the localized call
        // forwarding string.
        if(settingsTitle.equals(activity.getString(R.string.settings_call_forwarding)))
            settingsAdapter = new SettingsCallForwardingAdapter(activity, settingsRowItemList, profileSettingsController);
        else
            settingsAdapter = new SettingsAdapter(activity, settingsRowItemList, profileSettingsController);
        _settingsListView.setAdapter(settingsAdapter);

        // Called after the adapter has been set.
        if(profileSettingsController.getCurrentSettingsController() != null)
            profileSettingsController.getCurrentSettingsController().onSettingsOpened();


        if (animate) {
            Log.add("LoadSettingsTask", "onPostExecute: animate");
            // The list's height is unknown until layout, so the animation waits for the next
            // global layout pass.
            _settingsListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so it runs only once.
                    _settingsListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // A zero height leaves nothing to slide, so no animation runs.
                    if (_settingsListView.getMeasuredHeight() != 0) {
                        // The list starts one full height above its place and moves to 0. Example:
                        // a 600 px list goes from -600 to 0 over 200 ms and slows near the end.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(_settingsListView, "translationY", -_settingsListView.getMeasuredHeight(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(200);
                        animator.start();
                    }
                }
            });
        }
    }
}
