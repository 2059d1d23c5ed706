package com.pelvatix.bvolte.sync.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;

import app.platform.common.util.logging.Log2;

/**
 * Provisions the account in the background when asked: action 1004 ("x-action") is sent when the
 * service's welcome SMS arrives.
 */
public class ProvisioningService extends IntentService {

    public static final String EXTRA_ACTION = "x-action";
    public static final int ACTION_WELCOME_SMS = 1004;

    public ProvisioningService() {
        super(ProvisioningService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int action = intent != null ? intent.getIntExtra(EXTRA_ACTION, 0) : 0;
        Log2.d(ProvisioningService.class, "onHandleIntent: action = " + action);
        if (action == ACTION_WELCOME_SMS) {
            int status = new ProvisionManager(this).doProvision();
            Log2.d(ProvisioningService.class, "onHandleIntent: provisioning status = " + status);
        }
    }
}
