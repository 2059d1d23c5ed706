package com.meldevo.sdk.managers.network;

import android.content.Context;

/**
 * Used for the interaction with the Dual Registration module.
 */
public class DualRegistrationManager extends DualRegistrationManagerAbstract {

    /**
     * Creates the manager.
     *
     * @param context the Android context.
     */
    public DualRegistrationManager(final Context context) {
        // All behavior is inherited unchanged.
        super(context);
    }

}
