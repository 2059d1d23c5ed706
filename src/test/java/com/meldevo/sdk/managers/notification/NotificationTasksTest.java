package com.meldevo.sdk.managers.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.IncomingCallActivity;
import com.meldevo.beam.views.activity.VoiceCallPortraitActivity;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.oblafen.service.OblafenService;
import com.oblafen.service.OblafenServiceController;
import com.pelvatix.bvolte.mms.transaction.KitKatPrivilegedSmsReceiver;
import com.pelvatix.bvolte.mms.transaction.SmsReceiverService;
import com.pelvatix.bvolte.mms.transaction.SmsReceiverServiceTest;

import java.time.Duration;

import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.callhistory.db.CallHistoryDBFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;
import host.PhoneProviders;
import standin.engine.BeamMeToEngine;

/**
 * With the SDK started as the app starts it (its intent generators set by OneTalkApp.init) and bound to the
 * service, each notification task posts its notification with the intents of the app's generators.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTasksTest {

    private OneTalkApp app;
    /**
     * Kept so that tearDown can destroy the service that setUp created.
     */
    private ServiceController<OblafenService> service;

    @Before
    public void setUp() throws Exception {
        // Singletons left by Robolectric's own app start or by an earlier test are cleared before
        // the app is initialised again.
        dropSingletons();
        app = (OneTalkApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // The field is reset so that the onCreate call below goes through initialisation again
        // against the cleared singletons.
        ReflectionHelpers.setField(app, "isInitialized", false);
        app.onCreate();
        // A one-element array lets the anonymous listener record the state; with |= the flag stays
        // true once READY was seen, even if later states follow.
        final boolean[] ready = new boolean[1];
        VerizonSDK.getInstance().addServiceStateListener(new ServiceStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState state) {
                ready[0] |= state == ServiceState.STATE_READY;
            }

            @Override
            public void onServiceFailed(ServiceFault fault, String info) {
            }
        });
        Intent bind = new Intent(app, OblafenService.class).setAction("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE");
        service = Robolectric.buildService(OblafenService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OblafenService.class), service.get().onBind(bind));
        app.onActivityStart(null); // as each OblafenActivity.onStart has the app bind the SDK
        // Allows up to 500 idle rounds of at least 10 ms each before setUp gives up.
        for (int i = 0; i < 500 && !ready[0]; i++) {
            idle();
        }
        // Fails setUp outright, so no test runs against an SDK that never became ready.
        assertTrue(ready[0]);
    }

    /** As between two app processes: the process-wide singletons go (Robolectric keeps them in its JVM). */
    private static void dropSingletons() {
        BeamMeToEngine.reset();
        ReflectionHelpers.setStaticField(VerizonSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(com.meldevo.sdk.SummitSDKAbstract.class, "isSdkInit", false);
        ReflectionHelpers.setStaticField(OblafenController.class, "instance", null);
        ReflectionHelpers.setStaticField(OblafenServiceController.class, "instance", null);
        ReflectionHelpers.setStaticField(oblafen.service.controllers.OblafenController.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkSelectionManager.class, "networkSelectionManager", null);
    }

    @After
    public void tearDown() throws Exception {
        BeamMeToEngine.drain();
        shadowOf(Looper.getMainLooper()).idle();
        // Pending engine replies and looper work are run out first, so nothing queued is left to
        // run after the service is gone.
        service.destroy();
        dropSingletons();
    }

    /** Lets the engine answer and the main looper run, its clock moving on (the SDK delays some refreshes). */
    private static void idle() throws Exception {
        BeamMeToEngine.drain();
        // idleFor moves the looper's clock 10 ms forward and runs the messages that fall due,
        // which reaches the delayed refreshes that a plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /**
     * Polls for up to 300 idle rounds for a notification with the given id, then fails with that
     * id in the message if none appeared.
     */
    private Notification waitForNotification(int id) throws Exception {
        android.app.NotificationManager system = app.getSystemService(android.app.NotificationManager.class);
        for (int i = 0; i < 300 && shadowOf(system).getNotification(id) == null; i++) {
            idle();
        }
        Notification notification = shadowOf(system).getNotification(id);
        assertNotNull("notification " + id, notification);
        return notification;
    }

    @Test
    public void missedCallOpensCallHistoryAndCallsBack() throws Exception {
        // As the service's call history records a missed call, then tells the SDK (EnhancedCallLogManagerImpl).
        ContentValues call = new ContentValues();
        call.put("_id", 1);
        call.put("number", "2125550123");
        call.put("normalized_number", "+12125550123");
        call.put("type", CallLog.Calls.MISSED_TYPE);
        call.put("new", 1);
        call.put("date", ShadowSystem.currentTimeMillis()); // the phone's clock, which the app reads
        // The row carries the SDK's current client id, the same client the bound service reports.
        call.put("oblafen_client_id", VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId());
        new CallHistoryDBFacade(app).addCallLogToDB(call, false);
        // setPackage makes the broadcast explicit to this app's own receivers.
        app.sendBroadcast(new Intent("com.oblafen.sdk.ACTION_NOTIFICATION_REFRESH_MISS_CALL").setPackage(app.getPackageName()));

        Notification notification = waitForNotification(2000);
        // getSavedIntent returns the intent wrapped in the PendingIntent, so the destination is
        // checked without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("TAB_CALL_HISTORY", open.getStringExtra(HomeActivity.EXTRA_TAB));
        Intent callBack = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.meldevo.beam.ACTION_CALL_BACK_NUMBER", callBack.getAction());
        // The call-back action carries the number as stored in the row's number column, not the
        // normalized one.
        assertEquals("2125550123", callBack.getStringExtra("EXTRA_PHONE_NUMBER"));
    }

    /** Provisions the client as ProvisioningFragment's credentials step does, until registered. */
    private static void register() throws Exception {
        String clientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
        VerizonSDK.getInstance().getProvisioningManager().provUsingCredentials(clientId, "+15550001111", "secret");
        for (int i = 0; i < 500 && !OneTalkApp.isRegistered(); i++) {
            idle();
        }
    }

    @Test
    public void incomingCallRingsFullScreenWithAnswerAndReject() throws Exception {
        register();
        String callId = BeamMeToEngine.incomingCall("sip:+12125550123@localhost");

        Notification notification = waitForNotification(5000);
        assertEquals(IncomingCallActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // Actions are read by position: answer comes first and reject second.
        assertEquals("com.meldevo.beam.ACTION_ANSWER_VOICE_CALL", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        Intent reject = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("com.oblafen.sdk.ACTION_REJECT_CALL", reject.getAction());
        assertEquals(callId, reject.getStringExtra("EXTRA_SESSION_ID"));
    }

    @Test
    public void lineOfACallInProgressReopensTheCallAndEndsIt() throws Exception {
        register();
        // Granted here, before the call is placed through the telephony manager.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String callId = VerizonSDK.getInstance().getTelephonyManager().makeCall("2125550123").getSessionId();

        Notification notification = waitForNotification(4000);
        // a phone keeps the call screen upright
        assertEquals(VoiceCallPortraitActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The end action is taken as the last one, whatever number of actions come before it.
        Intent end = shadowOf(notification.actions[notification.actions.length - 1].actionIntent).getSavedIntent();
        assertEquals("com.oblafen.sdk.ACTION_END_CALL", end.getAction());
        assertEquals(callId, end.getStringExtra("EXTRA_SESSION_ID"));
    }

    @Test
    public void newTextOpensItsConversationAndCallsBack() throws Exception {
        // the phone: a radio for messages, this app its SMS app
        PhoneProviders.register();
        // The messaging feature and the default-SMS choice are set before waiting for the
        // messaging manager to initialise.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        AppStart.chooseDefaultSmsApp();
        for (int i = 0; i < 500 && !VerizonSDK.getInstance().getVmaMessagingManager().isInitialized(); i++) {
            idle();
        }
        // an SMS from 2125550123 arrives ("see you at 5")
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] { SmsReceiverServiceTest.hex("00040A8112525510320000622141800000000CF37219947FD741613AA806") });
        // The format extra tells the platform to parse the PDU as 3GPP.
        deliver.putExtra("format", "3gpp");
        new KitKatPrivilegedSmsReceiver().onReceive(app, deliver);
        Intent received = shadowOf(app).getNextStartedService();
        // The receiver can start more than one service, so started-service intents are taken in
        // order until the one addressed to SmsReceiverService.
        while (!SmsReceiverService.class.getName().equals(received.getComponent().getClassName())) {
            received = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the test builds the service from
        // that intent and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(SmsReceiverService.class, received).create().startCommand(0, 1);

        Notification notification = waitForNotification(10000);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        Intent callBack = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("com.meldevo.beam.ACTION_CALL_NUMBER", callBack.getAction());
        // Unlike the missed-call notification, this call-back number comes in +1 international
        // form.
        assertEquals("+12125550123", callBack.getStringExtra("EXTRA_PHONE_NUMBER"));
        Intent reply = shadowOf(notification.actions[notification.actions.length - 1].actionIntent).getSavedIntent();
        // The quick-reply action is taken as the last one in the list.
        assertEquals("com.oblafen.sdk.ACTION_QUICK_REPLY", reply.getAction());
    }
}
