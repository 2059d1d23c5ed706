/*
 * Turns on conversation drive mode, then delivers an SMS through KitKatPrivilegedSmsReceiver and
 * SmsReceiverService, as SmsReceiverServiceTest does. It reuses that test's static helpers for the
 * radio, the engine stores and the singleton reset. It then polls the phone's store for a queued
 * row to the sender that holds the auto-reply text, and expects exactly one.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;

import com.pelvatix.bvolte.mms.transaction.KitKatPrivilegedSmsReceiver;
import com.pelvatix.bvolte.mms.transaction.SmsReceiverService;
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
import org.robolectric.util.ReflectionHelpers;

import host.PhoneProviders;

/**
 * With drive mode on, an incoming SMS gets the auto-reply queued in the phone's store for the
 * sender (once).
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingModeAutoReplyTest {

    /** SMS-DELIVER from 2125550123, 7-bit text "see you at 5". */
    private static final String DELIVER_PDU = "00040A8112525510320000622141800000000CF37219947FD741613AA806";

    /**
     * Counts only rows whose body matches the auto-reply text exactly, so any change to that
     * wording makes this count 0.
     */
    private static int replies(Application app) {
        Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
                "address = '2125550123' AND body = 'Auto reply: I am driving right now and will reply later.' AND type = "
                        + Telephony.Sms.MESSAGE_TYPE_QUEUED, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Before
    public void forgetEarlierTestsSingletons() {
        // DrivingModeManager's instance is also dropped, so drive mode set by an earlier test does
        // not carry over and getInstance below builds one for this application.
        SmsReceiverServiceTest.forgetEngineSingletons();
        ReflectionHelpers.setStaticField(DrivingModeManager.class, "mManager", null);
    }

    @Test
    public void incomingSmsGetsAutoReplyWhileDriving() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.register();
        SmsReceiverServiceTest.phoneWithRadio(app);
        SmsReceiverServiceTest.engineStores(app, "p3b-key");
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        settings.setInited(AppInitComponent.MDB, AppInitPhase.MDB_AVAILABLE);
        settings.setInited(AppInitComponent.VMA, AppInitPhase.INIT_START);

        DrivingModeManager driving = DrivingModeManager.getInstance(app);
        driving.enableConvDrivingMode();
        // Drive mode must read as enabled before the SMS arrives, or no reply would be expected.
        assertTrue(driving.isDrivingModeEnabled());

        // an SMS arrives
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] { SmsReceiverServiceTest.hex(DELIVER_PDU) });
        deliver.putExtra("format", "3gpp");
        new KitKatPrivilegedSmsReceiver().onReceive(app, deliver);
        // The receiver's onReceive starts the service; its intent is replayed into a new
        // SmsReceiverService with start id 1.
        Intent received = shadowOf(app).getNextStartedService();
        assertNotNull(received);
        Robolectric.buildService(SmsReceiverService.class, received).create().startCommand(0, 1);

        // Polls about 10 seconds, 200 rounds of 50 ms, idling the main looper until at least one
        // reply row appears; the equality check then rules out a second reply written by that
        // time.
        for (int i = 0; i < 200 && replies(app) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, replies(app));
    }
}
