/*
 * Gives the app typed access to meeting rooms by turning MeetingRoom objects into ContentValues,
 * and cursor rows back into MeetingRoom objects. All access goes through the ContentResolver to
 * MeetingRoomsDatabase.CONTENT_URI instead of opening the database directly. Predefined rooms are
 * not removed here: deleting one blanks its name and URL through updateMeetingRoom, and
 * deleteDatabase triggers the provider's reset path. The read methods close their cursors in
 * finally blocks and catch any exception. They log it and return what they had so far, such as 0,
 * null, false or a partial list.
 */
package com.meldevo.beam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.model.MeetingRoom;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class MeetingRoomsDBFacade {
    public static final String TAG = "MeetingRoomsDBFacade";
    public static int MAX_MEETING_ROOMS_COUNT = 5;
    private final Context context;

    public MeetingRoomsDBFacade(Context context) {
        this.context = context;
    }

    /**
     * Insert the new row in the database
     *
     * @param meetingRoom meeting room
     * @return row ID, or -1 if error occurs
     */
    public long addMeetingRoom(MeetingRoom meetingRoom) {
        Log.add(TAG, ": addMeetingRoom: meetingRoom=", meetingRoom);

        ContentValues values = new ContentValues();
        values.put("provider_name", meetingRoom.providerName);
        values.put("room_name", meetingRoom.roomName);
        values.put("room_url", meetingRoom.roomUrl);
        // Booleans are stored as 1 or 0, matching the is_predefined=0 and is_predefined=1 filters
        // the provider uses when resetting.
        values.put("is_predefined", meetingRoom.isPredefined ? 1 : 0);

        Uri uri = context.getContentResolver().insert(MeetingRoomsDatabase.CONTENT_URI, values);

        // The provider appends the inserted row id to CONTENT_URI, so a URI ending in 7 gives 7. A
        // failed insert ends in -1 and parses to -1 as well, and a null URI leaves the -1 default.
        long result = -1;
        if ((uri != null) && (uri.getLastPathSegment() != null)) {
            result = Long.parseLong(uri.getLastPathSegment());
        }

        Log.add(TAG, ": addMeetingRoom: rowId=", result);
        return result;
    }

    public void deleteDatabase() {
        Log.add("MeetingRoomsDBFacade: deleteDatabase");
        // Null selection and null arguments select the provider's reset path, which keeps
        // predefined rows but empties their name and URL.
        context.getContentResolver().delete(MeetingRoomsDatabase.CONTENT_URI, null, null);
    }

    public boolean deleteMeetingRoom(MeetingRoom meetingRoom) {
        Log.add(TAG, ": deleteMeetingRoom: meetingRoom=", meetingRoom);

        boolean result = false;
        int id = meetingRoom.id;
        // Predefined rooms are emptied instead of deleted. The caller's object is changed in place
        // so it matches the stored row, and success depends on the update touching a row.
        if (meetingRoom.isPredefined) {
            meetingRoom.roomName = "";
            meetingRoom.roomUrl = "";
            result = updateMeetingRoom(meetingRoom);
        } else {
            // Matches by _id only; true means at least one row was deleted.
            int affectedRows = context.getContentResolver().delete(
                    MeetingRoomsDatabase.CONTENT_URI,
                    "_id=?",
                    new String[]{String.valueOf(id)});
            if (affectedRows > 0) {
                result = true;
            }

            Log.add(TAG, ": deleteMeetingRoom: result=", result);
        }

        return result;
    }

    /**
     * No sort order is requested, so the list follows whatever order SQLite returns. An exception
     * thrown mid-loop leaves the rows read so far in the returned list.
     */
    public ArrayList<MeetingRoom> getAllMeetingRooms() {
        Log.add(TAG, ": getAllMeetingRooms");

        ArrayList<MeetingRoom> meetingRoomList = new ArrayList<>();
        try {
            String[] columns = {
                    "_id",
                    "provider_name",
                    "room_name",
                    "room_url",
                    "is_predefined"
            };
            Cursor cursor = context.getContentResolver().query(
                    MeetingRoomsDatabase.CONTENT_URI,
                    columns,
                    null,
                    null,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            MeetingRoom meetingRoom = MeetingRoomsDatabase.convertToMeetingRoom(context, cursor);
                            meetingRoomList.add(meetingRoom);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": getAllMeetingRooms: size=", meetingRoomList.size());
        return meetingRoomList;
    }

    public int getAllMeetingRoomsCount() {

        int result = 0;
        try {
            // The provider passes this projection through as a column, so the query returns one
            // row holding the table's row count, with predefined rows counted even when blank.
            String[] projection = {"COUNT(*)"};
            Cursor cursor = context.getContentResolver().query(
                    MeetingRoomsDatabase.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": getAllMeetingRoomsCount: count=", result);
        return result;
    }

    /**
     * Returns null when no row has this id or the query fails; only the first matching row is
     * converted.
     */
    public MeetingRoom getMeetingRoom(int id) {
        Log.add(TAG, ": getMeetingRoom: id=", id);

        MeetingRoom result = null;
        try {
            String[] columns = {
                    "_id",
                    "provider_name",
                    "room_name",
                    "room_url",
                    "is_predefined"
            };
            Cursor cursor = context.getContentResolver().query(
                    MeetingRoomsDatabase.CONTENT_URI,
                    columns,
                    "_id=?",
                    new String[]{String.valueOf(id)},
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = MeetingRoomsDatabase.convertToMeetingRoom(context, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": getMeetingRoom: meetingRoom=", result);
        return result;
    }

    /**
     * Every row is still converted, but once one row is valid, || short-circuits and isValid is no
     * longer called. An empty table or a failed query gives false.
     */
    public boolean hasAtLeastOneValidMeetingRoom() {
        boolean result = false;

        try {
            String[] columns = {
                    "_id",
                    "provider_name",
                    "room_name",
                    "room_url",
                    "is_predefined"
            };
            Cursor cursor = context.getContentResolver().query(
                    MeetingRoomsDatabase.CONTENT_URI,
                    columns,
                    null,
                    null,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            MeetingRoom meetingRoom = MeetingRoomsDatabase.convertToMeetingRoom(context, cursor);
                            result = result || meetingRoom.isValid();
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": hasAtLeastOneValidMeetingRoom: result=", result);
        return result;
    }

    /**
     * Writes all four columns for the row with this id, so every field of the object replaces the
     * stored value. Returns true when at least one row changed, which deleteMeetingRoom also
     * relies on for predefined rooms.
     */
    public boolean updateMeetingRoom(MeetingRoom meetingRoom) {
        Log.add(TAG, ": updateMeetingRoom: meetingRoom=", meetingRoom);

        int id = meetingRoom.id;
        ContentValues values = new ContentValues();
        values.put("provider_name", meetingRoom.providerName);
        values.put("room_name", meetingRoom.roomName);
        values.put("room_url", meetingRoom.roomUrl);
        values.put("is_predefined", meetingRoom.isPredefined ? 1 : 0);

        int affectedRows = context.getContentResolver().update(
                MeetingRoomsDatabase.CONTENT_URI,
                values,
                "_id=?",
                new String[]{String.valueOf(id)});

        boolean result = (affectedRows > 0);
        Log.add(TAG, ": updateMeetingRoom: result=", result);
        return result;
    }
}
