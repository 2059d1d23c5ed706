/*
 * Provisions messaging, launches home and waits for the first sync. It then opens a new message,
 * types a number followed by a comma into the recipient field and checks the recipient that
 * results. After that it fakes a connected Wi-Fi network, switches Wi-Fi messaging on, sends a
 * text and polls the host's message store until the text shows up there with the number.
 */
package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.meldevo.beam.R;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.AppStart;

/**
 * In a process of its own: the text it sends stays in the carrier's message store, which
 * the other conversation tests of a JVM share.
 */
@RunWith(RobolectricTestRunner.class)
public class TypedRecipientTest {

    /**
     * In a new message, a number typed in the recipient field (then a comma) becomes its
     * recipient. On Wi-Fi with Wi-Fi messaging on, the text sent to it goes out through the message
     * store (the sync appends it there), the sync having started once messaging was provisioned.
     */
    @Test
    public void typedNumberReceivesTheTextThroughTheMessageStore() throws Exception {
        // Provisioned before launch, so the sync starts as the app comes up.
        MessagingFragmentTest.provisionedMessagingOnPhone();
        HomeActivity home = AppStart.launchHome();
        // Composing waits for the first sync, so the send can go through the store.
        AppStart.await(() -> VerizonSDK.getInstance().getVmaMessagingManager().isFirstSyncCompleted());
        MessagingFragment composer = MessagingFragmentTest.newMessage(home);
        EditText recipient = composer.getView().findViewById(R.id.messaging_top_bar_composer_completion_text);
        recipient.requestFocus();
        // The number and the comma are appended to the focused field as typing would add them; the
        // comma turns the digits into a recipient normalized to +12065550144.
        recipient.getText().append("2065550144");
        recipient.getText().append(",");
        ContactMainFragmentTest.settle();
        assertEquals("+12065550144", composer.getMessagingTopBarView().getAddedContactPhoneEntryList().get(0).normalizedNumber);

        // the phone is on Wi-Fi, the user's Wi-Fi messaging on
        ConnectivityManager network = home.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi NetworkInfo, registered both as Wi-Fi's entry and as the active
        // network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setActiveNetworkInfo(wifi);
        ApplicationSettings.getInstance().put(ApplicationSettings.KEY_WIFI_MESSAGING, true);
        ((EditText) composer.getView().findViewById(R.id.message_composer)).setText("typed to a number");
        ContactMainFragmentTest.settle();
        AppStart.tap(composer.getView().findViewById(R.id.composer_send_button));
        // sentToTheStore gives null until the sync has appended the text, so the test polls for
        // it.
        ContactMainFragmentTest.settleUntil(() -> MessagingFragmentTest.sentToTheStore("typed to a number") != null);
        String sent = MessagingFragmentTest.sentToTheStore("typed to a number");
        // The raw stored message is used as the failure message.
        assertTrue(sent, sent.contains("2065550144"));
    }
}
