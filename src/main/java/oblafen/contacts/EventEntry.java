/*
 * Holds one event of a contact, with its start date kept as a string plus a numeric type and
 * label, and parcels it after the fields of ContactRootEntry.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EventEntry extends ContactRootEntry implements Serializable, Parcelable {

    public int eventType;
    public String eventLabel;
    public String startDate;

    public EventEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof EventEntry))
            return false;

        EventEntry eventEntry = (EventEntry)obj;

        // Two events match when the other entry's start date is non-null and equal to this one and
        // the types agree. The label plays no part.
        return eventEntry.startDate != null && eventEntry.startDate.equals(startDate) && eventEntry.eventType == eventType;
    }

    //region Parcelable implementation
    public EventEntry(Parcel in) {
        // Fields are read in the order writeToParcel writes them: parent, date, type, label.
        // Changing one side alone corrupts every field that follows.
        super(in);
        startDate = in.readString();
        eventType = in.readInt();
        eventLabel = in.readString();
    }

    public static final Creator<EventEntry> CREATOR = new Creator<EventEntry>() {
        @Override
        public EventEntry createFromParcel(Parcel in) {
            return new EventEntry(in);
        }

        @Override
        public EventEntry[] newArray(int size) {
            return new EventEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(startDate);
        dest.writeInt(eventType);
        dest.writeString(eventLabel);
    }
    //endregion
}
