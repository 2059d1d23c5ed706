/*
 * Adds a checked flag to a contact list entry for import selection. The flag is written as an int
 * after every field of ContactListEntry.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactImportListEntry extends ContactListEntry implements Parcelable, Serializable {

    public boolean isChecked = false;

    public ContactImportListEntry() {
        super();
    }

    public ContactImportListEntry(Parcel in) {
        super(in);
        // Read last, as 1 or 0, after super(in) has used up every field of ContactListEntry. Any
        // other int reads as false.
        isChecked = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isChecked ? 1 : 0);
    }

    public static final Parcelable.Creator<ContactImportListEntry> CREATOR = new Parcelable.Creator<ContactImportListEntry>() {
        public ContactImportListEntry createFromParcel(Parcel in) {
            return new ContactImportListEntry(in);
        }

        public ContactImportListEntry[] newArray(int size) {
            return new ContactImportListEntry[size];
        }
    };
}
