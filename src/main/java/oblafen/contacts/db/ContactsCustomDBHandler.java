/*
 * Stores and reads custom contacts through the content provider at ContactsDatabase.CONTENT_URI,
 * where one contact is a set of rows sharing one _id, one row per field, each tagged in mime_type
 * with a STRUCTURE_* string and each repeating the contact's display name, photo id and starred
 * flag. Writes go through insertFieldEntry, which turns a FieldEntry into one row. Reads turn rows
 * back into DBContactPhoneEntry objects through createPhoneEntry or createRootEntry, or into a
 * full ContactCardEntry through populateContactCardEntryFromCursor. Deletions add a timestamped
 * row to DeletedContactsDatabase, and together with the last_updated maxima this lets callers poll
 * for changes. New ids come from a counter kept in preferences, and most methods log and swallow
 * exceptions, returning an empty, null, false or zero result.
 */
package oblafen.contacts.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meldevo.utils.CollectionUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import ezvcard.VCard;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import oblafen.Uri;
import oblafen.contacts.AddressEntry;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactImportEntry;
import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.EmailEntry;
import oblafen.contacts.EventEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.NoteEntry;
import oblafen.contacts.OrganizationEntry;
import oblafen.contacts.PhotoEntry;
import oblafen.contacts.SipAddressEntry;
import oblafen.contacts.WebsiteEntry;
import oblafen.settings.PreferencesController;

/**
 * Only code in the same package can create an instance. It holds nothing but the Context, so every
 * call reads or writes the provider afresh and two instances see the same data.
 */
public class ContactsCustomDBHandler {

    /**
     * Phone number type codes stored in the number_type column, running from 101 to 107 in steps
     * of one. When a row has no stored label, the readers pass the code to
     * ContactsDBHelper.getPhoneTypeStringFromInt. addTestingContacts draws codes from 101 to 106
     * only, so test data never carries TYPE_OTHER.
     */
    public static final int TYPE_DIRECT_LINE = 101;

    public static final int TYPE_MAIN_LINE = 102;

    public static final int TYPE_MOBILE = 103;

    public static final int TYPE_HOME = 104;

    public static final int TYPE_WORK = 105;

    public static final int TYPE_FAX = 106;

    public static final int TYPE_OTHER = 107;

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = "ContactsCustomDBHandler";

    /**
     * The mime_type values that split a contact into rows, one string per row kind. Every query
     * and insert matches them as exact text, and getAllContactListByNumbersMap spells the phone
     * value as a literal, so changing one of these strings leaves rows that were already stored
     * unmatched.
     */
    private final String STRUCTURE_ROOT_TYPE = "STRUCTURE_ROOT_TYPE";
    private final String STRUCTURE_PHOTO_TYPE = "STRUCTURE_PHOTO_TYPE";
    private final String STRUCTURE_PHONE_TYPE = "STRUCTURE_PHONE_TYPE";
    private final String STRUCTURE_EMAIL_TYPE = "STRUCTURE_EMAIL_TYPE";
    private final String STRUCTURE_WEBSITE_TYPE = "STRUCTURE_WEBSITE_TYPE";
    private final String STRUCTURE_SIP_ADDRESS_TYPE = "STRUCTURE_SIP_ADDRESS_TYPE";
    private final String STRUCTURE_ADDRESS_TYPE = "STRUCTURE_ADDRESS_TYPE";
    private final String STRUCTURE_ORGANIZATION_TYPE = "STRUCTURE_ORGANIZATION_TYPE";
    private final String STRUCTURE_EVENT_TYPE = "STRUCTURE_EVENT_TYPE";
    private final String STRUCTURE_NOTE_TYPE = "STRUCTURE_NOTE_TYPE";
    /**
     * Used for the content resolver and the preference counter. deleteDatabase works through its
     * own Context parameter instead of this field.
     */
    private final Context context;

    /* package */ ContactsCustomDBHandler(Context context) {
        this.context = context;
    }

    /**
     * Builds a flat phone entry from the row the cursor is on now, without moving the cursor, so
     * the caller positions it first. The row is expected to be a phone row, because number,
     * number_type and the other phone columns are read. The same builder serves every phone list
     * and lookup, so any change here shows up in all of them.
     */
    private DBContactPhoneEntry createPhoneEntry(Cursor cursor) {
        DBContactPhoneEntry contactObject = new DBContactPhoneEntry();
        contactObject.isCustomContactEntry = true;

        int contactId = cursor.getInt(cursor.getColumnIndex("_id"));
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        int type = cursor.getInt(cursor.getColumnIndex("number_type"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
        String normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
        String label = cursor.getString(cursor.getColumnIndex("number_label"));
        boolean starred = cursor.getInt(cursor.getColumnIndexOrThrow("starred")) == 1;

        contactObject.contactId = contactId;
        contactObject.displayName = displayName;
        contactObject.type = type;
        contactObject.number = number;
        contactObject.photoId = photoId;
        contactObject.normalizedNumber = normalizedNumber;
        contactObject.label = label;
        contactObject.isStarred = starred;
        // The lookup path is just a slash and the id, so contact 42 gets "/42".
        contactObject.lookupUri = "/" + contactId;

        // Any value above zero counts as the default number here, while the card reader and the
        // favorite search test for exactly 1.
        if (cursor.getInt(cursor.getColumnIndex("primary_number")) > 0)
            contactObject.isPrimaryNumber = true;

        // A row stored without a label gets the text for its number_type, so a row of type 103 and
        // no label shows whatever getPhoneTypeStringFromInt returns for 103.
        if (contactObject.label == null) {
            contactObject.label = ContactsDBHelper.getPhoneTypeStringFromInt(contactObject.type);
        }
        // isEmpty covers both null and an empty string, so a row stored with an empty normalized
        // number is normalized again from the raw number. The card reader checks only for null.
        if (TextUtils.isEmpty(contactObject.normalizedNumber))
            contactObject.normalizedNumber = NumberUtils.normalizeNumber(contactObject.number);

        return contactObject;
    }

    /**
     * Builds an entry from a root row, or from any row where only identity matters, reading id,
     * name, photo id and starred. Phone fields stay at their defaults, so these entries can sit in
     * the same lists as phone entries and be told apart by their empty number.
     */
    private DBContactPhoneEntry createRootEntry(Cursor cursor) {
        int contactId = cursor.getInt(cursor.getColumnIndex("_id"));
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        int photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
        boolean starred = cursor.getInt(cursor.getColumnIndexOrThrow("starred")) == 1;

        DBContactPhoneEntry contactObject = new DBContactPhoneEntry();
        contactObject.isCustomContactEntry = true;
        contactObject.contactId = contactId;
        contactObject.displayName = displayName;
        contactObject.photoId = photoId;
        contactObject.isStarred = starred;
        contactObject.lookupUri = "/" + contactId;

        return contactObject;
    }

    /**
     * Compares the argument straight to the normalized_number column without normalizing it, so
     * the caller must pass a number that is already normalized. Only the first matching phone row
     * is used. The result is null when nothing matches or the query fails.
     */
    private DBContactPhoneEntry getCustomContactEntryFromNumber(String contactNumber) {
        Log.add(TAG + ": getCustomContactEntryFromNumber: contactNumber=", contactNumber);

        DBContactPhoneEntry contactObject = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "normalized_number =? AND mime_type=?";
            String[] mSelectionArgs = {contactNumber, STRUCTURE_PHONE_TYPE};

            // A null projection returns every column, which createPhoneEntry needs because it
            // reads phone, label and starred columns by name.
            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            // A provider may hand back a null cursor. The finally block closes the cursor even
            // when createPhoneEntry throws, and the outer catch then logs the error and leaves the
            // result null.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactObject = createPhoneEntry(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactObject;
    }

    /**
     * Inserts the fields one by one in list order, with one provider insert each. If one insert
     * throws, the loop stops and rows written before it stay in the table, since nothing here
     * rolls them back.
     */
    private void insertFieldEntries(ContactRootEntry contactEntry, ArrayList<FieldEntry> fieldEntryList, boolean addContactId) {
        for (FieldEntry field : fieldEntryList)
            insertFieldEntry(contactEntry, field, addContactId);
    }

    /**
     * Writes one row for one field. The shared columns (_id, photo_id, display_name, starred)
     * always come from contactEntry, not from the field, so every row of a contact repeats them.
     * The branch is picked by fieldType and the field is then cast to the matching subclass, so a
     * fieldType that does not match its class throws ClassCastException.
     */
    private void insertFieldEntry(ContactRootEntry contactEntry, FieldEntry fieldEntry, boolean addContactId) {
        ContentValues mNewValues = new ContentValues();

        // A root row is written only when addContactId is true. updateContact passes false because
        // it updates the existing root row in place, so a root entry in its list falls through
        // every branch and is skipped.
        if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE && addContactId) {

            mNewValues.put("mime_type", STRUCTURE_ROOT_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            // starred is stored as 1 or 0. Readers test it with "== 1", "starred=1" or
            // "starred>0", and all of these agree only while the column holds just these two
            // values.
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("prefix", contactEntry.namePrefix);
            mNewValues.put("first_name", contactEntry.firstName);
            mNewValues.put("middle_name", contactEntry.middleName);
            mNewValues.put("last_name", contactEntry.lastName);
            mNewValues.put("suffix", contactEntry.nameSuffix);
            // header_type is stored as the enum ordinal and read back with
            // HEADER_TYPE.values()[n], so reordering or inserting HEADER_TYPE constants changes
            // the meaning of rows that are already stored.
            mNewValues.put("header_type", contactEntry.headerType.ordinal());

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE) {
            PhotoEntry photoEntry = (PhotoEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_PHOTO_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            // The photo row takes its photo_id from the contact, not from the photo entry.
            // addNewContactToDatabase sets photoId equal to the contact id for new contacts.
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);
            mNewValues.put("header_type", photoEntry.headerType.ordinal());

            // photo_file_uri may hold a file path or a URI string, and getLargeAvatarFromContactId
            // handles both. The thumbnail is stored as a blob that getThumbnailAvatarFromContactId
            // decodes.
            mNewValues.put("photo_file_uri", photoEntry.photoUri);
            mNewValues.put("photo_thumbnail", photoEntry.photoThumbnail);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
            ContactPhoneEntry phoneEntry = (ContactPhoneEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_PHONE_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", phoneEntry.headerType.ordinal());
            mNewValues.put("number_type", phoneEntry.numberType);
            mNewValues.put("number_label", phoneEntry.numberLabel);
            // The raw number is stored as given, and its normalized form is computed here. Every
            // lookup by normalized_number depends on this column being filled on insert.
            mNewValues.put("number", phoneEntry.numberNotFormatted);
            mNewValues.put("normalized_number", NumberUtils.normalizeNumber(phoneEntry.numberNotFormatted));

            // Only a phone row carries primary_number, and updateDefaultNumberStatus later moves
            // the 1 between a contact's phone rows.
            if (phoneEntry.isPrimaryNumber)
                mNewValues.put("primary_number", 1);
            else
                mNewValues.put("primary_number", 0);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
            EmailEntry emailEntry = (EmailEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_EMAIL_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", emailEntry.headerType.ordinal());
            mNewValues.put("email", emailEntry.email);
            mNewValues.put("email_type", emailEntry.emailType);
            // The label is stored, but the card reader does not read email_label back and derives
            // the label from email_type instead.
            mNewValues.put("email_label", emailEntry.emailLabel);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE) {
            SipAddressEntry sipEntry = (SipAddressEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_SIP_ADDRESS_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", sipEntry.headerType.ordinal());
            mNewValues.put("sip_address", sipEntry.sipAddress);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE) {
            AddressEntry addressEntry = (AddressEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_ADDRESS_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", addressEntry.headerType.ordinal());

            // New addresses always go into the address2 column. The card reader prefers address2
            // and falls back to converting the older address column only when address2 is empty.
            mNewValues.put("address2", addressEntry.address);
            mNewValues.put("address_type", addressEntry.addressType);
            mNewValues.put("address_label", addressEntry.addressLabel);


        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE) {
            WebsiteEntry websiteEntry = (WebsiteEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_WEBSITE_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", websiteEntry.headerType.ordinal());
            mNewValues.put("website", websiteEntry.url);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE) {
            OrganizationEntry organizationEntry = (OrganizationEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_ORGANIZATION_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", organizationEntry.headerType.ordinal());
            mNewValues.put("organization", organizationEntry.organization);
            mNewValues.put("organization_role", organizationEntry.organizationRole);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE) {
            EventEntry eventEntry = (EventEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_EVENT_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);

            mNewValues.put("header_type", eventEntry.headerType.ordinal());
            mNewValues.put("event_start_date", eventEntry.startDate);
            // event_type is read back to derive the label through
            // ContactsDBHelper.getEventTypeStringFromInt, so only the start date and the type are
            // stored.
            mNewValues.put("event_type", eventEntry.eventType);

        } else if (fieldEntry.fieldType == FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE) {
            NoteEntry noteEntry = (NoteEntry) fieldEntry;
            mNewValues.put("mime_type", STRUCTURE_NOTE_TYPE);
            mNewValues.put("_id", contactEntry.contactId);
            mNewValues.put("photo_id", contactEntry.photoId);
            mNewValues.put("display_name", contactEntry.displayName);
            if (contactEntry.isStarred)
                mNewValues.put("starred", 1);
            else
                mNewValues.put("starred", 0);
            mNewValues.put("header_type", noteEntry.headerType.ordinal());

            // The note column is named NOTE in upper case, and the card reader uses the same
            // spelling.
            mNewValues.put("NOTE", noteEntry.note);

        } else {
            // Reached for a root entry when addContactId is false, and for any fieldType without a
            // branch. Nothing is inserted in these cases.
            return;
        }
        ContentResolver mContentResolver = context.getContentResolver();
        // The Uri that insert returns is not looked at, so a provider that rejects the row without
        // throwing goes unnoticed here.
        mContentResolver.insert(ContactsDatabase.CONTENT_URI, mNewValues);
    }

    /**
     * Reads rows into the card starting at the current row, because the do-while reads before it
     * moves, so the caller must have called moveToFirst and got true. Each row is mapped by its
     * mime_type, and rows of an unknown type are skipped. Every kind except the root is checked
     * against the fields already in the card through contains, which relies on the entry classes'
     * equals. A header_type ordinal outside HEADER_TYPE throws out of the loop, and
     * getContactCardEntry's catch then returns the card with only the fields read so far.
     */
    private void populateContactCardEntryFromCursor(ContactCardEntry entry, Cursor cursor) {
        do {
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            // The root row is added without a duplicate check, so a contact with two root rows
            // would give the card two root fields.
            if (STRUCTURE_ROOT_TYPE.equals(mimeType)) {
                ContactRootEntry contactRootEntry = new ContactRootEntry();
                contactRootEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
                contactRootEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                contactRootEntry.contactId = cursor.getInt(cursor.getColumnIndex("_id"));
                contactRootEntry.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                contactRootEntry.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                contactRootEntry.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow("starred")) == 1;
                contactRootEntry.isCustomContactEntry = true;
                contactRootEntry.namePrefix = cursor.getString(cursor.getColumnIndexOrThrow("prefix"));
                contactRootEntry.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
                contactRootEntry.middleName = cursor.getString(cursor.getColumnIndexOrThrow("middle_name"));
                contactRootEntry.lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
                contactRootEntry.nameSuffix = cursor.getString(cursor.getColumnIndexOrThrow("suffix"));
                entry.addField(contactRootEntry);
            } else if (STRUCTURE_PHONE_TYPE.equals(mimeType)) {
                ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                contactPhoneEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE;
                contactPhoneEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                contactPhoneEntry.contactId = cursor.getInt(cursor.getColumnIndex("_id"));
                contactPhoneEntry.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                contactPhoneEntry.numberType = cursor.getInt(cursor.getColumnIndex("number_type"));
                contactPhoneEntry.numberNotFormatted = cursor.getString(cursor.getColumnIndex("number"));
                contactPhoneEntry.photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                contactPhoneEntry.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));

                contactPhoneEntry.numberLabel = cursor.getString(cursor.getColumnIndex("number_label"));
                contactPhoneEntry.isCustomContactEntry = true;
                // In the card a phone row is the default only when primary_number is exactly 1.
                contactPhoneEntry.isPrimaryNumber = cursor.getInt(cursor.getColumnIndex("primary_number")) == 1;
                contactPhoneEntry.isStarred = cursor.getInt(cursor.getColumnIndex("starred")) == 1;
                if (contactPhoneEntry.numberLabel == null) {
                    contactPhoneEntry.numberLabel = ContactsDBHelper.getPhoneTypeStringFromInt(contactPhoneEntry.numberType);
                }
                // Only null is replaced here, so a row stored with an empty normalized number
                // keeps it.
                if (contactPhoneEntry.normalizedNumber == null)
                    contactPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(contactPhoneEntry.numberNotFormatted);

                // The display form is always computed from the raw number rather than stored.
                contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry.numberNotFormatted);

                // The plain-number extra entry is made only for a phone field that was new to the
                // card, so a duplicate row adds nothing at all.
                if (!entry.getAllVisibleFieldEntries().contains(contactPhoneEntry)) {
                    entry.addField(contactPhoneEntry);
                    // Numbers with parameters also get a plain entry holding only the user part
                    if (contactPhoneEntry.numberNotFormatted.contains(";") || contactPhoneEntry.numberNotFormatted.contains(",")) {
                        // The clone keeps type, label, header and the other fields, and only the
                        // three number fields are replaced with the username part that oblafen.Uri
                        // extracts from the raw number.
                        ContactPhoneEntry contactPhoneEntry2 = contactPhoneEntry.cloneEntry();
                        contactPhoneEntry2.numberNotFormatted = new oblafen.Uri(contactPhoneEntry2.numberNotFormatted).getUsername();
                        contactPhoneEntry2.normalizedNumber = NumberUtils.normalizeNumber(contactPhoneEntry2.numberNotFormatted);
                        contactPhoneEntry2.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry2.numberNotFormatted);

                        // The extra entry is dropped when its number normalizes to nothing, or
                        // when the card already holds an equal entry, for example when the plain
                        // number is also stored as a row of its own.
                        if (!TextUtils.isEmpty(contactPhoneEntry2.normalizedNumber) && !entry.getAllVisibleFieldEntries().contains(contactPhoneEntry2)) {
                            entry.addField(contactPhoneEntry2);
                        }

                    }
                }

            } else if (STRUCTURE_EMAIL_TYPE.equals(mimeType)) {
                EmailEntry emailEntry = new EmailEntry();
                emailEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE;
                emailEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                emailEntry.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                emailEntry.emailType = cursor.getInt(cursor.getColumnIndexOrThrow("email_type"));
                // The label always comes from email_type, whatever text was stored in email_label.
                emailEntry.emailLabel = ContactsDBHelper.getEmailTypeStringFromInt(emailEntry.emailType);

                if (!entry.getAllVisibleFieldEntries().contains(emailEntry)) {
                    entry.addField(emailEntry);
                }
            } else if (STRUCTURE_SIP_ADDRESS_TYPE.equals(mimeType)) {
                SipAddressEntry sipAddressEntry = new SipAddressEntry();
                sipAddressEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE;
                sipAddressEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                sipAddressEntry.sipAddress = cursor.getString(cursor.getColumnIndexOrThrow("sip_address"));

                if (!entry.getAllVisibleFieldEntries().contains(sipAddressEntry)) {
                    entry.addField(sipAddressEntry);
                }
            } else if (STRUCTURE_ADDRESS_TYPE.equals(mimeType)) {
                AddressEntry addressEntry = new AddressEntry();
                addressEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE;
                addressEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                // address is the older free-text column and address2 the current structured one.
                // Both are read by getColumnIndexOrThrow, so the table must have both columns.
                String addressOld = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                String address2New = cursor.getString(cursor.getColumnIndexOrThrow("address2"));

                // If both columns are empty, addressEntry.address stays at its default and the
                // entry is still added, unless an equal one is already present.
                if (!TextUtils.isEmpty(address2New))
                    addressEntry.address = address2New;
                else if (!TextUtils.isEmpty(addressOld)) {
                    // Convert the old multi-line address into the structured ";"-separated form
                    addressOld = addressOld.replace("\n", ";");

                    // Worked example: "12 Main St\nSpringfield\nUSA" becomes "12 Main
                    // St;Springfield;USA" after the newline swap, then "12 Main St
                    // Springfield;USA" after the first separator turns into a space, and finally
                    // ";;12 Main St Springfield;USA;". Pattern.quote makes the regex match a
                    // literal ";".
                    addressOld = addressOld.replaceFirst(Pattern.quote(";"), " ");
                    addressOld = ";;" + addressOld + ";";

                    addressEntry.address = addressOld;
                }

                addressEntry.addressType = cursor.getInt(cursor.getColumnIndexOrThrow("address_type"));
                // Like email, the address label is rebuilt from the type code rather than read
                // from address_label.
                addressEntry.addressLabel = ContactsDBHelper.getAddressTypeStringFromInt(addressEntry.addressType);

                if (!entry.getAllVisibleFieldEntries().contains(addressEntry)) {
                    entry.addField(addressEntry);
                }
            } else if (STRUCTURE_WEBSITE_TYPE.equals(mimeType)) {
                WebsiteEntry websiteEntry = new WebsiteEntry();
                websiteEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE;
                websiteEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                websiteEntry.url = cursor.getString(cursor.getColumnIndexOrThrow("website"));

                if (!entry.getAllVisibleFieldEntries().contains(websiteEntry)) {
                    entry.addField(websiteEntry);
                }
            } else if (STRUCTURE_ORGANIZATION_TYPE.equals(mimeType)) {
                OrganizationEntry organizationEntry = new OrganizationEntry();
                organizationEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE;
                organizationEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                organizationEntry.organization = cursor.getString(cursor.getColumnIndexOrThrow("organization"));
                organizationEntry.organizationRole = cursor.getString(cursor.getColumnIndexOrThrow("organization_role"));

                if (!entry.getAllVisibleFieldEntries().contains(organizationEntry)) {
                    entry.addField(organizationEntry);
                }
            } else if (STRUCTURE_PHOTO_TYPE.equals(mimeType)) {
                PhotoEntry photoEntry = new PhotoEntry();
                photoEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE;
                photoEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                photoEntry.photoUri = cursor.getString(cursor.getColumnIndexOrThrow("photo_file_uri"));
                photoEntry.photoThumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow("photo_thumbnail"));
                // Photos are checked against the card's photo entries rather than its visible
                // fields.
                if (!entry.getPhotoEntries().contains(photoEntry)) {
                    entry.addField(photoEntry);
                }
            } else if (STRUCTURE_EVENT_TYPE.equals(mimeType)) {
                EventEntry eventEntry = new EventEntry();
                eventEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE;
                eventEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                eventEntry.startDate = cursor.getString(cursor.getColumnIndexOrThrow("event_start_date"));
                eventEntry.eventType = cursor.getInt(cursor.getColumnIndexOrThrow("event_type"));
                // The event label is derived from event_type. The date string is kept as stored,
                // without parsing.
                eventEntry.eventLabel = ContactsDBHelper.getEventTypeStringFromInt(eventEntry.eventType);

                if (!entry.getAllVisibleFieldEntries().contains(eventEntry)) {
                    entry.addField(eventEntry);
                }
            } else if (STRUCTURE_NOTE_TYPE.equals(mimeType)) {
                NoteEntry noteEntry = new NoteEntry();
                noteEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE;
                noteEntry.headerType = FieldEntry.HEADER_TYPE.values()[cursor.getInt(cursor.getColumnIndex("header_type"))];
                noteEntry.note = cursor.getString(cursor.getColumnIndexOrThrow("NOTE"));

                // Note rows with empty text are skipped as well as duplicates, so a blank note
                // never reaches the card.
                if (!entry.getAllVisibleFieldEntries().contains(noteEntry) && !TextUtils.isEmpty(noteEntry.note)) {
                    entry.addField(noteEntry);
                }
            }

        } while (cursor.moveToNext());
    }

    /* package */boolean addNewContactToDatabase(ContactRootEntry contactRootEntry, ArrayList<FieldEntry> fieldEntryList) {
        // Adds a new contact. The caller's root entry is changed in place when it has no id yet:
        // it gets the next id and a photo id equal to it. A root row is written only if
        // fieldEntryList holds an entry whose fieldType is CONTACT_ROOT_TYPE, since only the list
        // is inserted. The result is true whenever no exception was thrown.
        Log.add(TAG, ": addNewContactToDatabase");
        boolean isSuccessful = false;

        try {
            // An id of zero or less means the contact is new. A positive id is kept, so passing id
            // 7 writes rows under 7, next to any rows already stored with that id.
            if (contactRootEntry.contactId <= 0) {
                int contact_id = getNextContactId();
                contactRootEntry.contactId = contact_id;
                contactRootEntry.photoId = contact_id;
            }

            insertFieldEntries(contactRootEntry, fieldEntryList, true);
            isSuccessful = true;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return isSuccessful;
    }

    /* package */void addTestingContacts(int contactsCount) {
        // Fills the table with generated contacts for testing. Each one gets a root row, a phone
        // row and, about one time in three, a photo row pointing at a bundled image. All rows go
        // in with a single bulkInsert at the end, and the id counter is advanced to the last id
        // used.
        Log.add(TAG + ": addTestingContacts: contactsCount=", contactsCount);

        Random random = new Random();
        List<ContentValues> contactValues = new ArrayList<>();
        // Test ids continue from the shared counter. It is saved only after bulkInsert returns, so
        // if anything throws before that, the counter is not advanced.
        int contactId = PreferencesController.getIntPreference(context, "LAST_CUSTOM_CONTACT_ID", 0);

        // Twelve android.resource URIs for bundled raw images. They are not file paths, so
        // getLargeAvatarFromContactId reads them through the content resolver.
        List<String> testProfilePicturesUri = new ArrayList<String>() {{
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_1").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_2").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_3").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_4").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_5").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_6").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_7").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_8").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_9").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_10").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_11").toString());
            add(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/raw/contact_testing_profile_picture_12").toString());
        }};

        // 65 is 'A' and 90 is 'Z'. Names run "A TestContact1", "B TestContact1" up to "Z
        // TestContact1", then "A TestContact2", and so on.
        char firstNameLetter = (char) 65; int incrementSecondChar = 1;

        // Test phone numbers start at 1111111111, which fits in an int, and go up by one per
        // contact in the long below: 1111111111, 1111111112 and so on.
        int numberPrefix = 1111111111; String displayName = null;

        long normalizedNumber = numberPrefix;
        try {

            do {
                contactId++;

                // displayName is still null on the first pass, so the first contact keeps 'A' and
                // the letter moves on only from the second contact.
                if (!TextUtils.isEmpty(displayName)) {
                    if (firstNameLetter == 90) {
                        firstNameLetter = (char) 65;
                        incrementSecondChar++;
                    } else {
                        firstNameLetter++;
                    }
                }

                String firstName = "" + firstNameLetter;
                displayName = firstName + " TestContact" + incrementSecondChar;
                ContentValues rootContentValues = new ContentValues();
                rootContentValues.put("mime_type", STRUCTURE_ROOT_TYPE);
                rootContentValues.put("_id", contactId);
                rootContentValues.put("display_name", displayName);
                rootContentValues.put("starred", 0);                // Starred Status
                rootContentValues.put("header_type", 0);
                // Test root rows carry last_updated, so getRecentlyUpdatedContacts and
                // getLastUpdatedContactTimeStamp report them.
                rootContentValues.put("last_updated", System.currentTimeMillis());
                rootContentValues.put("photo_id", contactId);
                contactValues.add(rootContentValues);


                // nextInt(3) returns 0, 1 or 2, so a photo row is added for about one contact in
                // three, using one of the twelve images at random.
                if ((random.nextInt(3)) == 2) {
                    ContentValues photoContentValues = new ContentValues();
                    photoContentValues.put("mime_type", STRUCTURE_PHOTO_TYPE);
                    photoContentValues.put("_id", contactId);
                    photoContentValues.put("photo_id", contactId);
                    photoContentValues.put("display_name", displayName);
                    photoContentValues.put("starred", 0);                // Starred Status
                    photoContentValues.put("header_type", 0);
                    String contactPictureUri = testProfilePicturesUri.get(random.nextInt(testProfilePicturesUri.size()));
                    photoContentValues.put("photo_file_uri", contactPictureUri);
                    contactValues.add(photoContentValues);
                }

                ContentValues phoneContentValues = new ContentValues();
                phoneContentValues.put("mime_type", STRUCTURE_PHONE_TYPE);
                phoneContentValues.put("_id", contactId);
                phoneContentValues.put("display_name", displayName);
                phoneContentValues.put("starred", 0);                // Starred Status
                phoneContentValues.put("header_type", 0);
                // nextInt(6) gives 0 to 5, so the type is 101 to 106.
                int numberType = random.nextInt(6) + 101;
                phoneContentValues.put("number_type", numberType);    // Type of Number
                phoneContentValues.put("number_label", ContactsDBHelper.getPhoneTypeStringFromInt(numberType));    // Number Label
                phoneContentValues.put("number", String.valueOf(normalizedNumber));
                phoneContentValues.put("normalized_number", NumberUtils.normalizeNumber(String.valueOf(normalizedNumber)));
                // Each test contact has one phone number, marked as the default, which puts it in
                // the favorite queries once the contact is starred.
                phoneContentValues.put("primary_number", 1);            // Default Number Status
                phoneContentValues.put("last_updated", System.currentTimeMillis());
                phoneContentValues.put("photo_id", contactId);
                contactValues.add(phoneContentValues);

                // Because the loop is a do-while, a count of 0 or less still makes one contact. A
                // count of 3 runs three times, giving ids last+1 to last+3.
                contactsCount -= 1;
                normalizedNumber += 1;
            } while (contactsCount > 0);

            // One bulkInsert for every row of every test contact. With a count of 100 that is 200
            // rows plus about 33 photo rows.
            context.getContentResolver().bulkInsert(ContactsDatabase.CONTENT_URI, contactValues.toArray(new ContentValues[0]));
            PreferencesController.setPreference(context, "LAST_CUSTOM_CONTACT_ID", contactId);

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /* package */List<Integer> copyContactImportEntryListToCustomDB(ArrayList<ContactImportEntry> contactEntryList) {
        // Works in two passes: first every entry with a root gets its final id and the ids are
        // collected, then each entry's single field is inserted. Assigning all ids before any
        // insert means entries that share one root object end up with the same id. Entries without
        // a root are skipped in both passes and add no id.
        Log.add(TAG + ": copyContactImportEntryListToCustomDB: contactImportEntries.size()=", contactEntryList.size());

        List<Integer> importedContactIds = new ArrayList<>();

        try {
            for (ContactImportEntry contactImportEntry : contactEntryList) {
                if (contactImportEntry.rootEntry != null) {
                    int contactId;
                    // An id of zero or less takes the next value from the counter, while a
                    // positive id is kept. Each new id changes the shared root object, so a later
                    // entry with the same root sees it as positive and reuses it.
                    if (contactImportEntry.rootEntry.contactId <= 0)
                        contactId = getNextContactId();
                    else
                        contactId = contactImportEntry.rootEntry.contactId;

                    contactImportEntry.rootEntry.contactId = contactId;
                    // Only a phone field has its own contactId set. insertFieldEntry takes the id
                    // of every row from the root entry anyway.
                    if (contactImportEntry.fieldToImport instanceof ContactPhoneEntry)
                        ((ContactPhoneEntry) contactImportEntry.fieldToImport).contactId = contactId;

                    // One id is added per entry, not per contact, so three fields of one contact
                    // give the same id three times.
                    importedContactIds.add(contactId);
                }
            }

            // Entries with a null rootEntry are skipped in this loop too, as in the first loop.
            for (ContactImportEntry contactImportEntry : contactEntryList)
                if (contactImportEntry.rootEntry != null)
                    insertFieldEntry(contactImportEntry.rootEntry, contactImportEntry.fieldToImport, true);

        } catch (Exception e) {
            // An exception in either pass stops the work, and the ids collected so far are
            // returned, even those whose rows were never inserted.
            Log.printStackTrace(e);
        }
        return importedContactIds;
    }

    /* package */void deleteAllContacts() {
        // Removes every contact row and records one deletion row per contact.
        Log.add(TAG + ": deleteAllContacts:");
        // The ids must be read before the delete, since afterwards there are no rows to read them
        // from. An empty table means no delete and no deletion rows.
        ArrayList<Integer> allContactIds = getAllContactIds();

        if (!allContactIds.isEmpty()) {

            try {
                int deletedCount = context.getContentResolver().delete(ContactsDatabase.CONTENT_URI, null, null);
                // Deletion rows are written only when the provider reports deleted rows. Each
                // distinct id gets one row, stamped with the time the list is built.
                if (deletedCount > 0) {
                    List<ContentValues> contentValuesList = new ArrayList<>();
                    for (int contactId : allContactIds) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id", contactId);
                        contentValues.put("contact_deleted_timestamp", System.currentTimeMillis());
                        contentValuesList.add(contentValues);
                    }
                    context.getContentResolver().bulkInsert(DeletedContactsDatabase.CONTENT_URI, contentValuesList.toArray(new ContentValues[0]));
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /* package */boolean deleteContact(int contactId) {
        // Deletes every row of the contact, whatever its mime_type, then records one deletion row
        // with the current time so getRecentlyDeletedContacts reports it. Returns false when no
        // row matched or anything threw.
        Log.add(TAG + ": deleteContact: contactId=", contactId);
        boolean isDeleted;

        try {
            ContentResolver cr = context.getContentResolver();
            String where = "_id=?";
            String[] selectionArgs = {String.valueOf(contactId)};
            int deletedResult = cr.delete(ContactsDatabase.CONTENT_URI, where, selectionArgs);
            isDeleted = (deletedResult > 0);
            if (isDeleted) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", contactId);
                contentValues.put("contact_deleted_timestamp", System.currentTimeMillis());
                context.getContentResolver().insert(DeletedContactsDatabase.CONTENT_URI, contentValues);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            isDeleted = false;
        }
        return isDeleted;
    }

    /* package */void deleteDatabase(Context context) {
        // Clears both the contact table and the deletion table without writing deletion rows, so
        // getLastDeletedContactTimeStamp and getRecentlyDeletedContacts have nothing to report
        // afterwards. It uses the Context passed in, not the field.
        Log.add(TAG + ": deleteDatabase");

        try {
            context.getContentResolver().delete(ContactsDatabase.CONTENT_URI, null, null);
            context.getContentResolver().delete(DeletedContactsDatabase.CONTENT_URI, null, null);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /* package */ArrayList<DBContactPhoneEntry> getAllCallableContactPhoneEntries(boolean sort) {
        // Returns one entry per phone row, sorted by name without regard to case and without
        // removing duplicates, so a contact with two numbers appears twice.
        Log.add(TAG + ": getAllCallableContactPhoneEntries");

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_PHONE_TYPE};
            String sortOrder = "display_name COLLATE NOCASE ASC";  // Sort in Alphabetical order

            // Despite its name the flag does not turn sorting on or off, since the order is always
            // by name. It caps the result: true gives "display_name COLLATE NOCASE ASC LIMIT 50".
            // The limit rides inside the sort string, so it works only where the provider puts
            // that string at the end of the SQL.
            if (sort) {
                sortOrder += " LIMIT 50";
            }
            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            contactList.add(createPhoneEntry(cursor));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG + ": getAllCallableContactPhoneEntries: contactList.length=", contactList.size());
        return contactList;
    }

    /* package */String[] getAllCallableContactPhoneNumbers() {
        // Returns the normalized number of every phone row, in provider order and with duplicates
        // kept.
        Log.add(TAG + ": getAllCallableContactPhoneNumbers");

        ArrayList<String> phoneNumberList = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_PHONE_TYPE};
            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String number = cursor.getString(cursor.getColumnIndex("number"));
                            String normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                            // Only a null column triggers normalization here, and an empty string
                            // is passed through.
                            if (normalizedNumber == null)
                                normalizedNumber = NumberUtils.normalizeNumber(number);

                            phoneNumberList.add(normalizedNumber);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // The array is sized to the list, so toArray fills and returns this same array.
        String[] phoneNumberArray = new String[phoneNumberList.size()];
        Log.add(TAG + ": getAllCallableContactPhoneNumbers: phoneNumberArray.length=", phoneNumberArray.length);
        return phoneNumberList.toArray(phoneNumberArray);

    }

    /* package */ArrayList<Integer> getAllContactIds() {
        // Collects each distinct _id over rows of every mime_type, in the order first seen.
        // contains on a list makes this slower as the table grows, because each row scans the ids
        // gathered so far.
        Log.add(TAG + ": getAllContactIds");
        ArrayList<Integer> contactIdArray = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"_id"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            Cursor contactIdCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (contactIdCursor != null) {
                try {
                    if (contactIdCursor.moveToFirst()) {
                        do {
                            int contactId = contactIdCursor.getInt(contactIdCursor.getColumnIndexOrThrow("_id"));
                            if (!contactIdArray.contains(contactId))
                                contactIdArray.add(contactId);
                        } while (contactIdCursor.moveToNext());
                    }
                } finally {
                    contactIdCursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactIdArray;
    }

    /* package */HashMap<String, DBContactPhoneEntry> getAllContactListByNumbersMap() {
        // Maps normalized number to phone entry for every phone row. The literal selection
        // argument has the same text as STRUCTURE_PHONE_TYPE.
        Log.add(TAG + ": getAllNumberContactCache");

        HashMap<String, DBContactPhoneEntry> contactMap = new HashMap<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {"STRUCTURE_PHONE_TYPE"};
            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (cursor != null) {
                try {
                    // moveToNext on a fresh cursor moves from before the first row to the first,
                    // so no moveToFirst is needed. An empty cursor skips the loop.
                    while (cursor.moveToNext()) {
                        // The key is the entry's normalized number, which createPhoneEntry
                        // recomputes when the column is empty. The query is unsorted, so which
                        // duplicate is kept depends on the provider's row order.
                        DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);

                        // In case of duplicates just maintain the 1st entry only
                        if (!contactMap.containsKey(contactPhoneEntry.normalizedNumber))
                            contactMap.put(contactPhoneEntry.normalizedNumber, contactPhoneEntry);

                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactMap;
    }

    /* package */ContactCardEntry getContactCardEntry(int contactId) {
        // Loads every row of one contact into a new card. An unknown id gives an empty card, not
        // null, and the time taken is logged.
        Log.add(TAG + ": getContactCardEntry: contactId=", contactId);
        long time = System.currentTimeMillis();
        ContactCardEntry contactCard = new ContactCardEntry();

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "_id=?";
            String[] mSelectionArgs = {String.valueOf(contactId)};
            // The selection is on _id alone, so root, phone, photo and all other rows come back
            // together for populateContactCardEntryFromCursor.
            cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        populateContactCardEntryFromCursor(contactCard, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG + ": getContactCardEntry: duration=", System.currentTimeMillis() - time);
        return contactCard;
    }

    /* package */DBContactPhoneEntry getContactFromRemoteUri(oblafen.Uri remoteUri) {
        // Looks up a contact by the username part of a remote URI, which
        // getCustomContactEntryFromNumber compares to normalized_number as it is, without
        // normalizing it.
        Log.add(TAG + ": getContactFromRemoteUri");
        return getCustomContactEntryFromNumber(remoteUri.getUsername());
    }

    /* package */int getContactIDFromNumberName(String number, String displayName) {
        // Finds the id of a contact whose phone row has both this number, normalized first, and
        // exactly this display name. The name must match exactly, since the comparison uses
        // SQLite's default collation. Returns 0 when nothing matches.
        Log.add(TAG + ": getContactIDFromNumber: number=", number);

        int contactID = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"_id"};
            String mSelection = "normalized_number=? AND display_name=? AND mime_type=?";

            String normalizedNumber = NumberUtils.normalizeNumber(number);
            String[] mSelectionArgs = new String[]{normalizedNumber, displayName, STRUCTURE_PHONE_TYPE};
            Cursor contactIdCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (contactIdCursor != null) {
                try {
                    if (contactIdCursor.moveToFirst()) {
                        contactID = contactIdCursor.getInt(contactIdCursor.getColumnIndexOrThrow("_id"));
                    }
                } finally {
                    contactIdCursor.close();
                }
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactID;
    }

    /* package */HashMap<String, DBContactPhoneEntry> getContactListByNumbersMap(List<String> phoneNumberList) {
        // Returns phone entries for a list of numbers, keyed by normalized number. A null or empty
        // list returns an empty map at once.
        Log.add(TAG + ": getContactListByNumbersMap");

        HashMap<String, DBContactPhoneEntry> contactMap = new HashMap<>();

        if (phoneNumberList == null || phoneNumberList.size() == 0)
            return contactMap;

        // Query in chunks to stay below the SQLite bound parameter limit
        List<List<String>> listOfStringList = CollectionUtils.splitStringList(phoneNumberList, 500);
        for (List<String> phoneNumberListFragment : listOfStringList) {

            try {
                ContentResolver cr = context.getContentResolver();
                // For two numbers the selection becomes "mime_type=? AND (normalized_number=? OR
                // normalized_number=?)". The mime argument is added first so it lines up with the
                // first placeholder.
                StringBuilder mSelection = new StringBuilder("mime_type=? AND (");
                List<String> selectionArgsList = new ArrayList<>();
                selectionArgsList.add(STRUCTURE_PHONE_TYPE);

                for (int i = 0; i < phoneNumberListFragment.size(); i++) {
                    if (i > 0) {
                        mSelection.append(" OR ");
                    }
                    mSelection.append("normalized_number=?");
                    // Inputs are normalized before binding, so callers may pass raw or formatted
                    // numbers.
                    selectionArgsList.add(String.valueOf(NumberUtils.normalizeNumber(phoneNumberListFragment.get(i))));
                }
                mSelection.append(")");

                String[] mSelectionArgs = selectionArgsList.toArray(new String[0]);
                String sortOrder = "display_name COLLATE NOCASE ASC";  // Sort in Alphabetical order

                // Rows come sorted by name, and put replaces an older value, so when two contacts
                // share a normalized number the entry kept is the one later in name order, or from
                // a later chunk. getAllContactListByNumbersMap keeps the first instead.
                Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, null, mSelection.toString(), mSelectionArgs, sortOrder);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);
                                contactMap.put(contactPhoneEntry.normalizedNumber, contactPhoneEntry);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // A failing chunk is logged and skipped, and the other chunks still fill the map.
                Log.printStackTrace(e);
            }
        }

        return contactMap;
    }

    /* package */ArrayList<DBContactPhoneEntry> getContactPhoneEntriesFromContactIds(List<Integer> contactIds) {
        // Returns every phone row of the listed contacts. contactIds must not be null, since size
        // is called on it before anything else.
        Log.add(TAG + ": getContactPhoneEntriesFromContactIds: contactIds.size=", contactIds.size());

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        if (contactIds.isEmpty())
            return contactList;

        List<List<Integer>> listOfStringList = CollectionUtils.splitIntegerList(contactIds, 500);
        for (List<Integer> contactIdsFragment : listOfStringList) {

            try {
                StringBuilder whereClause = new StringBuilder();
                List<String> whereArgs = new ArrayList<>();

                // Ids 3, 8 and 9 give "?, ?, ?" with arguments "3", "8" and "9". The mime type is
                // appended last, so the full clause reads "_id IN (?, ?, ?) AND mime_type=?".
                for (int i : contactIdsFragment) {
                    boolean isFirst = whereClause.length() == 0;
                    whereClause.append(isFirst ? "" : ", ").append("?");
                    whereArgs.add(String.valueOf(i));
                }

                whereArgs.add(STRUCTURE_PHONE_TYPE);

                ContentResolver cr = context.getContentResolver();
                String[] mProjection = {"*"};
                String mSelection = "_id IN (" + whereClause + ") AND mime_type=?";
                String[] mSelectionArgs = whereArgs.toArray(new String[0]);

                Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null); // Do not sort

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // Required, in case of duplicates, Use brute force method
                                DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);
                                // The list is shared across chunks, so duplicates are removed
                                // across the whole result. contains uses the entry's equals and
                                // scans the list for each row.
                                if (!contactList.contains(contactPhoneEntry))
                                    contactList.add(contactPhoneEntry);

                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }

            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        return contactList;
    }

    /* package */int getContactsCount() {
        // COUNT(*) runs over every row, so it counts rows, not contacts: one contact with a root
        // row and two phone rows counts as three.
        Log.add(TAG + ": getContactsCount");

        int contactCount = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"COUNT(*)"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            Cursor contactIdCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (contactIdCursor != null) {
                try {
                    if (contactIdCursor.moveToFirst()) {
                        contactCount = contactIdCursor.getInt(0);
                    }
                } finally {
                    contactIdCursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactCount;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomCallableContactList(int offset, int loadSize) {
        // Returns one page of phone rows in name order. offset 100 and loadSize 50 give
        // "display_name COLLATE NOCASE ASC LIMIT 50 OFFSET 100". Both are plain ints pasted into
        // the string.
        Log.add(TAG + ": getCustomCallableContactList: offset=", offset, " loadSize=", loadSize);

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_PHONE_TYPE};
            String sortOrder = "display_name COLLATE NOCASE ASC LIMIT " + loadSize;  // Sort in Alphabetical order
            sortOrder += " OFFSET " + offset;

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Required, in case of duplicates, Use brute force method
                            DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);
                            // Duplicates are removed within the page only, so a page can hold
                            // fewer than loadSize entries, and the next offset still counts the
                            // skipped rows.
                            if (!contactList.contains(contactPhoneEntry))
                                contactList.add(contactPhoneEntry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomCallableContactListWithSearch(String query, boolean isT9Search) {
        // Searches phone rows whose number, raw or normalized, or whose name contains the query.
        // Query "an" gives the LIKE pattern "%an%", and the normalized pattern wraps
        // NumberUtils.normalizeNumber("an") the same way.
        Log.add(TAG + ": getCustomCallableContactListWithSearch: search=", query, " withT9Search=", isT9Search);

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        String globQuery = NumberUtils.getT9GlobSearch(query);
        String normalizedLikeQuery = "%" + NumberUtils.normalizeNumber(query) + "%";
        String likeQuery = "%" + query + "%";
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection;
            String[] mSelectionArgs;

            // The T9 branch is used only when asked for and when getT9GlobSearch returned
            // something. It also matches the query's glob pattern against the name with spaces
            // removed, so a match can run across first and last name. The argument order must
            // follow the placeholders, with the mime type last in both branches.
            if (isT9Search && !TextUtils.isEmpty(globQuery)) {
                mSelection = "((normalized_number LIKE ? OR number LIKE ?) OR "
                        + "display_name LIKE ? OR " + "REPLACE(display_name, \" \", \"\")" + " GLOB ?)"
                        + " AND mime_type=?";
                mSelectionArgs = new String[]{normalizedLikeQuery, likeQuery, likeQuery, globQuery, STRUCTURE_PHONE_TYPE};
            } else {
                mSelection = "((normalized_number LIKE ? OR number LIKE ?) OR "
                        + "display_name LIKE ?)"
                        + " AND mime_type=?";
                mSelectionArgs = new String[]{normalizedLikeQuery, likeQuery, likeQuery, STRUCTURE_PHONE_TYPE};
            }

            String sortOrder = "display_name COLLATE NOCASE ASC";  // Sort in Alphabetical order

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);
                            // Rows with an empty display name are left out of search results, as
                            // are duplicates.
                            if (!TextUtils.isEmpty(contactPhoneEntry.displayName) && !contactList.contains(contactPhoneEntry))
                                contactList.add(contactPhoneEntry);    // Required, in case of duplicates, Use brute force method
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomCallableFavoriteContactEntryList() {
        // Returns the default number of each starred contact, in name order. A starred contact
        // with no number flagged as default is not in the list.
        Log.add(TAG + ": getCustomCallableFavoriteContactEntryList");

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "starred>0 AND primary_number>0 AND mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_PHONE_TYPE};
            String orderBy = "display_name COLLATE NOCASE ASC";

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, orderBy);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            contactList.add(createPhoneEntry(cursor));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomCallableFavoriteContactEntryListWithSearch(String query, boolean isT9Search) {
        // Same search as getCustomCallableContactListWithSearch, limited to starred contacts'
        // default numbers. Here the default flag must be exactly 1.
        Log.add(TAG + ": getCustomCallableFavoriteContactEntryListWithSearch: search=", query, " withT9Search=", isT9Search);

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        String globQuery = NumberUtils.getT9GlobSearch(query);
        String normalizedLikeQuery = "%" + NumberUtils.normalizeNumber(query) + "%";
        String likeQuery = "%" + query + "%";
        try {
            ContentResolver cr = context.getContentResolver();
            // The clause is built in parts, and " AND mime_type=?" goes on last so it lines up
            // with the last argument in both branches.
            String selection = "starred > 0 AND primary_number = 1 AND ";
            String[] selectionArgs;

            if (isT9Search && !TextUtils.isEmpty(globQuery)) {
                selection += "((normalized_number LIKE ? OR number LIKE ?) OR "
                        + "display_name LIKE ?"
                        + " OR " + "REPLACE(display_name, \" \", \"\")" + " GLOB ?)";
                selectionArgs = new String[]{normalizedLikeQuery, likeQuery, likeQuery, globQuery, STRUCTURE_PHONE_TYPE};
            } else {
                selection += "((normalized_number LIKE ? OR number LIKE ?) OR "
                        + "display_name LIKE ?" + ")";
                selectionArgs = new String[]{normalizedLikeQuery, likeQuery, likeQuery, STRUCTURE_PHONE_TYPE};
            }

            selection += " AND mime_type=?";
            String sortOrder = "display_name COLLATE NOCASE ASC";  // Sort in Alphabetical order

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, null, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);
                            // Unlike the non-favorite search, entries with an empty display name
                            // are kept.
                            if (!contactList.contains(contactPhoneEntry))
                                contactList.add(contactPhoneEntry);    // Required, in case of duplicates, Use brute force method
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomContactListWithSearch(String query) {
        // Searches phone rows by number or name, and root rows by name, then keeps one entry per
        // contact id. A contact with no phone row can still be found by name through its root row.
        Log.add(TAG + ": getCustomContactListWithSearch: search=", query);

        Map<Integer, DBContactPhoneEntry> contactMap = new HashMap<>();
        String normalizedLikeQuery = "%" + NumberUtils.normalizeNumber(query) + "%";
        String likeQuery = "%" + query + "%";
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "((normalized_number LIKE ? OR number LIKE ? OR display_name like ?) AND "
                    + "mime_type=?" + ") OR "
                    + "(display_name LIKE ? AND "
                    + "mime_type=?" + ")";

            String[] mSelectionArgs = new String[]{normalizedLikeQuery, likeQuery, likeQuery, STRUCTURE_PHONE_TYPE, likeQuery, STRUCTURE_ROOT_TYPE};
            // Within one name, descending mime_type puts the root row ("STRUCTURE_ROOT_TYPE")
            // before the phone rows ("STRUCTURE_PHONE_TYPE"). Since the map keeps the last value
            // put, a contact whose phone rows also match ends up as a phone entry, not a root
            // entry.
            String sortOrder = "display_name COLLATE NOCASE ASC"
                    + ", mime_type DESC";  // Sort in Alphabetical order

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactIdentifier;
                            String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                            if (TextUtils.equals(mimeType, STRUCTURE_PHONE_TYPE))
                                contactIdentifier = createPhoneEntry(cursor);
                            else
                                contactIdentifier = createRootEntry(cursor);
                            // The key is the contact id, so a contact with two matching numbers
                            // keeps only the phone row that came last.
                            contactMap.put(contactIdentifier.contactId, contactIdentifier);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>(contactMap.values());

        // The map loses the database order, so the list is sorted again. A null display name here
        // sorts as an empty one.
        Collections.sort(contactList, (v1, v2) -> (v1.displayName == null ? "" : v1.displayName).compareToIgnoreCase(v2.displayName == null ? "" : v2.displayName));

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomContactRootEntryList(int offset, int loadSize) {
        // Pages through root rows, one per contact, in name order. Entries with empty names and
        // duplicates are dropped after paging, so a page can come back shorter than loadSize.
        Log.add(TAG + ": getCustomContactRootEntryList: offset=", offset, " loadSize=", loadSize);

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_ROOT_TYPE};
            String sortOrder = "display_name COLLATE NOCASE ASC LIMIT " + loadSize;  // Sort in Alphabetical order
            sortOrder += " OFFSET " + offset;

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactIdentifier = createRootEntry(cursor);
                            if (!TextUtils.isEmpty(contactIdentifier.displayName) && !contactList.contains(contactIdentifier))
                                contactList.add(contactIdentifier);    // Required, in case of duplicates, Use brute force method
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomContactRootEntryList(boolean sort) {
        // Returns all root entries in name order. As in getAllCallableContactPhoneEntries, the
        // flag only adds LIMIT 50 to the sort string.
        Log.add(TAG + ": getCustomContactRootEntryList");

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_ROOT_TYPE};
            String sortOrder = "display_name COLLATE NOCASE ASC";  // Sort in Alphabetical order

            if (sort) {
                sortOrder += " LIMIT 50";
            }

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactIdentifier = createRootEntry(cursor);
                            if (!TextUtils.isEmpty(contactIdentifier.displayName) && !contactList.contains(contactIdentifier))
                                contactList.add(contactIdentifier);    // Required, in case of duplicates, Use brute force method
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomFavoriteContactListWithSearch(String query) {
        // Same two-way search as getCustomContactListWithSearch, with starred=1 applied to both
        // the phone and the root branch, so only starred contacts come back.
        Log.add(TAG, ": getCustomFavoriteContactListWithSearch: search=", query);

        Map<Integer, DBContactPhoneEntry> contactMap = new HashMap<>();
        String normalizedLikeQuery = "%" + NumberUtils.normalizeNumber(query) + "%";
        String likeQuery = "%" + query + "%";

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "starred=1 AND (" +
                    "((normalized_number LIKE ? OR number LIKE ? OR display_name LIKE ?" + ") AND "
                    + "mime_type=?" + ") OR "
                    + "(display_name LIKE ? AND "
                    + "mime_type=?" + ")" +
                    ")";
            String[] mSelectionArgs = new String[]{normalizedLikeQuery, likeQuery, likeQuery, STRUCTURE_PHONE_TYPE, likeQuery, STRUCTURE_ROOT_TYPE};
            String sortOrder = "display_name COLLATE NOCASE ASC"
                    + ", mime_type DESC";  // Sort in Alphabetical order

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactIdentifier;
                            String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                            if (TextUtils.equals(mimeType, STRUCTURE_PHONE_TYPE))
                                contactIdentifier = createPhoneEntry(cursor);
                            else
                                contactIdentifier = createRootEntry(cursor);
                            contactMap.put(contactIdentifier.contactId, contactIdentifier);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>(contactMap.values());

        // The map loses the query order, so the list is sorted again by name without regard to
        // case, with a null name sorting as an empty one.
        Collections.sort(contactList, (v1, v2) -> (v1.displayName == null ? "" : v1.displayName).compareToIgnoreCase(v2.displayName == null ? "" : v2.displayName));
        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomFavoriteContactRootEntryList() {
        // Returns root entries of starred contacts in name order, skipping empty names and
        // duplicates.
        Log.add(TAG + ": getCustomFavoriteContactRootEntryList");

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "starred=1 AND mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_ROOT_TYPE};
            String sortOrder = "display_name COLLATE NOCASE ASC";  // Sort in Alphabetical order

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactIdentifier = createRootEntry(cursor);
                            if (!TextUtils.isEmpty(contactIdentifier.displayName) && !contactList.contains(contactIdentifier))
                                contactList.add(contactIdentifier);    // Required, in case of duplicates, Use brute force method
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */ArrayList<DBContactPhoneEntry> getCustomPhoneContactFromContactId(int contactId) {
        // Returns every phone row of one contact, so every number it has, in provider order.
        Log.add(TAG + ": getCustomPhoneContactFromContactId: contactID=", contactId);
        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = null;
            String mSelection = "_id=?" +
                    " AND mime_type=?";
            String[] mSelectionArgs = {String.valueOf(contactId), STRUCTURE_PHONE_TYPE};

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            contactList.add(createPhoneEntry(cursor));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */DBContactPhoneEntry getFirstContactFoundWithName(String displayName) {
        // Finds the first phone row whose name equals the argument without regard to case.
        // SQLite's built-in upper() folds only ASCII letters, so other letters must match in case.
        // Returns null when none match.
        Log.add(TAG + ": getFirstContactFoundWithName: displayName=", displayName);

        DBContactPhoneEntry contactObject = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "upper(display_name)=upper(?) AND mime_type=?";
            String[] mSelectionArgs = {displayName, STRUCTURE_PHONE_TYPE};

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactObject = createPhoneEntry(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactObject;
    }

    /* package */DBContactPhoneEntry getFirstContactFoundWithNumber(String number) {
        // Unlike getCustomContactEntryFromNumber, this normalizes the argument first, so a raw or
        // formatted number may be passed.
        Log.add(TAG + ": getFirstContactFoundWithNumber: contactNumber=", number);
        DBContactPhoneEntry contactObject = null;
        try {
            String normalizedNumber = NumberUtils.normalizeNumber(number);

            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "normalized_number=?" + " AND mime_type=?";
            String[] mSelectionArgs = {normalizedNumber, STRUCTURE_PHONE_TYPE};
            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactObject = createPhoneEntry(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactObject;
    }

    /* package */Bitmap getLargeAvatarFromContactId(int contactId) {
        // Loads the full photo of a contact from the location stored in its photo row. Returns
        // null when there is no photo row, the location is null or empty, or decoding fails.
        Log.add(TAG + ": getLargeAvatarFromContactId: contactId=", contactId);

        Bitmap avatar = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"photo_file_uri"};
            String mSelection = "_id=?" +
                    " AND mime_type=?";
            String[] mSelectionArgs = {String.valueOf(contactId), STRUCTURE_PHOTO_TYPE};

            Cursor contactCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);

            if (contactCursor != null) {
                try {
                    if (contactCursor.moveToFirst()) {

                        String photoUri = contactCursor.getString(contactCursor.getColumnIndex("photo_file_uri"));

                        if (photoUri != null && !photoUri.equals("")) {
                            File photoFile = new File(photoUri);

                            // A location that names an existing file is decoded from disk at 32
                            // bits per pixel.
                            if (photoFile.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                avatar = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                            } else {
                                // Not a local file, read it as a content or resource URI
                                android.net.Uri avatarPreviewUri = android.net.Uri.parse(photoUri);

                                if (avatarPreviewUri != null) {
                                    AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(avatarPreviewUri, "r");
                                    if (afd != null) {
                                        try (InputStream stream = afd.createInputStream()) {
                                            avatar = BitmapFactory.decodeStream(stream);
                                        } finally {
                                            afd.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                } finally {
                    contactCursor.close();
                }
            }
        } catch (Exception e) {
            Log.add(TAG + ": getLargeAvatarFromContactId: exception");
        }
        return avatar;
    }

    /* package */long getLastDeletedContactTimeStamp() {
        // Returns the newest deletion time over all deletion rows, or 0 on an error. The result
        // column is named after the expression itself, which is why the projection text is used to
        // find its index.
        Log.add(TAG + ": getLastDeletedContactTimeStamp");
        long contactId = 0;

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"MAX(contact_deleted_timestamp)"};
            String mSelection = null;
            String[] mSelectionArgs = null;

            Cursor contactCursor = cr.query(DeletedContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
            if (contactCursor != null) {
                try {
                    if (contactCursor.moveToFirst()) {
                        contactId = contactCursor.getLong(contactCursor.getColumnIndex(mProjection[0]));
                    }
                } finally {
                    contactCursor.close();
                }
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactId;
    }

    /* package */long getLastUpdatedContactTimeStamp() {
        // Returns the newest last_updated value among root rows only, so change polling follows
        // root rows.
        Log.add(TAG + ": getLastUpdatedContactTimeStamp");
        long contactId = 0;

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"MAX(last_updated)"};
            String mSelection = "mime_type=?";
            String[] mSelectionArgs = {STRUCTURE_ROOT_TYPE};

            Cursor contactCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
            if (contactCursor != null) {
                try {
                    if (contactCursor.moveToFirst()) {
                        contactId = contactCursor.getLong(contactCursor.getColumnIndex(mProjection[0]));
                    }
                } finally {
                    contactCursor.close();
                }
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactId;
    }

    /* package */int getNextContactId() {
        // The counter starts from 0 when it was never set, so the first id is 1. A stored 41 gives
        // 42, and 42 is stored before returning. Each call uses up one id even if the caller never
        // writes a row with it.
        int lastContactId = PreferencesController.getIntPreference(context, "LAST_CUSTOM_CONTACT_ID", 0);
        int nextContactID = lastContactId + 1;
        PreferencesController.setPreference(context, "LAST_CUSTOM_CONTACT_ID", nextContactID);
        return nextContactID;
    }

    /* package */ArrayList<DBContactPhoneEntry> getPhoneContactFromContactEntryList(List<ContactListEntry> contactEntries) {
        // Returns phone rows whose normalized number is in the entries' numbers and whose id is in
        // the entries' ids. The two lists are matched on their own, not as pairs, so entries (1,
        // A) and (2, B) also match a row with id 1 and number B.
        Log.add(TAG + ": getPhoneContactFromContactEntryList: contactListEntries.size=", contactEntries.size());

        ArrayList<DBContactPhoneEntry> contactList = new ArrayList<>();

        try {
            StringBuilder normalizedNumberPlaceholders = new StringBuilder();
            StringBuilder contactIdPlaceholders = new StringBuilder();

            List<String> contactIdArray = new ArrayList<>();
            List<String> normalizedNumberArray = new ArrayList<>();
            List<String> whereArgs = new ArrayList<>();

            for (ContactListEntry entry : contactEntries) {
                // Only the entry at list position 0 adds a placeholder without a leading comma.
                // Later entries whose number or id was already seen add nothing, so the
                // placeholder count stays equal to the distinct values.
                boolean isFirst = contactEntries.indexOf(entry) == 0;

                // Numbers are taken from numberFormatted and normalized, so they compare with the
                // stored normalized_number column.
                if (!normalizedNumberArray.contains(NumberUtils.normalizeNumber(entry.numberFormatted))) {
                    normalizedNumberArray.add(NumberUtils.normalizeNumber(entry.numberFormatted));
                    normalizedNumberPlaceholders.append(isFirst ? "" : ", ").append("?");
                }

                if (!contactIdArray.contains(String.valueOf(entry.contactId))) {
                    contactIdArray.add(String.valueOf(entry.contactId));
                    contactIdPlaceholders.append(isFirst ? "" : ", ").append("?");
                }
            }

            // The arguments are numbers, then ids, then the mime type, the same order as the three
            // placeholder groups in the selection below.
            whereArgs.addAll(normalizedNumberArray);
            whereArgs.addAll(contactIdArray);
            whereArgs.add(STRUCTURE_PHONE_TYPE);

            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"*"};
            String mSelection = "normalized_number IN (" + normalizedNumberPlaceholders + ")"
                    + " AND _id IN (" + contactIdPlaceholders + ")"
                    + " AND mime_type=?";
            String[] mSelectionArgs = whereArgs.toArray(new String[0]);

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null); // Do not sort

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry contactPhoneEntry = createPhoneEntry(cursor);
                            if (!contactList.contains(contactPhoneEntry))
                                contactList.add(contactPhoneEntry);

                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return contactList;
    }

    /* package */int getPhotoIdFromContactId(int contactId) {
        // Returns the photo_id of the contact's first phone row, or 0 when the id is 0, no phone
        // row exists, or the column is missing. Only IllegalArgumentException is caught, so other
        // exceptions reach the caller, and the finally block closes the cursor either way.
        Log.add(TAG + ": getPhotoIdFromContactId: contactId=", contactId);
        int photoId = 0;
        Cursor contactCursor = null;

        try {
            if (contactId != 0) {
                ContentResolver cr = context.getContentResolver();
                String[] mProjection = {"photo_id"};
                String mSelection = "_id=? AND mime_type=?";
                String[] mSelectionArgs = {String.valueOf(contactId), STRUCTURE_PHONE_TYPE};

                contactCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
                if (contactCursor != null) {
                    if (contactCursor.moveToFirst())
                        photoId = contactCursor.getInt(contactCursor.getColumnIndexOrThrow("photo_id"));
                }
            }
        } catch (IllegalArgumentException e) {
            Log.add(TAG + ": getPhotoIdFromContactId: exception");
        } finally {
            if (contactCursor != null)
                contactCursor.close();
        }

        return photoId;
    }

    /* package */List<Integer> getRecentlyDeletedContacts(long lastTimeCheckedForDeletedContacts) {
        // Returns the ids of deletion rows stamped strictly after the given time. A contact
        // deleted twice since then appears twice, since nothing is removed as a duplicate.
        Log.add(TAG + ": getRecentlyDeletedContacts: timestamp=", lastTimeCheckedForDeletedContacts);
        ArrayList<Integer> deletedContactsArray = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"_id"};
            String mSelection = "contact_deleted_timestamp>?";
            String[] mSelectionArgs = {String.valueOf(lastTimeCheckedForDeletedContacts)};

            Cursor contactIdCursor = cr.query(DeletedContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
            if (contactIdCursor != null) {
                try {
                    if (contactIdCursor.moveToFirst()) {
                        do {
                            deletedContactsArray.add(contactIdCursor.getInt(contactIdCursor.getColumnIndex("_id")));
                        } while (contactIdCursor.moveToNext());
                    }
                } finally {
                    contactIdCursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return deletedContactsArray;
    }

    /* package */List<Integer> getRecentlyUpdatedContacts(long lastTimeCheckedForUpdatedContacts) {
        // Returns the distinct ids of root rows whose last_updated is strictly after the given
        // time.
        Log.add(TAG + ": getRecentlyUpdatedContacts: timestamp=", lastTimeCheckedForUpdatedContacts);
        ArrayList<Integer> updatedContactArray = new ArrayList<>();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"_id"};
            String mSelection = "last_updated>?"
                    + " AND mime_type=?";
            String[] mSelectionArgs = {String.valueOf(lastTimeCheckedForUpdatedContacts), STRUCTURE_ROOT_TYPE};

            Cursor cursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            int contactID = cursor.getInt(cursor.getColumnIndex("_id"));
                            if (!updatedContactArray.contains(contactID))
                                updatedContactArray.add(contactID);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return updatedContactArray;
    }

    /* package */Bitmap getThumbnailAvatarFromContactId(int contactId) {
        // Decodes the thumbnail blob stored in the contact's photo row. Returns null when there is
        // no photo row or no blob.
        Bitmap avatar = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] mProjection = {"photo_thumbnail"};
            String mSelection = "_id=?" +
                    " AND mime_type=?";
            String[] mSelectionArgs = {String.valueOf(contactId), STRUCTURE_PHOTO_TYPE};

            Cursor contactCursor = cr.query(ContactsDatabase.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null);
            byte[] thumbnailByte;

            if (contactCursor != null) {
                try {
                    if (contactCursor.moveToFirst()) {
                        thumbnailByte = contactCursor.getBlob(contactCursor.getColumnIndex("photo_thumbnail"));
                        if (thumbnailByte != null) {
                            avatar = BitmapFactory.decodeByteArray(thumbnailByte, 0, thumbnailByte.length);
                        }
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                    Log.add(TAG + ": getAvatarThumbnailFromContactId: exception");
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                    Log.add(TAG + ": getAvatarThumbnailFromContactId: exception Throwable");
                } finally {
                    contactCursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            Log.add(TAG + ": getAvatarThumbnailFromContactId: exception");
        }
        return avatar;
    }

    /* package */VCard getVCard(int contactId, Bitmap avatar) {
        // Reads the full card, then delegates to VCardHelper with the given avatar. An unknown id
        // yields an empty card.
        ContactCardEntry contactCard = getContactCardEntry(contactId);
        return VCardHelper.generateVCardFromContactCardEntry(contactCard, avatar, true);
    }

    /* package */boolean updateContact(ContactRootEntry contactRootEntry, ArrayList<FieldEntry> fieldEntryList) {
        // Updates a contact by rewriting the name columns of its root row and then replacing all
        // its other rows with fieldEntryList. starred and photo_id on the root row are left as
        // they are, but the new field rows copy them from contactRootEntry, so those should match
        // the stored values. Returns true only when the root row was found and no step threw.
        Log.add(TAG + ": updateContact: contactId=", contactRootEntry.contactId);
        boolean isUpdated = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // Remove every field row of the contact, the root row is updated in place
            String mWhereClause = "_id=?" +
                    " AND mime_type!=?";
            String[] mWhereClauseArgs = {String.valueOf(contactRootEntry.contactId), STRUCTURE_ROOT_TYPE};
            // The delete runs only after the root update succeeds, so a contact without a root
            // row keeps its fields.

            ContentValues contentValues = new ContentValues();
            // Only these six name columns change on the root row. header_type and last_updated are
            // not touched.
            contentValues.put("display_name", contactRootEntry.displayName);
            contentValues.put("prefix", contactRootEntry.namePrefix);
            contentValues.put("first_name", contactRootEntry.firstName);
            contentValues.put("middle_name", contactRootEntry.middleName);
            contentValues.put("last_name", contactRootEntry.lastName);
            contentValues.put("suffix", contactRootEntry.nameSuffix);

            String mUpdateWhereClause = "_id=?" +
                    " AND mime_type=?";
            String[] mUpdateWhereClauseArgs = {String.valueOf(contactRootEntry.contactId), STRUCTURE_ROOT_TYPE};

            int result = cr.update(ContactsDatabase.CONTENT_URI,
                    contentValues,
                    mUpdateWhereClause,
                    mUpdateWhereClauseArgs
            );

            if (result > 0) {
                cr.delete(ContactsDatabase.CONTENT_URI, mWhereClause, mWhereClauseArgs);
                // false makes insertFieldEntry skip any root entry in the list, because the root
                // row already exists and was just updated.
                insertFieldEntries(contactRootEntry, fieldEntryList, false);
                isUpdated = true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return isUpdated;
    }

    /* package */boolean updateContactFavoriteStatus(boolean isFavorite, int contactId) {
        // The selection is on _id alone, so every row of the contact gets the new starred value.
        // The favorite phone queries test starred on phone rows, so this keeps all rows in step.
        // Returns true when at least one row changed.
        Log.add(TAG + ": updateContactFavoriteStatus: contactId=", contactId, " isFavorite=", isFavorite);
        boolean result = false;
        try {

            ContentValues contactValue = new ContentValues();
            if (isFavorite)
                contactValue.put("starred", 1);
            else
                contactValue.put("starred", 0);

            String where = "_id=?";
            String[] selectionArgs = {String.valueOf(contactId)};
            int row_affected = context.getContentResolver().update(ContactsDatabase.CONTENT_URI, contactValue, where, selectionArgs);
            if (row_affected > 0)
                result = true;

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /* package */boolean updateDefaultNumberStatus(int contactId, String numberNotFormatted) {
        // Moves the default flag: first all the contact's phone rows are set to 0, then the row
        // whose raw number equals numberNotFormatted is set to 1. Reversing the two steps would
        // clear the new default again. The match is on the raw number column, so a formatted or
        // normalized value finds nothing.
        Log.add(TAG + ": updateDefaultNumberStatus: contactId=", contactId, " numberNotFormatted=", numberNotFormatted);
        try {
            ContentValues contactValue = new ContentValues();
            ContentValues defaultPreference = new ContentValues();
            contactValue.put("primary_number", 0);        // removing default status from existing default number
            defaultPreference.put("primary_number", 1);    // setting default status to new default number

            String where = "_id=?" + " AND mime_type=?";
            String[] selectionArgs = {String.valueOf(contactId), STRUCTURE_PHONE_TYPE};
            context.getContentResolver().update(ContactsDatabase.CONTENT_URI, contactValue, where, selectionArgs);

            // An empty number stops after the clearing step, leaving the contact with no default
            // number.
            if (!TextUtils.isEmpty(numberNotFormatted)) {
                String whereDefault = "_id=?" + " AND mime_type=?" + " AND number=?";
                String[] selectionArgsDefault = {String.valueOf(contactId), STRUCTURE_PHONE_TYPE, numberNotFormatted};
                int row = context.getContentResolver().update(ContactsDatabase.CONTENT_URI, defaultPreference, whereDefault, selectionArgsDefault);

                Log.add(TAG + ": updateDefaultNumberStatus: result.size=", row);
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
            return false;
        }
        // true means no exception was thrown, even when no row matched the given number.
        return true;

    }
}
