/*
 * Receives SDK service, provisioning and client-state callbacks on behalf of StartupActivity and
 * mostly reacts by asking that activity to redraw via refreshStartupView. The activity is held
 * weakly, and callbacks skip the redraw once it is gone. initStartupActivityOnCreate, however,
 * dereferences it directly and so must run while the activity is alive. Service faults are
 * forwarded to ServiceFaultHelper, while emergency-address and provisioning-result callbacks only
 * log. The controller also remembers the startup tab that the UI reports as current.
 */
package com.meldevo.beam.controllers;

import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.R;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.ProvisioningFault;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;

public class StartupActivityController implements ServiceStateListener, ProvisioningListener, ClientStateListener {
    private static final String TAG = StartupActivityController.class.getSimpleName();
    /**
     * Weak, because this listener can outlive the activity; get() returns null after the activity
     * is collected.
     */
    private WeakReference<StartupActivity> activity;

    /**
     * Null until setCurrentNavTab is first called.
     */
    private UI_NAVIGATION_TAB currentNavTab;

    public StartupActivityController(StartupActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public UI_NAVIGATION_TAB getCurrentNavTab() {
        return currentNavTab;
    }

    /**
     * Queries the provisioning manager afresh for the SDK's current client id on every call, so
     * the step is never stale.
     */
    public ProvisioningStep getCurrentProvisioningStep() {
        String currentOblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
        ProvisioningStep currentProvisioningStep = VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(currentOblafenClientId);
        Log.add(TAG, ": getCurrentProvisioningStep: currentProvisioningStep=", currentProvisioningStep);
        return currentProvisioningStep;
    }

    /**
     * setTheme affects only views inflated after it, so this belongs early in the activity's
     * onCreate.
     */
    public void initStartupActivityOnCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": initStartupActivityOnCreate: savedInstanceState=" + savedInstanceState);

        activity.get().setTheme(R.style.V4BAppBaseTheme);

        Intent intent = activity.get().getIntent();
        boolean exitApp = false;
        // The exit flag is taken from saved state first and falls back to the intent extra; for
        // example, saved false with intent true still exits.
        if (savedInstanceState != null) {
            exitApp = savedInstanceState.getBoolean("EXTRA_EXIT_APP", false);
        }
        if (!exitApp) {
            exitApp = intent.getBooleanExtra("EXTRA_EXIT_APP", false);
        }
        Log.addLog(TAG, ": onCreate: exitNow=", exitApp);

        if (exitApp) {
            // The extra is cleared in the stored intent before finishing, so later reads of
            // getIntent() see false instead of triggering another exit.
            intent.putExtra("EXTRA_EXIT_APP", false);
            activity.get().setIntent(intent);
            activity.get().finish();
        }
    }

    @Override
    public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] addresses) {
        Log.add(TAG, ": onAlternateEmergencyAddresses: oblafenClientId=", oblafenClientId, " addresses=", addresses);

    }

    @Override
    public void onChangeEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorMessage) {
        Log.add(TAG, ": onChangeEmergencyAddressFailed: oblafenClientId=", oblafenClientId, " errorCode=", errorCode, " errorMessage=", errorMessage);

    }

    @Override
    public void onChangedEmergencyAddress(String oblafenClientId, String houseNumber, String roadAddress, String city, String state, String zip, String country, String locationId) {
        Log.add(TAG, ": onChangedEmergencyAddress: oblafenClientId=", oblafenClientId, " houseNumber=", houseNumber, " road=", roadAddress, " state=", state,
                " zip=", zip, " country=", country, " location=", locationId);

    }

    @Override
    public void onClientStateChanged(String oblafenClientId, ClientState newState) {
        Log.add(TAG, ": onClientStateChanged: oblafenClientId=" + oblafenClientId + ", newState=" + newState);
        if (activity.get() != null) {
            activity.get().refreshStartupView();
        }
    }

    @Override
    public void onEmergencyAddressNeeded(String oblafenClientId, int errorCode, String errorMsg) {
        Log.add(TAG, ": onEmergencyAddressNeeded: oblafenClientId=", oblafenClientId, " errorCode=", errorCode, " errorMsg=", errorMsg);

    }

    @Override
    public void onProvisioningFailed(String oblafenClientId, ProvisioningFault fault, String faultTitle, String faultMessage) {
        Log.add(TAG, ": onProvisioningFailed: oblafenClientId=", oblafenClientId, " reason=", fault, " title=", faultTitle, " message=", faultMessage);

    }

    @Override
    public void onProvisioningStepChanged(String oblafenClientId, ProvisioningStep newProvisioningStep) {
        Log.add(TAG, ": onProvisioningStepChanged: oblafenClientId=", oblafenClientId, " newProvisioningStep=", newProvisioningStep);
        if (activity.get() != null) {
            activity.get().refreshStartupView();
        }
    }

    @Override
    public void onProvisioningSucceeded(String oblafenClientId) {
        Log.add(TAG, ": onProvisioningSucceeded: oblafenClientId=", oblafenClientId);

    }

    @Override
    public void onQueriedEmergencyAddress(String oblafenClientId, String houseNumber, String roadAddress, String city, String state, String zip, String country, String locationId) {
        Log.add(TAG, ": onQueriedEmergencyAddress: oblafenClientId=", oblafenClientId, " houseNumber=", houseNumber, " road=", roadAddress, " state=", state,
                " zip=", zip, " country=", country, " location=", locationId);

    }

    @Override
    public void onQueryEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorMessage) {
        Log.add(TAG, ": onQueriedEmergencyAddress: oblafenClientId=", oblafenClientId, " errorCode=", errorCode, " errorMessage=", errorMessage);

    }

    @Override
    public void onServiceFailed(ServiceFault serviceFault, String faultInfo) {
        Log.add(TAG, ": onServiceFailed : serviceFault=", serviceFault, ", faultInfo=", faultInfo);
        // All dialog decisions are delegated to ServiceFaultHelper, which finds the current
        // activity itself.
        ServiceFaultHelper.onServiceFailed(serviceFault, faultInfo);
    }

    @Override
    public void onServiceStateChanged(ServiceState newServiceState) {
        Log.add(TAG, ": onServiceStateChanged: serviceState=", newServiceState);
        // Only ready states trigger a redraw; other service states are logged and ignored.
        if (newServiceState.isReady()) {
            if (activity.get() != null) {
                activity.get().refreshStartupView();
            }
        }
    }

    /**
     * Only records the tab for getCurrentNavTab; no navigation happens here.
     */
    public void setCurrentNavTab(UI_NAVIGATION_TAB tab) {
        try {
            currentNavTab = tab;
            Log.add(TAG, ": setCurrentNavTab: currentNavTab=", currentNavTab);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * The startup screens that the UI can report through setCurrentNavTab.
     */
    public enum UI_NAVIGATION_TAB {
        TAB_WELCOME,
        TAB_PERMISSIONS,
        TAB_PROVISIONING,
        TAB_OTP,
        TAB_PROFILE,
    }
}
