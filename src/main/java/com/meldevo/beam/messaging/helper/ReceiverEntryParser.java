/*
 * Converts recipient entries to and from contact phone entries by copying identity, photo and
 * number fields. When a recipient has no contact id, the lookup variant first searches the
 * contacts database by normalized number and falls back to a number-only entry. Going the other
 * way, isContact is derived from a positive contactId and the display name from
 * getDisplayNameToShow. The contact-card variant takes name and contact data from the card when it
 * has a root entry with a positive id, and builds the number fields from the given number.
 */
package com.meldevo.beam.messaging.helper;

import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.ReceiverEntry;

public class ReceiverEntryParser {
    /**
     * Copies seven fields; isContact and any phone-entry list on the receiver are not carried
     * over.
     */
    public static ContactPhoneEntry createContactPhoneEntry(ReceiverEntry receiverEntry) {
        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();

        contactPhoneEntry.isCustomContactEntry = receiverEntry.isCustomContactEntry;
        contactPhoneEntry.photoId = receiverEntry.photoId;
        contactPhoneEntry.contactId = receiverEntry.contactId;
        contactPhoneEntry.displayName = receiverEntry.displayName;
        contactPhoneEntry.numberNotFormatted = receiverEntry.numberNotFormatted;
        contactPhoneEntry.normalizedNumber = receiverEntry.normalizedNumber;
        contactPhoneEntry.numberFormatted = receiverEntry.numberFormatted;

        return contactPhoneEntry;
    }

    /**
     * A contactId above zero is treated as an already resolved contact and copied directly.
     * Otherwise the first database contact matching the normalized number replaces the receiver's
     * own name and photo. Example: contactId 0 with a number stored under a saved contact returns
     * that contact's entry. With no match, only the three number fields are kept.
     */
    public static ContactPhoneEntry createContactPhoneEntryOrFindContact(ContactsDBFacade contactsDBFacade, ReceiverEntry receiverEntry) {
        ContactPhoneEntry contactPhoneEntry;

        if (receiverEntry.contactId > 0) {
            contactPhoneEntry = createContactPhoneEntry(receiverEntry);
        } else {
            //Try to find a contact with this number
            DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(receiverEntry.normalizedNumber);
            if (dbContactPhoneEntry != null) {
                contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
            } else {
                //Otherwise we create a new entry with the number only
                contactPhoneEntry = new ContactPhoneEntry();
                contactPhoneEntry.normalizedNumber = receiverEntry.normalizedNumber;
                contactPhoneEntry.numberFormatted = receiverEntry.numberFormatted;
                contactPhoneEntry.numberNotFormatted = receiverEntry.numberNotFormatted;
            }
        }

        return contactPhoneEntry;
    }

    /**
     * The name argument is used only when there is no contact card, no root entry, or a root
     * contactId of zero or less. The three number fields always come from the number argument,
     * normalized and formatted, never from the card's phone entries.
     */
    public static ReceiverEntry createReceiverEntry(ContactCardEntry contact, String name, String number) {
        ReceiverEntry receiverEntry = new ReceiverEntry();

        //Contact info
        if (contact != null && contact.getRootEntry() != null && contact.getRootEntry().contactId > 0) {
            receiverEntry.isContact = true;
            receiverEntry.isCustomContactEntry = contact.getRootEntry().isCustomContactEntry;
            receiverEntry.displayName = contact.getRootEntry().displayName;
            receiverEntry.contactId = contact.getRootEntry().contactId;
            receiverEntry.photoId = contact.getRootEntry().photoId;
            receiverEntry.setPhoneEntries(contact.getPhoneEntries());
        } else {
            receiverEntry.isContact = false;
            receiverEntry.isCustomContactEntry = false;
            receiverEntry.displayName = name;
        }
        receiverEntry.numberNotFormatted = number;
        receiverEntry.normalizedNumber = NumberUtils.normalizeNumber(number);
        receiverEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(number);

        return receiverEntry;
    }

    public static ReceiverEntry createReceiverEntry(ContactPhoneEntry contactPhoneEntry) {
        ReceiverEntry receiverEntry = new ReceiverEntry();

        // Any contactId of zero or below marks the receiver as not a contact.
        receiverEntry.isContact = contactPhoneEntry.contactId > 0;
        receiverEntry.isCustomContactEntry = contactPhoneEntry.isCustomContactEntry;
        receiverEntry.photoId = contactPhoneEntry.photoId;
        receiverEntry.contactId = contactPhoneEntry.contactId;
        receiverEntry.displayName = contactPhoneEntry.getDisplayNameToShow();
        receiverEntry.numberNotFormatted = contactPhoneEntry.numberNotFormatted;
        receiverEntry.normalizedNumber = contactPhoneEntry.normalizedNumber;
        receiverEntry.numberFormatted = contactPhoneEntry.numberFormatted;

        return receiverEntry;
    }

    /**
     * Applies the same mapping as the single-entry createReceiverEntry to each element, keeping
     * list order. An empty list gives an empty result; a null list throws NullPointerException in
     * the for-each.
     */
    public static ArrayList<ReceiverEntry> createReceiverEntryList(ArrayList<ContactPhoneEntry> list) {
        ReceiverEntry receiverEntry;
        ArrayList<ReceiverEntry> receiverEntries = new ArrayList<>();

        for (ContactPhoneEntry contactPhoneEntry : list) {
            receiverEntry = new ReceiverEntry();
            receiverEntry.isContact = contactPhoneEntry.contactId > 0;
            receiverEntry.isCustomContactEntry = contactPhoneEntry.isCustomContactEntry;
            receiverEntry.photoId = contactPhoneEntry.photoId;
            receiverEntry.contactId = contactPhoneEntry.contactId;
            receiverEntry.displayName = contactPhoneEntry.getDisplayNameToShow();
            receiverEntry.numberNotFormatted = contactPhoneEntry.numberNotFormatted;
            receiverEntry.normalizedNumber = contactPhoneEntry.normalizedNumber;
            receiverEntry.numberFormatted = contactPhoneEntry.numberFormatted;

            receiverEntries.add(receiverEntry);
        }

        return receiverEntries;
    }
}
