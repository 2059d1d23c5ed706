package oblafen.media;

import android.view.Surface;

/**
 * Notifies about the the local surface lifecycle operations.
 */
public interface SurfaceListener {

    /**
     * Called when locale surface is changed
     *
     * @param surface new surface instance
     */
    void onSurfaceChanged(Surface surface);
}
