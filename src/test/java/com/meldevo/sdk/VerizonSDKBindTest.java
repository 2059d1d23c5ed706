package com.meldevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.oblafen.service.OblafenService;

import java.util.ArrayList;
import java.util.List;

import oblafen.ServiceFault;
import oblafen.ServiceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.engine.BeamMeToEngine;

/**
 * SDK side: the SDK as the Application class starts it (Robolectric creates OneTalkApp as Android does), bound
 * to OblafenService as an activity's onStart binds it, hands out managers that answer once the service is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class VerizonSDKBindTest {

    @Test
    public void boundSdkHandsOutManagersOnceServiceIsReady() throws Exception {
        OneTalkApp app = (OneTalkApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        VerizonSDK sdk = VerizonSDK.getInstance();
        List<ServiceState> states = new ArrayList<>();
        // Every state change is recorded in order; the list's toString becomes the failure
        // message, so a failed run shows the states that were reached.
        sdk.addServiceStateListener(new ServiceStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState state) {
                states.add(state);
            }

            @Override
            public void onServiceFailed(ServiceFault fault, String info) {
            }
        });

        // The host makes bindService reach the real service (Robolectric hands the caller the binder it is given).
        Intent bind = new Intent(app, OblafenService.class).setAction("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE");
        // create() runs the service's onCreate before onBind is asked for its binder.
        OblafenService service = Robolectric.buildService(OblafenService.class, bind).create().get();
        // The binder must be registered before onActivityStart, because the bind it triggers is
        // answered from this mapping.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OblafenService.class), service.onBind(bind));

        app.onActivityStart(null); // as each OblafenActivity.onStart has the app bind the SDK
        // Allows at most 500 rounds of engine draining, main-looper idling and a 10 ms sleep, so
        // roughly 5 seconds of sleeping before giving up; the loop stops as soon as READY appears.
        for (int i = 0; i < 500 && !states.contains(ServiceState.STATE_READY); i++) {
            BeamMeToEngine.drain();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The static check and the listener's record must both agree that the SDK is bound and
        // ready.
        assertTrue(VerizonSDK.isSdkBoundAndReady());
        assertTrue(states.toString(), states.contains(ServiceState.STATE_READY));
        // the managers now answer through the service: its ready state and its client
        assertEquals(ServiceState.STATE_READY, sdk.getServiceStatusManager().getServiceState());
        // A client id shows the client manager is answering through the bound service.
        assertNotNull(sdk.getClientManager().getCurrentOblafenClientId());
    }
}
