/*
 * Routes VMA provisioning to the OTT or handset path according to the mode fixed at construction.
 * It also wraps the ApplicationSettings singleton calls for terms, init state and app foreground
 * status. initManagers must run first: it creates the single ProvisionManager shared by both
 * provisioners. Until then, every method that uses provisionManager, ottProvisioning or
 * handsetProvisioning would hit a null reference.
 */
package com.meldevo.messaging.provisioning;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldevo.messaging.controller.VmaProvisioningController;
import com.meldevo.utils.Log;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import oblafen.OblafenClient;

public class VMAProvisioningFacade {

    private static final String TAG = "VMAProvisioningFacade";
    private Context context;
    private boolean isOttMode;
    /**
     * These stay null until initManagers is called.
     */
    private VMAOTTProvisioning ottProvisioning;
    private VMAHandsetProvisioning handsetProvisioning;
    private ProvisionManager provisionManager;

    public VMAProvisioningFacade(Context context, boolean isOttMode) {
        Log.add(TAG, ": VMAProvisioningFacade: context=" + context + ", isOtt=" + isOttMode);
        this.context = context;
        this.isOttMode = isOttMode;
    }

    public String getMdnFromSettings() {
        return ApplicationSettings.getInstance(context).getMDN();
    }

    /**
     * whether the VMA SDK has finished initializing
     */
    public boolean hasInitCompleted() {
        boolean isInitComplete = ApplicationSettings.getInstance(context).hasInitCompleted();
        Log.add(TAG, ": hasInitCompleted: isInitComplete=", isInitComplete);
        return isInitComplete;
    }

    public void initManagers() {
        Log.add(TAG, ": initManagers");
        // Both provisioners receive this same instance, so they share one manager.
        this.provisionManager = new ProvisionManager(context);
        this.ottProvisioning = new VMAOTTProvisioning(ApplicationSettings.getInstance(context), this.provisionManager);
        this.handsetProvisioning = new VMAHandsetProvisioning(ApplicationSettings.getInstance(context), this.provisionManager);
    }

    /**
     * accepts the terms and selects the server environment outside production
     */
    public void initSettings() {
        Log.add(TAG, ": initSettings");
        // isVmaProvisioned reads this same key, so without it that method always reports false.
        ApplicationSettings.getInstance(context).put("vz.accept_tnc2", true);
        if (!VMASDK.isProductionServerEnvironment()) {
            VMASDK.setServerEnvironment(0);
        }
    }

    public int isVMASubscriber(String mdn) {
        Log.add(TAG, ": isVMASubscriber: mdn=", mdn);
        int subscriberStatus = provisionManager.isVMASubscriber(mdn);
        Log.add(TAG, ": isVMASubscriber=", subscriberStatus);
        return subscriberStatus;
    }

    /**
     * The result needs both accepted terms and a provisioned state. With an MDN, the manager is
     * asked; with a null MDN, the stored settings flag is used instead. For example, if the
     * manager returns true but the terms are false, the result is false.
     */
    public boolean isVmaProvisioned(String mdn) {
        Log.add(TAG, ": isVmaProvisioned: mdn=", mdn);
        boolean acceptTerms = ApplicationSettings.getInstance(context).getBooleanSetting("vz.accept_tnc2", false);
        boolean isVmaProvisioned;
        if (mdn != null) {
            isVmaProvisioned = provisionManager.isVMAProvisioned(mdn);
        } else {
            isVmaProvisioned = ApplicationSettings.getInstance(context).isVmaProvisioned();
        }
        boolean isProvisioned = acceptTerms && isVmaProvisioned;
        Log.add(TAG, ": isVmaProvisioned: isProvisioned=", isProvisioned,
                ", terms=", acceptTerms,
                ", vmaProv=", isVmaProvisioned);
        return isProvisioned;
    }

    /**
     * registers the fcm push token with VMA
     */
    public void onVmaProvisioned() {
        Log.add(TAG, ": onVmaProvisioned");
        // When no token is available yet, nothing is registered and no thread starts.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null) {
            Log.add(TAG, ": onVmaProvisioned: fcmToken available");
            // Registration runs on a separate thread so the caller returns immediately; its
            // outcome is not reported back.
            new Thread(() -> {
                Log.add(TAG, ": onVmaProvisioned: registerPushTokenWithVMA");
                provisionManager.registerPushTokenWithVMA(fcmToken);
            }).start();
        }
    }

    public int provision(VmaProvisioningController provisioningController, OblafenClient oblafenClient, String spcToken) {
        Log.add(TAG, ": provision: isOttMode=", isOttMode, " , SPC token available=", spcToken != null);
        // In OTT mode this stays 0, because tokenProvision reports its result only through the
        // controller. Callers get a real status code only on the handset path.
        int status = 0;
        if (isOttMode) {
            ottProvisioning.tokenProvision(provisioningController, spcToken);
        } else {
            Log.add(TAG, ": provision: oblafenClient=", oblafenClient);
            status = handsetProvisioning.provision(context, oblafenClient);
        }
        return status;
    }

    public int provisionNotSubscriber() {
        Log.add(TAG, ": provisionNotSubscriber");
        // Returns the manager's status unchanged, without the MDN, name or token that the other
        // paths pass.
        int provisionNotSubscriberStatus = provisionManager.doProvision();
        Log.add(TAG, ": provisionNotSubscriber: result=", provisionNotSubscriberStatus);
        return provisionNotSubscriberStatus;
    }

    public void resetSettings() {
        Log.add(TAG, ": resetSettings");
        ApplicationSettings.getInstance(context).resetVMASettings();
    }

    public void setAppStatusChanged(boolean isForeground) {
        Log.add(TAG, ": setAppStatusChanged: isForeground=", isForeground);
        // Both branches pass false as the second flag; only the foreground state differs.
        if (isForeground) {
            ApplicationSettings.getInstance(context).appStatusChanged(true, false);
        } else {
            ApplicationSettings.getInstance(context).appStatusChanged(false, false);
        }
    }

    /**
     * blocks until the VMA SDK init has completed
     */
    public void waitForVMAInit() {
        try {
            // The check avoids waiting at all when init has already finished.
            if (!hasInitCompleted()) {
                Log.add(TAG, ": waitForVMAInit: init is not finished, block until init is done");
                ApplicationSettings.getInstance(context).waitForInit(AppInitPhase.INIT_COMPLETE);
            }

            Log.add(TAG, ": waitForVMAInit: isInitCompleted");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
