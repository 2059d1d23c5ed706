package com.pelvatix.ims;

import android.content.Context;

/**
 * This is a dummy IMSMgr
 */
public class IMSMgr {

    public boolean isRegistered(Context context) {
        // Always reports not registered, whatever context is passed.
        return false;
    }
}
