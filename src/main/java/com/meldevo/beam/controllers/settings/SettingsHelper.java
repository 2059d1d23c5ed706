/*
 * Builds the fixed tree of settings controllers, and later rebuilds the visible screen after a
 * state restore. prepareSettingsControllerHierarchy creates every controller with the same
 * activity, fragment, container, view stack and detail container. It registers the four top-level
 * controllers with ProfileSettingsController, fills each parent's child list at the *_SUB_POS
 * positions, and points each child back at its parent. restoreSettings relies on those same
 * positions. Given the saved hierarchy item and the controller above it, it fetches the child by
 * position and reloads its screen, passing the saved menu rows for that level. The position
 * constants therefore have to agree with both methods.
 */
package com.meldevo.beam.controllers.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Holds only static members and keeps no instance state.
 */
public class SettingsHelper {
    /**
     * Prefix for the log line written by restoreSettings.
     */
    private static String TAG = "SettingsHelper";

    /**
     * Slots 0 to 5 of FeaturesSettingsController's child list. These are mutable statics: a change
     * after the tree is built would make restoreSettings read a different slot from the one that
     * was filled.
     */
    public static int DEBUG_CONTROLLER_SUB_POS = 0;
    public static int CALL_SETTING_CONTROLLER_SUB_POS = 1;
    public static int CALL_FEATURES_CONTROLLER_SUB_POS = 2;
    public static int MESSAGING_CONTROLLER_SUB_POS = 3;
    public static int EMERGENCY_CONTROLLER_SUB_POS = 4;
    public static int DEACTIVATE_CONTROLLER_SUB_POS = 5;

    /**
     * The zero does not clash with DEBUG_CONTROLLER_SUB_POS because each parent has its own list.
     * This is slot 0 of AboutSettingsController's list, and LICENCES_VIEW_CONTROLLER_SUB_POS is
     * slot 0 of LicensesSettingsController's.
     */
    public static int LICENCES_CONTROLLER_SUB_POS = 0;
    public static int LICENCES_VIEW_CONTROLLER_SUB_POS = 0;

    /**
     * Slot 0 of HelpAndFeedbackSettingsController's list, its only child.
     */
    public static int TUTORIAL_CONTROLLER_SUB_POS = 0;

    /**
     * Slot 0 of CallSettingsController's list; MUSIC_HOLD_CONTROLLER_SUB_POS below is slot 1 of
     * the same list.
     */
    public static int RINGTONE_CONTROLLER_SUB_POS = 0;

    /**
     * Slot 0 of CallFeaturesSettingsController's list. That parent's four children use 0 to 3:
     * anonymous call at 1, voicemail at 2 and call quality at 3.
     */
    public static int CALL_FORWARDING_CONTROLLER_SUB_POS = 0;
    /**
     * Slot 0 of MessagingSettingsController's list, its only child.
     */
    public static int QUICK_RESPONSE_CONTROLLER_SUB_POS = 0;

    /**
     * From here the values are grouped by name, not by parent. VOICEMAIL, CALL_QUALITY and
     * ANONYMOUS_CALL index CallFeaturesSettingsController's list. MUSIC_HOLD indexes
     * CallSettingsController's, and NOTIFICATION_SOUND and GREETING index
     * VoicemailSettingsController's.
     */
    public static int VOICEMAIL_CONTROLLER_SUB_POS = 2;
    public static int MUSIC_HOLD_CONTROLLER_SUB_POS = 1;
    public static int NOTIFICATION_SOUND_CONTROLLER_SUB_POS = 0;
    public static int GREETING_CONTROLLER_SUB_POS = 1;
    public static int CALL_QUALITY_CONTROLLER_SUB_POS = 3;
    public static int ANONYMOUS_CALL_CONTROLLER_SUB_POS = 1;

    /**
     * Must run before restoreSettings, which reads the child lists and parent links set up here.
     * Every controller receives the same settingViewStack reference, so views pushed by any of
     * them end up on one shared stack.
     */
    public static void prepareSettingsControllerHierarchy(ProfileSettingsController psController, Activity activity,
            ProfileSettingsFragment fsFragment, ViewGroup settingsViewContainer,
            Stack<ProfileSettingsFragment.ViewHolder> settingViewStack, RelativeLayout detailViewContainer) {
        // Create main group controllers first
        FeaturesSettingsController featuresSettingsController = new FeaturesSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        AboutSettingsController aboutSettingsController = new AboutSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        HelpAndFeedbackSettingsController helpAndFeedbackSettingsController = new HelpAndFeedbackSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        MeetingRoomsSettingsController meetingRoomsSettingsController = new MeetingRoomsSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);

        // Of the controllers created in this method, only these four are handed to
        // ProfileSettingsController. Every other one is reachable only through a parent's child
        // list.
        psController.setFeaturesSettingsController(featuresSettingsController);
        psController.setMeetingRoomsSettingsController(meetingRoomsSettingsController);
        psController.setHelpAndFeedbackSettingsController(helpAndFeedbackSettingsController);
        psController.setAboutSettingsController(aboutSettingsController);

        // Create individual Settings controllers to handle the onCheckedChanged and onItemClick events
        DebugSettingsController debugSettingsController = new DebugSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        CallSettingsController callSettingsController = new CallSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        CallFeaturesSettingsController callFeaturesSettingsController = new CallFeaturesSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        MessagingSettingsController messagingSettingsController = new MessagingSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        EmergencyAddressSettingsController emergencyAddressSettingsController = new EmergencyAddressSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        DeactivateDevicesSettingsController deactivateDevicesSettingsController = new DeactivateDevicesSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);

        // Each controller below is created once here; a controller's child list and its parent
        // link both refer to these same instances.
        TutorialSettingsController tutorialSettingsController = new TutorialSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);

        RingtoneSettingsController ringtoneSettingsController = new RingtoneSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        MusicHoldSettingsController musicHoldSettingsController = new MusicHoldSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        CallForwardingSettingsController callForwardingSettingsController = new CallForwardingSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        QuickResponsesSettingsController quickResponsesController = new QuickResponsesSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        VoicemailSettingsController voicemailSettingsController = new VoicemailSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        CallQualitySettingsController callQualitySettingsController = new CallQualitySettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        AnonymousCallSettingsController anonymousCallSettingsController = new AnonymousCallSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        LicensesSettingsController licensesSettingsController = new LicensesSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        LicensesViewSettingsController licensesViewSettingsController = new LicensesViewSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        NotificationSoundSettingsController notificationSoundSettingsController = new NotificationSoundSettingsController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);
        GreetingSettingController greetingSettingController = new GreetingSettingController(psController, activity, fsFragment, settingsViewContainer, settingViewStack, detailViewContainer);

        // Initiate POS array of controller in parents controller
        featuresSettingsController.addSubControllerToList(DEBUG_CONTROLLER_SUB_POS, debugSettingsController);
        // Like every parent below, Features receives its children in ascending position order from
        // 0 with no gaps, so each position names the next slot in its list.
        featuresSettingsController.addSubControllerToList(CALL_SETTING_CONTROLLER_SUB_POS, callSettingsController);
        featuresSettingsController.addSubControllerToList(CALL_FEATURES_CONTROLLER_SUB_POS, callFeaturesSettingsController);
        featuresSettingsController.addSubControllerToList(MESSAGING_CONTROLLER_SUB_POS, messagingSettingsController);
        featuresSettingsController.addSubControllerToList(EMERGENCY_CONTROLLER_SUB_POS, emergencyAddressSettingsController);
        featuresSettingsController.addSubControllerToList(DEACTIVATE_CONTROLLER_SUB_POS, deactivateDevicesSettingsController);

        // About has a single child, and Licenses in turn holds LicensesView at slot 0, forming a
        // three-level branch.
        aboutSettingsController.addSubControllerToList(LICENCES_CONTROLLER_SUB_POS, licensesSettingsController);

        licensesSettingsController.addSubControllerToList(LICENCES_VIEW_CONTROLLER_SUB_POS, licensesViewSettingsController);

        // Ringtone at 0 and music on hold at 1 match the level 2 lookups in restoreSettings made
        // when CallSettingsController is the current controller.
        callSettingsController.addSubControllerToList(RINGTONE_CONTROLLER_SUB_POS, ringtoneSettingsController);
        callSettingsController.addSubControllerToList(MUSIC_HOLD_CONTROLLER_SUB_POS, musicHoldSettingsController);

        // Voicemail, added at 2, is itself a parent below. This makes the deepest branch:
        // Features, then CallFeatures, then Voicemail, then notification sound or greeting.
        callFeaturesSettingsController.addSubControllerToList(CALL_FORWARDING_CONTROLLER_SUB_POS, callForwardingSettingsController);
        callFeaturesSettingsController.addSubControllerToList(ANONYMOUS_CALL_CONTROLLER_SUB_POS, anonymousCallSettingsController);
        callFeaturesSettingsController.addSubControllerToList(VOICEMAIL_CONTROLLER_SUB_POS, voicemailSettingsController);
        callFeaturesSettingsController.addSubControllerToList(CALL_QUALITY_CONTROLLER_SUB_POS, callQualitySettingsController);

        // Messaging's single child, fetched at level 2 by restoreSettings for
        // "aa_settings_quick_responses".
        messagingSettingsController.addSubControllerToList(QUICK_RESPONSE_CONTROLLER_SUB_POS, quickResponsesController);

        // Voicemail's two children sit at 0 and 1, and restoreSettings reaches them only at level
        // 3.
        voicemailSettingsController.addSubControllerToList(NOTIFICATION_SOUND_CONTROLLER_SUB_POS, notificationSoundSettingsController);
        voicemailSettingsController.addSubControllerToList(GREETING_CONTROLLER_SUB_POS, greetingSettingController);

        // Help and feedback's single child, fetched at level 1 for "aa_settings_tutorials".
        helpAndFeedbackSettingsController.addSubControllerToList(TUTORIAL_CONTROLLER_SUB_POS, tutorialSettingsController);

        // Set default parents controller
        // Features settings
        featuresSettingsController.setParentController(null);

        // About settings
        aboutSettingsController.setParentController(null);

        // A null parent marks the four top-level controllers.
        helpAndFeedbackSettingsController.setParentController(null);
        // MeetingRooms is top-level but receives no children in this method; restoreSettings
        // reloads it through its own loader.
        meetingRoomsSettingsController.setParentController(null);

        // Debug
        debugSettingsController.setParentController(featuresSettingsController);

        // Call
        callSettingsController.setParentController(featuresSettingsController);

        // Call Features
        callFeaturesSettingsController.setParentController(featuresSettingsController);

        // Messaging
        messagingSettingsController.setParentController(featuresSettingsController);

        // Emergency Address
        emergencyAddressSettingsController.setParentController(featuresSettingsController);

        // Deactivate Devices
        deactivateDevicesSettingsController.setParentController(featuresSettingsController);

        // Licenses
        licensesSettingsController.setParentController(aboutSettingsController);

        // Location License view
        // Google License view
        licensesViewSettingsController.setParentController(licensesSettingsController);

        // Tutorial
        tutorialSettingsController.setParentController(helpAndFeedbackSettingsController);

        // Each child's parent must be the same controller whose list it was added to above. The
        // two links are set separately, and this method does not check that they agree.
        ringtoneSettingsController.setParentController(callSettingsController);

        musicHoldSettingsController.setParentController(callSettingsController);

        // These four parent links mirror the four CallFeaturesSettingsController list entries set
        // earlier.
        callForwardingSettingsController.setParentController(callFeaturesSettingsController);
        callQualitySettingsController.setParentController(callFeaturesSettingsController);
        anonymousCallSettingsController.setParentController(callFeaturesSettingsController);
        voicemailSettingsController.setParentController(callFeaturesSettingsController);

        quickResponsesController.setParentController(messagingSettingsController);

        // Both Voicemail children point back to VoicemailSettingsController, matching its list
        // entries at 0 and 1.
        notificationSoundSettingsController.setParentController(voicemailSettingsController);
        greetingSettingController.setParentController(voicemailSettingsController);
    }

    // For Restore instance State
    public static void restoreSettings(SettingsHierarchyItem item, ArrayList<ArrayList<SettingsRowItem>> customMenuItem, SettingsParentController currentController, Bundle savedInstanceState) {
        // Logs the inputs before the null check, so a restore with no item is still recorded.
        Log.add(TAG, ": restoreSettings: item=", item, ", customMenuItem=", customMenuItem, ", currentController=", currentController);

        // Without a saved hierarchy item there is no screen to rebuild.
        if (item == null) {
            return;
        }

        // These three controllers are reloaded through their own loaders whatever item.level is,
        // and customMenuItem is not read for them. Each return skips the level dispatch below.
        if (currentController instanceof DeactivateDevicesSettingsController) {
            ((DeactivateDevicesSettingsController) currentController).loadDeactivateDevicesSettings();
            return;
        } else if (currentController instanceof GreetingSettingController) {
            ((GreetingSettingController) currentController).loadGreetingSettings();
            return;
        } else if (currentController instanceof MeetingRoomsSettingsController) {
            ((MeetingRoomsSettingsController)currentController).loadMeetingRoomSettings();
            return;
        }

        // item.level picks both the branch and, for list screens, the entry of customMenuItem:
        // level n reads customMenuItem.get(n), so the list needs at least n + 1 entries. Above
        // level 0, currentController is treated as the parent of the screen being restored. A
        // level above 3, or a resource that matches no branch, loads nothing.
        if (item.level == 0) {
            // At level 0, currentController is the screen itself, so its loadSettings runs
            // directly with needPush false and the first saved row list.
            if (currentController instanceof FeaturesSettingsController) {
                ((FeaturesSettingsController)currentController).loadSettings("aa_settings_main", false, customMenuItem.get(0));
            } else if (currentController instanceof AboutSettingsController) {
                ((AboutSettingsController)currentController).loadSettings("aa_settings_about", false, customMenuItem.get(0));
            } else if (currentController instanceof HelpAndFeedbackSettingsController) {
                ((HelpAndFeedbackSettingsController)currentController).loadSettings("aa_settings_help_and_feedback", false, customMenuItem.get(0));
            } else if (currentController instanceof MeetingRoomsSettingsController) {
                ((MeetingRoomsSettingsController)currentController).loadMeetingRoomSettings();
            }
        } else if (item.level == 1) {
            // Example: a saved item at level 1 with resource "aa_settings_call" expects
            // FeaturesSettingsController as currentController.
            // get(CALL_SETTING_CONTROLLER_SUB_POS), which is get(1), returns
            // CallSettingsController, and it reloads from customMenuItem.get(1).
            if (item.resource.equals("aa_settings_debug")) {
                // The cast assumes the slot holds this exact type; a different parent as
                // currentController makes it throw ClassCastException.
                DebugSettingsController subController = (DebugSettingsController)currentController.getSubControllerList().get(SettingsHelper.DEBUG_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(1));
            } else if (item.resource.equals("aa_settings_call")) {
                CallSettingsController subController = (CallSettingsController)currentController.getSubControllerList().get(SettingsHelper.CALL_SETTING_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(1));
            } else if (item.resource.equals("aa_settings_call_features")) {
                CallFeaturesSettingsController subController = (CallFeaturesSettingsController)currentController.getSubControllerList().get(SettingsHelper.CALL_FEATURES_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(1));
            } else if (item.resource.equals("aa_settings_messaging")) {
                MessagingSettingsController subController = (MessagingSettingsController)currentController.getSubControllerList().get(SettingsHelper.MESSAGING_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(1));
            } else if (item.resource.equals("aa_settings_tutorials")) {
                // Here currentController is expected to be HelpAndFeedbackSettingsController,
                // whose slot 0 holds the tutorial controller.
                TutorialSettingsController subController = (TutorialSettingsController)currentController.getSubControllerList().get(SettingsHelper.TUTORIAL_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(1));
            } else if (item.resource.equals("settings_licenses")) {
                // Licenses, deactivate devices and emergency address use dedicated loaders and
                // ignore customMenuItem. Only the emergency loader receives savedInstanceState.
                LicensesSettingsController subController = (LicensesSettingsController)currentController.getSubControllerList().get(SettingsHelper.LICENCES_CONTROLLER_SUB_POS);
                subController.loadLicencesSettings();
            } else if (item.resource.equals("settings_deactivate_devices")) {
                DeactivateDevicesSettingsController subController = (DeactivateDevicesSettingsController)currentController.getSubControllerList().get(SettingsHelper.DEACTIVATE_CONTROLLER_SUB_POS);
                subController.loadDeactivateDevicesSettings();
            } else if (item.resource.equals("settings_911_address")) {
                EmergencyAddressSettingsController subController = (EmergencyAddressSettingsController)currentController.getSubControllerList().get(SettingsHelper.EMERGENCY_CONTROLLER_SUB_POS);
                subController.loadEmergencyAddressSettings(savedInstanceState);
            }
        } else if (item.level == 2) {
            // Level 2 resources span four parents. Ringtone and music on hold expect
            // CallSettingsController; forwarding, quality, anonymous and voicemail expect
            // CallFeaturesSettingsController. Quick responses expects MessagingSettingsController,
            // and the two license views expect LicensesSettingsController.
            if (item.resource.equals("aa_settings_ringtone")) {
                // Example: with CallSettingsController current, RINGTONE_CONTROLLER_SUB_POS 0
                // yields RingtoneSettingsController, which rebuilds its list from
                // customMenuItem.get(2) with needPush false.
                RingtoneSettingsController subController = (RingtoneSettingsController)currentController.getSubControllerList().get(SettingsHelper.RINGTONE_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(2));
            } else if (item.resource.equals("aa_settings_music_on_hold")) {
                MusicHoldSettingsController subController = (MusicHoldSettingsController)currentController.getSubControllerList().get(SettingsHelper.MUSIC_HOLD_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(2));
            } else if (item.resource.equals("aa_settings_call_forwarding")) {
                CallForwardingSettingsController subController = (CallForwardingSettingsController)currentController.getSubControllerList().get(SettingsHelper.CALL_FORWARDING_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(2));
            } else if (item.resource.equals("aa_settings_call_quality")) {
                CallQualitySettingsController subController = (CallQualitySettingsController)currentController.getSubControllerList().get(SettingsHelper.CALL_QUALITY_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(2));
            } else if (item.resource.equals("aa_settings_anonymous_call")){
                AnonymousCallSettingsController subController = (AnonymousCallSettingsController)currentController.getSubControllerList().get(SettingsHelper.ANONYMOUS_CALL_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(2));
            } else if (item.resource.equals("aa_settings_voice_mail")) {
                VoicemailSettingsController subController = (VoicemailSettingsController)currentController.getSubControllerList().get(SettingsHelper.VOICEMAIL_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(2));
            } else if (item.resource.equals("aa_settings_quick_responses")) {
                // Quick responses uses its own loader and reads no saved rows.
                QuickResponsesSettingsController subController = (QuickResponsesSettingsController)currentController.getSubControllerList().get(SettingsHelper.QUICK_RESPONSE_CONTROLLER_SUB_POS);
                subController.loadQuickResponseSettings();
            } else if (item.resource.equals("settings_load_license")) {
                // Both license resources reach the same controller at slot 0 and differ only in
                // the argument passed: 1 here, 0 in the next branch.
                LicensesViewSettingsController subController = (LicensesViewSettingsController)currentController.getSubControllerList().get(SettingsHelper.LICENCES_VIEW_CONTROLLER_SUB_POS);
                subController.loadLicencesSettings(1);
            }else if (item.resource.equals("settings_load_google_license")) {
                LicensesViewSettingsController subController = (LicensesViewSettingsController)currentController.getSubControllerList().get(SettingsHelper.LICENCES_VIEW_CONTROLLER_SUB_POS);
                subController.loadLicencesSettings(0);
            }
        } else if (item.level == 3) {
            // Only Voicemail's children are restored at level 3, so currentController must be
            // VoicemailSettingsController. Notification sound reloads from customMenuItem.get(3),
            // while greeting uses its own loader.
            if (item.resource.equals("aa_settings_voice_mail_notification_sound")) {
                NotificationSoundSettingsController subController = (NotificationSoundSettingsController)currentController.getSubControllerList().get(SettingsHelper.NOTIFICATION_SOUND_CONTROLLER_SUB_POS);
                subController.loadSettings(item.resource, false, customMenuItem.get(3));
            } else if (item.resource.equals("aa_settings_voice_mail_greeting")) {
                GreetingSettingController subController = (GreetingSettingController)currentController.getSubControllerList().get(SettingsHelper.GREETING_CONTROLLER_SUB_POS);
                subController.loadGreetingSettings();
            }
        }
    }
}
