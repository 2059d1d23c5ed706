/*
 * Starts the VMA SDK at most once per instance, and only when all mandatory startup permissions
 * are granted. The OTT flag, the database password and the pinned root certificate hash are passed
 * to the SDK. A background thread then waits through the controller for init to complete, enables
 * the default-messaging receiver in non-OTT mode, marks completion and notifies the listener.
 * reset clears both flags so init can run again.
 */
package com.meldevo.messaging.provisioning;

import android.content.Context;

import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.messaging.controller.VmaProvisioningController;
import com.meldevo.messaging.helper.VmaMessagingUtils;
import com.meldevo.messaging.listeners.VmaInitListener;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;
import com.pelvatix.VMASDK;

import java.util.HashSet;
import java.util.Set;

import oblafen.settings.AppMode;
import oblafen.utils.DatabaseUtils;

public class VmaSdkInit {

    private static final String TAG = "VmaSdkInit";
    /**
     * Set as soon as init begins so repeated init calls do nothing; isVmaInit becomes true only
     * after the SDK reports completion.
     */
    private boolean isInit = false;
    private boolean isVmaInit= false;
    private VmaInitListener listener;

    public VmaSdkInit(VmaInitListener listener) {
        this.listener = listener;
    }

    public void init(Context context, VmaProvisioningController controller) {
        boolean hasPermissions = PermissionHelper.hasAllMandatoryStartupPermissions(context);
        boolean isOtt = EnhancedDialerModeHelper.getAppMode(context) == AppMode.OTT;
        Log.add(TAG, ": init: isInit=", isInit, ", isOtt=",isOtt,", hasAllPermissions=",hasPermissions);
        // Without permissions, isInit stays false, so a later call can retry.
        if (!isInit && hasPermissions) {
            isInit = true;
            String password = DatabaseUtils.getDbPassword(context);
            Set<String> pins = new HashSet<>();
            //set the public key pinning for certification verification
            String pin = OblafenController.getInstance().getSetting("Security.PinnedRootCertificateHash");
            pins.add(pin);

            VMASDK.Init(context, isOtt, password, pins) ;
            new Thread(() -> {
                Log.add(TAG, ": init: inThread");
                // Both branches end the same way; the else branch only adds a blocking wait first.
                boolean isInitCompleted = controller.hasInitCompleted();
                Log.add(TAG, ": init: inThread, hasInitCompleted=", isInitCompleted);
                if (isInitCompleted) {
                    isVmaInit = true;
                    if(!isOtt)
                        VmaMessagingUtils.enableReceiverForDefaultMessaging(context);
                } else { //block
                    Log.add(TAG, ": init: inThread, waitForVMAInitThread");
                    controller.waitForVMAInit();
                    Log.add(TAG, ": init: inThread, waitForVMAInitThread: DONE");
                    isVmaInit = true;
                    if(!isOtt)
                        VmaMessagingUtils.enableReceiverForDefaultMessaging(context);
                }

                //notify listener
                listener.onVmaInitCompleted();
            }).start();
        }
    }

    public boolean isInit() {
        return isVmaInit;
    }

    /**
     * A thread already started by init still sets isVmaInit and notifies the listener after this
     * runs.
     */
    public void reset() {
        Log.add(TAG, ": init: reset");
        isInit = false;
        isVmaInit= false;
    }
}
