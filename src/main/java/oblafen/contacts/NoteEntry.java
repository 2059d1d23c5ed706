/*
 * Holds the free-text note of a contact and parcels it after the fields of ContactRootEntry.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NoteEntry extends ContactRootEntry implements Serializable, Parcelable {

    public String note;

    public NoteEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof NoteEntry))
            return false;
        NoteEntry noteEntry = (NoteEntry)obj;

        // A null obj already fails the instanceof test above. A match needs the other note to be
        // non-null and equal to this one.
        return noteEntry.note != null && noteEntry.note.equals(note);
    }

    //region Parcelable implementation
    public NoteEntry(Parcel in) {
        // Parent fields are read first, mirroring writeToParcel, so the note string is read from
        // the right position.
        super(in);
        note = in.readString();
    }

    public static final Creator<NoteEntry> CREATOR = new Creator<NoteEntry>() {
        @Override
        public NoteEntry createFromParcel(Parcel in) {
            return new NoteEntry(in);
        }

        @Override
        public NoteEntry[] newArray(int size) {
            return new NoteEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(note);
    }
    //endregion
}
