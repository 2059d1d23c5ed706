/*
 * Holds one registration-info contact as public fields and can travel as a Parcelable or through
 * Java serialization.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class RegInfoContact implements Parcelable, Serializable
{
    public String uri;
    public String displayName;
    public boolean myself;
    public String sipInstance;
    public int state;
    public String stateStr;
    public int lastEvent;
    public int expires;
    public HashMap parameters;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only displayName and stateStr are written, and createFromParcel reads them back in the
        // same order. After a parcel round trip every other field is at its default value (null,
        // false or 0). A new field must be written and read at the same position.
        parcel.writeString(this.displayName);
        parcel.writeString(this.stateStr);
    }

    public static final Creator<RegInfoContact> CREATOR = new Creator<RegInfoContact>() {
        @Override
        public RegInfoContact createFromParcel(Parcel parcel) {
            RegInfoContact contact = new RegInfoContact();
            contact.displayName = parcel.readString();
            contact.stateStr = parcel.readString();
            return contact;
        }

        @Override
        public RegInfoContact[] newArray(int size) {
            return new RegInfoContact[size];
        }
    };
}
