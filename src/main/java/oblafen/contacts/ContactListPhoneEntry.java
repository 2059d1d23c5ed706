package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

/**
 * The Class ContactListPhoneEntry.
 */
public class ContactListPhoneEntry
        extends ContactPhoneEntry
        implements Cloneable, Serializable, Parcelable {

    /**
     * Section header of the entry in the list.
     */
    public String headerSection = "#";

    /**
     * Stored as a long and parceled with writeLong, so all 64 bits make it through a round trip.
     */
    public long capabilities = 0;


    /**
     * Default constructor.
     */
    public ContactListPhoneEntry() {

        super();
    }


    /**
     * Parcel constructor.
     *
     * @param in the Parcel to construct on
     */
    public ContactListPhoneEntry(Parcel in) {

        // The parent's fields come first, then headerSection, then capabilities, matching
        // writeToParcel.
        super(in);
        headerSection = in.readString();
        capabilities = in.readLong();
    }


    /* (non-Javadoc)
     * @see oblafen.contacts.ContactPhoneEntry#clone()
     */
    public ContactListPhoneEntry clone() {

        // Makes a shallow copy. It returns null only if super.clone throws, after logging the
        // error.
        ContactListPhoneEntry clone = null;
        try {
            clone = (ContactListPhoneEntry) super.clone();
        } catch (CloneNotSupportedException error) {
            Log.printStackTrace(error);
        }
        return clone;
    }


    /* (non-Javadoc)
     * @see oblafen.contacts.ContactPhoneEntry#describeContents()
     */
    @Override
    public int describeContents() {

        return super.describeContents();
    }


    /* (non-Javadoc)
     * @see oblafen.contacts.ContactPhoneEntry#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        dest.writeString(headerSection);
        dest.writeLong(capabilities);
    }


    /**
     * The class used by the Android framework to create the Parcelable
     * class that represents this class.
     */
    public static final Parcelable.Creator<ContactListPhoneEntry> CREATOR = new Parcelable.Creator<ContactListPhoneEntry>() {

        public ContactListPhoneEntry createFromParcel(Parcel in) {

            return new ContactListPhoneEntry(in);
        }


        public ContactListPhoneEntry[] newArray(int size) {

            return new ContactListPhoneEntry[size];
        }
    };
}
