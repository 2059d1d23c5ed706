package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.pelvatix.visualvoicemail.VzVisualVoicemailClientFactoryTest.voicemail;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.pelvatix.visualvoicemail.api.IVzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.api.VzVisualVoicemailClientFactory;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import oblafen.voicemail.GreetingType;
import oblafen.voicemail.VoicemailGreeting;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;
import standin.engine.BeamMeToEngine;
import standin.vvm.LoopbackVvmImapServer;

/**
 * F1: from a provisioned start, the voicemail system's status answer points the client at the
 * loopback voicemail server; the Voicemail tab lists the voicemails synced from it, one plays
 * (and is marked seen on the server), one is deleted (and is gone from the server).
 * F2: in the voicemail settings a custom greeting is recorded, saved as the active greeting on the
 * server, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h780dp")
public class VoicemailHistoryFragmentTest {

    /** The voicemail client is one per process: each start here is a new app process. */
    @Before
    @After
    public void endProcessClient() throws Exception {
        IVzVisualVoicemailClient client = ReflectionHelpers.getStaticField(VzVisualVoicemailClient.class, "instance");
        if (client != null) {
            new VzVisualVoicemailClientFactory().deleteVzVisualVoicemailClient(client);
        }
    }

    private static void settle() {
        for (int i = 0; i < 6; i++) {
            AppStart.await(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The expandable area of the listed voicemail from the given number (as shown). */
    private static View row(RecyclerView list, String shownNumber) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.name_text);
            if (name != null && shownNumber.equals(name.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(shownNumber + " not listed");
    }

    @Test
    public void voicemailsAreListedPlayedAndDeleted() throws Exception {
        BeamMeToEngine.reset();
        LoopbackVvmImapServer server = AppStart.voicemailServer();
        long first = server.addMessage("INBOX", voicemail("+15551230001", "Mon, 14 Dec 2026 06:00:00 +0000", amr(7)));
        long second = server.addMessage("INBOX", voicemail("+15551230002", "Mon, 14 Dec 2026 06:05:00 +0000", amr(5)));

        HomeActivity home = AppStart.launchHome();
        VoicemailHistoryController voicemails = VoicemailHistoryController.getInstance();
        AppStart.await(() -> voicemails.getVvmHistoryList().size() == 2);
        TabLayout tabs = home.findViewById(R.id.tab_layout_inside);
        assertEquals(4, tabs.getTabCount());
        home.getViewPager().setCurrentItem(3, false); // at once: the host draws no frames for a smooth scroll
        settle();
        RecyclerView list = home.findViewById(R.id.vvm_log_list);

        AppStart.tap(row(list, "555-123-0001").findViewById(R.id.vvm_history_row_container));
        settle();
        AppStart.tap(row(list, "555-123-0001").findViewById(R.id.vvm_control_play));
        settle();
        MediaPlayer player = ReflectionHelpers.getField(voicemails, "media");
        assertTrue(player.isPlaying());
        AppStart.await(() -> server.message("INBOX", first).flags.contains("\\Seen"));

        AppStart.tap(row(list, "555-123-0002").findViewById(R.id.vvm_history_row_container));
        settle();
        AppStart.tap(row(list, "555-123-0002").findViewById(R.id.vvm_action_delete));
        settle();
        AppStart.tap(((DialogFragment) HomeFragmentsController.getInstance().getFragmentManager().findFragmentByTag("18"))
                .getDialog().findViewById(R.id.dialog_confirm_button));
        AppStart.await(() -> server.message("INBOX", second) == null);
        settle();
        assertEquals(1, voicemails.getVvmHistoryList().size());
        assertEquals(1, server.messages("INBOX").size());
    }

    private static void clickSettingsRow(HomeActivity home, int nameRes) {
        ViewGroup container = home.findViewById(R.id.settings_view_container);
        ListView list = ProfileSettingsFragmentTest.find(container.getChildAt(container.getChildCount() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingsRowItem && home.getString(nameRes).equals(((SettingsRowItem) item).settingName)) {
                ProfileSettingsFragmentTest.tapRow(list, i);
                return;
            }
        }
        throw new AssertionError(home.getString(nameRes) + " not listed");
    }

    /** F2: a custom greeting is recorded, saved as the active one on the server, then deleted. */
    @Test
    public void greetingIsRecordedMadeActiveAndDeleted() throws Exception {
        BeamMeToEngine.reset();
        LoopbackVvmImapServer server = AppStart.voicemailServer();
        // a server that offers the recorded greetings besides the number one
        server.setMetadata("/private/VVM/GreetingTypesAllowed", "voiceSignature,personal");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        HomeActivity home = AppStart.launchHome();
        AppStart.await(() -> ((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabCount() == 4);
        AppStart.tap(home.findViewById(R.id.top_bar_menu_button));
        ProfileSettingsFragmentTest.idle();
        AppStart.tap(((RecyclerView) home.findViewById(R.id.profile_settings_recyclerview)).findViewHolderForAdapterPosition(0).itemView);
        ProfileSettingsFragmentTest.idle();
        clickSettingsRow(home, R.string.p6res_settings_call_features);
        clickSettingsRow(home, R.string.p6res_settings_voice_mail);
        clickSettingsRow(home, R.string.p6res_settings_greetings);

        AppStart.tap(home.findViewById(R.id.greeting_custom_root_layout));
        settle();
        // 3 s recorded from the phone's microphone: the take plays for 3 s. Record is touched and
        // the screen then run task by task: an idle() (AppStart.tap's too) would run the recording on
        // to its 60 s limit, as Robolectric moves its clock on for each frame the ticking screen asks for.
        View record = home.findViewById(R.id.greeting_custom_record);
        assertTrue(record.isShown());
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        while (SystemClock.uptimeMillis() < t + 3000) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AppStart.tap(home.findViewById(R.id.greeting_custom_stop));
        settle();
        assertEquals("00:03", ((TextView) home.findViewById(R.id.greeting_custom_play_time_total)).getText().toString());
        AppStart.tap(home.findViewById(R.id.greeting_save_button));
        AppStart.await(() -> !server.messages("GREETINGS").isEmpty());
        settle();
        LoopbackVvmImapServer.StoredMessage saved = server.messages("GREETINGS").get(0);
        assertTrue(saved.flags.toString(), saved.flags.contains("$CNS-Greeting-On"));
        boolean customActive = false;
        // the SDK refuses this call on the main thread
        FutureTask<List<VoicemailGreeting>> greetings = new FutureTask<>(() -> VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailGreetings());
        new Thread(greetings).start();
        for (VoicemailGreeting greeting : greetings.get(10, TimeUnit.SECONDS)) {
            customActive |= greeting.getType() == GreetingType.CUSTOM && greeting.isActiveFlag();
        }
        assertTrue(customActive);

        AppStart.tap(home.findViewById(R.id.greeting_custom_delete));
        settle();
        AppStart.tap(((DialogFragment) HomeFragmentsController.getInstance().getFragmentManager().findFragmentByTag("18"))
                .getDialog().findViewById(R.id.dialog_confirm_button));
        AppStart.await(() -> server.messages("GREETINGS").isEmpty());
    }

    /** AMR audio of the given length: the header, then silent 12.2 kbit/s frames of 20 ms. */
    private static byte[] amr(int seconds) {
        byte[] audio = new byte[6 + seconds * 50 * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, audio, 0, 6);
        for (int at = 6; at < audio.length; at += 32) {
            audio[at] = 0x3c;
        }
        return audio;
    }
}
