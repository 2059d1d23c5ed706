package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.pelvatix.visualvoicemail.VzVisualVoicemailClientFactoryTest.voicemail;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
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
import com.meldevo.beam.utils.GreetingAudioHandler;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.pelvatix.visualvoicemail.api.IVzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.api.VzVisualVoicemailClientFactory;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import oblafen.voicemail.GreetingType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;
import standin.engine.BeamMeToEngine;
import standin.vvm.LoopbackVvmImapServer;

/**
 * From a provisioned start, the voicemail system's status answer points the client at the
 * loopback voicemail server; with none there the Voicemail tab says so; after the next start it
 * lists the voicemails synced from it, one plays (and is marked seen on the server), one is
 * deleted (and is gone from the server).
 * The greetings the account allows are offered; a custom and a name greeting are recorded and
 * saved as the active greeting on the server, and one is deleted.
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
        // no voicemail yet: the Voicemail tab's page says so
        HomeActivity empty = AppStart.launchHome();
        TabLayout emptyTabs = empty.findViewById(R.id.tab_layout_inside);
        AppStart.await(() -> emptyTabs.getTabCount() == 4);
        AppStart.tap(emptyTabs.getTabAt(3).view);
        settle();
        TextView none = ((View) empty.findViewById(R.id.vvm_log_list).getParent()).findViewById(R.id.empty_list_view);
        assertTrue(none.isShown());
        assertEquals("No voicemail yet", none.getText().toString());
        assertTrue(onScreen(none));
        AppStart.endInBackground();

        long first = server.addMessage("INBOX", voicemail("+15551230001", "Mon, 14 Dec 2026 06:00:00 +0000", amr(7)));
        long second = server.addMessage("INBOX", voicemail("+15551230002", "Mon, 14 Dec 2026 06:05:00 +0000", amr(5)));

        HomeActivity home = AppStart.launchHome();
        VoicemailHistoryController voicemails = VoicemailHistoryController.getInstance();
        AppStart.await(() -> voicemails.getVvmHistoryList().size() == 2);
        TabLayout tabs = home.findViewById(R.id.tab_layout_inside);
        assertEquals(4, tabs.getTabCount());
        // the Voicemail tab's page scrolls in as the tap's frames are drawn
        AppStart.tap(tabs.getTabAt(3).view);
        RecyclerView list = home.findViewById(R.id.vvm_log_list);
        assertTrue(onScreen(list));
        settle();

        AppStart.tap(row(list, "555-123-0001").findViewById(R.id.vvm_history_row_container));
        settle();
        AppStart.tap(row(list, "555-123-0001").findViewById(R.id.vvm_control_play));
        settle();
        MediaPlayer player = ReflectionHelpers.getField(voicemails, "media");
        assertTrue(player.isPlaying());
        AppStart.await(() -> server.message("INBOX", first).flags.contains("\\Seen"));
        // played to its end, played again and paused: the next voicemail opened plays its own 5 s, not the first one's 7 s
        settle();
        settle();
        AppStart.tap(row(list, "555-123-0001").findViewById(R.id.vvm_control_play));
        AppStart.tap(row(list, "555-123-0001").findViewById(R.id.vvm_control_stop));

        AppStart.tap(row(list, "555-123-0002").findViewById(R.id.vvm_history_row_container));
        settle();
        AppStart.tap(row(list, "555-123-0002").findViewById(R.id.vvm_control_play));
        assertEquals(5000, ReflectionHelpers.<MediaPlayer>getField(voicemails, "media").getDuration());
        AppStart.tap(row(list, "555-123-0002").findViewById(R.id.vvm_action_delete));
        settle();
        AppStart.tap(((DialogFragment) HomeFragmentsController.getInstance().getFragmentManager().findFragmentByTag("18"))
                .getDialog().findViewById(R.id.dialog_confirm_button));
        AppStart.await(() -> server.message("INBOX", second) == null);
        settle();
        assertEquals(1, voicemails.getVvmHistoryList().size());
        assertEquals(1, server.messages("INBOX").size());

        // then the Messages tab: its page takes the screen's place
        AppStart.tap(tabs.getTabAt(1).view);
        assertTrue(onScreen(home.findViewById(R.id.message_history_list)));
        assertTrue(!onScreen(list));
    }

    /**
     * A voicemail listed before its audio was on the server: the server stores it again with its
     * audio, naming its earlier uid, and the next start takes it in; after one more start the
     * voicemail plays its audio.
     */
    @Test
    public void voicemailStoredAgainWithItsAudioPlaysAfterAnotherStart() throws Exception {
        BeamMeToEngine.reset();
        LoopbackVvmImapServer server = AppStart.voicemailServer();
        String withAudio = new String(voicemail("+15551230003", "Mon, 14 Dec 2026 06:10:00 +0000", amr(7)), StandardCharsets.US_ASCII);
        long before = server.addMessage("INBOX", (withAudio.substring(0, withAudio.indexOf("Content-Type:")) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        AppStart.launchHome();
        AppStart.await(() -> stored("5551230003") != null);
        long listed = stored("5551230003").getUpdateTimeMillis();
        AppStart.endInBackground();

        server.removeMessage("INBOX", before);
        long again = server.addMessage("INBOX", ("X-CNS-Original-UID: " + before + "\r\n" + withAudio).getBytes(StandardCharsets.US_ASCII));
        AppStart.launchHome();
        AppStart.await(() -> {
            VoicemailEntry entry = stored("5551230003");
            return entry != null && entry.getUpdateTimeMillis() > listed;
        });
        settle();
        AppStart.endInBackground();

        HomeActivity home = AppStart.launchHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout_inside);
        AppStart.await(() -> tabs.getTabCount() == 4);
        AppStart.tap(tabs.getTabAt(3).view);
        RecyclerView list = home.findViewById(R.id.vvm_log_list);
        settle();
        AppStart.tap(row(list, "555-123-0003").findViewById(R.id.vvm_history_row_container));
        settle();
        AppStart.tap(row(list, "555-123-0003").findViewById(R.id.vvm_control_play));
        settle();
        MediaPlayer player = ReflectionHelpers.getField(VoicemailHistoryController.getInstance(), "media");
        assertTrue("the voicemail stored again with its audio does not play", player != null && player.isPlaying());
        assertEquals(7000, player.getDuration());
        server.removeMessage("INBOX", again);
    }

    /** The voicemail from the number as the app has stored it (the SDK refuses the call on the main thread), or null. */
    private static VoicemailEntry stored(String number) {
        FutureTask<List<VoicemailEntry>> voicemails = new FutureTask<>(() -> VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemails());
        new Thread(voicemails).start();
        try {
            List<VoicemailEntry> all = voicemails.get(10, TimeUnit.SECONDS);
            for (VoicemailEntry voicemail : all != null ? all : new ArrayList<VoicemailEntry>()) {
                if (number.equals(voicemail.getFromEndpoint())) {
                    return voicemail;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Whether the view is on the screen whole (its page has scrolled in). */
    private static boolean onScreen(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth();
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

    /**
     * Greetings offers the account's greeting types; a custom greeting, then a name greeting,
     * each recorded for 3 s, is saved as the active one, with its audio, on the server and in the
     * SDK; deleting the custom one leaves the name one.
     */
    @Test
    public void greetingsAreRecordedMadeActiveAndDeleted() throws Exception {
        BeamMeToEngine.reset();
        LoopbackVvmImapServer server = AppStart.voicemailServer();
        HomeActivity home = AppStart.launchHome();
        AppStart.await(() -> ((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabCount() == 4);
        AppStart.tap(home.findViewById(R.id.top_bar_menu_button));
        ProfileSettingsFragmentTest.idle();
        AppStart.tap(((RecyclerView) home.findViewById(R.id.profile_settings_recyclerview)).findViewHolderForAdapterPosition(0).itemView);
        ProfileSettingsFragmentTest.idle();
        clickSettingsRow(home, R.string.aa_settings_call_features);
        clickSettingsRow(home, R.string.aa_settings_voice_mail);
        clickSettingsRow(home, R.string.aa_settings_greetings);
        settle();
        assertTrue(home.findViewById(R.id.greeting_number_root_layout).isShown());

        byte[] custom = record(home, R.id.greeting_custom_root_layout, R.id.greeting_custom_record, R.id.greeting_custom_stop, true);
        AppStart.tap(home.findViewById(R.id.greeting_save_button));
        assertActive(server, "normal-greeting", custom, GreetingType.CUSTOM);
        assertTrue(home.findViewById(R.id.greeting_custom_checkmark).isShown());

        byte[] name = record(home, R.id.greeting_name_root_layout, R.id.greeting_name_record, R.id.greeting_name_stop, false);
        AppStart.tap(home.findViewById(R.id.greeting_save_button));
        assertActive(server, "voice-signature", name, GreetingType.NAME);
        assertTrue(home.findViewById(R.id.greeting_name_checkmark).isShown());

        AppStart.tap(home.findViewById(R.id.greeting_custom_root_layout));
        settle();
        AppStart.tap(home.findViewById(R.id.greeting_custom_delete));
        settle();
        AppStart.tap(((DialogFragment) HomeFragmentsController.getInstance().getFragmentManager().findFragmentByTag("18"))
                .getDialog().findViewById(R.id.dialog_confirm_button));
        AppStart.await(() -> server.messages("GREETINGS").size() == 1);
        assertActive(server, "voice-signature", name, GreetingType.NAME);
        assertTrue(home.findViewById(R.id.greeting_name_checkmark).isShown());
    }

    /**
     * The user opens the greeting's row and records it for 3 s (the first time answering the
     * microphone permission that the app asks for); answers the take as the recorder wrote it.
     */
    private static byte[] record(HomeActivity home, int row, int record, int stop, boolean asked) throws Exception {
        AppStart.tap(home.findViewById(row));
        settle();
        AppStart.tap(home.findViewById(record));
        if (asked) {
            AppStart.answerPermissions(home, true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppStart.tap(home.findViewById(stop));
        settle();
        return Files.readAllBytes(Paths.get(GreetingAudioHandler.getInstance().getRecordAudioPath()));
    }

    /** The server holds the greeting of that kind, active, with the take; the SDK lists its type as active. */
    private static void assertActive(LoopbackVvmImapServer server, String kind, byte[] take, GreetingType type) throws Exception {
        AppStart.await(() -> server.messages("GREETINGS").stream().anyMatch(m -> m.flags.contains("$CNS-Greeting-On")
                && new String(m.raw, StandardCharsets.US_ASCII).contains("X-CNS-Greeting-Type: " + kind)));
        settle();
        for (LoopbackVvmImapServer.StoredMessage message : server.messages("GREETINGS")) {
            String raw = new String(message.raw, StandardCharsets.US_ASCII);
            if (raw.contains("X-CNS-Greeting-Type: " + kind)) {
                assertTrue(raw, raw.contains("Content-Duration: 3\r\n"));
                String audio = raw.substring(raw.lastIndexOf("\r\n\r\n") + 4, raw.lastIndexOf("\r\n--"));
                assertArrayEquals(take, Base64.getMimeDecoder().decode(audio));
            }
        }
        // the SDK refuses this call on the main thread
        FutureTask<List<VoicemailGreeting>> greetings = new FutureTask<>(() -> VerizonSDK.getInstance().getVoicemailManager().getVisualVoicemailGreetings());
        new Thread(greetings).start();
        GreetingType active = null;
        for (VoicemailGreeting greeting : greetings.get(10, TimeUnit.SECONDS)) {
            active = greeting.isActiveFlag() ? greeting.getType() : active;
        }
        assertEquals(type, active);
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
