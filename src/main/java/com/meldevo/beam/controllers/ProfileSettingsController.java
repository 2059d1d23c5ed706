/*
 * Drives the profile settings screen: it opens and closes the settings sub-panels, shows the
 * profile header, and reads and changes call forwarding and do-not-disturb. The activity and
 * fragment must be set through their setters, and the sub-controllers through theirs, before any
 * click handler or loader runs. Call forwarding state is read from and written to the SDK
 * telephony manager on background threads, and results go back to the fragment on the UI thread.
 * The last forwarding type that was turned on is kept in a preference so the screen has a type to
 * show and toggle even when forwarding is off.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ProfileSettingsAdapter;
import com.meldevo.beam.controllers.settings.AboutSettingsController;
import com.meldevo.beam.controllers.settings.CallFeaturesSettingsController;
import com.meldevo.beam.controllers.settings.FeaturesSettingsController;
import com.meldevo.beam.controllers.settings.HelpAndFeedbackSettingsController;
import com.meldevo.beam.controllers.settings.MeetingRoomsSettingsController;
import com.meldevo.beam.controllers.settings.SettingsListParentController;
import com.meldevo.beam.controllers.settings.SettingsParentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.task.profile.LoadProfilePictureTask;
import com.meldevo.beam.task.profile.LoadProfileTask;
import com.meldevo.beam.task.profile.LoadSettingTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.settings.PreferencesController;
import oblafen.utils.EmergencyCallbackMode;

import org.xmlpull.v1.XmlPullParser;

public class ProfileSettingsController implements ProfileSettingsAdapter.SettingsClickListener{
    private static final String TAG = "ProfileSettingsControll"+"er";
    public static final String FEATURES_SETTINGS = "aa_settings_main";
    public static final String ABOUT_SETTINGS = "aa_settings_about";
    public static final String HELP_AND_FEEDBACK_SETTINGS = "aa_settings_help_and_feedback";
    public static final String MEETING_ROOMS_SETTINGS = "aa_settings_meeting_rooms";
    /**
     * Held weakly so this controller does not keep a finished activity or detached fragment alive;
     * every use goes through get().
     */
    private WeakReference<Activity> activity;
    private WeakReference<ProfileSettingsFragment> fragment;
    private ProfileController profileController;
    private FeaturesSettingsController featuresSettingsController;
    private AboutSettingsController aboutSettingsController;
    private HelpAndFeedbackSettingsController helpAndFeedbackSettingsController;
    private MeetingRoomsSettingsController meetingRoomsSettingsController;
    private SettingsParentController currentSettingsController;
    private ArrayList<SettingsHierarchyItem> settingsHierarchy;
    private OnLoadCallForwardConfigListener onLoadCallForwardConfigListener;
    /**
     * Set by onClickCallForwarding before the number dialog opens and cleared once the forwarding
     * status has been reloaded; setCallForwardingNumber reads it to decide whether saving a number
     * should also flip forwarding.
     */
    private boolean isToggling = false;
    /**
     * While true, loadSettings passes false as the last LoadSettingTask argument; otherwise it
     * passes true.
     */
    private boolean isRestoringInstance = false;

    public ProfileSettingsController(ProfileController profileController) {
        this.profileController = profileController;
    }
    /**
     * Returns false when the profile setup fragment existed and was hidden, and true when there
     * was nothing to hide. The click handlers use true to mean the panel opens from the main
     * screen.
     */
    private boolean closeSetupFragmentIfVisible() {
        if (HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), false);
            return false;
        }
        return true;
    }

    /**
     * True if any one of the three forwarding types is on. Each check may also update the stored
     * last-activated type.
     */
    public static boolean isCallForwardingEnabled(Context context) {
        return isCallForwardingTypeEnabled("forwardImmediate", context) || isCallForwardingTypeEnabled("forwardBusy", context) || isCallForwardingTypeEnabled("forwardNoAns", context);
    }
    /**
     * A type counts as on only when its "forwardStatus" property is exactly "1". As a side effect,
     * an active type is saved as the last-activated type, so later calls to getCallForwardType
     * return it. Any SDK exception is logged and reported as off.
     */
    public static boolean isCallForwardingTypeEnabled(String type, Context context) {
        Log.add(TAG, ": isCallForwardingTypeEnabled: type=", type);
        try {
            String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            boolean isEnabled = "1".equals(VerizonSDK.getInstance().getTelephonyManager().getCallForwardProperty(oblafenClientId, type, "forwardStatus"));
            if (isEnabled) {
                String lastUsedType = PreferencesController.getPreference(context, "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "");
                if (!lastUsedType.equals(type))
                    PreferencesController.setPreference(context, "CALL_FORWARDING_LAST_ACTIVATED_TYPE", type);
            }
            return isEnabled;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Do-not-disturb cannot be changed while an emergency call is in the foreground or emergency
     * callback mode is on.
     */
    private boolean isDoNotDisturbDisabled() {
        boolean isEmergencyCallActive = VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall() && VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().isEmergencyCall();
        boolean isEmergencyCallbackModeEnabled = EmergencyCallbackMode.isEmergencyCallbackModeEnabled(activity.get());
        Log.add(TAG, ": isDoNotDisturbDisabled: isForegroundCallEmergency=", isEmergencyCallActive, " isEmergencyCallbackModeEnabled=", isEmergencyCallbackModeEnabled);
        return  isEmergencyCallbackModeEnabled || isEmergencyCallActive;
    }

    private boolean isDoNotDisturbEnabled() {
        boolean isEnabled = PreferencesController.getBooleanPreference(activity.get(), "DO_NOT_DISTURB_ENABLED", false);
        Log.add(TAG, ": isDoNotDisturbEnabled=", isEnabled);
        return isEnabled;
    }
    private void showProgressDialog() {
        Log.add(TAG, ": showProgressDialog");
        if(activity.get() instanceof HomeActivity) {
            ((HomeActivity)activity.get()).showProgressDialog();
        }
    }

    /**
     * Falls back to "forwardImmediate" when no type has been stored yet.
     */
    public String getCallForwardType() {
        return PreferencesController.getPreference(activity.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "forwardImmediate");
    }

    /**
     * Returns the target of the first active type, checked in the order immediate, busy,
     * no-answer. When none is active it returns the target stored for the last-activated type, so
     * the UI can still show a number while forwarding is off. If the SDK throws, the device's own
     * normalized number is returned.
     */
    public String getCallForwardingNumber() {
        Log.add(TAG, ": getCallForwardingNumber");
        try {
            String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            if (isCallForwardingTypeEnabled("forwardImmediate", activity.get())) {
                return VerizonSDK.getInstance().getTelephonyManager().getCallForwardProperty(oblafenClientId, "forwardImmediate", "forwardTo");
            }
            else if (isCallForwardingTypeEnabled("forwardBusy", activity.get())) {
                return VerizonSDK.getInstance().getTelephonyManager().getCallForwardProperty(oblafenClientId, "forwardBusy", "forwardTo");
            }
            else if (isCallForwardingTypeEnabled("forwardNoAns", activity.get())) {
                return VerizonSDK.getInstance().getTelephonyManager().getCallForwardProperty(oblafenClientId, "forwardNoAns", "forwardTo");
            }
            else {
                String lastUsedType = PreferencesController.getPreference(activity.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", "forwardImmediate");
                return VerizonSDK.getInstance().getTelephonyManager().getCallForwardProperty(oblafenClientId, lastUsedType, "forwardTo");
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            return VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber();
        }
    }

    public SettingsParentController getCurrentSettingsController() {
        return currentSettingsController;
    }

    /**
     * Linear search by resource name. It needs loadSettingsHierarchy to have run first and returns
     * null when nothing matches.
     */
    public SettingsHierarchyItem getHierarchyItem(String resource) {
        for (SettingsHierarchyItem item : settingsHierarchy) {
            if (item.resource.equals(resource)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The SDK reads run off the UI thread. The number is read first because that read can update
     * the stored last-activated type, and getCallForwardType is then called so it sees the update.
     */
    public void loadCallForwardingConfig(){
        Log.add(TAG, ": loadCallForwardingConfig");
        new Thread(){
            @SuppressWarnings("CodeBlock2Expr")
            @Override
            public void run() {
                final String callForwardingNumber = NumberUtils.getFormattedPhoneNumberForUx(getCallForwardingNumber());
                final boolean isCallForwardingEnabled = isCallForwardingEnabled(activity.get());
                final String type = getCallForwardType();
                // The result is dropped if the activity is gone or closing, and in that case
                // isToggling stays set.
                if (activity != null && activity.get() != null && !activity.get().isFinishing() && !activity.get().isDestroyed()) {
                    activity.get().runOnUiThread(() -> {
                        fragment.get().refreshCallForwardingStatus(isCallForwardingEnabled, type, callForwardingNumber);
                        // The toggle is finished only once the new status is on screen, so this
                        // reset and the listener callback happen here on the UI thread.
                        isToggling = false;
                        if (onLoadCallForwardConfigListener != null)
                            onLoadCallForwardConfigListener.onCallForwardConfigLoaded();
                    });
                }
            }
        }.start();
    }

    public void loadDoNotDisturbConfig() {
        Log.add(TAG, ": loadDoNotDisturbConfig");
        // During an emergency the button is greyed out whatever the stored setting is. Otherwise
        // the icon shows the stored on or off state.
        if (isDoNotDisturbDisabled()) {
            fragment.get().setDoNotDisturbButtonIcon(R.drawable.aa_icon_do_not_disturb_disabled);
            fragment.get().setDndBtnEnabled(false);
        } else {
            fragment.get().setDndBtnEnabled(true);
            fragment.get().setDoNotDisturbButtonIcon(isDoNotDisturbEnabled() ? R.drawable.aa_icon_do_not_disturb_enabled : R.drawable.aa_icon_do_not_disturb_off);
        }
    }

    public void loadSettings(String settingsId, String settingsTitle, ListView lv) {
        Log.add(TAG, ": loadSettings: settingsId=", settingsId);
        XmlResourceParser parser;
        Activity activity = this.activity.get();
        if(activity != null){
            // The settings screen is an XML resource looked up by its name, for example
            // "aa_settings_about" for ABOUT_SETTINGS. The parsing and list filling are done by
            // LoadSettingTask.
            int id = activity.getResources().getIdentifier(settingsId,"xml", activity.getPackageName());
            parser = activity.getResources().getXml(id);
            LoadSettingTask loadSettingsTask = new LoadSettingTask( activity, parser, lv, settingsTitle, this, !isRestoringInstance);
            loadSettingsTask.execute();
        }
    }

    public void loadSettingsHierarchy() {
        Log.add(TAG, ": loadSettingsHierarchy");
        // The hierarchy is loaded once. The list is created before parsing, so later calls return
        // early even if the first parse stopped partway or the activity was null.
        if (settingsHierarchy == null) {
            settingsHierarchy = new ArrayList<>();
        } else
            return;

        XmlPullParser parser;
        Activity activity = this.activity.get();
        if(activity != null) {
            parser = activity.getResources().getXml(R.xml.aa_settings_hierarchy);
            try {
                int parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    String tagName = parser.getName();
                    if (parserEvent == XmlPullParser.START_TAG) {
                        if (tagName.equalsIgnoreCase("item")) {
                            SettingsHierarchyItem item = new SettingsHierarchyItem();
                            // The "title" attribute holds a string resource name, which is
                            // resolved to its text. "level" must be an integer. A missing or bad
                            // value throws, and the catch below then ends parsing, keeping the
                            // items already added.
                            int stringId = activity.getResources().getIdentifier(parser.getAttributeValue(null, "title"), "string",
                                    activity.getPackageName());
                            int level = Integer.parseInt(parser.getAttributeValue(null, "level"));
                            item.title = activity.getString(stringId);
                            item.resource = parser.getAttributeValue(null, "resource");
                            item.level = level;
                            settingsHierarchy.add(item);
                        }
                    }
                    parserEvent = parser.next();
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    @Override
    public void onClickAboutSettings() {
        Log.add(TAG, ": onClickAboutSettings isAnimating=", fragment.get().isAnimating());
        // Clicks are ignored while the fragment animates, so panels cannot be swapped in the
        // middle of a transition.
        if (fragment.get().isAnimating()) {
            return;
        }
        boolean fromMain = closeSetupFragmentIfVisible();
        // Clicking the open panel's own entry closes it, so the entry works as a toggle.
        if (currentSettingsController instanceof AboutSettingsController && currentSettingsController.isOpened()) {
            currentSettingsController.closeAllSettingsView();

        } else {
            // fromMain stays true only when the setup fragment was not shown and no other settings
            // panel is open. For example, switching from an open Features panel to About gives
            // false.
            fromMain = fromMain && (currentSettingsController == null || !currentSettingsController.isOpened());
            currentSettingsController = aboutSettingsController;
            aboutSettingsController.loadSettings(ABOUT_SETTINGS, fromMain, null);
        }
    }

    /**
     * With no forwarding number stored, the user must enter one first. The dialog's save then
     * reaches setCallForwardingNumber with isToggling already true, so forwarding is turned on.
     */
    public void onClickCallForwarding() {
        String number = getCallForwardingNumber();
        Log.add(TAG, ": onClickCallForwarding number=",number);
        isToggling = true;
        if (TextUtils.isEmpty(number)) {
            onClickEditCallForwardingNumber();
        } else
            toggleForwardCalls();
    }
    public void onClickEditCallForwardingNumber() {
        String number = getCallForwardingNumber();
        Log.add(TAG, ": onClickEditCallForwardingNumber number=", number);
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallForwardingBundle(number));
    }

    @Override
    public void onClickFeatureSettings() {
        Log.add(TAG, ": onClickFeatureSettings isAnimating=", fragment.get().isAnimating());
        if (fragment.get().isAnimating()) {
            return;
        }
        boolean fromMain = closeSetupFragmentIfVisible();
        if (currentSettingsController instanceof FeaturesSettingsController && currentSettingsController.isOpened()) {
            currentSettingsController.closeAllSettingsView();
        } else {
            fromMain = fromMain && (currentSettingsController == null || !currentSettingsController.isOpened());
            currentSettingsController = featuresSettingsController;
            featuresSettingsController.loadSettings(FEATURES_SETTINGS, fromMain, null);
        }
    }

    @Override
    public void onClickHelpAndFeedbackSettings() {
        Log.add(TAG, ": onClickHelpAndFeedbackSettings isAnimating=", fragment.get().isAnimating());
        if (fragment.get().isAnimating()) {
            return;
        }
        boolean fromMain = closeSetupFragmentIfVisible();
        if (currentSettingsController instanceof HelpAndFeedbackSettingsController && currentSettingsController.isOpened()) {
            currentSettingsController.closeAllSettingsView();
        } else {
            fromMain = fromMain && (currentSettingsController == null || !currentSettingsController.isOpened());
            currentSettingsController = helpAndFeedbackSettingsController;
            helpAndFeedbackSettingsController.loadSettings(HELP_AND_FEEDBACK_SETTINGS, fromMain, null);
        }
    }

    @Override
    public void onClickMeetingRoomsSettings() {
        Log.add(TAG, ": onClickMeetingRoomsSettings isAnimating=", fragment.get().isAnimating());
        if (fragment.get().isAnimating()) {
            return;
        }
        // Unlike the other panels, meeting rooms opens through loadMeetingRoomSettings and is not
        // given a fromMain value.
        closeSetupFragmentIfVisible();
        if (currentSettingsController instanceof MeetingRoomsSettingsController && currentSettingsController.isOpened()) {
            currentSettingsController.closeAllSettingsView();
        } else {
            if (currentSettingsController != null) {
                currentSettingsController.isOpened();
            }
            currentSettingsController = meetingRoomsSettingsController;
            meetingRoomsSettingsController.loadMeetingRoomSettings();
        }
    }

    /**
     * If a settings panel is open, it is closed and the setup fragment is shown without the flag
     * the other cases pass. Otherwise the setup fragment is toggled: hidden if it exists, shown if
     * it does not, both with that flag set to true.
     */
    public void openEditFrag() {
        if (currentSettingsController != null && currentSettingsController.isOpened()) {
            currentSettingsController.closeAllSettingsView();
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), ProfileSetupFragment.getBundle(), false);
        } else {
            if (HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name()) != null) {
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), true);
            } else {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), ProfileSetupFragment.getBundle(), true);
            }
        }
    }

    public void refreshCallFeatureSettings() {
        Log.add(TAG, ": refreshCallFeatureSettings");
        if (getCurrentSettingsController() instanceof CallFeaturesSettingsController) {
            ((CallFeaturesSettingsController) getCurrentSettingsController()).refreshCallFeatureSettings();
        }
    }

    public void refreshHomeScreenStateBanner() {
        Log.add(TAG, ": refreshHomeScreenStateBanner");
        if(activity.get() instanceof HomeActivity) {
            ((HomeActivity)activity.get()).refreshExtraTopBanner();
        }
    }

    public void setAboutSettingsController(AboutSettingsController aboutSettingsController) {
        this.aboutSettingsController = aboutSettingsController;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Turns the given type on or off and then turns the other two types off with the same number,
     * so at most one type stays active. Only the result of the first call is returned, and only a
     * successful first call is saved as the last-activated type. Exceptions are logged and give
     * false.
     */
    public boolean setCallForwardingData(String type, boolean enable, String number) {
        Log.add(TAG, ": setCallForwardingData: type=", type, " status=", enable, " number=", number);
        boolean operationSuccessful = false;
        try {
            String oblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            operationSuccessful = VerizonSDK.getInstance().getTelephonyManager().setCallForward(oblafenClientId, type, enable, number);
            if (!type.equals("forwardImmediate")){
                VerizonSDK.getInstance().getTelephonyManager().setCallForward(oblafenClientId, "forwardImmediate", false, number);
            }
            if (!type.equals("forwardNoAns")){
                VerizonSDK.getInstance().getTelephonyManager().setCallForward(oblafenClientId, "forwardNoAns", false, number);
            }
            if (!type.equals("forwardBusy")){
                VerizonSDK.getInstance().getTelephonyManager().setCallForward(oblafenClientId, "forwardBusy", false, number);
            }
            if (operationSuccessful)
                PreferencesController.setPreference(activity.get(), "CALL_FORWARDING_LAST_ACTIVATED_TYPE", type);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return operationSuccessful;
    }

    /**
     * Worked cases: isToggling true with forwarding off gives status true, so forwarding is turned
     * on with the new number. isToggling false with forwarding on gives true, keeping it on with
     * the new number. isToggling false with forwarding off gives false, so only the number is
     * saved. A toast is shown only when the write fails.
     */
    public void setCallForwardingNumber(final String number) {
        showProgressDialog();
        new Thread(){
            @Override
            public void run() {
                boolean status = isToggling != isCallForwardingEnabled(activity.get());
                if (!setCallForwardingData(getCallForwardType(), status, number)){
                    activity.get().runOnUiThread(() -> Toast.makeText(activity.get(), activity.get().getString(R.string.main_menu_call_forwarding_toast), Toast.LENGTH_LONG).show());
                }
            }
        }.start();
    }

    public void setCurrentSettingsController(SettingsParentController controller) {
        currentSettingsController = controller;
    }

    /**
     * Maps a hierarchy item to its sub-controller by resource name. An unknown resource leaves the
     * current controller unchanged.
     */
    public void setCurrentSettingsController(@NonNull SettingsHierarchyItem item) {
        SettingsListParentController controller = null;
        if (item.resource.equals(FEATURES_SETTINGS)) {
            controller = featuresSettingsController;
        } else if (item.resource.equals(ABOUT_SETTINGS)) {
            controller = aboutSettingsController;
        } else if (item.resource.equals(HELP_AND_FEEDBACK_SETTINGS)) {
            controller = helpAndFeedbackSettingsController;
        } else if (item.resource.equals(MEETING_ROOMS_SETTINGS)) {
            controller = meetingRoomsSettingsController;
        } else {
            return;
        }
        currentSettingsController = controller;
    }

    public void setFeaturesSettingsController(FeaturesSettingsController featuresSettingsController) {
        this.featuresSettingsController = featuresSettingsController;
    }

    public void setFragment(ProfileSettingsFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    public void setHelpAndFeedbackSettingsController(HelpAndFeedbackSettingsController helpAndFeedbackSettingsController) {
        this.helpAndFeedbackSettingsController = helpAndFeedbackSettingsController;
    }

    public void setMeetingRoomsSettingsController(MeetingRoomsSettingsController meetingRoomsSettingsController) {
        this.meetingRoomsSettingsController = meetingRoomsSettingsController;
    }

    public void setOnLoadCallForwardConfigListener(OnLoadCallForwardConfigListener listener) {
        Log.add(TAG, ": setOnLoadCallForwardConfigListener listener=", listener);
        onLoadCallForwardConfigListener = listener;
    }

    /**
     * Starts the text task first and then the picture task. Both use profileController to fill the
     * views they are given.
     */
    public void setProfileContent(ImageView photo, TextView name, TextView callingCli, TextView normalDnsDn, TextView connectionStatus) {
        Log.add(TAG, ": setProfileContent");
        LoadProfileTask loadProfileTask = new LoadProfileTask(profileController, name, callingCli, normalDnsDn, connectionStatus);
        loadProfileTask.execute();
        setProfilePicture(photo);
    }

    public void setProfilePicture(ImageView photo) {
        Log.add(TAG, ": setProfilePicture");
        LoadProfilePictureTask loadProfilePictureTask = new LoadProfilePictureTask(fragment.get().getContext(), profileController, photo);
        loadProfilePictureTask.execute();
    }

    public void setRestoringInstance(boolean isRestoringInstance) {
        Log.add(TAG, ": setRestoringInstance: ", isRestoringInstance);
        this.isRestoringInstance = isRestoringInstance;
    }

    /**
     * Flips the stored flag, then redraws the button and the home banner so both show the new
     * state. The emergency lock is not checked here; it only affects the button through
     * loadDoNotDisturbConfig.
     */
    public void toggleDoNotDisturb() {
        final boolean isDoNotDisturbEnabled = isDoNotDisturbEnabled();
        Log.add(TAG, ": toggleDoNotDisturb: wasDoNotDisturbEnabled=", isDoNotDisturbEnabled);
        PreferencesController.setPreference(activity.get(), "DO_NOT_DISTURB_ENABLED", !isDoNotDisturbEnabled);
        loadDoNotDisturbConfig();
        refreshHomeScreenStateBanner();
    }

    /**
     * Toggles the last-activated type, which is "forwardImmediate" if none has been stored.
     */
    public void toggleForwardCalls() {
        Log.add(TAG, ": toggleForwardCalls");
        toggleForwardCalls(getCallForwardType());
    }

    public void toggleForwardCalls(final String type) {
        Log.add(TAG, ": toggleForwardCalls type=", type);
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                // Choosing a different type than the last-activated one always turns it on. For
                // example, busy active and immediate chosen gives true, which enables immediate
                // and turns busy off. Choosing the same type turns it off if forwarding is on and
                // on if it is off. The current number is reused.
                boolean newStatus = !type.equals(getCallForwardType()) || !isCallForwardingEnabled(activity.get());
                setCallForwardingData(type, newStatus, getCallForwardingNumber());
            }
        }.start();
    }
    /**
     * Called on the UI thread after loadCallForwardingConfig has passed the new status to the
     * fragment and cleared isToggling.
     */
    public interface OnLoadCallForwardConfigListener {
        void onCallForwardConfigLoaded();
    }
}
