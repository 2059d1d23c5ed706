/*
 * Keeps one Contact per address in a static cache and fills in its name and contact id lazily from
 * the contacts provider. get looks in the cache, then in the storeNumber table, and only then
 * creates and caches a new entry; the provider lookup runs when the entry is not loaded yet or a
 * reload is asked for. init must set the context first; otherwise load marks entries loaded
 * without querying and they stay unnamed until reloaded.
 */
package com.pelvatix.bvolte.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.TelephonyUtil;

import java.util.HashMap;
import java.util.Locale;

import app.platform.common.util.logging.Log2;

/**
 * A message address with what the phone's contacts know of it: name and contact id. Contacts are
 * cached by address; the carrier's verified numbers (store numbers) carry their own name.
 */
public class Contact {

    /**
     * Holds the application context when there is one, so the static field does not keep an
     * activity alive.
     */
    private static Context context;
    /**
     * Entries are only ever added here, never removed.
     */
    private static final HashMap<String, Contact> cache = new HashMap<String, Contact>();

    private final String number;
    private String name;
    private long contactId;
    private long recipientId;
    private boolean numberModified;
    private boolean loaded;

    private Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** A contact of the carrier with the name it is shown under. */
    public static Contact getVZVerifiedContact(String name, String number) {
        Contact contact = new Contact(number, name);
        // Marked loaded so that get skips the contacts lookup that could overwrite the given name,
        // unless reload is passed.
        contact.loaded = true;
        return contact;
    }

    public static Contact get(String number, boolean canBlock) {
        return get(number, canBlock, false);
    }

    /**
     * Returns the contact of the address, looking it up in the phone's contacts the first time, or
     * again when reload is set.
     */
    public static Contact get(String number, boolean canBlock, boolean reload) {
        if (number == null) {
            // Null becomes the empty-string key, so all null addresses share one cached entry,
            // which load leaves without a name.
            number = "";
        }
        Contact contact;
        synchronized (cache) {
            contact = cache.get(number);
            if (contact == null) {
                // storeNumber entries are returned but not put into the cache, so every call
                // checks the cache and then this table again.
                contact = VerizonStoreNumber.storeNumber.get(number);
            }
            if (contact == null) {
                contact = new Contact(number, null);
                cache.put(number, contact);
            }
        }
        // The lookup runs after the cache lock is released, so a slow provider query does not hold
        // up other callers of get.
        if (!contact.loaded || reload) {
            contact.load();
        }
        return contact;
    }

    private void load() {
        // Set before the early returns, so an entry that is empty, an e-mail address, or loaded
        // without a context is not tried again by later get calls.
        loaded = true;
        if (context == null || TextUtils.isEmpty(number) || isEmail()) {
            return;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            // Only the first matching row is used when several contacts share the number.
            if (c != null && c.moveToFirst()) {
                contactId = c.getLong(0);
                name = c.getString(1);
            } else if (c != null && contactId != 0) {
                contactId = 0;
                name = null;
            }
        } catch (Exception e) {
            // A failed query is only logged; the entry stays marked loaded with the values it
            // already had.
            Log2.warn(Contact.class, "load: lookup failed for " + number, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The number in the national format for display. */
    public static String formatAll(String number) {
        if (number == null || TelephonyUtil.isEmailAddress(number)) {
            return number;
        }
        // Formats for the default locale's country; when formatNumber returns null the raw text is
        // returned instead.
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    /** Name of the phone's owner from the profile, or null. */
    public static String getMyName() {
        if (context == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[] { ContactsContract.Profile.DISPLAY_NAME }, null, null, null);
            // With no profile row the result is null rather than an empty string.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            Log2.warn(Contact.class, "getMyName: no profile", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getNumber() {
        return number;
    }

    /** The contact's name, or the formatted number when the address is not in the contacts. */
    public String getName() {
        // An empty name counts as missing, so the formatted number is shown instead.
        return !TextUtils.isEmpty(name) ? name : formatAll(number);
    }

    public long getContactId() {
        return contactId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public boolean isEmail() {
        return TelephonyUtil.isEmailAddress(number);
    }

    public boolean isNumberModified() {
        return numberModified;
    }

    public void setIsNumberModified(boolean modified) {
        numberModified = modified;
    }

    @Override
    public String toString() {
        return "Contact [number=" + number + ", name=" + name + ", contactId=" + contactId + "]";
    }
}
