package com.meldevo.sdk.managers.notification.statusbar;

/**
 * What the status bar colour shows of the current call.
 */
public enum StatusBarColorState {
    HIDDEN,
    INCOMING,
    CALLING,
    IN_CALL,
    DELEGATED,
    HOLD
}
