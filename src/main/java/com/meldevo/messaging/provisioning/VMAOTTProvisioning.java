/*
 * Provisions VMA in OTT mode with an SPC token in two steps: it registers the token for the
 * controller's current MDN, then runs the full provisioning with that token. Each step's result is
 * reported back through the controller rather than returned, to checkVmaSubscriber on success or
 * to handleError on failure.
 */
package com.meldevo.messaging.provisioning;

import com.meldevo.messaging.controller.VmaProvisioningController;
import com.meldevo.utils.Log;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class VMAOTTProvisioning {

    private final String TAG = "VMAOTTProvisioning";
    private final ApplicationSettings settings;
    private final ProvisionManager provisionManager;

    public VMAOTTProvisioning(ApplicationSettings settings, ProvisionManager provisionManager) {
        this.settings = settings;
        this.provisionManager = provisionManager;
    }

    /**
     * provisions using the spc-token
     */
    public void tokenProvision(VmaProvisioningController provisioningController, String spcToken) {
        Log.add(TAG, ": tokenProvision: token available=", spcToken != null);
        String mdn = provisioningController.getCurrentMdn();
        Log.add(TAG, ": tokenProvision: mdn=", mdn);
        // This registration must succeed before doProvision runs; if it fails, its own status goes
        // to handleError and the second call is never made.
        int status = provisionManager.registerVMATokenFromSPC(mdn, spcToken);
        Log.add(TAG, ": tokenProvision: registerVMATokenFromSPCStatus=", status);
        // 9001 is the success code of the provisioning calls
        if (status == ProvisionManager.VMA_PROVISION_OK) {
            // OTT provisioning passes true, the MDN, no device name and the same token, unlike the
            // handset path, which passes false and a device name.
            int provisioningStatus = provisionManager.doProvision(true, mdn, null, spcToken);
            Log.add(TAG, ": tokenProvision: provisioningStatus=", provisioningStatus);
            if (ProvisionManager.VMA_PROVISION_OK == provisioningStatus) {
                provisioningController.checkVmaSubscriber();
            } else {
                provisioningController.handleError(provisioningStatus);
            }
        } else {
            Log.add(TAG, ": tokenProvision: token not registered, cancel provisioning");
            provisioningController.handleError(status);
        }
    }
}
