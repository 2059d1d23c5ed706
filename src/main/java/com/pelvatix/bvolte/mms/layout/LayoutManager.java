/*
 * Singleton that reads the screen orientation from the application context's configuration once,
 * at the first init, and keeps it. Later inits are logged and ignored, so orientation changes
 * after that first call are not picked up.
 */
package com.pelvatix.bvolte.mms.layout;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Process-wide holder of the screen layout (orientation) the message views are laid out for, set
 * up once by the SDK's Init.
 */
public class LayoutManager {
    private static LayoutManager sInstance;

    private final Context mContext;
    private final boolean mLandscape;

    private LayoutManager(Context context) {
        mContext = context;
        // Only landscape counts: portrait, square and undefined orientations all give false.
        mLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A second call keeps the first instance. */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold an activity.
            sInstance = new LayoutManager(context.getApplicationContext());
            Log2.d(LayoutManager.class, "init: landscape = " + sInstance.mLandscape);
        } else {
            Log2.w(LayoutManager.class, "init: already initialized");
        }
    }
}
