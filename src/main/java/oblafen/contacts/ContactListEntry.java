/*
 * A row in a contact list: a root contact plus a section header, a number, a check flag and
 * highlight ranges. The row can be cloned and sent through a Parcel, and equals chooses how to
 * compare by the isPhoneEntry flag of the entry it is called on.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meldevo.utils.Log;

import java.io.Serializable;

public class ContactListEntry extends ContactRootEntry implements Cloneable, Serializable, Parcelable {

    public boolean isFavoriteListItem = false;

    /**
     * The section letter the row is grouped under. It starts as "#" until a caller sets it.
     */
    public String headerSection = "#";

    public String number;
    public String numberFormatted;

    public String numberTypeLabel;

    public boolean isChecked = false;


    public boolean isPhoneEntry = false;

    // highlight ranges in the number and the name, -1 when unset
    public int startIndexInNumber = -1;
    public int endIndexInNumber = -1;
    public int startIndexInName = -1;
    public int endIndexInName = -1;


    public ContactListEntry() {
        super();
    }

    /**
     * Reads the fields after super(in) in exactly the order writeToParcel writes them, and turns
     * each boolean back from a non-zero int.
     */
    public ContactListEntry(Parcel in) {
        super(in);
        isFavoriteListItem = (in.readInt() != 0);
        headerSection = in.readString();
        number = in.readString();
        numberFormatted = in.readString();
        isChecked = (in.readInt() != 0);
        startIndexInNumber = in.readInt();
        endIndexInNumber = in.readInt();
        startIndexInName = in.readInt();
        endIndexInName = in.readInt();
    }


    /**
     * If super.clone throws CloneNotSupportedException, the error is logged and the method returns
     * null.
     */
    public ContactListEntry clone() {
        ContactListEntry clone = null;
        try {
            clone = (ContactListEntry) super.clone();
        } catch (CloneNotSupportedException error) {
            Log.printStackTrace(error);
        }
        return clone;
    }


    @Override
    public int describeContents() {
        return super.describeContents();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeInt(isFavoriteListItem ? 1 : 0);
        dest.writeString(headerSection);
        dest.writeString(number);
        dest.writeString(numberFormatted);
        dest.writeInt(isChecked ? 1 : 0);
        dest.writeInt(startIndexInNumber);
        dest.writeInt(endIndexInNumber);
        dest.writeInt(startIndexInName);
        dest.writeInt(endIndexInName);
    }


    public static final Parcelable.Creator<ContactListEntry> CREATOR = new Parcelable.Creator<ContactListEntry>() {
        public ContactListEntry createFromParcel(Parcel in) {
            return new ContactListEntry(in);
        }

        public ContactListEntry[] newArray(int size) {
            return new ContactListEntry[size];
        }
    };


    @Override
    public boolean equals(@Nullable Object obj) {

        // Null or any object that is not a ContactListEntry gives false. TextUtils.equals treats
        // two null strings as equal. For example, two non-custom phone entries with the name "Ann"
        // and the same formatted number are equal even if their contactId values differ.
        if (obj instanceof ContactListEntry) {
            ContactListEntry check = (ContactListEntry) obj;

            // phone entries compare by name and formatted number, others by name and contact id
            if (isPhoneEntry) {
                return (isCustomContactEntry == check.isCustomContactEntry &&
                        TextUtils.equals(displayName, check.displayName) &&
                        TextUtils.equals(numberFormatted, check.numberFormatted));
            } else {
                return (isCustomContactEntry == check.isCustomContactEntry &&
                        TextUtils.equals(displayName, check.displayName) &&
                        contactId == check.contactId);
            }
        }
        return false;
    }
}
