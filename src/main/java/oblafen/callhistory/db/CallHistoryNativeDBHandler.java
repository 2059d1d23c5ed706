/*
 * Reads, counts, inserts, marks read and deletes rows of the platform call log through the
 * ContentResolver, turning returned rows into DBCallHistoryEntry objects. Every entry query shares
 * CALL_LOG_PROJECTION and passes its rows through createDatabaseRecord, which fills in labels and
 * number forms the provider left empty. The paged loaders take a date upper bound and a row limit,
 * so a caller walks back through history by passing the oldest date it already has. Failures
 * inside the provider calls are logged and turned into an empty, zero, false, null or -1 result
 * rather than thrown.
 */
package oblafen.callhistory.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.callhistory.DBCallHistoryEntry;

/**
 * Lint's permission check is suppressed, so callers must already hold the call-log permissions;
 * without them the provider throws, and the methods return their fallback values.
 */
@SuppressLint("MissingPermission")
public class CallHistoryNativeDBHandler {

  private static final String TAG = "CallHistoryNativeDBHandler";

  /**
   * The standard call-log URI used for every query, update and delete here; only the insert uses
   * the voicemail-inclusive variant.
   */
  public static final Uri DATABASE_URI = CallLog.Calls.CONTENT_URI;

  /**
   * This projection must include each column createDatabaseRecord reads, because getColumnIndex
   * returns -1 for a column that was not projected.
   */
  private final String CALL_LOG_PROJECTION[] = {
    CallLog.Calls._ID,
    CallLog.Calls.TYPE,
    CallLog.Calls.NUMBER,
    CallLog.Calls.DURATION,
    CallLog.Calls.DATE,
    CallLog.Calls.CACHED_NAME,
    CallLog.Calls.CACHED_NUMBER_TYPE,
    CallLog.Calls.CACHED_NUMBER_LABEL,
    CallLog.Calls.CACHED_PHOTO_ID,
    CallLog.Calls.CACHED_NORMALIZED_NUMBER,
    CallLog.Calls.CACHED_FORMATTED_NUMBER,
    CallLog.Calls.NEW,
    CallLog.Calls.CACHED_LOOKUP_URI
  };

  private final ContentResolver cr;

  public CallHistoryNativeDBHandler(Context c) {
    cr = c.getContentResolver();
  }

  /**
   * Copies the row the cursor is positioned on into a new entry, reading columns by name so the
   * projection order does not matter.
   */
  private DBCallHistoryEntry createDatabaseRecord(Cursor cursor) {
    DBCallHistoryEntry entry = new DBCallHistoryEntry();
    entry.rowId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
    entry.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
    entry.date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
    entry.duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
    entry.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
    entry.displayName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
    entry.numberType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
    entry.isNew = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));

    if (entry.number.equals("-2")) entry.number = "Anonymous";

    if (entry.numberType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
      entry.numberLabel =
          cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
    }

    // This also covers a custom type with no cached label; getTypeStringFromInt returns null for
    // TYPE_CUSTOM and unlisted codes, so the label can still end up null.
    if (entry.numberLabel == null) {
      entry.numberLabel = CallHistoryDBHelper.getTypeStringFromInt(entry.numberType);
    }

    entry.normalizedNumber =
        cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NORMALIZED_NUMBER));
    entry.formattedNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));

    // The provider may leave its cached normalized and formatted forms empty, so each missing form
    // is derived from the raw number with NumberUtils.
    if (entry.normalizedNumber == null) {
      entry.normalizedNumber = NumberUtils.normalizeNumber(entry.number);
    }

    if (entry.formattedNumber == null) {
      entry.formattedNumber = NumberUtils.getFormattedPhoneNumberForUx(entry.number);
    }

    return entry;
  }

  /**
   * Builds a comma-separated list of count "?" placeholders for an IN(...) clause; for example,
   * count 3 gives "?,?,?" and count 1 or less gives a single "?". The capacity 2*count-1 is
   * exactly the result length for count 1 and up.
   */
  private String getSelectINSql(int count) {
    StringBuilder stringBuilder = new StringBuilder(Math.max(count * 2 - 1, 1));

    stringBuilder.append("?");

    for (int i = 1; i < count; i++) {
      stringBuilder.append(",?");
    }

    return stringBuilder.toString();
  }

  /**
   * Inserts through the voicemail-inclusive URI and returns the new row id parsed from the
   * returned URI, or -1 when no URI comes back or the insert throws.
   */
  public long addNativeCallLogToDB(ContentValues cv) {
    Log.add(TAG + ": addNativeCallLogToDB");

    try {
      Uri newCallLog = cr.insert(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, cv);

      Log.add(TAG + ": addNativeCallLogToDB: uri=", newCallLog);

      if (newCallLog != null) return ContentUris.parseId(newCallLog);
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return -1;
  }

  /**
   * Returns true only if at least one row was removed, so an already empty log yields false.
   */
  public boolean deleteAllNativeCallLog() {
    Log.add(TAG + ": deleteAllNativeCallLog");

    try {
      int count = cr.delete(DATABASE_URI, null, null);
      return (count > 0) ? true : false;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return false;
  }

  /**
   * Binds each row id as a string into a single IN(...) delete; for example, ids [4, 9] give "_id
   * IN(?,?)" with args {"4","9"}. True means at least one listed row was removed, not that all
   * were.
   */
  public boolean deleteMultipleNativeCallLog(ArrayList<Long> rowIds) {
    Log.add(TAG + ": deleteMultipleNativeCallLog");

    String deleteSql = CallLog.Calls._ID + " IN(" + getSelectINSql(rowIds.size()) + ")";
    String[] deleteIds = new String[rowIds.size()];

    for (int i = 0; i < rowIds.size(); i++) {
      deleteIds[i] = String.valueOf(rowIds.get(i));
    }

    try {
      int count = cr.delete(DATABASE_URI, deleteSql, deleteIds);
      return (count > 0) ? true : false;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return false;
  }

  /**
   * False covers both a missing row and a provider error.
   */
  public boolean deleteSingleNativeCallLogFromRowId(long rowId) {
    Log.add(TAG + ": deleteSingleNativeCallLogFromRowId: rowId=", rowId);

    try {
      int count =
          cr.delete(
              DATABASE_URI, CallLog.Calls._ID + " = ? ", new String[] {String.valueOf(rowId)});
      return (count > 0) ? true : false;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return false;
  }

  /**
   * Maps each call-log row id to its call type, reading only those two columns; an empty map means
   * either no rows or a failed query.
   */
  public HashMap<Long, Integer> getAllNativeCallLogsRowIdHashTable() {
    Log.add(TAG + ": getAllNativeCallLogsRowIdHashTable: ");

    HashMap<Long, Integer> arrHashMap = new HashMap<>();

    try {
      String projection[] = {CallLog.Calls._ID, CallLog.Calls.TYPE};

      Cursor cursor = cr.query(DATABASE_URI, projection, null, null, null);
      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            do {
              long rowId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
              int callLogType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

              arrHashMap.put(rowId, callLogType);
            } while (cursor.moveToNext());
          }
        } finally {
          // Closing in finally releases the cursor even if reading a row throws.
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return arrHashMap;
  }

  /**
   * Counts missed-call rows still flagged NEW=1, which are the ones readAllNativeCallLogs and
   * readNativeCallLogFromRowId clear.
   */
  public int getAllUnreadNativeCallLogCount() {
    Log.add(TAG + ": getAllUnreadNativeCallLogCount");

    int count = 0;

    try {
      String selection = CallLog.Calls.NEW + "=1 AND " + CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE;

      Cursor cursor = cr.query(DATABASE_URI, CALL_LOG_PROJECTION, selection, null, null);
      if (cursor != null) {
        try {
          count = cursor.getCount();
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return count;
  }

  /**
   * Counts all rows by taking the size of a cursor over the whole log.
   */
  public int getCallLogCount() {
    Log.add(TAG + ": getCallLogCount");

    int count = 0;

    try {
      Cursor cursor = cr.query(DATABASE_URI, CALL_LOG_PROJECTION, null, null, null);
      if (cursor != null) {
        try {
          count = cursor.getCount();
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return count;
  }

  /**
   * The LIMIT rides inside the sort-order string, which the provider places at the end of its SQL,
   * so at most one row, the highest id, is fetched. The result is -1 for an empty log or a failed
   * query.
   */
  public long getLastRowId() {
    Log.add(TAG + ": getLastRowId");

    long lastRowId = -1;

    try {
      String sortOrder = CallLog.Calls._ID + " DESC LIMIT 1";

      Cursor cursor = cr.query(DATABASE_URI, CALL_LOG_PROJECTION, null, null, sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            lastRowId = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return lastRowId;
  }

  /**
   * Returns null when no row has this id or the query fails.
   */
  public DBCallHistoryEntry getNativeCallLog(long recordId) {
    Log.add(TAG + ": getNativeCallLog: rowId=", recordId);

    DBCallHistoryEntry entry = null;

    try {
      String selection = CallLog.Calls._ID + "=?";
      String[] selectionIds = {String.valueOf(recordId)};

      Cursor cursor = cr.query(DATABASE_URI, CALL_LOG_PROJECTION, selection, selectionIds, null);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            entry = createDatabaseRecord(cursor);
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
   * Loads up to maxLoad of the newest calls strictly older than lastLoadEpochTS; for example,
   * maxLoad 50 with the date of the oldest entry already shown returns the next 50 older calls.
   * Results are keyed by row id in a HashMap, so the date order of the query is not kept.
   */
  public HashMap<Long, DBCallHistoryEntry> getNativeCallLogsHashTable(
      int maxLoad, long lastLoadEpochTS) {
    Log.add(TAG + ": getNativeCallLogsHashTable: maxLoad=", maxLoad, " lastLoad=", lastLoadEpochTS);

    HashMap<Long, DBCallHistoryEntry> arrHashMap = new HashMap<>();

    try {
      String selection = CallLog.Calls.DATE + "<?";
      String[] selectionIds = {String.valueOf(lastLoadEpochTS)};
      String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + maxLoad;

      Cursor cursor = cr.query(DATABASE_URI, CALL_LOG_PROJECTION, selection, selectionIds, sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            do {
              DBCallHistoryEntry entry = createDatabaseRecord(cursor);
              arrHashMap.put(entry.rowId, entry);
            } while (cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return arrHashMap;
  }

  /**
   * Uses the same paging as getNativeCallLogsHashTable, limited to the call types in filter. The
   * arguments must line up with the placeholders: the date first, then one per filter value. For
   * example, filter (1, 3) gives "date<? AND type IN(?,?)" with three arguments.
   */
  public HashMap<Long, DBCallHistoryEntry> getNativeCallLogsHashTableWithFilter(
      int maxLoad, long lastLoadEpochTS, int ... filter) {
    Log.add(TAG + ": getNativeCallLogsHashTableWithFilter: maxLoad=", maxLoad, " lastLoad=", lastLoadEpochTS, " filters=", filter);

    HashMap<Long, DBCallHistoryEntry> arrHashMap = new HashMap<>();

    try {
      String selection =
          CallLog.Calls.DATE
              + "<? AND "
              + CallLog.Calls.TYPE
              + " IN("
              + getSelectINSql(filter.length)
              + ")";
      ArrayList<String> selectionIds = new ArrayList<>();
      selectionIds.add(String.valueOf(lastLoadEpochTS));
      for (int i : filter) {
        selectionIds.add(String.valueOf(i));
      }
      String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + maxLoad;

      Cursor cursor =
          cr.query(
              DATABASE_URI,
              CALL_LOG_PROJECTION,
              selection,
              selectionIds.toArray(new String[0]),
              sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            do {
              DBCallHistoryEntry entry = createDatabaseRecord(cursor);
              arrHashMap.put(entry.rowId, entry);
            } while (cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return arrHashMap;
  }

  /**
   * Uses the same paging, narrowed by a substring match. The search text wrapped in % is compared
   * with the number, the cached normalized number and the cached name, and its normalized form
   * with the cached normalized number. The argument array follows the placeholder order: date,
   * raw, normalized, raw, raw.
   */
  public HashMap<Long, DBCallHistoryEntry> getNativeCallLogsHashTableWithSearch(
      int maxLoad, long lastLoadEpochTS, String search) {
    Log.add(TAG + ": getNativeCallLogsHashTableWithSearch: maxLoad=", maxLoad, " lastLoad=", lastLoadEpochTS, " search=", search);

    HashMap<Long, DBCallHistoryEntry> arrHashMap = new HashMap<>();

    try {
      String normalizedSearch = "%" + NumberUtils.normalizeNumber(search) + "%";
      String commonSearch = "%" + search + "%";

      String selection =
          CallLog.Calls.DATE
              + "<? AND ("
              + CallLog.Calls.NUMBER
              + " LIKE ? OR "
              + CallLog.Calls.CACHED_NORMALIZED_NUMBER
              + " LIKE ? OR "
              + CallLog.Calls.CACHED_NORMALIZED_NUMBER
              + " LIKE ? OR "
              + CallLog.Calls.CACHED_NAME
              + " LIKE ?)";
      String[] selectionIds = {
        String.valueOf(lastLoadEpochTS), commonSearch, normalizedSearch, commonSearch, commonSearch
      };
      String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + maxLoad;

      Cursor cursor =
          cr.query(DATABASE_URI, CALL_LOG_PROJECTION, selection, selectionIds, sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            do {
              DBCallHistoryEntry entry = createDatabaseRecord(cursor);
              arrHashMap.put(entry.rowId, entry);
            } while (cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return arrHashMap;
  }

  /**
   * Combines search and type filter: the first five arguments match
   * getNativeCallLogsHashTableWithSearch, and the filter values follow for the IN list. The list
   * order must stay in step with the selection string.
   */
  public HashMap<Long, DBCallHistoryEntry> getNativeCallLogsHashTableWithSearchFilter(
      int maxLoad, long lastLoadEpochTS, String search, int ... filters) {
    Log.add(TAG + ": getNativeCallLogsHashTableWithSearchFilter: maxLoad=", maxLoad, " lastLoad=", lastLoadEpochTS, " search=", search, " filters=", filters);

    HashMap<Long, DBCallHistoryEntry> arrHashMap = new HashMap<>();

    try {
      String normalizedSearch = "%" + NumberUtils.normalizeNumber(search) + "%";
      String commonSearch = "%" + search + "%";

      String selection =
          CallLog.Calls.DATE
              + "<? AND ("
              + CallLog.Calls.NUMBER
              + " LIKE ? OR "
              + CallLog.Calls.CACHED_NORMALIZED_NUMBER
              + " LIKE ? OR "
              + CallLog.Calls.CACHED_NORMALIZED_NUMBER
              + " LIKE ? OR "
              + CallLog.Calls.CACHED_NAME
              + " LIKE ?) AND "
              + CallLog.Calls.TYPE
              + " IN("
              + getSelectINSql(filters.length)
              + ")";
      ArrayList<String> selectionIds = new ArrayList<>();
      selectionIds.add(String.valueOf(lastLoadEpochTS));
      selectionIds.add(commonSearch);
      selectionIds.add(normalizedSearch);
      selectionIds.add(commonSearch);
      selectionIds.add(commonSearch);
      for (int i : filters) {
        selectionIds.add(String.valueOf(i));
      }
      String sortOrder = CallLog.Calls.DATE + " DESC LIMIT " + maxLoad;

      Cursor cursor =
          cr.query(
              DATABASE_URI,
              CALL_LOG_PROJECTION,
              selection,
              selectionIds.toArray(new String[0]),
              sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            do {
              DBCallHistoryEntry entry = createDatabaseRecord(cursor);
              arrHashMap.put(entry.rowId, entry);
            } while (cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return arrHashMap;
  }

  /**
   * Returns, as a list ordered newest first, the calls whose date lies strictly between the two
   * timestamps and whose cached normalized number contains the given number.
   */
  public ArrayList<DBCallHistoryEntry> getNativeCallLogsListForMessaging(
      long timestampGTE, long timestampLTE, String number) {
    Log.add(TAG + ": getNativeCallLogsListForMessaging: fromTimeStamp=", timestampGTE, " toTimestamp=", timestampLTE, " number = ", number);

    String normalizedNumber = NumberUtils.normalizeNumber(number);

    Log.add(TAG, ": getNativeCallLogsListForMessaging: normalizedNumber=" + normalizedNumber);

    ArrayList<DBCallHistoryEntry> arrayList = new ArrayList<>();

    try {
      String selection =
          CallLog.Calls.DATE
              + ">? AND "
              + CallLog.Calls.DATE
              + "<? AND "
              + CallLog.Calls.CACHED_NORMALIZED_NUMBER
              + " LIKE ?";

      // String.replace removes every "+1" occurrence; for example, "+15551234567" becomes
      // "5551234567", so stored numbers with or without that prefix still match the LIKE pattern.
      String localNumber = normalizedNumber.replace("+1", "");

      String[] selectionIds = {String.valueOf(timestampGTE), String.valueOf(timestampLTE), "%" + localNumber + "%"};
      String sortOrder = CallLog.Calls.DATE + " DESC";

      Cursor cursor = cr.query(DATABASE_URI, CALL_LOG_PROJECTION, selection, selectionIds, sortOrder);

      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            do {
              DBCallHistoryEntry entry = createDatabaseRecord(cursor);
              arrayList.add(entry);
            } while (cursor.moveToNext());
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return arrayList;
  }

  /**
   * Clears the new flag on every row, which brings getAllUnreadNativeCallLogCount to zero; returns
   * true when any row was updated.
   */
  public boolean readAllNativeCallLogs() {
    Log.add(TAG + ": readAllNativeCallLogs");

    try {

      ContentValues cv = new ContentValues();
      cv.put(CallLog.Calls.NEW, 0);

      int count = cr.update(DATABASE_URI, cv, null, null);

      return (count > 0) ? true : false;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return false;
  }

  /**
   * False means no row matched this id or the update failed.
   */
  public boolean readNativeCallLogFromRowId(long rowId) {
    Log.add(TAG + ": readNativeCallLogFromRowId: rowId=", rowId);

    try {
      ContentValues cv = new ContentValues();
      cv.put(CallLog.Calls.NEW, 0);

      int count =
          cr.update(
              DATABASE_URI,
              cv,
              CallLog.Calls._ID + " = ? ",
              new String[] {String.valueOf(rowId)});

      return (count > 0) ? true : false;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }

    return false;
  }
}
