/*
 * Builds the display entry for one message recipient: a lookup key parsed from the number, a name,
 * the contact id, and whether it came from the address book, which is inferred from a positive
 * contact id.
 */
package com.pelvatix.bvolte.mms.data;

import android.text.TextUtils;

import com.pelvatix.bvolte.mms.ui.MessageUtils;

public class RecipContact {
    private long contactId;
    private String name;
    private String key;
    private boolean isInAddressBook = false;

    public RecipContact(String name, String number, long contactId, String label) {
        this.contactId = contactId;
        this.key = MessageUtils.getParsedKey(number);
        // Any id of zero or below counts as not in the address book, so the given name is dropped
        // and the number is shown formatted instead.
        if (contactId > 0) {
            this.isInAddressBook = true;
            this.name = name;
        } else if (number != null) {
            this.name = Contact.formatAll(number);
        }
        // Append the first letter of the label, e.g. "Name (M)"
        if (!TextUtils.isEmpty(label)) {
            this.name = this.name + " (" + label.charAt(0) + ")";
        }
    }


    public long getContactId() {
        return contactId;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }


    public boolean isInAddressBook() {
        return isInAddressBook;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setInAddressBook(boolean inAddressBook) {
        isInAddressBook = inAddressBook;
    }
}
