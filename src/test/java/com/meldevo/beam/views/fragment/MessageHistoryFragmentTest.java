package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.oblafen.service.fcm.VerizonFirebaseMessagingService;
import com.pelvatix.bvolte.mms.transaction.KitKatPrivilegedSmsReceiver;
import com.pelvatix.bvolte.mms.transaction.SmsReceiverServiceTest;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.IdleConnection;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAStore;
import com.pelvatix.sync.SyncClient;

import java.net.Socket;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.settings.PreferencesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;

/**
 * The Messages tab of a provisioned start lists the conversations that the messaging engine
 * received; the overflow's unread filter keeps the unread one; a conversation deleted from its row's
 * swipe action (confirmed) leaves the list; a phone contact's conversation shows the contact's name,
 * also after a new start.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryFragmentTest {

    /** SMS-DELIVER from 2125550123, then from 2125550145, then from 4045550117, 7-bit text "see you at 5". */
    public static final String FROM_0123 = "00040A8112525510320000622141800000000CF37219947FD741613AA806";
    static final String FROM_0145 = "00040A8112525510540000622141800000000CF37219947FD741613AA806";
    static final String FROM_0117 = "00040A8104545510710000622141800000000CF37219947FD741613AA806";

    /** The phone's radio hands an SMS to the app, the default SMS app, as Android does. */
    public static void receiveSms(String pdu) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] { SmsReceiverServiceTest.hex(pdu) });
        deliver.putExtra("format", "3gpp");
        new KitKatPrivilegedSmsReceiver().onReceive(app, deliver);
        // the service that the receiver starts runs
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> conversations(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (MessageHistoryEntry entry : MessageHistoryController.getInstance().getMessageHistoryList()) {
            names.add(entry.getMessageHistoryDisplayName(home));
        }
        return names;
    }

    /** A user's swipe to the left across a row: its right action slides in. */
    static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 4, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Once the engine's first sync with the account's message store is done, it waits in
     * IDLE on the store, which says nothing while nothing changes: the client's read waits at least
     * until its own refresh of IDLE, and minutes pass with no IDLE issued again. A text that then
     * reaches the store reaches the Messages tab with its notification; the next one, after the
     * network's push, reaches it too. Each row shows its text's own date, not the sync's.
     */
    @Test
    public void storedTextReachesTheTabWithItsNotification() throws Exception {
        int before = AppStart.messageStore != null ? AppStart.messageStore.getIdleCommands() : 0;
        HomeActivity home = AppStart.launchHome();
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        // the engine's first sync with the store completes
        ContactMainFragmentTest.settleUntil(() -> PreferencesController.getBooleanPreference(home, "USER_PREF_FIRST_VMA_SYNC_COMPLETED", false));
        assertTrue(PreferencesController.getBooleanPreference(home, "USER_PREF_FIRST_VMA_SYNC_COMPLETED", false));
        AppStart.await(() -> idling() != null && AppStart.messageStore.getIdleCommands() > before);
        Socket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(idling(), "protocol"), "socket");
        assertTrue("read timeout " + socket.getSoTimeout(), socket.getSoTimeout() == 0
                || socket.getSoTimeout() >= idling().getIdleTimeout() - 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(before + 1, AppStart.messageStore.getIdleCommands());
        // texts keep their own date: this one an hour before the phone's clock (or at midnight, if
        // today began later), the next one a day before it
        ZonedDateTime now = Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()).atZone(ZoneId.systemDefault());
        ZonedDateTime earlier = now.minusHours(1).toLocalDate().equals(now.toLocalDate()) ? now.minusHours(1) : now.truncatedTo(ChronoUnit.DAYS);
        AppStart.messageStore.addMessage("Message-ID: <1@store>\nFrom: 2125550123\nTo: 5550001111\nDate: "
                + DateTimeFormatter.RFC_1123_DATE_TIME.format(earlier)
                + "\nX-Message-Type: SMS\nX-Source: PHONE\nContent-Type: text/plain\n\nsee you at 1");
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        // its row on the screen (the controller's list is filled before the list shows it)
        ContactMainFragmentTest.settleUntil(() -> shownTime(home, "212-555-0123") != null);
        assertTrue(conversations(home).toString(), conversations(home).contains("212-555-0123"));
        assertEquals(DateFormat.getTimeFormat(home).format(earlier.toInstant().toEpochMilli()), shownTime(home, "212-555-0123"));
        assertEquals(1, SmsReceiverServiceTest.engineTexts("address = ? AND body = ? AND type = 1", "2125550123", "see you at 1"));
        BooleanSupplier notified = () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "see you at 1".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        ContactMainFragmentTest.settleUntil(notified);
        assertTrue(notified.getAsBoolean());

        // the next text, then the network's push: the engine's sync brings it too
        AppStart.messageStore.addMessage("Message-ID: <2@store>\nFrom: 2125550189\nTo: 5550001111\nDate: "
                + DateTimeFormatter.RFC_1123_DATE_TIME.format(now.minusDays(1))
                + "\nX-Message-Type: SMS\nX-Source: PHONE\nContent-Type: text/plain\n\nsee you at 2");
        Robolectric.buildService(VerizonFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push").addData("pushType", "sync").build());
        ContactMainFragmentTest.settleUntil(() -> shownTime(home, "212-555-0189") != null);
        assertTrue(conversations(home).toString(), conversations(home).contains("212-555-0189"));
        assertEquals("Yesterday", shownTime(home, "212-555-0189"));
        // the synced texts stay unread on the store, and the engine kept the store's changes in changes.txt
        assertTrue(AppStart.messageStore.getMessages().stream()
                .noneMatch(m -> new String(m.raw).contains("@store>") && m.flags.contains("\\Seen")));
        assertTrue(ShadowLog.getLogsForTag("ChangesHandler").stream().noneMatch(l -> l.msg.contains("save() failed")));
    }

    private static final List<String> BOTH = Arrays.asList("212-555-0123", "212-555-0145");

    @Test
    public void conversationsListedFilteredUnreadAndDeleted() throws Exception {
        HomeActivity home = AppStart.launchHome();
        // the phone's user has Ines Moreau in the phone's contacts
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Ines Moreau", "4045550117");
        receiveSms(FROM_0123);
        receiveSms(FROM_0145);
        receiveSms(FROM_0117);
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        // with the conversations that the account's message store holds from earlier starts: the
        // text of a day before (storedTextReachesTheTabWithItsNotification's), synced anew, keeps its date
        ContactMainFragmentTest.settleUntil(() -> conversations(home).containsAll(BOTH) && shownTime(home, "212-555-0189") != null
                && shownTime(home, "Ines Moreau") != null);
        assertTrue(conversations(home).toString(), conversations(home).containsAll(BOTH));
        assertEquals("Yesterday", shownTime(home, "212-555-0189"));
        assertTrue(conversations(home).toString(), shownTime(home, "Ines Moreau") != null);

        // the conversation with 212-555-0123 has been read (as its notification's "mark as read" does)
        for (MessageHistoryEntry entry : MessageHistoryController.getInstance().getMessageHistoryList()) {
            if ("212-555-0123".equals(entry.getMessageHistoryDisplayName(home))) {
                VerizonSDK.getInstance().getVmaMessagingManager().markConversationRead(entry.conversationId);
            }
        }
        // the engine tells the tab once the conversation is read
        ContactMainFragmentTest.settleUntil(() -> MessageHistoryController.getInstance().getMessageHistoryList().stream()
                .noneMatch(entry -> "212-555-0123".equals(entry.getMessageHistoryDisplayName(home)) && entry.unreadCount > 0));
        home.onMenuItemClick(new RoboMenuItem(R.id.home_screen_action_unread));
        ContactMainFragmentTest.settle();
        assertTrue(conversations(home).toString(), conversations(home).contains("212-555-0145")
                && !conversations(home).contains("212-555-0123"));
        home.onMenuItemClick(new RoboMenuItem(R.id.home_screen_action_all_messages));
        ContactMainFragmentTest.settleUntil(() -> shownTime(home, "212-555-0123") != null && shownTime(home, "212-555-0145") != null);

        // delete 212-555-0145 from its row's swipe action, then confirm
        RecyclerView rows = home.findViewById(R.id.message_history_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("212-555-0145".equals(((TextView) rows.getChildAt(i).findViewById(R.id.name_text)).getText().toString())) {
                // a row bound anew (the list reloaded on a change from the engine) comes back closed: the user swipes again
                for (int tries = 0; tries < 3 && !rows.getChildAt(i).findViewById(R.id.quick_right_action_area).isShown(); tries++) {
                    swipeLeft(rows.getChildAt(i).findViewById(R.id.swipe_layout));
                }
                AppStart.tap(rows.getChildAt(i).findViewById(R.id.quick_right_action_area));
            }
        }
        ContactMainFragmentTest.settle();
        VerizonDialogFragment question = (VerizonDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(VerizonDialogFragment.DIALOG_TYPE_QUESTION));
        // while the question is open, a new text from 212-555-0199 puts its conversation at the top
        receiveSms("00040A8112525510990000622141800000000CF37219947FD741613AA806");
        ContactMainFragmentTest.settle();
        AppStart.tap(question.getDialog().findViewById(R.id.dialog_confirm_button));
        ContactMainFragmentTest.settle();
        assertTrue(conversations(home).toString(), conversations(home).containsAll(Arrays.asList("212-555-0123", "Ines Moreau"))
                && !conversations(home).contains("212-555-0145"));
        // its texts are gone from the tablet-mode phone store too, which a resync of the message database reads back
        assertEquals("texts of the deleted conversation left in the phone store", 0,
                SmsReceiverServiceTest.engineTexts("address = ?", "2125550145"));
        // the text received over the radio is in the tablet-mode store, and on the tab after the next start (a new process),
        // where Ines Moreau's row still shows her name from the phone's contacts
        assertEquals(1, SmsReceiverServiceTest.engineTexts("address = ? AND body = ? AND type = 1", "2125550123", "see you at 5"));
        AppStart.endInBackground();
        HomeActivity again = AppStart.launchHome();
        AppStart.tap(((TabLayout) again.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        ContactMainFragmentTest.settleUntil(() -> conversations(again).contains("212-555-0123") && shownTime(again, "Ines Moreau") != null);
        assertTrue(conversations(again).toString(), conversations(again).contains("212-555-0123"));
        assertTrue(conversations(again).toString(), shownTime(again, "Ines Moreau") != null);
        // and the tab's badge shows that unread conversations wait
        TextView badge = ((TabLayout) again.findViewById(R.id.tab_layout_inside)).getTabAt(1).getCustomView().findViewById(R.id.badge);
        ContactMainFragmentTest.settleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** The time or day that the Messages tab's row of that name shows. */
    static String shownTime(HomeActivity home, String name) {
        RecyclerView rows = home.findViewById(R.id.message_history_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = rows.getChildAt(i).findViewById(R.id.name_text);
            if (shown != null && name.equals(shown.getText().toString())) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.time_text)).getText().toString();
            }
        }
        return null;
    }

    /** The engine's IDLE connection to the message store, once it waits in IDLE; else null. */
    static VMAStore idling() {
        IdleConnection idle = ReflectionHelpers.getField(ReflectionHelpers.getField(SyncClient.getInstance().getSyncManager(),
                "imapConnectionManager"), "idle");
        return idle != null && idle.getStore() != null && idle.getStore().isIdling() ? idle.getStore() : null;
    }
}
