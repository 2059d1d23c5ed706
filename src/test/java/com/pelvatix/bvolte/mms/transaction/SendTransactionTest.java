/*
 * Checks that SendTransaction posts an outbox MMS to the MMSC and records success, and that an
 * unreachable MMSC leads to a scheduled retry. setUp builds the phone providers, the application
 * and message databases and the settings, and clears the RetryScheduler singleton. It then starts
 * a LoopbackMmsc and persists a one-part text message to the outbox. Each test runs a transaction
 * synchronously and reads back the results: the MMSC's received requests, the pending row and the
 * alarm.
 */
package com.pelvatix.bvolte.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.PendingData;
import com.pelvatix.bvolte.mms.pdu.PduPersister;
import com.pelvatix.bvolte.mms.util.DownloadManager;
import com.pelvatix.messaging.internal.utils.FileUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import host.PhoneProviders;
import standin.phone.LoopbackMmsc;

/**
 * An MMS stored in the phone's outbox is sent by SendTransaction to the MMSC (a loopback
 * stand-in) and the transaction ends in success once the MMSC confirms it; when the MMSC cannot be
 * reached, the retry scheduler sets the next try and an alarm that wakes TransactionService.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTransactionTest {

    private Application app;
    private MessageDb store;
    private LoopbackMmsc mmsc;
    private Uri uri;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.register();
        FileUtils.getInstance().init(app, "h3b-key");
        // Both databases are created with the same key, and each creation must succeed before the
        // store is handed to the settings.
        assertTrue(ApplicationProvider.createDb(app, "h3b-key"));
        store = MessageDb.getInstance();
        assertTrue(store.createDb(app, "h3b-key"));
        ApplicationSettings.getInstance(app).setMessageStore(store);
        DownloadManager.init(app);
        // Clearing the singleton field makes the scheduler be built again against this test's
        // store; tearDown clears it again.
        ReflectionHelpers.setStaticField(RetryScheduler.class, "sInstance", null);
        mmsc = new LoopbackMmsc();

        // the message as the composer stores it: one text part to one recipient, in the outbox
        SendReq req = new SendReq();
        req.setTo(new EncodedStringValue[] { new EncodedStringValue("2125550123") });
        PduBody body = new PduBody();
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setContentLocation("text_0.txt".getBytes());
        text.setCharset(106);
        text.setData("see the photo".getBytes());
        body.addPart(text);
        req.setBody(body);
        // SendTransaction is given the persisted message's outbox uri, whose id is the phone
        // store's id.
        uri = PduPersister.getPduPersister(app).persist(req, Telephony.Mms.Outbox.CONTENT_URI, true, true, null);
    }

    @After
    public void tearDown() {
        mmsc.stop();
        ReflectionHelpers.setStaticField(RetryScheduler.class, "sInstance", null);
    }

    @Test
    public void mmsIsPostedToTheMmscAndConfirmed() throws Exception {
        SendTransaction transaction = new SendTransaction(app, 1, new TransactionSettings(mmsc.getUrl(), null, -1),
                uri.toString());
        // run is called on the test thread, so the send and its recorded state are complete when
        // it returns.
        transaction.run();

        // The MMSC received exactly one request, carrying the stored recipient and text.
        assertEquals(1, mmsc.getSent().size());
        SendReq sent = mmsc.getSent().get(0);
        assertEquals("2125550123", sent.getTo()[0].getString());
        assertEquals("see the photo", new String(sent.getBody().getPart(0).getData()));
        assertEquals(TransactionState.SUCCESS, transaction.getState().getState());
        // The success state points at the message store's uri for the message, derived from the id
        // of the outbox uri.
        assertEquals(store.getMessageStoreUri(ContentUris.parseId(uri)), transaction.getState().getContentUri());
    }

    @Test
    public void unreachableMmscSchedulesARetry() throws Exception {
        // the message store's row of the message is not the id of its uri in the phone's store
        long id = ContentUris.parseId(uri) + 100;
        // The 100 offset makes the two ids differ, so the checks pass only if the transaction uses
        // the id passed to it. The pending row added for that id is what a failed send updates.
        store.addPendingMessage(id);
        String url = mmsc.getUrl();
        // Stopping the MMSC before the send makes its url unreachable.
        mmsc.stop();
        // the phone's clock, which the app reads
        long before = ShadowSystem.currentTimeMillis();
        SendTransaction transaction = new SendTransaction(app, 1, new TransactionSettings(url, null, -1), uri.toString(), id);
        transaction.run();

        assertEquals(TransactionState.FAILED, transaction.getState().getState());
        PendingData pending = store.getPendingMessages(id, 0).get(0);
        // One try is counted. The retry time must be at least 60 × 1000 = 60 000 ms after the
        // clock reading taken before the run.
        assertEquals(1, pending.getTries());
        // the first retry waits a minute
        assertTrue(pending.getRetryTime() >= before + 60 * 1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is set for exactly the stored retry time, and its PendingIntent starts
        // TransactionService.
        assertEquals(pending.getRetryTime(), alarm.triggerAtTime);
        assertEquals(TransactionService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
