/*
 * Maps each sound constant to a raw resource by array position, so each constant is the index of
 * its own resource in RESOURCES.
 */
package com.meldevo.sound;

import com.meldevo.nexosutils.R;

/**
 * Associates a numeric ID to the resources that are defined in this project
 */
public interface SummitSounds {

    public static final int SOUND_NOTIFICATION_IM = 0;
    public static final int SOUND_INCOMING_IM_IN_THREAD = 1;
    public static final int SOUND_OUTGOING_IM_IN_THREAD = 2;
    public static final int SOUND_INCOMING_CALL = 3;
    public static final int SOUND_OUTGOING_CALL = 4;
    public static final int SOUND_CALL_BUSY = 5;
    public static final int SOUND_CALL_INCOMING_SECONDARY = 6;
    public static final int SOUND_KEYPAD_CLICK = 7;
    public static final int SOUND_CALL_END = 8;
    public static final int SOUND_CALL_DISCONNECTED = 9;
    public static final int SOUND_CALL_CONTINUITY_BEEP = 10;

    /**
     * Order must match the constants: SOUND_KEYPAD_CLICK is 7, so RESOURCES[7] is
     * R.raw.audio_keypad_click. A new sound needs its constant set to the next index and its
     * resource appended at that same position; an ID outside 0 to 10 indexes past the array.
     */
    public static final int[] RESOURCES = new int[]{

            R.raw.audio_notification_im,
            R.raw.audio_incoming_im_in_thread,
            R.raw.audio_outgoing_im_in_thread,
            R.raw.audio_incoming_call,
            R.raw.audio_outgoing_call,
            R.raw.audio_busy_call,
            R.raw.audio_incoming_call_secondary,
            R.raw.audio_keypad_click,
            R.raw.audio_call_end,
            R.raw.audio_call_disconnected,
            R.raw.audio_call_continuity
    };

}
