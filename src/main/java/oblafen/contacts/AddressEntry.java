package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AddressEntry extends ContactRootEntry implements Serializable, Parcelable {

    public String address;
    public int addressType;
    public String addressLabel;

    public AddressEntry() {
        super();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, after the parent's fields;
     * both sides must change together.
     */
    public AddressEntry(Parcel in) {
        super(in);
        address = in.readString();
        addressType = in.readInt();
        addressLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(address);
        dest.writeInt(addressType);
        dest.writeString(addressLabel);
    }

    /**
     * return true if the address and addressType is same.
     *
     * @param otherObject the object to compare with
     * @return true if both entries have the same non-null address and type
     */
    @Override
    public boolean equals(Object otherObject) {
        // Equality uses only address and addressType, and an entry with a null address equals
        // only itself. hashCode is overridden to match.
        if (otherObject == this) {
            return true;
        }
        boolean sameObj = false;
        if (otherObject != null && otherObject instanceof AddressEntry) {
            AddressEntry addressEntry = (AddressEntry) otherObject;
            if (address != null && address.equals(addressEntry.address)
                    && addressEntry.addressType == this.addressType) {
                sameObj = true;
            }
        }
        return sameObj;
    }

    @Override
    public int hashCode() {
        return (address == null ? 0 : address.hashCode()) * 31 + addressType;
    }

    public static final Parcelable.Creator<AddressEntry> CREATOR = new Parcelable.Creator<AddressEntry>() {
        public AddressEntry createFromParcel(Parcel in) {
            return new AddressEntry(in);
        }

        public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };
}
