package com.meldevo.sdk.managers.verizon;

import android.app.Activity;
import android.content.Context;

import oblafen.mmtel.DTMFKey;
import oblafen.settings.AppMode;

/**
 * Manager for Enhanced Dialer feature
 */
public class EnhancedDialerManager extends EnhancedDialerManagerAbstract {

    /**
     * Constructor
     *
     * @param context App context
     */
    public EnhancedDialerManager(Context context) {
        // All methods here delegate to the package-private base, exposing them as public
        // overrides.
        super(context);
    }

    /**
     * Get app mode, e.g. OTT or Enhanced
     */
    @Override
    public AppMode getAppMode() {
        // Widens the package-private base method to public access.
        return super.getAppMode();
    }

    /**
     * There is no public API to get the voicemail message count, only a hidden API exists.
     */
    @Override
    public int getVoicemailMessageCountWithReflection() {
        // Returns 0 when the hidden API cannot be reached.
        return super.getVoicemailMessageCountWithReflection();
    }

    /**
     * Is enhanced mode user and app is default messaging app
     */
    @Override
    public boolean isEnhancedDefaultMessagingApp() {
        return super.isEnhancedDefaultMessagingApp();
    }

    /**
     * Is enhanced mode user
     */
    @Override
    public boolean isEnhancedDialer() {
        return super.isEnhancedDialer();
    }

    /**
     * Is enhanced mode user and invoke from 1X coverage
     */
    @Override
    public boolean isEnhancedIn1xCoverage() {
        return super.isEnhancedIn1xCoverage();
    }

    /**
     * Is enhanced mode user and app is not default messaging app
     */
    @Override
    public boolean isEnhancedNotDefaultMessagingApp() {
        return super.isEnhancedNotDefaultMessagingApp();
    }

    /**
     * Send a Intent to change default messaging app
     *
     * @param activity Current activity
     */
    @Override
    public void sendDefaultMessagingIntent(Activity activity) {
        super.sendDefaultMessagingIntent(activity);
    }

    /**
     * Start tone for DTMF
     *
     * @param dtmfKey DTMF key
     */
    @Override
    public boolean startToneForDtmf(DTMFKey dtmfKey) {
        // The base always returns false, even after a tone starts.
        return super.startToneForDtmf(dtmfKey);
    }

    /**
     * Stop tone for DTMF
     */
    @Override
    public boolean stopToneForDtmf() {
        // Always returns false, matching the base.
        return super.stopToneForDtmf();
    }
}
