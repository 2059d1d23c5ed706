package com.meldevo.oblafen.storage.messaging.model;

import a.q.a.a.b.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@Entity
public class Address implements Parcelable {

    private static final String TAG = Address.class.getCanonicalName();

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id", index = true)
    public long id;

    @TypeConverters(DateConverter.class)
    @ColumnInfo(name = "date")
    public Date date;

    @TypeConverters(DateConverter.class)
    @ColumnInfo(name = "date_modification")
    public Date dateModification;

    /**
     * Defaults to an empty string, so a new Address is not valid for insertion until a number is
     * set. The field maps to the column remoteAddress, which is the key every ContentValues and
     * Cursor method here uses.
     */
    @ColumnInfo(name = "remoteAddress")
    public String phoneNumber = "";

    public Address() {
        super();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: id, date and modification date as
     * longs, then the number. Changing one side without the other misreads every later field.
     */
    public Address(Parcel in) {
        this.id = in.readLong();
        this.date = DateConverter.toDate(in.readLong());
        this.dateModification = DateConverter.toDate(in.readLong());
        this.phoneNumber = in.readString();
    }

    /**
     * Only the remoteAddress key is read, so id and the dates keep their defaults of 0 and null.
     */
    public static Address fromContentValues(ContentValues contentValues) {
        Address address = new Address();
        if (contentValues.containsKey("remoteAddress")) {
            address.phoneNumber = contentValues.getAsString("remoteAddress");
        }
        return address;
    }

    /**
     * Maps the cursor's current row, or the next one when moveCursorToNext is true, and returns
     * null for a null or empty cursor. Each column is read in its own try block, so a projection
     * without a column only logs it and leaves that field at its default while the others still
     * load. The cursor is closed only when closeCursor is set, and this includes the empty case.
     */
    public static Address fromCursor(Cursor cursor, boolean moveCursorToNext, boolean closeCursor) {
        Address address = null;
        if (cursor != null && cursor.getCount() > 0) {
            address = new Address();
            if (moveCursorToNext) {
                cursor.moveToNext();
            }

            try {
                address.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                Long dateValue = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                if (dateValue != null) {
                    address.date = DateConverter.toDate(dateValue);
                }
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                Long dateModificationValue = cursor.getLong(cursor.getColumnIndexOrThrow("date_modification"));
                if (dateModificationValue != null) {
                    address.dateModification = DateConverter.toDate(dateModificationValue);
                }
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }

            try {
                address.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("remoteAddress"));
            } catch (IllegalArgumentException e) {
                Logger.info(TAG + ": fromCursor: column does not exists. " + e);
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }
        return address;
    }

    /**
     * Walks the remaining rows with moveToNext. Each row goes to the single-row overload with
     * moveCursorToNext false, because the loop has already advanced, and closeCursor false, so the
     * cursor stays open until the loop ends. A null or empty cursor yields an empty list, never
     * null.
     */
    public static List<Address> fromCursor(Cursor cursor, boolean closeCursor) {
        List<Address> addresses = new ArrayList<Address>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                addresses.add(fromCursor(cursor, false, false));
            }
        } else {
            Logger.info(TAG + ": fromCursor: cursor is null or empty");
        }

        if (cursor != null && closeCursor) {
            cursor.close();
        }
        return addresses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals an Address.
        if (o == null || Address.class != o.getClass()) return false;
        Address address = (Address) o;
        // Ids and dates are ignored here: an address with id 3 and one with id 9 that both hold
        // the number "+100" are equal.
        return Objects.equals(phoneNumber, address.phoneNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent in
        // hash-based collections.
        return Objects.hash(phoneNumber);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeLong(DateConverter.toLong(this.date));
        parcel.writeLong(DateConverter.toLong(this.dateModification));
        parcel.writeString(this.phoneNumber);
    }

    /**
     * Valid only when the phone number is neither null nor empty. A failure is logged as an error
     * and reported by the return value, not thrown.
     */
    public boolean isValidForInsertion() {
        if (TextUtils.isEmpty(this.phoneNumber)) {
            Logger.error(TAG + ": isValidForInsertion: missing phoneNumber");
        }
        return !TextUtils.isEmpty(this.phoneNumber);
    }

    /**
     * Overwrites the number only when the key is present, even if its value is null. An absent key
     * leaves the field unchanged.
     */
    public void merge(ContentValues contentValues) {
        if (contentValues.containsKey("remoteAddress")) {
            this.phoneNumber = contentValues.getAsString("remoteAddress");
        }
    }

    /**
     * Writes only remoteAddress, turning a null number into an empty string. The id and the dates
     * are not included.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("remoteAddress", this.phoneNumber == null ? "" : this.phoneNumber);
        return contentValues;
    }

    @Override
    public String toString() {
        return "Address{" +
                "id=" + id +
                ", date=" + date +
                ", dateModification=" + dateModification +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
