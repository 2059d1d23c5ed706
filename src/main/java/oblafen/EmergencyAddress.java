/*
 * Holds the seven parts of an address as public strings and moves them as a Parcelable, or whole
 * as a Serializable. A new field needs matching edits in the Parcel constructor and in
 * writeToParcel, and also in equals, hashCode and the visual strings where it belongs. The text
 * helpers treat null and empty the same way through TextUtils, but equals does not.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Emergency (911) address of the user, as the provisioning server sends and takes it. It crosses
 * the AIDL layer as a Parcelable (and goes into bundles as a Serializable); fields are written
 * and read in declaration order.
 */
public class EmergencyAddress implements Parcelable, Serializable {
    public String houseNumber;
    public String road;
    /** Apartment, suite or floor. */
    public String locationId;
    public String city;
    public String state;
    public String zipCode;
    public String country;

    public EmergencyAddress() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Because all seven values are strings,
     * swapping two reads would raise no error but would shift values into the wrong fields.
     */
    protected EmergencyAddress(Parcel in) {
        houseNumber = in.readString();
        road = in.readString();
        locationId = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
    }

    /**
     * Android looks for a public static field with this exact name when it rebuilds objects from a
     * Parcel. newArray only sizes the array, and its slots stay null.
     */
    public static final Creator<EmergencyAddress> CREATOR = new Creator<EmergencyAddress>() {
        @Override
        public EmergencyAddress createFromParcel(Parcel in) {
            return new EmergencyAddress(in);
        }

        @Override
        public EmergencyAddress[] newArray(int size) {
            return new EmergencyAddress[size];
        }
    };

    /**
     * True when no part of the street address is given (country alone does not count).
     */
    public boolean isEmpty() {
        // Example: with only country set to "US" this still returns true, while a lone zipCode
        // gives false.
        return TextUtils.isEmpty(houseNumber) && TextUtils.isEmpty(road) && TextUtils.isEmpty(locationId)
                && TextUtils.isEmpty(city) && TextUtils.isEmpty(state) && TextUtils.isEmpty(zipCode);
    }

    /**
     * First line shown to the user: house number, road and apartment.
     */
    public String toTitleVisual() {
        StringBuilder sb = new StringBuilder();
        // Example: "12", "Main St" and "Apt 4" give "12 Main St, Apt 4"; with no house number the
        // result is "Main St, Apt 4", because a separator is written only after earlier text.
        append(sb, houseNumber, "");
        append(sb, road, " ");
        append(sb, locationId, ", ");
        return sb.toString();
    }

    /**
     * Second line shown to the user: city, state and zip code.
     */
    public String toSubTitleVisual() {
        StringBuilder sb = new StringBuilder();
        // Example: "Springfield", "IL" and "62701" give "Springfield, IL 62701"; with no city the
        // result is "IL 62701".
        append(sb, city, "");
        append(sb, state, ", ");
        append(sb, zipCode, " ");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part, String separator) {
        // Skips null and empty parts alike, so a missing part leaves no stray separator.
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(separator);
        }
        sb.append(part);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmergencyAddress)) {
            return false;
        }
        EmergencyAddress other = (EmergencyAddress) o;
        // TextUtils.equals treats two nulls as equal but null and "" as different, even though
        // isEmpty and the visual strings treat both as missing.
        return TextUtils.equals(houseNumber, other.houseNumber) && TextUtils.equals(road, other.road)
                && TextUtils.equals(locationId, other.locationId) && TextUtils.equals(city, other.city)
                && TextUtils.equals(state, other.state) && TextUtils.equals(zipCode, other.zipCode)
                && TextUtils.equals(country, other.country);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal addresses share a hash.
        // Changing a field after the object is used as a hash key changes its hash.
        return java.util.Arrays.hashCode(new Object[]{houseNumber, road, locationId, city, state, zipCode, country});
    }

    @Override
    public String toString() {
        // Includes country, which neither visual string shows.
        return "EmergencyAddress{" + toTitleVisual() + " / " + toSubTitleVisual() + " / " + country + "}";
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        dest.writeString(houseNumber);
        dest.writeString(road);
        dest.writeString(locationId);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
    }
}
