/*
 * Marks a phone entry as a favorite. It adds no fields of its own, so its Parcel layout is exactly
 * that of ContactPhoneEntry, and clone narrows the return type to this class.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

public class ContactFavoriteEntry extends ContactPhoneEntry implements Cloneable, Serializable, Parcelable {

    public ContactFavoriteEntry() {
        super();
    }

    public ContactFavoriteEntry(Parcel in) {
        super(in);
    }

    /**
     * If super.clone throws CloneNotSupportedException, the error is logged and the method returns
     * null, so callers should check the result.
     */
    public ContactFavoriteEntry clone() {
        ContactFavoriteEntry clone = null;
        try {
            clone = (ContactFavoriteEntry) super.clone();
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
    }

    public static final Parcelable.Creator<ContactFavoriteEntry> CREATOR = new Parcelable.Creator<ContactFavoriteEntry>() {
        public ContactFavoriteEntry createFromParcel(Parcel in) {
            return new ContactFavoriteEntry(in);
        }

        public ContactFavoriteEntry[] newArray(int size) {
            return new ContactFavoriteEntry[size];
        }
    };
}
