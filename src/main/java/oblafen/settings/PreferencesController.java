/*
 * Wraps one key-value settings store behind typed static getters and setters, plus a catalogue of
 * string key constants that callers pass in. Every setter turns its value into a String before
 * handing it to UserPreferencesHandler, and every getter delegates the read to that handler with a
 * caller-supplied default. A few helpers bind a specific key to its own default.
 * getAutoTurnCallSound maps a stored string onto an enum by comparing it with resource strings.
 * All methods except retrievePendingPushNotification are static synchronized, so they take the
 * lock on the PreferencesController class object, and calls made through this class run one at a
 * time.
 */
package oblafen.settings;

import android.content.ContentResolver;
import android.content.Context;

import com.meldevo.nexosconfig.R;
import com.meldevo.utils.Log;

/**
 * Class that allows to read/write preferences.
 */
public class PreferencesController {

    /**
     * Values returned by getAutoTurnCallSound; turn_silent_mode is also what it returns when
     * nothing is stored or the stored text matches none of the options.
     */
    public enum AUTO_TURN_CALL_OPTION {do_nothing, turn_silent_mode, send_voicemail};

    /**
     * Log tag used by retrievePendingPushNotification.
     */
    private static final String TAG = "PreferencesController";

    private static final String SHARED_PREF_NAME = "OblafenPreferences";

    /***********************************************  USER PREFERENCES  ***********************************************/

    /***************************** PREFERENCES NAMES ******************************/
    public static final String USER_PREF_API_VERSION = "USER_PREF_API_VERSION";
    public static final String USER_PREF_APPLICATION_VERSION = "USER_PREF_APPLICATION_VERSION";
    public static final String USER_PREF_PRODUCT_NAME = "USER_PREF_PRODUCT_NAME";
    public static final String USER_PREF_GIT_REVISION = "USER_PREF_GIT_REVISION";
    public static final String USER_PREF_SDK_VERSION = "USER_PREF_SDK_VERSION";

    public static final String USER_PREF_TOGGLE_LOGGING_KEY = "USER_PREF_TOGGLE_LOGGING_KEY";
    public static final String USER_PREF_TOGGLE_PCAP_KEY = "USER_PREF_TOGGLE_PCAP_KEY";
    public static final String USER_PREF_PACKETLOSS_ENABLED = "USER_PREF_PACKETLOSS_ENABLED";

    public static final String USER_PREF_PRESENCE_STATUS_KEY = "USER_PREF_PRESENCE_STATUS_KEY";
    public static final String USER_PREF_DISPLAY_NAME = "USER_PREF_DISPLAY_NAME";

    public static final String USER_SELECTED_LANGUAGE = "USER_SELECTED_LANGUAGE";

    public static final String USER_PREF_VIDEO_BITRATE = "USER_PREF_VIDEO_BITRATE";
    public static final String USER_PREF_VIDEO_KEYFRAME_INT = "USER_PREF_VIDEO_KEYFRAME_INT";
    public static final String USER_PREF_VIDEO_FORCE_SW_VIDEO_CODEC = "USER_PREF_VIDEO_FORCE_SW_VIDEO_CODEC";
    public static final String USER_PREF_VIDEO_FORCE_CAMERA_2_API = "USER_PREF_VIDEO_FORCE_CAMERA_2_API";
    public static final String USER_PREF_VIDEO_FORCE_SW_AUDIO_CODEC = "USER_PREF_VIDEO_FORCE_SW_AUDIO_CODEC";
    public static final String USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY = "USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY";

    public static final String CAMERA_VIDEO_RATIO = "CAMERA_VIDEO_RATIO";

    /**
     * The constant's name and the stored key string differ here, so search stored data by the
     * string value, not by the constant name.
     */
    public static final String IMS_SERVICE_APP_RCS_DISABLED = "USER_PREF_RCS_DISABLED";
    public static final String USER_PREF_MMTEL_DISABLED = "USER_PREF_MMTEL_DISABLED";

    public static final String USER_PREF_AUTO_ACCEPT_FT_SIZE = "USER_PREF_AUTO_ACCEPT_FT_SIZE";
    /**
     * Fallback used by getUserPrefFtAutoAcceptMaxSize when the size key yields no stored value.
     */
    public static final int USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT = 0;
    public static final String USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT = "USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT";
    /**
     * Fallback for isAutoAcceptingFileTransfersWhileRoaming, so roaming auto-accept reads as off
     * until the key is written as true.
     */
    public static final boolean USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT = false;

    public static final String DATA_PROV_USERNAME = "DATA_PROV_USERNAME";

    public static final String USER_PREF_SPC_PINNING = "USER_PREF_SPC_PINNING";
    public static final String USER_PREF_APN_TEST = "USER_PREF_APN_TEST";
    public static final String USER_PREF_MSTORE_PINNING = "USER_PREF_MSTORE_PINNING";
    public static final String USER_PREF_WGW_PINNING = "USER_PREF_WGW_PINNING";
    public static final String USER_PREF_FTHTTP_PINNING = "USER_PREF_FTHTTP_PINNING";
    public static final String USER_PREF_ACS_PINNING = "USER_PREF_ACS_PINNING";
    public static final String USER_PREF_VERSION_CHECK_ENABLED = "USER_PREF_VERSION_CHECK_ENABLED";
    public static final String USER_PREF_SPG_PINNING = "USER_PREF_SPG_PINNING";
    public static final String USER_PREF_FORCE_CPM_STANDALONE = "USER_PREF_FORCE_CPM_STANDALONE";
    public static final String USER_PREF_TLS_KEEP_ALIVE = "USER_PREF_TLS_KEEP_ALIVE";
    public static final String USER_PREF_SSL_VERIFY_FINGERPRINT = "USER_PREF_SSL_VERIFY_FINGERPRINT";


    /**
     * No method in this class reads these keys; callers pass them to the generic getters and
     * setters like any other key.
     */
    public static final String V4B_CALLPARK_COUNT = "V4B_CALLPARK_COUNT";
    public static final String V4B_VOICEMAIL_COUNT = "V4B_VOICEMAIL_COUNT";
    public static final String V4B_VOICEMAIL_UNSOLICITED = "V4B_VOICEMAIL_UNSOLICITED";
    public static final String V4B_LOCAL_URI = "V4B_LOCAL_URI";
    public static final String V4B_APP_MODE = "V4B_APP_MODE";
    public static final String V4B_APP_BACKUP_RESTORE_DB_DONE = "V4B_APP_BACKUP_RESTORE_DB_DONE";
    public static final String V4B_APP_SKIP_VERSION_CHECK = "V4B_APP_SKIP_VERSION_CHECK";

    public static final String IS_1X_COVERAGE_DIALOG_SHOWN = "IS_1X_COVERAGE_DIALOG_SHOWN";

    // The user's presence status
    public static final String PRESENCE_STATE = "PRESENCE_STATE";

    public static final String DATA_PROV_PHONE_NUMBER = "DATA_PROV_PHONE_NUMBER";
    public static final String DATA_PROV_DB_PHONE_NUMBER = "DATA_PROV_DB_PHONE_NUMBER";
    public static final String DATA_PROV_DEVICENAME = "DATA_PROV_DEVICENAME";
    public static final String DATA_PROV_PRID = "DATA_PROV_PRID";

    /**
     * As with IMS_SERVICE_APP_RCS_DISABLED, the stored key text differs from the constant name.
     */
    public static final String SDK_CONFIGURATION_RCS_DISABLED = "SETTING_RCS_CONFIGURATION_DISABLED";
    /**
     * Read together with IMS_SERVICE_APP_ACS_DUAL_REG by isDualRegEnabled, where either key being
     * true is enough for a true result.
     */
    public static final String SDK_CONFIGURATION_ACS_DUAL_REG = "SDK_CONFIGURATION_ACS_DUAL_REG";
    public static final String SDK_CONFIGURATION_ACS_DUAL_REG_SMS_PORT = "SDK_CONFIGURATION_ACS_DUAL_REG_SMS_PORT";

    public static final String IMS_SERVICE_APP_ACS_DUAL_REG_SMS_PORT_ENABLED = "IMS_SERVICE_APP_ACS_DUAL_REG_SMS_PORT_ENABLED";

    public static final String IMS_SERVICE_APP_ACS_DUAL_REG = "IMS_SERVICE_APP_ACS_DUAL_REG";

    public static final String IS_ENHANCED_DIALER_WARNING_DIALOG_SHOWN = "IS_ENHANCED_DIALER_WARNING_DIALOG_SHOWN";
    // Pending push notification, consumed by retrievePendingPushNotification
    public static final String PENDING_PUSH_NOTIFICATION = "PENDING_PUSH_NOTIFICATION";

    public static final String SETTINGS_CUSTOM_RINGTONE_URI = "SETTINGS_CUSTOM_RINGTONE_URI";
    public static final String SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI = "SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI";
    public static final String SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI = "SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI";
    /**
     * This key is lower-case text unrelated to the constant name. Values already stored can only
     * be found again under this exact string, so the string must not change.
     */
    public static final String VOICEMAIL_VIBRATE = "settings_voice_mail_vibrate";

    /**
     * Private default for isPacketLossSimulationEnabled; code outside this class only sees it
     * through that method.
     */
    private static final boolean USER_PREF_PACKETLOSS_ENABLED_DEFAULT = false;

    public static final String VZW_OVERRIDE_SUBSCRIPTION_EXPIRE = "VZW_OVERRIDE_SUBSCRIPTION_EXPIRE";
    public static final String VZW_OVERRIDE_REGISTER_EXPIRE = "VZW_OVERRIDE_REGISTER_EXPIRE";

    public static final String VZW_APP_APN_ACTIVE = "VZW_APP_APN_ACTIVE";

    // store call bug status
    public static final String CALL_BUG_ENABLED = "CALL_BUG_ENABLED";
    public static final String CALL_DEBUG_STATS_ENABLED = "CALL_DEBUG_STATS_ENABLED";
    public static final String CALL_THROUGH_ENABLED = "CALL_THROUGH_ENABLED";

    public static final String CALL_QUALITY_TRANSFER_NUMBER = "CALL_QUALITY_TRANSFER_NUMBER";

    // Indicates whether the user was prompted for a transfer number
    public static final String CALL_QUALITY_TRANSFER_NUMBER_PROMPTED = "CALL_QUALITY_TRANSFER_NUMBER_PROMPTED";

    public static final String CALL_FORWARDING_LAST_ACTIVATED_TYPE = "CALL_FORWARDING_LAST_ACTIVATED_TYPE";

    /***************************** USER PREFERENCES ********************************/
    public static final String SETTING_CALLING_NOTIFICATION_SDK_ENABLED = "SETTING_CALLING_NOTIFICATION_SDK_ENABLED";
    public static final String SETTING_MESSAGING_NOTIFICATION_SDK_ENABLED = "SETTING_MESSAGING_NOTIFICATION_SDK_ENABLED";
    public static final String SETTING_VOICEMAIL_NOTIFICATION_SDK_ENABLED = "SETTING_VOICEMAIL_NOTIFICATION_SDK_ENABLED";
    public static final String SETTING_MISS_CALL_NOTIFICATION_SDK_ENABLED = "SETTING_MISS_CALL_NOTIFICATION_SDK_ENABLED";
    public static final String SETTING_SHARED_SESSION_NOTIFICATION_SDK_ENABLED = "SETTING_SHARED_SESSION_NOTIFICATION_SDK_ENABLED";
    public static final String SETTING_SHORTCUTS_SDK_ENABLED = "SETTING_SHORTCUTS_SDK_ENABLED";
    public static final String SETTING_ADDITIONAL_MANDATORY_PERMISSIONS = "SETTING_ADDITIONAL_MANDATORY_PERMISSIONS";

    public static final String SETTING_RESTART_ON_DEPROVISIONING = "SETTING_RESTART_ON_DEPROVISIONING";

    /**
     * These keys, like VOICEMAIL_VIBRATE, use lower-case strings that do not follow their constant
     * names.
     */
    public static final String NOTIFICATION_CALL = "notification_during_call";
    public static final String MESSAGING_NOTIFICATION = "notification_enabled";
    public static final String MESSAGING_SIGNATURE = "enable_signatures";
    public static final String MESSAGING_LED = "settings_led_color";
    public static final String MESSAGING_VIBRATE = "vibrate_enabled";
    public static final String NATIVE_DEFAULT_DIALER_PACKAGE = "NATIVE_DEFAULT_DIALER_PACKAGE";

    /************************* Auto accept setting ********************************/
    public static final String SETTING_AUTO_ACCEPT_FILE_TRANSFER = "SETTING_AUTO_ACCEPT_FILE_TRANSFER";

    /**
     * Default for isAutoAcceptingFileTransfers, which reads SETTING_AUTO_ACCEPT_FILE_TRANSFER
     * rather than a USER_PREF_ key. Auto-accept therefore reads as on until that key is written as
     * false.
     */
    public static final boolean USER_PREF_AUTO_ACCEPT_FT_DEFAULT = true;
    public static final String USER_PREF_FEEDBACK_NO_REMIND = "USER_PREF_FEEDBACK_NO_REMIND";
    public static final String USER_PREF_CALL_FEEDBACK_NO_REMIND = "USER_PREF_CALL_FEEDBACK_NO_REMIND";
    public static final String USER_PREF_LAST_ANALYTIC_EVENT_SENT = "USER_PREF_LAST_ANALYTIC_EVENT_SENT";

    // Indicates that the first vma sync message received
    public static final String USER_PREF_FIRST_VMA_SYNC_COMPLETED = "USER_PREF_FIRST_VMA_SYNC_COMPLETED";
    public static final String USER_PREF_FIRST_VVM_SYNC_COMPLETED = "USER_PREF_FIRST_VVM_SYNC_COMPLETED";

    public static final String VIDEO_CALLING_ENABLED_REGISTER_HEADER = "VIDEO_CALLING_ENABLED_REGISTER_HEADER";

    // To store the selected tab in the last main activity instance
    public static final String MAIN_ACTIVITY_LAST_OPENED_TAB = "MAIN_ACTIVITY_LAST_OPENED_TAB";

    // To store the selected tab in the last ContactsActivity instance
    public static final String CONTACT_LAST_OPENED_TAB = "CONTACT_LAST_OPENED_TAB";

    public static final String TIME_STAMP_LAST_DELETED_CONTACT = "TIME_STAMP_LAST_DELETED_CONTACT";
    public static final String TIME_STAMP_LAST_UPDATED_CONTACT = "TIME_STAMP_LAST_UPDATED_CONTACT";

    // To store the custom contact id which is the maximum from all the custom contact entries
    public static final String LAST_CUSTOM_CONTACT_ID = "LAST_CUSTOM_CONTACT_ID";

    // Transfer Call
    public static final String TRANSFER_CALL_TIMESTAMP = "TRANSFER_CALL_TIMESTAMP";
    // Transfer call mode
    public static final String TRANSFER_CALL_MODE = "TRANSFER_CALL_MODE";
    // Transfer call recipient session id
    public static final String TRANSFER_CALL_RECIPIENT_SESSION_ID = "TRANSFER_CALL_RECIPIENT_SESSION_ID";

    // Whether to display the tutorials badge
    public static final String TUTORIALS_BADGE = "TUTORIALS_BADGE";
    // Whether to display the transfer call quality badge
    public static final String CALL_TRANSFER_TUTORIAL_QUALITY_BADGE = "CALL_TRANSFER_TUTORIAL_QUALITY_BADGE";

    public static final String FEEDBACK_VERIZON_CALL_COUNT = "FEEDBACK_VERIZON_CALL_COUNT";
    public static final String FEEDBACK_VERIZON_MERGE_CALL_COUNT = "FEEDBACK_VERIZON_MERGE_CALL_COUNT";
    public static final String FEEDBACK_VERIZON_POPUP_COUNT = "FEEDBACK_VERIZON_POPUP_COUNT";

    public static final String USER_PREF_FEEDBACK_COUNTER = "USER_PREF_FEEDBACK_COUNTER";

    // store hidden settings
    public static final String HIDDEN_LAST_ACCEPTED_EULA = "HIDDEN_LAST_ACCEPTED_EULA";
    public static final String HIDDEN_LAST_USED_PCAP_FILE = "HIDDEN_LAST_USED_PCAP_FILE";

    public static final String SETTING_ERLANG_CORE_ENABLED = "SETTING_ERLANG_CORE_ENABLED";
    public static final String SETTING_FORCE_PAGER_LARGE_MODE = "SETTING_FORCE_PAGER_LARGE_MODE";

    public static final String IS_V4B_USER = "IS_V4B_USER";

    public static final String SETTING_NETWORK_CONFIG = "SETTING_NETWORK_CONFIG";

    public static final String LAST_VVM_PROVISIONED = "LAST_VVM_PROVISIONED";

    public static final String LAST_VVM_SEND_MESSAGE = "LAST_VVM_SEND_MESSAGE";

    public static final String PREF_IS_VOICEMAIL_NOTIFICATION_DISMISSED = "PREF_IS_VOICEMAIL_NOTIFICATION_DISMISSED";
    /**
     * Private, so code outside this class reaches this key only through setIsBadgingSupported and
     * getIsBadgingSupported.
     */
    private static final String PREF_IS_BADGING_SUPPORTED = "PREF_IS_BADGING_SUPPORTED";

    public static final String SETTING_READ_NOTIFICATION = "SETTING_READ_NOTIFICATION";
    public static final String SETTING_IS_TYPING_NOTIFICATION = "SETTING_IS_TYPING_NOTIFICATION";

    public static final String USER_PREF_FCM_TOKEN = "USER_PREF_FCM_TOKEN";

    public static final String SETTING_DISABLE_PUSH_VERIZON = "SETTING_DISABLE_PUSH_VERIZON";

    public static final String DO_NOT_DISTURB_ENABLED = "DO_NOT_DISTURB_ENABLED";
    public static final String DO_NOT_DISTURB_911_TIMESTAMP = "DO_NOT_DISTURB_911_TIMESTAMP";

    public static final String OFFLINE_GEOLOCATION_LOCATION_LATITUDE = "OFFLINE_GEOLOCATION_LOCATION_LATITUDE";
    public static final String OFFLINE_GEOLOCATION_LOCATION_LONGITUDE = "OFFLINE_GEOLOCATION_LOCATION_LONGITUDE";
    public static final String OFFLINE_GEOLOCATION_LOCATION_TIMESTAMP = "OFFLINE_GEOLOCATION_LOCATION_TIMESTAMP";
    public static final String OFFLINE_GEOLOCATION_LOCATION_IS_SET = "OFFLINE_GEOLOCATION_LOCATION_IS_SET";
    public static final String BD_IS_NEXT_CALL_VIDEO = "BD_IS_NEXT_CALL_VIDEO";

    public static final String DISABLE_AUTO_FETCH_PIN_ONE_TALK = "DISABLE_AUTO_FETCH_PIN_ONE_TALK";


    /****************************************** METHODS ***************************************************************/
    public synchronized static void setPreference(Context context, String key, String value) {
        // Strings go to the handler unchanged. Every typed overload below ends in this same
        // handler call after converting its value to text, so any key can be written with any of
        // these overloads.
        UserPreferencesHandler.setPreference(context,key,value);
    } // End: setPreference

    public synchronized static void setPreference(Context context, String key, float value) {
        // String.valueOf gives the decimal text, so 2.5f is written as "2.5".
        UserPreferencesHandler.setPreference(context,key, String.valueOf(value));
    } // End: setPreference

    public synchronized static void setPreference(Context context, String key, int value) {
        // For example, 42 is written as "42"; reading it back with getIntPreference relies on the
        // handler's own conversion.
        UserPreferencesHandler.setPreference(context,key, String.valueOf(value));
    } // End: setPreference

    public synchronized static void setPreference(Context context, String key, double value) {
        // String.valueOf on a double may produce exponent form; for example, 0.00001 is written as
        // "1.0E-5".
        UserPreferencesHandler.setPreference(context,key, String.valueOf(value));
    } // End: setPreference

    public synchronized static void setPreference(Context context, String key, long value) {
        // A long such as 5000000000 is written as its full decimal text, so values outside int
        // range keep all their digits.
        UserPreferencesHandler.setPreference(context,key, String.valueOf(value));
    } // End: setPreference

    // Booleans are stored as "1" / "0"
    public synchronized static void setPreference(Context context, String key, boolean value) {
        UserPreferencesHandler.setPreference(context,key, (value ? "1" :"0"));
    } // End: setPreference

    public synchronized static String getPreference(Context context, String key, String defValue) {
        // getAutoTurnCallSound and retrievePendingPushNotification both pass null as defValue;
        // getAutoTurnCallSound then treats a null result as nothing stored.
        return UserPreferencesHandler.getSetting(context,key,defValue);
    } // End: getPreference

    public synchronized static float getFloatPreference(Context context, String key, float defValue) {
        // Each typed getter delegates to the matching handler method with the caller's default.
        // Turning stored text back into a number happens in the handler, not here.
        return UserPreferencesHandler.getFloat(context,key, defValue);
    } // End: getFloatPreference

    public synchronized static int getIntPreference(Context context, String key, int defValue) {
        return UserPreferencesHandler.getInt(context,key, defValue);
    } // End: getIntPreference

    public synchronized static long getLongPreference(Context context, String key, long defValue) {
        return UserPreferencesHandler.getLong(context,key, defValue);
    } // End: getLongPreference

    public synchronized static double getDoublePreference(Context context, String key, double defValue) {
        return UserPreferencesHandler.getDouble(context,key, defValue);
    } // End: getDoublePreference

    public synchronized static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        return UserPreferencesHandler.getBoolean(context,key, defValue);
    } // End: getBooleanPreference

    public synchronized static boolean hasPreference(Context context, String key) {
        ContentResolver contentResolver = context.getContentResolver();
        // Unlike the other methods, this one gives the handler the context's ContentResolver
        // rather than the Context itself. A null context therefore throws NullPointerException
        // here, before the handler is reached.
        return UserPreferencesHandler.hasSetting(contentResolver,key);
    } // End: hasPreference


    public synchronized static void removePreference(Context context, String key) {
        // Removal takes the same class lock as the reads and writes, so it cannot interleave with
        // another synchronized call made through this class.
        UserPreferencesHandler.removeSetting(context,key);
    } // End: removePreference

    public synchronized static long getUserPrefFtAutoAcceptMaxSize(Context context){
        // The value comes from an int read and is only widened to long, so its range is that of
        // int. The fallback is USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT, which is 0.
        return getIntPreference(context, USER_PREF_AUTO_ACCEPT_FT_SIZE, USER_PREF_AUTO_ACCEPT_FT_SIZE_DEFAULT);
    }

    public synchronized static boolean isAutoAcceptingFileTransfers(Context context){
        return getBooleanPreference(context, SETTING_AUTO_ACCEPT_FILE_TRANSFER, USER_PREF_AUTO_ACCEPT_FT_DEFAULT);
    }

    public synchronized static boolean isAutoAcceptingFileTransfersWhileRoaming(Context context) {
        return getBooleanPreference(context, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT, USER_PREF_AUTO_ACCEPT_ON_ROAMING_FT_DEFAULT);
    }

    public synchronized static boolean isPacketLossSimulationEnabled(Context context) {
        return getBooleanPreference(context, USER_PREF_PACKETLOSS_ENABLED, USER_PREF_PACKETLOSS_ENABLED_DEFAULT);
    } // End: isPacketLossSimulationEnabled

    public synchronized static boolean isPresenceStatusUpdatable(Context context) {
        // Passes true as the default, so a missing key counts as updatable.
        return getBooleanPreference(context,USER_PREF_PRESENCE_STATUS_KEY, true);
    } // End: isPresenceStatusUpdatable

    public synchronized static boolean getIsBadgingSupported(Context context){
        // The default is false, so badging is treated as unsupported until setIsBadgingSupported
        // stores true.
        return PreferencesController.getBooleanPreference(context, PreferencesController.PREF_IS_BADGING_SUPPORTED,false);
    }

    public synchronized static boolean isDualRegEnabled(Context context)
    {
        // With the short-circuit OR, the IMS service key is read only when the SDK key gives
        // false, and either key being true makes the result true.
        return PreferencesController.getBooleanPreference(context, SDK_CONFIGURATION_ACS_DUAL_REG, false) ||
                PreferencesController.getBooleanPreference(context, IMS_SERVICE_APP_ACS_DUAL_REG, false);
    }

    public synchronized static AUTO_TURN_CALL_OPTION getAutoTurnCallSound(Context context) {
        // The null default lets a missing key skip all three comparisons and fall through to
        // turn_silent_mode.
        String opt = getPreference(context, USER_PREF_CALL_VIDEO_AUTO_TURN_CALL_SOUND_MEETING_KEY, null);
        if (opt != null) {
            // Each check compares the stored text with a resource string fetched from the given
            // Context, so the saved text must equal that resource exactly. For example, a stored
            // value equal to the opt3 string yields send_voicemail, and any other text falls
            // through.
            if (opt.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt1))) {
                return AUTO_TURN_CALL_OPTION.do_nothing;
            } else if (opt.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt2))) {
                return AUTO_TURN_CALL_OPTION.turn_silent_mode;
            } else if (opt.equals(context.getString(R.string.settings_call_video_turn_call_silence_meeting_opt3))) {
                return AUTO_TURN_CALL_OPTION.send_voicemail;
            }
        }
        // Reached when the key is missing or when its text matches none of the three option
        // strings.
        return AUTO_TURN_CALL_OPTION.turn_silent_mode; // default
    }

    /**
     * Reads the pending push notification and clears the preference.
     */
    public static String retrievePendingPushNotification(Context context) {
        // The read comes before the removal below, so the caller receives the stored value even
        // though the key is deleted right after.
        String pendingPush = getPreference(context, PreferencesController.PENDING_PUSH_NOTIFICATION,null);
        Log.add(TAG,": retrievePendingPushNotification: pendingPush=" + pendingPush);

        // Once this key is deleted, a later call no longer finds this value under it, so each
        // stored notification is handed out once.
        removePreference(context, PreferencesController.PENDING_PUSH_NOTIFICATION);
        return pendingPush;
    } // End: retrievePendingPushNotification


    public static synchronized void setIsBadgingSupported(Context context,boolean isSupported) {
        // Stored through the boolean overload, so the private key holds "1" or "0".
        PreferencesController.setPreference(context, PreferencesController.PREF_IS_BADGING_SUPPORTED,isSupported);
    } // End: setIsBadgingSupported


}
