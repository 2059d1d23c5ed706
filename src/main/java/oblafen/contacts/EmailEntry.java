/*
 * Holds one email address of a contact, with its numeric type and free-text label, and carries it
 * between Android components as a Parcel after the fields of ContactRootEntry.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EmailEntry extends ContactRootEntry implements Serializable, Parcelable {

    public int emailType;
    public String emailLabel;
    public String email;

    public EmailEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof EmailEntry))
            return false;

        EmailEntry emailEntry = (EmailEntry)obj;

        // Equality needs the other entry's address to be non-null and equal to this one, and the
        // types to match. The label is not compared, so two entries that differ only in label are
        // equal.
        return emailEntry.email != null && emailEntry.email.equals(email) && emailEntry.emailType == emailType;
    }

    //region Parcelable implementation
    public EmailEntry(Parcel in) {
        // Read order must mirror writeToParcel: parent fields, then address, type and label. If
        // one side changes alone, every later value is read from the wrong position.
        super(in);
        email = in.readString();
        emailType = in.readInt();
        emailLabel = in.readString();
    }

    public static final Creator<EmailEntry> CREATOR = new Creator<EmailEntry>() {
        @Override
        public EmailEntry createFromParcel(Parcel in) {
            return new EmailEntry(in);
        }

        @Override
        public EmailEntry[] newArray(int size) {
            return new EmailEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeInt(emailType);
        dest.writeString(emailLabel);
    }
    //endregion
}
