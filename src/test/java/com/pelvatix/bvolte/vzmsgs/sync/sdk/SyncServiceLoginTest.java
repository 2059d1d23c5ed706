/*
 * Starts SyncService against a LoopbackMessageStoreServer whose expected token differs from the
 * one in settings. A receiver registered for ISyncClient.ACTION_SYNC_STATUS records the status
 * extra, and the test polls until a nonzero status arrives and expects 9401.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncClient;
import com.pelvatix.messaging.vzmsgs.AppInitComponent;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import host.AppStart;
import standin.phone.LoopbackMessageStoreServer;

/** When the message store refuses the login, the sync service reports the account error. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceLoginTest {

    @Before
    public void forgetEarlierTestsSingletons() {
        // Only these three singletons are reset, so ApplicationSettings.getInstance below builds
        // settings for this test's application.
        ReflectionHelpers.setStaticField(ApplicationSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(VMASyncMessageMapper.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
    }

    @Test
    public void aRefusedLoginIsReportedAsAnAccountError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server accepts "right-token" while the settings give "wrong-token"; that mismatch
        // causes the refusal.
        LoopbackMessageStoreServer server = new LoopbackMessageStoreServer("2125550100", "right-token");
        server.start();
        AppStart.chooseDefaultSmsApp();
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        settings.put(ApplicationSettings.KEY_PROVISIONED, true);
        settings.put(ApplicationSettings.KEY_MDN, "2125550100");
        settings.put(ApplicationSettings.KEY_LOGIN_TOKEN, "wrong-token");
        settings.put(ApplicationSettings.KEY_IMAP_HOST, server.getHost());
        settings.put(ApplicationSettings.KEY_IMAP_PORT, server.getPort());
        settings.put(ApplicationSettings.KEY_SSL, false);
        settings.setInited(AppInitComponent.MDB, AppInitPhase.INIT_COMPLETE);
        // 0 means no status yet, since the receiver stores getIntExtra with a default of 0;
        // polling stops at the first nonzero status broadcast.
        final AtomicInteger status = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status.set(intent.getIntExtra(SyncManager.EXTRA_STATUS, 0));
            }
        }, new IntentFilter(ISyncClient.ACTION_SYNC_STATUS));

        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        // Up to 100 rounds of 100 ms, about 10 seconds, idling the main looper so the broadcast is
        // delivered.
        for (int i = 0; i < 100 && status.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(9401, status.get());
        server.stop();
    }
}
