/*
 * Runs service-level checks on numbers, line services and capability discovery against an
 * OblafenService created by Robolectric. Each test starts from setUp: it resets BeamMeToEngine,
 * grants permissions and creates the service. It then takes the binder straight from onBind, waits
 * until the service is ready, and provisions and registers the current client. tearDown drains the
 * engine and destroys the service. waitFor is the one wait used everywhere: between checks it
 * moves the main looper clock forward and drains the engine, because results arrive through posted
 * and delayed work.
 */
package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.aidl.nexos.IOblafenClient;
import android.aidl.oblafen.IOblafenService;
import android.aidl.oblafen.telephony.IBroadworksCallPark;
import android.aidl.oblafen.telephony.IBroadworksFeatures;
import android.aidl.oblafen.telephony.IBroadworksSca;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.uce.IUCEListener;
import android.aidl.oblafen.uce.IUCEService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.media.CameraHandle;
import oblafen.mmtel.DTMFKey;
import oblafen.telephony.IBroadworksScaLine;

import oblafen.multimdn.MDNActivationState;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.service.controllers.OblafenController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.engine.BeamMeToEngine;

/**
 * Service side of multiple numbers (the provisioned number is stored as an MDN entry and read back),
 * lines (the client's Broadworks line services: the subscriptions are taken, a call forwarding
 * written is read back and its change notified; the lines of the calls and the parked calls are
 * reported) and capability discovery (a capability query is answered to the listener and cached),
 * through the binders of a started, registered OblafenService.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServicesTest {

    private Application app;
    private ServiceController<OblafenService> serviceController;
    private IOblafenService service;
    /**
     * The id of the client the controller reports after startup; every binder lookup in the tests
     * goes through it.
     */
    private String clientId;

    @Before
    public void setUp() throws Exception {
        // Reset before anything is created, so the service starts against a fresh engine state.
        BeamMeToEngine.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, because startup checks these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Intent intent = new Intent("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE");
        intent.setClass(app, OblafenService.class);
        serviceController = Robolectric.buildService(OblafenService.class, intent).create();
        // The binder is taken from onBind directly rather than through bindService; asInterface
        // wraps it in the same interface a bound client would use.
        service = IOblafenService.Stub.asInterface(serviceController.get().onBind(intent));
        waitFor(service::isServiceReady);
        // Read only once the service is ready, after startup has run.
        clientId = OblafenController.getCurrentOblafenClientId();
        // Asks for provisioning with a number and credentials, the last argument null.
        // Registration is then awaited, so every test begins with a registered client.
        service.retryProvisioningWithCredentials(clientId, "+15550001111", "secret", null);
        waitFor(() -> service.isRegistered(clientId));
    }

    @After
    public void tearDown() throws Exception {
        // Draining and idling before destroy lets pending engine and main-thread work finish while
        // the service still exists.
        BeamMeToEngine.drain();
        shadowOf(Looper.getMainLooper()).idle();
        serviceController.destroy();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 000 ms. With a 50 ms sleep per round, at most about 400 rounds run
        // before the assertion fails.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once with no idling.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the phone's clock moves on as the test waits (a called party answers after a while)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Draining after the clock moves lets the engine act on anything that the timed
            // main-thread work just queued.
            BeamMeToEngine.drain();
            Thread.sleep(50);
        }
    }

    /** The number provisioned is stored, selected and read back; a name written is read back. */
    @Test
    public void provisionedNumberIsStoredAndReadBack() throws Exception {
        // The client id appears among the service's numbers, which is why the store can look the
        // entry up by it.
        assertTrue(service.getOblafenManager().getMdns().contains(clientId));
        MultiMdnDBFacade store = new MultiMdnDBFacade(app);
        MDNEntry entry = store.getMdnEntryByOblafenClientId(clientId);
        assertEquals(MDNActivationState.ACTIVATED, entry.getActivationState());
        // Only the trailing digits are compared, so any prefix in the stored normalized form does
        // not matter.
        assertTrue(entry.getNormalizedNumber().endsWith("5550001111"));
        // The one provisioned number is also the selected one and the only activated one; the
        // comparison relies on MDNEntry equality.
        assertEquals(entry, store.getSelectedMDNEntry());
        assertEquals(1, store.getActivatedMdns().size());

        // setName reports true on success, and a fresh lookup reads the new name back.
        assertTrue(store.setName(entry, "Desk"));
        assertEquals("Desk", store.getMdnEntryByOblafenClientId(clientId).getName());
    }

    /** The line subscriptions are taken; a forwarding written is read back and notified. */
    @Test
    public void lineServicesSubscribeAndForwardingIsReadBack() throws Exception {
        IOblafenClient client = service.getOblafenManager().getOblafenClientById(clientId);
        IBroadworksSca sca = client.getBroadworksSca();
        // Notification of the shared line is already enabled once registration is done.
        assertTrue(sca.isScaNotifyEnabled());
        // With no calls yet, neither the shared-line appearance nor the call-park appearance lists
        // any line.
        assertEquals(0, sca.getCurrentAppearance().lines.length);
        assertEquals(0, client.getBroadworksCallPark().getCurrentAppearance().lines.length);

        IBroadworksFeatures features = client.getBroadworksFeatures();
        // Turns immediate forwarding on to another number. Its status and target are read back as
        // properties, the status reading "1".
        assertTrue(features.setCallForward("forwardImmediate", true, "+15550002222"));
        assertEquals("1", features.getCallForwardProperty("forwardImmediate", "forwardStatus"));
        assertEquals("+15550002222", features.getCallForwardProperty("forwardImmediate", "forwardTo"));
        // Draining lets queued engine work finish before the sent broadcasts are searched for the
        // features-subscribed action.
        BeamMeToEngine.drain();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.meldevo.sdk.ACTION_ON_BROADWORKS_FEATURES_SUBSCRIBED".equals(i.getAction())));
    }

    /**
     * Scans the current shared-line appearance for the line of the given session and returns its
     * state. It returns APPEARANCE_NOT_SET when the line is absent, so a waitFor on a state keeps
     * waiting until the line shows up. Because equals is called on the given id, a line with a
     * null sessionId is simply skipped.
     */
    private static int lineState(IBroadworksSca sca, String sessionId) throws Exception {
        for (IBroadworksScaLine line : sca.getCurrentAppearance().lines) {
            if (sessionId.equals(line.sessionId)) {
                return line.appearanceState;
            }
        }
        return IBroadworksScaLine.APPEARANCE_NOT_SET;
    }

    /** Each call is reported on a line; a call parked by the park code is reported parked, then retrieved. */
    @Test
    public void callLinesAndParkedCallAreReported() throws Exception {
        IOblafenClient client = service.getOblafenManager().getOblafenClientById(clientId);
        IBroadworksSca sca = client.getBroadworksSca();
        IBroadworksCallPark callPark = client.getBroadworksCallPark();
        // The camera handle set next is a dynamic proxy that answers false to every boolean method
        // and null to everything else, so the call gets a handle that does nothing.
        ITelephonyService telephony = service.getOblafenManager().getTelephonyService();
        // the app's SDK hands the service its camera at start; a call closes it
        OblafenController.getInstance().getVideoCameraService().setCameraHandle((CameraHandle) Proxy.newProxyInstance(
                CameraHandle.class.getClassLoader(), new Class<?>[] {CameraHandle.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));

        // The first call is awaited until its line is active.
        String callId = telephony.makeCall("tel:+15550004444", null, null, null).getSessionId();
        waitFor(() -> lineState(sca, callId) == IBroadworksScaLine.APPEARANCE_ACTIVE);
        // A second call, to the park code, becomes the active line and leaves the first call held.
        String parkId = telephony.makeCall("tel:**25", null, null, null).getSessionId();
        waitFor(() -> lineState(sca, parkId) == IBroadworksScaLine.APPEARANCE_ACTIVE);
        assertEquals(IBroadworksScaLine.APPEARANCE_HELD, lineState(sca, callId));

        // Sending the P key on the park call parks the held call. The park list gains one line
        // whose url-encoded uri decodes to the first call's number, and then both calls leave the
        // shared-line list.
        telephony.startDTMF(parkId, DTMFKey.DTMF_KEY_P.code);
        waitFor(() -> callPark.getCurrentAppearance().lines.length == 1);
        assertEquals("tel:+15550004444", Uri.urlDecode(callPark.getCurrentAppearance().lines[0].uri));
        waitFor(() -> sca.getCurrentAppearance().lines.length == 0);

        // Dialling the retrieve code followed by the client's own digits takes the parked call
        // back, which empties the park list.
        telephony.makeCall("tel:**885550001111", null, null, null);
        waitFor(() -> callPark.getCurrentAppearance().lines.length == 0);
    }

    /** A capability query is answered to the listener, and the answer is cached. */
    @Test
    public void capabilityQueryIsAnswered() throws Exception {
        IUCEService uce = service.getOblafenManager().getOblafenClientById(clientId).getUCEService();
        // A copy-on-write list, because the binder callback adds answers from another thread while
        // waitFor reads them.
        final List<UriCaps> answers = new CopyOnWriteArrayList<>();
        uce.setListener(new IUCEListener.Stub() {
            @Override
            public void onServiceCapsReceived(boolean myself, UriCaps caps, long serviceCaps) {
                answers.add(caps);
            }

            // Change notices are ignored here; only first answers are recorded.
            @Override
            public void onServiceCapsChanged(boolean myself, UriCaps caps, long serviceCaps, long mask) {
            }
        });
        Uri remote = new Uri("tel:+15550003333");
        // Nothing is cached before the first query.
        assertEquals(null, uce.getCachedCapabilities(remote));

        // Queries the remote's capabilities, with the second argument false; the answer arrives
        // later through the listener.
        uce.discoverServiceCaps(remote, false);
        waitFor(() -> !answers.isEmpty());

        // The answer names the queried number without its tel scheme and reports capabilities of
        // 0. The cache then holds that same value.
        assertEquals("+15550003333", answers.get(0).getUsername());
        assertEquals(0L, answers.get(0).serviceCaps);
        assertEquals(0L, uce.getCachedCapabilities(remote).serviceCaps);
    }
}
