/*
 * Tags an entry with its kind of contact field and a work or personal header, and parcels both
 * enums as ordinal integers, with -1 standing for an unset value.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FieldEntry implements Serializable, Parcelable {

    public enum FIELD_ENTRY_TYPE {
        CONTACT_ROOT_TYPE,
        CONTACT_PHONE_TYPE,
        CONTACT_EMAIL_TYPE,
        CONTACT_SIP_TYPE,
        CONTACT_ADDRESS_TYPE,
        CONTACT_WEBSITE_TYPE,
        CONTACT_ORG_TYPE,
        CONTACT_PHOTO_TYPE,
        CONTACT_EVENT_TYPE,
        CONTACT_NOTE_TYPE,
    }

    public enum HEADER_TYPE {
        HEADER_WORK,
        HEADER_PERSONAL
    }

    public FIELD_ENTRY_TYPE fieldType;
    public HEADER_TYPE headerType;

    public FieldEntry() {
    }

    //region Parcelable implementation
    public FieldEntry(Parcel in) {
        // The value read indexes values() directly, so it must come from the same constant order
        // that wrote it. For example, CONTACT_EMAIL_TYPE is written as 2 and read back as
        // values()[2].
        int readType = in.readInt();
        if(readType != -1)
            fieldType = FIELD_ENTRY_TYPE.values()[readType];
        readType = in.readInt();
        if(readType != -1)
            headerType = HEADER_TYPE.values()[readType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinals are what travel, so inserting or reordering constants in either enum changes
        // how earlier-written parcels decode. The -1 keeps null distinct from ordinal 0.
        if(fieldType != null)
            dest.writeInt(fieldType.ordinal());
        else
            dest.writeInt(-1);
        if(headerType != null)
            dest.writeInt(headerType.ordinal());
        else
            dest.writeInt(-1);
    }

    public static final Creator<FieldEntry> CREATOR = new Creator<FieldEntry>() {
        @Override
        public FieldEntry createFromParcel(Parcel in) {
            return new FieldEntry(in);
        }

        @Override
        public FieldEntry[] newArray(int size) {
            return new FieldEntry[size];
        }
    };
    //endregion
}
