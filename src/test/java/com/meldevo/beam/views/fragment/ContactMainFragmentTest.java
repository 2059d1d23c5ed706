/*
 * Drives the contacts screens of a launched home activity through one long scenario. Contacts are
 * seeded into the phone's contact provider; the test then taps tabs, buttons and rows, and reads
 * each list back from the pager's per-tab controllers. Almost every step is followed by settle or
 * settleUntil, because list loads, saves and screen changes all finish on background threads or
 * posted callbacks. Those helpers drain the app's background queue, its AsyncTasks and the
 * fragment controller's thread pool while advancing the main looper. The static helpers
 * phoneContact, settle, settleUntil and homeView are also called by the messaging tests in this
 * package, so all of those tests share their waiting behaviour.
 */
package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactsTabPagerAdapter;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.utils.threads.ThreadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import oblafen.contacts.ContactListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;

/**
 * The Contacts tab of a provisioned start lists the phone's contacts (Personal) and the app's own
 * store (Business); search narrows the lists, a card opens and stars a favourite; the edit screen
 * refuses a contact with no name or number (a dialog closed by its OK) and saves a named one into the
 * app's store (an address with its city only shows no "null" parts on its card); closing home's
 * search brings the drawer button back; the personal contacts picked in the import picker are copied
 * into the business store.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMainFragmentTest {

    @Test
    public void contactsListSearchCardFavouriteEditAndImport() throws Exception {
        // The seeded contacts go into the phone's provider after launch, so they are meant for the
        // Personal list, which is pager index 0 of the contacts screen.
        HomeActivity home = AppStart.launchHome();
        phoneContact(home.getContentResolver(), "Alice Adams", "2125550101");
        phoneContact(home.getContentResolver(), "Bob Brown", "2125550102");
        // Index 2 of the home tab layout opens the contacts screen. Its list loads in the
        // background, so the wait polls until the Personal tab holds exactly the two seeded names,
        // in the order asserted next.
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(2).view);
        ContactMainFragment contacts = home.getContactMainFragment();
        settleUntil(() -> names(contacts, 0).size() == 2);
        assertEquals("[Alice Adams, Bob Brown]", names(contacts, 0).toString());

        // a new business contact: refused without a name or number, then saved with both
        TabLayout tabs = contacts.getView().findViewById(R.id.contacts_tab_layout);
        // Inside the contacts screen, tab 2 is the business list; the floating button then opens
        // the edit screen for a new contact there.
        AppStart.tap(tabs.getTabAt(2).view);
        settle();
        AppStart.tap(home.findViewById(R.id.floating_button));
        settle();
        // The edit screen is looked up by its tag, which is the name of its enum constant. Tapping
        // save with both name and number empty must raise an info dialog instead of saving.
        Fragment edit = HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name());
        AppStart.tap(edit.getView().findViewById(R.id.contact_edit_save_button));
        settle();
        // The dialog is registered under the decimal string of its type constant, and its message
        // is checked through the string resource id passed in its arguments.
        VerizonDialogFragment dialog = (VerizonDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(VerizonDialogFragment.DIALOG_TYPE_INFO_OK));
        assertEquals(R.string.contact_edit_save_no_name_message,
                dialog.getArguments().getInt(VerizonDialogFragment.DIALOG_EXTRA_TEXT_RES_ID));
        // After OK the dialog must be gone from the fragment manager while the edit screen stays
        // added, so a refused save leaves the form in place.
        AppStart.tap(dialog.getDialog().findViewById(R.id.dialog_ok));
        settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(VerizonDialogFragment.DIALOG_TYPE_INFO_OK)));
        assertTrue(edit.isAdded());
        ((EditText) edit.getView().findViewById(R.id.contact_edit_full_name)).setText("Carol Clark");
        // A RecyclerView only holds views for laid-out positions, so each row is scrolled to and
        // settled before findViewById looks inside it. findViewById returns the first match among
        // the laid-out rows.
        RecyclerView fields = edit.getView().findViewById(R.id.contact_edit_list);
        fields.scrollToPosition(1);
        settle();
        // The phone header's add button inserts an empty phone row, and that row's field then
        // takes the number.
        AppStart.tap(fields.findViewById(R.id.contact_edit_add_button));
        settle();
        ((EditText) fields.findViewById(R.id.contact_edit_phone_edit_text)).setText("2125550103");
        // an address with its city only (row 5: the address header after the phone's header and row)
        fields.scrollToPosition(5);
        settle();
        // Several rows carry an add button, so the address header is reached through its adapter
        // position. findViewById alone could return the phone header's button.
        AppStart.tap(fields.getLayoutManager().findViewByPosition(5).findViewById(R.id.contact_edit_add_button));
        settle();
        ((EditText) fields.findViewById(R.id.contact_edit_city_edit_text)).setText("Springfield");
        AppStart.tap(edit.getView().findViewById(R.id.contact_edit_save_button));
        // the save runs as an AsyncTask, and the card opens when it is done
        settleUntil(() -> HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name()) != null);
        // Once the card is shown, the edit screen must no longer be registered, so the save
        // replaced it instead of leaving it underneath.
        assertNull(HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name()));
        Fragment saved = HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name());
        String shown = ((TextView) saved.getView().findViewById(R.id.contact_card_address_content)).getText().toString();
        // The card's address text must contain the city and not the word null. The shown text is
        // passed as the assertion message, so a failure prints what the card showed.
        assertTrue(shown, shown.contains("Springfield") && !shown.contains("null"));
        // The business tab's list refreshes separately from the card, so it is awaited on its own
        // before the single saved name is checked.
        settleUntil(() -> names(contacts, 2).size() > 0);
        assertEquals("[Carol Clark]", names(contacts, 2).toString());
        closeCard();

        // the search typed in home's search bar narrows the lists
        AppStart.tap(homeView(home, R.id.top_bar_search_button));
        ((EditText) homeView(home, R.id.top_bar_search_field)).setText("bro");
        // The query matches one personal name and no business name. Both lists are polled together
        // because each tab filters on its own.
        settleUntil(() -> names(contacts, 0).size() == 1 && names(contacts, 2).isEmpty());
        assertEquals("[Bob Brown]", names(contacts, 0).toString());
        assertEquals("[]", names(contacts, 2).toString());
        ((EditText) homeView(home, R.id.top_bar_search_field)).setText("");
        // Clearing the query must restore both personal contacts before the search is closed.
        settleUntil(() -> names(contacts, 0).size() == 2);
        // closing the search brings the drawer button back in
        AppStart.tap(homeView(home, R.id.top_bar_close_search_button));
        // Frames are drawn so the drawer button's fade runs to its end. The check needs the button
        // shown and at alpha 1, and it reports the alpha it saw on failure.
        AppStart.drawFrames(home);
        View drawer = homeView(home, R.id.top_bar_menu_button);
        assertTrue("alpha " + drawer.getAlpha(), drawer.isShown() && drawer.getAlpha() == 1f);

        // a card opens from the personal list and stars the contact's number
        AppStart.tap(tabs.getTabAt(0).view);
        settle();
        // The pager adapter hands out the Personal tab's fragment, and the first child of its
        // RecyclerView is the first row listed above.
        RecyclerView personal = adapter(contacts).getFragment(0).getView().findViewById(R.id.contact_list);
        AppStart.tap(personal.getChildAt(0));
        settle();
        // A row tap opens the contact card under its own tag; assertNotNull fails here if the tap
        // opened nothing.
        Fragment card = HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name());
        assertNotNull(card);
        AppStart.tap(card.getView().findViewById(R.id.contact_card_favorite_button));
        // Starring the card's number puts the contact on the favourites list, pager index 1, which
        // refreshes asynchronously.
        settleUntil(() -> names(contacts, 1).size() == 1);
        assertEquals("[Alice Adams]", names(contacts, 1).toString());
        closeCard();

        // import (as the settings' import item opens it): pick both personal contacts, done
        HomeFragmentsViewsController.getInstance().showFragmentView(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),
                ContactMainFragment.getImportContactsBundle(), true);
        settle();
        ContactMainFragment picker = (ContactMainFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name());
        // The picker's own pager is queried, not the contacts screen's, because each instance has
        // its own lists.
        RecyclerView pickList = adapter(picker).getFragment(0).getView().findViewById(R.id.contact_list);
        // Taps on the first two rows pick both personal contacts, and Done then starts the copy
        // into the business store.
        AppStart.tap(pickList.getChildAt(0));
        AppStart.tap(pickList.getChildAt(1));
        AppStart.tap(picker.getView().findViewById(R.id.contact_main_done_btn));
        // The business list grows from the one saved contact to three once the import finishes,
        // with the two imported names listed before the saved one.
        settleUntil(() -> names(contacts, 2).size() == 3);
        assertEquals("[Alice Adams, Bob Brown, Carol Clark]", names(contacts, 2).toString());
    }

    /** Taps the open card's Close. */
    private static void closeCard() throws InterruptedException {
        // The card is looked up afresh on every call. With no card open, the lookup gives null and
        // the next line throws a NullPointerException.
        Fragment card = HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name());
        AppStart.tap(card.getView().findViewById(R.id.contact_card_close_button));
        settle();
    }

    /** Seeds a contact in the phone's book the Android way: a raw contact, then its name and number rows. */
    public static void phoneContact(ContentResolver resolver, String name, String number) {
        // The raw contact is inserted first, with a null account type, so it belongs to no sync
        // account. Its row id, parsed from the returned URI, ties the name and number data rows to
        // it, so this insert must come before them.
        ContentValues row = new ContentValues();
        row.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, row));
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        // Each data row names its kind through MIMETYPE; the structured-name row carries the
        // display name that the lists show.
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        // The number is stored with the mobile type.
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** Lets the app's background queue, its AsyncTasks and the main looper (with its delayed refreshes) run. */
    static void settle() throws InterruptedException {
        // Each call runs twelve rounds. Every round drains the background queues, sleeps 30 ms of
        // real time for worker threads and advances the main looper by 300 ms, so one call gives
        // 3.6 s of looper time for delayed refreshes. All twelve rounds run even when nothing is
        // pending.
        for (int i = 0; i < 12; i++) {
            backgroundDone();
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /**
     * Waits for what is queued on the app's background queue, for its AsyncTasks (run one after
     * another), then for home's screen changes (a pool that hands each to the main looper, frames
     * running meanwhile).
     */
    public static void backgroundDone() throws InterruptedException {
        // A countdown is queued with no delay so it runs behind the work already queued. The await
        // is capped at 10 s and its result is ignored, so a stuck queue slows the test here
        // without failing it.
        CountDownLatch queued = new CountDownLatch(1);
        ThreadManager.queueTask(queued::countDown, 0);
        queued.await(10, TimeUnit.SECONDS);
        CountDownLatch tasks = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs AsyncTasks one at a time in submission order, so this countdown
        // runs only after every task submitted before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        tasks.await(10, TimeUnit.SECONDS);
        // The controller's private thread pool is read by reflection; a null pool skips the loop
        // below.
        ThreadPoolExecutor screens = ReflectionHelpers.getField(HomeFragmentsController.getInstance(), "threadPool");
        // The loop runs while a task is active or queued, for at most 300 rounds of 10 ms real
        // sleep and 16 ms of looper time, about 3 s in all. The looper is advanced inside the loop
        // because the pool's tasks hand their work to the main looper, which must run for them to
        // finish.
        for (int i = 0; i < 300 && screens != null && (screens.getActiveCount() > 0 || !screens.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The condition is checked before each settle, and polling stops as soon as it holds, after at
     * most 25 settles (90 s of looper time). If the condition never holds, this returns silently
     * and the caller's next assertion is what fails.
     */
    static void settleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 25 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /** A view of home's own top bar (the contact screens have views under the same ids). */
    static View homeView(HomeActivity home, int id) {
        // Only the direct children of the root layout are searched, so a view with the same id
        // deeper inside a contact screen is never returned. Null means home has no such child.
        ViewGroup root = home.findViewById(R.id.root_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    private static ContactsTabPagerAdapter adapter(ContactMainFragment fragment) {
        // The pager's adapter is cast to the app's tab adapter, which hands out each tab's
        // fragment by its index.
        return (ContactsTabPagerAdapter) ((ViewPager) fragment.getView().findViewById(R.id.contacts_view_pager)).getAdapter();
    }

    private static List<String> names(ContactMainFragment fragment, int tab) {
        List<String> names = new ArrayList<>();
        // Names come from the tab's controller, not from the views, so rows scrolled off screen
        // count too. Entries without a display name are skipped, and the order is the
        // controller's.
        for (ContactListEntry entry : adapter(fragment).getFragment(tab).getController().getContactList()) {
            if (entry.displayName != null) {
                names.add(entry.displayName);
            }
        }
        return names;
    }
}
