/*
 * Reads Android's contacts provider through a ContentResolver and turns its cursor rows into the
 * app's entry objects: DBContactPhoneEntry for lists, searches and number lookups,
 * ContactCardEntry for one contact's full card, and ContactImportEntry for imports. A typical
 * query method builds a selection and a sort string, runs one query (or one per 500-item chunk),
 * converts each row with one of the private create…Entry helpers, and closes the cursor in a
 * finally block. Many readers log and swallow exceptions, returning an empty list, null or 0
 * instead. The only shared state is the context and resolver given to the constructor; two methods
 * write back, changing the star flag and the default number.
 */
package oblafen.contacts.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.meldevo.utils.CollectionUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import ezvcard.VCard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Keeps no cached results, so every call queries the provider afresh and reflects the current
 * address book, at the cost of at least one provider round trip per call.
 */
public class ContactsNativeDBHandler {
    private static final String TAG = "ContactsNativeDBHandler";
    /**
     * Matched against the MIMETYPE column to pick SIP address rows in both the card path and the
     * import path; their address is then read from the generic DATA1 column.
     */
    private static final String CONTENT_TYPE_NATIVE_SIP_ADDRESS = "vnd.android.cursor.item/sip_address";
    /**
     * SQL expression that strips spaces, parentheses and hyphens from data1 before a LIKE test, so
     * a stored '+1 (555) 123-4567' is compared as '+15551234567'. Every search selection in this
     * class uses it as its last number test, bound to the normalized search pattern.
     */
    private static final String REPLACE_PHONE_NUMBER_TO_NORMALIZE = "REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''), '(', ''), ')', ''), '-', '')";
    /**
     * The generic Data table holds one row per data item (name, phone, email, and so on) per raw
     * contact, so a query on it returns several rows for one contact, told apart by MIMETYPE.
     */
    static final Uri CONTACT_DATA_DATABASE_URI = ContactsContract.Data.CONTENT_URI;
    /**
     * Small PhoneLookup projection; getContactIDFromNumberName reads only the _ID column from it.
     */
    private static final String[] PHONE_LOOKUP_NUMBER_PROJECTION = new String[]{
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts._ID,
            ContactsContract.PhoneLookup.TYPE
    };
    /**
     * Projection for the PhoneLookup filter URI. createPhoneLookupEntry reads each of these
     * columns with getColumnIndex, which gives -1 for a column that is not projected, so this list
     * and that method must change together.
     */
    private static final String[] PHONE_LOOKUP_NUMBER_FULL_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.PhoneLookup.TYPE,
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.NORMALIZED_NUMBER,
            ContactsContract.PhoneLookup.LABEL,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.STARRED,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI
    };
    /**
     * Used when one number matches several contacts, to fetch each candidate's display name by
     * contact ID.
     */
    private final static String[] CONTACT_DISPLAY_NAME_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
    };
    /**
     * Projection for getPhotoIdFromContactId, which reads only PHOTO_ID.
     */
    private final static String[] CONTACT_PHOTO_ID_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.PHOTO_ID,
    };
    /**
     * Shared by every phone query, on both the Phone and the Data URIs. createPhoneEntry reads
     * exactly these eleven columns, so adding a read there needs a column here as well.
     */
    private static final String[] CONTACT_PHONE_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.STARRED,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY
    };
    /**
     * Contacts-table projection read by createContactUriEntry: ID, photo ID, name, star flag and
     * the lookup key used to build lookupUri.
     */
    private static final String[] CONTACT_LIST_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.STARRED,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
    };
    /**
     * Data-table projection for the two mixed name-or-phone searches. A row is built by
     * createPhoneEntry or createStructuredNameEntry depending on its MIMETYPE, so the list must
     * carry the columns of both; Phone.NUMBER is the data1 column, so DATA1 here serves the number
     * read.
     */
    private static final String[] CONTACT_SEARCH_PROJECTION = new String[]{
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Data.DATA1,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.Contacts.STARRED,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.STARRED,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
    };
    /**
     * Full projection returned by getAllNativeContactCursor and read by the import routine. Many
     * CommonDataKinds constants name the same dataN column (Email.ADDRESS and Phone.NUMBER are
     * both data1), so one row yields whichever kind its MIMETYPE names, including note rows whose
     * NOTE is data1 too.
     */
    private static final String[] CONTACT_DATA_FULL_PROJECTION = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.STARRED,
            ContactsContract.CommonDataKinds.StructuredName.PREFIX,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.STARRED,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.TYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
            ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
            ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
            ContactsContract.CommonDataKinds.Website.URL,
            ContactsContract.CommonDataKinds.Organization.COMPANY,
            ContactsContract.CommonDataKinds.Organization.TITLE,
            ContactsContract.CommonDataKinds.Event.START_DATE,
            ContactsContract.CommonDataKinds.Event.TYPE,
            ContactsContract.CommonDataKinds.Photo.PHOTO,
            ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID,
    };

    /**
     * Package-private, so instances are made inside this package. The resolver is taken once here;
     * a few methods ask the context for it again, and both reach the same provider.
     */
    ContactsNativeDBHandler(Context context) {
        this.context = context;
        this.cr = context.getContentResolver();
    }

    /**
     * Kept for the methods that call getContentResolver themselves instead of using cr.
     */
    private final Context context;
    private final ContentResolver cr;

    /**
     * Creates a ContactRootEntry from cursor
     */
    private ContactRootEntry createContactRootEntryWithCursor(Cursor cursor) {
        // Fields stay at their defaults when a column is absent: getColumnIndexOrThrow throws
        // IllegalArgumentException, which is logged, and the partly filled entry is still returned
        // rather than null.
        ContactRootEntry entry = new ContactRootEntry();
        try {
            entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
            // Reads Data.CONTACT_ID, so the cursor must be a Data-table cursor such as the one
            // from getAllNativeContactCursor.
            entry.contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
            entry.displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            entry.photoId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
            // Only a value of exactly 1 sets isStarred; any other value leaves it false.
            entry.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1;
        } catch (IllegalArgumentException e) {
            Log.printStackTrace(e);
        }
        return entry;
    }

    /**
     * Creates a DBContactPhoneEntry with required field from ContactsContract.Contacts.
     */
    private DBContactPhoneEntry createContactUriEntry(Cursor cursor) {
        // Uses getColumnIndex, which gives -1 for an absent column, for every read except STARRED,
        // which uses getColumnIndexOrThrow and so throws IllegalArgumentException on a cursor
        // without that column.
        DBContactPhoneEntry entry = new DBContactPhoneEntry();
        entry.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        entry.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
        entry.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        entry.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1;

        //Generates lookup uri
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        // getLookupUri combines the lookup key with the numeric ID, which lets the URI still
        // resolve if the contact's ID changes later; concatenating with an empty string stores the
        // Uri's string form.
        entry.lookupUri = ContactsContract.Contacts.getLookupUri(entry.contactId, lookupKey) + "";
        return entry;
    }

    /**
     * Creates a DBContactPhoneEntry with required field from ContactsContract.CommonDataKinds.Phone
     */
    private DBContactPhoneEntry createPhoneEntry(Cursor cursor) {
        // Builds the entry for every Phone-table cursor in this class and for the phone rows of
        // the mixed Data searches; it expects the columns of CONTACT_PHONE_PROJECTION.
        DBContactPhoneEntry entry = new DBContactPhoneEntry();
        entry.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        entry.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        entry.type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        entry.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
        entry.number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        entry.normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
        entry.label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
        // Phone.STARRED and Contacts.STARRED name the same column, so a phone row carries its
        // contact's star flag.
        entry.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1;

        //Generates lookup uri
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        entry.lookupUri = ContactsContract.Contacts.getLookupUri(entry.contactId, lookupKey) + "";
        // Any positive value sets the two primary flags, whereas STARRED needs exactly 1.
        entry.isPrimaryNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) > 0;
        entry.isSuperPrimaryNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0;

        // Rows whose LABEL column is null get a label derived from the numeric TYPE through
        // ContactsDBHelper, so label is filled for standard types as well as custom ones.
        if (null == entry.label)
            entry.label = ContactsDBHelper.getPhoneTypeStringFromInt(entry.type);
        // When the provider has no normalized form, it is derived from the raw number, so the map
        // readers below always key on normalizedNumber computed one way or the other.
        if (null == entry.normalizedNumber)
            entry.normalizedNumber = NumberUtils.normalizeNumber(entry.number);
        return entry;
    }

    /**
     * Creates a DBContactPhoneEntry with required field from ContactsContract.PhoneLookup
     */
    private DBContactPhoneEntry createPhoneLookupEntry(Cursor cursor) {
        // Here _ID is the contact's ID taken from PhoneLookup, not the ID of a data row.
        DBContactPhoneEntry entry = new DBContactPhoneEntry();
        entry.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        entry.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
        entry.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        entry.type = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
        entry.number = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
        entry.normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NORMALIZED_NUMBER));
        entry.label = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));

        //Generates lookup uri
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        entry.lookupUri = ContactsContract.Contacts.getLookupUri(entry.contactId, lookupKey) + "";
        // Unlike createPhoneEntry, this reads PHOTO_URI as well and keeps it as a string; the
        // primary flags are not read.
        entry.isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1;
        entry.photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

        // Same two null fallbacks as createPhoneEntry, in the opposite order; neither depends on
        // the other.
        if (null == entry.normalizedNumber)
            entry.normalizedNumber = NumberUtils.normalizeNumber(entry.number);
        if (null == entry.label)
            entry.label = ContactsDBHelper.getPhoneTypeStringFromInt(entry.type);
        return entry;
    }

    /**
     * Creates a DBContactPhoneEntry with required field from ContactsContract.CommonDataKinds.StructuredName.
     */
    private DBContactPhoneEntry createStructuredNameEntry(Cursor cursor) {
        // Name rows carry no phone data, so number, type and label are left unset; the two mixed
        // searches use this for rows that are not phone rows.
        DBContactPhoneEntry entry = new DBContactPhoneEntry();
        entry.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
        entry.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID));
        entry.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        entry.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1;

        //Generates lookup uri
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        entry.lookupUri = ContactsContract.Contacts.getLookupUri(entry.contactId, lookupKey) + "";
        return entry;
    }

    /**
     * Joins seven postal parts in a fixed order, PO box, neighborhood, street, city, region,
     * postcode, country, always with six semicolons, leaving empty or null parts blank. Example:
     * street 'Main St 1' and city 'Springfield' alone give ';;Main St 1;Springfield;;;'. All seven
     * columns are read with getColumnIndexOrThrow, so the cursor must include them.
     */
    private String getAddress(Cursor cursor) {
        StringBuilder streetBuilder = new StringBuilder();
        String cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        streetBuilder.append(";");
        cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        streetBuilder.append(";");
        cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        streetBuilder.append(";");
        cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        streetBuilder.append(";");
        cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        streetBuilder.append(";");
        cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        streetBuilder.append(";");
        cellData = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        if (!TextUtils.isEmpty(cellData))
            streetBuilder.append(cellData);
        return streetBuilder.toString();
    }

    /**
     * Looks up one contact by number through PhoneLookup; getContactFromRemoteUri is its only
     * caller in this class.
     */
    private DBContactPhoneEntry getNativeContactEntryFromNumber(String contactNumber) {
        Log.add(TAG + ": getNativeContactEntryFromNumber: contactNumber=", contactNumber);

        Cursor cursor = null;
        DBContactPhoneEntry entry = null;
        try {
            // Uri.encode percent-escapes everything except letters, digits and a few marks, so '+1
            // 555' becomes '%2B1%20555' and stays a single path segment of the filter URI. A null
            // number encodes to null and an empty one to '', and both return null before any
            // query.
            String contactNumberEncoded = Uri.encode(contactNumber);
            if (contactNumberEncoded == null || contactNumberEncoded.equals("")) {
                return entry;
            }
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumberEncoded);
            cursor = cr.query(uri, PHONE_LOOKUP_NUMBER_FULL_PROJECTION, null, null, null);
            // Only the first row is used, although PhoneLookup can match several contacts for one
            // number.
            if (cursor != null && cursor.moveToFirst()) {
                entry = createPhoneLookupEntry(cursor);
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught; any other exception reaches the caller
            // after finally has closed the cursor.
            Log.add(TAG + ": getNativeContactEntryFromNumber: exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    /**
     * Adds all data rows of the cursor as fields to the given ContactCardEntry, skipping duplicates.
     */
    private void populateContactCardEntryFromCursor(ContactCardEntry contactCardEntry, Cursor cursor) {
        // Precondition: the cursor already sits on its first row, because this do-while reads
        // before it advances. Each branch either sets entry and falls through to the shared
        // addField, or uses continue, which in a do-while still runs moveToNext, so skipping a row
        // never stalls the loop.
        do {
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
            FieldEntry entry;
            // A structured-name row becomes a root entry, and no duplicate check is made for it,
            // so a contact made of two raw contacts yields two root entries.
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                ContactRootEntry rootEntry = new ContactRootEntry();
                rootEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
                rootEntry.contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                // StructuredName.DISPLAY_NAME is the name row's own data1, not the aggregated
                // contact name used by the list readers.
                rootEntry.displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                rootEntry.photoId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
                rootEntry.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1;
                rootEntry.isCustomContactEntry = false;
                rootEntry.namePrefix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                rootEntry.firstName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                rootEntry.middleName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                rootEntry.lastName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                rootEntry.nameSuffix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                entry = rootEntry;
            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Phone columns are read with getColumnIndex; getContactCardEntry queries with a
                // null projection, so every Data column is present.
                ContactPhoneEntry phoneEntry = new ContactPhoneEntry();
                phoneEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE;
                phoneEntry.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                phoneEntry.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phoneEntry.numberType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                phoneEntry.numberNotFormatted = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneEntry.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                phoneEntry.normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                phoneEntry.numberLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                phoneEntry.isPrimaryNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) > 0;
                phoneEntry.isSuperPrimaryNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0;
                phoneEntry.isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1;
                if (null == phoneEntry.numberLabel)
                    phoneEntry.numberLabel = ContactsDBHelper.getPhoneTypeStringFromInt(phoneEntry.numberType);
                if (null == phoneEntry.normalizedNumber)
                    phoneEntry.normalizedNumber = NumberUtils.normalizeNumber(phoneEntry.numberNotFormatted);
                // The display form is derived from the raw number here, while the import path
                // formats the normalized number instead.
                phoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(phoneEntry.numberNotFormatted);
                // The duplicate test relies on the entries' equals, so a second raw contact
                // carrying an equal number adds nothing.
                if (contactCardEntry.getAllVisibleFieldEntries().contains(phoneEntry)) {
                    continue;
                }
                // The phone entry is added inside its branch rather than at the shared addField
                // below, because the branch may go on to produce a second entry for the same row.
                contactCardEntry.addField(phoneEntry);
                // Numbers carrying parameters are additionally added with their username part only
                if (!phoneEntry.numberNotFormatted.contains(";") && !phoneEntry.numberNotFormatted.contains(",")) {
                    continue;
                }
                // The clone keeps type, label and flags; only the three number fields are
                // recomputed, from the part that getUsername returns for the stored number.
                ContactPhoneEntry usernameEntry = phoneEntry.cloneEntry();
                usernameEntry.numberNotFormatted = new oblafen.Uri(usernameEntry.numberNotFormatted).getUsername();
                usernameEntry.normalizedNumber = NumberUtils.normalizeNumber(usernameEntry.numberNotFormatted);
                usernameEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(usernameEntry.numberNotFormatted);
                // The extra entry is dropped when its normalized form is empty or the card already
                // holds an equal entry; otherwise it reaches the shared addField below.
                if (TextUtils.isEmpty(usernameEntry.normalizedNumber) || contactCardEntry.getAllVisibleFieldEntries().contains(usernameEntry)) {
                    continue;
                }
                entry = usernameEntry;
            } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                EmailEntry emailEntry = new EmailEntry();
                emailEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE;
                emailEntry.email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS));
                emailEntry.emailType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE));
                // The label text comes from the numeric TYPE through ContactsDBHelper.
                emailEntry.emailLabel = ContactsDBHelper.getEmailTypeStringFromInt(emailEntry.emailType);
                if (contactCardEntry.getAllVisibleFieldEntries().contains(emailEntry)) {
                    continue;
                }
                entry = emailEntry;
            } else if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equals(mimeType)) {
                SipAddressEntry sipAddressEntry = new SipAddressEntry();
                sipAddressEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE;
                // SIP rows are read from the generic DATA1 column.
                sipAddressEntry.sipAddress = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
                if (contactCardEntry.getAllVisibleFieldEntries().contains(sipAddressEntry)) {
                    continue;
                }
                entry = sipAddressEntry;
            } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                AddressEntry addressEntry = new AddressEntry();
                addressEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE;
                // address holds the semicolon-joined string from getAddress, so duplicate
                // detection sees that joined form.
                addressEntry.address = getAddress(cursor);
                addressEntry.addressType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                // As with email, the label comes only from the numeric TYPE.
                addressEntry.addressLabel = ContactsDBHelper.getAddressTypeStringFromInt(addressEntry.addressType);
                if (contactCardEntry.getAllVisibleFieldEntries().contains(addressEntry)) {
                    continue;
                }
                entry = addressEntry;
            } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                WebsiteEntry websiteEntry = new WebsiteEntry();
                websiteEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE;
                websiteEntry.url = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL));
                if (contactCardEntry.getAllVisibleFieldEntries().contains(websiteEntry)) {
                    continue;
                }
                entry = websiteEntry;
            } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                OrganizationEntry organizationEntry = new OrganizationEntry();
                organizationEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE;
                // Company and title come from the same organization row and form one entry.
                organizationEntry.organization = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
                organizationEntry.organizationRole = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
                if (contactCardEntry.getAllVisibleFieldEntries().contains(organizationEntry)) {
                    continue;
                }
                entry = organizationEntry;
            } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                EventEntry eventEntry = new EventEntry();
                eventEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE;
                // The start date is kept as the provider's text, with no parsing.
                eventEntry.startDate = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));
                // The numeric event type is kept, and the label is derived from it through
                // ContactsDBHelper.
                eventEntry.eventType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE));
                eventEntry.eventLabel = ContactsDBHelper.getEventTypeStringFromInt(eventEntry.eventType);
                if (contactCardEntry.getAllVisibleFieldEntries().contains(eventEntry)) {
                    continue;
                }
                entry = eventEntry;
            } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                NoteEntry noteEntry = new NoteEntry();
                noteEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE;
                noteEntry.note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE));
                // Notes are skipped when empty as well as when duplicated, so a blank note row
                // adds nothing to the card.
                if (contactCardEntry.getAllVisibleFieldEntries().contains(noteEntry) || TextUtils.isEmpty(noteEntry.note)) {
                    continue;
                }
                entry = noteEntry;
            } else {
                // Any other MIME type, photo rows included, is ignored here; continue still
                // advances the cursor.
                continue;
            }
            // Reached only by branches that set entry without continuing; for a phone row this
            // adds the username variant, since the plain entry was added inside its branch.
            contactCardEntry.addField(entry);
        } while (cursor.moveToNext());
    }

    /**
     * This method will return all callable contact entry for this account.
     *
     * @param withLimit - true to limit the result
     * @return - list of callable phone entries.
     */
    ArrayList<DBContactPhoneEntry> getAllCallableContactPhoneEntries(boolean withLimit) {
        Log.add(TAG + ": getAllCallableContactPhoneEntries");
        ArrayList<DBContactPhoneEntry> dbContactPhoneEntryList = new ArrayList<>();
        try {
            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
            if (withLimit) {
                // The provider appends the sort string after ORDER BY, so ' LIMIT 50' caps the
                // rows at 50 before the callable filter below; fewer than 50 entries can come
                // back.
                orderBy = orderBy + " LIMIT 50";
            }
            //Query
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    null,
                    null,
                    orderBy);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String contactNormalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                            // A row counts as callable when the provider has a normalized number
                            // or NumberUtils derives a non-empty one; rows failing both are
                            // dropped.
                            if (null == contactNormalizedNumber) {
                                contactNormalizedNumber = NumberUtils.normalizeNumber(contactNumber);
                            }
                            boolean isContactNotCallable = TextUtils.isEmpty(contactNormalizedNumber);
                            if (!isContactNotCallable) {
                                // createPhoneEntry repeats the same normalization; the check above
                                // only decides whether the row is kept.
                                DBContactPhoneEntry entry = createPhoneEntry(cursor);
                                dbContactPhoneEntryList.add(entry);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure, a read error included, leaves the entries collected so far as the
            // result rather than raising an error.
            Log.printStackTrace(e);
        }
        return dbContactPhoneEntryList;
    }

    /**
     * This method will return all contact ID for this account.
     *
     * @return - list of all contact ID.
     */
    ArrayList<Integer> getAllContactIds() {
        Log.add(TAG + ": getAllContactIds");
        ArrayList<Integer> contactIdList = new ArrayList<>();
        try {
            // Returns IDs in provider order with no sort; a failed or empty query gives an empty
            // list.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID},
                    null,
                    null,
                    null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            int contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            if (!contactIdList.contains(contactId)) {
                                contactIdList.add(contactId);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactIdList;
    }

    /**
     * Creates a hashmap of all phone numbers on device, key being the normalized phone number and value being the DBContactPhoneEntry,
     * This will give faster lookup of all contacts by Phone Number.
     */
    HashMap<String, DBContactPhoneEntry> getAllContactListByNumbersMap() {
        Log.add(TAG + ": getAllContactListByNumbersMap");
        HashMap<String, DBContactPhoneEntry> contactPhoneEntryHashMap = new HashMap<>();
        try {
            // No sort order, so when several contacts share a number the one kept below depends on
            // the provider's row order.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    null,
                    null,
                    null);
            if (null != cursor) {
                try {
                    // while (moveToNext) starts from before the first row, so it covers the whole
                    // cursor without a separate moveToFirst.
                    while (cursor.moveToNext()) {
                        DBContactPhoneEntry entry = createPhoneEntry(cursor);
                        // The first row for each normalized number wins and later ones are
                        // ignored. If normalization ever produced null, all such rows would share
                        // HashMap's single null key.
                        if (!contactPhoneEntryHashMap.containsKey(entry.normalizedNumber)) {
                            contactPhoneEntryHashMap.put(entry.normalizedNumber, entry);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return contactPhoneEntryHashMap;
    }

    /**
     * Returns an open cursor over every data row of every contact, which the caller must close.
     * Its columns match what populateContactImportEntryListFromCursor reads.
     */
    Cursor getAllNativeContactCursor() {
        Log.add(TAG + ": getAllNativeContactCursor");
        Cursor contactCursor = null;
        try {
            contactCursor = cr.query(CONTACT_DATA_DATABASE_URI,
                    CONTACT_DATA_FULL_PROJECTION,
                    null,
                    null,
                    null);
        } catch (IllegalArgumentException e) {
            // On IllegalArgumentException this returns null, so the result must be null-checked
            // before use.
            Log.add(TAG + ": getAllNativeContactCursor: exception");
        }
        return contactCursor;
    }

    Uri getAvatarUriFromContactId(int contactId) {
        Log.add(TAG + ": getAvatarUriFromContactId: contactId=", contactId);
        if (contactId > 0) {
            Uri uriContact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            Uri displayPhotoUri = Uri.withAppendedPath(uriContact, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            // Only builds a URI; it does not check that the contact has a photo, so opening the
            // URI can fail for a contact without one.
            if (displayPhotoUri != null) {
                Log.add(TAG + ": getAvatarUriFromContactId: displayPhotoUri=", displayPhotoUri);
                return displayPhotoUri;
            }
            Uri photoUri = Uri.withAppendedPath(uriContact, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            if (photoUri != null) {
                Log.add(TAG + ": getAvatarUriFromContactId: photoUri=", photoUri);
                return photoUri;
            }
        }
        // Zero and negative IDs get null.
        return null;
    }

    ContactCardEntry getContactCardEntry(int contactId) {
        Log.add(TAG + ": getContactCardEntry: contactId=", contactId);
        // The start time is used only for the duration log line.
        long start = System.currentTimeMillis();
        ContactCardEntry contactCardEntry = new ContactCardEntry();
        try {
            String[] arg = new String[]{String.valueOf(contactId)};
            String selection = ContactsContract.Data.CONTACT_ID + "=?";
            // A null projection returns every Data column, which the populate step needs because
            // it reads many data kinds by column name.
            Cursor cursor = cr.query(CONTACT_DATA_DATABASE_URI, null, selection, arg, null);
            if (null != cursor) {
                try {
                    // This moveToFirst satisfies the populate step's need for a positioned cursor;
                    // a contact with no rows yields an empty card, not null.
                    if (cursor.moveToFirst()) {
                        populateContactCardEntryFromCursor(contactCardEntry, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Errors are logged and the card built so far is returned.
            Log.printStackTrace(e);
        }
        Log.add(TAG + ": getContactCardEntry: duration=", (System.currentTimeMillis() - start));
        return contactCardEntry;
    }

    /**
     * Looks up the native contact by the username part of the given URI.
     */
    public DBContactPhoneEntry getContactFromRemoteUri(oblafen.Uri usernameURI) {
        Log.add(TAG + ": getContactFromRemoteUri");
        // Only what getUsername returns is used as the number; the rest of the URI has no effect
        // on the lookup.
        String contactNumber = usernameURI.getUsername();
        return getNativeContactEntryFromNumber(contactNumber);
    }

    /**
     * Looks up the contact ID for the given number. When several contacts share the number,
     * the one whose display name matches the given name is preferred.
     *
     * @return ContactId, 0 when not found
     */
    int getContactIDFromNumberName(String contactNumber, String name) {
        Log.add(TAG + ": getContactIDFromNumberName: contactNumber=", contactNumber);
        Cursor cursor = null;
        Cursor displayNameCursor = null;
        int contactId = 0;
        try {
            String contactNumberEncoded = Uri.encode(contactNumber);
            if (contactNumberEncoded == null || contactNumberEncoded.equals("")) {
                return contactId;
            }
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumberEncoded);
            cursor = cr.query(uri, PHONE_LOOKUP_NUMBER_PROJECTION, null, null, null);
            // With one match or none, the else branch takes the first row's ID or keeps 0. With
            // two or more, each candidate's name is fetched, and the loop stops after the first
            // exact, case-sensitive match; with no match, contactId keeps the last candidate.
            // Example: rows 7 'Ann' and 9 'Bob' with name 'Bob' give 9, and with name 'Cy' also
            // give 9.
            if (cursor != null && cursor.getCount() > 1) {
                boolean loop = true;
                // The cursor starts before its first row, so the first moveToNext lands on row
                // one. After a match, the condition still calls moveToNext once before it sees
                // loop is false, but contactId has already been set.
                while (cursor.moveToNext() && loop) {
                    contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // The ID is joined into the selection as text rather than bound; it is an int,
                    // so only digits enter the SQL.
                    String contactSearchString = ContactsContract.Contacts._ID + "=" + contactId;
                    // The previous candidate's name cursor is closed before the variable is
                    // reused; the last one is closed in finally.
                    if (displayNameCursor != null) {
                        displayNameCursor.close();
                    }
                    displayNameCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_DISPLAY_NAME_PROJECTION, contactSearchString, null, null);
                    if (displayNameCursor != null) {
                        while (displayNameCursor.moveToNext()) {
                            String displayName = displayNameCursor.getString(displayNameCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            // equals is case-sensitive, so 'bob' does not match 'Bob'; the inner
                            // loop still reads the remaining rows after a match.
                            if ((displayName != null) && (displayName.equals(name)))
                            {
                                loop = false;
                            }
                        }
                    }
                }
            } else {
                if (cursor != null && cursor.moveToFirst()) {
                    contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
            }
        } catch (IllegalArgumentException e) {
            Log.add(TAG + ": getContactIDFromNumber: exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (displayNameCursor != null) {
                displayNameCursor.close();
            }
        }
        return contactId;
    }

    /**
     * This method will return requested contacts from given list numbers.
     *
     * @param contactNumberList - contact number list
     * @return - found DBContactsPhoneEntry list with given search.
     */
    HashMap<String, DBContactPhoneEntry> getContactListByNumbersMap(List<String> contactNumberList) {
        Log.add(TAG + ": getContactListByNumbersMap");
        HashMap<String, DBContactPhoneEntry> contactPhoneEntryHashMap = new HashMap<>();
        // Numbers are queried 500 at a time, one bound argument per number, so no single query
        // binds more than 500 values. A failing chunk is logged and the remaining chunks still
        // run.
        for (List<String> subContactList : CollectionUtils.splitStringList(contactNumberList, 500)) {
            try {
                //Where sub-query
                StringBuilder selectionBuilder = new StringBuilder();
                List<String> selectionArgs = new ArrayList<>();
                // For two numbers the selection reads MIMETYPE='<phone item type>' AND
                // (NORMALIZED_NUMBER=? OR NORMALIZED_NUMBER=?).
                selectionBuilder.append(ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                selectionBuilder.append("' AND (");
                for (int i = 0; i < subContactList.size(); i++) {
                    if (i > 0) {
                        selectionBuilder.append(" OR ");
                    }
                    selectionBuilder.append(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + "=?");
                    // Each input is normalized before binding, so it matches only rows whose
                    // stored normalized number is exactly that form; String.valueOf turns a null
                    // result into the text 'null'.
                    selectionArgs.add(String.valueOf(NumberUtils.normalizeNumber(subContactList.get(i))));
                }
                selectionBuilder.append(")");

                //Order by
                String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

                //Query
                Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                        CONTACT_PHONE_PROJECTION,
                        selectionBuilder.toString(),
                        selectionArgs.toArray(new String[0]),
                        orderBy);
                if (null != cursor) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                DBContactPhoneEntry entry = createPhoneEntry(cursor);
                                // Unlike getAllContactListByNumbersMap, put overwrites: rows come
                                // sorted by name, so for a shared number the contact whose name
                                // sorts last wins. Keys are the row's normalized number, not the
                                // caller's original string.
                                contactPhoneEntryHashMap.put(entry.normalizedNumber, entry);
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
        return contactPhoneEntryHashMap;
    }

    /**
     * Extract contactPhoneEntryList of contacts with the given contactIds.
     *
     * @param contactIds   List of contact IDs
     * @return             List of contact phone entries with the given contactIds.
     */
    ArrayList<DBContactPhoneEntry> getContactPhoneEntriesFromContactIds(List<Integer> contactIds) {
        Log.add(TAG, ": getContactPhoneEntriesFromContactIds: contactIds.size=" + contactIds.size());

        ArrayList<DBContactPhoneEntry> dbContactPhoneEntryList = new ArrayList<>();
        // Empty input returns early, which also avoids building an empty IN list.
        if (contactIds.isEmpty()) {
            return dbContactPhoneEntryList;
        }
        for (List<Integer> subContactIdList : CollectionUtils.splitIntegerList(contactIds, 500)) {
            StringBuilder selectionBuilder = new StringBuilder();
            List<String> contactIdList = new ArrayList<>();
            for (int contactId : subContactIdList) {
                // Builds a placeholder list such as '?, ?, ?' for three IDs, with contactIdList
                // holding the values in the same order.
                selectionBuilder.append(subContactIdList.indexOf(contactId) == 0 ? "" : ", ").append("?");
                contactIdList.add(String.valueOf(contactId));
            }
            String selection = ContactsContract.Data.CONTACT_ID + " IN (" + selectionBuilder + ")";
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor;
            // Phone-table rows, one per number, so a contact with three numbers contributes up to
            // three entries.
            if ((cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PHONE_PROJECTION, selection, contactIdList.toArray(new String[0]), null)) != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry entry = createPhoneEntry(cursor);
                            // contains relies on DBContactPhoneEntry.equals and scans the whole
                            // list for each row.
                            if (!dbContactPhoneEntryList.contains(entry)) {
                                dbContactPhoneEntryList.add(entry);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                } finally {
                    cursor.close();
                }
            }
        }

        return dbContactPhoneEntryList;
    }

    int getContactsCount() {
        Log.add(TAG + ": getContactsCount");
        int result = 0;
        try {
            // Counts Phone rows, not contacts: a contact with two numbers counts twice, and rows
            // without a callable number are counted too.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    null,
                    null,
                    null);
            if (null != cursor) {
                try {
                    result = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    /**
     * This method will return first contact found for this displayName.
     *
     * @param displayName - Contact display name
     * @return - first contact found with this displayName
     */
    DBContactPhoneEntry getFirstContactFoundWithName(String displayName) {
        Log.add(TAG + ": getFirstContactFoundWithName: displayName=", displayName);
        DBContactPhoneEntry entry = null;
        try {
            // upper() on both sides makes the match ignore case for ASCII letters, since SQLite's
            // upper folds only those. The name is bound as an argument; with several matches,
            // provider order decides which phone row comes first.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ")=upper(?)",
                    new String[]{displayName},
                    null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        entry = createPhoneEntry(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return entry;
    }

    DBContactPhoneEntry getFirstContactFoundWithNumber(String contactNumber) {
        Log.add(TAG + ": getFirstContactFoundWithNumber: contactNumber=", contactNumber);

        Cursor cursor = null;
        DBContactPhoneEntry entry = null;
        try {
            String contactNumberEncoded = Uri.encode(contactNumber);
            if (contactNumberEncoded == null || contactNumberEncoded.equals("")) {
                return entry;
            }
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumberEncoded);
            // PhoneLookup's filter URI compares numbers with the provider's own loose matching
            // rather than exact text, so differently formatted forms of one number can match; only
            // the first row is used.
            cursor = cr.query(uri, PHONE_LOOKUP_NUMBER_FULL_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                entry = createPhoneLookupEntry(cursor);
            }
        } catch (IllegalArgumentException e) {
            // As in the private lookup, only IllegalArgumentException is caught here.
            Log.add(TAG + ": getFirstContactFoundWithNumber: exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    Bitmap getLargeAvatarFromContactId(int contactId) {
        Log.add(TAG + ": getLargeAvatarFromContactId: contactId=", contactId);
        if (contactId > 0) {
            Uri uriContact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The display_photo sub-path is the contact's full-size photo; a contact without one
            // makes the open throw, and the empty catch turns that into a null result.
            Uri httpRequestUri = Uri.withAppendedPath(uriContact, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
            try {
                AssetFileDescriptor afd = cr.openAssetFileDescriptor(httpRequestUri, "r");
                if (null != afd) {
                    // try-with-resources closes the stream and finally closes the descriptor, and
                    // both still run around the return; decodeStream gives null for bytes it
                    // cannot decode.
                    try (InputStream stream = afd.createInputStream()) {
                        return BitmapFactory.decodeStream(stream);
                    } finally {
                        afd.close();
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    long getLastDeletedContactTimeStamp() {
        Log.add(TAG, ": getLastDeletedContactTimeStamp");
        long lastUpdated = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP};
        // Sorting descending with ' LIMIT 1' leaves only the newest deletion time, in milliseconds
        // since the epoch; an empty table leaves the result at 0.
        String sortOrder = ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + " DESC LIMIT 1";
        Cursor cursor;
        if ((cursor = contentResolver.query(ContactsContract.DeletedContacts.CONTENT_URI, projection, null, null, sortOrder)) != null) {
            try {
                if (cursor.moveToFirst()) {
                    // A read failure is logged, and the result stays 0, the same as for an empty
                    // table.
                    lastUpdated = cursor.getLong(cursor.getColumnIndex(ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP));
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            } finally {
                cursor.close();
            }
        }
        return lastUpdated;
    }

    long getLastUpdatedContactTimeStamp() {
        Log.add(TAG, ": getLastUpdatedContactTimeStamp");
        long lastUpdated = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP};
        // Same pattern as the deleted-time reader, here over the contacts' last-update column.
        // getRecentlyUpdatedContacts filters on the same column in the same unit.
        String sortOrder = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC LIMIT 1";
        Cursor cursor;
        if ((cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, sortOrder)) != null) {
            try {
                if (cursor.moveToFirst()) {
                    lastUpdated = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            } finally {
                cursor.close();
            }
        }
        return lastUpdated;
    }

    ArrayList<DBContactPhoneEntry> getNativeCallableContactList(int offset, int loadSize) {
        Log.add(TAG + ": getNativeCallableContactList: offset=", offset, " loadSize=", loadSize);
        ArrayList<DBContactPhoneEntry> entryList = new ArrayList<>();
        try {
            //Sorting
            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
            //Limit:
            sortOrder += " LIMIT " + loadSize;
            //Offset:
            sortOrder += " OFFSET " + offset;
            //Query
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    null,
                    null,
                    sortOrder);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // No callable filter, unlike getAllCallableContactPhoneEntries; rows
                            // equal to one already kept are dropped, so a page can hold fewer than
                            // loadSize entries.
                            DBContactPhoneEntry entry = createPhoneEntry(cursor);
                            if (!entryList.contains(entry)) {
                                entryList.add(entry);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return entryList;
    }

    /**
     * This method will return requested NativeCallableContactEntry from given search text.
     *
     * @param withT9Search - T9 search or no
     * @return - found NativeCallableContactEntry list with given search.
     */
    ArrayList<DBContactPhoneEntry> getNativeCallableContactListWithSearch(String search, boolean withT9Search) {
        Log.add(TAG + ": getNativeCallableContactListWithSearch: search=", search, " withT9Search=", withT9Search);
        ArrayList<DBContactPhoneEntry> entryList = new ArrayList<>();

        //Search in phone number
        final String searchT9Glob = NumberUtils.getT9GlobSearch(search);
        // Two LIKE patterns are made: '%' + normalized + '%' for the number columns and '%' + raw
        // + '%' for data1 and the name. Example: 'ann' becomes '%ann%', and since SQLite's LIKE
        // ignores ASCII case, 'Joanne' matches. A '%' or '_' in the search acts as a wildcard
        // because nothing escapes it.
        String searchNormalized = "%" + NumberUtils.normalizeNumber(search) + "%";
        Log.add(TAG, ": getNativeCallableContactListWithSearch: searchNormalized=", searchNormalized);
        search = "%" + search + "%";

        try {
            //Where subquery
            String selection;
            String[] searchTermsList;

            // Bound arguments follow placeholder order: normalized for NORMALIZED_NUMBER, raw for
            // DATA1 and DISPLAY_NAME, normalized again for the stripped data1, and the glob last.
            if (withT9Search && !TextUtils.isEmpty(searchT9Glob)) {
                searchTermsList = new String[]{
                        searchNormalized, search, search, searchNormalized, searchT9Glob
                };
                // REPLACE(display_name, ' ', '') GLOB ? tests the name with its spaces removed, so
                // a multi-word name is matched as one run of letters; GLOB is case-sensitive,
                // unlike LIKE.
                selection = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?"
                        + " OR " + ContactsContract.Data.DATA1 + " LIKE ?"
                        + " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                        + " OR " + REPLACE_PHONE_NUMBER_TO_NORMALIZE + " LIKE ?"
                        + " OR REPLACE(" + ContactsContract.Contacts.DISPLAY_NAME + ", ' ', '')" + " GLOB ?";
            } else {
                searchTermsList = new String[]{
                        searchNormalized, search, search, searchNormalized
                };
                selection = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?"
                        + " OR " + ContactsContract.Data.DATA1 + " LIKE ?"
                        + " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                        + " OR " + REPLACE_PHONE_NUMBER_TO_NORMALIZE + " LIKE ?";
            }

            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

            //Query
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    selection,
                    searchTermsList,
                    orderBy);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Results are phone rows, so a contact with two matching numbers
                            // appears twice unless the two entries are equal.
                            DBContactPhoneEntry tempEntry = createPhoneEntry(cursor);
                            if (!entryList.contains(tempEntry)) {
                                entryList.add(tempEntry);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return entryList;
    }

    /**
     * This method will return favorite NativeCallableContactEntry for this account.
     *
     * @return - favorite NativeCallableContactEntry list.
     */
    ArrayList<DBContactPhoneEntry> getNativeCallableFavoriteContactEntryList() {
        Log.add(TAG + ": getNativeCallableFavoriteContactEntryList");
        ArrayList<DBContactPhoneEntry> dbContactPhoneEntryList = new ArrayList<>();
        try {

            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

            //Where sub-query
            String subQuery = ContactsContract.Contacts.STARRED + "!=0";

            //Query
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    subQuery,
                    null,
                    orderBy);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry entry = createPhoneEntry(cursor);
                            // Each contact is reduced to one number by comparing only with the
                            // last kept entry: a primary or super-primary kept entry stays and the
                            // new row is skipped, otherwise the new row replaces it. Example: rows
                            // for contact 5 of home, mobile (primary) and work keep mobile; with
                            // no primary the last one, work, is kept.
                            if ((dbContactPhoneEntryList.size() > 0)
                                    && (dbContactPhoneEntryList.get(dbContactPhoneEntryList.size() - 1).contactId == entry.contactId)) {
                                DBContactPhoneEntry temp = dbContactPhoneEntryList.get(dbContactPhoneEntryList.size() - 1);
                                if (temp.isPrimaryNumber || temp.isSuperPrimaryNumber) {
                                    // continue inside the do-while still runs moveToNext, so the
                                    // skipped row is passed over.
                                    continue;
                                }
                                dbContactPhoneEntryList.remove(dbContactPhoneEntryList.size() - 1);
                            }
                            dbContactPhoneEntryList.add(entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return dbContactPhoneEntryList;
    }

    /**
     * This method will return requested favorite NativeCallableContactEntry from given search text.
     *
     * @param withT9Search - T9 search or no
     * @return - found favorite NativeCallableContactEntry list with given search.
     */
    ArrayList<DBContactPhoneEntry> getNativeCallableFavoriteContactEntryListWithSearch(String search, boolean withT9Search) {
        Log.add(TAG + ": getNativeCallableFavoriteContactEntryListWithSearch: search=", search, " withT9Search=", withT9Search);
        ArrayList<DBContactPhoneEntry> dbContactPhoneEntryList = new ArrayList<>();

        //Search in phone number
        final String searchT9Glob = NumberUtils.getT9GlobSearch(search);
        String searchNormalized = "%" + NumberUtils.normalizeNumber(search) + "%";
        search = "%" + search + "%";

        try {

            //Where subquery
            String selection;
            String[] searchTermsList;
            // Bound arguments must follow placeholder order, and that order differs between the
            // two branches: here the glob comes fourth, before the stripped-number pattern.
            if (withT9Search && !TextUtils.isEmpty(searchT9Glob)) {
                searchTermsList = new String[]{
                        searchNormalized, search, search, searchT9Glob, searchNormalized
                };
                // Only phone rows with IS_PRIMARY = 1 of starred contacts qualify, so a starred
                // contact with no primary number never appears here. The outer parentheses keep
                // all the OR alternatives under both AND conditions.
                selection = ContactsContract.Contacts.STARRED + " > 0"
                        + " AND " + ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " = 1"
                        + " AND ((" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?"
                        + " OR " + ContactsContract.Data.DATA1 + " LIKE ?)"
                        + " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                        + " OR REPLACE(" + ContactsContract.Contacts.DISPLAY_NAME + ", ' ', '')" + " GLOB ?"
                        + " OR " + REPLACE_PHONE_NUMBER_TO_NORMALIZE + " LIKE ?)";
            } else {
                searchTermsList = new String[]{
                        searchNormalized, search, search, searchNormalized
                };
                selection = ContactsContract.Contacts.STARRED + " > 0"
                        + " AND " + ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " = 1"
                        + " AND ((" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?"
                        + " OR " + ContactsContract.Data.DATA1 + " LIKE ?)"
                        + " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                        + " OR " + REPLACE_PHONE_NUMBER_TO_NORMALIZE + " LIKE ?)";
            }
            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

            //Query
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    selection,
                    searchTermsList,
                    orderBy);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry tempEntry = createPhoneEntry(cursor);
                            // Rows with an empty display name are dropped, as are rows equal to
                            // one already kept.
                            if (!TextUtils.isEmpty(tempEntry.displayName) && !dbContactPhoneEntryList.contains(tempEntry)) {
                                dbContactPhoneEntryList.add(tempEntry);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return dbContactPhoneEntryList;
    }

    /**
     * This method will return requested NativeContactEntry from given search text.
     *
     * @return - found NativeContactEntry list with given search.
     */
    ArrayList<DBContactPhoneEntry> getNativeContactListWithSearch(String search) {
        Log.add(TAG + ": getNativeContactListWithSearch");
        Map<Integer, DBContactPhoneEntry> dbContactPhoneEntryMap = new HashMap<>();
        try {
            //Search in phone number
            String searchNormalized = "%" + NumberUtils.normalizeNumber(search) + "%";
            search = "%" + search + "%";

            //Where subquery
            String selection = "(" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                    + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')"
                    + " OR (" + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                    + " AND (" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?"
                    + " OR " + ContactsContract.Data.DATA1 + " LIKE ?"
                    + " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                    + " OR " + REPLACE_PHONE_NUMBER_TO_NORMALIZE + " LIKE ?))";

            //Arg
            String[] selectionArg = new String[]{
                    search, searchNormalized, search, search, searchNormalized
            };

            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC"
                    + ", " + ContactsContract.Data.MIMETYPE + " ASC";

            Cursor cursor = cr.query(ContactsNativeDBHandler.CONTACT_DATA_DATABASE_URI, CONTACT_SEARCH_PROJECTION, selection, selectionArg, orderBy);

            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry tempEntry;
                            if (TextUtils.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                tempEntry = createPhoneEntry(cursor);
                            } else {
                                tempEntry = createStructuredNameEntry(cursor);
                            }
                            // Keyed by contact ID, so the result holds one entry per contact,
                            // built from the last row seen for it.
                            dbContactPhoneEntryMap.put(tempEntry.contactId, tempEntry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        ArrayList<DBContactPhoneEntry> result = new ArrayList<>(dbContactPhoneEntryMap.values());
        // HashMap values come back in no useful order, so the list is sorted again by name with
        // compareToIgnoreCase.
        Collections.sort(result, (lhs, rhs) -> lhs.displayName.compareToIgnoreCase(rhs.displayName));
        return result;
    }

    ArrayList<DBContactPhoneEntry> getNativeContactRootEntryList(int offset, int loadSize) {
        Log.add(TAG + ": getNativeContactRootEntryList: offset=", offset, " loadSize=", loadSize);
        ArrayList<DBContactPhoneEntry> entryList = new ArrayList<>();
        try {
            //Sorting
            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
            //Limit:
            sortOrder += " LIMIT " + loadSize;
            //Offset:
            sortOrder += " OFFSET " + offset;

            // The Contacts table has one row per aggregated contact, so here paging counts
            // contacts, not numbers.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    CONTACT_LIST_PROJECTION,
                    null, null, sortOrder);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry entry = createContactUriEntry(cursor);
                            // Nameless contacts are dropped after paging, so a page may return
                            // fewer than loadSize entries.
                            if (!TextUtils.isEmpty(entry.displayName) && !entryList.contains(entry)) {
                                entryList.add(entry);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return entryList;
    }

    ArrayList<DBContactPhoneEntry> getNativeContactRootEntryList(boolean withLimit) {
        Log.add(TAG + ": getNativeContactRootEntryList");
        ArrayList<DBContactPhoneEntry> dbContactPhoneEntryList = new ArrayList<>();

        try {
            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
            if (withLimit) {
                orderBy = orderBy + " LIMIT 50";
            }
            // Unlike the paged overload, nameless contacts are kept and no equality filter is
            // applied; ' LIMIT 50' caps the rows when asked.
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_LIST_PROJECTION, null, null, orderBy);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry entry = createContactUriEntry(cursor);
                            dbContactPhoneEntryList.add(entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return dbContactPhoneEntryList;
    }

    /**
     * This method will return requested favorite NativeContactEntry from given search text.
     *
     * @return - found NativeContactEntry list with given search.
     */
    ArrayList<DBContactPhoneEntry> getNativeFavoriteContactListWithSearch(String search) {
        Log.add(TAG + ": getNativeFavoriteContactListWithSearch");
        Map<Integer, DBContactPhoneEntry> dbContactPhoneEntryMap = new HashMap<>();
        try {
            //Search in phone number
            String searchNormalized = "%" + NumberUtils.normalizeNumber(search) + "%";
            search = "%" + search + "%";

            //Where subquery
            String selection = ContactsContract.Contacts.STARRED + "=1"
                    + " AND ((" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                    + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')"
                    + " OR (" + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                    + " AND (" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?"
                    + " OR " + ContactsContract.Data.DATA1 + " LIKE ?"
                    + " OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?"
                    + " OR " + REPLACE_PHONE_NUMBER_TO_NORMALIZE + " LIKE ?)))";

            //Arg
            String[] selectionArg = new String[]{
                    search, searchNormalized, search, search, searchNormalized
            };

            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC"
                    + ", " + ContactsContract.Data.MIMETYPE + " ASC";

            Cursor cursor = cr.query(ContactsNativeDBHandler.CONTACT_DATA_DATABASE_URI, CONTACT_SEARCH_PROJECTION, selection, selectionArg, orderBy);

            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry tempEntry;
                            if (TextUtils.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                tempEntry = createPhoneEntry(cursor);
                            } else {
                                tempEntry = createStructuredNameEntry(cursor);
                            }
                            dbContactPhoneEntryMap.put(tempEntry.contactId, tempEntry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        ArrayList<DBContactPhoneEntry> result = new ArrayList<>(dbContactPhoneEntryMap.values());
        Collections.sort(result, (lhs, rhs) -> lhs.displayName.compareToIgnoreCase(rhs.displayName));
        return result;
    }

    ArrayList<DBContactPhoneEntry> getNativeFavoriteContactRootEntryList() {
        Log.add(TAG + ": getNativeFavoriteContactRootEntryList");
        ArrayList<DBContactPhoneEntry> entryList = new ArrayList<>();
        try {
            //Order by
            String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
            //Where sub-query
            String selection = ContactsContract.Contacts.STARRED + "=" + 1;
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    CONTACT_LIST_PROJECTION,
                    selection, null, orderBy);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry entry = createContactUriEntry(cursor);
                            // Nameless starred contacts are left out, as are entries equal to one
                            // already kept.
                            if (!TextUtils.isEmpty(entry.displayName) && !entryList.contains(entry)) {
                                entryList.add(entry);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return entryList;
    }

    /**
     * Extract contactPhoneEntryList with the given contactId.
     *
     * @param contactId    Contact ID
     * @return             List of contact phone entries with the given contactId.
     */
    ArrayList<DBContactPhoneEntry> getNativePhoneContactFromContactId(int contactId) {
        Log.add(TAG + ": getNativePhoneContactFromContactId: contactId=", contactId);
        ArrayList<DBContactPhoneEntry> entryList = new ArrayList<>();
        Cursor cursor =null;

        try {
            // ID 0 skips the query and returns an empty list.
            if (contactId != 0) {
                final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // For ID 42 the selection reads contact_id=42 AND
                // mimetype='vnd.android.cursor.item/phone_v2'; the int is joined as text.
                final String selection = ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
                cursor =  cr.query(
                        uri, CONTACT_PHONE_PROJECTION,
                        selection, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // No duplicate filter here, so each phone row of the contact becomes
                            // an entry.
                            entryList.add(createPhoneEntry(cursor));
                        }while (cursor.moveToNext());
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.add(TAG + ": getNativePhoneContactFromContactId: exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entryList;
    }

    /**
     * Fetches list of contacts from contactListEntries
     */
    ArrayList<DBContactPhoneEntry> getPhoneContactFromContactEntryList(List<ContactListEntry> contactListEntries) {
        Log.add(TAG + ": getPhoneContactFromContactEntryList: contactListEntries.size=", contactListEntries.size());

        ArrayList<DBContactPhoneEntry> dbContactPhoneEntryList = new ArrayList<>();
        try {
            StringBuilder phoneDataSelectionBuilder = new StringBuilder();
            StringBuilder contactIdSelectionBuilder = new StringBuilder();
            List<String> contactIDList = new ArrayList<>();
            List<String> normalizedNumberList = new ArrayList<>();
            List<String> searchTermsList = new ArrayList<>();
            // Builds two lists of distinct values, numbers and contact IDs, with one placeholder
            // per value. Example: entries (5, '111'), (5, '222') and (7, '111') give numbers
            // ['111', '222'] and IDs ['5', '7'], so each IN list reads '?, ?'.
            for (ContactListEntry contactListEntry : contactListEntries) {
                boolean isFirst = contactListEntries.indexOf(contactListEntry) == 0;
                // The number is bound as given, without normalization, and is compared below
                // against both the NUMBER and NORMALIZED_NUMBER columns.
                if (!normalizedNumberList.contains(contactListEntry.number)) {
                    normalizedNumberList.add(contactListEntry.number);
                    phoneDataSelectionBuilder.append(isFirst ? "" : ", ").append("?");
                }
                if (!contactIDList.contains(String.valueOf(contactListEntry.contactId))) {
                    contactIDList.add(String.valueOf(contactListEntry.contactId));
                    contactIdSelectionBuilder.append(isFirst ? "" : ", ").append("?");
                }
            }
            // The number list is added twice because it fills two IN lists; arguments must go
            // numbers, numbers, IDs, then the MIME type, matching the placeholders in the
            // selection.
            searchTermsList.addAll(normalizedNumberList);
            searchTermsList.addAll(normalizedNumberList);
            searchTermsList.addAll(contactIDList);
            searchTermsList.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            // A row must match one of the numbers, in either column, and belong to one of the
            // listed contacts, so a number now stored on a contact outside the list is not
            // returned.
            String selection = "(" + ContactsContract.CommonDataKinds.Phone.NUMBER + " IN (" + phoneDataSelectionBuilder + ")"
                    + " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " IN (" + phoneDataSelectionBuilder + "))"
                    + " AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + contactIdSelectionBuilder + ")"
                    + " AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=?";
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PHONE_PROJECTION,
                    selection,
                    searchTermsList.toArray(new String[0]), null);
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DBContactPhoneEntry entry = createPhoneEntry(cursor);
                            if (!dbContactPhoneEntryList.contains(entry)) {
                                dbContactPhoneEntryList.add(entry);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return dbContactPhoneEntryList;
    }

    /**
     * Looks up the photo ID of the contact with the given contact_id
     *
     * @return photoId, 0 when not found
     */
    int getPhotoIdFromContactId(int contactId) {
        Log.add(TAG + ": getPhotoIdFromContactId: contactId=", contactId);
        Cursor cursor = null;
        int photoId = 0;
        try {
            // ID 0 returns 0 without querying; 0 is also returned when the contact has no photo or
            // does not exist.
            if (contactId != 0) {
                String selection = ContactsContract.Contacts._ID + "=" + contactId;
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        CONTACT_PHOTO_ID_PROJECTION,
                        selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    photoId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
                }
            }
        } catch (IllegalArgumentException e) {
            Log.add(TAG + ": getPhotoIdFromContactId: exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoId;
    }

    /**
     * This method will return list of recently deleted contact ID after given timestamp.
     */
    List<Integer> getRecentlyDeletedContacts(long timestamp) {
        Log.add(TAG + ": getRecentlyDeletedContacts: timestamp=", timestamp);
        ContentResolver contentResolver = context.getContentResolver();
        // No try surrounds the query or the parsing, so exceptions here reach the caller. The test
        // is strictly greater, so a deletion stamped exactly at timestamp is left out.
        Cursor cursor = contentResolver.query(ContactsContract.DeletedContacts.CONTENT_URI,
                new String[]{ContactsContract.DeletedContacts.CONTACT_ID},
                ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + ">?",
                new String[]{String.valueOf(timestamp)}, null);

        List<Integer> contactIds = new ArrayList<>();
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // CONTACT_ID is read as text and parsed, and duplicates are not filtered
                        // here.
                        contactIds.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.DeletedContacts.CONTACT_ID))));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * This method will return list of contact ID of contacts updated after given timestamp.
     */
    List<Integer> getRecentlyUpdatedContacts(long timestamp) {
        Log.add(TAG, ": getRecentlyUpdatedContacts: timestamp=" + timestamp);
        ContentResolver contentResolver = context.getContentResolver();
        // Also strictly greater: passing the value from getLastUpdatedContactTimeStamp returns
        // nothing until some contact changes again.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + ">?",
                new String[]{String.valueOf(timestamp)}, null);
        List<Integer> contactIds = new ArrayList<>();
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int contactId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                        // contains keeps the IDs unique, with a linear scan per row.
                        if (!contactIds.contains(contactId)) {
                            contactIds.add(contactId);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            } finally {
                cursor.close();
            }
        }
        return contactIds;
    }

    Bitmap getThumbnailAvatarFromContactId(int contactId) {
        Log.add(TAG + ": getThumbnailAvatarFromContactId: contactId=", contactId);
        Bitmap avatar = null;
        if (contactId > 0) {
            Uri uriContact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The photo sub-directory exposes the contact's photo data row; its PHOTO column holds
            // the thumbnail bytes, read as blob index 0 because it is the only projected column.
            Uri photoUri = Uri.withAppendedPath(uriContact, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            String vcardPhotoColumn = ContactsContract.Contacts.Photo.PHOTO;
            Cursor cursor = cr.query(photoUri, new String[]{vcardPhotoColumn}, null, null, null);


            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        byte[] bytes = cursor.getBlob(0);
                        // No photo gives no row or a null blob, and the method returns null; bytes
                        // that cannot be decoded also give null from decodeStream.
                        if (bytes != null) {
                            InputStream stream = new ByteArrayInputStream(bytes);
                            avatar = BitmapFactory.decodeStream(stream);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return avatar;
    }

    VCard getVCard(int contactId, Bitmap avatar) {
        // Builds the full card first, which costs one Data query for the contact; the given avatar
        // is passed to VCardHelper unchanged.
        ContactCardEntry contactCardEntry = getContactCardEntry(contactId);
        return VCardHelper.generateVCardFromContactCardEntry(contactCardEntry, avatar, false);
    }

    /**
     * Creates a ContactImportEntryList from a cursor
     */
    void populateContactImportEntryListFromCursor(ArrayList<ContactImportEntry> contactImportEntries, ArrayList<Integer> remainingNewContactIds, Cursor cursor) {
        Log.add(TAG + ": populateContactImportEntryListFromCursor: contactImportEntries.size=", contactImportEntries.size());
        // Rewinds the cursor itself and walks every row, converting only rows whose contact ID is
        // in remainingNewContactIds; each converted row becomes its own ContactImportEntry.
        if (cursor.moveToFirst()) {
            do {
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                if (remainingNewContactIds.contains(contactId)) {
                    ContactImportEntry contactImportEntry = new ContactImportEntry();
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
                    // Every row builds a root entry from its contact columns; a missing column is
                    // logged inside createContactRootEntryWithCursor and a partial root is used.
                    ContactRootEntry rootEntry = createContactRootEntryWithCursor(cursor);
                    FieldEntry entry = null;
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // newRootEntry is the same object as rootEntry, not a copy, so the name
                        // fields set below also land in the root passed as createField's first
                        // argument.
                        ContactRootEntry newRootEntry = rootEntry;
                        newRootEntry.namePrefix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                        newRootEntry.firstName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        newRootEntry.middleName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                        newRootEntry.lastName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        newRootEntry.nameSuffix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                        ContactsDBHelper.adaptNativeContactEntryToCustom(newRootEntry);
                        contactImportEntry.createField(rootEntry, newRootEntry);
                    } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        ContactPhoneEntry newPhoneEntry = new ContactPhoneEntry();
                        newPhoneEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE;
                        newPhoneEntry.contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        newPhoneEntry.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        newPhoneEntry.numberType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        newPhoneEntry.numberNotFormatted = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        newPhoneEntry.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                        newPhoneEntry.normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                        newPhoneEntry.numberLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        newPhoneEntry.isPrimaryNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) > 0;
                        newPhoneEntry.isSuperPrimaryNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0;
                        // Only sets true, so isStarred keeps its default otherwise.
                        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1) {
                            newPhoneEntry.isStarred = true;
                        }
                        if (null == newPhoneEntry.numberLabel)
                            newPhoneEntry.numberLabel = ContactsDBHelper.getPhoneTypeStringFromInt(newPhoneEntry.numberType);
                        if (null == newPhoneEntry.normalizedNumber)
                            newPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(newPhoneEntry.numberNotFormatted);
                        // Formats the normalized number, whereas the card path formats the raw
                        // number.
                        newPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(newPhoneEntry.normalizedNumber);
                        ContactsDBHelper.adaptNativeContactEntryToCustom(newPhoneEntry);
                        // The phone branch calls createField directly and leaves entry null, so
                        // the shared block below does not add the row a second time.
                        contactImportEntry.createField(rootEntry, newPhoneEntry);
                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new EmailEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE;
                        ((EmailEntry) entry).email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        ((EmailEntry) entry).emailType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE));
                        ((EmailEntry) entry).emailLabel = ContactsDBHelper.getEmailTypeStringFromInt(((EmailEntry) entry).emailType);
                    } else if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equals(mimeType)) {
                        entry = new SipAddressEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE;
                        ((SipAddressEntry) entry).sipAddress = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
                    } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new AddressEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE;
                        ((AddressEntry) entry).address = getAddress(cursor);
                        ((AddressEntry) entry).addressType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                        ((AddressEntry) entry).addressLabel = ContactsDBHelper.getAddressTypeStringFromInt(((AddressEntry) entry).addressType);
                    } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new WebsiteEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE;
                        ((WebsiteEntry) entry).url = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL));
                    } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new OrganizationEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE;
                        ((OrganizationEntry) entry).organization = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        ((OrganizationEntry) entry).organizationRole = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
                    } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new EventEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE;
                        ((EventEntry) entry).startDate = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));
                        ((EventEntry) entry).eventType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE));
                        ((EventEntry) entry).eventLabel = ContactsDBHelper.getEventTypeStringFromInt(((EventEntry) entry).eventType);
                    } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new PhotoEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE;
                        long photoId;
                        if ((photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID))) > 0) {
                            ((PhotoEntry) entry).photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId).toString();
                        }
                        ((PhotoEntry) entry).photoThumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO));
                    } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        entry = new NoteEntry();
                        entry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE;
                        ((NoteEntry) entry).note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE));
                    }
                    // Other MIME types leave entry null and add no field for that row.
                    if (null != entry) {
                        ContactsDBHelper.adaptNativeContactEntryToCustom(entry);
                        contactImportEntry.createField(rootEntry, entry);
                    }
                    // The import entry is kept only when createField has set both fieldToImport
                    // and rootEntry; a row that yields no field is discarded.
                    if ((null != contactImportEntry.fieldToImport) && (null != contactImportEntry.rootEntry)) {
                        contactImportEntries.add(contactImportEntry);
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * This method will update mark as favorite or not for given contactId.
     *
     * @param isFavorite - true to mark the contact as favorite
     * @param contactId  - DB contact ID
     * @return - request result
     */
    boolean updateContactFavoriteStatus(boolean isFavorite, int contactId) {
        Log.add(TAG + ": updateContactFavoriteStatus: contactId=", contactId, " isFavorite=", isFavorite);
        try {
            ContentValues values = new ContentValues();
            // Writes STARRED as 1 or 0 on the aggregated contact row; true means at least one row
            // changed, so an unknown ID returns false.
            values.put(ContactsContract.Contacts.STARRED, isFavorite ? 1 : 0);
            String[] selectionArgs = new String[]{String.valueOf(contactId)};
            int result = cr.update(ContactsContract.Contacts.CONTENT_URI, values, "_id=?", selectionArgs);
            return result > 0;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Updates the default number of the contact with the given contactId and number
     *
     * @param contactId          -DB contact ID
     * @param numberNotFormatted - non formatted number
     * @return - request result
     */
    boolean updateDefaultNumberStatus(int contactId, String numberNotFormatted) {
        Log.add(TAG, ": updateDefaultNumberStatus: contactId=" + contactId + ", numberNotFormatted=" + numberNotFormatted);
        try {
            // The two operations run in order in a single applyBatch: first both primary flags are
            // cleared on all the contact's phone rows, then set on the rows whose data1 equals
            // numberNotFormatted. An empty number only clears, which leaves the contact with no
            // default number.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Update all phone numbers to non-primary for this contact.
            operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection("contact_id=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
                    .withValue(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 0)
                    .withValue(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 0)
                    .build());
            // Update the selected phone number as primary for this contact.
            if (!TextUtils.isEmpty(numberNotFormatted)) {
                // data1 must equal the stored text exactly, so '+1 555 0100' does not match
                // '+15550100', and this selection has no MIME type test.
                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection("contact_id=? AND data1=?", new String[]{String.valueOf(contactId), numberNotFormatted})
                        .withValue(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, 1)
                        .withValue(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY, 1)
                        .build());
            }
            ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);
            Log.add(TAG + ": updateDefaultNumberStatus: result.size=", result.length);
            // Returns true whenever the batch did not throw, even if the second update matched no
            // row; the per-operation results are only logged.
            return true;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return false;
    }
}
