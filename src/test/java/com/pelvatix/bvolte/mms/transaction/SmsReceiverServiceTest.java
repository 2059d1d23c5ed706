package com.pelvatix.bvolte.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.meldevo.beam.views.fragment.MessageHistoryFragmentTest;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageDbHelper;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.internal.utils.FileUtils;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.AppStart;
import host.PhoneProviders;

/**
 * A text sent is written to the phone's store, handed to the radio and reported sent once the
 * radio confirms; an incoming SMS broadcast is stored in the phone's store and reported; a
 * replace-type one takes the place of the sender's text of its protocol id.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverServiceTest {

    /** SMS-DELIVER from 2125550123, 7-bit text "see you at 5". */
    private static final String DELIVER_PDU = "00040A8112525510320000622141800000000CF37219947FD741613AA806";

    private final List<String> reported = new CopyOnWriteArrayList<String>();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** How many of the phone's SMS match. */
    public static int count(Application app, String where) {
        Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, where, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** How many texts of the store that the engine works on (VZUris: a start's is the tablet-mode store) match. */
    public static int engineTexts(String where, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VZUris.getSmsUri(), null, where, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The messaging engine's singletons, which Application.onCreate may have set up, dropped. */
    @Before
    public void forgetEarlierTestsSingletons() {
        forgetEngineSingletons();
    }

    public static void forgetEngineSingletons() {
        ReflectionHelpers.setStaticField(ApplicationSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageDb.class, "instance", null);
        ReflectionHelpers.setStaticField(VMASyncMessageMapper.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        FileUtils.deleteInstance();
        VZUris.init(false); // an earlier test's engine may have left the over-the-top store
    }

    /**
     * A phone with a radio, this app its SMS app; the radio's SMS service answers which
     * subscription sends.
     */
    public static void phoneWithRadio(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        AppStart.chooseDefaultSmsApp();
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? Integer.valueOf(1)
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    /** The engine's databases, created as VMASDK.init creates them; returns the message store. */
    public static MessageDb engineStores(Application app, String key) {
        FileUtils.getInstance().init(app, key);
        assertTrue(ApplicationProvider.createDb(app, key));
        MessageDb store = MessageDb.getInstance();
        assertTrue(store.createDb(app, key));
        ApplicationSettings.getInstance(app).setMessageStore(store);
        return store;
    }

    @Test
    public void textSentIsStoredAndReportedSentAndIncomingSmsIsStoredAndReported() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.register();
        phoneWithRadio(app);
        MessageDb store = engineStores(app, "p3b-key");
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        settings.setInited(AppInitComponent.MDB, AppInitPhase.MDB_AVAILABLE);
        settings.setInited(AppInitComponent.VMA, AppInitPhase.INIT_START);
        store.addListener(new MessageStoreListenerStub() {
            @Override
            public void onAddMessage(MessageData messageData, Object token) {
                reported.add("add " + messageData.addr + " " + messageData.status);
            }

            @Override
            public void onSetMessageStatus(long messageId, MessageType type, boolean isNew, MessageStatus oldStatus,
                    MessageStatus newStatus, MessageAddress recipient, MessageAddress[] sender, Object token) {
                reported.add("status " + messageId + " " + newStatus);
            }
        });

        // send: queued in the phone's store, then the service hands it to the radio
        long[] rowIds = new SmsMessageSender(app, new String[] { "2125550123" }, "on my way", -1L).sendMessage(1L);
        assertEquals(1, count(app, "address = '2125550123' AND body = 'on my way' AND type = 6"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(app).getNextStartedService();
        assertNotNull(send);
        ServiceController<SmsReceiverService> service = Robolectric.buildService(SmsReceiverService.class, send).create();
        service.startCommand(0, 1);
        final ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        waitFor(() -> radio.getLastSentMultipartTextMessageParams() != null);
        assertEquals("2125550123", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());

        // the radio reports the part sent
        Intent sent = shadowOf(radio.getLastSentMultipartTextMessageParams().getSentIntents().get(0)).getSavedIntent();
        sent.putExtra("result", Activity.RESULT_OK);
        service.withIntent(sent).startCommand(0, 2);
        waitFor(() -> reported.contains("status " + rowIds[0] + " SENT"));
        assertEquals(1, count(app, "address = '2125550123' AND type = " + Telephony.Sms.MESSAGE_TYPE_SENT));

        // receive
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] { hex(DELIVER_PDU) });
        deliver.putExtra("format", "3gpp");
        new KitKatPrivilegedSmsReceiver().onReceive(app, deliver);
        Intent received = shadowOf(app).getNextStartedService();
        assertNotNull(received);
        service.withIntent(received).startCommand(0, 3);
        waitFor(() -> reported.contains("add 2125550123 RECEIVED"));
        assertEquals(1, count(app, "address = '2125550123' AND body = 'see you at 5' AND type = "
                + Telephony.Sms.MESSAGE_TYPE_INBOX));
    }

    /**
     * A replace-type text (protocol id 0x41 to 0x47) takes the place of the sender's last text of
     * the same protocol id, not of a plain text received since.
     */
    @Test
    public void replaceTypeTextReplacesTheSendersTextOfItsProtocolId() throws Exception {
        AppStart.launchHome();
        MessageHistoryFragmentTest.receiveSms("00040A81125255103241006221418000000005E6B47C4E07"); // "first", replace type 1
        MessageHistoryFragmentTest.receiveSms("00040A81125255103200006221418000000006F3F2F8ED2603"); // "second", plain
        MessageHistoryFragmentTest.receiveSms("00040A8112525510324100622141800000000574745A4E06"); // "third", replace type 1
        AppStart.await(() -> engineTexts("address = ? AND body = ?", "2125550123", "third") == 1);
        assertEquals("the plain text replaced", 1, engineTexts("address = ? AND body = ?", "2125550123", "second"));
        assertEquals(0, engineTexts("address = ? AND body = ?", "2125550123", "first"));
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
