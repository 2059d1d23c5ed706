/*
 * List of cached Contact entries built from addresses given in several forms. Every factory goes
 * through Contact.get, so the entries are the cached objects shared with every other list holding
 * the same address. Empty addresses are always skipped; only getByMessageAddrs drops repeated
 * addresses, the other factories keep them.
 */
package com.pelvatix.bvolte.mms.data;

import android.text.TextUtils;

import com.pelvatix.bvolte.mms.db.MessageAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients of a conversation or message.
 */
public class ContactList extends ArrayList<Contact> {

    private static final long serialVersionUID = 1L;

    public static ContactList getByNumbers(Iterable<String> numbers, boolean canBlock) {
        ContactList list = new ContactList();
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                list.add(Contact.get(number, canBlock));
            }
        }
        return list;
    }

    /** Numbers separated by ';'; with replaceNumber the contacts are looked up again. */
    public static ContactList getByNumbers(String semiSepNumbers, boolean canBlock, boolean replaceNumber) {
        ContactList list = new ContactList();
        if (semiSepNumbers != null) {
            // "a; b;;c" splits into "a", " b", "" and "c": the empty piece is skipped and " b" is
            // trimmed to "b" before lookup.
            for (String number : semiSepNumbers.split(";")) {
                if (!TextUtils.isEmpty(number)) {
                    // replaceNumber is passed as reload, forcing a new contacts lookup for every
                    // entry.
                    list.add(Contact.get(number.trim(), canBlock, replaceNumber));
                }
            }
        }
        return list;
    }

    /** The sender and the other addresses of a message, the own number left out when excludeSelf. */
    public static ContactList getByMessageAddrs(String from, MessageAddress[] addrs, boolean canBlock,
            boolean excludeSelf) {
        ContactList list = new ContactList();
        // Repeats are found by exact string match; the looser PhoneNumberUtils.compare is used
        // only against the own number.
        List<String> seen = new ArrayList<String>();
        if (!TextUtils.isEmpty(from)) {
            // The sender goes into seen first, so an address entry equal to it is skipped; the
            // sender itself is kept even when it is the own number.
            seen.add(from);
            list.add(Contact.get(from, canBlock));
        }
        if (addrs != null) {
            // Read once before the loop; when it is null, excludeSelf has no effect.
            String self = com.pelvatix.bvolte.mms.ui.MessageUtils.getLocalNumber();
            for (MessageAddress addr : addrs) {
                String number = addr.getAddr();
                if (TextUtils.isEmpty(number) || seen.contains(number)) {
                    continue;
                }
                // compare matches phone numbers loosely, so the own number is dropped even when it
                // is written with different formatting.
                if (excludeSelf && self != null && android.telephony.PhoneNumberUtils.compare(self, number)) {
                    continue;
                }
                seen.add(number);
                list.add(Contact.get(number, canBlock));
            }
        }
        return list;
    }

    public boolean containsEmail() {
        for (Contact contact : this) {
            if (contact.isEmail()) {
                return true;
            }
        }
        return false;
    }

    public String[] getNumbers() {
        List<String> numbers = getNumbersList();
        // The array is sized to the list, so toArray fills it in place without allocating another.
        return numbers.toArray(new String[numbers.size()]);
    }

    public List<String> getNumbersList() {
        List<String> numbers = new ArrayList<String>(size());
        for (Contact contact : this) {
            numbers.add(contact.getNumber());
        }
        return numbers;
    }

    /** The names of the recipients, separated by commas. */
    public String getFormattedNames() {
        List<String> names = new ArrayList<String>(size());
        for (Contact contact : this) {
            names.add(contact.getName());
        }
        return TextUtils.join(", ", names);
    }

    /** Looks the recipients up again in the phone's contacts. */
    public void reload(Object token) {
        // Each entry is swapped for the cached contact after a forced lookup; the list keeps its
        // size and order.
        for (int i = 0; i < size(); i++) {
            set(i, Contact.get(get(i).getNumber(), true, true));
        }
    }
}
