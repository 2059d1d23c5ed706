/*
 * Runs SyncService under Robolectric against a loopback message store holding two SMS messages,
 * one received by the account's number and one sent from it, with settings that point the app at
 * that server. After the service is created and started, the test calls restoreOnline on its
 * binder. It then idles the main looper in a bounded polling loop until
 * SmsReceiverServiceTest.count finds both expected selections, and checks that each matches
 * exactly once.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.provider.Telephony;

import com.pelvatix.bvolte.mms.transaction.SmsReceiverServiceTest;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import host.AppStart;
import host.PhoneProviders;
import standin.phone.LoopbackMessageStoreServer;

/**
 * A sync with the message store brings the account's messages into the phone's store; the service
 * is created on the main thread, which keeps its priority.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceInitialSyncTest {

    @Before
    public void forgetEarlierTestsSingletons() {
        SmsReceiverServiceTest.forgetEngineSingletons();
    }

    @Test
    public void syncBringsTheStoresMessagesIntoThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.register();
        LoopbackMessageStoreServer server = new LoopbackMessageStoreServer("2125550100", "token");
        // This message has no flags and comes from a number other than the account's 2125550100,
        // so the test expects it as an inbox row from 2125550123.
        server.addMessage("Message-ID: <1@store>\nFrom: 2125550123\nTo: 2125550100\nDate: Mon, 14 Dec 2026 08:00:00 +0000\n"
                + "X-Message-Type: SMS\nX-Source: PHONE\nContent-Type: text/plain\n\nsee you at 5");
        // This message is sent from the account's number to 2125550123 with the \Seen and $Sent
        // flags, so the test expects it as a sent row addressed to 2125550123.
        server.addMessage("Message-ID: <2@store>\nFrom: 2125550100\nTo: 2125550123\nDate: Mon, 14 Dec 2026 08:01:00 +0000\n"
                + "X-Message-Type: SMS\nX-Source: PHONE\nContent-Type: text/plain\n\non my way", "\\Seen", "$Sent");
        server.start();
        AppStart.chooseDefaultSmsApp();
        SmsReceiverServiceTest.engineStores(app, "h3-key");
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        // The number and token match the ones the server was built with, and the host, the port
        // and SSL turned off point at that loopback server.
        settings.put(ApplicationSettings.KEY_PROVISIONED, true);
        settings.put(ApplicationSettings.KEY_MDN, "2125550100");
        settings.put(ApplicationSettings.KEY_LOGIN_TOKEN, "token");
        settings.put(ApplicationSettings.KEY_IMAP_HOST, server.getHost());
        settings.put(ApplicationSettings.KEY_IMAP_PORT, server.getPort());
        settings.put(ApplicationSettings.KEY_SSL, false);
        settings.setInited(AppInitComponent.MDB, AppInitPhase.INIT_COMPLETE);

        // startCommand(0, 1) runs after onCreate with no flags and start id 1.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        // the service is created on the main thread, which keeps its priority
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        // the user confirms the restore of the store's messages
        assertTrue(((SyncManager) service.get().onBind(null)).restoreOnline());
        String in = "address = '2125550123' AND body = 'see you at 5' AND type = " + Telephony.Sms.MESSAGE_TYPE_INBOX;
        String out = "address = '2125550123' AND body = 'on my way' AND type = " + Telephony.Sms.MESSAGE_TYPE_SENT;
        // The loop polls for at most 200 rounds of 50 ms, about ten seconds, and idles the main
        // looper each round so that tasks posted to it run; it stops as soon as the two counts add
        // up to 2.
        for (int i = 0; i < 200 && SmsReceiverServiceTest.count(app, in) + SmsReceiverServiceTest.count(app, out) < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exact counts catch duplicates that the loop cannot: in=2 with out=0 also ends the loop
        // but fails here.
        assertEquals(1, SmsReceiverServiceTest.count(app, in));
        assertEquals(1, SmsReceiverServiceTest.count(app, out));
        service.destroy();
        server.stop();
    }
}
