/*
 * Enums whose constants name fragments, one enum per host activity. Constants of different enums
 * never compare equal even when they share a name, as PROFILE_SETUP, KEYPAD and CONTACT_PICKER do,
 * but their name() strings are the same.
 */
package com.meldevo.beam.utils;

/**
 * Tags under which the fragments controllers add, find and remove their fragments, one enum per activity.
 */
public class FragmentTag {

    /**
     * Fragments of the main screen. Adding a value leaves the other names as they are, but
     * inserting or reordering values changes each constant's ordinal().
     */
    public enum MAIN_FRAGMENT_TAG {
        CALL_HISTORY,
        MESSAGE_HISTORY,
        CONTACT_MAIN,
        CONTACT_LIST,
        VOICEMAIL_HISTORY,
        KEYPAD,
        MESSAGING,
        GROUP_MESSAGE_MEMBERS,
        CONTACT_CARD,
        CONTACT_EDIT,
        CONTACT_PICKER,
        PRE_ADD_TO_CONTACT,
        PROFILE_SETTINGS,
        PROFILE_SETUP,
        CONFIRM_CAPTURE_ATTACHMENT,
        RECORD_AUDIO,
        LOCATION_SHARE,
        VIEWER,
        MEETING_ROOM_EDIT,
        CT_WIZARD,
        CALL_DISCONNECTED,
        CALL_TRANSFER_TUTORIAL,
        FEEDBACK_INITIAL,
        FEEDBACK_APP,
        FEEDBACK_CALL,
        FEEDBACK_VERIZON
    }

    /**
     * Fragments shown during first-run setup.
     */
    public enum STARTUP_FRAGMENT_TAG {
        WELCOME,
        PERMISSION_STARTUP,
        PROVISIONING,
        OTP,
        PROFILE_SETUP
    }

    public enum VOICE_FRAGMENT_TAG {
        VOICE_CALL,
        KEYPAD,
        CONTACT_PICKER,
        INCOMING_VIDEO_CALL_OFFER
    }

    public enum VIDEO_FRAGMENT_TAG {
        VIDEO_CALL
    }

    public enum INCOMING_FRAGMENT_TAG {
        INCOMING_CALL
    }

}
