/*
 * Keeps a persisted tutorials-badge flag equal to the call-quality-transfer tutorial flag and
 * notifies listeners when the badge flips. refreshBadge runs in the constructor, before any
 * listener can be added, so the first computation notifies nobody. On non-phone devices the
 * call-quality flag is forced off and saved. Listeners are kept in a list without duplicates.
 */
package com.meldevo.beam.controllers;

import android.content.Context;

import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.settings.PreferencesController;

public class TutorialBadgeManager {
    private static final String TAG = TutorialBadgeManager.class.getSimpleName();

    private List<TutorialBadgeListener> listeners;
    private Context context;

    public TutorialBadgeManager(Context context) {
        this.context = context;
        this.listeners = new ArrayList<>();
        refreshBadge();
    }

    /**
     * Removing first stops a listener from being registered twice and moves it to the end of the
     * notification order.
     */
    public void addListener(TutorialBadgeListener l) {
        listeners.remove(l);
        listeners.add(l);
    }

    public boolean isTutorialBadgeNeeded() {
        // Defaults to true when the preference was never stored.
        boolean result = PreferencesController.getBooleanPreference(context, "TUTORIALS_BADGE", true);
        Log.add(TAG, ": isTutorialBadgeNeeded: result=" + result);
        return result;
    }

    public void refreshBadge() {
        Log.add(TAG, ": refreshBadge");
        boolean isTutorialsBadgeNeeded = false;

        boolean hasCallQualityTransfer = PreferencesController.getBooleanPreference(context, "CALL_TRANSFER_TUTORIAL_QUALITY_BADGE", true);
        // On non-phone devices the call-quality flag is saved as false, so later refreshes read
        // false without reaching this branch.
        if (DeviceType.getDeviceType(context) != DeviceType.DEVICE_TYPE.PHONE) {
            if (hasCallQualityTransfer) {
                PreferencesController.setPreference(context, "CALL_TRANSFER_TUTORIAL_QUALITY_BADGE", false);
                hasCallQualityTransfer = false;
                Log.add(TAG, ": refreshBadge: tablet does not have call quality transfer, auto refresh false");
            }
        }

        isTutorialsBadgeNeeded = hasCallQualityTransfer;

        // The old value is read before being overwritten so that a change can be detected. For
        // example, a stored true on a tablet becomes false and notifies listeners; the next
        // refresh sees false and false and stays silent.
        boolean wasTutorialsBadgeNeeded = isTutorialBadgeNeeded();
        Log.add(TAG, ": refreshBadge: wasTutorialsBadgeNeeded=", wasTutorialsBadgeNeeded, ", isTutorialsBadgeNeeded=", isTutorialsBadgeNeeded);

        PreferencesController.setPreference(context, "TUTORIALS_BADGE", isTutorialsBadgeNeeded);

        if (wasTutorialsBadgeNeeded != isTutorialsBadgeNeeded) {
            // Iterating over a snapshot lets a listener add or remove listeners during
            // notification without a ConcurrentModificationException.
            TutorialBadgeListener[] listenersArray = this.listeners.toArray(new TutorialBadgeListener[0]);
            for (TutorialBadgeListener tutorialBadgeListener : listenersArray) {
                tutorialBadgeListener.onTutorialBadgeChanged();
            }
        }
    }

    public void removeListener(TutorialBadgeListener l) {
        listeners.remove(l);
    }

    /**
     * The callback carries no value; the new state is read from isTutorialBadgeNeeded.
     */
    public interface TutorialBadgeListener {
        void onTutorialBadgeChanged();
    }
}
