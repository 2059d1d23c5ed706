/*
 * Deletes a contact from the database in the background by the contactId of the card's root entry.
 * Afterwards, on the UI thread, it hides the contact card and contact edit fragment views.
 */
package com.meldevo.beam.task.contact.edit;

import android.content.Context;
import android.os.AsyncTask;

import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class DeleteContactTask extends AsyncTask<Void, Void, Void> {
    private ContactsDBFacade contactsDBFacade;
    private ContactCardEntry contactCardEntryToDelete;

    public DeleteContactTask(Context context, ContactCardEntry contactCardEntry){
        // The facade is created in the constructor, on the caller's thread, and used later on the
        // background thread.
        contactsDBFacade = new ContactsDBFacade(context);
        contactCardEntryToDelete = contactCardEntry;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The card and its root entry must be non-null; otherwise this throws on the background
        // thread.
        contactsDBFacade.deleteContact(contactCardEntryToDelete.getRootEntry().contactId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Each view is hidden only if it is visible; the card is hidden before the edit screen,
        // and the two calls pass different flags.
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), false);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), true);
    }
}
