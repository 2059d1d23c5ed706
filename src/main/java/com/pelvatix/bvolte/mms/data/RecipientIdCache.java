/*
 * Keeps an in-memory map from recipient ids to address strings so ids can be found without a
 * database query for each lookup. When the single instance is created, it starts a low-priority
 * thread that loads every id and address from AddressQuery into the map. getRecipientId scans the
 * map and, on a miss when forced, asks the message store and caches the result; updateNumbers
 * replaces cached addresses for contacts marked as modified. All reads and writes of the map and
 * the loading flag synchronize on the map itself.
 */
package com.pelvatix.bvolte.mms.data;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.pelvatix.bvolte.mms.db.AddressQuery;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.util.LowPriThread;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RecipientIdCache {
    private static RecipientIdCache sInstance;
    private final Context mContext;
    private final MessageStore msgStore;
    private final Map<Long, String> mCache = new HashMap<Long, String>();
    /**
     * Set while fill runs, so a second fill returns at once instead of loading twice.
     */
    private boolean mLoadingAddress = false;

    @SuppressLint("UseSparseArrays")
    private RecipientIdCache(Context context) {
        mContext = context;
        msgStore = ApplicationSettings.getInstance(mContext)
                .getMessageStore();

        // Load the address cache in the background
        new LowPriThread(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        }).start();
    }

    /**
     * The query runs outside the lock, but the map is cleared and refilled inside one locked
     * block, so a lookup sees either the old or the full new contents; the flag is reset in
     * finally so a failed query doesn't block later loads.
     */
    private void fill() {
        Cursor cursor = null;
        Log2.d(RecipientIdCache.class, "fill: begin");
        synchronized (mCache) {
            if (mLoadingAddress) {
                return;
            }
            mLoadingAddress = true;
        }

        try {
            cursor = new AddressQuery(mContext).runQuery(null, 0);
            if (cursor != null) {
                synchronized (mCache) {
                    mCache.clear();
                    while (cursor.moveToNext()) {
                        // Column 0 is taken as the id and column 1 as the address.
                        long id = cursor.getLong(0);
                        String number = cursor.getString(1);
                        mCache.put(id, number);
                    }
                }
            } else {
                Log2.error(RecipientIdCache.class, "null cursor from AddressQuery");
            }
        } catch (Exception e) {
            Log2.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            synchronized (mCache) {
                mLoadingAddress = false;
            }
        }
        Log2.d(RecipientIdCache.class, "fill: end: size = " + mCache.size());
    }

    public static class Entry {
        public Entry(long id, String number) {
            this.id = id;
            this.number = number;
        }
        public long id;
        public String number;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * kept in the static instance from then on.
     */
    public synchronized static RecipientIdCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecipientIdCache(context);
        }
        return sInstance;
    }

    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    /**
     * Returns the id of the first cached address equal to number, or -1 when none matches and
     * forceUpdate is false.
     */
    public long getRecipientId(String number, boolean forceUpdate) {
        boolean cacheHit = false;
        long id = -1;
        synchronized(mCache) {
            // Only an optional leading plus followed by digits, commas, parentheses and hyphens
            // (after removing whitespace) count as a number; a null number throws here.
            boolean isNumberCheck = Pattern.matches("\\+?[0-9,),(,-]+", number.replaceAll("\\s+", ""));
            for (Long key : mCache.keySet()) {
                if (isNumberCheck) {
                    // Phone-like input is matched loosely: "+1 (555) 010-0000" passes the pattern
                    // and is compared with PhoneNumberUtils.compare, while input containing
                    // letters falls to a case-insensitive exact match. HashMap order decides which
                    // id wins when several addresses match.
                    if (PhoneNumberUtils.compare(number, mCache.get(key))) {
                        cacheHit = true;
                        id = key;
                        break;
                    }
                } else {
                    if (number.equalsIgnoreCase(mCache.get(key))) {
                        cacheHit = true;
                        id = key;
                        break;
                    }
                }

            }
        }

        if (!cacheHit && forceUpdate) {
            ArrayList<String> numList = new ArrayList<>(1);
            numList.add(number);
            List<Long> ids = msgStore.getAddressIds(numList);
            if (ids != null) {
                id = ids.get(0);
                synchronized (mCache) {
                    mCache.put(id, number);
                }
            }
        }

        Log2.d(RecipientIdCache.class, "getRecipientId: cache " + (cacheHit ? "hit" : "miss") + " for " + number + ", id = " + id);
        return id;
    }

    public void updateNumbers(long threadId, ContactList recipients) {
        for (Contact contact : recipients) {
            // The flag is cleared first, so each modification is applied once; an id of 0 is
            // looked up without a store query, and contacts that stay unresolved are skipped.
            if (contact.isNumberModified()) {
                contact.setIsNumberModified(false);
                long id = contact.getRecipientId();

                if (id == 0) {
                    id = getRecipientId(contact.getNumber(), false);
                    if (id <= 0) {
                        continue;
                    }
                }

                synchronized(mCache) {
                    String newNumber = contact.getNumber();
                    String oldNumber = mCache.get(id);
                    Log2.d(RecipientIdCache.class, "updateNumbers: comparing " + newNumber + " with " + oldNumber);
                    if (!newNumber.equalsIgnoreCase(oldNumber)) {
                        mCache.put(id, newNumber);
                    }
                }
            }
        }
    }
}
