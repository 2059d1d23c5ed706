package com.meldevo.messaging.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldevo.beam.R;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;
import standin.phone.LoopbackMessageStoreServer;
import standin.phone.LoopbackVmaProvisioningServer;

/**
 * Provisioning from the start: once the client is registered, the messaging engine gets the
 * network's messaging token, registers it with the messaging provisioning service, provisions this
 * device (the account and its message store kept in the settings), checks that the number is a
 * subscriber and registers its push token. A number the service has no messaging account for is
 * refused: the error is shown and messaging stays disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class VMAProvisioningFlowTest {

    @Test
    public void provisionedStartProvisionsMessaging() throws Exception {
        HomeActivity home = AppStart.launchHome();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // The number and the IMAP host and port must match AppStart's default line and message
        // store, which shows the provisioned account was stored.
        assertEquals("5550001111", settings.getMDN());
        assertEquals(AppStart.messageStore.getHost(), settings.getImapHost());
        assertEquals(AppStart.messageStore.getPort(), settings.getImapPort());
        // Only that a decrypted login token exists is checked, not its value.
        assertTrue(settings.getDecryptedLoginToken() != null);
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // This is waited for rather than asserted at once, because the push-token registration can
        // still be running after home is up.
        AppStart.await(() -> pushToken.equals(AppStart.messagingProvisioning.getPushToken()));

        // Opens the tab at index 1, the one whose messaging banner is checked.
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        // The condition is already true, so AppStart.await only gets to run its settling step once
        // before the banner is read.
        AppStart.await(() -> true);
        assertEquals(View.GONE, home.findViewById(R.id.home_messaging_state_disabled_alert_banner).getVisibility());
    }

    @Test
    public void numberWithoutMessagingAccountIsRefused() throws Exception {
        // The same random token goes to both servers, and the service is handed the store, so the
        // account it offers points at this store.
        String token = UUID.randomUUID().toString();
        LoopbackMessageStoreServer store = new LoopbackMessageStoreServer("5550002222", token);
        store.start();
        LoopbackVmaProvisioningServer service = new LoopbackVmaProvisioningServer("5550002222", token, store);
        service.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            HomeActivity home = AppStart.launchHome(service.getUrl());
            // The broadcast is matched by action among all broadcasts Robolectric recorded for the
            // application.
            AppStart.await(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.meldevo.sdk.ACTION_VMA_PROV_ERROR".equals(i.getAction())));
            assertFalse(VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned());
            // the refusal is told over home when home was up by then: the user closes it
            String tag = String.valueOf(VerizonDialogFragment.DIALOG_TYPE_VMA_ERROR);
            VerizonDialogFragment told = (VerizonDialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            // The dialog exists only if home was already up when the refusal arrived; tapping OK
            // closes it so it does not cover the tab.
            if (told != null) {
                AppStart.tap(told.getDialog().findViewById(R.id.dialog_ok));
            }
            AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
            View banner = home.findViewById(R.id.home_messaging_state_disabled_alert_banner);
            // The banner may become visible only after the tab switch settles, hence the wait.
            AppStart.await(() -> banner.getVisibility() == View.VISIBLE);

            // the user taps the banner to try again: refused again, and told why
            AppStart.tap(banner);
            // The tap starts a new attempt; the test waits until a dialog under the same tag is
            // showing again.
            AppStart.await(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
            VerizonDialogFragment error = (VerizonDialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            String shown = ((TextView) error.getDialog().findViewById(R.id.dialog_description)).getText().toString();
            // The shown text doubles as the assertion message, so a failure prints what the dialog
            // said.
            assertTrue(shown, shown.contains("9011"));
            assertFalse(VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned());
            // A refused attempt leaves no login token in the settings.
            assertEquals(null, ApplicationSettings.getInstance().getDecryptedLoginToken());
        } finally {
            service.stop();
            store.stop();
        }
    }
}
