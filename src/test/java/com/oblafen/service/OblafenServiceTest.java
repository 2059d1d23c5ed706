/*
 * Checks the start-up path of OblafenService as an app sees it through the binder: startup,
 * provisioning with credentials and registration. It also covers a failing permission check and a
 * push that leads to registering again. bind builds the service and hands its binder to
 * Robolectric so bindService connects; it then sets a listener that records service states and
 * faults. register waits for readiness, adds a client-state listener on the controller and
 * provisions the client. waitFor idles the main looper and drains BeamMeToEngine between checks,
 * until the condition holds or 20 seconds pass.
 */
package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.aidl.oblafen.IOblafenService;
import android.aidl.oblafen.IOblafenServiceListener;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.oblafen.service.fcm.VerizonFirebaseMessagingService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import oblafen.ClientState;
import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.service.controllers.OblafenController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.engine.BeamMeToEngine;
import standin.sqlcipher.ShadowSQLCipherDatabase;
import standin.sqlcipher.ShadowSQLCipherOpenHelper;

/**
 * OblafenService, bound as the app binds it, runs StartupTask, then provisions and registers
 * its client through the native engine stand-in; a failing step reaches the binder's listener.
 * A push reaches the service and the client registers again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSQLCipherDatabase.class, ShadowSQLCipherOpenHelper.class}, instrumentedPackages = "net.sqlcipher.")
public class OblafenServiceTest {

    // The class's Config loads the SQLCipher classes through Robolectric's instrumenting loader,
    // so the two shadows replace their database behaviour.
    private Application app;
    private ServiceController<OblafenService> serviceController;
    // Copy-on-write lists, because the binder listener and the controller listener add to them
    // from other threads while the test reads them.
    private final List<Integer> serviceStates = new CopyOnWriteArrayList<>();
    private final List<Integer> faults = new CopyOnWriteArrayList<>();
    private final List<ClientState> clientStates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Only the engine is reset here; the service itself is created by bind.
        BeamMeToEngine.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Stops the service as Android would, so its controllers are released before the next test. */
    @After
    public void tearDown() throws Exception {
        // A test that never bound has no controller to stop.
        if (serviceController != null) {
            BeamMeToEngine.drain();
            shadowOf(Looper.getMainLooper()).idle();
            serviceController.destroy();
        }
    }

    /** The contacts and phone groups that startup requires (PermissionHelper.mandatoryPermissionGroupList). */
    private void grantMandatoryPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    /** Binds OblafenService the way the app does and sets a listener on its binder. */
    private IOblafenService bind() throws Exception {
        Intent intent = new Intent("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE");
        intent.setClass(app, OblafenService.class);
        serviceController = Robolectric.buildService(OblafenService.class, intent).create();
        OblafenService service = serviceController.get();
        // Registers the service's binder for its component, so the bindService call below connects
        // to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OblafenService.class), service.onBind(intent));

        // A one-element array, so the anonymous connection can store the binder for the method to
        // return.
        final IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling runs the connection callback; until then bound[0] is still null.
        shadowOf(Looper.getMainLooper()).idle();

        IOblafenService oblafenService = IOblafenService.Stub.asInterface(bound[0]);
        // The listener is set right after binding, so every state and fault that startup reports
        // from here on is recorded.
        oblafenService.setListener(new IOblafenServiceListener.Stub() {
            @Override
            public void onServiceStateChanged(int newState) {
                serviceStates.add(newState);
            }

            @Override
            public void onServiceFailed(int error, String message) {
                faults.add(error);
            }
        });
        return oblafenService;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Unlike the waitFor in ClientServicesTest, this one only runs main-looper work that
            // is already due; it does not move the clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            BeamMeToEngine.drain();
            Thread.sleep(50);
        }
    }

    /** Starts the bound service and provisions its client with credentials until registered. */
    private String register(IOblafenService service) throws Exception {
        // Startup ends READY; with no identity given yet the engine asks for credentials.
        waitFor(service::isServiceReady);
        // The controller's current client is read once startup reports ready.
        final String clientId = OblafenController.getCurrentOblafenClientId();
        // Added before provisioning, so the PROVISIONED and REGISTERING steps are seen, not just
        // the final state.
        OblafenController.getInstance().getListenerManager().addListener(
                (ClientStateListener) (id, state) -> clientStates.add(state));

        service.retryProvisioningWithCredentials(clientId, "+15550001111", "secret", null);
        waitFor(() -> service.isRegistered(clientId));
        return clientId;
    }

    @Test
    public void startsProvisionsWithCredentialsAndRegisters() throws Exception {
        grantMandatoryPermissions();
        IOblafenService service = bind();
        final String clientId = register(service);

        assertTrue(service.isProvisioned(clientId));
        assertEquals(ServiceState.STATE_READY.code, service.getServiceState());
        // The last recorded state must be REGISTERED, with the earlier steps somewhere before it.
        assertEquals(ClientState.STATE_REGISTERED, clientStates.get(clientStates.size() - 1));
        assertTrue(clientStates.contains(ClientState.STATE_PROVISIONED));
        assertTrue(clientStates.contains(ClientState.STATE_REGISTERING));
    }

    @Test
    public void missingPermissionReachesTheListenerAsAFault() throws Exception {
        // Permissions are not granted in this test, so startup fails its permission check.
        IOblafenService service = bind();
        // A non-null startup status shows that the first startup attempt has finished.
        waitFor(() -> service.getStartupStatus() != null);
        // Clearing drops the first attempt's events, so the checks below see only those of the
        // retry.
        serviceStates.clear();
        faults.clear();

        service.retryStartup();
        waitFor(() -> !faults.isEmpty());

        // The retry reports INITIALIZING first, and its first fault is the missing permission.
        assertEquals(ServiceFault.FAULT_STARTUP_PERMISSION_MISSING.code, (int) faults.get(0));
        assertEquals(ServiceState.STATE_INITIALIZING.code, (int) serviceStates.get(0));
        // the startup task reports the fault, then ends in NOT_READY
        waitFor(() -> service.getServiceState() == ServiceState.STATE_NOT_READY.code);
    }

    /** A VoIP push reaches the service's push handler and the client registers again. */
    @Test
    public void pushLeadsToReRegistration() throws Exception {
        grantMandatoryPermissions();
        IOblafenService service = bind();
        register(service);
        // Cleared after registering, so only the states that the push causes are seen.
        clientStates.clear();

        // The push messaging service is created on its own and handed a data message. It does not
        // reach the bound service directly; it asks the system to start it.
        Robolectric.buildService(VerizonFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push").addData("call", "incoming").build());
        // Skips started-service intents with other actions until the start action is found.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !"com.oblafen.service.ACTION_START_SERVICE".equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(OblafenService.class.getName(), start.getComponent().getClassName());
        // The found intent is delivered to the existing service instance, with flags 0 and start
        // id 1.
        serviceController.withIntent(start).startCommand(0, 1);
        waitFor(() -> clientStates.contains(ClientState.STATE_REGISTERED));

        // The engine received exactly one push, and the first state after it was REGISTERING, so
        // registration began again.
        assertEquals(1, BeamMeToEngine.getPushes().size());
        assertEquals(ClientState.STATE_REGISTERING, clientStates.get(0));
    }
}
