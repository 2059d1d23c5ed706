/*
 * A parcelable media entry that pairs a MediaType with a filename and a Uri. The media type
 * travels as its tag string and is rebuilt with MediaType.get, and a null type is carried through
 * as null.
 */
package oblafen.vma;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import oblafen.messaging.model.MediaType;

/**
 * Media entry for a SyncMessage
 */
public class VmaMedia implements Parcelable {
    public MediaType mediaType;
    public String filename;
    public Uri uri;

    public VmaMedia(){

    }


    //region Parcelable
    protected VmaMedia(Parcel in) {
        // Must match the order in writeToParcel: Uri, then filename, then the type tag.
        uri = in.readParcelable(Uri.class.getClassLoader());
        filename = in.readString();
        String mediaTag = in.readString();
        mediaType = mediaTag != null ? MediaType.get(mediaTag) : null;
    }

    public static final Creator<VmaMedia> CREATOR = new Creator<VmaMedia>() {
        @Override
        public VmaMedia createFromParcel(Parcel in) {
            return new VmaMedia(in);
        }

        @Override
        public VmaMedia[] newArray(int size) {
            return new VmaMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(uri, flags);
        parcel.writeString(filename);
        // A null type writes a null string, which the constructor turns back into a null mediaType
        // without calling MediaType.get.
        parcel.writeString(mediaType != null ? mediaType.getTag() : null);
    }
    //endregion
}
