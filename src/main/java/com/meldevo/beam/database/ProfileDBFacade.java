/*
 * Lets app code save, read and delete the user profile through the ContentResolver, which routes
 * to ProfileContentProvider, instead of touching ProfileDatabase directly. addToDB clears the
 * table before inserting, and getProfileEntry reads back only the first row. Every method logs
 * exceptions and swallows them rather than passing them on.
 */
package com.meldevo.beam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.models.ProfileEntry;
import com.meldevo.utils.Log;

public class ProfileDBFacade {
    public static final String TAG = "ProfileDBFacade";
    /**
     * Lists every column that convertToProfileEntry reads. Dropping one would make its
     * getColumnIndex return -1.
     */
    private static final String[] PROFILE_ENTRY_PROJECTION = new String[] {
            ProfileDatabase._ID,
            ProfileDatabase.COL_FIRST_NAME,
            ProfileDatabase.COL_LAST_NAME ,
            ProfileDatabase.COL_PREFIX_NAME,
            ProfileDatabase.COL_SUFFIX_NAME,
            ProfileDatabase.COL_MIDDLE_NAME,
            ProfileDatabase.COL_COMPANY,
            ProfileDatabase.COL_POSITION
    };

    private final Context context;
    public ProfileDBFacade(Context context) {
        this.context = context;
    }

    /* add user profile to DB*/
    public void addToDB(ProfileEntry pEntry) {
        try {
            // deleteAllProfile catches its own errors, so the insert still runs even if clearing
            // failed.
            deleteAllProfile();

            ContentValues values = ProfileDatabase.createContentValues(pEntry);
            // add the row
            Uri  insert_uri = context.getContentResolver().insert(ProfileDatabase.CONTENT_URI, values);
            Log.add(TAG, ": addToDB: uri=", insert_uri );
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    public void deleteAllProfile() {
        Log.add(TAG + ": deleteAllProfile");
        try {
            // delete all rows
            context.getContentResolver().delete(ProfileDatabase.CONTENT_URI, null, null);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    public void deleteSingleProfileFromRowId(long rowId) {
        Log.add(TAG + ": deleteSingleProfileFromRowId");
        try {
            // delete single row
            context.getContentResolver().delete(ProfileDatabase.CONTENT_URI,
                    ProfileDatabase._ID + "=?", new String[] {String.valueOf(rowId)});
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    // Gets Profile Entry object
    public ProfileEntry getProfileEntry() {
        try {
            // query the stored profile (only one profile at any time)
            Cursor cursor = context.getContentResolver().query(
                    ProfileDatabase.CONTENT_URI,
                    PROFILE_ENTRY_PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null) {
                ProfileEntry p_Entry = null;
                try {
                    if (cursor.moveToFirst()) {
                        p_Entry = ProfileDatabase.convertToProfileEntry(cursor);
                    }
                } catch (Exception ex) {
                    Log.printStackTrace(ex);
                } finally {
                    cursor.close();
                }
                Log.add(TAG + ": getProfileEntry: profile=", p_Entry);
                return p_Entry;
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        Log.add(TAG + ": getProfileEntry: Oops no profile to get");
        return null;
    }
}
