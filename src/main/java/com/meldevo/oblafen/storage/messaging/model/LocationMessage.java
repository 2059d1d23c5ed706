/*
 * Stores location messages as a Room entity: a map URL, an image path, an address, a label,
 * coordinates, a radius and a pull flag, added to the columns inherited from Message. Instances
 * are built from ContentValues, Cursor rows, a Parcel or JSON, and written back out through
 * toContentValues and writeToParcel. merge applies a partial set of ContentValues to an existing
 * instance. The nested ForUpdate holds nullable boxed fields so that only the fields a caller sets
 * reach its ContentValues. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * inheritSuperIndices = true makes Room copy the indices declared on Message onto this entity's
 * table.
 */
@Entity(inheritSuperIndices = true)
public class LocationMessage extends Message {
    private static final String TAG = LocationMessage.class.getCanonicalName();

    @ColumnInfo(name = "map_url")
    public String mapUrl;
    @ColumnInfo(name = "map_image_file_path")
    public String mapImageFilePath;
    @ColumnInfo(name = "map_address")
    public String mapAddress;
    @ColumnInfo(name = "map_label")
    public String label;
    @ColumnInfo(name = "latitude")
    public double latitude;
    @ColumnInfo(name = "longitude")
    public double longitude;
    @ColumnInfo(name = "radius")
    public double radius;
    @ColumnInfo(name = "is_pull")
    public boolean isPull;

    /**
     * Select list for UNION queries across message tables. Columns this table lacks are selected
     * as null under their usual names, so this branch has the same columns as the other branches.
     * A UNION matches columns by position, so the order here has to match the other select lists.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION = "null object_name, null status, null remote," +
            "map_url," +
            "map_image_file_path," +
            " map_address," +
            " map_label," +
            "latitude," +
            "longitude," +
            "radius," +
            " is_pull," +
            "null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path," +
            " null transaction_id," +
            " null external_url," +
            " null retry_count," +
            " null is_resumable," +
            "null sticker_pack_id," +
            " null sticker_url," +
            "id," +
            "message_id," +
            "content," +
            "date," +
            "date_modification," +
            " date_expiration," +
            " date_sent," +
            "outgoing," +
            "mime_type," +
            "conversation_id," +
            "size," +
            "imdn," +
            "state," +
            "protocol," +
            " read," +
            " message_type," +
            "blocked_remote,"+
            "fail_error_code,"+
            "network_status_code,"+
            "fail_reason,"+
            "myself_uri," +
            "remoteAddress," +
            "extras," +
            "bookmark";

    /**
     * The null counterpart of the eight location columns, in the same order, for a select list on
     * a table that has no location data.
     */
    public static final String SQL_ALL_COLUMNS_FOR_UNION_NULL = "null map_url," +
            " null map_image_file_path," +
            " null map_address," +
            " null map_label," +
            " null latitude," +
            " null longitude," +
            " null radius," +
            " null is_pull";

    /**
     * Room and the static factories build instances through this constructor, so the type is
     * already LOCATION before any fields are filled.
     */
    public LocationMessage() {
        messageType = Type.LOCATION;
    }

    /**
     * super(in) reads Message's part of the parcel first, then the location fields follow in
     * writeToParcel's order; isPull arrives as an int and only 1 becomes true.
     */
    public LocationMessage(Parcel in) {
        super(in);
        mapUrl = in.readString();
        mapImageFilePath = in.readString();
        mapAddress = in.readString();
        label = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
        isPull = in.readInt() == 1;
    }

    /**
     * The base fields are filled by Message.fromContentValues, then each location key is copied
     * only if it is present. An absent key keeps its default: null for the strings, 0.0 for the
     * doubles and false for isPull.
     */
    public static LocationMessage fromContentValues(ContentValues values) {
        LocationMessage message = (LocationMessage) fromContentValues(new LocationMessage(), values);
        // Set again after the base copy so the result is LOCATION whatever the base step assigned.
        message.messageType = Type.LOCATION;

        if(values.containsKey("map_url"))
            message.mapUrl = values.getAsString("map_url");

        if(values.containsKey("map_image_file_path"))
            message.mapImageFilePath = values.getAsString("map_image_file_path");

        if (values.containsKey("map_address"))
            message.mapAddress = values.getAsString("map_address");

        if (values.containsKey("map_label"))
            message.label = values.getAsString("map_label");

        if (values.containsKey("latitude"))
            message.latitude = values.getAsDouble("latitude");

        if(values.containsKey("longitude"))
            message.longitude = values.getAsDouble("longitude");

        if (values.containsKey("radius"))
            message.radius = values.getAsDouble("radius");

        if (values.containsKey("is_pull"))
            message.isPull = values.getAsBoolean("is_pull");

        return message;
    }

    /**
     * Returns null, after logging, when the cursor is null or has no rows. Otherwise it reads the
     * base columns and then each location column separately. A column missing from the projection
     * makes getColumnIndexOrThrow throw IllegalArgumentException, which is logged, and that field
     * keeps its default, so partial projections still produce a message.
     */
    public static LocationMessage fromCursor(Cursor cursor, boolean moveToFirst, boolean closeCursor) {
        LocationMessage message = null;

        if(cursor != null && cursor.getCount() > 0) {
            message = new LocationMessage();

            if(moveToFirst) {
                // From a fresh cursor at position -1, moveToNext lands on row 0. Pass false when
                // the caller has already positioned the cursor on the row to read.
                cursor.moveToNext();
            }

            fromCursor(message, cursor);

            try {
                message.mapUrl = cursor.getString(cursor.getColumnIndexOrThrow("map_url"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                message.mapImageFilePath = cursor.getString(cursor.getColumnIndexOrThrow("map_image_file_path"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                message.mapAddress = cursor.getString(cursor.getColumnIndexOrThrow("map_address"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                message.label = cursor.getString(cursor.getColumnIndexOrThrow("map_label"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                message.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                message.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                message.radius = cursor.getDouble(cursor.getColumnIndexOrThrow("radius"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                // is_pull is read as an integer, so only 1 is true; 0 or any other value gives
                // false.
                message.isPull = (cursor.getInt(cursor.getColumnIndexOrThrow("is_pull"))) == 1;
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        // The cursor is closed even when it was empty and no message was built; with closeCursor
        // false the caller still has to close it.
        if (cursor != null && closeCursor)
            cursor.close();

        return message;
    }

    /**
     * Delegates to JsonUtils and casts the result, so the JSON must deserialize into a
     * LocationMessage.
     */
    public static LocationMessage parse(String content) {
        return (LocationMessage) JsonUtils.fromJson(content, LocationMessage.class);
    }

    /**
     * Bounds are inclusive: latitude in [-90, 90] and longitude in [-180, 180]. For example,
     * latitude 91.0 with longitude 10.0 fails and logs only the latitude error. A NaN coordinate
     * also fails, because every comparison is false, but it logs nothing.
     */
    @Override
    public boolean isValidForInsertion() {
        boolean isValid = (latitude >= -90.0 && latitude <= 90.0)
                && (longitude >= -180.0 && longitude <= 180.0);

        if (!isValid) {
            if (latitude < -90.0 || latitude > 90.0) {
                Logger.error(TAG + ": isValidForInsertion: latitude must be in the range -90/+90");
            }

            if (longitude < -180.0 || longitude > 180.0) {
                Logger.error(TAG + ": isValidForInsertion: longitude must be in the range -180/+180");
            }
        }

        // Because && short-circuits, the base check runs only when the coordinates are in range.
        return isValid && super.isValidForInsertion();
    }

    /**
     * Applies the same key-presence rule as fromContentValues to this instance: the base fields
     * are merged first, then the type is forced to LOCATION and only the location keys present are
     * overwritten.
     */
    @Override
    public void merge(ContentValues values) {
        super.merge(values);

        messageType = Type.LOCATION;

        if(values.containsKey("map_url")) {
            mapUrl = values.getAsString("map_url");
        }

        if(values.containsKey("map_image_file_path")) {
            mapImageFilePath = values.getAsString("map_image_file_path");
        }

        if(values.containsKey("map_address")) {
            mapAddress = values.getAsString("map_address");
        }

        if(values.containsKey("map_label")) {
            label = values.getAsString("map_label");
        }

        if(values.containsKey("latitude")) {
            latitude = values.getAsDouble("latitude");
        }

        if(values.containsKey("longitude")) {
            longitude = values.getAsDouble("longitude");
        }

        if(values.containsKey("radius")) {
            radius = values.getAsDouble("radius");
        }

        if(values.containsKey("is_pull")) {
            isPull = values.getAsBoolean("is_pull");
        }

    }

    /**
     * Every location column is always written. A null string is stored as "", so it reads back as
     * "" rather than null. The doubles are written even when they are still the default 0.0.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();

        values.put("map_url", mapUrl != null ? mapUrl : "");
        values.put("map_image_file_path", mapImageFilePath != null ? mapImageFilePath : "");
        values.put("map_address", mapAddress != null ? mapAddress : "");
        values.put("map_label", label != null ? label : "");
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("radius", radius);
        values.put("is_pull", isPull);

        return values;
    }

        @Override
    public String toString() {
        return "LocationMessage{" +
                "mapUrl='" + mapUrl + '\'' +
                ", mapImageFilePath=" + mapImageFilePath +
                ", mapAddress=" + mapAddress +
                ", label=" + label +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", isPull=" + isPull +'}' + super.toString();
    }

    /**
     * Required by Parcelable: createFromParcel rebuilds an instance through the Parcel
     * constructor, and newArray allocates typed arrays.
     */
    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in);
        }

        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };

    /**
     * Message's fields are written first, then the location fields, in the exact order the Parcel
     * constructor reads them back. isPull is written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mapUrl);
        dest.writeString(mapImageFilePath);
        dest.writeString(mapAddress);
        dest.writeString(label);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeInt(isPull ? 1 : 0);
    }

    /**
     * Partial update. Each boxed field starts as null, meaning "leave unchanged", and only
     * non-null fields go into toContentValues, so this class cannot set a location column to null.
     */
    public static class ForUpdate extends Message.ForUpdate {
        public String mapUrl;
        public String mapImageFilePath;
        public String mapAddress;
        public String label;
        public Double latitude;
        public Double longitude;
        public Double radius;
        public Boolean isPull;

        /**
         * Private so that instances come only from create, which sets id, messageId and the
         * LOCATION type.
         */
        private ForUpdate() {}

        public static ForUpdate create(String messageId, long id) {

            // Only logs when both identifiers are unusable (empty messageId and id of 0 or less);
            // the update is still created and returned.
            if (TextUtils.isEmpty(messageId) && id <= 0) {
                Logger.info(TAG + ": create: id or message id is not valid");
            }

            ForUpdate update = new ForUpdate();
            update.id = id;
            update.messageId = messageId;
            update.messageType = Message.Type.LOCATION;

            return update;
        }

        @Override
        public ContentValues toContentValues() {
            // Starts from the base class's values, so the base update fields and the location
            // fields end up in one ContentValues.
            ContentValues values = super.toContentValues();

            if (mapUrl != null) {
                values.put("map_url", mapUrl);
            }

            if (mapImageFilePath != null) {
                values.put("map_image_file_path", mapImageFilePath);
            }

            if (mapAddress != null) {
                values.put("map_address", mapAddress);
            }

            if (label != null) {
                values.put("map_label", label);
            }

            // A Double unboxed from 0.0 is still non-null, so an explicit 0.0 is written; only an
            // unset field is skipped.
            if (latitude != null) {
                values.put("latitude", latitude);
            }

            if(longitude != null) {
                values.put("longitude", longitude);
            }

            if(radius != null) {
                values.put("radius", radius);
            }

            // isPull is stored as a Boolean. An explicit false is written because only null is
            // skipped.
            if (isPull != null) {
                values.put("is_pull", isPull);
            }

            return values;
        }

        @Override
        public String toString() {
            // Appends the base class's toString after the closing brace, so the location fields
            // come first in the output.
            return "ForUpdate{" +
                    "mapUrl='" + mapUrl + '\'' +
                    ", mapImageFilePath='" + mapImageFilePath + '\'' +
                    ", mapAddress='" + mapAddress + '\'' +
                    ", label='" + label + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", radius=" + radius +
                    ", isPull=" + isPull + '}' + super.toString();
        }
    }
}
