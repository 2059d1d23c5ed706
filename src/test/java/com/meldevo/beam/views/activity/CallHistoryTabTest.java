/*
 * Builds a call history of five calls, a minute apart by the main looper's clock, then reopens the
 * app and checks the Calls tab's rows, times, missed filter and delete. The controller is read in
 * list order, newest first, and compared with the rows shown. A second test resolves caller names
 * from the phone's contacts and deletes one of them. Both tests rely on the launcher reopening
 * home after pressHome.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ContactMainFragmentTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * The Calls tab lists the calls the app stored (four, missed and placed, a minute apart by the
 * phone's clock) at once, each at its own time; the missed filter shows the missed ones; deleting
 * one removes it from the tab and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTabTest extends CallScreenSteps {

    @Test
    public void callsTabListsCallsFiltersMissedAndDeletes() throws Exception {
        HomeActivity first = AppStart.launchHome();
        // An incoming call that the remote side ends is stored as missed.
        BeamMeToEngine.remoteEnd(BeamMeToEngine.incomingCall("sip:+15550005555@localhost"));
        settle();
        // a minute later by the phone's clock the user places a call, then misses two more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The placed call is ended at once from the call screen.
        click(dial(first), R.id.voice_call_end_call_image);
        for (String missed : new String[] {"sip:+15550006666@localhost", "sip:+15550007777@localhost"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            BeamMeToEngine.remoteEnd(BeamMeToEngine.incomingCall(missed));
            settle();
        }
        // the user leaves, then opens the app again from the launcher
        AppStart.pressHome();
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = (HomeActivity) AppStart.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Four rows are expected: one placed call and three missed ones.
        settleUntil(() -> listed(home) == 4);
        assertEquals(4, listed(home));
        // each row shows the time of its own call, as the phone's clock had it
        RecyclerView list = home.findViewById(R.id.call_history_list);
        Set<String> times = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            CallHistoryEntry entry = CallHistoryController.getInstance().getCallHistoryEntry(i);
            // a minute after the one before
            assertTrue(i == 0 || CallHistoryController.getInstance().getCallHistoryEntry(i - 1).date - entry.date >= 60000);
            String time = ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.time_text)).getText().toString();
            assertEquals(UICommons.getCallHistoryDateText(home, entry), time);
            times.add(time);
        }
        // Four distinct strings show that no two rows share a time.
        assertEquals(4, times.size());

        click(home, R.id.top_bar_overflow_button);
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Child 1 of the overflow popup is the missed filter.
        AppStart.tap(((ViewGroup) filters.getContentView()).getChildAt(1));
        // The filter drops the placed call: 4 - 1 = 3 rows.
        settleUntil(() -> listed(home) == 3);
        assertEquals(3, listed(home));
        // The newest missed call is at the top.
        CallHistoryEntry missed = CallHistoryController.getInstance().getCallHistoryEntry(0);
        assertEquals("+15550007777", missed.normalizedNumber);
        assertEquals(CallHistoryEntry.CALL_TYPE.MISSED, missed.type);

        shown(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.static_container)).performLongClick();
        settle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu's content view is either the ListView itself or a group holding it.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) ((ViewGroup) menu).getChildAt(0);
        AppStart.tap(items.getChildAt(2)); // Delete
        settle();
        // while the dialog asks, another call is missed and lands at the top of the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        BeamMeToEngine.remoteEnd(BeamMeToEngine.incomingCall("sip:+15550008888@localhost"));
        settleUntil(() -> listed(home) == 4);
        // Only the app's dialog fragment that has a confirm button is tapped.
        for (Fragment dialog : home.getSupportFragmentManager().getFragments()) {
            View confirm = dialog instanceof VerizonDialogFragment ? dialog.getView().findViewById(R.id.dialog_confirm_button) : null;
            if (confirm != null) {
                AppStart.tap(confirm);
            }
        }
        settleUntil(() -> listed(home) == 3);
        assertEquals(3, listed(home));
        // Five calls were stored and one was deleted, which leaves 4; the missed filter shows 4 -
        // 1 = 3.
        assertEquals(4, new CallHistoryDBFacade(home).getCallLogCount());
        // the confirmed call is the one deleted, the newer one stays
        assertEquals("+15550008888", CallHistoryController.getInstance().getCallHistoryEntry(0).normalizedNumber);
        assertEquals("+15550006666", CallHistoryController.getInstance().getCallHistoryEntry(1).normalizedNumber);
    }

    @Test
    public void deletingPhoneContactOneKeepsTheNameOnContactTensCall() throws Exception {
        HomeActivity first = AppStart.launchHome();
        // the phone's book holds contacts 1 to 10; contacts 1 and 10 call and are missed
        for (int id = 1; id <= 10; id++) {
            // "%02d" gives 5550003001 for contact 1 and 5550003010 for contact 10, so the two
            // numbers differ only in their last digits.
            ContactMainFragmentTest.phoneContact(first.getContentResolver(), "Person " + id, String.format("55500030%02d", id));
        }
        for (String missed : new String[] {"sip:+15550003001@localhost", "sip:+15550003010@localhost"}) {
            BeamMeToEngine.remoteEnd(BeamMeToEngine.incomingCall(missed));
            settle();
        }
        settleUntil(() -> names(first).size() == 2);
        // Newest first: contact 10's call came after contact 1's.
        assertEquals("[Person 10, Person 1]", names(first).toString());
        // the user leaves, deletes contact 1 in the phone's contacts app, and comes back to the Calls tab
        AppStart.pressHome();
        settle();
        // Contact 1 is the first one inserted, so it is deleted by id 1.
        first.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1), null, null);
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = (HomeActivity) AppStart.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The names are looked up again when the tab is shown, so the test waits for the deleted
        // name to go.
        settleUntil(() -> names(home).size() == 2 && !names(home).contains("Person 1"));
        // contact 1's call shows its number now; contact 10's call still shows contact 10's name
        assertEquals("[Person 10, 555-000-3001]", names(home).toString());
    }

    /** The names the Calls tab's rows show. */
    static List<String> names(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.call_history_list);
        List<String> names = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, and rows without a name view are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_text);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
