package oblafen.lifecycle;

import android.app.Activity;

/**
 * Receives activity changes and global application state changes.
 */
public interface LifecycleListener {

    /**
     * invoked every time the main NexC activity changes
     * @param activity the new activity instance.
     */
    void onNewCurrentActivity(Activity activity);

    /**
     * Notifies listeners about a global application state change.
     */
    void onApplicationStateChange(final boolean isInRn);
}
