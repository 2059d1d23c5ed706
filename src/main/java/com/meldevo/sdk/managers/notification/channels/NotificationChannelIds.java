package com.meldevo.sdk.managers.notification.channels;

/**
 * Ids and names of the notification channels the SDK creates, and the ids of channels that earlier
 * versions created and that are deleted on start.
 */
public final class NotificationChannelIds {

    public static final String VERIZON_LINE_CHANNEL_ID = "sdk_line_channel";
    public static final String VERIZON_LINE_CHANNEL_NAME = "Lines";
    public static final String INCOMING_CALL_CHANNEL_ID = "sdk_incoming_call_channel";
    public static final String INCOMING_CALL_CHANNEL_NAME = "Incoming calls";
    public static final String MESSAGING_CHANNEL_ID = "sdk_messaging_channel";
    public static final String MESSAGING_CHANNEL_NAME = "Messages";
    public static final String VOICEMAIL_CHANNEL_ID = "sdk_voicemail_channel";
    public static final String VOICEMAIL_CHANNEL_NAME = "Voicemail";
    public static final String SHARED_SESSION_CHANNEL_ID = "sdk_shared_session_channel";
    public static final String SHARED_SESSION_CHANNEL_NAME = "Shared sessions";
    public static final String HIGH_PRIORITY_CHANNEL_ID = "sdk_high_priority_channel";
    public static final String HIGH_PRIORITY_CHANNEL_NAME = "Alerts";
    public static final String LOW_PRIORITY_CHANNEL_ID = "sdk_low_priority_channel";
    public static final String LOW_PRIORITY_CHANNEL_NAME = "Other notifications";

    public static final String LEGACY_CHANNEL_O = "sdk_channel_o";
    public static final String LEGACY_CHANNEL_P = "sdk_channel_p";
    public static final String LEGACY_CHANNEL_Q = "sdk_channel_q";
    public static final String LEGACY_CHANNEL_R = "sdk_channel_r";
    public static final String LEGACY_CHANNEL_S = "sdk_channel_s";
    public static final String LEGACY_CHANNEL_T = "sdk_channel_t";
    public static final String LEGACY_CHANNEL_U = "sdk_channel_u";
    public static final String LEGACY_CHANNEL_V = "sdk_channel_v";
    public static final String LEGACY_CHANNEL_W = "sdk_channel_w";
    public static final String LEGACY_CHANNEL_X = "sdk_channel_x";
    public static final String LEGACY_CHANNEL_Y = "sdk_channel_y";
    public static final String LEGACY_CHANNEL_Z = "sdk_channel_z";

    private NotificationChannelIds() {
    }
}
