/*
 * Calls NoConfirmationSendService.onHandleIntent directly with a RESPOND_VIA_MESSAGE intent whose
 * smsto URI lists two numbers separated by ';'. Before that it sets up the engine's file,
 * application and message databases on the phone's own store. It then reads back the phone's SMS
 * rows with that body and type 6, sorted by address, and expects one row per recipient. tearDown
 * resets the static state that the send path sets once per process.
 */
package com.pelvatix.bvolte.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.transaction.SmsMessageSender;
import com.pelvatix.bvolte.mms.transaction.SmsReceiver;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.internal.utils.FileUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import host.PhoneProviders;

/**
 * A "respond via message" request (a quick reply to an incoming call) queues the text for
 * each recipient in the phone's store, to be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NoConfirmationSendServiceTest {

    /** The send path registers its receiver once per process, with this test's application. */
    @After
    public void tearDown() {
        // Clearing the inited flag makes the next test's SmsMessageSender register again; the
        // LocalBroadcastManager and SmsReceiver instances are dropped so they are built anew with
        // the next application.
        ReflectionHelpers.<AtomicBoolean>getStaticField(SmsMessageSender.class, "inited").set(false);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SmsReceiver.class, "sInstance", null);
    }

    @Test
    public void respondViaMessageQueuesTheTextForEachRecipient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.register();
        // the phone's own store (an app started before may have left the engine in its own-store mode)
        VZUris.init(false);
        // The same key string goes to FileUtils and to both databases.
        FileUtils.getInstance().init(app, "h3b-key");
        assertTrue(ApplicationProvider.createDb(app, "h3b-key"));
        MessageDb store = MessageDb.getInstance();
        assertTrue(store.createDb(app, "h3b-key"));
        ApplicationSettings.getInstance(app).setMessageStore(store);

        Intent intent = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:2125550123;2125550199"));
        intent.putExtra(Intent.EXTRA_TEXT, "in a meeting, call you later");
        // onHandleIntent runs on the test thread, so the rows exist as soon as it returns and no
        // polling is needed.
        Robolectric.buildService(NoConfirmationSendService.class).create().get().onHandleIntent(intent);

        // Sorting by address fixes the order, so 2125550123 is read before 2125550199.
        Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] { "address" },
                "body = ? AND type = 6", new String[] { "in a meeting, call you later" }, "address");
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("2125550123", c.getString(0));
            c.moveToNext();
            assertEquals("2125550199", c.getString(0));
        } finally {
            c.close();
        }
    }
}
