/*
 * Asks the platform DRM framework whether valid rights exist for one action on a content uri. Any
 * exception from the check is logged and counts as no rights.
 */
package com.pelvatix.bvolte.mms.drm;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;

/**
 * Rights checks through the platform DRM framework.
 */
public class DrmUtils {

    /** Whether valid rights for the action (DrmStore.Action) are installed for the content. */
    public static boolean haveRightsForAction(Context context, Uri uri, int action) {
        DrmManagerClient client = new DrmManagerClient(context);
        try {
            return client.checkRightsStatus(uri, action) == DrmStore.RightsStatus.RIGHTS_VALID;
        } catch (Exception e) {
            Log2.w(DrmUtils.class, "haveRightsForAction: " + uri + ": " + e);
            return false;
        } finally {
            // The client is closed on every path, including after the return value has been
            // computed.
            client.close();
        }
    }
}
