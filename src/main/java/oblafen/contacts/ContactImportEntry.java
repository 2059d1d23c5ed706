/*
 * Pairs a contact root with one field to import. createField sets both at once, and the pair is
 * sent through a Parcel.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactImportEntry implements Serializable, Parcelable {

    public ContactRootEntry rootEntry;
    public FieldEntry  fieldToImport;

    public ContactImportEntry() {
        super();
    }


    public ContactImportEntry(Parcel in) {
        super();
        rootEntry = in.readParcelable(ContactRootEntry.class.getClassLoader());
        // The field is read with readSerializable, not as a Parcelable, so at run time the
        // FieldEntry object must be serializable for writeToParcel to succeed.
        fieldToImport = (FieldEntry) in.readSerializable();
    }


    public void createField(ContactRootEntry root, FieldEntry field) {
        rootEntry = root;
        fieldToImport = field;
    }


    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The root is written before the field, and the Parcel constructor reads them back in that
        // same order.
        dest.writeParcelable(rootEntry, 0);
        dest.writeSerializable(fieldToImport);
    }

    public static final Parcelable.Creator<ContactImportEntry> CREATOR = new Parcelable.Creator<ContactImportEntry>() {
        public ContactImportEntry createFromParcel(Parcel in) {
        	 return new ContactImportEntry(in);
        	 
        }

        public ContactImportEntry[] newArray(int size) {
            return new ContactImportEntry[size];
        }
    };

}
