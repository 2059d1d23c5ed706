/*
 * Tests the home keypad's contact search. Contacts are inserted through the content resolver,
 * digits are typed with CallScreenSteps.type, and the results list is read. One test checks that a
 * contact is listed for digits inside its number. One checks that the contact's row colours
 * exactly the typed digits, found by joining every ForegroundColorSpan range in the number text.
 * One checks that the top "Add to contacts" row opens the edit form with the number formatted, and
 * that Save stores the contact.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.views.fragment.ContactMainFragmentTest;

import oblafen.contacts.db.ContactsDBFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/**
 * Digits typed on the keypad list the stored contact whose number holds them; a number that
 * matches no contact is added to contacts from the keypad with the number typed.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadSearchTest extends CallScreenSteps {

    @Test
    public void keypadListsStoredContactMatchingTypedDigits() throws Exception {
        HomeActivity home = AppStart.launchHome();
        // The digits 0, 7, 7 sit on both sides of a dash in 555-010-7788, so the match must be
        // made on digits alone.
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Dana Diaz", "555-010-7788");

        click(home, R.id.floating_button);
        type(home, "077");
        settle();
        RecyclerView results = home.findViewById(R.id.keypad_result_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertTrue(AppStart.describe(home), AppStart.describe(home).contains("Dana Diaz"));
    }

    @Test
    public void keypadHighlightsTypedDigitsInContactNumber() throws Exception {
        // the user types the last digits of a stored contact's number: its row colours those digits in the number
        HomeActivity home = AppStart.launchHome();
        // 5555556665 holds three 6s, and "665" only matches the last two plus the 5, so the
        // colouring must sit at that one offset.
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Ravi Rao", "555-555-6665");

        click(home, R.id.floating_button);
        type(home, "665");
        settle();
        RecyclerView results = home.findViewById(R.id.keypad_result_list);
        TextView number = null;
        // Finds the contact's row among the rows laid out by its name; if there is none, number
        // stays null and the assertion below reports it.
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if ("Ravi Rao".equals(((TextView) row.findViewById(R.id.keypad_contact_search_item_top_text)).getText().toString())) {
                number = row.findViewById(R.id.keypad_contact_search_item_bottom_text);
            }
        }
        assertNotNull(AppStart.describe(home), number);
        SpannableString shown = new SpannableString(number.getText());
        String coloured = "";
        // Joins the text of every coloured range; colouring at a wrong offset, such as over "666",
        // makes the result differ from "665".
        for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
            coloured += shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span));
        }
        assertEquals("digits coloured in \"" + shown + "\"", "665", coloured);
    }

    @Test
    public void addToContactsKeepsTheTypedNumber() throws Exception {
        HomeActivity home = AppStart.launchHome();
        click(home, R.id.floating_button);
        // Ten digits that no contact holds, so the top row offers to add the number.
        type(home, "8885550100");
        settle();
        RecyclerView results = home.findViewById(R.id.keypad_result_list);
        // the top row: the number typed, "Add to contacts"
        AppStart.tap(results.getLayoutManager().findViewByPosition(0).findViewById(R.id.keypad_contact_search_item));
        settle();
        EditText phone = home.findViewById(R.id.contact_edit_phone_edit_text);
        // The form shows the typed 8885550100 formatted as 888-555-0100.
        assertEquals(AppStart.describe(home), "888-555-0100", phone.getText().toString());
        // shown fails unless the field is laid out and on screen.
        shown(phone);

        click(home, R.id.contact_edit_save_button);
        // Save stores the contact asynchronously, so this polls the contacts database for the
        // formatted number.
        settleUntil(() -> new ContactsDBFacade(home).getFirstContactFoundWithNumber("888-555-0100") != null);
        assertNotNull(new ContactsDBFacade(home).getFirstContactFoundWithNumber("888-555-0100"));
    }
}
