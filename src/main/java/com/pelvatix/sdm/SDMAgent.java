package com.pelvatix.sdm;

import android.content.Context;

/**
 * Agent used to get Device related Info
 */
public class SDMAgent {

    /**
     * APIs to get Device related Info
     * @param mContext
     * @param key
     * @return the expected String from the device
     */
    public static String getValue(final Context mContext, final String key) {
        // Returns an empty string, not null, for every key.
        return "";
    }
}
