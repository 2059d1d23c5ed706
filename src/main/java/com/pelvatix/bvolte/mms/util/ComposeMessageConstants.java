/*
 * Collects the numeric codes and string keys shared by the compose, conversation and attachment
 * screens. The numbers are activity request and result codes, menu item ids, Handler message ids
 * and modes, and the strings are Intent extras, preference keys and content Uris. Callers compare
 * incoming codes against these values, so any two codes that the same callback switches on must
 * stay distinct.
 */
package com.pelvatix.bvolte.mms.util;

import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.pelvatix.bvolte.mms.DeviceConfig;

/**
 * Fields of an interface are implicitly public static final, so implementing or referencing
 * classes read these values without qualification.
 */
public interface ComposeMessageConstants {

    /* Request Codes */
    int ADD_SOUND = 4404;
    /**
     * The 44xx request codes are each distinct from one another, and the 41xx and 41xxx codes
     * below sit in separate ranges, so one onActivityResult can tell them apart.
     */
    int ADD_IMAGE = 4400;
    int ADD_VIDEO = 4402;
    int TAKE_PICTURE = 4401;
    int RECORD_VIDEO = 4403;
    int RECORD_SOUND = 4405;
    int ADD_VCARD = 4414;
    int ADD_RINGTONE = 4415;
    int FROM_RECENTLYUSED = 4408;
    int FROM_FAVORITE = 4409;
    int FROM_MEDIA = 4410;
    int FROM_ADDRESS = 4411;
    int FROM_PLACES = 4412;
    int LOCATION = 4413;
    int NEW_LOCATION = 4407;
    int REQUEST_LOCATION = 4416;
    int REQUEST_CODE_ATTACH_IMAGE = 4110;
    int REQUEST_CODE_TAKE_PICTURE = 4111;
    int REQUEST_CODE_ATTACH_VIDEO = 4112;
    int REQUEST_CODE_TAKE_VIDEO = 4113;
    int REQUEST_CODE_ATTACH_SOUND = 4114;
    int REQUEST_CODE_RECORD_SOUND = 4115;
    int REQUEST_CODE_CREATE_SLIDESHOW = 4116;
    int REQUEST_CODE_ADD_CONTACT = 4118;
    int REQUEST_CODE_ADD_LOCATION = 4120;
    int REQUEST_CODE_PICK_CONTACT = 4119;
    int REQUEST_CODE_ECM_EXIT_DIALOG = 4117;
    int REQUEST_CODE_FROM_MEDIA_LOCATION = 4121;
    /**
     * The five-digit request codes stay below 65536, so they still fit in 16 bits.
     */
    int REQUEST_CODE_ADD_CONTACT_FROM_RECIPIENT_EDITOR = 41428;
    int REQUEST_CODE_CHECK_WIFI = 41426;
    int REQUEST_CODE_FONT_CHANGE = 41429;
    int REQUEST_CODE_CHECK_CONTACT = 41111;
    int REQUEST_CODE_SCHEDULE_TIME = 41443;
    int REQUEST_CODE_SCHEDULE_SEND_NOW = 41444;
    int REQUEST_CODE_RECIPIENT_LIST = 4128;
    int REQUEST_CODE_ATTACH_RINGTONE = 4127;
    int REQUEST_CODE_ATTACH_VCARD = 4126;
    int REQUEST_CODE_ATTACH_GALLERY = 4129;
    int REQUEST_CODE_TRIM_VIDEO = 41432;

    int REQUEST_CODE_SHOW_ATTACH = 4125;

    /* Request Code for Messages from Shoebox */
    /** Request code for editing a shoebox image. */
    int REQUEST_CODE_EDIT_IMAGE_DONE = 41422;
    /**
     * Request code for open full screen search for shoebox and removing
     * Keyboard with DONE
     */
    int REQUEST_CODE_SEARCH_MENU_DONE = 41423;
    /** Request code for showing a shoebox Entity on the map. */
    int REQUEST_CODE_SHOEBOX_SHOWMAP = 41424;
    /** Request code for first Glympse request. */
    int REQUEST_CODE_FIRST_GLYMPSE = 41425;
    /** Request code for selecting the ringtone from the system library. */
    int REQUEST_CODE_SELECT_RINGTONE = 41427;

    /**
     * Result codes are handed back through setResult and compared in the caller's result callback,
     * not used as request codes.
     */
    int RESULT_CODE_SCHEDULE_NEW = 44445;
    int RESULT_CODE_SCHEDULE_EDIT = 44446;
    int RESULT_CODE_SETTING_TIP = 44447;

    /** attachment options */
    int MENU_ATTACH_PICT = 4044;
    /**
     * The attachment menu ids share the 40xx range with the other menu ids below, so a single menu
     * handler can switch on all of them.
     */
    int MENU_ATTACH_VIDEO = 4043;
    int MENU_ATTACH_AUDIO = 4042;
    int MENU_ATTACH_EMOJI = 4049;
    int MENU_ATTACH_PLACES = 4041;

    int REQUEST_CODE_SELFIE_IMAGE_DONE = 41433;
    int MENU_ATTACH_MORE = 4047;
    int MENU_ATTACH_GLYMPSE = 4052;

    /**
     * Bubble popup menu items <br>
     * bubble with different message state will match bubble with different popup
     * menu
     */
    int MENU_DELETE_MESSAGE = 4018;
    int MENU_COPY_MESSAGE_TEXT = 4024;
    int MENU_SEND_EMAIL = 4023;
    int MENU_VIEW_MESSAGE_DETAILS = 4017;
    int MENU_COPY_TO_SDCARD = 4025;
    int MENU_COPY_TO_DRM_PROVIDER = 4030;
    int MENU_MESSAGE_RECIPIENT = 4031;
    int MENU_SAVE_MSG_TO_SD_CARD = 4046;
    int MENU_LOCK_MESSAGE = 4036;
    int MENU_UNLOCK_MESSAGE = 4037;
    int MENU_FORWARD_MESSAGE = 4021;
    int MENU_RESEND_MSG = 4053;
    int MENU_REPLY_TO_SENDER = 4032;
    int MENU_REPORT_MESSAGE_SPAM = 4034;

    /** conversation popup menu items */
    int MENU_DELETE_CONVERSATION = 4001;
    int MENU_VIEW_CONTACT = 4012;
    int MENU_CUSTOMIZE_CONV = 4035;
    int MENU_MUTE_CONVERSATION = 4050;
    int MENU_UNMUTE_CONVERSATION = 4051;

    /** On-screen Menu items */
    int MENU_ADD_ADDRESS_TO_CONTACTS = 4027;
    int MENU_ADD_SUBJECT = 4000;
    int MENU_DISCARD = 4003;
    int MENU_ADD_ATTACHMENT = 4002;
    int MENU_REMOVE_SUBJECT = 4010;
    int MENU_ADD_RECIPIENT = 4007;
    int MENU_VIEW_RECIPIENT = 4008;
    int MENU_EDIT_RECIPIENT = 4009;
    int MENU_CALL_RECIPIENT = 4005;
    int MENU_NOTIFICATION_RINGTONE = 4038;
    int MENU_PREFERENCES = 4045;
    int MENU_SHOW_STATUS_DETAILS = 4011;
    int MENU_CONTACT_DETAILS = 4033;
    int MENU_CONVERSATION_LIST = 4006;
    int MENU_SEND = 4004;
    int MENU_INSERT_SMILEY = 4026;
    int MENU_CALL_BACK = 4022;
    int MENU_CHOOSE_PLAYER = 4038;
    int MENU_SEARCH = 4019;
    int MENU_CONVERSATION_BUBBLE = 4146;
    int MENU_NOTIFICATION = 4147;
    int MENU_MANAGE_THEME = 4145;
    int MENU_RESET_TO_DEFAULT = 4148;
    int MENU_CANCLE_DIALOG = 4054;

    /** Batch delete constants */
    int MENU_CANCEL_BATCH = 9703;

    /** Messages written to Handler */
    int MSG_REPLACE_IMAGE = 4304;
    int MSG_REPLACE_VIDEO = 4305;
    int MSG_REPLACE_AUDIO = 4306;
    int MSG_REMOVE_ATTACHMENT = 4310;
    int MSG_REPLACE_VCARD = 4312;
    int MSG_REMOVE_SLIDE = 4313;
    int MSG_PLAY_SLIDE = 4314;
    int MSG_SEND_RECORDED_AUDIO = 4315;
    int MSG_PLAY_SLIDE_MODEL = 4316;
    int MSG_REMOVE_ATTACH_LAYOUT_LIST = 4317;

    /** Others */
    int MODE_AUDIO = 0;
    int MODE_VIDEO = 1;
    int MODE_ALL = 2;
    int MODE_IMAGE = 3;
    int MODE_NONE = -1;


    /**
     * The limit is chosen once, when the interface is initialized: it is 7 when
     * DeviceConfig.OEM.isHoneycomb is true and 5 otherwise.
     */
    int MULTI_ATTACHMENT_MAX_LIMIT = DeviceConfig.OEM.isHoneycomb ? 7 : 5;

    /**
     * The query token identifies which asynchronous query finished when a completion callback
     * receives it.
     */
    int MESSAGE_LIST_QUERY_TOKEN = 9527;
    int ADD_DESTINATION_REQ_CODE = 6;

    /**
     * INVALID (-1L) serves as a sentinel for ids that do not exist.
     */
    long INVALID = -1L;

    boolean GROUP_MMS_DEFAULT = true;
    /** vCard import and export Uri */
    String mVcardImportExportUri = "content://com.android.contacts/contacts/as_multi_vcard";
    String motoralVcardUri = "content://com.android.contacts/contacts/as_partial_field_vcard";
    /**
     * These Uri strings come from method calls, so they are not compile-time constants. Reading
     * any of them runs the interface's initialization, which also evaluates the DeviceConfig-based
     * fields.
     */
    String mVideoUri = MediaStore.Video.Media.getContentUri("external").toString();
    String mImageUri = MediaStore.Images.Media.getContentUri("external").toString();
    String mAudioUir = MediaStore.Audio.Media.getContentUri("external").toString();
    String mVcardUri = ContactsContract.Contacts.CONTENT_VCARD_URI.toString();
    String mLookUpUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString();

    int SOFT_KEYBOARD_LIMIT = 150;
    int CHARS_REMAINING_BEFORE_COUNTER_SHOWN = 10;
    int SM_MULTI_ATTACHMENT_MAX_LIMIT = 1;
    /* Content Provider related constants */
    String CURSOR_ROW = "cursorRow";
    String SHOW_IN_CONVERSATION = "showInConv";
    String IS_COMPOSE = "is_compose";
    String RECIPIENTS = "recipients";
    String THREAD_TYPE = "thread_type";

    long ANIM_HEADER_DURATION = 1000;

    /**
     * The value is 200 when DeviceConfig.OEM.isHTCM8 is true and 100 otherwise, and it is fixed at
     * interface initialization.
     */
    int DELAY_ATTACK_KEYBOARD = DeviceConfig.OEM.isHTCM8 ? 200 : 100;

    int BLUR_RADIUS = 15;
    /**
     * This hex literal has its top bit set, so as an int it is a negative number, and it needs no
     * cast.
     */
    int BLUR_OVERLAY_LAYER = 0xbf2f2f2f;

    String DISALLOW_SHARING = "disallow_sharing";

    /* Glympse related constants */

    long FORWARDED_FLAG = 20L;
    int NEW_GLYMPSE_MESSAGE_TOKEN = 9999;

    int SEND_GLYMPSE_REQ_CODE = 5;
    String GLYMPSE_STORAGE_NAME = "com.glympse.ticketconvstorage";
    String GLYMPSE_CODE = "glympse_code";
    String IS_GLYMPSE_REPLY = "isReply";
    String IS_GLYMPSE_REQUEST = "isRequest";
    String IS_REQUEST = "isReply";
    String IS_FROM_SHARED_MEDIA = "isFromSharedMedia";
    String FIRST_START_GLYMPSE = "first_start_glympse";
    String COMPOSE_NEW = "compose_new";
    String THREAD_ID = "thread_id";

    /* Intent extras and preference keys */
    String PREFERENCE_FILE_PATH = "filePath";
    String EXIT_ECM_RESULT = "exit_ecm_result";
    String INTENT_EXTRA_LOAD_CONVERSATION = "loadConv";
    String INTENT_EXTRA_LOAD_GLYMPSE = "loadGlympse";
    String INTENT_EXTRA_RESET_WORKING_MESSAGE = "resetworkingmessage";
    String INTENT_SHOW_DEFAULT_APP = "show_default_app_dialog";
    String INTENT_FROM_NOTIFICATION = "notification";
    String INTENT_FORWARD_URI = "forwarduri";
    String SIBLING_GLYMPSE_ACTION = "com.pelvatix.glympse.sibling";
    /* Vzm Image Editor Intent Action */
    String VZM_EDIT_IMAGE_INTENT = "com.pelvatix.messaging.vzmsgs.image.ImageEditor";
    /**
     * TRACE is a compile-time false constant, so code guarded by if (TRACE) never runs.
     */
    boolean TRACE = false;
    String SHOW_KEYBOARD = "showKeyboard";
}
