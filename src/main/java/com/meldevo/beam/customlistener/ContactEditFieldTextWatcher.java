/*
 * Keeps a contact-edit model item in step with one EditText as the user types, and switches
 * between the regular and hint typefaces when the field goes from empty to non-empty or back.
 * onTextChanged routes the new text by the item's row type. For root-section and address rows, the
 * EditText's view id picks the field to set. Event rows are first reformatted to yyyy-mm-dd.
 * setContactEditListItem binds the item and resets the remembered date text; with no item bound,
 * only the typeface changes. For the full-name field, setTextSetManually(true) makes the next
 * change store only fullName instead of re-splitting the name.
 */
package com.meldevo.beam.customlistener;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meldevo.beam.R;
import com.meldevo.beam.models.ContactEditAddressItem;
import com.meldevo.beam.models.ContactEditEmailItem;
import com.meldevo.beam.models.ContactEditEventItem;
import com.meldevo.beam.models.ContactEditListItem;
import com.meldevo.beam.models.ContactEditNoteItem;
import com.meldevo.beam.models.ContactEditPhoneItem;
import com.meldevo.beam.models.ContactEditRootSectionItem;
import com.meldevo.beam.models.ContactEditWebsiteItem;
import com.meldevo.utils.Log;

import java.util.Calendar;

/**
 * Editable TextWatcher for fields in contact edit block
 */
public class ContactEditFieldTextWatcher implements TextWatcher {

    private static final String TAG = "ContactEditFieldTextWat";
    private final EditText editText;
    private final Typeface regularTypeface;
    private final Typeface hintTypeface;
    /**
     * One-shot flag, consumed by the next full-name update.
     */
    private boolean isTextSetManually;
    private ContactEditListItem contactEditListItem;
    /**
     * Last formatted date written to the field. formatDate compares it with the incoming text to
     * ignore the change caused by its own setText, and event rows store this value.
     */
    private String currentText = "";
    /**
     * Pads a partial date to eight characters, so digits "12" become "12yymmdd", shown as
     * "12yy-mm-dd".
     */
    private String datePattern = "yyyymmdd";
    /**
     * Reused only to find the number of days in a given month and year.
     */
    private Calendar calendar = Calendar.getInstance();


    public ContactEditFieldTextWatcher(EditText editText, Typeface regularTypeface, Typeface hintTypeface) {
        this.regularTypeface = regularTypeface;
        this.hintTypeface = hintTypeface;
        this.editText = editText;
    }


    /**
     * Formats the text to valid Date (yyyy-mm-dd)
     * @param s
     */
    private void formatDate(CharSequence s) {
        // setText below fires onTextChanged again with text equal to currentText, and this check
        // ends that nested call.
        if (!s.toString().equals(currentText)) {
            // Only the digits the user typed are kept. The previous text keeps digits and dots so
            // it can be compared against them.
            String date = s.toString().replaceAll("[^\\d]", "");
            String clean = currentText.replaceAll("[^\\d.]", "");

            int len  = date.length();
            int selectionOrig = len;

            // Moves the cursor past each dash already reached: 4 or 5 digits add one, and 6 or
            // more add two. For example, "12345" gives 6, just after the 5 in "1234-5m-dd".
            for (int i = 4; i <= len && i < 8; i += 2) {
                selectionOrig++;
            }

            // delete pressed after dash, removing dash
            if (clean.equals(date))
                selectionOrig--;

            // format date
            String formattedDate;

            // Missing positions are filled from the pattern letters.
            if (date.length() < 8) {
                formattedDate = date + datePattern.substring(date.length());
            } else {
                // Only the first eight digits are parsed. The month is capped at 12 and the day at
                // that month's length, so a month of 13 becomes 12 and day 31 in a 30-day month
                // becomes 30.
                int year = Integer.parseInt(date.substring(0,4));
                int mon  = Integer.parseInt(date.substring(4,6));
                int day  = Integer.parseInt(date.substring(6,8));

                mon  = mon > 12 ? 12 : mon;
                calendar.set(Calendar.MONTH, mon-1);
                calendar.set(Calendar.YEAR, year);

                // The maximum depends on the year set above, which matters for February.
                day  = (day > calendar.getActualMaximum(Calendar.DATE))? calendar.getActualMaximum(Calendar.DATE):day;
                // The year is padded to four digits, and with more than 8 digits entered the
                // substrings take only the first 8.
                date = String.format("%04d%02d%02d",year, mon, day);
                formattedDate = date;
            }

            date = String.format("%s-%s-%s",
                    formattedDate.substring(0, 4),
                    formattedDate.substring(4, 6),
                    formattedDate.substring(6, 8));

            selectionOrig = selectionOrig < 0 ? 0 : selectionOrig;

            // Set before setText so the nested onTextChanged sees matching text and returns.
            currentText = date;

            editText.setText(date);
            // Keeps the cursor within the text length.
            editText.setSelection(selectionOrig >= currentText.length() ? currentText.length() : selectionOrig);
        }
    }


    /**
     * Updates address data based on currently editing field id
     * @param text
     */
    private void updateAddressItem(String text) {
        // Address rows share one item, so the view id decides which field gets the text. Other ids
        // are ignored.
        switch (editText.getId()) {
            case R.id.contact_edit_city_edit_text:
                ((ContactEditAddressItem)contactEditListItem).city = text;
                break;
            case R.id.contact_edit_country_edit_text:
                ((ContactEditAddressItem)contactEditListItem).country = text;
                break;
            case R.id.contact_edit_state_edit_text:
                ((ContactEditAddressItem)contactEditListItem).state = text;
                break;
            case R.id.contact_edit_street_address_edit_text:
                ((ContactEditAddressItem)contactEditListItem).streetAddress = text;
                break;
            case R.id.contact_edit_zip_code_edit_text:
                ((ContactEditAddressItem)contactEditListItem).zipCode = text;
                break;
        }
    }


    /**
     * Updates currently editing field item based on currently row
     * @param text
     */
    private void updateContactEditListItem(String text) {
        // With no item bound, the text is not stored anywhere.
        if (contactEditListItem != null) {
            switch (contactEditListItem.rowType) {
                case ROOT_SECTION:
                    updateRootSectionItem(text);
                    break;
                case ADDRESS:
                    updateAddressItem(text);
                    break;
                case PHONE:
                    updatePhoneItem(text);
                    break;
                case WEBSITE:
                    updateWebsiteItem(text);
                    break;
                case EMAIL:
                    updateEmailItem(text);
                    break;
                case EVENT:
                    // Event rows store the formatted date, not the raw typed text.
                    updateEventItem(currentText);
                    break;
                case NOTE:
                    updateNoteItem(text);
                    break;
            }
        }
    }


    /**
     * Updates email data
     * @param text
     */
    private void updateEmailItem(String text) {
        ((ContactEditEmailItem)contactEditListItem).email = text;
    }


    /**
     * Updates event data
     * @param text
     */
    private void updateEventItem(String text) {
        ((ContactEditEventItem)contactEditListItem).date = text;
    }


    /**
     * Updates note data
     * @param text
     */
    private void updateNoteItem(String text) {
        ((ContactEditNoteItem)contactEditListItem).note = text;
    }


    /**
     * updates phone data
     * @param text
     */
    private void updatePhoneItem(String text) {
        ((ContactEditPhoneItem)contactEditListItem).number = text;
    }


    /**
     * Updates root section data (Name, Company etc)
     * @param text
     */
    private void updateRootSectionItem(String text) {
        // The view id decides which name or company field receives the text. Unlisted ids change
        // nothing.
        switch (editText.getId()) {
            case R.id.contact_edit_company:
                ((ContactEditRootSectionItem)contactEditListItem).company = text;
                break;
            case R.id.contact_edit_first_name:
                ((ContactEditRootSectionItem)contactEditListItem).firstName = text;
                break;
            case R.id.contact_edit_full_name:
                ((ContactEditRootSectionItem)contactEditListItem).fullName = text;
                // Text set by code is stored as fullName only and the flag is cleared, so the
                // existing name parts are kept.
                if(isTextSetManually){
                    this.isTextSetManually = false;
                    break;
                }
                ((ContactEditRootSectionItem)contactEditListItem).namePrefix = null;
                ((ContactEditRootSectionItem)contactEditListItem).firstName = null;
                ((ContactEditRootSectionItem)contactEditListItem).middleName = null;
                ((ContactEditRootSectionItem)contactEditListItem).lastName = null;
                ((ContactEditRootSectionItem)contactEditListItem).nameSuffix = null;

                // suffix is any text that appears after coma (,)
                int comaIndex = text.indexOf(",");
                // All name parts were cleared above and are rebuilt from the full name. Text after
                // a comma becomes the suffix; a comma at index 0 is not treated as one.
                String name = ((ContactEditRootSectionItem)contactEditListItem).fullName;
                if (comaIndex > 0) {
                    ((ContactEditRootSectionItem)contactEditListItem).nameSuffix = name.substring(comaIndex + 1).trim();
                    name = name.substring(0, comaIndex);
                }
                // Runs of spaces collapse, so only a leading space yields an empty first token,
                // and trailing spaces produce no token. One word sets the first name, two set
                // first and last, and three set first, middle and last.
                name = name.replaceAll(" +", " ");
                String[] names = name.split(" ");
                if (names.length == 1) {
                    ((ContactEditRootSectionItem)contactEditListItem).firstName = names[0];
                } else if (names.length == 2) {
                    ((ContactEditRootSectionItem)contactEditListItem).firstName = names[0];
                    ((ContactEditRootSectionItem)contactEditListItem).lastName = names[1];
                } else if (names.length == 3) {
                    ((ContactEditRootSectionItem)contactEditListItem).firstName = names[0];
                    ((ContactEditRootSectionItem)contactEditListItem).middleName = names[1];
                    ((ContactEditRootSectionItem)contactEditListItem).lastName = names[2];
                } else if (names.length > 0) {
                    // With four or more words, the last two become middle and last and the rest
                    // join as the first name. For example, "a b c d, x" gives suffix "x", first "a
                    // b", middle "c" and last "d".
                    StringBuilder firstNamesBuild = new StringBuilder();
                    for (int i = 0; i < names.length - 2; i++) {
                        firstNamesBuild.append(names[i] + " ");
                    }

                    // Drops the trailing space left by the join loop.
                    if (firstNamesBuild.length() > 0) {
                        firstNamesBuild.replace(firstNamesBuild.length() - 1, firstNamesBuild.length(), "");
                    }
                    ((ContactEditRootSectionItem)contactEditListItem).firstName = firstNamesBuild.toString();
                    ((ContactEditRootSectionItem)contactEditListItem).middleName = names[names.length - 2];
                    ((ContactEditRootSectionItem)contactEditListItem).lastName = names[names.length - 1];
                }

                break;
            case R.id.contact_edit_last_name:
                ((ContactEditRootSectionItem)contactEditListItem).lastName = text;
                break;
            case R.id.contact_edit_middle_name:
                ((ContactEditRootSectionItem)contactEditListItem).middleName = text;
                break;
            case R.id.contact_edit_name_prefix:
                ((ContactEditRootSectionItem)contactEditListItem).namePrefix = text;
                break;
            case R.id.contact_edit_name_suffix:
                ((ContactEditRootSectionItem)contactEditListItem).nameSuffix = text;
                break;
            case R.id.contact_edit_position:
                ((ContactEditRootSectionItem)contactEditListItem).position = text;
                break;
        }
    }


    /**
     * Updates website data
     * @param text
     */
    private void updateWebsiteItem(String text) {
        ((ContactEditWebsiteItem)contactEditListItem).url = text;
    }


    /**
     * {@inheritDoc}
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.add(TAG, ": afterTextChanged: s=" + s);
    }


    /**
     * {@inheritDoc}
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no op
    }


    /**
     * {@inheritDoc}
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // change typeface depending on text length (blank to not blank states)
        if (s.length() > 0 && editText.getTypeface() != regularTypeface) {
            // Each typeface is set only when it changes.
            editText.setTypeface(regularTypeface);
        } else if (s.length() == 0 && editText.getTypeface() != hintTypeface) {
            editText.setTypeface(hintTypeface);
        }
        // Date field changed, formatting text
        if (contactEditListItem != null && contactEditListItem.rowType == ContactEditListItem.ROW_TYPE.EVENT) {
            // Runs before the model update so currentText already holds the reformatted date.
            formatDate(s);
        }
        updateContactEditListItem(s.toString());
    }


    /**
     * Sets currently editing contact edit item
     * @param contactEditListItem
     */
    public void setContactEditListItem(ContactEditListItem contactEditListItem) {
        // Resetting currentText makes the next change in the new field be formatted even if its
        // text matches the old value.
        this.contactEditListItem = contactEditListItem;
        this.currentText = "";
    }

    public void setTextSetManually(boolean textSetManually) {
        isTextSetManually = textSetManually;
    }
}
