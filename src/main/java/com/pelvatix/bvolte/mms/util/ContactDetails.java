/*
 * Holds a contact list together with cached name data built from that list (formatted names plus a
 * count), along with a photo, a list position and a thread id. The update methods rebuild the
 * cached name data from the list under a lock on the instance, after an optional reload, so that
 * the names and count always come from a single read of the list.
 */
package com.pelvatix.bvolte.mms.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pelvatix.bvolte.mms.data.ContactList;

/**
 * Holds the details of a contact list: the formatted names, a photo and the
 * {@link ContactList} itself.
 */

public class ContactDetails {
    public ContactNameData contactNameData;
    public Bitmap images;
    public final ContactList contactList;
    public final int pos;
    public final long threadId;

    public ContactDetails(ContactList contactList, Bitmap images,
                          int pos) {
        // This constructor reads names and size from contactList directly, so contactList must be
        // non-null here, even though the update methods below tolerate null. It passes threadId
        // 0L, whereas the Drawable-based constructors set -1L.
        this(contactList.getFormattedNames(), contactList.size(), images,
             contactList, pos, 0L);
    }

    public ContactDetails(String names, int contactCount, Drawable drawable[],
                          ContactList contactList, int pos) {
        this(names, contactCount, drawable, contactList, pos, false);
    }

    public ContactDetails(String names, int contactCount, Bitmap images,
                          ContactList contactList, int pos, long threadId) {
        this.contactNameData = new ContactNameData(names, contactCount);
        this.images = images;
        this.contactList = contactList;
        this.pos = pos;
        this.threadId = threadId;
    }

    @SuppressWarnings("unused")
    public ContactDetails(String names, int contactCount, Drawable drawable[],
                          ContactList contactList, int pos, boolean isFavorite) {
        this.contactNameData = new ContactNameData(names, contactCount);
        this.contactList = contactList;
        this.pos = pos;
        this.threadId = -1L;
    }

    public static ContactDetails getContactDetails(String msisdn, int pos) {
        return getContactDetails(msisdn, pos, false);
    }

    public static ContactDetails getContactDetails(String msisdn, int pos,
                                                   boolean isFavorite) {
        return null;
    }

    /**
     * The method replaces the whole ContactNameData object instead of mutating it, so the names
     * and count in it always come from the same read of the list.
     */
    public void updateContactNameData() {
        synchronized (this) {
            if (contactList != null) {
                this.contactNameData = new ContactNameData(
                    contactList.getFormattedNames(), contactList.size());
            }
        }
    }

    public void updateContacts(Object contactsRef) {
        synchronized (this) {
            if (contactList != null) {
                // The list is reloaded before its names are read, so the new name data reflects
                // the reloaded contacts.
                contactList.reload(contactsRef);
                contactNameData = new ContactNameData(
                    contactList.getFormattedNames(),
                    contactList.size());
            }
        }
    }

    /**
     * Immutable pair of a formatted names string and the number of contacts it was built from.
     */
    public static class ContactNameData {
        public final String names;
        public final int num;

        public ContactNameData(String name, int num) {
            super();
            this.names = name;
            this.num = num;
        }
    }
}
