/*
 * Holds one SIP address of a contact and parcels it after ContactRootEntry's fields.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SipAddressEntry extends ContactRootEntry implements Serializable, Parcelable {

    public String sipAddress;

    public SipAddressEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof SipAddressEntry))
            return false;

        SipAddressEntry sipAddressEntry = (SipAddressEntry)obj;

        // True only when the other entry's address is non-null and equals this one. If the other
        // address is null, the result is false even when this address is null too.
        return sipAddressEntry.sipAddress != null && sipAddressEntry.sipAddress.equals(sipAddress);
    }

    //region Parcelable implementation
    public SipAddressEntry(Parcel in) {
        // The parent's fields are read before the address, matching the order writeToParcel writes
        // them.
        super(in);
        sipAddress = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when rebuilding entries from a Parcel. newArray
     * serves typed arrays.
     */
    public static final Creator<SipAddressEntry> CREATOR = new Creator<SipAddressEntry>() {
        @Override
        public SipAddressEntry createFromParcel(Parcel in) {
            return new SipAddressEntry(in);
        }

        @Override
        public SipAddressEntry[] newArray(int size) {
            return new SipAddressEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sipAddress);
    }
    //endregion
}
