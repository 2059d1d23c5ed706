/*
 * Runs the app in enhanced mode against an IMS stack and checks registration, the request to
 * become the SMS app, calls placed two ways, an incoming call, the voicemail notification, and
 * messaging over Wi-Fi. Each test starts with launchHomeEnhanced and drives the screens with the
 * CallScreenSteps helpers. State the screens don't show is read from the SDK's managers and from
 * ApplicationSettings. Two test helpers are shared: changeSmsApp walks the dialogs leading to the
 * system's "Change SMS app?" screen, and shownDialog finds the visible app dialog over home. Both
 * rely on the enhanced dialer's warning dialog being the first thing home shows.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.android.verizon.ims.api.OblafenManagerEnhanced;
import com.meldevo.beam.R;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.MessageHistoryFragmentTest;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.MessagingFragmentTest;
import com.meldevo.sdk.VerizonSDK;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import oblafen.ClientState;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.service.controllers.OblafenController;
import oblafen.settings.AppMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.AppStart;
import standin.ims.ImsStack;

/**
 * On a phone of the enhanced dialer's white list, registered by its IMS stack as a V4B user,
 * the app works in enhanced mode: its client registers through the stack and it asks to become the
 * default messaging app; a call typed in the phone's own dialer, and one from the keypad, go out
 * through the stack (ringing, connected, held, ended) and are listed in the Calls tab, and still are
 * after the app's process ended and it started again; a call from the stack is shown and answered;
 * the network's message-waiting NOTIFY shows the voicemail notification. Messaging, the phone's
 * own here, goes over Wi-Fi once the phone joins one.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedModeTest extends CallScreenSteps {

    @Test
    public void enhancedModeRegistersAndAsksToBeTheDefaultMessagingApp() throws Exception {
        HomeActivity home = AppStart.launchHomeEnhanced();
        // Mode, manager class and client state are checked together: an enhanced manager with an
        // unregistered client would fail on the third line.
        assertEquals(AppMode.ENHANCED, VerizonSDK.getInstance().getEnhancedDialerManager().getAppMode());
        assertTrue(OblafenController.getOblafenManager() instanceof OblafenManagerEnhanced);
        assertEquals(ClientState.STATE_REGISTERED, VerizonSDK.getInstance().getClientManager().getClientState());

        // the phone asks on its "Change SMS app?" screen: No leaves its SMS app, and the banner
        Activity change = changeSmsApp(home);
        String asked = "Use " + home.getString(R.string.app_name) + " as your SMS app?";
        assertTrue(AppStart.describe(change), AppStart.describe(change).contains(asked));
        // button2 is the system dialog's negative button, No.
        AppStart.tap(change.findViewById(android.R.id.button2));
        assertEquals(home, AppStart.settle());
        settle();
        // After No there is no default SMS package, so the Messages banner stays shown.
        assertEquals(null, Telephony.Sms.getDefaultSmsPackage(home));
        assertTrue(home.findViewById(R.id.home_messaging_state_disabled_alert_banner).isShown());
    }

    /**
     * The enhanced dialer's warning, shown once, closed with its OK; Messages' banner, then OK in
     * its dialog: the phone's "Change SMS app?" screen, asked for a result.
     */
    private static Activity changeSmsApp(HomeActivity home) throws InterruptedException {
        // The first tap closes the enhanced dialer's warning; tab 1 is Messages.
        AppStart.tap(shownDialog(home).findViewById(R.id.dialog_ok));
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        // The banner must be laid out before click, because AppStart.tap fails on a view that
        // isn't shown.
        settleUntil(() -> home.findViewById(R.id.home_messaging_state_disabled_alert_banner).getHeight() > 0);
        click(home, R.id.home_messaging_state_disabled_alert_banner);
        AppStart.tap(shownDialog(home).findViewById(R.id.dialog_ok));
        // The change screen is started for a result, so its intent is read with
        // getNextStartedActivityForResult, resolved and then followed.
        return AppStart.follow(AppStart.resolve(shadowOf(home).getNextStartedActivityForResult().intent));
    }

    @Test
    public void callsFromThePhoneDialerAndTheKeypadGoThroughTheImsStack() throws Exception {
        HomeActivity home = AppStart.launchHomeEnhanced();
        Application app = RuntimeEnvironment.getApplication();
        // typed in the phone's own dialer: Android's ordered broadcast to the apps that may process
        // outgoing calls, which the app takes over
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550002222"),
                Manifest.permission.PROCESS_OUTGOING_CALLS, null, null, Activity.RESULT_OK, "5550002222", null);
        // The call screen is started by the app, not by home, so it is read from the application's
        // shadow once one is recorded.
        AppStart.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity call = AppStart.follow(shadowOf(app).getNextStartedActivity());
        MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        assertEquals(CallState.STATE_DIALING, session.getState());
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains(call.getString(R.string.dialer_incall_calling_text)));
        // The typed 5550002222 shows formatted as 555-000-2222.
        assertTrue(AppStart.describe(call), AppStart.describe(call).contains("555-000-2222"));

        settleUntil(() -> session.getState() == CallState.STATE_ACTIVE);
        assertEquals(CallState.STATE_ACTIVE, session.getState());
        closeCallInformation(call);
        click(call, R.id.voice_call_hold_layout);
        // Hold is first confirmed by session id through the telephony manager; only then is the
        // button's selected state checked.
        settleUntil(() -> VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(session.getSessionId()));
        assertTrue(call.findViewById(R.id.voice_call_hold_layout).isSelected());
        click(call, R.id.voice_call_end_call_image);
        settleUntil(() -> session.getState() == CallState.STATE_TERMINATED);
        // Once the session is terminated, the call screen finishes itself.
        assertTrue(call.isFinishing());

        assertEquals(home, AppStart.settle());
        // After the call, home shows a dialog that must be closed with OK before the keypad can be
        // reached.
        AppStart.tap(shownDialog(home).findViewById(R.id.dialog_ok));
        Activity keypadCall = dial(home);
        MMtelSession second = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        settleUntil(() -> second.getState() == CallState.STATE_ACTIVE);
        assertEquals(CallState.STATE_ACTIVE, second.getState());
        click(keypadCall, R.id.voice_call_end_call_image);

        // the phone's call log holds both: the Calls tab lists them after the phone ended the app's
        // process and the app was started again from the launcher
        AppStart.endInBackground();
        HomeActivity again = (HomeActivity) AppStart.launch();
        // Two entries, one for each call, both read back from the phone's call log after the
        // restart.
        settleUntil(() -> listed(again) == 2);
        assertEquals(2, listed(again));
    }

    /** The app's dialog shown over home. */
    private static View shownDialog(HomeActivity home) {
        for (Fragment dialog : home.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment of the app's dialog class counts; its root view is returned
            // rather than the Dialog.
            if (dialog instanceof VerizonDialogFragment && dialog.isVisible()) {
                return dialog.getView();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    @Test
    public void callFromTheImsStackIsShownAndAnswered() throws Exception {
        AppStart.launchHomeEnhanced();
        // The network sends +15550003333, and the incoming screen shows it as 555-000-3333.
        ImsStack.incomingCall("+15550003333");
        settle();
        Activity incoming = incomingScreen();
        assertTrue(AppStart.describe(incoming), AppStart.describe(incoming).contains("555-000-3333"));

        click(incoming, R.id.incoming_call_accept_button);
        Activity call = AppStart.follow(shadowOf(incoming).getNextStartedActivity());
        MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        settleUntil(() -> session.getState() == CallState.STATE_ACTIVE);
        assertEquals(CallState.STATE_ACTIVE, session.getState());
        // isIncoming tells this session apart from the outgoing calls in the other test.
        assertTrue(session.isIncoming());
        assertTrue(AppStart.describe(call), call instanceof VoiceCallActivity);
    }

    @Test
    public void messageWaitingNotifyShowsTheVoicemailNotification() throws Exception {
        // The voicemail NOTIFY comes from the stack; the wait below polls for notification id
        // 1000.
        AppStart.launchHomeEnhanced();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ImsStack.leaveVoicemail();
        // the notification is built on a thread of its own
        AppStart.await(() -> shadowOf(notifications).getNotification(1000) != null);
    }

    /**
     * Here the messaging engine runs as the phone's own messaging app, provisioned by the app
     * once its client is registered; when the phone joins a Wi-Fi network, Wi-Fi messaging is
     * switched on and a text typed in a conversation goes to the message store.
     */
    @Test
    public void onWifiATypedTextGoesToTheMessageStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppStart.launchHomeEnhanced();
        // isHandset is true here: the messaging engine runs as the phone's own messaging app.
        assertTrue(ApplicationSettings.getInstance().isHandset());
        // Yes on the phone's "Change SMS app?" screen makes this app the phone's messaging app
        AppStart.tap(changeSmsApp(home).findViewById(android.R.id.button1));
        // Yes makes this app the default SMS package, which the next line checks against the
        // package name.
        assertEquals(home, AppStart.settle());
        assertEquals(home.getPackageName(), Telephony.Sms.getDefaultSmsPackage(home));
        // Provisioning runs on the app's own threads once the client has registered, so this waits
        // with AppStart.await.
        AppStart.await(() -> ApplicationSettings.getInstance().isExistingVMASubscriber()
                && VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned());
        // Wi-Fi messaging stays off until the phone joins a Wi-Fi network.
        assertFalse(ApplicationSettings.getInstance().isWiFiMessagingEnabled());
        settle();
        assertFalse(home.findViewById(R.id.home_messaging_state_disabled_alert_banner).isShown());

        // the phone joins a Wi-Fi network, which Android tells with its connectivity broadcast
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The active network is set before the broadcast, so a receiver that asks
        // ConnectivityManager sees the same Wi-Fi as the broadcast's extras.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // Joining Wi-Fi is complete only when Wi-Fi messaging is on and push is enabled in
        // messaging provisioning.
        AppStart.await(() -> ApplicationSettings.getInstance().isWiFiMessagingEnabled() && AppStart.messagingProvisioning.isPushEnabled());

        // A received SMS creates the conversation that openFirstConversation then opens.
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = MessagingFragmentTest.openFirstConversation(home);
        ((EditText) conversation.getView().findViewById(R.id.message_composer)).setText("over wifi");
        // Lets the main looper run whatever the new composer text triggers before Send is tapped.
        settle();
        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        // sentToTheStore returns non-null once the text has reached the message store.
        settleUntil(() -> MessagingFragmentTest.sentToTheStore("over wifi") != null);
        assertNotNull(MessagingFragmentTest.sentToTheStore("over wifi"));
    }
}
