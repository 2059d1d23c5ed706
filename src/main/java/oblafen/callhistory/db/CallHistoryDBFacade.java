/*
 * Chooses, once per instance, which call-log store backs the app and forwards each read and write
 * to it: the platform call log through CallHistoryNativeDBHandler, the app's own table through
 * CallHistoryCustomDBHandler, or both. The constructor resolves the mode from the build flavor
 * flag and the stored app-mode preference and creates both handlers; each public method then
 * branches on that mode. In MERGED mode the map-returning reads combine the two sources keyed by
 * row id, writes go to the native log and, when custom data is present, to the custom table as
 * well. Some counts and lookups in MERGED consult the native side only.
 */
package oblafen.callhistory.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.settings.AppMode;
import oblafen.settings.PreferencesController;

public class CallHistoryDBFacade {
    public static final String TAG = "CallHistoryDBFacade";
    private static final String MODE_PREFERENCE = "MODE_PREFERENCE";

    /**
     * NATIVE uses only the platform call log, CUSTOM only the app's table, and MERGED uses both.
     */
    public enum MODE {
        NATIVE,
        CUSTOM,
        MERGED
    }

    private final Context context;
    /**
     * Stays NATIVE when the facade is built with a null context.
     */
    private MODE databaseMode = MODE.NATIVE;

    private CallHistoryNativeDBHandler callHistoryNativeDBHandler = null;
    private CallHistoryCustomDBHandler callHistoryCustomDB = null;

    /**
     * With a null context neither handler is created, so calls that forward to a handler have
     * nothing to reach; getDatabaseMode, getDatabaseUri and deleteCustomDatabase still work
     * without them.
     */
    public CallHistoryDBFacade(Context context) {
        this.context = context;
        if (context != null) {
            String mode = getMode();

            // getMode returns one of three lowercase strings; any other value would fall back to
            // NATIVE.
            if ("custom".equals(mode)) {
                databaseMode = MODE.CUSTOM;
            } else if ("merged".equals(mode)) {
                databaseMode = MODE.MERGED;
            } else {
                databaseMode = MODE.NATIVE;
            }

            callHistoryCustomDB = new CallHistoryCustomDBHandler(context);
            callHistoryNativeDBHandler = new CallHistoryNativeDBHandler(context);
        }
    }

    /**
     * The flavor flag decides first: when it is set the mode is native. Otherwise the V4B_APP_MODE
     * preference, defaulting to OTT, picks custom for OTT and merged for any other app mode.
     */
    private String getMode() {
        if (!FlavorConfig.isVerizonBD) {
            if (context != null) {
                AppMode appMode = AppMode.create(PreferencesController.getPreference(context,
                        "V4B_APP_MODE", AppMode.STR_APP_MODE_OTT));
                if (appMode != AppMode.OTT) {
                    return "merged";
                }
            }
            return "custom";
        } else {
            return "native";
        }
    }

    public MODE getDatabaseMode() {
        return databaseMode;
    }

    /**
     * Content URIs of the stores behind the current mode; MERGED returns the native URI first,
     * then the custom one.
     */
    public Uri[] getDatabaseUri() {
        if (databaseMode == MODE.CUSTOM) {
            return new Uri[] { CallHistoryDatabase.CONTENT_URI };
        } else if (databaseMode == MODE.NATIVE) {
            return new Uri[] { CallHistoryNativeDBHandler.DATABASE_URI };
        } else if (databaseMode == MODE.MERGED) {
            return new Uri[] { CallHistoryNativeDBHandler.DATABASE_URI, CallHistoryDatabase.CONTENT_URI };
        }
        return null;
    }

    public HashMap<Long, DBCallHistoryEntry> getCallLogsHashTable(String extraContent,
            int limit, long offset) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCustomCallLogsHashTable(extraContent, limit, offset);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getNativeCallLogsHashTable(limit, offset);
        } else if (databaseMode == MODE.MERGED) {
            // In merged mode the custom entries are written over their native twins, which share
            // their row id.
            // Each source applies limit and offset on its own, so the result can hold up to twice
            // the limit.
            HashMap<Long, DBCallHistoryEntry> callLogHashMap = callHistoryNativeDBHandler
                    .getNativeCallLogsHashTable(limit, offset);
            Map<Long, DBCallHistoryEntry> customCallLogHashMap = callHistoryCustomDB
                    .getCustomCallLogsHashTable(extraContent, limit, offset);

            for (Long key : customCallLogHashMap.keySet()) {
                // A custom row takes the place of its native twin (same row id and date); another
                // call's native row with that id stays, and the custom row gets a key of its own.
                DBCallHistoryEntry nativeEntry = callLogHashMap.get(key);
                // Example: a custom entry with key 5 and a native entry at 5 with the same date
                // replaces it at 5; if the dates differ the custom entry is stored at -1 - 5 = -6
                // and both rows are kept.
                callLogHashMap.put(nativeEntry == null || nativeEntry.date == customCallLogHashMap.get(key).date
                        ? key : -1 - key, customCallLogHashMap.get(key));
            }
            return callLogHashMap;
        }
        return null;
    }

    public HashMap<Long, DBCallHistoryEntry> getCallLogsHashTableWithSearch(String extraContent,
            int limit, long offset, String searchKey) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCustomCallLogsHashTableWithSearch(extraContent, limit,
                    offset, searchKey);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getNativeCallLogsHashTableWithSearch(limit, offset,
                    searchKey);
        } else if (databaseMode == MODE.MERGED) {
            // Same merge as getCallLogsHashTable, applied to the search results of both sources.
            HashMap<Long, DBCallHistoryEntry> callLogHashMap = callHistoryNativeDBHandler
                    .getNativeCallLogsHashTableWithSearch(limit, offset, searchKey);
            Map<Long, DBCallHistoryEntry> customCallLogHashMap = callHistoryCustomDB
                    .getCustomCallLogsHashTableWithSearch(extraContent, limit, offset, searchKey);

            for (Long key : customCallLogHashMap.keySet()) {
                DBCallHistoryEntry nativeEntry = callLogHashMap.get(key);
                callLogHashMap.put(nativeEntry == null || nativeEntry.date == customCallLogHashMap.get(key).date
                        ? key : -1 - key, customCallLogHashMap.get(key));
            }
            return callLogHashMap;
        }
        return null;
    }

    public HashMap<Long, DBCallHistoryEntry> getCallLogsHashTableWithFilter(String extraContent,
            int limit, long offset, int... filter) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCustomCallLogsHashTableWithFilter(extraContent, limit,
                    offset, filter);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getNativeCallLogsHashTableWithFilter(limit, offset,
                    filter);
        } else if (databaseMode == MODE.MERGED) {
            // Same merge, with the filter passed unchanged to both sources.
            HashMap<Long, DBCallHistoryEntry> callLogHashMap = callHistoryNativeDBHandler
                    .getNativeCallLogsHashTableWithFilter(limit, offset, filter);
            Map<Long, DBCallHistoryEntry> customCallLogHashMap = callHistoryCustomDB
                    .getCustomCallLogsHashTableWithFilter(extraContent, limit, offset, filter);

            for (Long key : customCallLogHashMap.keySet()) {
                DBCallHistoryEntry nativeEntry = callLogHashMap.get(key);
                callLogHashMap.put(nativeEntry == null || nativeEntry.date == customCallLogHashMap.get(key).date
                        ? key : -1 - key, customCallLogHashMap.get(key));
            }
            return callLogHashMap;
        }
        return null;
    }

    public HashMap<Long, DBCallHistoryEntry> getCallLogsHashTableWithSearchFilter(
            String extraContent, int limit, long offset, String searchKey, int... filter) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCustomCallLogsHashTableWithSearchFilter(extraContent,
                    limit, offset, searchKey, filter);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getNativeCallLogsHashTableWithSearchFilter(limit,
                    offset, searchKey, filter);
        } else if (databaseMode == MODE.MERGED) {
            // Same merge over results narrowed by both the search key and the filter.
            HashMap<Long, DBCallHistoryEntry> callLogHashMap = callHistoryNativeDBHandler
                    .getNativeCallLogsHashTableWithSearchFilter(limit, offset, searchKey, filter);
            Map<Long, DBCallHistoryEntry> customCallLogHashMap = callHistoryCustomDB
                    .getCustomCallLogsHashTableWithSearchFilter(extraContent, limit, offset,
                            searchKey, filter);

            for (Long key : customCallLogHashMap.keySet()) {
                DBCallHistoryEntry nativeEntry = callLogHashMap.get(key);
                callLogHashMap.put(nativeEntry == null || nativeEntry.date == customCallLogHashMap.get(key).date
                        ? key : -1 - key, customCallLogHashMap.get(key));
            }
            return callLogHashMap;
        }
        return null;
    }

    public DBCallHistoryEntry getCallLog(String extraContent, long rowId) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCustomCallLog(extraContent, rowId);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getNativeCallLog(rowId);
        } else if (databaseMode == MODE.MERGED) {
            // The native entry wins; the custom table is read only when the native log has no row
            // with this id.
            DBCallHistoryEntry callLogEntry = callHistoryNativeDBHandler.getNativeCallLog(rowId);
            if (callLogEntry == null) {
                callLogEntry = callHistoryCustomDB.getCustomCallLog(extraContent, rowId);
            }
            return callLogEntry;
        }
        return null;
    }

    public boolean deleteMultipleCallLog(ArrayList<Long> rowIds) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.deleteMultipleCustomCallLog(rowIds);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.deleteMultipleNativeCallLog(rowIds);
        } else if (databaseMode == MODE.MERGED) {
            // Because of the &&, custom rows are deleted only when the native delete reported
            // success; otherwise the method returns false and the custom rows are left untouched.
            boolean result = callHistoryNativeDBHandler.deleteMultipleNativeCallLog(rowIds);
            return result && callHistoryCustomDB.deleteMultipleCustomCallLog(rowIds);
        }
        return false;
    }

    public boolean deleteAllCallLog() {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.deleteAllCustomCallLog();
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.deleteAllNativeCallLog();
        } else if (databaseMode == MODE.MERGED) {
            boolean result = callHistoryNativeDBHandler.deleteAllNativeCallLog();
            return result && callHistoryCustomDB.deleteAllCustomCallLog();
        }
        return false;
    }

    public boolean deleteSingleCallLogFromRowId(long rowId) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.deleteSingleCustomCallLogFromRowId(rowId);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.deleteSingleNativeCallLogFromRowId(rowId);
        } else if (databaseMode == MODE.MERGED) {
            // Unlike the bulk deletes, both sides run regardless of each other's result, and the
            // method returns true when either one removed the row.
            boolean nativeResult = callHistoryNativeDBHandler.deleteSingleNativeCallLogFromRowId(
                    rowId);
            boolean customResult = callHistoryCustomDB.deleteSingleCustomCallLogFromRowId(rowId);
            return nativeResult || customResult;
        }
        return false;
    }

    public HashMap<Long, Integer> getAllCallLogsRowIdList() {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getAllCustomCallLogsRowIdHashTable();
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getAllNativeCallLogsRowIdHashTable();
        } else if (databaseMode == MODE.MERGED) {
            HashMap<Long, Integer> callLogHashMap = callHistoryNativeDBHandler
                    .getAllNativeCallLogsRowIdHashTable();
            Map<Long, Integer> customCallLogHashMap = callHistoryCustomDB
                    .getAllCustomCallLogsRowIdHashTable();

            for (Long key : customCallLogHashMap.keySet()) {
                // Plain overwrite: a custom id equal to a native id replaces that value, without
                // the date check used for the entry maps, so the map can hold fewer entries than
                // the two sources together.
                callLogHashMap.put(key, customCallLogHashMap.get(key));
            }
            return callLogHashMap;
        }
        return null;
    }

    public boolean readAllCallLogs() {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.readAllCustomCallLogs();
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.readAllNativeCallLogs();
        } else if (databaseMode == MODE.MERGED) {
            // The custom table is marked read only if marking the native log succeeded.
            boolean result = callHistoryNativeDBHandler.readAllNativeCallLogs();
            return result && callHistoryCustomDB.readAllCustomCallLogs();
        }
        return false;
    }

    public boolean readCallLogFromRowId(long rowId) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.readCustomCallLogFromRowId(rowId);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.readNativeCallLogFromRowId(rowId);
        } else if (databaseMode == MODE.MERGED) {
            boolean result = callHistoryNativeDBHandler.readNativeCallLogFromRowId(rowId);
            // Same short-circuit order as readAllCallLogs, applied to one row id.
            return result && callHistoryCustomDB.readCustomCallLogFromRowId(rowId);
        }
        return false;
    }

    public long getLastRowId() {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getLastRowId();
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getLastRowId();
        } else if (databaseMode == MODE.MERGED) {
            // In MERGED mode the last row id comes from the native log alone.
            return callHistoryNativeDBHandler.getLastRowId();
        }
        return -1;
    }

    public int getAllUnreadCallLogCount() {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getAllUnreadCustomCallLogCount();
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getAllUnreadNativeCallLogCount();
        } else if (databaseMode == MODE.MERGED) {
            // In MERGED mode the unread count comes from the native log alone, whereas
            // getCallLogCount below adds both sides.
            return callHistoryNativeDBHandler.getAllUnreadNativeCallLogCount();
        }
        return 0;
    }

    public int getCallLogCount() {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCallLogCount();
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getCallLogCount();
        } else if (databaseMode == MODE.MERGED) {
            // Rows held in both stores count once per store, so 10 native rows and 4 custom rows
            // give 14.
            return callHistoryNativeDBHandler.getCallLogCount()
                    + callHistoryCustomDB.getCallLogCount();
        }
        return 0;
    }

    public ContentValues getContentValuesForRowId(ContentValues args, String extraContent) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getContentValuesForRowId(args, extraContent);
        } else if (databaseMode == MODE.NATIVE) {
            return args;
        } else if (databaseMode == MODE.MERGED) {
            // Only values that carry extra_content go through the custom handler; all other values
            // come back as given.
            if (args.containsKey("extra_content")) {
                return callHistoryCustomDB.getContentValuesForRowId(args, extraContent);
            } else {
                return args;
            }
        }
        return null;
    }

    /**
     * Changes args in place: in NATIVE mode, and in MERGED mode when isNeedToUpdate is false, the
     * four custom-only keys are removed from the caller's ContentValues before the native insert.
     */
    public long addCallLogToDB(ContentValues args, boolean isNeedToUpdate) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.addCustomCallLogToDB(args);
        } else if (databaseMode == MODE.NATIVE) {
            args.remove("extra_content");
            args.remove("extra_is_custom_contact");
            args.remove("call_id");
            args.remove("oblafen_client_id");
            return callHistoryNativeDBHandler.addNativeCallLogToDB(args);
        } else if (databaseMode == MODE.MERGED) {
            if (isNeedToUpdate) {
                // With isNeedToUpdate only the custom table is written, and its result is
                // returned.
                return callHistoryCustomDB.addCustomCallLogToDB(args);
            } else {
                if (args.containsKey("extra_content")) {
                    // The custom copy is written before the removals below so it still receives
                    // all four keys; its result is discarded and the native insert's result is
                    // returned.
                    callHistoryCustomDB.addCustomCallLogToDB(args);
                }
                args.remove("extra_content");
                args.remove("extra_is_custom_contact");
                args.remove("call_id");
                args.remove("oblafen_client_id");
                return callHistoryNativeDBHandler.addNativeCallLogToDB(args);
            }
        }
        return -1;
    }

    public ArrayList<DBCallHistoryEntry> getCallLogsListForMessaging(String extraContent,
            long limit, long offset, String filterList) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.getCustomCallLogsListForMessaging(extraContent, limit, offset,
                    filterList);
        } else if (databaseMode == MODE.NATIVE) {
            return callHistoryNativeDBHandler.getNativeCallLogsListForMessaging(limit, offset,
                    filterList);
        } else if (databaseMode == MODE.MERGED) {
            // MERGED reads messaging entries from the native log only, so extraContent is not used
            // on this path.
            return callHistoryNativeDBHandler.getNativeCallLogsListForMessaging(limit, offset,
                    filterList);
        }
        return null;
    }

    /**
     * Test rows go only to the custom table; in NATIVE mode this does nothing.
     */
    public void addTestingCallLogs(int noOfRecord, String extraContent) {
        if (databaseMode == MODE.CUSTOM) {
            callHistoryCustomDB.addTestingCallLogs(noOfRecord, extraContent);
        } else if (databaseMode == MODE.MERGED) {
            callHistoryCustomDB.addTestingCallLogs(noOfRecord, extraContent);
        }
    }

    /**
     * Only the custom handler is asked; in NATIVE mode the method returns 0 without doing
     * anything.
     */
    public int updateCallHistoryCache(List<Integer> callLogRowIdList, ArrayList<DBContactPhoneEntry> phoneBook) {
        if (databaseMode == MODE.CUSTOM) {
            return callHistoryCustomDB.updateCallHistoryCache(callLogRowIdList, phoneBook);
        } else if (databaseMode == MODE.MERGED) {
            return callHistoryCustomDB.updateCallHistoryCache(callLogRowIdList, phoneBook);
        }
        return 0;
    }

    /**
     * Works in any mode, because it needs only the custom handler to exist.
     */
    public void deleteCustomDatabase() {
        Log.add(TAG + ": deleteCustomDatabase");
        if (callHistoryCustomDB != null) {
            callHistoryCustomDB.deleteDatabase(context);
        }
    }
}
