package com.meldevo.sdk.managers.shortcut;

import android.content.Context;

import oblafen.shortcut.ShortcutsIntentGenerator;

/**
 * This class operates on all Shortcuts features.
 */
public class ShortcutsManager extends ShortcutsManagerAbstract {

    /**
     * Create an instance of ShortcutsManager.
     *
     * @param context The Android context.
     */
    public ShortcutsManager(Context context) {
        super(context);
    }

    @Override
    public void setShortcutsIntentGenerator(ShortcutsIntentGenerator intentGenerator) {
        super.setShortcutsIntentGenerator(intentGenerator);
    }
}
