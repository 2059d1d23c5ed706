/*
 * Robolectric tests drive the home screen's settings drawer by tapping views, then check both the
 * screen and what was stored: preferences, the quick response and meeting room databases,
 * telephony call-forward properties, sessions, and captured requests. Each test starts from setUp,
 * which resets the engine, launches a provisioned home and opens the drawer, so every test begins
 * with the drawer showing. Helpers treat the last child of the settings container as the current
 * level. They find a row by its SettingsRowItem name and tap the on-screen child at that adapter
 * position. idle runs after each tap because lists load in the background and the main looper must
 * be advanced before views change.
 */
package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.QuickResponseSettingsAdapter.QuickResponseViewHolder;
import com.meldevo.beam.database.MeetingRoomsDBFacade;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.managers.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.time.Duration;

import oblafen.mmtel.MMtelSession;
import oblafen.quickresponse.db.QuickResponseDBFacade;
import oblafen.settings.PreferencesController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppStart;
import standin.engine.AccountDevices;
import standin.engine.BeamMeToEngine;
import standin.engine.CapRequests;

/**
 * The settings drawer, from a provisioned start (host.AppStart.launchHome).
 * The drawer opens from home with the profile; a general setting changed is kept; a quick
 * response is added and listed.
 * Call forwarding is set and read back through the engine, the drawer's banner naming its
 * number; anonymous call rejection is switched on and off by its short codes; the call-through
 * wizard completes. A drawer closed and opened again is let go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ProfileSettingsFragmentTest {

    /**
     * Launched again in every setUp; all view lookups in a test go through it.
     */
    private Activity home;

    @Before
    public void setUp() {
        // The reset runs before the launch, so the home screen is built after the engine is
        // cleared, not before.
        BeamMeToEngine.reset();
        home = AppStart.launchHome();
        AppStart.tap(home.findViewById(R.id.top_bar_menu_button));
        idle();
    }

    /**
     * Runs eight rounds. Each round advances the main looper by 500 ms of virtual time and then
     * sleeps 30 ms of real time, giving about 4 s virtual and about 240 ms real in total.
     */
    static void idle() {
        for (int i = 0; i < 8; i++) {
            // the settings lists load in AsyncTasks
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AppStart.await(() -> true);
            try {
                // idleFor moves only the looper's virtual clock, so this real sleep lets
                // background worker threads make progress before the next round.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // The checked interrupt is rethrown unchecked so callers need no throws clause and
                // the test fails.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The settings level on top: the last one pushed into the container. */
    private View topLevel() {
        ViewGroup container = home.findViewById(R.id.settings_view_container);
        // If the container has no children, the index is -1 and getChildAt returns null.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private ListView topList() {
        return find(topLevel(), ListView.class);
    }

    /**
     * Searches depth-first in pre-order: the view itself wins if it matches, otherwise the first
     * match among the children in order. It returns null when nothing matches, so find(topLevel(),
     * ListView.class) gets the first ListView however deeply it is nested.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns an adapter position, not a child index. Items that are not SettingsRowItem are
     * skipped, and names must match the resource string exactly.
     */
    private int row(int nameRes) {
        ListView list = topList();
        String name = home.getString(nameRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingsRowItem && name.equals(((SettingsRowItem) item).settingName)) {
                return i;
            }
        }
        // A missing row fails the test with the name that was looked for.
        throw new AssertionError(name + " not listed");
    }

    /** The list's row as shown on the screen. */
    static View shownRow(ListView list, int position) {
        // Maps an adapter position to a child index: position 7 with first visible position 3
        // gives child 4. A row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a shown row. */
    static void tapRow(ListView list, int position) {
        AppStart.tap(shownRow(list, position));
        idle();
    }

    private void clickRow(int nameRes) {
        // The name is looked up in whatever list is on top at call time, so after a tap pushes a
        // new level, the next call searches that level.
        tapRow(topList(), row(nameRes));
    }

    /** The drawer's rows: Settings, Meeting rooms, Help and feedback, About. */
    private void openDrawerRow(int position) {
        RecyclerView rows = home.findViewById(R.id.profile_settings_recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the position must be on screen.
        AppStart.tap(rows.findViewHolderForAdapterPosition(position).itemView);
        idle();
    }

    /**
     * Dialogs are found by a tag that is the type number in decimal: dialog(5) looks up "5". The
     * result is null when no such fragment exists.
     */
    private DialogFragment dialog(int type) {
        return (DialogFragment) HomeFragmentsController.getInstance().getFragmentManager()
                .findFragmentByTag(String.valueOf(type));
    }

    @Test
    public void drawerShowsProfileKeepsSettingAndAddsQuickResponse() {
        // The banner shows the provisioned own number with dashes.
        assertEquals("555-000-1111", ((TextView) home.findViewById(R.id.my_own_number_text_banner)).getText().toString());
        openDrawerRow(0);
        clickRow(R.string.aa_settings_calls);

        ListView list = topList();
        int position = row(R.string.aa_settings_dialpad_tones);
        SwitchCompat tones = shownRow(list, position).findViewById(R.id.setting_switcher);
        assertTrue(tones.isChecked());
        AppStart.tap(tones);
        idle();
        // The read defaults to true, so a false result proves the tap actually wrote the
        // preference.
        assertFalse(PreferencesController.getBooleanPreference(home, "settings_dialpad_tones", true));
        // The switch is fetched again because the list may rebind the row after the change.
        tones = shownRow(list, position).findViewById(R.id.setting_switcher);
        assertFalse(tones.isChecked());

        // Back pops the Calls level, returning to the Settings list where Messaging is listed.
        AppStart.tap(topLevel().findViewById(R.id.back_button));
        idle();
        clickRow(R.string.aa_settings_messaging);
        clickRow(R.string.aa_settings_quick_responses);
        RecyclerView responses = home.findViewById(R.id.quick_response_list);
        // The last adapter item is the add row. With 3 saved responses the count is 4 and add is
        // 3.
        int add = responses.getAdapter().getItemCount() - 1;
        // Tapping the add row's image turns it into an editable entry; the update button at 179
        // saves it.
        AppStart.tap(((QuickResponseViewHolder) responses.findViewHolderForAdapterPosition(add)).settingImage);
        idle();
        QuickResponseViewHolder adding = (QuickResponseViewHolder) responses.findViewHolderForAdapterPosition(add);
        adding.editableText.setText("On my way");
        AppStart.tap(adding.updateButton);
        idle();

        // The new response takes position add and the add row moves down one. In the example above
        // the count goes from 4 to 5.
        assertEquals(add + 2, responses.getAdapter().getItemCount());
        assertEquals("On my way", ((QuickResponseViewHolder) responses.findViewHolderForAdapterPosition(add)).editableText.getText().toString());
        // Database index add matching adapter position add shows the list follows the database
        // order.
        assertEquals("On my way", new QuickResponseDBFacade(home).getAllResponses().get(add).settingName);
    }

    @Test
    public void callForwardingIsSetAndReadBackAndAnonymousRejectionSwitches() {
        // Granted before the flow begins, ahead of the short-code sessions placed later in this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openDrawerRow(0);
        clickRow(R.string.aa_settings_call_features);
        clickRow(R.string.settings_call_forwarding);
        clickRow(R.string.settings_forward_to);
        // Tag 5 is the number entry dialog opened by the Forward to row. The ten digits typed here
        // are read back as 773-555-0142.
        DialogFragment numberDialog = dialog(5);
        ((EditText) numberDialog.getDialog().findViewById(R.id.phone_edittext)).setText("7735550142");
        AppStart.tap(numberDialog.getDialog().findViewById(R.id.dialog_confirm_button));
        idle();
        clickRow(R.string.main_menu_always_forward);

        TelephonyManager telephony = VerizonSDK.getInstance().getTelephonyManager();
        String clientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
        // Forwarding is applied asynchronously, so the test waits for forwardStatus "1" before
        // reading the target number.
        AppStart.await(() -> "1".equals(telephony.getCallForwardProperty(clientId, "forwardImmediate", "forwardStatus")));
        assertEquals("773-555-0142", telephony.getCallForwardProperty(clientId, "forwardImmediate", "forwardTo"));
        // The await covers only telephony; idle then lets the banner and container on screen catch
        // up.
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_forwarding_view_container).getVisibility());
        TextView banner = home.findViewById(R.id.call_forward_number_text_view);
        assertEquals("Always forwarded to 773-555-0142", banner.getText().toString());
        // Choosing busy forwarding replaces the banner's wording while keeping the same number.
        clickRow(R.string.main_menu_busy_forward);
        AppStart.await(() -> "1".equals(telephony.getCallForwardProperty(clientId, "forwardBusy", "forwardStatus")));
        idle();
        assertEquals("Forwarded when busy to 773-555-0142", banner.getText().toString());

        // Back returns to the Call features list, where the anonymous and call-through rows are
        // looked up.
        AppStart.tap(topLevel().findViewById(R.id.back_button));
        idle();
        clickRow(R.string.aa_settings_anonymous_call);
        clickRow(R.string.aa_settings_anonymous_on);
        // Switching rejection on places exactly one session. The assertion message carries its
        // remote URI so a failure shows what was dialed.
        AppStart.await(() -> telephony.getAllSessions().length == 1);
        assertTrue(telephony.getAllSessions()[0].getRemoteURI(), telephony.getAllSessions()[0].getRemoteURI().contains("*77"));
        // All sessions are hung up and the count must reach zero before the next option is chosen.
        for (MMtelSession session : telephony.getAllSessions()) {
            telephony.hangUpCallWithId(session.getSessionId());
        }
        AppStart.await(() -> telephony.getAllSessions().length == 0);
        // Six seconds of virtual time let delayed main-looper work from the ended call run before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        clickRow(R.string.aa_settings_anonymous_call);
        // Switching off dials the other short code, checked by its URI containing *87.
        clickRow(R.string.aa_settings_anonymous_off);
        AppStart.await(() -> telephony.getAllSessions().length == 1);
        assertTrue(telephony.getAllSessions()[0].getRemoteURI().contains("*87"));
        telephony.hangUpCallWithId(telephony.getAllSessions()[0].getSessionId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // call-through: switching it on opens the wizard, which enables it with the number given
        ListView list = topList();
        // The row is looked up in the current top list, which is still Call features.
        SwitchCompat callThrough = shownRow(list, row(R.string.aa_settings_call_through)).findViewById(R.id.setting_switcher);
        AppStart.tap(callThrough);
        idle();
        // The wizard is found by its fragment tag, and the number is typed into its hidden edit
        // text.
        View wizard = HomeFragmentsController.getInstance().getFragmentFromTag("CT_WIZARD").getView();
        ((EditText) wizard.findViewById(R.id.invisible_edit_text)).setText("5554445555");
        AppStart.tap(wizard.findViewById(R.id.main_btn));
        // The test waits for the enabled flag, read with a default of false so only a written true
        // passes.
        AppStart.await(() -> PreferencesController.getBooleanPreference(home, "CALL_THROUGH_ENABLED", false));
        idle();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.positive_validation_layout).getVisibility());
        // Entered as 5554445555, the number is stored as +15554445555.
        assertEquals("+15554445555", VerizonSDK.getInstance().getBroadworksManager().getNumber());
        // a tap on the Done screen's text stays there: the Call features list beneath it (its Call forwarding row) is not touched
        View level = topLevel();
        AppStart.tap(find(wizard.findViewById(R.id.positive_validation_layout), TextView.class));
        idle();
        assertSame(level, topLevel());
    }

    /** A meeting room is created, edited, started and deleted; one without its link cannot be saved. */
    @Test
    public void meetingRoomIsCreatedEditedStartedAndDeleted() {
        openDrawerRow(1);
        RecyclerView rooms = home.findViewById(R.id.meeting_rooms_list);
        // As with quick responses, the last item is the add row.
        int add = rooms.getAdapter().getItemCount() - 1;
        AppStart.tap(rooms.findViewHolderForAdapterPosition(add).itemView.findViewById(R.id.meeting_room_item_clickable_layout));
        idle();
        View edit = HomeFragmentsController.getInstance().getFragmentFromTag("MEETING_ROOM_EDIT").getView();
        TextView save = edit.findViewById(R.id.meeting_room_edit_bottom_button);
        ((EditText) edit.findViewById(R.id.meeting_room_edit_provider_name_field_edit_text)).setText("Bridge");
        ((EditText) edit.findViewById(R.id.meeting_room_edit_room_name_field_edit_text)).setText("Team room");
        // With provider and room name filled but no link, save stays disabled; setting the link at
        // 263 enables it.
        assertFalse(save.isEnabled());
        ((EditText) edit.findViewById(R.id.meeting_room_edit_room_url_field_edit_text)).setText("meet.example.com/team");
        assertTrue(save.isEnabled());
        AppStart.tap(save);
        idle();
        MeetingRoomsDBFacade rows = new MeetingRoomsDBFacade(home);
        assertEquals("Team room", rows.getAllMeetingRooms().get(add).roomName);
        // The new room takes position add and the add row moves down, so the count becomes add +
        // 2.
        assertEquals(add + 2, rooms.getAdapter().getItemCount());

        // The edit image switches the same fragment view back to editing, so the same save button
        // is reused.
        AppStart.tap(edit.findViewById(R.id.meeting_room_edit_image));
        ((EditText) edit.findViewById(R.id.meeting_room_edit_room_name_field_edit_text)).setText("Sales room");
        AppStart.tap(save);
        idle();
        assertEquals("Sales room", rows.getAllMeetingRooms().get(add).roomName);
        assertEquals("Sales room", ((TextView) edit.findViewById(R.id.meeting_room_display_room_name)).getText().toString());

        // the saved room starts in the phone's browser; the user comes back
        AppStart.tap(save);
        Activity browser = AppStart.follow(AppStart.resolve(shadowOf(home).getNextStartedActivity()));
        assertEquals("Browser [http://meet.example.com/team]", AppStart.describe(browser));
        browser.onBackPressed();
        // After pressing back in the browser, settle must land on the same home activity.
        assertEquals(home, AppStart.settle());

        // Deleting asks for confirmation through the dialog tagged 18, the same tag used for
        // device deactivation.
        AppStart.tap(edit.findViewById(R.id.meeting_room_delete_image));
        idle();
        AppStart.tap(dialog(18).getDialog().findViewById(R.id.dialog_confirm_button));
        idle();
        // The database returns to add rooms and the adapter to add + 1 items, the add row
        // included.
        assertEquals(add, rows.getAllMeetingRooms().size());
        assertEquals(add + 1, rooms.getAdapter().getItemCount());
    }

    /** The account's other devices are listed and one is deactivated. */
    @Test
    public void otherDeviceIsListedAndDeactivated() {
        // Adds one other device, so the list shows two rows: this device and the tablet.
        AccountDevices.addDevice("tablet-prid", "tablet-1", "Office tablet");
        openDrawerRow(0);
        clickRow(R.string.aa_settings_deactivate_devices);
        RecyclerView devices = home.findViewById(R.id.deactivated_devices_list);
        assertEquals(2, devices.getAdapter().getItemCount());
        int tablet = -1;
        // Only the row whose name contains the tablet's label gets its delete button tapped.
        // tablet stays -1 if no row matches, and the assertion at 309 then fails.
        for (int i = 0; i < 2; i++) {
            View row = devices.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.device_name)).getText().toString().contains("Office tablet")) {
                tablet = i;
                AppStart.tap(row.findViewById(R.id.delete_button));
            }
        }
        assertTrue(tablet >= 0);
        idle();
        AppStart.tap(dialog(18).getDialog().findViewById(R.id.dialog_confirm_button));
        idle();
        // After confirming, the account has no other devices left and one row remains.
        assertTrue(AccountDevices.otherPrids().isEmpty());
        assertEquals(1, devices.getAdapter().getItemCount());
    }

    /**
     * The weak reference lets the test observe the fragment without keeping it alive. It holds
     * null if no fragment has that tag.
     */
    private static WeakReference<Object> drawer() {
        return new WeakReference<>(HomeFragmentsController.getInstance().getFragmentFromTag("PROFILE_SETTINGS"));
    }

    /** The drawer closed and opened again: the closed one is let go, as the open one is shown. */
    @Test
    public void closedDrawerIsLetGo() {
        WeakReference<Object> closed = drawer();
        assertNotNull(closed.get());
        AppStart.tap(home.findViewById(R.id.drawer_close_button));
        idle();
        AppStart.tap(home.findViewById(R.id.top_bar_menu_button));
        idle();
        assertNotNull(drawer().get());
        // System.gc is only a request, so up to five rounds are tried, stopping as soon as the
        // reference clears. idle runs between rounds so pending main-thread work can drop its
        // hold.
        for (int i = 0; i < 5 && closed.get() != null; i++) {
            System.gc();
            idle();
        }
        assertNull("the closed drawer is still held", closed.get());
    }

    /** The written feedback screen takes a rating and a comment and sends them as a CAP request. */
    @Test
    public void feedbackRatingAndCommentAreSent() {
        // Opens the initial feedback screen directly rather than through the drawer.
        HomeFragmentsViewsController.getInstance().showFragmentView("FEEDBACK_INITIAL", FeedbackAppInitialFragment.getBundle(), true);
        idle();
        // The no button leads on to the written feedback screen, tagged FEEDBACK_APP.
        AppStart.tap(HomeFragmentsController.getInstance().getFragmentFromTag("FEEDBACK_INITIAL").getView().findViewById(R.id.dialog_no));
        idle();
        View feedback = HomeFragmentsController.getInstance().getFragmentFromTag("FEEDBACK_APP").getView();
        ((RatingBar) feedback.findViewById(R.id.dialog_rating)).setRating(4);
        ((EditText) feedback.findViewById(R.id.dialog_edit)).setText("Clear calls");
        // A rating of 4 and the comment are set on the form just before this tap; the rating is
        // sent as the string "4".
        AppStart.tap(feedback.findViewById(R.id.dialog_send));
        // Sending is asynchronous, so the test waits until at least one request has been captured.
        AppStart.await(() -> !CapRequests.received().isEmpty());
        idle();

        CapRequests.Request sent = CapRequests.received().get(0);
        assertEquals("feedback", sent.event);
        assertEquals("4", sent.values.get("Rating"));
        assertEquals("Clear calls", sent.values.get("Comment"));
        // After sending, the screen is either removed or no longer visible; both outcomes pass.
        assertTrue(HomeFragmentsController.getInstance().getFragmentFromTag("FEEDBACK_APP") == null
                || !HomeFragmentsController.getInstance().getFragmentFromTag("FEEDBACK_APP").isVisible());
    }
}
