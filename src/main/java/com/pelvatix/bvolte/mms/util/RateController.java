package com.pelvatix.bvolte.mms.util;

import app.platform.common.util.logging.Log2;

import android.content.Context;

/**
 * Process-wide holder of the sending rate limit state, set up once by the SDK's Init.
 */
public class RateController {
    private static RateController sInstance;

    private final Context mContext;

    private RateController(Context context) {
        mContext = context;
    }

    /** A second call keeps the first instance. */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new RateController(context.getApplicationContext());
        } else {
            Log2.w(RateController.class, "init: already initialized");
        }
    }
}
