package oblafen.callhistory.db;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.meldevo.utils.CollectionUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class CallHistoryCustomDBHandler {
    private static final String TAG = "CallHistoryCustomDBHandler";

    private final Context context;

    public CallHistoryCustomDBHandler(Context context) {
        this.context = context;
    }

    /**
     * Add custom call log details to the DB. If an entry with the same call id exists it is updated instead.
     *
     * @param callLogContentValue Content values which contains the data
     * @return Call log row id of the inserted entry, -1 if an existing entry was updated or on failure
     */
    public long addCustomCallLogToDB(ContentValues callLogContentValue) {
        Log.add(TAG + ": addCustomCallLogToDB");

        boolean entryUpdated = false;
        try {
            long rowId = -1;
            if (callLogContentValue.containsKey("call_id") && callLogContentValue.get("call_id") != null) {
                String callId = (String) callLogContentValue.get("call_id");
                Log.add(TAG + ": addCustomCallLogToDB: callId=", callId);

                // Check if this call id exists
                String sortOrder = "date DESC";
                // Rows are sorted newest first, so if several rows share a call_id, only the most
                // recent one is updated.
                Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, null,
                        "call_id=?",
                        new String[]{callId},
                        sortOrder);
                if (cursor != null) {
                    Log.add(TAG + ": addCustomCallLogToDB: cursor.count=", cursor.getCount());
                    try {
                        if (cursor.moveToFirst()) {
                            long existingRowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            Log.add(TAG + ": addCustomCallLogToDB: id=", existingRowId);

                            // Drop any caller-supplied _id so the update cannot overwrite the
                            // primary key of the row that already holds this call_id.
                            if (callLogContentValue.containsKey("_id")) {
                                callLogContentValue.remove("_id");
                            }

                            int response = context.getContentResolver().update(CallHistoryDatabase.CONTENT_URI,
                                    callLogContentValue,
                                    "_id=?",
                                    new String[]{String.valueOf(existingRowId)});
                            Log.add(TAG + ": addCustomCallLogToDB: response=", response);
                            entryUpdated = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            // The insert runs when there is no call_id, when the query found no match, or when the
            // cursor was null.
            if (!entryUpdated) {
                Uri uri = context.getContentResolver().insert(CallHistoryDatabase.CONTENT_URI, callLogContentValue);
                // When the caller supplied a non-negative _id, that id is returned instead of the
                // one parsed from the insert URI, because the caller asked for that specific row
                // id.
                if (callLogContentValue.containsKey("_id") && callLogContentValue.getAsLong("_id") >= 0) {
                    rowId = callLogContentValue.getAsLong("_id");
                } else if (uri != null) {
                    rowId = ContentUris.parseId(uri);
                }
            }

            // Still -1 after a successful update, which is what the javadoc promises for the
            // update case.
            return rowId;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return -1;
        }
    }

    /**
     * Method to add test call logs for consecutive numbers starting at 1111111111
     *
     * @param callLogsCount Number of call logs to add
     * @param oblafenClientId Oblafen client ID
     */
    public void addTestingCallLogs(int callLogsCount, String oblafenClientId) {
        Log.add(TAG + ": addTestingCallLogs: callLogsCount=", callLogsCount, " oblafenClientId=", oblafenClientId);

        Random random = new Random();
        // Ids continue from the current highest _id. getLastRowId returns -1 on an empty table, so
        // the first test row gets id 0.
        long baseId = getLastRowId();
        long baseNumber = 1111111111L;
        List<ContentValues> itemValuesList = new ArrayList<>();
        List<String> numbersList = new ArrayList<>();
        try {
            // Look up the list of contacts to be associated with these logs

            for (int i = callLogsCount; i > 0; i--) {
                // These are normalized the same way as the lookup key built below, so map keys and
                // lookups match.
                numbersList.add(NumberUtils.normalizeNumber(String.valueOf(baseNumber + i)));
            }

            // Create the reverse lookup hashmap of number/contact information
            ContactsDBFacade contactsDatabaseLookup = new ContactsDBFacade(context);
            HashMap<String, DBContactPhoneEntry> numberToContactsMap = contactsDatabaseLookup.getContactListByNumbersMap(numbersList);

            long currentNumber = baseNumber;
            int remaining = callLogsCount;
            // At least one entry is always added
            do {
                ContentValues value = new ContentValues();
                baseId += 1;
                value.put("_id", baseId);
                value.put("oblafen_client_id", oblafenClientId);

                // Add a contact
                String number = String.valueOf(currentNumber);
                DBContactPhoneEntry contact = numberToContactsMap.get(NumberUtils.normalizeNumber(number));
                if (contact != null) {
                    value.put("name", contact.displayName);
                    value.put("lookup_uri", contact.lookupUri);
                    value.put("extra_is_custom_contact", contact.isCustomContactEntry ? 1 : 0);
                    value.put("photo_id", contact.photoId);
                    value.put("numberlabel", contact.label);
                }
                // Gives a number type from 101 to 106 inclusive.
                value.put("numbertype", 101 + random.nextInt(6));
                // Appending the current time keeps call_id distinct across repeated test runs for
                // the same number.
                value.put("call_id", number + "_" + System.currentTimeMillis());
                value.put("formatted_number", NumberUtils.getFormattedPhoneNumberForUx(number));
                value.put("normalized_number", NumberUtils.normalizeNumber(number));
                value.put("new", true);
                value.put("number", number);
                // Gives a duration from 20 to 599: nextInt(580) returns 0..579, and 20 is added.
                value.put("duration", random.nextInt(600 - 20) + 20);
                // Gives a call type of 1, 2 or 3.
                value.put("type", random.nextInt(3) + 1);
                value.put("date", System.currentTimeMillis());
                itemValuesList.add(value);
                remaining--;
                currentNumber++;
            } while (remaining > 0);
            // All rows go in through one bulkInsert rather than one insert per row.
            context.getContentResolver().bulkInsert(CallHistoryDatabase.CONTENT_URI, itemValuesList.toArray(new ContentValues[0]));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Delete all call logs
     *
     * @return true/false
     */
    public boolean deleteAllCustomCallLog() {
        Log.add(TAG + ": deleteAllCustomCallLog");

        try {
            // Delete all entries
            if (context.getContentResolver().delete(CallHistoryDatabase.CONTENT_URI, null, null) > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Delete all entries of the call log database
     *
     * @param context The context to use to obtain access to the resources
     */
    public void deleteDatabase(Context context) {
        Log.add(TAG + ": deleteDatabase");
        try {
            // Uses the context passed as an argument, not the field, and ignores the deleted-row
            // count.
            context.getContentResolver().delete(CallHistoryDatabase.CONTENT_URI, null, null);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Delete Oblafen call log entries from the DB
     *
     * @param callLogRowIdList List of call log row ids
     * @return true/false
     */
    public boolean deleteMultipleCustomCallLog(ArrayList<Long> callLogRowIdList) {
        Log.add(TAG + ": deleteMultipleCustomCallLog");
        // One placeholder is emitted per id. For example, 3 ids give "_id IN(?,?,?)", and each id
        // is bound as a string.
        final String where = "_id IN" + "(" + getSelectINSql(callLogRowIdList.size()) + ")";

        // Argument order must match the placeholder order, which follows list order.
        String[] rowId = new String[callLogRowIdList.size()];
        for (int i = 0; i < callLogRowIdList.size(); i++) {
            rowId[i] = String.valueOf(callLogRowIdList.get(i));
        }

        try {
            if (context.getContentResolver().delete(CallHistoryDatabase.CONTENT_URI, where, rowId) > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Delete single call log details
     *
     * @param rowId Row id of the call log to be deleted
     * @return true/false
     */
    public boolean deleteSingleCustomCallLogFromRowId(long rowId) {
        Log.add(TAG + ": deleteSingleCustomCallLogFromRowId");
        try {
            String[] rowIds = new String[1];
            rowIds[0] = String.valueOf(rowId);
            int response = context.getContentResolver().delete(CallHistoryDatabase.CONTENT_URI,
                    "_id=?",
                    rowIds);
            if (response > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Get row id to call type of all call logs from DB as a HashMap
     *
     * @return All call logs HashMap
     */
    public HashMap<Long, Integer> getAllCustomCallLogsRowIdHashTable() {
        Log.add(TAG + ": getAllCustomCallLogsRowIdHashTable");
        HashMap<Long, Integer> rowIdICallType = new HashMap<>();
        try {
            String[] projection = {"_id", "type"};
            // Reads only _id and type across every client's rows, with no client filter.
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long rowId;
                        int callType;
                        do {
                            rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                            callType = cursor.getInt(cursor.getColumnIndex("type"));
                            // _id is unique, so each row adds exactly one map entry.
                            rowIdICallType.put(rowId, callType);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return rowIdICallType;
    }

    /**
     * Get count of all unread missed call entries of the call logs
     *
     * @return Missed call unread logs count
     */
    public int getAllUnreadCustomCallLogCount() {
        Log.add(TAG + ": getAllUnreadCustomCallLogCount");
        int unreadCallLog = 0;
        try {
            String[] projection = {"COUNT(*)"};
            // Counts only rows that are still flagged new and have type 3.
            String selection = "new=1 AND type=3";
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projection, selection, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // COUNT(*) always yields one row, so column 0 holds the count. The count
                        // stays 0 if the query fails.
                        unreadCallLog = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return unreadCallLog;
    }

    /**
     * Get total number of call logs
     *
     * @return call logs count
     */
    public int getCallLogCount() {
        Log.add(TAG + ": getCallLogCount");
        int callLogCount = 0;
        try {
            String[] projection = new String[]{"COUNT(*)"};
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        callLogCount = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return callLogCount;
    }

    /**
     * Get content values which contains the next row id and oblafen client id
     *
     * @param value         Content value
     * @param oblafenClientId Oblafen client ID
     * @return Content value
     */
    public ContentValues getContentValuesForRowId(ContentValues value, String oblafenClientId) {
        Log.add(TAG + ": getContentValuesForRowId");
        try {
            // The next id is the current highest _id plus one. On an empty table this is -1 + 1 =
            // 0. If the lookup throws, the values are returned unchanged.
            long id = getLastRowId() + 1;
            value.put("_id", id);
            value.put("oblafen_client_id", oblafenClientId);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return value;
    }

    /**
     * Get a call log entry from a row id
     *
     * @param oblafenClientId Oblafen client Id of the current user
     * @param rowId         Call log row id to be fetched
     * @return DB call log entry object
     */
    public DBCallHistoryEntry getCustomCallLog(String oblafenClientId, long rowId) {
        Log.add(TAG + ": getCustomCallLog: oblafenClientId=", oblafenClientId, " rowId=", rowId);

        DBCallHistoryEntry entry = null;
        try {
            String[] projections = {"*"};
            // Rows with a null oblafen_client_id match every client, so they are visible to any
            // user.
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projections, "_id=?" + " AND " + "(" + "oblafen_client_id=? OR " + "oblafen_client_id is null)", new String[]{String.valueOf(rowId), oblafenClientId}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is used, and null is returned when nothing
                        // matches.
                        entry = createDBCallHistoryEntryFromCursor(cursor);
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

    /**
     * Returns a hashmap of rowId to CallHistoryEntry objects from the call history database.
     *
     * @param maxLoad regulates the number of call history entries loaded.
     * @param offset  only entries dated before this value are loaded.
     */
    public HashMap<Long, DBCallHistoryEntry> getCustomCallLogsHashTable(String oblafenClientId, int maxLoad, long offset) {
        Log.add(TAG + ": getCustomCallLogsHashTable: oblafenClientId=", oblafenClientId, " maxLoad=", maxLoad, " lastLoad=", offset);

        DBCallHistoryEntry entry;
        HashMap<Long, DBCallHistoryEntry> map = new HashMap<>();
        try {
            String[] projections = {"*"};
            // The comparison is strict "date <", so paging with the oldest date already loaded
            // never returns that row again.
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projections,
                    "date<?" + " AND " + "(" + "oblafen_client_id=? OR " + "oblafen_client_id is null)",
                    new String[]{String.valueOf(offset), oblafenClientId},
                    "date DESC LIMIT " + maxLoad);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            entry = createDBCallHistoryEntryFromCursor(cursor);
                            // The result is a HashMap keyed by rowId, so the date ordering from
                            // the query is not kept in the map.
                            map.put(entry.rowId, entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return map;
    }

    /**
     * Returns a hashmap of rowId to CallHistoryEntry objects from the call history database based on call type.
     *
     * @param maxLoad  regulates the number of call history entries loaded.
     * @param offset   only entries dated before this value are loaded.
     * @param callType call type to filter results
     */
    public HashMap<Long, DBCallHistoryEntry> getCustomCallLogsHashTableWithFilter(String oblafenClientId, int maxLoad, long offset, int... callType) {
        Log.add(TAG + ": getCustomCallLogsHashTableWithFilter: oblafenClientId=", oblafenClientId, " maxLoad=", maxLoad, " lastLoad=", offset, " filters=", callType);

        DBCallHistoryEntry entry;
        HashMap<Long, DBCallHistoryEntry> map = new HashMap<>();
        try {
            String[] projections = {"*"};
            // Builds one "type =?" per requested type, joined with OR. For example, two types give
            // "(type =? OR type =?)".
            String condition = "(" + "oblafen_client_id=? OR " + "oblafen_client_id is null)" + " AND " + "date<?" + " AND " + "(";

            for (int i = 0; i < callType.length; i++) {
                if (i != 0) {
                    condition += " OR ";
                }
                condition += "type =?";
            }

            condition += ")";

            // Binding order must follow the placeholders: client id, date cutoff, then each type
            // in turn.
            String[] likeWithCallTypes = new String[2 + callType.length];
            likeWithCallTypes[0] = oblafenClientId;
            likeWithCallTypes[1] = String.valueOf(offset);
            for (int i = 0; i < callType.length; i++) {
                likeWithCallTypes[i + 2] = String.valueOf(callType[i]);
            }
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projections,
                    condition,
                    likeWithCallTypes,
                    "date DESC LIMIT " + maxLoad);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            entry = createDBCallHistoryEntryFromCursor(cursor);
                            map.put(entry.rowId, entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return map;
    }

    /**
     * Returns a hashmap of rowId to CallHistoryEntry objects from the DB filtered by search term.
     *
     * @param maxLoad      regulates the number of call history entries loaded.
     * @param offset       only entries dated before this value are loaded.
     * @param searchFilter search term to filter results
     */
    public HashMap<Long, DBCallHistoryEntry> getCustomCallLogsHashTableWithSearch(String oblafenClientId, int maxLoad, long offset, String searchFilter) {
        Log.add(TAG + ": getCustomCallLogsHashTableWithSearch: oblafenClientId=", oblafenClientId, " maxLoad=", maxLoad, " lastLoad=", offset, " search=", searchFilter);

        DBCallHistoryEntry entry;
        HashMap<Long, DBCallHistoryEntry> map = new HashMap<>();
        try {
            // The normalized form of the search term is built so digit-only searches can match the
            // stored normalized numbers.
            String normalizedNumberFilter = "%" + NumberUtils.normalizeNumber(searchFilter) + "%";
            String formattedNumberFilter = "%" + searchFilter + "%";
            String numberNameFilter = "%" + searchFilter + "%";
            String[] projections = {"*"};
            // Rows match when any one of the number or name patterns matches, and the client and
            // date filters still apply.
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI, projections,
                    "(" + "oblafen_client_id=? OR " + "oblafen_client_id is null)" + " AND " + "date<?" + " AND (" + "normalized_number LIKE ? OR " + "normalized_number LIKE ? OR " + "number LIKE ? OR " + "name LIKE ?)",
                    new String[]{oblafenClientId, String.valueOf(offset), formattedNumberFilter, normalizedNumberFilter, formattedNumberFilter, numberNameFilter},
                    "date DESC LIMIT " + maxLoad);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            entry = createDBCallHistoryEntryFromCursor(cursor);
                            map.put(entry.rowId, entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return map;
    }

    /**
     * Returns a hashmap of rowId to CallHistoryEntry objects from the DB filtered by call type and search term.
     *
     * @param maxLoad      regulates the number of call history entries loaded.
     * @param offset       only entries dated before this value are loaded.
     * @param searchFilter search term to filter results
     * @param callType     call type to filter results
     */
    public HashMap<Long, DBCallHistoryEntry> getCustomCallLogsHashTableWithSearchFilter(String oblafenClientId, int maxLoad, long offset, String searchFilter, int... callType) {
        Log.add(TAG + ": getCustomCallLogsHashTableWithSearchFilter: oblafenClientId=", oblafenClientId, " maxLoad=", maxLoad, " lastLoad=", offset, " search=", searchFilter, " filters=", callType);

        String normalizedNumberFilter = "%" + NumberUtils.normalizeNumber(searchFilter) + "%";
        String formattedNumberFilter = "%" + searchFilter + "%";
        String numberNameFilter = "%" + searchFilter + "%";
        DBCallHistoryEntry entry;
        HashMap<Long, DBCallHistoryEntry> map = new HashMap<>();
        try {
            String[] projections = {"*"};
            // The search group and the type group are ANDed, so a row must match both the search
            // term and one of the listed types.
            String condition = "(" + "oblafen_client_id=? OR " + "oblafen_client_id is null)" + " AND " + "date<?" + " AND " + "(" + "normalized_number LIKE ? OR " + "normalized_number LIKE ? OR " + "number LIKE ? OR " + "name LIKE ?)" + " AND " + "(";

            for (int i = 0; i < callType.length; i++) {
                if (i != 0) {
                    condition += " OR ";
                }
                condition += "type =?";
            }

            condition += ")";

            // The first six arguments are fixed, in placeholder order: client id, date cutoff,
            // then four LIKE patterns. The types follow from index 6.
            String[] likeWithCallTypes = new String[6 + callType.length];
            likeWithCallTypes[0] = oblafenClientId;
            likeWithCallTypes[1] = String.valueOf(offset);
            likeWithCallTypes[2] = formattedNumberFilter;
            likeWithCallTypes[3] = normalizedNumberFilter;
            likeWithCallTypes[4] = formattedNumberFilter;
            likeWithCallTypes[5] = numberNameFilter;
            for (int i = 0; i < callType.length; i++) {
                likeWithCallTypes[i + 6] = String.valueOf(callType[i]);
            }

            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI,
                    projections,
                    condition, likeWithCallTypes,
                    "date DESC LIMIT " + maxLoad);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            entry = createDBCallHistoryEntryFromCursor(cursor);
                            map.put(entry.rowId, entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return map;
    }

    /**
     * Get all call logs list for a number between a date range
     *
     * @param oblafenClientId   Oblafen client Id of the current user
     * @param fromTimeStamp   From time stamp or the starting time stamp
     * @param toTimeStamp     To time stamp or the ending time stamp
     * @param contactToLookFor Number of the contact
     * @return Arraylist of all call log entries for that number
     */
    public ArrayList<DBCallHistoryEntry> getCustomCallLogsListForMessaging(String oblafenClientId, long fromTimeStamp, long toTimeStamp, String contactToLookFor) {
        Log.add(TAG + ": getCustomCallLogsListForMessaging: oblafenClientId=", oblafenClientId, " fromTimeStamp=", fromTimeStamp, " toTimestamp=", toTimeStamp, " number=", contactToLookFor);

        // The number is normalized before it is wrapped in %...%, so it matches the
        // normalized_number column as a substring.
        contactToLookFor = NumberUtils.normalizeNumber(contactToLookFor);
        Log.add(TAG, ": getCustomCallLogsListForMessaging: normalizedNumber=" + contactToLookFor);

        DBCallHistoryEntry entry;
        ArrayList<DBCallHistoryEntry> al = new ArrayList<>();
        try {
            String[] projections = {"*"};
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI,
                    projections,
                    "(" + "oblafen_client_id=? OR " + "oblafen_client_id is null)"
                            + " AND " +
                            "date>?" + " AND " + "date<?" + " AND " +
                            "normalized_number LIKE ?",
                    new String[]{oblafenClientId, String.valueOf(fromTimeStamp), String.valueOf(toTimeStamp), "%" + contactToLookFor + "%"},
                    "date DESC");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            entry = createDBCallHistoryEntryFromCursor(cursor);
                            al.add(entry);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return al;
    }

    /**
     * Get the last call log entry row id
     *
     * @return Row id
     */
    public long getLastRowId() {
        Log.add(TAG + ": getLastRowId");
        // Stays -1 when the table is empty or the query fails.
        long rowId = -1;
        try {
            String[] projection = {"_id"};
            Cursor cursor = context.getContentResolver().query(CallHistoryDatabase.CONTENT_URI,
                    projection, null, null, "_id DESC LIMIT 1");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return rowId;
    }

    /**
     * Mark all call logs as read
     *
     * @return Update status
     */
    public boolean readAllCustomCallLogs() {
        Log.add(TAG + ": readAllCustomCallLogs");
        try {
            ContentValues value = new ContentValues();
            value.put("new", 0);
            // Clears the new flag on every row of every client, and returns true if any row was
            // touched.
            if (context.getContentResolver().update(CallHistoryDatabase.CONTENT_URI, value, null, null) > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Mark call log for a row id as read
     *
     * @param rowId Call log row id to mark as read
     * @return Update status
     */
    public boolean readCustomCallLogFromRowId(long rowId) {
        Log.add(TAG + ": readCustomCallLogFromRowId: rowId=", rowId);
        try {
            ContentValues value = new ContentValues();
            value.put("new", 0);
            String rowIdItem = String.valueOf(rowId);
            int i = context.getContentResolver().update(CallHistoryDatabase.CONTENT_URI,
                    value,
                    "_id=?",
                    new String[]{rowIdItem});
            // Returns false when no row has this id.
            if (i > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Update call history cache with contact information
     *
     * @param recentlyDeletedContacts list of contacts that have been recently deleted from the contacts app
     * @param recentlyUpdatedContacts list of contact entries that have been recently updated from the contacts app
     * @return Update status
     */
    public int updateCallHistoryCache(List<Integer> recentlyDeletedContacts, ArrayList<DBContactPhoneEntry> recentlyUpdatedContacts) {
        Log.add(TAG + ": updateCallHistoryCache: recentlyDeletedContacts.size=", recentlyDeletedContacts.size(), " recentlyUpdatedContacts.size=", recentlyUpdatedContacts.size());
        try {
            ArrayList<ContentProviderOperation> updateOps = new ArrayList<>();

            if (!recentlyDeletedContacts.isEmpty()) {
                // Bulk clear the cached contact data of deleted contacts, in slices of 500 ids

                List<List<Integer>> slices = CollectionUtils.splitIntegerList(recentlyDeletedContacts, 500);
                for (List<Integer> slice : slices) {
                    ContentValues cv = new ContentValues();
                    // Clearing these fields unlinks call rows from a deleted contact, while the
                    // number fields are left as they are.
                    cv.putNull("lookup_uri");
                    cv.put("photo_id", -1);
                    cv.put("extra_is_custom_contact", 0);
                    cv.putNull("name");

                    List<String> contactIds = new ArrayList<>();
                    StringBuilder linkClause = new StringBuilder();
                    for (Integer id : slice) {
                        boolean first = slice.indexOf(id) == 0;
                        // The pattern "%/<id>/%" matches rows whose lookup_uri, with a slash
                        // appended, contains the id as a whole path segment.
                        contactIds.add("%/" + id + "/%");
                        linkClause.append(first ?
                                "" :
                                " OR ").append("(lookup_uri || '/')").append(" LIKE ?");
                    }

                    ContentProviderOperation op = ContentProviderOperation.newUpdate(CallHistoryDatabase.CONTENT_URI).
                            withValues(cv).
                            withSelection(linkClause.toString(), contactIds.toArray(new String[0])).
                            build();
                    updateOps.add(op);
                }
            }

            if (!recentlyUpdatedContacts.isEmpty()) {
                for (DBContactPhoneEntry contact : recentlyUpdatedContacts) {
                    ContentValues cv = new ContentValues();
                    cv.put("name", contact.displayName);
                    cv.put("photo_id", contact.photoId);
                    cv.put("lookup_uri", contact.lookupUri);
                    cv.put("numbertype", contact.type);
                    cv.put("numberlabel", contact.label);
                    cv.put("extra_is_custom_contact", contact.isCustomContactEntry ? 1 : 0);

                    ContentProviderOperation op = ContentProviderOperation.newUpdate(CallHistoryDatabase.CONTENT_URI).
                            withValues(cv).
                            withSelection(
                                    "normalized_number=? AND (" +
                                            "lookup_uri IS NULL OR " +
                                            "lookup_uri=?)",
                                    new String[]{contact.normalizedNumber, contact.lookupUri}).
                            build();

                    updateOps.add(op);
                }
            }

            // The batch applies operations in list order, so deleted contacts are cleared before
            // updated contacts are written.
            context.getContentResolver().applyBatch(CallHistoryDatabase.AUTHORITY, updateOps);
            // 0 is returned both on success and after an exception.
            return 0;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Get db call history entry from the database cursor values
     *
     * @param cursor Database Cursor
     * @return DB call history entry
     */
    private DBCallHistoryEntry createDBCallHistoryEntryFromCursor(Cursor cursor) {
        DBCallHistoryEntry entry = new DBCallHistoryEntry();
        entry.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        entry.type = cursor.getInt(cursor.getColumnIndex("type"));
        entry.lookupUri = cursor.getString(cursor.getColumnIndex("lookup_uri"));
        entry.date = cursor.getLong(cursor.getColumnIndex("date"));
        entry.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        entry.number = cursor.getString(cursor.getColumnIndex("number"));
        entry.displayName = cursor.getString(cursor.getColumnIndex("name"));
        entry.numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
        entry.isNew = cursor.getInt(cursor.getColumnIndex("new"));
        entry.normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
        entry.formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
        entry.extraContent = cursor.getString(cursor.getColumnIndex("extra_content"));
        entry.extraIsCustomContact = cursor.getInt(cursor.getColumnIndex("extra_is_custom_contact")) > 0;

        // Handle anonymous numbers
        if (entry.number.equals("-2")) {
            entry.number = "Anonymous";
        }

        // Load the number label if it is a custom type
        if (entry.numberType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
            entry.numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
        }

        // Build the number label if not already loaded
        if (entry.numberLabel == null) {
            entry.numberLabel = CallHistoryDBHelper.getTypeStringFromInt(entry.numberType);
        }

        // Build the normalized number if not already loaded
        if (entry.normalizedNumber == null) {
            entry.normalizedNumber = NumberUtils.normalizeNumber(entry.number);
        }

        // Build the formatted number if not already loaded
        if (entry.formattedNumber == null) {
            entry.formattedNumber = NumberUtils.getFormattedPhoneNumberForUx(entry.number);
        }

        return entry;
    }

    /**
     * Formats a String that can be used as a SQL IN or SQL NOT IN with as many ? as the constant_phone_numbersLen value.
     * If we are given 3 items for constant_phone_numbersLen we return ?,?,?
     *
     * @param constant_phone_numbersLen number of items which will be used to build the query
     */
    private String getSelectINSql(int constant_phone_numbersLen) {
        // The capacity is exactly the final length. For example, n = 3 gives "?,?,?", which is 5
        // characters, or 2 × 3 − 1.
        StringBuilder sb = new StringBuilder(Math.max(constant_phone_numbersLen * 2 - 1, 1));
        sb.append("?");
        for (int i = 1; i < constant_phone_numbersLen; i++) {
            sb.append(",?");
        }

        return sb.toString();
    }
}
