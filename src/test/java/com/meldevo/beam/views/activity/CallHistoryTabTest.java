package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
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

import java.time.Duration;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * C5: the Calls tab lists the calls the app stored (a missed one, a placed one two minutes later),
 * each at its own time; the missed filter shows the missed one; deleting it removes it from the tab
 * and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTabTest extends CallScreenSteps {

    @Test
    public void callsTabListsCallsFiltersMissedAndDeletes() throws Exception {
        long start = System.currentTimeMillis();
        HomeActivity first = AppStart.launchHome();
        BeamMeToEngine.remoteEnd(BeamMeToEngine.incomingCall("sip:+15550005555@localhost"));
        settle();
        // two minutes later the user places a call
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        click(dial(first), R.id.voice_call_end_call_image);
        // the user leaves, then opens the app again from the launcher
        AppStart.pressHome();
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = (HomeActivity) AppStart.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settleUntil(() -> listed(home) == 2);
        assertEquals(2, listed(home));
        // each row shows the time of its own call, as the phone's clock had it
        RecyclerView list = home.findViewById(R.id.call_history_list);
        String[] times = new String[2];
        for (int i = 0; i < 2; i++) {
            CallHistoryEntry entry = CallHistoryController.getInstance().getCallHistoryEntry(i);
            assertTrue(entry.date >= start);
            times[i] = ((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.time_text)).getText().toString();
            assertEquals(UICommons.getCallHistoryDateText(home, entry), times[i]);
        }
        assertNotEquals(times[0], times[1]);

        click(home, R.id.top_bar_overflow_button);
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppStart.tap(((ViewGroup) filters.getContentView()).getChildAt(1));
        settleUntil(() -> listed(home) == 1);
        assertEquals(1, listed(home));
        CallHistoryEntry missed = CallHistoryController.getInstance().getCallHistoryEntry(0);
        assertEquals("+15550005555", missed.normalizedNumber);
        assertEquals(CallHistoryEntry.CALL_TYPE.MISSED, missed.type);

        shown(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.static_container)).performLongClick();
        settle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) ((ViewGroup) menu).getChildAt(0);
        AppStart.tap(items.getChildAt(2)); // Delete
        settle();
        for (Fragment dialog : home.getSupportFragmentManager().getFragments()) {
            View confirm = dialog instanceof VerizonDialogFragment ? dialog.getView().findViewById(R.id.dialog_confirm_button) : null;
            if (confirm != null) {
                AppStart.tap(confirm);
            }
        }
        settleUntil(() -> listed(home) == 0);
        assertEquals(0, listed(home));
        assertEquals(1, new CallHistoryDBFacade(home).getCallLogCount());
    }
}
