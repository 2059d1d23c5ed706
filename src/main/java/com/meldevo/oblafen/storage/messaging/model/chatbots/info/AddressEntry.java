/*
 * Holds one address string with its label as a value object that can cross process boundaries as a
 * Parcel. The protected constructor and writeToParcel must handle the two strings in the same
 * order, and equality and hashing both use the pair.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AddressEntry implements Parcelable {
    private String addrString;
    private String label;

    public AddressEntry() {}

    /**
     * Reads addrString then label, the exact order writeToParcel writes them; swapping either side
     * would exchange the two fields.
     */
    protected AddressEntry(Parcel in) {
        addrString = in.readString();
        label = in.readString();
    }

    public String getAddrString() {
        return addrString;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so an instance of a subclass never equals an AddressEntry even
        // with the same strings.
        if (o == null || AddressEntry.class != o.getClass()) {
            return false;
        }

        AddressEntry that = (AddressEntry) o;
        return Objects.equals(addrString, that.addrString)
                && Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal entries land in the same hash
        // bucket.
        return Objects.hash(addrString, label);
    }

    @Override
    public String toString() {
        return "AddressEntry{"
                + "addrString='"
                + addrString + '\'' + ", label='"
                + label + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addrString);
        dest.writeString(label);
    }

    public static final Creator<AddressEntry> CREATOR
            = new Creator<AddressEntry>() {

        @Override
        public AddressEntry createFromParcel(Parcel in) {
            return new AddressEntry(in);
        }

        @Override
        public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };
}
