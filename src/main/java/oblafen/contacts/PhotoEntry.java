/*
 * Holds a contact photo as an optional thumbnail byte array plus a URI string. Both are parcelled
 * after ContactRootEntry's fields, with the thumbnail prefixed by its length, or by -1 when it is
 * absent.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoEntry extends ContactRootEntry implements Serializable, Parcelable {

    public byte[] photoThumbnail;
    public String photoUri;

    public PhotoEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof PhotoEntry))
            return false;

        PhotoEntry photoEntry = (PhotoEntry)obj;

        // Only the URI decides equality: the other entry's URI must be non-null and equal to this
        // one. Thumbnails are never compared.
        return photoEntry.photoUri != null && photoEntry.photoUri.equals(photoUri);
    }

    //region Parcelable implementation
    public PhotoEntry(Parcel in) {
        super(in);
        // readByteArray fills an existing array whose size must equal the written one, so the
        // length prefix sizes it first. For example, a 1024-byte thumbnail is written as 1024
        // followed by the array. A value of -1 leaves photoThumbnail null.
        int length = in.readInt();
        if (length != -1) {
            photoThumbnail = new byte[length];
            in.readByteArray(photoThumbnail);
        }
        photoUri = in.readString();
    }

    public static final Creator<PhotoEntry> CREATOR = new Creator<PhotoEntry>() {
        @Override
        public PhotoEntry createFromParcel(Parcel in) {
            return new PhotoEntry(in);
        }

        @Override
        public PhotoEntry[] newArray(int size) {
            return new PhotoEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The -1 written for a missing thumbnail is the marker the constructor checks, so it
        // leaves the field null instead of allocating an array.
        if(photoThumbnail != null) {
            dest.writeInt(photoThumbnail.length);
            dest.writeByteArray(photoThumbnail);
        }
        else
            dest.writeInt(-1);
        dest.writeString(photoUri);
    }
    //endregion
}
