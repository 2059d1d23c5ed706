package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppStart;

/**
 * C4: digits typed on the keypad list the stored contact whose number holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadSearchTest extends CallScreenSteps {

    @Test
    public void keypadListsStoredContactMatchingTypedDigits() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        HomeActivity home = AppStart.launchHome();
        ContentValues row = new ContentValues();
        row.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, row));
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, "Dana Diaz");
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, "555-010-7788");
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);

        click(home, R.id.floating_button);
        for (int digit : new int[] {R.id.keypad_key0, R.id.keypad_key7, R.id.keypad_key7}) {
            AppStart.tap(home.findViewById(digit));
        }
        settle();
        RecyclerView results = home.findViewById(R.id.keypad_result_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertTrue(AppStart.describe(home), AppStart.describe(home).contains("Dana Diaz"));
    }
}
