/*
 * Lets callers work with QuickResponseSettingsRowItem objects instead of ContentValues and
 * cursors, mapping settingName to the response_text column and databaseId to _id. Each method
 * sends its request through the context's ContentResolver to QuickResponseDatabase.CONTENT_URI.
 * Single-row deletes and updates select their row with "_id=?" and the item's id, while the bulk
 * delete passes no selection at all.
 */
package oblafen.quickresponse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.models.QuickResponseSettingsRowItem;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class QuickResponseDBFacade {
    public static final String TAG = "QuickResponseDBFacade";
    private final Context context;

    public QuickResponseDBFacade(Context context) {
        this.context = context;
    }

    /**
     * Reads the row the cursor is already on, so the caller must position it and must have
     * projected both _id and response_text, because getColumnIndex returns -1 for a column that is
     * absent.
     */
    private QuickResponseSettingsRowItem getResponse(Cursor cursor){
        QuickResponseSettingsRowItem item = new QuickResponseSettingsRowItem();
        item.settingName = cursor.getString(cursor.getColumnIndex(QuickResponseDatabase.RESPONSE_TEXT));
        item.databaseId = cursor.getInt(cursor.getColumnIndex(QuickResponseDatabase.ID));
        return item;
    }
    public long addResponse(QuickResponseSettingsRowItem item){
        ContentValues contentValues = new ContentValues();
        contentValues.put(QuickResponseDatabase.RESPONSE_TEXT, item.settingName);
        Uri uri = context.getContentResolver().insert(QuickResponseDatabase.CONTENT_URI, contentValues);
        // The provider appends the new row id to CONTENT_URI, so a returned
        // ".../QUICK_RESPONSE_TABLE/7" parses to 7. A null URI or a URI with no last segment
        // yields -1.
        long result = uri != null && uri.getLastPathSegment() != null ? Long.parseLong(uri.getLastPathSegment()) : -1L;
        Log.add(TAG, ": addResponse: rowId=", result);
        return result;
    }

    public void deleteCustomDatabase() {
        Log.add("QuickResponseDBFacade: deleteCustomDatabase");
        // With a null selection the provider deletes every row in the table, including the seeded
        // defaults; the table itself remains.
        context.getContentResolver().delete(QuickResponseDatabase.CONTENT_URI, null, null);
    }

    public boolean deleteResponse(QuickResponseSettingsRowItem item) {
        int databaseId = item.databaseId;
        // deleting row
        int result = context.getContentResolver().delete(
                QuickResponseDatabase.CONTENT_URI,
                QuickResponseDatabase.ID + "=?",
                new String[]{String.valueOf(databaseId)}
        );
        // True only if at least one row with that _id was removed.
        boolean status = result > 0;
        Log.add(TAG, ": deleteResponse: result=", status);
        return status;

    }
    public ArrayList<QuickResponseSettingsRowItem> getAllResponses() {
        ArrayList<QuickResponseSettingsRowItem> quickResponses = new ArrayList<>();

        // An exception thrown while querying or reading is logged, and the rows collected up to
        // that point are still returned.
        try{
            String[] projection = new String[]{
                    QuickResponseDatabase.ID,
                    QuickResponseDatabase.RESPONSE_TEXT
            };
            Cursor cursor = context.getContentResolver().query(QuickResponseDatabase.CONTENT_URI, projection, null, null, null);
            try{
                // moveToFirst is false for an empty result, so the list stays empty without
                // entering the loop.
                if(cursor != null && cursor.moveToFirst()){
                    do{
                        quickResponses.add(getResponse(cursor));
                    } while(cursor.moveToNext());
                }
            } finally {
                if(cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        Log.add(TAG, ": getAllResponses: size=", quickResponses.size());
        return quickResponses;
    }
    public boolean updateResponse(QuickResponseSettingsRowItem item) {
        int databaseId = item.databaseId;
        ContentValues values = new ContentValues();
        values.put(QuickResponseDatabase.RESPONSE_TEXT, item.settingName);
        // Only response_text is rewritten. The result is 0 when no row has the item's _id, and the
        // method then returns false.
        int result = context.getContentResolver().update(
                QuickResponseDatabase.CONTENT_URI,
                values,
                QuickResponseDatabase.ID + "=?",
                new String[]{String.valueOf(databaseId)}
        );
        boolean status = result > 0;
        Log.add(TAG, ": updateResponse: result=", status);
        return status;
    }
}
