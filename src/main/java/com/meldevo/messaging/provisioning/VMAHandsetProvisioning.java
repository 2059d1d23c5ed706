/*
 * Provisions VMA for the handset (non-OTT) path, using the locally stored phone number and a
 * device name. It does this only when the app is the default SMS app. A successful result triggers
 * the VMA service manager's network-change handling.
 */
package com.meldevo.messaging.provisioning;

import android.content.Context;

import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import oblafen.OblafenClient;

public class VMAHandsetProvisioning {

    private final String TAG = "VMAHandsetProvisioning";
    private final ApplicationSettings settings;
    private final ProvisionManager provisionManager;

    public VMAHandsetProvisioning(ApplicationSettings settings, ProvisionManager provisionManager) {
        this.settings = settings;
        this.provisionManager = provisionManager;
    }

    /**
     * Returns the manager's status code, or 0 when provisioning was skipped because the app is not
     * the default SMS app.
     */
    public int provision(Context context, OblafenClient oblafenClient) {
        Log.add(TAG, ": provision");
        int resultCode = 0;
        if (PhoneUtils.isDefaultSMSApp(context)) {
            // Falls back to the fixed "OneTalk-Enhanced" name when no client is supplied.
            String provisioningName = oblafenClient != null ? oblafenClient.getDeviceName() : "OneTalk-Enhanced";
            resultCode = provisionManager.doProvision(false, settings.getLocalPhoneNumber(), provisioningName,null);
            Log.add(TAG, ": provision: resultCode=" + resultCode);
            // 9001 is the success code of the provisioning calls
            if (ProvisionManager.VMA_PROVISION_OK == resultCode) {
                VMAServiceManager.getInstance().handleNetworkChanges(null);
            }
        } else {
            Log.add(TAG, ": provision: IS NOT SMS BY DEFAULT; Not provisioning");
        }

        return resultCode;
    }
}
