package com.pelvatix.settings;

import android.content.ContentResolver;

/**
 * System secure settings, containing public system secure preferences. Some secure
 * settings can be modified by third party applications.
 *
 */
public class SecureSettings {

    /**
     * Puts the int onto the system's secure settings.
     *
     */
    public static boolean putInt(final ContentResolver resolver,
                                 final String name,
                                 final int value) {
        // Every put method returns false and stores nothing, whatever the resolver, name or value.
        return false;
    }

    /**
     * Puts the long onto the system's secure settings.
     *
     */
    public static boolean putLong(final ContentResolver resolver,
                                  final String name,
                                  final long value) {
        return false;
    }

    /**
     * Puts the float onto the system's secure settings.
     *
     */
    public static boolean putFloat(final ContentResolver resolver,
                                   final String name,
                                   final float value) {
        return false;
    }

    /**
     * Puts the string onto the system's secure settings.
     *
     */
    public static boolean putString(final ContentResolver resolver,
                                    final String name,
                                    final String value) {
        return false;
    }

}
