package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.views.fragment.ContactMainFragmentTest;

import oblafen.contacts.db.ContactsDBFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/**
 * C4: digits typed on the keypad list the stored contact whose number holds them; a number that
 * matches no contact is added to contacts from the keypad with the number typed.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadSearchTest extends CallScreenSteps {

    @Test
    public void keypadListsStoredContactMatchingTypedDigits() throws Exception {
        HomeActivity home = AppStart.launchHome();
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Dana Diaz", "555-010-7788");

        click(home, R.id.floating_button);
        type(home, "077");
        settle();
        RecyclerView results = home.findViewById(R.id.keypad_result_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertTrue(AppStart.describe(home), AppStart.describe(home).contains("Dana Diaz"));
    }

    @Test
    public void addToContactsKeepsTheTypedNumber() throws Exception {
        HomeActivity home = AppStart.launchHome();
        click(home, R.id.floating_button);
        type(home, "8885550100");
        settle();
        RecyclerView results = home.findViewById(R.id.keypad_result_list);
        // the top row: the number typed, "Add to contacts"
        AppStart.tap(results.getLayoutManager().findViewByPosition(0).findViewById(R.id.keypad_contact_search_item));
        settle();
        EditText phone = home.findViewById(R.id.contact_edit_phone_edit_text);
        assertEquals(AppStart.describe(home), "888-555-0100", phone.getText().toString());
        shown(phone);

        click(home, R.id.contact_edit_save_button);
        settleUntil(() -> new ContactsDBFacade(home).getFirstContactFoundWithNumber("888-555-0100") != null);
        assertNotNull(new ContactsDBFacade(home).getFirstContactFoundWithNumber("888-555-0100"));
    }
}
