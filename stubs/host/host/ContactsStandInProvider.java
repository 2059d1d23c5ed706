package host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.shadows.ShadowSystem;

/**
 * Stand-in for the phone's own contacts provider (authority com.android.contacts,
 * {@link ContactsContract#AUTHORITY}), for the host under Robolectric. One in-memory SQLite
 * database: contacts, raw_contacts (one contact per raw contact, no aggregation), data and
 * deleted_contacts, with the joined data view that Data, Phone and PhoneLookup read.
 * It keeps what is inserted (raw contacts, then their data rows, the usual ContentProviderOperation
 * way) and answers queries on it; the contact's display name, photo, starred flag and
 * last-updated time follow its data as on a phone, and a deleted contact is listed in
 * deleted_contacts.
 *
 * URIs: contacts, contacts/#, contacts/#/photo, contacts/#/display_photo (file),
 * contacts/as_vcard/* (file: the vCard of the contact with that lookup key), raw_contacts,
 * raw_contacts/#, data, data/#, data/phones, data/phones/#, phone_lookup/* (number, loose match),
 * deleted_contacts, profile (no profile: empty).
 */
public class ContactsStandInProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_PHOTO = 3;
    private static final int CONTACTS_DISPLAY_PHOTO = 4;
    private static final int CONTACTS_AS_VCARD = 5;
    private static final int RAW_CONTACTS = 10;
    private static final int RAW_CONTACTS_ID = 11;
    private static final int DATA = 20;
    private static final int DATA_ID = 21;
    private static final int PHONES = 22;
    private static final int PHONES_ID = 23;
    private static final int PHONE_LOOKUP = 30;
    private static final int DELETED_CONTACTS = 40;
    private static final int PROFILE = 50;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/#/display_photo", CONTACTS_DISPLAY_PHOTO);
        MATCHER.addURI(a, "contacts/as_vcard/*", CONTACTS_AS_VCARD);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONES_ID);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "deleted_contacts", DELETED_CONTACTS);
        MATCHER.addURI(a, "profile", PROFILE);
    }

    private static final String CONTACT_URI_PREFIX = "'content://" + ContactsContract.AUTHORITY + "/contacts/'";

    private SQLiteOpenHelper helper;
    private boolean inBatch;
    private boolean changedInBatch;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // A null name gives an in-memory database, which is emptied when shutdown closes the
            // helper; the phone's provider keeps its contacts on disk.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " photo_id INTEGER, starred INTEGER DEFAULT 0, lookup TEXT,"
                    + " contact_last_updated_timestamp INTEGER)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
            StringBuilder dataColumns = new StringBuilder();
            for (int i = 1; i <= 14; i++) {
                dataColumns.append(", data").append(i).append(" TEXT");
            }
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0"
                    + dataColumns + ", data15 BLOB)");
            db.execSQL("CREATE TABLE deleted_contacts (contact_id INTEGER PRIMARY KEY,"
                    + " contact_deleted_timestamp INTEGER)");
            String photoUri = "CASE WHEN contacts.photo_id IS NULL THEN NULL ELSE " + CONTACT_URI_PREFIX
                    + " || contacts._id || '/display_photo' END";
            String photoThumbUri = "CASE WHEN contacts.photo_id IS NULL THEN NULL ELSE " + CONTACT_URI_PREFIX
                    + " || contacts._id || '/photo' END";
            // Only these contact columns exist. A projection naming another column of the phone's
            // Contacts table, such as has_phone_number or custom_ringtone, fails in SQLite here.
            db.execSQL("CREATE VIEW view_contacts AS SELECT contacts._id AS _id, display_name, photo_id, starred,"
                    + " lookup, contact_last_updated_timestamp, " + photoUri + " AS photo_uri, "
                    + photoThumbUri + " AS photo_thumb_uri FROM contacts");
            StringBuilder dataSelect = new StringBuilder();
            for (int i = 1; i <= 15; i++) {
                dataSelect.append(", data.data").append(i).append(" AS data").append(i);
            }
            db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id,"
                    + " raw_contacts.contact_id AS contact_id, data.mimetype AS mimetype,"
                    + " data.is_primary AS is_primary, data.is_super_primary AS is_super_primary" + dataSelect + ","
                    + " contacts.display_name AS display_name, contacts.photo_id AS photo_id,"
                    + " contacts.starred AS starred, contacts.lookup AS lookup,"
                    + " contacts.contact_last_updated_timestamp AS contact_last_updated_timestamp,"
                    + " " + photoUri + " AS photo_uri, " + photoThumbUri + " AS photo_thumb_uri"
                    + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
                    + " JOIN contacts ON contacts._id = raw_contacts.contact_id");
            // PhoneLookup's columns: _id is the contact's id.
            db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, _id AS data_id,"
                    + " display_name, data2 AS type, data1 AS number, data4 AS normalized_number, data3 AS label,"
                    + " lookup, starred, photo_id, photo_uri, photo_thumb_uri"
                    + " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        // For data/# the phone's provider answers with the row's own mimetype; here that case
        // falls to default and gives null.
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case CONTACTS_AS_VCARD:
                return ContactsContract.Contacts.CONTENT_VCARD_TYPE;
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case PHONES:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        String[] whereArgs = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "view_contacts";
                break;
            case CONTACTS_ID:
                table = "view_contacts";
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CONTACTS_PHOTO:
                table = "view_data";
                where = "_id = (SELECT photo_id FROM contacts WHERE _id = ?)";
                whereArgs = new String[]{uri.getPathSegments().get(1)};
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case RAW_CONTACTS_ID:
                table = "raw_contacts";
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case DATA:
                table = "view_data";
                break;
            case DATA_ID:
                table = "view_data";
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case PHONES:
                table = "view_data";
                where = "mimetype = ?";
                whereArgs = new String[]{Phone.CONTENT_ITEM_TYPE};
                break;
            case PHONES_ID:
                table = "view_data";
                where = "mimetype = ? AND _id = ?";
                whereArgs = new String[]{Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()};
                break;
            case PHONE_LOOKUP:
                table = "view_phone_lookup";
                List<String> dataIds = matchingPhoneRows(uri.getLastPathSegment());
                where = "data_id IN (" + placeholders(dataIds.size()) + ")";
                whereArgs = dataIds.toArray(new String[0]);
                break;
            case DELETED_CONTACTS:
                table = "deleted_contacts";
                break;
            case PROFILE:
                // The phone has no owner's profile.
                return new MatrixCursor(projection != null ? projection
                        : new String[]{ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db().query(table, projection, and(where, selection), join(whereArgs, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Ids of the phone data rows whose number matches the given one (PhoneNumberUtils loose compare). */
    private List<String> matchingPhoneRows(String number) {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db().query("data", new String[]{"_id", "data1"}, "mimetype = ?",
                new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                String stored = cursor.getString(1);
                if (stored != null && PhoneNumberUtils.compare(stored, number)) {
                    ids.add(cursor.getString(0));
                }
            }
        }
        return ids;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db();
        ContentValues row = new ContentValues(values != null ? values : new ContentValues());
        Uri result;
        long contactId;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                // One contact per raw contact; its lookup key is made from its id.
                long rawId = db.insertOrThrow("raw_contacts", null, row);
                ContentValues contact = new ContentValues();
                contact.put("starred", row.getAsInteger("starred") != null ? row.getAsInteger("starred") : 0);
                contactId = db.insertOrThrow("contacts", null, contact);
                contact.clear();
                contact.put("lookup", "stand-in-" + contactId);
                db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(contactId)});
                ContentValues raw = new ContentValues();
                raw.put("contact_id", contactId);
                db.update("raw_contacts", raw, "_id = ?", new String[]{String.valueOf(rawId)});
                result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
                break;
            }
            case DATA:
            case PHONES: {
                if (MATCHER.match(uri) == PHONES) {
                    row.put("mimetype", Phone.CONTENT_ITEM_TYPE);
                }
                Long rawId = row.getAsLong("raw_contact_id");
                contactId = rawId == null ? -1 : contactOfRaw(rawId);
                if (contactId < 0 || row.getAsString("mimetype") == null) {
                    throw new IllegalArgumentException("raw_contact_id and mimetype are required: " + row);
                }
                fillDerivedColumns(row);
                long dataId = db.insertOrThrow("data", null, row);
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                break;
            }
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        refreshContact(contactId);
        changed();
        return result;
    }

    /** As the phone's provider does: splits a given full name into its parts or builds it from them, and fills a phone row's normalized number. */
    private static void fillDerivedColumns(ContentValues row) {
        String mimetype = row.getAsString("mimetype");
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String full = row.getAsString(StructuredName.DISPLAY_NAME);
            boolean hasParts = false;
            for (String part : new String[]{StructuredName.PREFIX, StructuredName.GIVEN_NAME,
                    StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX}) {
                hasParts |= !TextUtils.isEmpty(row.getAsString(part));
            }
            if (!TextUtils.isEmpty(full) && !hasParts) {
                // The phone's provider splits names by locale rules that recognise prefixes and
                // suffixes such as Dr. or Jr. Here the first word is always the given name, the
                // last the family name, and those between the middle name: "Dr. Ann Lee" gives
                // given Dr., middle Ann, family Lee.
                String[] words = full.trim().split("\\s+");
                row.put(StructuredName.GIVEN_NAME, words[0]);
                if (words.length > 1) {
                    row.put(StructuredName.FAMILY_NAME, words[words.length - 1]);
                }
                if (words.length > 2) {
                    row.put(StructuredName.MIDDLE_NAME, TextUtils.join(" ", Arrays.copyOfRange(words, 1, words.length - 1)));
                }
            } else if (TextUtils.isEmpty(full) && hasParts) {
                List<String> parts = new ArrayList<>();
                for (String part : new String[]{StructuredName.PREFIX, StructuredName.GIVEN_NAME,
                        StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX}) {
                    if (!TextUtils.isEmpty(row.getAsString(part))) {
                        parts.add(row.getAsString(part));
                    }
                }
                // The phone's provider orders the parts by the name's style and puts the family
                // name first for some scripts. Here the order is always prefix, given, middle,
                // family, suffix: given Ann and family Lee give "Ann Lee".
                row.put(StructuredName.DISPLAY_NAME, TextUtils.join(" ", parts));
            }
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String number = row.getAsString(Phone.NUMBER);
            if (number != null && row.getAsString(Phone.NORMALIZED_NUMBER) == null) {
                String country = Locale.getDefault().getCountry();
                // The phone's provider takes the country from its country detector; here it is the
                // default locale's country, or US when the locale has none. A number that
                // formatNumberToE164 cannot parse gets a null normalized number.
                row.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.formatNumberToE164(number,
                        TextUtils.isEmpty(country) ? "US" : country));
            }
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int count;
        List<Long> contactIds;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_ID: {
                boolean one = MATCHER.match(uri) == CONTACTS_ID;
                String where = one ? "_id = ?" : null;
                String[] whereArgs = one ? new String[]{uri.getLastPathSegment()} : null;
                contactIds = ids("contacts", "_id", and(where, selection), join(whereArgs, selectionArgs));
                ContentValues contact = new ContentValues();
                // Only starred is written. Other columns the phone's provider updates on a
                // contact, such as custom_ringtone or send_to_voicemail, are dropped; with no
                // starred the count is 0, and only the refresh of the matched contacts below runs.
                if (values.containsKey("starred")) {
                    contact.put("starred", values.getAsInteger("starred"));
                }
                count = contact.size() == 0 ? 0 : db.update("contacts", contact, inIds("_id", contactIds), idArgs(contactIds));
                if (contact.size() > 0) {
                    db.update("raw_contacts", contact, inIds("contact_id", contactIds), idArgs(contactIds));
                }
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID: {
                boolean one = MATCHER.match(uri) == RAW_CONTACTS_ID;
                String where = one ? "_id = ?" : null;
                String[] whereArgs = one ? new String[]{uri.getLastPathSegment()} : null;
                List<Long> rawIds = ids("raw_contacts", "_id", and(where, selection), join(whereArgs, selectionArgs));
                contactIds = ids("raw_contacts", "contact_id", inIds("_id", rawIds), idArgs(rawIds));
                count = db.update("raw_contacts", values, inIds("_id", rawIds), idArgs(rawIds));
                if (values.containsKey("starred")) {
                    ContentValues contact = new ContentValues();
                    contact.put("starred", values.getAsInteger("starred"));
                    db.update("contacts", contact, inIds("_id", contactIds), idArgs(contactIds));
                }
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID: {
                List<Long> dataIds = dataIds(uri, selection, selectionArgs);
                contactIds = ids("view_data", "contact_id", inIds("_id", dataIds), idArgs(dataIds));
                count = db.update("data", values, inIds("_id", dataIds), idArgs(dataIds));
                break;
            }
            default:
                throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        for (long contactId : contactIds) {
            refreshContact(contactId);
        }
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_ID: {
                boolean one = MATCHER.match(uri) == CONTACTS_ID;
                String where = one ? "_id = ?" : null;
                String[] whereArgs = one ? new String[]{uri.getLastPathSegment()} : null;
                List<Long> contactIds = ids("contacts", "_id", and(where, selection), join(whereArgs, selectionArgs));
                List<Long> rawIds = ids("raw_contacts", "_id", inIds("contact_id", contactIds), idArgs(contactIds));
                db.delete("data", inIds("raw_contact_id", rawIds), idArgs(rawIds));
                db.delete("raw_contacts", inIds("_id", rawIds), idArgs(rawIds));
                count = deleteContacts(contactIds);
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID: {
                boolean one = MATCHER.match(uri) == RAW_CONTACTS_ID;
                String where = one ? "_id = ?" : null;
                String[] whereArgs = one ? new String[]{uri.getLastPathSegment()} : null;
                List<Long> rawIds = ids("raw_contacts", "_id", and(where, selection), join(whereArgs, selectionArgs));
                List<Long> contactIds = ids("raw_contacts", "contact_id", inIds("_id", rawIds), idArgs(rawIds));
                db.delete("data", inIds("raw_contact_id", rawIds), idArgs(rawIds));
                // On a phone, deleting a raw contact of a synced account only sets its deleted
                // flag until its sync adapter removes it. Here the raw contact and its data rows
                // always go at once.
                count = db.delete("raw_contacts", inIds("_id", rawIds), idArgs(rawIds));
                // A contact goes with its last raw contact.
                deleteContacts(ids("contacts", "_id", inIds("_id", contactIds)
                        + " AND _id NOT IN (SELECT contact_id FROM raw_contacts)", idArgs(contactIds)));
                for (long contactId : contactIds) {
                    refreshContact(contactId);
                }
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID: {
                List<Long> dataIds = dataIds(uri, selection, selectionArgs);
                List<Long> contactIds = ids("view_data", "contact_id", inIds("_id", dataIds), idArgs(dataIds));
                count = db.delete("data", inIds("_id", dataIds), idArgs(dataIds));
                for (long contactId : contactIds) {
                    refreshContact(contactId);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        if (count > 0) {
            changed();
        }
        return count;
    }

    /** Runs the operations in one transaction and tells observers once, as the phone's provider does. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        inBatch = true;
        changedInBatch = false;
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            inBatch = false;
            if (changedInBatch) {
                changed();
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] content;
        switch (MATCHER.match(uri)) {
            case CONTACTS_PHOTO:
            case CONTACTS_DISPLAY_PHOTO:
                // Both URIs return the same data15 blob. On a phone, display_photo can be a larger
                // picture than the thumbnail under photo.
                content = photoOf(Long.parseLong(uri.getPathSegments().get(1)));
                break;
            case CONTACTS_AS_VCARD:
                content = vCardOf(uri.getLastPathSegment());
                break;
            default:
                throw new FileNotFoundException("No file at " + uri);
        }
        if (content == null) {
            throw new FileNotFoundException("No file at " + uri);
        }
        try {
            File file = File.createTempFile("contacts-stand-in", null, getContext().getCacheDir());
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private byte[] photoOf(long contactId) {
        try (Cursor cursor = db().rawQuery("SELECT data15 FROM data WHERE _id = (SELECT photo_id FROM contacts WHERE _id = ?)",
                new String[]{String.valueOf(contactId)})) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    /** The vCard 3.0 of the contact with this lookup key: name, numbers, e-mail addresses, organisation and note. */
    private byte[] vCardOf(String lookupKey) {
        StringBuilder card = new StringBuilder();
        try (Cursor cursor = db().query("view_data", null, "lookup = ?", new String[]{lookupKey}, null, null, "_id")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            card.append("BEGIN:VCARD\r\nVERSION:3.0\r\n");
            card.append("FN:").append(escape(cursor.getString(cursor.getColumnIndexOrThrow("display_name")))).append("\r\n");
            do {
                String mimetype = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
                String data1 = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    card.append("N:").append(escape(cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME))))
                            .append(';').append(escape(cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME))))
                            .append(';').append(escape(cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME))))
                            .append(';').append(escape(cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.PREFIX))))
                            .append(';').append(escape(cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.SUFFIX))))
                            .append("\r\n");
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE));
                    String vType = type == Phone.TYPE_HOME ? "HOME" : type == Phone.TYPE_WORK ? "WORK"
                            : type == Phone.TYPE_MOBILE ? "CELL" : "VOICE";
                    card.append("TEL;TYPE=").append(vType).append(':').append(escape(data1)).append("\r\n");
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    card.append("EMAIL;TYPE=INTERNET:").append(escape(data1)).append("\r\n");
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    card.append("ORG:").append(escape(data1)).append("\r\n");
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE));
                    if (!TextUtils.isEmpty(title)) {
                        card.append("TITLE:").append(escape(title)).append("\r\n");
                    }
                } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype) && !TextUtils.isEmpty(data1)) {
                    card.append("NOTE:").append(escape(data1)).append("\r\n");
                }
            } while (cursor.moveToNext());
            card.append("END:VCARD\r\n");
        }
        return card.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /** Brings the contact's display name, photo and last-updated time in line with its data. */
    private void refreshContact(long contactId) {
        if (contactId < 0) {
            return;
        }
        SQLiteDatabase db = db();
        String[] id = {String.valueOf(contactId)};
        String name = null;
        int nameRank = 0;
        Long photoId = null;
        try (Cursor cursor = db.rawQuery("SELECT data._id, mimetype, data1, data15 FROM data"
                + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id WHERE raw_contacts.contact_id = ?"
                + " ORDER BY data.is_super_primary DESC, data._id", id)) {
            while (cursor.moveToNext()) {
                String mimetype = cursor.getString(1);
                String data1 = cursor.getString(2);
                // The phone ranks a name over an organisation, over a number, over an e-mail address.
                int rank = StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) ? 4
                        : Organization.CONTENT_ITEM_TYPE.equals(mimetype) ? 3
                        : Phone.CONTENT_ITEM_TYPE.equals(mimetype) ? 2
                        : Email.CONTENT_ITEM_TYPE.equals(mimetype) ? 1 : 0;
                if (rank > nameRank && !TextUtils.isEmpty(data1)) {
                    name = data1;
                    nameRank = rank;
                }
                // A photo row counts only when it has a blob in data15. On a phone a photo can
                // also be held as a file id in data14 (Photo.PHOTO_FILE_ID).
                if (photoId == null && Photo.CONTENT_ITEM_TYPE.equals(mimetype) && !cursor.isNull(3)) {
                    photoId = cursor.getLong(0);
                }
            }
        }
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("photo_id", photoId);
        contact.put("contact_last_updated_timestamp", ShadowSystem.currentTimeMillis());
        db.update("contacts", contact, "_id = ?", id);
    }

    private int deleteContacts(List<Long> contactIds) {
        SQLiteDatabase db = db();
        long now = ShadowSystem.currentTimeMillis();
        for (long contactId : contactIds) {
            ContentValues deleted = new ContentValues();
            deleted.put("contact_id", contactId);
            deleted.put("contact_deleted_timestamp", now);
            db.insertWithOnConflict("deleted_contacts", null, deleted, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return db.delete("contacts", inIds("_id", contactIds), idArgs(contactIds));
    }

    private long contactOfRaw(long rawId) {
        List<Long> contactIds = ids("raw_contacts", "contact_id", "_id = ?", new String[]{String.valueOf(rawId)});
        return contactIds.isEmpty() ? -1 : contactIds.get(0);
    }

    private List<Long> dataIds(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = null;
        String[] whereArgs = null;
        if (match == PHONES || match == PHONES_ID) {
            where = "mimetype = ?";
            whereArgs = new String[]{Phone.CONTENT_ITEM_TYPE};
        }
        if (match == DATA_ID || match == PHONES_ID) {
            where = and(where, "_id = ?");
            whereArgs = join(whereArgs, new String[]{uri.getLastPathSegment()});
        }
        return ids("view_data", "_id", and(where, selection), join(whereArgs, selectionArgs));
    }

    private List<Long> ids(String table, String column, String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db().query(true, table, new String[]{column}, selection, selectionArgs,
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    ids.add(cursor.getLong(0));
                }
            }
        }
        return ids;
    }

    private void changed() {
        if (inBatch) {
            changedInBatch = true;
            return;
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
    }

    private static String inIds(String column, List<Long> ids) {
        return column + " IN (" + placeholders(ids.size()) + ")";
    }

    private static String[] idArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }

    private static String placeholders(int count) {
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < count; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        return in.toString();
    }

    static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return "(" + a + ") AND (" + b + ")";
    }

    static String[] join(String[] a, String[] b) {
        if (a == null || a.length == 0) {
            return b;
        }
        if (b == null || b.length == 0) {
            return a;
        }
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
