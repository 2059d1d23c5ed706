/*
 * Writes a contact's favorite state, and optionally its default number, to the contacts database
 * off the UI thread. The caller supplies the database facade and the number to mark.
 */
package com.meldevo.beam.task.contact.list;

import android.os.AsyncTask;
import android.text.TextUtils;

import oblafen.contacts.ContactListEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class ContactNumberStarTask extends AsyncTask<Void, Void, Void> {

    private final ContactsDBFacade contactsDBFacade;
    private final boolean isFavorite;
    private final String normalizedNumber;
    private final ContactListEntry contactListEntry;

    public ContactNumberStarTask(ContactListEntry contactListEntry, String normalizedNumber, boolean isFavorite, ContactsDBFacade contactsDBFacade) {
        this.contactListEntry = contactListEntry;
        this.isFavorite = isFavorite;
        this.normalizedNumber = normalizedNumber;
        this.contactsDBFacade = contactsDBFacade;
    }

    /**
     * The default number is written before the favorite flag. It is written only when favoriting
     * with a non-empty number, so unfavoriting leaves the stored default unchanged. Both writes
     * use the entry's contact id and custom-entry flag.
     */
    @Override
    protected Void doInBackground(Void... params) {

        // Set number as default
        if(isFavorite && !TextUtils.isEmpty(normalizedNumber)) {
            contactsDBFacade.updateDefaultNumberStatus(contactListEntry.contactId, normalizedNumber, contactListEntry.isCustomContactEntry);
        }
        // Update favorite state
        contactsDBFacade.updateContactFavoriteStatus(isFavorite, contactListEntry.contactId, contactListEntry.isCustomContactEntry);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
