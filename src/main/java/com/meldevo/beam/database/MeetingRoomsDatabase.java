/*
 * Keeps meeting rooms in an encrypted SQLCipher database and seeds it with three predefined
 * provider rows when its table is first created. The constructor loads the native libraries,
 * fetches the password, runs both migrations and then opens the database. On a fresh file that
 * open makes SQLiteOpenHelper call onCreate, which runs createTable and
 * insertMultipleMeetingRooms. The open handle is kept in a field and returned by getDatabase,
 * while convertToMeetingRoom maps one cursor row to a MeetingRoom. A failure during setup is
 * logged and leaves that field null instead of throwing.
 */
package com.meldevo.beam.database;

import com.getkeepsafe.relinker.ReLinker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.meldevo.beam.R;
import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.utils.DatabaseUtils;

public class MeetingRoomsDatabase extends SQLiteOpenHelper {
    /**
     * Assigned in the static block at the end, from AUTHORITY and TABLE_NAME.
     */
    public static final Uri CONTENT_URI;
    public static final String IS_PREDEFINED = "is_predefined";
    public static final String PROVIDER_NAME = "provider_name";
    public static final String ROOM_NAME = "room_name";
    public static final String ROOM_URL = "room_url";
    public static final String TABLE_NAME = "MEETING_ROOMS_TABLE";
    private static final String DATABASE_NAME = "com.meldevo.oblafen.meeting.rooms.encrypted.db";
    private static final String DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.meeting.rooms.db";
    private static final String TAG = "MeetingRoomsDatabase";
    public static final String _ID = "_id";
    public static final String AUTHORITY = "com.meldevo.oblafen.meeting.rooms.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Must be set before the database is opened, because onCreate seeds rows with string resources
     * read through it.
     */
    private final Context context;
    private SQLiteDatabase database;
    /**
     * Used by both migration calls and by the encrypted open, so it is fetched before any of them.
     */
    private String pwd;


    MeetingRoomsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        Log.addLog(TAG + ": MeetingRoomsDatabase creation");
        try {
            // Native SQLCipher libraries must be loaded before any database call; each library
            // name is handed to ReLinker.loadLibrary for loading.
            SQLiteDatabase.loadLibs(context, (SQLiteDatabase.LibraryLoader) libraries -> {
                for (String library : libraries) {
                    ReLinker.loadLibrary(context, library);
                }
            });

            pwd = DatabaseUtils.getDbPassword(context);
            // Both migrations finish before getWritableDatabaseInternal touches the file.
            DatabaseUtils.migrateDatabase(context, DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);
            DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);

            // Opening here is what triggers onCreate on a new file; if this or any earlier step
            // throws, database stays null.
            database = getWritableDatabaseInternal();
        } catch (Exception e) {
            Log.addLog(TAG + ": SQLiteDatabase Init exception");
            Log.printStackTrace(e);
        }
    }

    /**
     * The cursor must sit on a row whose projection includes all five columns, because
     * getColumnIndex returns -1 for a missing one. isPredefined is true only for a stored value of
     * exactly 1, so 0 or any other number reads as false.
     */
    public static MeetingRoom convertToMeetingRoom(Context context, Cursor cursor) {
        MeetingRoom mMeetingRoom = new MeetingRoom();

        mMeetingRoom.id = cursor.getInt(cursor.getColumnIndex(_ID));
        mMeetingRoom.providerName = cursor.getString(cursor.getColumnIndex(PROVIDER_NAME));
        mMeetingRoom.roomName = cursor.getString(cursor.getColumnIndex(ROOM_NAME));
        mMeetingRoom.roomUrl = cursor.getString(cursor.getColumnIndex(ROOM_URL));
        mMeetingRoom.isPredefined = cursor.getInt(cursor.getColumnIndex(IS_PREDEFINED)) == 1;

        // Called only after every field is filled in, using the caller's context.
        mMeetingRoom.initImageResource(context);

        return mMeetingRoom;
    }

    /**
     * IF NOT EXISTS keeps a rerun from failing on an existing table. Each seed row has a provider
     * name from string resources, an empty room name and URL, and the predefined flag set. An
     * SQLException from execSQL is logged and swallowed, so onCreate still returns normally.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + MeetingRoomsDatabase.TABLE_NAME + " (" +
                            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            PROVIDER_NAME + " TEXT," +
                            ROOM_NAME + " TEXT," +
                            ROOM_URL + " TEXT," +
                            IS_PREDEFINED + " INTEGER" + ");"
            );

            ArrayList<MeetingRoom> meetingRooms = new ArrayList<>();
            meetingRooms.add(new MeetingRoom(context.getString(R.string.meeting_room_provider_cisco_webex), "", "", true));
            meetingRooms.add(new MeetingRoom(context.getString(R.string.meeting_room_provider_blue_jeans), "", "", true));
            meetingRooms.add(new MeetingRoom(context.getString(R.string.meeting_room_provider_zoom), "", "", true));

            // Takes the db passed to onCreate, because the database field is not assigned until
            // the open returns.
            insertMultipleMeetingRooms(db, meetingRooms);
        } catch (SQLException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Tries the stored password first. On any exception it logs and retries once with an empty
     * string, and an exception from that retry goes up to the constructor's catch. The logged time
     * covers both attempts together, in milliseconds.
     */
    private SQLiteDatabase getWritableDatabaseInternal() {
        long start = System.currentTimeMillis();
        SQLiteDatabase db = null;
        try {
            Log.add(TAG, ": getWritableDatabaseInternal: open encrypted");
            db = getWritableDatabase(pwd);
        } catch (Exception e) {
            Log.printStackTrace(e);
            Log.add(TAG, ": getWritableDatabaseInternal: retry plain text");
            db = getWritableDatabase("");
        }
        long delta = System.currentTimeMillis() - start;
        Log.add(TAG, ": getWritableDatabaseInternal: performance=" + delta);
        return db;
    }

    /**
     * All rows go in one transaction. An exception partway through skips setTransactionSuccessful,
     * so endTransaction rolls back every insert and the method returns false. An empty list
     * commits no rows and returns true.
     */
    private boolean insertMultipleMeetingRooms(final SQLiteDatabase database, final ArrayList<MeetingRoom> meetingRooms) {
        Log.add(TAG, ": insertMultipleMeetingRooms: meetingRooms.size=", meetingRooms.size());
        boolean result = false;
        database.beginTransaction();
        try {
            // One ContentValues is reused and each row overwrites the same four keys. _id is never
            // put, so AUTOINCREMENT assigns it.
            ContentValues values = new ContentValues();
            for (MeetingRoom room : meetingRooms) {
                values.put(PROVIDER_NAME, room.providerName);
                values.put(ROOM_NAME, room.roomName);
                values.put(ROOM_URL, room.roomUrl);
                values.put(IS_PREDEFINED, room.isPredefined ? 1 : 0);
                database.insert(TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            database.endTransaction();
        }
        Log.add(TAG, ": insertMultipleMeetingRooms: result=", result);
        return result;
    }


    /**
     * Closes the held database when the helper is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.add(TAG + ": finalize");
        if (database != null) {
            Log.add(TAG + ": finalize: closing database");
            database.close();
        }
        super.finalize();
    }


    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Only logs the versions; the schema is left unchanged on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.addLog(TAG + ": onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);
        } catch (SQLException e) {
            Log.printStackTrace(e);
        }
    }


    static {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }
}
